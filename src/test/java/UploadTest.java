/*
 * Runs RankServer in its own JVM on port 0, so it takes any free port, reads the port from its
 * first output line, and starts the game pointed at that URL. The login form is driven through the
 * MIDlet's own fields and commandAction, and the password the server would text is read from its
 * console.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class UploadTest {
	private static Process server;
	private static BufferedReader console;

	@BeforeClass
	public static void start() throws Exception {
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/RankServer.java", "0").redirectErrorStream(true).start();
		console = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// The first line is "listening on port N", and removing every non-digit leaves N.
		String port = console.readLine().replaceAll("\\D", "");
		Phone.start("url: http://localhost:" + port + "/rank");
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	private static String smsPassword(String number) throws Exception {
		String line;
		// Skips other console lines until the password line for this number; the password is its
		// last word.
		while (!(line = console.readLine()).startsWith("password for " + number + ": "))
			;
		return line.substring(line.lastIndexOf(' ') + 1);
	}

	/**
	 * -6 opens the form; with a null password the field is left as it is, and loginCommand is sent
	 * just as the form's command would send it.
	 */
	private static void login(String number, String password, String status) throws Exception {
		Phone.press(-6);
		Phone.waitFor(() -> Phone.midlet.display.getCurrent() instanceof Form);
		Phone.midlet.usernameField.setString(number);
		if (password != null)
			Phone.midlet.passwordField.setString(password);
		Phone.midlet.commandAction(Phone.midlet.loginCommand, Phone.midlet.display.getCurrent());
		Phone.waitFor(() -> Phone.game.statusText.equals(status));
		Phone.paint();
	}

	private static void cancel() throws Exception {
		Phone.press(-7);
		Phone.waitFor(() -> Phone.game.screen == 50 && Phone.midlet.display.getCurrent() == Phone.game);
	}

	@Test
	public void theScoreIsUploadedInThreeStepsAfterARefusedPassword() throws Exception {
		ScoreStore scores = Phone.game.scores;
		// A last score of 2500 with syncFlag 0 leaves a score waiting to be sent.
		scores.save(2500, "000000", 0, 0, scores.bestTimes, 1, 1, 0, "", "", "");
		Phone.show(50);
		Phone.press(-6);
		Phone.waitFor(() -> Phone.midlet.display.getCurrent() instanceof Form);
		// The first form is cancelled to check that it returns to the game canvas.
		Phone.midlet.commandAction(Phone.midlet.cancelCommand, Phone.midlet.display.getCurrent());
		Phone.waitFor(() -> Phone.midlet.display.getCurrent() == Phone.game);
		login("5550100", null, "Successfully send");
		String password = smsPassword("5550100");
		cancel();

		// The real password has four digits, so adding "1" always gives a wrong one, and the
		// server answers "0".
		login("5550100", password + "1", "Authentication Failed");
		assertEquals(2, Phone.game.uploadMode);
		assertEquals("the number is asked again", "", scores.phoneNumber);
		cancel();

		// A new number-only request makes the server replace the password for this number.
		login("5550100", null, "Successfully send");
		password = smsPassword("5550100");
		cancel();
		login("5550100", password, "Your Ranking:");	// verified, then the score is sent at once
		assertTrue(scores.userId.length() > 0);
		// The server is fresh for this class and has no other scores, so 2500 ranks first.
		assertEquals("1", Phone.game.rankingText);
		assertEquals(1, scores.syncFlag);
		Phone.waitFor(() -> Phone.game.screen == 50);
		Phone.paint();
	}
}
