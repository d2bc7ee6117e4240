/*
 * Stand-in for the Nokia UI API's tone player, which no registry serves: the phone's tone
 * player is a device. It takes the tune and plays nothing, so the game runs in MicroEmulator.
 */
package com.nokia.mid.sound;

public class Sound
{
	public static final int FORMAT_TONE = 1;

	public Sound(byte[] data, int type)
	{
	}

	public void play(int loop)
	{
	}
}
