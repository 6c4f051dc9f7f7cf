/*
 * Runs whole story and practice races in one emulator started for the class, so the tests share
 * one running game and one record store. Most tests first set the progress they need with
 * ScoreStore.save, then check what the game writes back after a race.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProgressTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/**
	 * Formats seconds as HHMMSS. Adding 1000000 keeps the leading zeros and substring(1) drops the
	 * 1: for 119 seconds that is 1000159, giving "000159".
	 */
	private static String time(int seconds) {
		return String.valueOf(1000000 + seconds / 3600 * 10000 + seconds / 60 % 60 * 100 + seconds % 60).substring(1);
	}

	/** Continues the story at the saved stage from the main menu, and wins its race. */
	private static int continueStory() throws Exception {
		// Continue is the first item of the continue menu; after the stage screen 91 and the ready
		// prompt, the race runs until the car is placed at the finish.
		Phone.select(0);
		Phone.waitFor(() -> RaceCanvas.continueMenu);
		Phone.press(53);	// Continue
		Phone.waitFor(() -> Phone.game.screen == 91);
		Phone.paint();
		Phone.press(53);
		Phone.waitFor(() -> RaceCanvas.readyToStart);
		Phone.press(53);
		Phone.waitFor(() -> Phone.game.screen == 90 && RaceCanvas.elapsedSeconds > 0);
		Phone.finish();
		// finish() waits for raceFinished, so this is the race's final time.
		return RaceCanvas.elapsedSeconds;
	}

	@Test
	public void aWonStageSavesTheNextStageAndTheSummedTime() throws Exception {
		ScoreStore scores = Phone.game.scores;
		// "000159" is 119 seconds, and stage 2 is set as both the stage to continue and the limit.
		scores.save(0, "000159", 0, 0, scores.bestTimes, 2, 2, 0, "", "", "");
		int raceTime = continueStory();
		// Polled rather than asserted at once, since finish() only waits for raceFinished.
		Phone.waitFor(() -> scores.unlockedStage == 3);
		assertEquals(time(119 + raceTime), scores.timeString);
		Phone.waitFor(() -> Phone.game.screen == 91);

		Phone.select(0);
		Phone.waitFor(() -> RaceCanvas.continueMenu);
		Phone.press(56);
		Phone.waitFor(() -> Phone.game.menuIndex == 1);
		// New game is the second item, and it resets the stage and the time as soon as it is
		// pressed, with no wait.
		Phone.press(53);	// New game
		assertEquals(1, scores.unlockedStage);
		assertEquals("000000", scores.timeString);
		Phone.waitFor(() -> Phone.game.screen == 91);
	}

	@Test
	public void theEndingScoreLandsInHighScore() throws Exception {
		ScoreStore scores = Phone.game.scores;
		// Stage 5 is used because here the race ends on screen 80, and the assertion checks that
		// the story then starts again at stage 1.
		scores.save(0, "000100", 2, 500, scores.bestTimes, 5, 5, 0, "", "", "");
		continueStory();
		Phone.waitFor(() -> Phone.game.screen == 80);
		int score = RaceCanvas.finalScore;
		// The upper bound is 50000 - 2400 - 600 + 500 = 47500, using the saved "000100" (60
		// seconds) at 40 each, the 2 mistakes at 300 each and the 500 bonus.
		assertTrue(score > 40000 && score <= 50000 - 60 * 40 - 2 * 300 + 500);
		assertEquals(score, scores.scores[1]);
		assertEquals(score, scores.scores[0]);
		assertEquals("the story starts again", 1, scores.unlockedStage);
		Phone.paint();
		// Key -6 leaves the ending screen for screen 50.
		Phone.press(-6);
		Phone.waitFor(() -> Phone.game.screen == 50);
		Phone.paint();
	}

	@Test
	public void aPracticeLapIsKeptUntilAFasterOne() throws Exception {
		ScoreStore scores = Phone.game.scores;
		Phone.practice();
		Phone.finish();
		String lap = time(RaceCanvas.elapsedSeconds);
		Phone.waitFor(() -> Phone.game.screen == 92);
		assertEquals(lap, scores.bestTimes[0]);
		Phone.paint();

		Phone.press(53);
		Phone.waitFor(() -> Phone.game.screen == 90 && RaceCanvas.elapsedSeconds > 0);
		// Adding 100 seconds to the running clock makes this lap surely slower than the first.
		RaceCanvas.elapsedSeconds += 100;
		Phone.finish();
		Phone.waitFor(() -> Phone.game.screen == 92);
		assertEquals("a slower lap is no record", lap, scores.bestTimes[0]);
	}

	@Test
	public void whatIsSavedIsReadBack() {
		ScoreStore scores = Phone.game.scores;
		String[] laps = {"000105", "999999", "000230", "999999", "999999"};
		scores.save(700, "000321", 3, 400, laps, 4, 4, 1, "u9", "5550100", "1234");
		// A null uid keeps the user id read from the record, so a fresh object shows what was
		// really stored.
		ScoreStore read = new ScoreStore("1", null);
		assertEquals(700, read.scores[1]);
		// The highest score is compared with the live store's own value, since save keeps the
		// larger of the old highest and 700.
		assertEquals(scores.scores[0], read.scores[0]);
		assertEquals("000321", read.timeString);
		assertEquals(3, read.mistakes);
		assertEquals(400, read.baseBonus);
		assertArrayEquals(scores.bestTimes, read.bestTimes);
		assertEquals(4, read.unlockedStage);
		assertEquals(1, read.syncFlag);
		assertEquals("u9", read.userId);
		assertEquals("5550100", read.phoneNumber);
		assertEquals("1234", read.password);
	}
}
