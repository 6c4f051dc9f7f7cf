/*
 * Each test builds a fresh SpriteLayer from a car and the sprites it should hit, runs one
 * updateAll tick, then checks the sprites' own fields and the static RaceCanvas state they change:
 * road scroll speed, the power-up roll and nitro. That state is static and outlives a test, so
 * class setup builds the road and item barrier once, and the per-test setup puts back the values
 * every test starts from.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules SpriteLayer applies when the player's car or a rival runs into something, and how long a rival blinks. */
public class CollisionTest {

	/**
	 * Drone.loadFrames and the sprites built here come after Phone.start, so the images they use
	 * are already loaded.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();		// the title screen loads the sprites' images
		RaceCanvas.roadNumber = 1;
		Drone.loadFrames();
		RaceCanvas.roadLayer = new TileLayer();
		RaceCanvas.itemBarrier = new Barrier(-200, 300, 176, 208, 1);
	}

	@Before
	public void road() {
		// Scroll speed 8 is the base that the expected numbers come from: a rock's 5 leaves 8 - 5
		// = 3.
		Hero.movementMode = 0;
		RaceCanvas.roadLayer.scrollSpeed = 8;
		RaceCanvas.powerUpRolling = false;
	}

	/**
	 * Sprites are added in the order given, and only one tick runs; the layer is returned so a
	 * test can count the sprites still in it or tick it again.
	 */
	private static SpriteLayer update(Sprite... sprites) {
		SpriteLayer scene = new SpriteLayer();
		for (Sprite sprite : sprites)
			scene.add(sprite);
		scene.updateAll();
		return scene;
	}

	private static Drone rival(int x) {
		// Rivals share the player's y of 150, so one placed a few pixels to the right of the car
		// at x 30 overlaps it; speed 8 matches the road's base speed.
		Drone rival = new Drone(x, 150, 176, 208, 3);
		rival.speed = 8;
		return rival;
	}

	@Test
	public void rocksAndRocketsSlowAndSpin() {
		Hero car = new Hero(30, 150, 176, 208, 3);
		// The rock at (40, 163) overlaps the car at (30, 150), so the hit happens on the first
		// tick.
		SpriteLayer scene = update(car, new Effects(0, 40, 163, 176, 208, 2));
		assertEquals("a rock takes 5 off the player's speed", 3, RaceCanvas.roadLayer.scrollSpeed);
		assertEquals("and is gone", 1, scene.size());
		assertEquals(1, car.frameIndex);
		// A second tick moves the spin on from frame 1 to frame 2, so the spin advances once per
		// update.
		scene.updateAll();
		assertEquals("the car spins", 2, car.frameIndex);

		Drone rival = rival(60);
		update(rival, new Effects(0, 70, 163, 176, 208, 2));
		assertEquals("a rock takes 5 off a rival's speed", 3, rival.speed);

		RaceCanvas.roadLayer.scrollSpeed = 8;
		// A rocket sets the speed to 1 rather than taking 5 off, so it gives 1 where a rock gives
		// 3.
		update(new Hero(30, 150, 176, 208, 3), new Projectile(0, 40, 165, 0, 176, 208, 3));
		assertEquals("a rocket drops the speed to 1", 1, RaceCanvas.roadLayer.scrollSpeed);
	}

	@Test
	public void onlyThePlayerRollsAnItemFromABarrier() {
		Barrier barrier = new Barrier(40, 155, 176, 208, 1);
		update(new Hero(30, 150, 176, 208, 3), barrier);
		assertTrue(RaceCanvas.powerUpRolling);
		// The barrier is moved to y 300, off the 208-pixel screen, rather than removed from the
		// layer.
		assertEquals("the barrier leaves the road", 300, barrier.posY);

		RaceCanvas.powerUpRolling = false;
		Drone rival = rival(60);
		update(rival, new Barrier(70, 155, 176, 208, 1));
		assertFalse(RaceCanvas.powerUpRolling);
		assertEquals("the rival's own action is armed", 1, rival.touched);
	}

	@Test
	public void aStuckCarHitsOthersAndIgnoresHazards() {
		Hero car = new Hero(30, 150, 176, 208, 3);
		// With slowActive set and slowTimer at 0, the rock does not touch the car: the speed stays
		// 8 and both sprites remain.
		car.slowActive = true;
		Hero.slowTimer = 0;
		Effects rock = new Effects(0, 40, 163, 176, 208, 2);
		SpriteLayer scene = update(car, rock);
		assertEquals(8, RaceCanvas.roadLayer.scrollSpeed);
		assertEquals("the rock stays", 2, scene.size());

		Drone rival = rival(40);
		// The same stuck car is reused, so its slowActive state carries into the rival hit.
		update(car, rival);
		assertEquals("the rival it hits slows by 5", 3, rival.speed);
		assertTrue("and spins", rival.frameIndex != 0);
	}

	@Test
	public void runningIntoASlowRivalStopsTheRoadWithoutReversingIt() {
		Drone rival = rival(60);
		rival.speed = 1;
		update(new Hero(30, 150, 176, 208, 3), rival);
		// A rival at speed 1 leaves the road at 0 after the crash, never below it.
		assertEquals(0, RaceCanvas.roadLayer.scrollSpeed);
	}

	@Test
	public void blinkingRivalsEachBlinkTheirFullTime() {
		Drone[] rivals = {rival(0), rival(60), rival(120)};
		for (Drone rival : rivals)
			rival.blinking = true;
		// The three rivals are ticked in turn, so all three still blink after nine ticks each only
		// if every rival counts its own ticks; one more update ends the first.
		for (int tick = 1; tick <= 9; tick++)
			for (Drone rival : rivals)
				rival.update();
		for (Drone rival : rivals)
			assertTrue(rival.blinking);
		rivals[0].update();
		assertFalse("the blink ends after ten ticks", rivals[0].blinking);
	}

	@Test
	public void aLostShieldEndsTheNitro() {
		Hero car = new Hero(30, 150, 176, 208, 3);
		car.shielded = true;
		RaceCanvas.nitroActive = true;
		// Only the shield and nitro flags are checked; the car's speed after the rock is not.
		update(car, new Effects(0, 40, 163, 176, 208, 2));
		assertFalse(car.shielded);
		assertFalse(RaceCanvas.nitroActive);
	}
}
