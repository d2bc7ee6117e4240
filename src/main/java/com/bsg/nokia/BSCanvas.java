package com.bsg.nokia;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Gauge;

/**
 * Base of the game canvas: a full-screen Canvas, so the right soft key reaches keyPressed as -7.
 * It holds the commands the canvas sends to the menu and the state the two share.
 */
public abstract class BSCanvas extends Canvas
{
	public static final Command DISPLAY_MENU = new Command("Menu", Command.SCREEN, 1);
	public static final Command DISPLAY_CANVAS = new Command("Game", Command.SCREEN, 1);
	public static final Command GAME_ENDED = new Command("Game over", Command.SCREEN, 1);

	public CommandListener commandListener;
	public boolean paused = false;
	public int score = 0;

	//Javame settings
	public boolean canvibe = true;
	public boolean cansound = true;
	public boolean resumepossible = false;

	public String fileName = "spleen";
	public String highscore = "00000";

	//The game's texts, by the index the canvas reads
	public String[] langT = {
		"6 buy a play 0.20 3 spin 0 end",
		"Jackpot ",
		"won!",
		"Hi-lo lost",
		"\u00A3",
		"Holds",
		"Nudges",
		"Nudges rolling, 3 stops",
		"Hi-lo",
		"Game over",
		"Cash",
		"Score",
		"Paused",
		"You win ",
		"!",
		""
	};

	public BSCanvas()
	{
		setFullScreenMode(true);
	}

	public static void playSound(Sound sound)
	{
		sound.play(1);
	}

	public abstract void loadSettings();
	public abstract void saveSettings();
	public abstract void loadHighScore();
	public abstract void clearSave();
	public abstract void loadGame(byte[] data, Gauge percentage);
	public abstract byte[] saveGame(Gauge percentage);
	public abstract void startGame(int startlevel, Gauge percentage);
	public abstract void clearall();
	public abstract void showMessage(String message);
	public abstract void destroy();
}
