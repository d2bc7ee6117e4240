import static javax.microedition.lcdui.Canvas.KEY_NUM3;
import static javax.microedition.lcdui.Canvas.KEY_NUM6;
import static javax.microedition.lcdui.Canvas.KEY_NUM7;
import static javax.microedition.lcdui.Canvas.KEY_NUM8;
import static javax.microedition.lcdui.Canvas.KEY_NUM9;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/** The game's jobs, played through the MIDlet's menu and the canvas's keys and frames. */
public class GameTest
{
	/** Chance as the test sets it: the given values in turn, then the last one for good. */
	static class Chance extends gRandom
	{
		private int[] values;
		private int drawn = 0;

		Chance(int... values)
		{
			this.values = values;
		}

		public int next(int n)
		{
			return values[Math.min(drawn++, values.length - 1)];
		}
	}

	//After a spin, next(7) picks 0 holds, 1 nudges, 2 rolling nudges, 3 hi-lo, else nothing
	static final int NO_FEATURE = 6;

	Phone phone;
	FruitMachineCanvas c;

	@Before
	public void newGame()
	{
		phone = Phone.fresh();
		c = phone.newGame();
	}

	/** Spins all three reels to a stop: 10, 20 and 30 symbols at two frames each. */
	void spin()
	{
		phone.press(KEY_NUM3);
		phone.frames(59);
	}

	int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		phone.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void newGameHasThreePlaysNoCashAndDrawsTheCounters()
	{
		assertEquals(3, c.plays);
		assertEquals(0, c.cash);
		//Redraw the whole machine, as when the canvas is shown
		c.blankscreen = c.drawreels = c.drawcash = true;
		phone.frames(1);
		//The plays counter reads 03: a 0 has its upper left stroke, a 3 has not
		assertEquals(0x000000, pixel(89, 47));
		assertEquals(0xFFFFFF, pixel(93, 47));
		assertEquals(0x000000, pixel(95, 47));
		//and the cash 000.00
		assertEquals(0x000000, pixel(93, 53));
	}

	@Test
	public void spinSpendsAPlayAndStopsTheReelsLeftToRight()
	{
		c.gRand = new Chance(NO_FEATURE);
		phone.press(KEY_NUM3);
		assertEquals(2, c.plays);
		phone.frames(19);
		assertFalse(c.spinning1);
		assertTrue(c.spinning2);
		phone.frames(20);
		assertFalse(c.spinning2);
		assertTrue(c.spinning3);
		phone.frames(20);
		assertFalse(c.spinning3);
		//From 0 the reels travel 10, 20 and 30 symbols round their seven stops
		assertEquals(3, c.reel1pos);
		assertEquals(6, c.reel2pos);
		assertEquals(2, c.reel3pos);
		assertTrue(c.waitmode);
	}

	@Test
	public void aWinOnTheMiddleLinePaysAndShowsItsMessage()
	{
		c.gRand = new Chance(NO_FEATURE);
		//These stop with three sevens on the middle line
		c.reel1pos = 5;
		c.reel2pos = 2;
		c.reel3pos = 6;
		spin();
		assertEquals(500, c.cash);
		assertTrue(c.scrollmode);
		assertEquals(c.langT[13] + c.langT[4] + "5.00" + c.langT[14], c.scrolltext);
	}

	@Test
	public void eachSymbolPaysItsOwnPrizeAndAMixedLinePaysNothing()
	{
		int[] prizes = {100, 400, 500, 200, 300};
		for(int symbol = 0; symbol < 5; symbol++)
		{
			//The middle line shows reel[pos + 1]; each reel holds symbol 0 at 5 and the others at their own number
			int pos = symbol == 0 ? 4 : symbol - 1;
			c.reel1pos = c.reel2pos = c.reel3pos = pos;
			int before = c.cash;
			c.checkWon(phone.g);
			assertEquals("symbol " + symbol, prizes[symbol], c.cash - before);
		}
		c.reel3pos = 0;
		int before = c.cash;
		c.checkWon(phone.g);
		assertEquals(before, c.cash);
	}

	@Test
	public void holdsKeepTheirReelsOnTheRespinAndSixCancelsThem()
	{
		c.gRand = new Chance(0, NO_FEATURE);
		spin();
		assertTrue(c.holdmode);
		phone.framesUntil(() -> !c.scrollmode);
		phone.press(KEY_NUM7);
		phone.press(KEY_NUM8);
		assertTrue(c.hold1 && c.hold2);
		phone.press(KEY_NUM6);
		assertFalse(c.hold1 || c.hold2);
		phone.press(KEY_NUM7);
		int held = c.reel1pos;
		phone.press(KEY_NUM3);
		assertEquals(1, c.plays);
		assertFalse(c.spinning1);
		assertTrue(c.spinning2 && c.spinning3);
		phone.frames(60);
		assertEquals(held, c.reel1pos);
		assertFalse(c.spinning3);
	}

	/**
	 * Spins into two nudges with reels 1 and 2 stopped at 3 and 4 (4 and 0 on the middle line)
	 * and reel 3 at 2 more than it starts from, then waits out the message.
	 */
	void nudges(int reel3start)
	{
		c.gRand = new Chance(1, 1);
		c.reel1pos = 0;
		c.reel2pos = 5;
		c.reel3pos = reel3start;
		spin();
		assertTrue(c.nudgemode);
		assertEquals(2, c.nudges);
		phone.framesUntil(() -> !c.scrollmode);
	}

