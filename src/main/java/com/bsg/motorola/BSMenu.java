/*
 * Runs the fruit machine's menu and hands control back and forth with the game canvas. startApp
 * registers this MIDlet as the canvas's command listener and loads the settings and high score.
 * After that, the canvas reports back through commandAction with DISPLAY_MENU, DISPLAY_CANVAS or
 * GAME_ENDED. The playing flag ties these together: it decides whether Continue resumes the game
 * in memory or loads it from the store, and whether destroyApp saves the game to record 4 with a
 * resume flag in record 3.
 */
package com.bsg.motorola;

import com.bsg.nokia.BSCanvas;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet and the canvas's CommandListener: the menu starts, continues and ends games, flips
 * the settings, shows the high score, and keeps a game left by Exit in the canvas's store.
 */
public class BSMenu extends MIDlet implements CommandListener
{
	//Records 1-3 are the canvas's (high score, settings, resume flag); 4 holds the saved game
	private static final int HIGH_SCORE = 1;
	private static final int RESUME_FLAG = 3;
	private static final int SAVED_GAME = 4;

	private BSCanvas canvas;
	/**
	 * Progress gauge from 0 to 100 handed to the canvas's start, load and save calls; the menu
	 * never puts it on screen.
	 */
	private Gauge gauge = new Gauge(null, false, 100, 0);
	private List menu;
	/**
	 * Set when the canvas is shown and cleared only by GAME_ENDED, so a game paused behind the
	 * menu still counts as playing.
	 */
	private boolean playing = false;

	public BSMenu(BSCanvas canvas, boolean flag1, boolean flag2, int[] values)
	{
		this.canvas = canvas;
	}

	protected void startApp()
	{
		// The listener is set before the menu shows, and the settings load before it, because the
		// menu's labels read the canvas's cansound, canvibe and resumepossible.
		canvas.commandListener = this;
		canvas.loadSettings();
		canvas.loadHighScore();
		showMenu();
	}

	protected void pauseApp()
	{
		canvas.paused = true;
	}

	protected void destroyApp(boolean unconditional)
	{
		// Only a game still in progress is saved; the flag in record 3 is what lets the next start
		// offer Continue.
		if(playing)
		{
			writeRecord(SAVED_GAME, canvas.saveGame(gauge));
			writeRecord(RESUME_FLAG, new byte[]{1});
		}
		canvas.destroy();
	}

	private void showMenu()
	{
		// The list is rebuilt each time so its labels match the current settings; Continue may be
		// absent, so choices are matched by text rather than index.
		menu = new List("Fruit Machine", List.IMPLICIT);
		if(playing || canvas.resumepossible)
			menu.append("Continue", null);
		menu.append("New game", null);
		menu.append("Sound " + (canvas.cansound ? "on" : "off"), null);
		menu.append("Vibration " + (canvas.canvibe ? "on" : "off"), null);
		menu.append("High score", null);
		menu.append("Exit", null);
		menu.setCommandListener(this);
		Display.getDisplay(this).setCurrent(menu);
	}

	public void commandAction(Command c, Displayable d)
	{
		if(c == BSCanvas.DISPLAY_CANVAS)
		{
			playing = true;
			canvas.paused = false;
			Display.getDisplay(this).setCurrent(canvas);
		}
		else if(c == BSCanvas.DISPLAY_MENU)
		{
			canvas.paused = true;
			showMenu();
		}
		else if(c == BSCanvas.GAME_ENDED)
		{
			playing = false;
			forgetSave();
			if(canvas.score > Integer.parseInt(canvas.highscore))
			{
				// Pads to five digits, so a score of 1234 becomes "00001234" and is stored as
				// "01234".
				String digits = "0000" + canvas.score;
				canvas.highscore = digits.substring(digits.length() - 5);
				writeRecord(HIGH_SCORE, canvas.highscore.getBytes());
			}
			showMenu();
		}
		else if(d == menu)
		{
			String item = menu.getString(menu.getSelectedIndex());
			if(item.equals("Continue"))
			{
				// While playing, the game is still in memory; otherwise it is loaded from record
				// 4. A failed load is printed, and the welcome still shows.
				if(!playing)
				{
					try
					{
						RecordStore rs = RecordStore.openRecordStore(canvas.fileName, false);
						canvas.loadGame(rs.getRecord(SAVED_GAME), gauge);
						rs.closeRecordStore();
					}
					catch(Exception e)
					{
						System.out.println(e.toString());
					}
					canvas.showMessage("Welcome back");
					// Clears the save once it is read, so the same game is not offered again after
					// it ends.
					forgetSave();
				}
				// Goes through the DISPLAY_CANVAS branch so playing is set and the canvas is
				// unpaused.
				commandAction(BSCanvas.DISPLAY_CANVAS, canvas);
			}
			else if(item.equals("New game"))
			{
				forgetSave();
				canvas.clearall();
				canvas.startGame(0, gauge);
			}
			else if(item.startsWith("Sound"))
			{
				canvas.cansound = !canvas.cansound;
				canvas.saveSettings();
				showMenu();
			}
			else if(item.startsWith("Vibration"))
			{
				canvas.canvibe = !canvas.canvibe;
				canvas.saveSettings();
				showMenu();
			}
			else if(item.equals("High score"))
			{
				Display.getDisplay(this).setCurrent(new Alert("High score", canvas.highscore, null, AlertType.INFO), menu);
			}
			else if(item.equals("Exit"))
			{
				// notifyDestroyed does not call destroyApp, so it is called first to save a game
				// in progress.
				destroyApp(true);
				notifyDestroyed();
			}
		}
	}

	private void forgetSave()
	{
		canvas.clearSave();
		canvas.resumepossible = false;
	}

	//Writes one record of the canvas's store, adding it where the store ends before it
	private void writeRecord(int id, byte[] data)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(canvas.fileName, true);
			// Record ids follow the order of adds, so when the store holds fewer records than id,
			// addRecord appends it; with 3 records, writing id 4 adds it.
			if(rs.getNumRecords() < id)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(id, data, 0, data.length);
			rs.closeRecordStore();
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}
	}
}
