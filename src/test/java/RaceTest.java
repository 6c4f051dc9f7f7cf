/*
 * Drives practice races in the running game: a finish with its rank and time, pausing on
 * hideNotify and on the soft key, and switching sound for both sound players from either menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RaceTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void theCarDrivesToTheFinishWithARankAndTime() throws Exception {
		Phone.practice();
		int start = RaceCanvas.car.distance;
		// Waits until the car has gone more than two ticks' worth at the current speed, and the
		// speed is above 1, so the race is really under way.
		Phone.waitFor(() -> RaceCanvas.car.distance > start + 2 * RaceCanvas.roadLayer.scrollSpeed && RaceCanvas.roadLayer.scrollSpeed > 1);
		Phone.finish();
		assertTrue(RaceCanvas.rank >= 1 && RaceCanvas.rank <= 5);
		Phone.waitFor(() -> Phone.game.secondsText != null);
		// secondsText holds only the seconds part: 75 elapsed seconds would show as 15.
		assertEquals(RaceCanvas.elapsedSeconds % 60, Integer.parseInt(Phone.game.secondsText));
		Phone.waitFor(() -> Phone.game.screen == 92);
	}

	@Test
	public void pauseStopsTheRoadAndResumeRestoresTheSpeed() throws Exception {
		Phone.practice();
		Phone.waitFor(() -> RaceCanvas.roadLayer.scrollSpeed >= 4);
		// hideNotify alone stops the road; -6 then resumes, and once the curtain is gone the speed
		// is back to at least 3.
		Phone.game.hideNotify();	// a call comes in
		Phone.waitFor(() -> RaceCanvas.roadLayer.scrollSpeed == 0);
		Phone.press(-6);	// Resume
		Phone.waitFor(() -> !RaceCanvas.curtainActive);
		assertTrue("the hidden race goes on at its speed", RaceCanvas.roadLayer.scrollSpeed >= 3);

		Phone.waitFor(() -> RaceCanvas.roadLayer.scrollSpeed >= 3);
		Phone.press(-6);
		// The pause menu's saved speed is read right after the press, before the road reaches 0.
		byte saved = TileLayer.savedScrollSpeed;
		assertEquals(1, Phone.game.menuState);
		Phone.waitFor(() -> RaceCanvas.roadLayer.scrollSpeed == 0);
		int distance = RaceCanvas.car.distance;
		// 300 ms gives the game time to move the car if it were still driving.
		Thread.sleep(300);
		assertEquals("the paused car stands", distance, RaceCanvas.car.distance);
		Phone.press(54);	// right: the next pause menu item
		assertEquals(1, Phone.game.menuIndex);
		Phone.press(-7);
		Phone.waitFor(() -> !RaceCanvas.curtainActive);
		assertTrue(RaceCanvas.roadLayer.scrollSpeed >= saved);
		// Going back to the menu leaves the next test, which uses select or practice, starting
		// from screen 12.
		Phone.show(12);
	}

	@Test
	public void soundOffKeepsBothPlayersSilentUntilSoundOn() throws Exception {
		Phone.select(3);
		assertFalse(RaceCanvas.soundFallback.soundEnabled);
		assertFalse(RaceCanvas.soundPlayer.soundEnabled);
		assertEquals("Sound On", Phone.game.mainMenuItems[3]);
		// Showing the menu starts its music again, so this checks that the music player stays
		// disabled.
		Phone.show(12);		// the menu starts its music again: still silent
		assertFalse(RaceCanvas.soundPlayer.soundEnabled);

		Phone.practice();
		Phone.press(-6);
		// Right moves to the second pause item, which is the sound switch.
		Phone.press(54);
		Phone.press(53);	// Sound On from the pause menu
		assertTrue(RaceCanvas.soundFallback.soundEnabled);
		assertTrue(RaceCanvas.soundPlayer.soundEnabled);
		assertEquals("Sound Off", Phone.game.pauseMenuItems[1]);
		Phone.show(12);
	}
}