	@Test
	public void nudgesMoveOneReelASymbolEachThenAWinPays()
	{
		//Reel 3 stops at 5, a 1 on the middle line
		nudges(3);
		phone.press(KEY_NUM9);
		phone.frames(1);
		assertEquals(6, c.reel3pos);
		assertEquals(0, c.cash);
		phone.press(KEY_NUM7);
		phone.frames(1);
		assertEquals(4, c.reel1pos);
		assertEquals(0, c.nudges);
		assertEquals(100, c.cash);
		assertTrue(c.waitmode);
	}

	@Test
	public void aWinWhileNudgesRemainEndsTheNudges()
	{
		//Reel 3 stops at 6, a 0 on the middle line
		nudges(4);
		phone.press(KEY_NUM7);
		phone.frames(1);
		assertEquals(100, c.cash);
		assertEquals(0, c.nudges);
		assertFalse(c.nudgemode);
	}

	@Test
	public void rollingNudgesStopAtTheCountShowingWhenThreeIsPressed()
	{
		c.gRand = new Chance(2, 0, 1, 2, 3, 4, 2);
		spin();
		assertTrue(c.rnudgemode);
		phone.framesUntil(() -> !c.scrollmode);
		phone.frames(3);
		int shown = c.nudges;
		phone.press(KEY_NUM3);
		assertTrue(c.nudgemode);
		assertEquals(shown, c.nudges);
		int before = c.reel2pos;
		phone.press(KEY_NUM8);
		phone.frames(1);
		assertEquals((before + 1) % 7, c.reel2pos);
		assertEquals(shown - 1, c.nudges);
	}

	/** Spins into hi-lo with the die on 3 and waits out the message; the high arrow is lit. */
	void hiLo(int... rolls)
	{
		int[] chance = new int[rolls.length + 1];
		chance[0] = 3;
		System.arraycopy(rolls, 0, chance, 1, rolls.length);
		c.gRand = new Chance(chance);
		spin();
		assertTrue(c.hilomode);
		c.dieroll = 3;
		phone.framesUntil(() -> !c.scrollmode);
	}

	@Test
	public void hiLoClimbsTheLadderOnGoodGuessesAndSixCollects()
	{
		//The die then rolls 5, higher than 3, and 1, lower than 5
		hiLo(4, 0);
		assertTrue(c.lhi);
		phone.press(KEY_NUM3);
		assertEquals(100, c.hilowin);
		assertEquals(5, c.dieroll);
		phone.framesUntil(() -> !c.scrollmode && c.llo);
		phone.press(KEY_NUM3);
		assertEquals(160, c.hilowin);
		phone.framesUntil(() -> !c.scrollmode);
		phone.press(KEY_NUM6);
		assertEquals(160, c.cash);
		assertFalse(c.hilomode);
		assertTrue(c.waitmode);
	}

	@Test
	public void hiLoLosesAllOnAWrongGuessAndPaysTheTopStepByItself()
	{
		//The die rolls 1, lower than 3, while high is lit
		hiLo(0);
		phone.press(KEY_NUM3);
		assertEquals(0, c.hilowin);
		assertEquals(c.langT[3], c.scrolltext);
		assertFalse(c.hilomode);
		assertEquals(0, c.cash);

		//The die rolls 5 with 3.00 already won
		phone.framesUntil(() -> !c.scrollmode);
		hiLo(4);
		c.hilowin = 300;
		phone.press(KEY_NUM3);
		assertEquals(600, c.cash);
		assertFalse(c.hilomode);
		assertTrue(c.waitmode);
	}

	@Test
	public void withNoPlaysSixBuysAPlayForTwentyWhileTheCashLasts()
	{
		c.plays = 0;
		c.cash = 45;
		phone.frames(1);
		assertTrue(c.collectmode);
		phone.press(KEY_NUM6);
		assertEquals(25, c.cash);
		assertEquals(1, c.plays);
		phone.press(KEY_NUM6);
		assertEquals(5, c.cash);
		assertEquals(2, c.plays);
		phone.frames(1);
		assertFalse(c.collectmode);
		assertTrue(c.waitmode);
		phone.press(KEY_NUM3);
		assertTrue(c.spinmode);
		assertEquals(1, c.plays);
	}

	@Test
	public void theGameEndsWhenThePlaysAreGoneWithUnderTwentyAndShowsTheEndScreen()
	{
		c.gRand = new Chance(NO_FEATURE);
		spin();
		spin();
		spin();
		assertEquals(0, c.plays);
		phone.framesUntil(() -> c.finalmode);
		phone.framesUntil(() -> !c.finalmode);
		assertEquals(c.cash, c.score);
		phone.await(() -> phone.current() instanceof List);
	}

	@Test
	public void theMenuKeyStopsTheGameBehindTheMenuAndContinueCarriesOn() throws Exception
	{
		c.gRand = new Chance(NO_FEATURE);
		phone.press(KEY_NUM3);
		phone.frames(4);
		c.keyPressed(-7);
		assertTrue(c.paused);
		phone.choose("Continue");
		phone.await(() -> c.reel3pos > 2);
		c.keyPressed(-7);
		//A frame may be under way as the menu opens
		Thread.sleep(100);
		int stood = c.reel3pos;
		Thread.sleep(500);
		assertEquals(stood, c.reel3pos);
		assertTrue(c.spinning3);
		phone.choose("Continue");
		phone.await(() -> !c.spinning3);
		assertEquals(2, c.reel3pos);
	}
}
