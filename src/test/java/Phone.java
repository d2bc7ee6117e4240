import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator without a window, as the phone starts it, with its record
 * store in files under the test JVM's user.home, and works its menu, keys and frames.
 */
class Phone
{
	FruitMachine midlet;
	FruitMachineCanvas canvas;
	Image screen = Image.createImage(176, 220);
	Graphics g = screen.getGraphics();

	private Phone(FruitMachine midlet)
	{
		this.midlet = midlet;
	}

	private static Phone running;

	/** Ends the MIDlet on show, then starts it again on the store that it left. */
	static Phone start()
	{
		if(running != null)
			running.midlet.notifyDestroyed();
		Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "FruitMachine"});
		Phone phone = new Phone((FruitMachine) MIDletBridge.getCurrentMIDlet());
		phone.await(() -> phone.current() instanceof List);
		running = phone;
		return phone;
	}

	/** Starts the MIDlet on an empty store, as on a new phone. */
	static Phone fresh()
	{
		File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
		for(int i = 0; suites != null && i < suites.length; i++)
			new File(suites[i], "spleen.rs").delete();
		return start();
	}

	Displayable current()
	{
		return Display.getDisplay(midlet).getCurrent();
	}

	/** The labels of the menu on show. */
	java.util.List<String> items()
	{
		List menu = (List) current();
		java.util.List<String> items = new ArrayList<>();
		for(int i = 0; i < menu.size(); i++)
			items.add(menu.getString(i));
		return items;
	}

	/** Picks the menu item whose label starts with the given text. */
	void choose(String label)
	{
		await(() -> current() instanceof List);
		List menu = (List) current();
		int index = 0;
		while(!menu.getString(index).startsWith(label))
			index++;
		menu.setSelectedIndex(index, true);
		midlet.commandAction(List.SELECT_COMMAND, menu);
	}

	/** Starts a new game from the menu, then paints its frames here instead of its run thread. */
	FruitMachineCanvas newGame()
	{
		choose("New game");
		return takeFrames();
	}

	/** Waits for the canvas to show, then stops its run thread so that each frame is the test's. */
	FruitMachineCanvas takeFrames()
	{
		await(() -> current() instanceof FruitMachineCanvas);
		canvas = (FruitMachineCanvas) current();
		sleep(300);
		canvas.paused = true;
		sleep(300);
		canvas.paused = false;
		return canvas;
	}

	void frames(int count)
	{
		for(int i = 0; i < count; i++)
			canvas.paint(g);
	}

	/** Presses a key, and the next frame reads it. */
	void press(int key)
	{
		canvas.keyPressed(key);
		frames(1);
	}

	void framesUntil(BooleanSupplier condition)
	{
		for(int i = 0; !condition.getAsBoolean(); i++)
		{
			if(i == 1000)
				throw new AssertionError("not reached in 1000 frames");
			frames(1);
		}
	}

	void await(BooleanSupplier condition)
	{
		for(int i = 0; !condition.getAsBoolean(); i++)
		{
			if(i == 500)
				throw new AssertionError("not reached in 10 seconds");
			sleep(20);
		}
	}

	private static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch(InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}
}
