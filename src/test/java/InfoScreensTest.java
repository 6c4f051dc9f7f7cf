/*
 * Opens About (menu item 4, screen 42) and Help (item 5, screen 41) in the running game, scrolls
 * with keys 56 and 50, and leaves both with -7 back to menu screen 12.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class InfoScreensTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void aboutAndHelpOpenScrollAndGoBack() throws Exception {
		Phone.select(4);
		Phone.waitFor(() -> Phone.game.screen == 42);
		Phone.paint();
		Phone.press(56);
		assertEquals("About fits one page", 0, RaceCanvas.scrollOffset);
		Phone.press(-7);
		Phone.waitFor(() -> Phone.game.screen == 12);

		Phone.select(5);
		Phone.waitFor(() -> Phone.game.screen == 41);
		for (int page = 1; page <= 4; page++) {
			Phone.press(56);
			Phone.paint();
		}
		// Four presses stop at -360, and one press of 50 moves back to -240, so one page is 120.
		assertEquals("scrolling stops at the last page", -360, RaceCanvas.scrollOffset);
		Phone.press(50);
		assertEquals(-240, RaceCanvas.scrollOffset);
		Phone.press(-7);
		Phone.waitFor(() -> Phone.game.screen == 12);
	}
}
