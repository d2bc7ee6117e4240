/*
 * Runs a three-reel fruit machine on a phone canvas. A background thread repaints about every 66
 * ms, and each paint first draws the screen from dirty flags, then calls gameControl to advance
 * one frame, then clears the key flags that keyPressed set. gameControl is a state machine over
 * mode flags: waiting, spinning, hold, nudge, random nudge, hi-lo gamble, collect, pause and
 * final. When a spin ends, a random draw may start one bonus feature, and checkWon pays out on the
 * middle row. Cash, plays and reel positions round-trip through saveGame and loadGame as a byte
 * stream, while sound, vibration and resume flags live in a record store.
 */
import com.bsg.nokia.BSCanvas;
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class FruitMachineCanvas extends BSCanvas implements Runnable
{
	/**
	 * Record store handle; each settings method opens it, uses it and closes it again, so it is
	 * not held open between calls.
	 */
	RecordStore rs;
    
	//Booleans
	//game status
	boolean gamecomplete = false;
	boolean backdrawn = false;
	boolean levelincrementlock = false;
	boolean resume = false;
	boolean gameover = false;
	boolean saveonce = false;
	/**
	 * Set by showNotify; paint then white-fills the whole canvas once and clears the flag.
	 */
	boolean blankscreen = false;
	
	//not so important stuff
	boolean drawnext = false;
	
	
	int expired = 0;
	/**
	 * Dirty flags: drawreels forces the reels to be painted even when stopped, and drawcash is
	 * turned into drawnext by paint so the plays/cash panel is redrawn.
	 */
	boolean drawreels = true;
	boolean drawcash = true;
	
	
	//Images
	private Image[] numbers;
	/**
	 * Indexed by the values stored in the reel arrays, so every reel entry must be 0 to 4.
	 */
	private Image[] symbols;
	private Image[] nudgeslight;
	private Image options;
	private Image background;
	private Image coinslot;
	/**
	 * Sprite sheet cut into pieces by clipinfo and drawn with drawClippedImage: die faces, nudge
	 * lamps, buttons and hold lamps.
	 */
	private Image dienumbers;
	private Image nudgesImg;
	private Image shading;
	private Image nudgelight;
	private Image nudgedark;
	private Image hilight;
	private Image hidark;
	private Image lolight;
	private Image lodark;
	private Image playscash;
	
	gRandom gRand = new gRandom();
	int offsetx7650 = 24;
	int offsety7650 = 46;
	
	//Integers
	int fps = 100;
	int randnum = 0;
	int hilowin = 0;
	int pausecounter;
	int scrollcurrent = 0;
	int scrollstart = 0;
	String scrolltext = "default";
	/**
	 * Current hi-lo die value; paint draws clip dieroll - 1, so it must stay a 1-based face that
	 * maps onto clips 0 to 5.
	 */
	int dieroll = gRand.next(6) + 1;
	int spincounter1 = 0;
	int spincounter2 = 0;
	int spincounter3 = 0;
	/**
	 * Money is kept in hundredths: the panel and the final screen put the decimal point before the
	 * last two digits, so 100 shows as 1.00, and 20 buys one play.
	 */
	int cash = 100;
	int plays;
	/**
	 * Nudges left to use; nudgeDisplay only lights lamps for values 1 to 5.
	 */
	int nudges = 0;
	int hilocounter = 0;
	
	//Control booleans
	boolean running = true;
	/**
	 * True while a reel is moving; the matching spincounter counts the symbol steps left before it
	 * stops.
	 */
	boolean spinning1 = false;
	boolean spinning2 = false;
	boolean spinning3 = false;
	boolean wonsomething = false;
	/**
	 * Lamp states drawn by paint (lit or dark); the matching *flash flags make gameControl toggle
	 * them every frame.
	 */
	boolean lhold1 = false;
	boolean lhold2 = false;
	boolean lhold3 = false;
	boolean hold1flash = false;
	boolean hold2flash = false;
	boolean hold3flash = false;
	/**
	 * Reels the player has held in hold mode; held reels are skipped on the respin.
	 */
	boolean hold1 = false;
	boolean hold2 = false;
	boolean hold3 = false;
	/**
	 * Set when the last nudge is used, so that checkWon runs once after the nudged reels stop.
	 */
	boolean nudging = false;
	boolean llo = false;
	boolean lhi = false;
	boolean clearnext = false;
	
	boolean lnudge1 = false;
	boolean lnudge2 = false;
	boolean lnudge3 = false;
	boolean nudge1flash = false;
	boolean nudge2flash = false;
	boolean nudge3flash = false;
	
	boolean collectcancel = true;
	boolean lstart = true;
	boolean startflash = false;
	boolean lcollect = false;
	boolean lcancel = false;
	boolean collectflash = false;
	
	/**
	 * Mode flags read by gameControl and paint. Transitions clear the old mode and set the new
	 * one, but pausemode and scrollmode can overlap other modes.
	 */
	boolean waitmode = true;
	boolean spinmode = false;
	boolean holdmode = false;
	boolean collectmode = false;
	boolean nudgemode = false;
	boolean rnudgemode = false;
	boolean scrollmode = false;
	boolean hilomode = false;
	boolean pausemode = false;
	boolean finalmode = false;
	
	
	//Key booleans
	boolean CTRLSPIN;
	boolean CTRLHOLD1;
	boolean CTRLHOLD2;
	boolean CTRLHOLD3;
	boolean CTRLCOLLECT;
	boolean CTRLEXIT;
	
	//Thread variables
	private Thread instance;
	
	//Load
	int[] reel1;
	/**
	 * Reel positions stay in 0..6 because of the wrap in gameControl; paint reads pos to pos+3,
	 * and checkWon reads pos+1 as the middle row.
	 */
	int reel1pos;
	int[] reel2;
	int reel2pos;
	int[] reel3;
	int reel3pos;
	int reelsize;
	/**
	 * Sub-step scroll offset for each reel. While spinning it alternates 0 and 9, and it is 0 when
	 * the reel is at rest.
	 */
	int vertpos1 = 0;
	int vertpos2 = 0;
	int vertpos3 = 0;
	
	//Load
	int[][] clipinfo;
	
	//Load
	Sound matchMelody;
	Sound collectMelody;
	Sound e3bMelody;
	Sound e2Melody;
	Sound d2Melody;
	Sound c2Melody;
	Sound g2bMelody;
	
	//*************************************************************************************************************
	//*************************************************************************************************************
	//*****************************************Object methods*******************************************************
	//*************************************************************************************************************
	//*************************************************************************************************************
	
	//Construct the canvas
	public FruitMachineCanvas()
	{	
		//Melodies
		
		try {
			// Each byte array is handed to Sound in tone format. If any construction throws, the
			// empty catch leaves that melody and all later ones null.
			byte[] data = {0x02, 0x4A, 0x3A, 0x51, (byte) 0xD1, (byte) 0x95, (byte) 0xCD, (byte) 0xD0, 0x04,
					0x00, 0x1B, 0x20, 0x46, (byte) 0x84, (byte) 0xE8, 0x56, (byte) 0x85, (byte) 0xA8, 
					0x62, (byte) 0x86, (byte) 0xA8, 0x72, (byte) 0x8A, 0x23, 0x40, 0x00, 0x00};
			matchMelody = new Sound(data, Sound.FORMAT_TONE);
			byte[] data1 = {0x02, 0x4A, 0x3A, 0x51, (byte) 0xD1, (byte) 0x95, (byte) 0xCD, (byte) 0xD0, 0x04,
					0x00, 0x1B, 0x20, 0x5A, (byte) 0x85, 0x68, 0x4E, (byte) 0x84, 
					0x68, 0x00, 0x00};
			collectMelody = new Sound(data1, Sound.FORMAT_TONE);
			byte[] data2 = {0x02, 0x4A, 0x3A, 0x51, (byte) 0xD1, (byte) 0x95, (byte) 0xCD, (byte) 0xD0, 0x04,
					0x00, 0x1B, 0x20, (byte) 0xA2, (byte) 0x90, 0x00, 0x00};
			e3bMelody = new Sound(data2, Sound.FORMAT_TONE);
			byte[] data3 = {0x02, 0x4A, 0x3A, 0x51, (byte) 0xD1, (byte) 0x95, (byte) 0xCD, (byte) 0xD0, 0x04,
					0x00, 0x1B, 0x20, 0x56, 0x00, 0x00};
			e2Melody = new Sound(data3, Sound.FORMAT_TONE);
			byte[] data4 = {0x02, 0x4A, 0x3A, 0x51, (byte) 0xD1, (byte) 0x95, (byte) 0xCD, (byte) 0xD0, 0x04,
					0x00, 0x1B, 0x20, 0x4E, 0x00, 0x00};
			d2Melody = new Sound(data4, Sound.FORMAT_TONE);
			byte[] data5 = {0x02, 0x4A, 0x3A, 0x51, (byte) 0xD1, (byte) 0x95, (byte) 0xCD, (byte) 0xD0, 0x04,
					0x00, 0x1B, 0x20, 0x46, 0x00, 0x00};
			c2Melody = new Sound(data5, Sound.FORMAT_TONE);
			byte[] data6 = {0x02, 0x4A, 0x3A, 0x51, (byte) 0xD1, (byte) 0x95, (byte) 0xCD, (byte) 0xD0, 0x04,
					0x00, 0x1B, 0x20, 0x5E, 0x00, 0x00};
			g2bMelody = new Sound(data6, Sound.FORMAT_TONE);
		}catch (Exception e) {}
		
		//Clip positions
		clipinfo = new int[20][4];
		
		// Clips 0 to 5 are 5x5 tiles in a 3-wide, 2-high grid; they serve both as die faces
		// (dieroll - 1) and as nudge count lamps.
		clipinfo[0][0] = 0;	//Xoff
		clipinfo[0][1] = 0;	//YOff
		clipinfo[0][2] = 5;//Width
		clipinfo[0][3] = 5;//Height
		
		clipinfo[1][0] = 5;	//Xoff
		clipinfo[1][1] = 0;	//YOff
		clipinfo[1][2] = 5;//Width
		clipinfo[1][3] = 5;//Height
		
		clipinfo[2][0] = 10;	//Xoff
		clipinfo[2][1] = 0;	//YOff
		clipinfo[2][2] = 5;//Width
		clipinfo[2][3] = 5;//Height
		
		clipinfo[3][0] = 0;	//Xoff
		clipinfo[3][1] = 5;	//YOff
		clipinfo[3][2] = 5;//Width
		clipinfo[3][3] = 5;//Height
		
		clipinfo[4][0] = 5;	//Xoff
		clipinfo[4][1] = 5;	//YOff
		clipinfo[4][2] = 5;//Width
		clipinfo[4][3] = 5;//Height
		
		clipinfo[5][0] = 10;	//Xoff
		clipinfo[5][1] = 5;	//YOff
		clipinfo[5][2] = 5;//Width
		clipinfo[5][3] = 5;//Height
		
		// Clips 6 to 11 are 25x7 strips drawn at x 70: 6/7 are cancel lit/dark, 8/9 are collect
		// lit/dark, 10/11 are start lit/dark.
		clipinfo[6][0] = 0;	//Xoff
		clipinfo[6][1] = 10;	//YOff
		clipinfo[6][2] = 25;//Width
		clipinfo[6][3] = 7;//Height
		
		clipinfo[7][0] = 0;	//Xoff
		clipinfo[7][1] = 17;	//YOff
		clipinfo[7][2] = 25;//Width
		clipinfo[7][3] = 7;//Height
		
		clipinfo[8][0] = 0;	//Xoff
		clipinfo[8][1] = 24;	//YOff
		clipinfo[8][2] = 25;//Width
		clipinfo[8][3] = 7;//Height
		
		clipinfo[9][0] = 0;	//Xoff
		clipinfo[9][1] = 31;	//YOff
		clipinfo[9][2] = 25;//Width
		clipinfo[9][3] = 7;//Height
		
		clipinfo[10][0] = 0;	//Xoff
		clipinfo[10][1] = 38;	//YOff
		clipinfo[10][2] = 25;//Width
		clipinfo[10][3] = 7;//Height
		
		clipinfo[11][0] = 0;	//Xoff
		clipinfo[11][1] = 45;	//YOff
		clipinfo[11][2] = 25;//Width
		clipinfo[11][3] = 7;//Height
		
		// Clips 12 and 13 are the 19x5 hold lamps, lit and dark.
		clipinfo[12][0] = 0;	//Xoff
		clipinfo[12][1] = 52;	//YOff
		clipinfo[12][2] = 19;//Width
		clipinfo[12][3] = 5;//Height
		
		clipinfo[13][0] = 0;	//Xoff
		clipinfo[13][1] = 57;	//YOff
		clipinfo[13][2] = 19;//Width
		clipinfo[13][3] = 5;//Height
		
		
		
		numbers = new Image[10];
		symbols = new Image[5];
		nudgeslight = new Image[4];
		
		// Builds the ten 3x5 digit images used by drawplaysandcash.
		for(int i = 0;i < 10;i++)
			numbers[i] = createSmallDigit(i);
		
		reelsize = 10;
		// The last three entries repeat the first three (indices 7..9 equal 0..2), so wrapping a
		// position from 7 back to 0 shows the same symbols and the reel scrolls without a jump.
		// Any edit to the reel contents must keep this.
		reel1 = new int[]{0,1,2,3,4,0,1,0,1,2};
		reel1pos = 0;
		reel2 = new int[]{0,1,2,3,4,0,1,0,1,2};
		reel2pos = 0;
		reel3 = new int[]{0,1,2,3,4,0,1,0,1,2};
		reel3pos = 0;
		
		
		
		
		//Images
		try
		{
			//Load up the images
            nudgesImg = Image.createImage("/Nudges.png");
			dienumbers = Image.createImage("/Numbers.png");
			options = Image.createImage("/Options.png");
			shading = Image.createImage("/Shading.png");
			nudgelight = Image.createImage("/Nudgelight.png");
			nudgedark = Image.createImage("/Nudgedark.png");
			playscash = Image.createImage("/Playscash.png");
			lolight = Image.createImage("/Lolight.png");
			hilight = Image.createImage("/Hilight.png");
			lodark = Image.createImage("/Lodark.png");
			hidark = Image.createImage("/Hidark.png");
			
			// Array slots match the symbol values in the reels and the payouts in checkWon, for
			// example 0 pays 100 and 1 pays 400.
			symbols[1] = Image.createImage("/Bar2.png");
			symbols[2] = Image.createImage("/Seven.png");
			symbols[0] = Image.createImage("/Cherries.png");
			symbols[3] = Image.createImage("/Lemonhalf.png");
			symbols[4] = Image.createImage("/Star.png");
		}
		catch(Exception e)
		{
		}
		
	}
	
	
	//*************************************************************************************************************
	//*************************************************************************************************************
	//**********************Mobile phone stuff (input processing, graphics, threads)*******************************
	//*************************************************************************************************************
	//*************************************************************************************************************
	
	protected void keyPressed(int keyCode)
	{
		// Only records the press; gameControl acts on it during the next frame. Keys 7, 8 and 9
		// act as hold buttons in hold mode and as nudge buttons in nudge mode.
		switch(keyCode)
		{
			//Other settings
			case KEY_NUM0:
				CTRLEXIT = true;
				break;
			case KEY_NUM3:
				CTRLSPIN = true;
			break;
		case KEY_NUM6:
			CTRLCOLLECT = true;
			break;
		case KEY_NUM7:
			CTRLHOLD1 = true;
			break;
		case KEY_NUM8:
			CTRLHOLD2 = true;
			break;
		case KEY_NUM9:
			CTRLHOLD3 = true;
			break;
		case -7:
			// Keycode -7 opens the menu at once through the listener rather than through a flag.
			commandListener.commandAction(DISPLAY_MENU, this);
			break;
		}
	}
	
	//Converts integer to a small digit
	public Image createSmallDigit(int digit)
	{
			// Each table entry is a bit mask; each bit tested below draws one line of a
			// seven-segment figure on a 3x5 image (0x01 top, 0x08 middle, 0x40 bottom, the rest
			// the side strokes).
			byte segments[] = {0x77, 0x24, 0x5D, 0x6D, 0x2E, 0x6B, 0x7B, 0x25, 0x7F, 0x6F};
			
			Image result = Image.createImage(3, 5);
			Graphics g = result.getGraphics();
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 2, 4);
			g.setColor(0x000000);
			if ((segments[digit] & 0x01) > 0) 
			  g.drawLine(0,0,2,0);
			if ((segments[digit] & 0x02) > 0) 
			  g.drawLine(0,0,0,2); 	
			if ((segments[digit] & 0x04) > 0) 
			  g.drawLine(2,0,2,2); 	
			if ((segments[digit] & 0x08) > 0) 
			  g.drawLine(0,2,2,2);
			 if ((segments[digit] & 0x10) > 0) 
			  g.drawLine(0,2,0,4);
			 if ((segments[digit] & 0x20) > 0) 
			  g.drawLine(2,2,2,4);
			 if ((segments[digit] & 0x40) > 0) 
			  g.drawLine(0,4,2,4);		

			return result;
	}
	
	/**
	 * Clears the panel and redraws the labels image and the digits; it is called from paint only
	 * when drawnext is set.
	 */
	public void drawplaysandcash(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(57, 45, 40, 13);
		g.setColor(0,0,0);
		
		
		g.drawImage(playscash, 57,46,g.TOP|g.LEFT);
		// Plays show two digits, so only plays % 100 is visible.
		g.drawImage(numbers[((plays/10)%10)], 89,46,g.TOP|g.LEFT);
		g.drawImage(numbers[(plays%10)], 93,46,g.TOP|g.LEFT);
		// Cash shows five digits with a gap between x 83 and 89; for example, cash 1234 draws
		// 0,1,2 then 3,4, read as 12.34.
		g.drawImage(numbers[((cash/10000)%10)], 75,52,g.TOP|g.LEFT);
		g.drawImage(numbers[((cash/1000)%10)], 79,52,g.TOP|g.LEFT);
		g.drawImage(numbers[((cash/100)%10)], 83,52,g.TOP|g.LEFT);
		g.drawImage(numbers[((cash/10)%10)], 89,52,g.TOP|g.LEFT);
		g.drawImage(numbers[(cash%10)], 93,52,g.TOP|g.LEFT);
		
		drawnext = false;		
		
		
	}
	
	/**
	 * Draws five empty boxes, then fills the first n with lamp clips 0 to n-1. Values outside 1..5
	 * leave all boxes empty.
	 */
	public void nudgeDisplay(Graphics g)
	{
		g.setColor(255,255,255);
		g.fillRect(64,39,29,5);
		g.setColor(0,0,0);
		g.drawRect(63,38,6,6);
		g.drawRect(69,38,6,6);
		g.drawRect(75,38,6,6);
		g.drawRect(81,38,6,6);
		g.drawRect(87,38,6,6);
		
		if(nudges == 1)
		{
			drawClippedImage(0, 64, 39, g);
		}
		
		if(nudges == 2)
		{
			drawClippedImage(0, 64, 39, g);
			drawClippedImage(1, 70, 39, g);
		}	
		
		if(nudges == 3)
		{
			drawClippedImage(0, 64, 39, g);
			drawClippedImage(1, 70, 39, g);
			drawClippedImage(2, 76, 39, g);
		}	
		
		if(nudges == 4)
		{
			drawClippedImage(0, 64, 39, g);
			drawClippedImage(1, 70, 39, g);
			drawClippedImage(2, 76, 39, g);
			drawClippedImage(3, 82, 39, g);
		}	
		
		if(nudges == 5)
		{
			drawClippedImage(0, 64, 39, g);
			drawClippedImage(1, 70, 39, g);
			drawClippedImage(2, 76, 39, g);
			drawClippedImage(3, 82, 39, g);
			drawClippedImage(4, 88, 39, g);
		}	
		
	}
	
	/**
	 * Maps a frequency to one of the preloaded melodies: 2500, 1500, 1300, 1200 and 1100 each have
	 * one, any other value plays nothing, and duration is not used.
	 */
	public void playBeep(int frequency, int duration)
    {
        try
        {
        	if(frequency==2500)
                BSCanvas.playSound(e3bMelody);
        	if(frequency==1500)
                BSCanvas.playSound(g2bMelody);
        	if(frequency==1300)
                BSCanvas.playSound(e2Melody);
        	if(frequency==1200)
        		BSCanvas.playSound(d2Melody);
        	if(frequency==1100)
        		BSCanvas.playSound(c2Melody);
        }
        catch (Exception e)
        {
        }
    }
	
	/**
	 * Runs one frame of game logic: it handles the key flags for the active mode, advances reel
	 * animation, toggles flashing lamps, stops reels, checks wins and, when a spin ends, picks the
	 * next mode. paint calls it only when the game is not paused and no scroll message is showing.
	 */
	public void gameControl(Graphics g)
	{
		//Nudge mode
		if(nudgemode)
		{
			// Spin is ignored while nudging; only the three reel keys do anything.
			if(CTRLSPIN)
				CTRLSPIN = false;
			
			if(CTRLHOLD1)
			{
				// A nudge moves one reel by one symbol: spincounter 1 means one step of two
				// animation frames.
				nudges--;
				spinning1 = true;
				spincounter1 = 1;
				CTRLHOLD1 = false;
				// Using the last nudge returns to waiting and sets nudging, so the win check runs
				// after this reel stops.
				if(nudges == 0)
				{
					nudgemode = false;
					waitmode = true;
					nudging = true;
				}
			}
			
			if(CTRLHOLD2)
			{
				nudges--;
				spinning2 = true;
				spincounter2 = 1;
				CTRLHOLD2 = false;
				if(nudges == 0)
				{
					nudgemode = false;
					waitmode = true;
					nudging = true;
				}
			}
			
			if(CTRLHOLD3)
			{
				nudges--;
				spinning3 = true;
				spincounter3 = 1;
				CTRLHOLD3 = false;
				if(nudges == 0)
				{
					nudgemode = false;
					waitmode = true;
					nudging = true;
				}
			}
			
		}
		
		//Wait
		if(waitmode)
		{
			//If run out of plays and cash then finish game
			if(cash < 20 && plays == 0)
			{
				pausecounter = 10;
				pausemode = true;					
			}
			// Counters of 10, 20 and 30 steps stop the reels one after another; at two frames per
			// step that is 20, 40 and 60 frames.
			if(CTRLSPIN && plays > 0)
			{
				if(cansound) playBeep(2500,100);
				plays--;
				drawnext = true;
				CTRLSPIN = false;	
				CTRLCOLLECT = false;
				waitmode = false;
				lstart = false;
				spinmode = true;
				spinning1 = true;
				spinning2 = true;
				spinning3 = true;
				spincounter1 = 10;
				spincounter2 = 20;
				spincounter3 = 30;
			}
			
			// Entering collect by key needs plays at 0 and at least 20 cash, the same rule paint
			// uses to enter collect on its own.
			if(CTRLCOLLECT && plays == 0 && cash >= 20)
			{
				waitmode = false;
				collectmode = true;
				collectflash = false;
				lcollect = false;
				collectcancel = true;
			}
		}
		
		//Collect
		if(collectmode)
		{
			// Leaves collect mode once cash can no longer buy a play.
			if(cash < 20)
			{
				collectmode = false;
				lcollect = false;
				waitmode = true;
				collectflash = false;
			}
			else
			{
				// Draws the prompt in white over the black top bar, which paint has already drawn
				// this frame.
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				g.drawString(langT[0], getWidth()/2, 0, g.TOP | g.HCENTER);
				
				g.setColor(0,0,0);
				if(CTRLSPIN && plays > 0)
				{
					plays--;
					drawnext = true;
					CTRLSPIN = false;
					waitmode = false;
					collectmode = false;
					lstart = false;
					spinmode = true;
					spinning1 = true;
					spinning2 = true;
					spinning3 = true;
					collectflash = false;
					spincounter1 = 10;
					spincounter2 = 20;
					spincounter3 = 30;
				}
			
				// Turns 20 cash into one play; repeated presses keep buying until cash drops below
				// 20, which then exits collect mode.
				if(CTRLCOLLECT)
				{
					if(cansound) BSCanvas.playSound(collectMelody);
					cash = cash - 20;
					plays++;
					drawnext = true;
					CTRLCOLLECT = false;	
					CTRLSPIN = false;
					lstart = true;
				}
				
				// Exit keeps any countdown already running and only starts a new one.
				if(CTRLEXIT)
				{
					if(!pausemode)
						pausecounter = 10;
					pausemode = true;
				}
			}
		}
		
		//randnudges
		if(rnudgemode)
		{
			// Until spin is pressed, the nudge count is rerolled every frame, so the lamps
			// flicker; the value showing on the press is the one kept.
			if(CTRLSPIN)
			{
				rnudgemode = false;
				nudgemode = true;
				CTRLSPIN = false;
				nudge1flash = true;
				nudge2flash = true;
				nudge3flash = true;
				lstart = true;
			}
			else
				nudges = randnum = gRand.next(5) + 1;			
		}
		
		//holdmode keys
		if(holdmode)
		{
			// A respin costs a play. Hold mode is only entered when plays is above 0, so this
			// cannot go below 0 from that path.
			if(CTRLSPIN) //Respin
			{
				plays--;
				drawnext = true;
				CTRLSPIN = false;
				holdmode = false;
				spinmode = true;
				lcancel = false;
				
				// Only unheld reels spin, with the same staggered counters as a normal spin; all
				// holds are cleared afterwards.
				if(!hold1)
				{	
					spinning1 = true;
					spincounter1 = 10;
				}
				if(!hold2)
				{
					spinning2 = true;
					spincounter2 = 20;
				}
				if(!hold3)
				{
					spinning3 = true;
					spincounter3 = 30;
				}
				hold1 = false;
				hold2 = false;
				hold3 = false;
				hold1flash = false;
				hold2flash = false;
				hold3flash = false;
			}
		}
		
		//--------------------------------------------------------
		//Update all the data for the screen
		//--------------------------------------------------------
		
		
		//Spin the reels if requested & animate over 2 frames
		if(spinning1)
		{
			// Adding 9 twice reaches 18, so every second frame the reel steps one symbol and the
			// offset returns to 0. For example, 0 goes to 9, then 18 is over 17, so it drops back
			// to 0 and the position advances.
			vertpos1 = vertpos1 + 9;
			if(vertpos1 > 17)
			{
				vertpos1 = vertpos1 - 18;
				reel1pos++;
				spincounter1--;
				

			}
		}

		if(spinning2)
		{
			vertpos2 = vertpos2 + 9;
			if(vertpos2 > 17)
			{
				vertpos2 = vertpos2 - 18;
				reel2pos++;
				spincounter2--;
				
			}
		}
		
		if(spinning3)
		{
			vertpos3 = vertpos3 + 9;
			if(vertpos3 > 17)
			{
				vertpos3 = vertpos3 - 18;
				reel3pos++;
				spincounter3--;
				
			}
		}
		
		
		
		//holdmode keys
		if(holdmode)
		{
			// Holding a reel stops its lamp flashing, leaves it lit and lights the cancel button.
			if(CTRLHOLD1)
			{			
				lcancel = true;
				lhold1 = true;
				hold1 = true;
				hold1flash = false;
				CTRLHOLD1 = false;
			}
			if(CTRLHOLD2)
			{			
				lcancel = true;
				lhold2 = true;
				hold2 = true;
				hold2flash = false;
				CTRLHOLD2 = false;
			}
			if(CTRLHOLD3)
			{			
				lcancel = true;
				lhold3 = true;
				hold3 = true;
				hold3flash = false;
				CTRLHOLD3 = false;
			}
			// Collect acts as cancel here: it releases all holds and sets the lamps flashing
			// again.
			if(CTRLCOLLECT)
			{
				hold1 = false;
				hold2 = false;
				hold3 = false;
				lhold1 = false;
				lhold2 = false;
				lhold3 = false;
				hold1flash = true;
				hold2flash = true;
				hold3flash = true;
				lcancel = false;
				CTRLCOLLECT = false;
			}
		}
		
		// Lamps with a flash flag set flip every frame, so they blink at half the frame rate.
		if(!paused)
		{
			
				if(hold1flash)
				{
					if(lhold1)
						lhold1 = false;
					else
						lhold1 = true;
				}
				if(hold2flash)
				{
					if(lhold2)
						lhold2 = false;
					else
						lhold2 = true;
				}
				if(hold3flash)
				{
					if(lhold3)
						lhold3 = false;
					else
						lhold3 = true;
				}
			
				if(collectflash)
				{
					if(lcollect)
						lcollect = false;
					else
						lcollect = true;
				}
				if(nudge1flash)
				{
					if(lnudge1)
						lnudge1 = false;
					else
						lnudge1 = true;
				}
				if(nudge2flash)
				{
					if(lnudge2)
						lnudge2 = false;
					else
						lnudge2 = true;
				}
				if(nudge3flash)
				{
					if(lnudge3)
						lnudge3 = false;
					else
						lnudge3 = true;
				}
				if(startflash)
				{
					if(lstart)
						lstart = false;
					else
						lstart = true;
				}
			
			
			//Roll the reels back if necessary
			if(reel1pos > reelsize - 4)
			{
				reel1pos = reel1pos - (reelsize - 3);
			}
			if(reel2pos > reelsize - 4)
			{
				reel2pos = reel2pos - (reelsize - 3);
			}
			if(reel3pos > reelsize - 4)
			{
				reel3pos = reel3pos - (reelsize - 3);
			}
			
			
			//Stop spinning the reels when the time is up
			if(spincounter1<=0 && spinning1)
			{
				if(cansound) playBeep(1300,100);
				spinning1 = false;
				drawreels = true;
			}
			if(spincounter2<=0 && spinning2)
			{
				if(cansound) playBeep(1200,100);
				spinning2 = false;
				drawreels = true;
			}
			if(spincounter3<=0 && spinning3)
			{
				if(cansound) playBeep(1100,100);
				spinning3 = false;
				drawreels = true;
			}
			
			
				
				
			
			//check win condition if nudges are all done
			if(nudging == true && !spinning1 && !spinning2 && !spinning3)
			{
				checkWon(g);
				if(wonsomething)
				{
					nudges = 0;
					nudgemode = false;
					waitmode = true;
				}
				nudging = false;
			}
		
				
			//check win condition while nudging, once the reels have stopped
			if(nudgemode == true && !spinning1 && !spinning2 && !spinning3)
			{
				checkWon(g);
				if(wonsomething)
				{
					nudges = 0;
					nudgemode = false;
					waitmode = true;
				}
			}
		}
		
		//hilomode
		if(hilomode)
		{
			// Spin locks in whichever of hi or lo is lit at that moment as the player's guess.
			if(CTRLSPIN)
			{
				CTRLSPIN = false;
				randnum = dieroll;
				// Rerolls until the new value differs from the current die, so a roll never ties.
				while(randnum == dieroll)
				{
					randnum = gRand.next(6) + 1;
				}
				// A correct guess moves the prize one rung up the ladder in hiloIncrement and
				// announces the new amount.
				if((lhi && randnum > dieroll) || (llo && randnum < dieroll))
				{	
						hilowin = hiloIncrement(hilowin);
						
						if(hilowin == 100)
						{
							scrolltext = langT[4] + "1.00";
							scrollstart = 20;
							scrollcurrent = 100;					
							scrollmode = true;
						}
						
						if(hilowin == 160)
						{
							scrolltext = langT[4] + "1.60";
							scrollstart = 20;
							scrollcurrent = 100;					
							scrollmode = true;
						}
						
						if(hilowin == 200)
						{
							scrolltext = langT[4] + "2.00";
							scrollstart = 20;
							scrollcurrent = 100;					
							scrollmode = true;
						}
						
						if(hilowin == 240)
						{
							scrolltext = langT[4] + "2.40";
							scrollstart = 20;
							scrollcurrent = 100;					
							scrollmode = true;
						}
						
						if(hilowin == 300)
						{
							scrolltext = langT[4] + "3.00";
							scrollstart = 20;
							scrollcurrent = 100;					
							scrollmode = true;
						}
						
						if(hilowin == 600)
						{
							scrolltext = langT[1] + langT[4] + "6.00 " + langT[2];
							scrollstart = 20;
							scrollcurrent = 100;					
							scrollmode = true;
						}
						
				}
				// A wrong guess loses the whole gamble and returns to waiting; since ties cannot
				// happen, this is exactly the opposite of the win test.
				if((lhi && randnum <= dieroll) || (llo && randnum >= dieroll))
				{
					scrolltext = langT[3];
					scrollstart = 20;
					scrollcurrent = 100;
					scrollmode = true;
					hilomode = false;
					waitmode = true;
					hilowin = 0;
					startflash = false;
					lcollect = false;
					lstart = true;
				}
				// The new roll becomes the die that the next guess is compared with.
				dieroll = randnum;
				// The top rung of 600 is paid out automatically and ends the gamble.
				if(hilowin == 600)
				{
					cash += 600;
					drawnext = true;
					hilomode = false;
					waitmode = true;
					hilowin = 0;
					startflash = false;
					lcollect = false;
					lstart = true;
				}
			}
			
			// Collect banks the current prize; at 0 nothing is added and no message is set.
			if(CTRLCOLLECT)
			{
				 if(hilowin == 100)
				 {
						scrolltext = langT[13] + langT[4] + "1.00" + langT[14];
						scrollstart = 20;
						scrollcurrent = 100;					
						scrollmode = true;
				 }
				 if(hilowin == 160)
				 {
						scrolltext = langT[13] + langT[4] + "1.60" + langT[14];
						scrollstart = 20;
						scrollcurrent = 100;					
						scrollmode = true;
				 }
				 if(hilowin == 200)
				 {
						scrolltext = langT[13] + langT[4] + "2.00" + langT[14];
						scrollstart = 20;
						scrollcurrent = 100;					
						scrollmode = true;
				 }
				 if(hilowin == 240)
				 {
						scrolltext = langT[13] + langT[4] + "2.40" + langT[14];
						scrollstart = 20;
						scrollcurrent = 100;					
						scrollmode = true;
				 }
				 if(hilowin == 300)
				 {
						scrolltext = langT[13] + langT[4] + "3.00" + langT[14];
						scrollstart = 20;
						scrollcurrent = 100;					
						scrollmode = true;
				 }
				 if(hilowin == 600)
				 {
						scrolltext = langT[1] + langT[4] + "6.00 " + langT[2];
						scrollstart = 20;
						scrollcurrent = 100;					
						scrollmode = true;
				 }
				
				
				cash += hilowin;
				drawnext = true;
				hilomode = false;
				waitmode = true;
				hilowin = 0;
				startflash = false;
				lcollect = false;
				lstart = true;
			}
			
			// Every 10 frames both lamps flip. They start opposite (hi on, lo off), so exactly one
			// is lit at a time, and each flip plays a different tone.
			hilocounter--;
			if(hilocounter == 0)
			{
				hilocounter = 10;
				if(lhi)
					lhi = false;
				else
					lhi = true;
				if(llo)
				{
					llo = false;
					if(cansound) playBeep(2500,100);
				}
				else
				{
					llo = true;
					if(cansound) playBeep(1500,100);
				}
			}	
		}
		
		
		//Spin mode has ended
		if(spinmode && !spinning1 && !spinning2 && !spinning3)
		{
				//reset the hold keys
				lhold1 = false;
				lhold2 = false;
				lhold3 = false;
				
				checkWon(g);
				spinmode = false;
			
			
			// With no plays left there is no bonus draw; paint moves to collect mode on its own if
			// cash allows.
			if(plays == 0)
			{
					waitmode = true;
					collectcancel = true;
			}
			else
			{
				// Values 0 to 3 start hold, nudge, random nudge or hi-lo in that order, and any
				// other value goes back to waiting. No feature starts after a win or while
				// collecting.
				randnum = gRand.next(7);
				
				if(randnum==0 && !collectmode && !wonsomething)
				{
					scrolltext = langT[5];
					scrollstart = 20;
					scrollcurrent = 100;
					scrollmode = true;
					holdmode = true;
					collectcancel = false;
					hold1flash = true;
					hold2flash = true;
					hold3flash = true;
					lstart = true;
				}
				else if(randnum==1 && !collectmode && !wonsomething)
				{
					scrolltext = langT[6];
					scrollstart = 20;
					scrollcurrent = 100;
					scrollmode = true;
					nudgemode = true;
					// Fixed nudge awards come from gRand.next(3) + 1.
					nudges = randnum = gRand.next(3) + 1;
					nudge1flash = true;
					nudge2flash = true;
					nudge3flash = true;
					lstart = true;
				}
				else if(randnum==2 && !collectmode && !wonsomething)
				{
					scrolltext = langT[7];
					scrollstart = 20;
					scrollcurrent = 100;
					scrollmode = true;
					rnudgemode = true;
					lstart = true;
				}
				else if(randnum==3 && !collectmode && !wonsomething)
				{
					scrolltext = langT[8];
					scrollstart = 20;
					scrollcurrent = 100;
					scrollmode = true;
					hilomode = true;
					lhi = true;
					llo = false;
					startflash = true;
					hilocounter = 10;
					lstart = true;
					lcollect = true;
				}
				else
				{
					waitmode = true;
					lstart = true;
				}
			}
		}
		
		// Cleared every frame so the bonus decision only sees a win found by checkWon in this same
		// frame.
		wonsomething = false;
		

	}
	

	
	//Check the middle line for a winning match and pay out
	public void checkWon(Graphics g)
	{
		// Pays on the middle row (pos+1) when all three reels show the same symbol: 0 pays 100, 1
		// pays 400, 2 pays 500, 3 pays 200 and 4 pays 300. Only one symbol can match at once, so
		// at most one branch pays.
		if (reel1[reel1pos + 1] == 0 && reel2[reel2pos + 1] == 0 && reel2[reel3pos + 1] == 0)
		{
			if(cansound) BSCanvas.playSound(matchMelody);
			scrolltext = langT[13] +langT[4] + "1.00" + langT[14];
			scrollstart = 20;
			scrollcurrent = 100;					
			scrollmode = true;
			cash += 100;
			drawnext = true;
			wonsomething = true;
		}
		if (reel1[reel1pos + 1] == 1 && reel2[reel2pos + 1] == 1 && reel2[reel3pos + 1] == 1)
		{
			if(cansound) BSCanvas.playSound(matchMelody);
			scrolltext = langT[13] +langT[4] + "4.00" + langT[14];
			scrollstart = 20;
			scrollcurrent = 100;					
			scrollmode = true;
			cash += 400;
			drawnext = true;
			wonsomething = true;
		}
		if (reel1[reel1pos + 1] == 2 && reel2[reel2pos + 1] == 2 && reel2[reel3pos + 1] == 2)
		{
			if(cansound) BSCanvas.playSound(matchMelody);
			scrolltext = langT[13] + langT[4] + "5.00" + langT[14];
			scrollstart = 20;
			scrollcurrent = 100;					
			scrollmode = true;
			cash += 500;
			drawnext = true;
			wonsomething = true;
		}
		if (reel1[reel1pos + 1] == 3 && reel2[reel2pos + 1] == 3 && reel2[reel3pos + 1] == 3)
		{
			if(cansound) BSCanvas.playSound(matchMelody);
			scrolltext = langT[13] + langT[4] + "2.00" + langT[14];
			scrollstart = 20;
			scrollcurrent = 100;					
			scrollmode = true;
			cash += 200;
			drawnext = true;
			wonsomething = true;
		}
		if (reel1[reel1pos + 1] == 4 && reel2[reel2pos + 1] == 4 && reel2[reel3pos + 1] == 4)
		{
			if(cansound) BSCanvas.playSound(matchMelody);
			scrolltext = langT[13] + langT[4] + "3.00" + langT[14];
			scrollstart = 20;
			scrollcurrent = 100;					
			scrollmode = true;
			cash += 300;
			drawnext = true;
			wonsomething = true;
		}
		
	}
	
	/**
	 * Steps the hi-lo ladder 0, 100, 160, 200, 240, 300, 600; any other input, including 600,
	 * gives 0.
	 */
	public int hiloIncrement(int current)
	{
		int next = 0;
		
		if(current == 0)
			next = 100;
		if(current == 100)
			next = 160;
		if(current == 160)
			next = 200;
		if(current == 200)
			next = 240;
		if(current == 240)
			next = 300;
		if(current == 300)
			next = 600;
		
		return next;
	}
	
	
	//Draw the specified clip of the numbers image
	public void drawClippedImage(int clipID, int x, int y, Graphics g)
	{
		// Clips to the piece's size plus one, then draws the whole sheet shifted so the piece's
		// corner lands at x,y. For example, clip 6 (0,10, 25x7) at (70,17) draws the sheet at
		// (70,7) inside a 26x8 clip. The clip is then reset so later drawing is not cut off.
		g.setClip(x, y, clipinfo[clipID][2] + 1, clipinfo[clipID][3] + 1);
		g.drawImage(dienumbers, x - clipinfo[clipID][0], y - clipinfo[clipID][1],g.TOP|g.LEFT);
		//Reset the clip
		g.setClip(0, 0, 200, 208);
	}
	
	//Paint method
	protected void paint(Graphics g) 
	{

		
		//blankscreen drawing
		if(blankscreen)
		{
			// Paint is incremental: only parts flagged dirty or animating are redrawn, so a full
			// white fill is needed after the canvas is shown again.
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, getWidth(), getHeight());
			blankscreen = false;
		}
		
		
		//Background drawing
		if(!finalmode)
			g.drawImage(options, 69,58,g.TOP|g.LEFT);
		if(!finalmode)
			g.drawImage(nudgesImg, 68, 32, g.TOP|g.LEFT);
		
		//Set player settings
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		
		// Set by showMessage; wipes the 96x65 play area once.
		if(clearnext)
		{
			 g.setColor(0xFFFFFF);
			 g.fillRect(0, 0, 96, 65);
			 clearnext = false;
		}
		
		if(drawcash)
		{			
			g.setColor(0,0,0);
			drawnext = true;
			drawcash = false;
		}
		
		//Draw the design for the windows
		if(!pausemode && !finalmode)
		{
			
			//Draw the plays and cash remaining
			if (drawnext)
			{
				drawplaysandcash(g);
			}
		
			
			//Reel 1
			if(spinning1 || drawreels)
			{
				// Four symbols are drawn 17 pixels apart, shifted down by the sub-step offset, and
				// the row at y 24 is the one checkWon scores. The top one starts above the screen
				// so it can scroll in.
				g.drawImage(symbols[reel1[reel1pos+3]], 0,-10+vertpos1,g.TOP|g.LEFT);
				g.drawImage(symbols[reel1[reel1pos+2]], 0,7+vertpos1,g.TOP|g.LEFT);
				g.drawImage(symbols[reel1[reel1pos+1]], 0,24+vertpos1,g.TOP|g.LEFT);
				g.drawImage(symbols[reel1[reel1pos]], 0,41+vertpos1,g.TOP|g.LEFT);
			}
			
			//Reel 2
			if(spincounter2 > 0 || drawreels)
			{
				g.drawImage(symbols[reel2[reel2pos+3]], 19,-10+vertpos2,g.TOP|g.LEFT);
				g.drawImage(symbols[reel2[reel2pos+2]], 19,7+vertpos2,g.TOP|g.LEFT);
				g.drawImage(symbols[reel2[reel2pos+1]], 19,24+vertpos2,g.TOP|g.LEFT);
				g.drawImage(symbols[reel2[reel2pos]], 19,41+vertpos2,g.TOP|g.LEFT);
			}
			
			//Reel 3
			if(spincounter3 > 0 || drawreels)
			{
				g.drawImage(symbols[reel3[reel3pos+3]], 38,-10+vertpos3,g.TOP|g.LEFT);
				g.drawImage(symbols[reel3[reel3pos+2]], 38,7+vertpos3,g.TOP|g.LEFT);
				g.drawImage(symbols[reel3[reel3pos+1]], 38,24+vertpos3,g.TOP|g.LEFT);
				g.drawImage(symbols[reel3[reel3pos]], 38,41+vertpos3,g.TOP|g.LEFT);
			}
			
			// A forced redraw lasts one frame only.
			if(drawreels)
				drawreels = false;
			
			g.drawRect(69,10,26,6);
			g.drawRect(69,17,26,7);
			
			// Each hold lamp is redrawn every frame from its lit state, which is how the flashing
			// toggles in gameControl become visible.
			if(lhold1)
			{
				drawClippedImage(12, -1, 59, g);
			}
			else
			{	
				drawClippedImage(13, -1, 59, g);
			}
			
			if(lhold2)
			{
				drawClippedImage(12, 18, 59, g);
			}
			else
			{	
				drawClippedImage(13, 18, 59, g);
				
			}
			
			if(lhold3)
			{
				drawClippedImage(12, 37, 59, g);
			}
			else
			{	
				drawClippedImage(13, 37, 59, g);
			}
			
			// In nudge mode the nudge lamps are drawn over the hold lamps, except while a message
			// is showing.
			if(nudgemode && !scrollmode)
			{
				if(lnudge1)
					g.drawImage(nudgelight, -1, 59,g.TOP|g.LEFT);
				else
					g.drawImage(nudgedark, -1, 59,g.TOP|g.LEFT);
				
				if(lnudge2)
					g.drawImage(nudgelight, 18, 59,g.TOP|g.LEFT);
				else
					g.drawImage(nudgedark, 18, 59,g.TOP|g.LEFT);
				
				if(lnudge3)
					g.drawImage(nudgelight, 37, 59,g.TOP|g.LEFT);
				else
					g.drawImage(nudgedark, 37, 59,g.TOP|g.LEFT);
			}
			
		
			//vertical bars
			g.drawLine(17, 6, 17, 64);
			g.drawLine(36, 6, 36, 64);
			g.drawLine(55, 6, 55, 64);
			//horizontal bars
			g.drawRect(0, 58, 55, 6);
			
			nudgeDisplay(g);
			
			
			
			if(!finalmode)
			{
				if(lhi)
					g.drawImage(hilight, 55, 19, g.TOP|g.LEFT);
				else
					g.drawImage(hidark, 55, 19, g.TOP|g.LEFT);
				
				if(llo)
					g.drawImage(lolight, 55, 25, g.TOP|g.LEFT);
				else
					g.drawImage(lodark, 55, 25, g.TOP|g.LEFT);
				
			}
			
			//Black bar along the top for the scrolling text
			g.setColor(0,0,0);
			g.fillRect(0, 0, getWidth(), 10);
		}
		
		
		
		// The start button and the collect/cancel button. collectcancel chooses which of the two
		// functions the second button shows.
		if(!gameover)
		{
			//Draw the start / end buttons
			if(lstart)
			{
				drawClippedImage(10, 70, 10, g);
			}
			else
			{
				drawClippedImage(11, 70, 10, g);
			}
			if(collectcancel)
			{
				if(lcollect)
					drawClippedImage(8, 70, 17, g);
				else
					drawClippedImage(9, 70, 17, g);
			}
			else
			{
				if(lcancel)
					drawClippedImage(6, 70, 17, g);
				else
					drawClippedImage(7, 70, 17, g);
			}
				
		}
		g.setColor(0);
		
		
		if(!finalmode)
		{
			g.drawRect(57, 11, 6, 6);
			// The hi-lo die face is taken from the 5x5 tiles of the sprite sheet.
			drawClippedImage(dieroll - 1, 58, 12, g);
		}
		
		// The text is centred and does not move; scrollcurrent is only a timer. From 100, falling
		// by 4 per frame, it takes 28 frames to drop below scrollstart - 30, which is -10. Game
		// logic is suspended for that whole time.
		if(scrollmode)
		{
			g.setColor(0, 255, 255);
			g.drawString(scrolltext, getWidth()/2, 0, g.TOP | g.HCENTER);
			g.setColor(0,0,0);
			scrollcurrent -= 4;
			if(scrollcurrent < (scrollstart - 30))
				scrollmode = false;
		}
		
		g.setColor(255,255,255);
		

			
		g.setColor(0,0,0);
		// Counts down the 10 frames set when the game ends, then switches to the final screen with
		// a fresh 50-frame counter.
		if(pausemode && !paused)
		{
			waitmode = false;
			collectmode = false;
			
			//Finished
			pausecounter--;
			
			if(pausecounter == 0)
				pausemode = false;
			if(!pausemode)
			{
				g.setColor(255,255,255);
				gameover = true;

				finalmode = true;
				g.setColor(255,255,255);
				g.fillRect(0, 0, getWidth(), 208);
				saveonce = true;
				pausecounter = 50;
			}
		}
		
		
		
		// Final screen: shows the end text and cash, counts down 50 frames, then reports
		// GAME_ENDED to the listener.
		if(finalmode)
		{
			g.setColor(0,0,0);
			g.drawString(langT[9], (getWidth()/2), (getHeight()/2) - 24, g.TOP | g.HCENTER);
			if(cash >= 0)
			{
				//Print scores
				String cashstring = langT[10] + " " + langT[4];
				
				// Builds the money string with leading digits only when present: 1234 gives 12.34,
				// 50 gives 0.50, and 12345 gives 123.45.
				if(cash >= 10000)				
					cashstring += Integer.toString((cash/10000)%10);
				
				if(cash >= 1000)				
					cashstring += Integer.toString((cash/1000)%10);
					 
				cashstring = cashstring + Integer.toString((cash/100)%10) + "." + Integer.toString((cash/10)%10) + Integer.toString(cash%10) + langT[15];
				
				g.drawString(cashstring, getWidth()/2, (getHeight()/2) - 12, g.TOP | g.HCENTER);
				g.drawString(langT[11], getWidth()/2, (getHeight()/2), g.TOP | g.HCENTER);
				g.drawString(""  + cash, getWidth()/2, (getHeight()/2) + 12, g.TOP | g.HCENTER);
				
				// Hands the final cash to the inherited score field.
				score = cash;
			}

			
			if(!paused)
			{
				if(!finalmode)
				{	
				    drawreels = true;
					drawcash = true;
				}
				
				
				// finalmode is always true here, so the drawreels and drawcash branch above is
				// skipped, and this counter alone decides when the screen ends.
				pausecounter--;
				if(pausecounter == 0)
					finalmode = false;
				if(!finalmode)
				{
					gameover = false;
					waitmode = false;
					CTRLEXIT = false;
					// Finished;

					waitmode = false;
					finalmode = false;
					commandListener.commandAction(GAME_ENDED,this);
				}
			}
		}
		
		
		if(!paused)
		{
		
			// Skipping gameControl while a message shows freezes the game, and the key flags
			// cleared below discard any presses made meanwhile.
			if(!scrollmode)
			{
				//--------------------------------------------------------
				//Read in the game control info
				//--------------------------------------------------------
				gameControl(g);
			}
			
			//Out of plays but enough cash: switch to collect mode
			if(waitmode && plays == 0 && cash >= 20)
			{
				waitmode = false;
				collectmode = true;
				collectflash = true;
				lcollect = false;
				collectcancel = true;				
			}
		}
		
		// Draws the paused box over everything else.
		if(paused)
		{
			int startX = 0;
			int startY;
			int width = 90;
			int height = 20;
			
			startX = (getWidth()/2) - (width/2);
			startY = 20;
			
			g.setColor(255,255,255);
			g.fillRect(startX, startY, width, height);
			
			g.setColor(0,0,0);
			g.drawString(langT[12], getWidth()/2, startY + 5, g.TOP | g.HCENTER);
			g.drawRect(startX, startY, width, height);
		}
			
		// Clears every key flag so that a press is used by at most one frame.
		CTRLSPIN = false;
		CTRLHOLD1 = false;
		CTRLHOLD2 = false;
		CTRLHOLD3 = false;
		CTRLCOLLECT = false;
		CTRLEXIT = false;
		
	}
	
	/**
	 * Starts a message that lasts the same 28 frames as the game's own messages and wipes the play
	 * area on the next paint.
	 */
	public void showMessage(String message)
	{
		fps = 100;
		scrolltext = message;
		scrollstart = 20;
		scrollcurrent = 100;
		scrollmode = true;
		clearnext = true;
	}
	
	//Reset values and such for starting a new game
	public void clearall()
	{
		// Resets lamps, holds and mode flags to the waiting state; unlike startGame it does not
		// touch plays, cash or finalmode.
		lhold1 = false;
		lhold2 = false;
		lhold3 = false;
		hold1flash = false;
		hold2flash = false;
		hold3flash = false;
		hold1 = false;
		hold2 = false;
		hold3 = false;
		llo = false;
		lhi = false;
		lnudge1 = false;
		lnudge2 = false;
		lnudge3 = false;
		nudge1flash = false;
		nudge2flash = false;
		nudge3flash = false;
		collectcancel = true;
		lstart = true;
		startflash = false;
		lcollect = false;
		lcancel = false;
		collectflash = false;
		waitmode = true;
		spinmode = false;
		holdmode = false;
		collectmode = false;
		nudgemode = false;
		rnudgemode = false;
		scrollmode = false;
		hilomode = false;
		pausemode = false;
		nudging = false;
		collectflash = false;
	}
	
	public void loadSettings()
    {
        try
        {
        	//Open the datastore
            rs = RecordStore.openRecordStore(fileName, true);
            
            // A new store gets three records: 1 is a six-character high score of '0's, 2 holds the
            // vibration and sound settings, and 3 holds the resume flag.
            if(rs.getNumRecords() <= 0)
            {
                rs.addRecord(new byte[]{'0','0','0','0','0','0'},0,6);
                rs.addRecord(new byte[]{0,0},0,2);
                rs.addRecord(new byte[]{0,0},0,2);
            }
            rs.closeRecordStore();

            // re open the datastore
            rs = RecordStore.openRecordStore(fileName, false);
            
            

            // Record 2 stores 0 for enabled, so byte 0 is vibration and byte 1 is sound.
            byte[] record = rs.getRecord(2);
            if(record[0] == 0)
            	canvibe = true;
            else
            	canvibe = false;
           
            if(record[1] == 0)
            	cansound = true;
            else
            	cansound = false;
            
            // A nonzero byte in record 3 means there is a saved game that can be resumed.
            record = rs.getRecord(3);
            if(record[0] == 0)
            	resumepossible = false;
            else
            	resumepossible = true;
            
            
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            // On any failure the settings keep their current values and the store is closed if it
            // was opened.
            System.out.println("\n" + e.toString());

            try { rs.closeRecordStore(); } catch (Exception e2) {}
        }
        System.gc();
    }
	
	public void saveSettings()
    // Vibration and sound settings - saved to RMS
    {
        System.gc();


        try{


            rs = RecordStore.openRecordStore(fileName, true);

            // Writes the same layout that loadSettings reads: 0 means enabled, 1 means disabled.
            byte[] record = new byte[2];
            
            if(canvibe)
            	record[0] = 0;
            else
            	record[0] = 1;
            
            if(cansound)
            	record[1] = 0;
            else
            	record[1] = 1;

           rs.setRecord(2, record, 0, record.length);

           rs.closeRecordStore();
        }catch (Exception e)
        {
            System.out.println(e.toString());
        }
        System.gc();
    } 
	
	public void loadHighScore()
	{
        try
        {
            rs = RecordStore.openRecordStore(fileName, false);
            byte[] score = rs.getRecord(1);

            // Only the first five bytes of record 1 are read and turned into characters one by
            // one.
            highscore =
            ("" + (char)score[0] + (char)score[1] + (char)score[2] + (char)score[3] + (char)score[4]);
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
            try { rs.closeRecordStore(); } catch (Exception e2) {}
        }
        System.gc();
	}
	
	public void clearSave()
    // Resume flag - cleared in RMS
    {
        System.gc();


        try{


            // If the store is empty it first creates three one-byte records, so that record 3
            // exists to be overwritten.
            rs = RecordStore.openRecordStore(fileName, true);
            
            if(rs.getNumRecords() <= 0)
            {
                rs.addRecord(new byte[]{0},0,1);
                rs.addRecord(new byte[]{0},0,1);
                rs.addRecord(new byte[]{0},0,1);
            }

          System.gc();

           byte[] record = new byte[1];
           record[0] = 0;

           // Writing 0 to record 3 makes loadSettings report that no resume is possible.
           rs.setRecord(3, record, 0, record.length);

           rs.closeRecordStore();
        }catch (Exception e)
        {
            System.out.println(e.toString());
        }
        System.gc();
    } 
	
	public void loadGame(byte[] data, Gauge percentage)
	{
		try
		{
	    	//Read in the input streams
	    	ByteArrayInputStream bin = new ByteArrayInputStream(data);
	    	// Reads eight big-endian ints in the order saveGame writes them: cash, three reel
	    	// positions, three offsets, then plays. If reading fails partway, fields already read
	    	// keep their new values, and drawnext is set either way.
	    	DataInputStream dois = new DataInputStream(bin);
			
	    	//Write the values to the appropriate variables
	    	cash = dois.readInt();
	    	reel1pos = dois.readInt();
	    	reel2pos = dois.readInt();
	    	reel3pos = dois.readInt();
	    	vertpos1  = dois.readInt();
	    	vertpos2  = dois.readInt();
	    	vertpos3  = dois.readInt();
	    	plays  = dois.readInt();
	    	
	    	
	    	dois.close();
	    	
	    	percentage.setValue(100);
		}
		catch(Exception e){}
		
		drawnext = true;
	}
	
	public byte[] saveGame(Gauge percentage)
	{
		byte[] data = null;
		
		try
		{
			//Store the values
	    	ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    	// Writes 32 bytes: eight ints in the fixed order that loadGame reads back. Any change
	    	// must be made in both methods. Returns null if writing fails.
	    	DataOutputStream dous = new DataOutputStream(bout);
	    	
	    	//Store the values as a stream
	    	dous.writeInt(cash);
	    	dous.writeInt(reel1pos);
	    	dous.writeInt(reel2pos);
	    	dous.writeInt(reel3pos);
	    	dous.writeInt(vertpos1);
	    	dous.writeInt(vertpos2);
	    	dous.writeInt(vertpos3);
	    	dous.writeInt(plays);
	    	
	    	data = bout.toByteArray();
	    	dous.close();
	    	
	    	percentage.setValue(100);
		}
		catch(Exception e){}
		
		return data;
	}
	
	public void nextLevel(Gauge percentage)
	{
		
	}
	
	//Start function
	public void startGame(int startlevel, Gauge percentage)
	{
		// Starts a new game with 3 plays and 0 cash; reel positions and hold lamps are left as
		// they were, then the canvas is displayed.
		lnudge1 = false;
		lnudge2 = false;
		lnudge3 = false;
		nudge1flash = false;
		nudge2flash = false;
		nudge3flash = false;
		collectcancel = true;
		lstart = true;
		startflash = false;
		lcollect = false;
		lcancel = false;
		collectflash = false;
		waitmode = true;
		spinmode = false;
		holdmode = false;
		collectmode = false;
		nudgemode = false;
		rnudgemode = false;
		scrollmode = false;
		hilomode = false;
		pausemode = false;
		finalmode = false;
		plays = 3;
		cash = 0;
		waitmode = true;
		
		
	    drawnext = true;
	    
		commandListener.commandAction(DISPLAY_CANVAS, this);
	}
	
	
	
	//For threads
	public void start()
	{
		// Creates a new thread on first start, or when the previous one has stopped and is no
		// longer alive; otherwise it only sets running again.
		if(instance == null || (!running && !instance.isAlive()))
		{
			instance = new Thread(this);
			running = true;
			instance.start();
		}
		else
		{
			if(instance.isAlive())
			{
				running = true;
			}	
		}
	}
	
	public void pause()
	{
		// Only clears running; the loop in run stops according to paused.
		running = false;
	}
	
	public void destroy()
	{
		// Clears the thread reference, so the next start creates a new thread.
		running = false;
	    instance = null;
		
	}
	
	
	//Application was hidden
	public void hideNotify()
	{
		// Being hidden stops the game through pause.
		pause();
	}
	
	//Application was shown
	public void showNotify()
	{
		// Forces the reels, the panel and a full-screen clear to be redrawn, because the screen
		// may have been covered while hidden.
		drawreels = true;
		drawcash = true;
		blankscreen = true;
		start();
	
	}
	
	//Timer
	public void run()
	{
		//Loop until paused
		while(!paused)
		{
			try	
			{				
				//Repaint screen
				repaint();
				// The 66 ms sleep gives about 15 frames per second. Each repaint runs one paint,
				// and so one step of gameControl.
				Thread.sleep(66);
			}
			
			catch(InterruptedException ie)
			{
				
			}
			
		}
	}
	

}
