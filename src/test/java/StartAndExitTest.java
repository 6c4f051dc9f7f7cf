import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartAndExitTest {

	@Test
	public void startShowsTheTitleThenTheMenuAndExitEndsTheMidlet() throws Exception {
		Phone.start();
		Phone.waitFor(() -> Phone.midlet.display.getCurrent() == Phone.game);
		Phone.paint();
		Phone.press(49);	// any key leaves the title
		Phone.waitFor(() -> Phone.game.screen == 12);
		Phone.paint();
		Phone.waitFor(() -> RaceCanvas.menuCooldown > 4);
		Phone.press(-2);	// down: the next item
		Phone.waitFor(() -> Phone.game.menuIndex == 1);
		Phone.waitFor(() -> RaceCanvas.menuCooldown > 4);
		Phone.press(-1);	// up: back again
		Phone.waitFor(() -> Phone.game.menuIndex == 0);
		Phone.waitFor(() -> RaceCanvas.menuCooldown > 4);
		Phone.press(50);	// 2 is up too, and wraps from the first item to Exit
		Phone.waitFor(() -> Phone.game.menuIndex == 6);
		Phone.waitFor(() -> RaceCanvas.menuCooldown > 4);
		Phone.press(53);
		Phone.waitFor(() -> Phone.game.screen == 20);
		Phone.paint();
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
	}
}
