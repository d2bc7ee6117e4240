/*
 * Checks that settings, the high score and a saved game outlast a restart. Each test works the
 * menu through a Phone, then calls Phone.start again. That start ends the running MIDlet and
 * reopens the same record store, so the next run reads what the last one left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** The menu's settings, high score and saved game, kept in the canvas's store across starts. */
public class MenuTest
{
	/** Ends a game in collect mode with the given cash as its score, and waits for the menu. */
	static void endGame(Phone phone, int cash)
	{
		FruitMachineCanvas c = phone.canvas;
		// No plays left puts the canvas in collect mode on the next frame, where key 0 ends the
		// game; GAME_ENDED reaches the menu only through a painted frame, hence the wait on
		// frames.
		c.plays = 0;
		c.cash = cash;
		phone.frames(1);
		phone.press(Canvas.KEY_NUM0);
		phone.framesUntil(() -> phone.current() instanceof List);
	}

	static void menuKey(Phone phone)
	{
		// In full-screen mode the right soft key arrives as -7, which sends the canvas to the
		// menu.
		phone.canvas.keyPressed(-7);
		phone.await(() -> phone.current() instanceof List);
	}

	@Test
	public void soundAndVibrationAreSavedAndReadBackAtTheNextStart()
	{
		Phone phone = Phone.fresh();
		phone.choose("Sound on");
		phone.await(() -> phone.items().contains("Sound off"));
		phone.choose("Vibration on");
		phone.await(() -> phone.items().contains("Vibration off"));

		// The settings were written when toggled, so the restart reads them back without any exit
		// step.
		Phone again = Phone.start();
		assertTrue(again.items().contains("Sound off"));
		assertTrue(again.items().contains("Vibration off"));
		FruitMachineCanvas c = again.newGame();
		assertFalse(c.cansound);
		assertFalse(c.canvibe);
	}

	@Test
	public void aHigherScoreIsKeptAsTheHighScoreAndALowerOneLeavesIt()
	{
		Phone phone = Phone.fresh();
		phone.newGame();
		endGame(phone, 1234);

		Phone again = Phone.start();
		again.choose("High score");
		again.await(() -> again.current() instanceof Alert);
		assertEquals("01234", ((Alert) again.current()).getString());

		Phone lower = Phone.start();
		lower.newGame();
		// 500 is below 1234, so record 1 keeps "01234".
		endGame(lower, 500);
		FruitMachineCanvas c = Phone.start().newGame();
		assertEquals("01234", c.highscore);
	}

	@Test
	public void aGameLeftByExitIsContinuedAtTheNextStart()
	{
		Phone phone = Phone.fresh();
		FruitMachineCanvas c = phone.newGame();
		c.cash = 345;
		c.plays = 2;
		c.reel1pos = 1;
		c.reel2pos = 2;
		c.reel3pos = 3;
		// The menu key leaves playing true, so Exit saves this game and sets the resume flag.
		menuKey(phone);
		phone.choose("Exit");

		Phone again = Phone.start();
		again.choose("Continue");
		c = again.takeFrames();
		assertEquals(345, c.cash);
		assertEquals(2, c.plays);
		assertEquals(1, c.reel1pos);
		assertEquals(2, c.reel2pos);
		assertEquals(3, c.reel3pos);
		assertTrue(c.scrollmode);
		assertEquals("Welcome back", c.scrolltext);
	}

	@Test
	public void aContinuedGameThatEndsLeavesNothingToResume()
	{
		Phone phone = Phone.fresh();
		phone.newGame();
		menuKey(phone);
		phone.choose("Exit");

		Phone again = Phone.start();
		again.choose("Continue");
		again.takeFrames();
		// Ending the continued game clears its save and resume flag, so the next start offers no
		// Continue.
		endGame(again, 0);
		again.choose("Exit");

		assertFalse(Phone.start().items().contains("Continue"));
	}
}
