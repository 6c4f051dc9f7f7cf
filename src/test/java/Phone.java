import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts MainMidlet in MicroEmulator's headless mode, as the phone does, and presses its keys. */
final class Phone {
	static MainMidlet midlet;
	static RaceCanvas game;

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the game with the JAD properties given as "name: value" lines, and waits for the title. */
	static void start(String... properties) throws Exception {
		File jad = File.createTempFile("race", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		out.write("MIDlet-1: Race,,MainMidlet\nMIDlet-Name: Race\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: Test\ngid: 1\nemail: help@test\n");
		for (String property : properties)
			out.write(property + "\n");
		out.close();
		Headless.main(new String[] {"--appclassloader", "system", "MainMidlet", "--propertiesjad", jad.getPath()});
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof MainMidlet);
		midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> midlet.gameEngine != null && midlet.gameEngine.screen == 11);
		game = midlet.gameEngine;
	}

	static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	static void press(int keyCode) {
		game.keyPressed(keyCode);
	}

	/** Shows the screen by the game's own change, and waits until it is up. */
	static void show(int screen) throws Exception {
		game.changeScreen(screen);
		waitFor(() -> game.screen == screen);
	}

	/** Paints the game's current screen, as the display does. */
	static void paint() {
		game.paint(Image.createImage(176, 208).getGraphics());
	}

	/** Picks a main menu item by moving down from the first one, then selects it with 5. */
	static void select(int item) throws Exception {
		show(12);
		waitFor(() -> RaceCanvas.menuCooldown > 4);
		while (game.menuIndex != item) {
			int before = game.menuIndex;
			press(56);
			waitFor(() -> game.menuIndex != before);
			waitFor(() -> RaceCanvas.menuCooldown > 4);
		}
		press(53);
	}

	/** Starts a practice race on the first course and waits until the cars drive. */
	static void practice() throws Exception {
		select(1);
		waitFor(() -> game.screen == 92);
		press(53);
		waitFor(() -> game.screen == 90 && RaceCanvas.elapsedSeconds > 0);
	}

	/** Lets the player's car reach the finish line, and waits for the result to be shown. */
	static void finish() throws Exception {
		RaceCanvas.car.distance = 7590;
		waitFor(() -> RaceCanvas.raceFinished);
	}
}
