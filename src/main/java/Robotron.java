/*
 * Runs a MIDP game as a MIDlet. startApp builds the canvas, loads the splash image and font, and
 * starts a loop thread. On its first pass, run() loads the remaining images and the saved record;
 * every pass then handles canvas growth, the game-over, upload-wait, award and tell-a-friend
 * states around canvas.updateFrame. Public static fields carry the state number, screen size,
 * images, tables, scores and award flags between this class and the canvas. Forms for a high-score
 * name, score upload, award upload and a text message take over the display, and commandAction
 * hands control back to the canvas by setting a new state.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Runnable supplies the loop thread and CommandListener serves every form built here, so
 * commandAction tells forms apart by comparing the Displayable with the stored form fields.
 */
public class Robotron extends MIDlet implements Runnable, CommandListener {
	/**
	 * These are only defaults: startApp overwrites both with the canvas size, and run() updates
	 * them whenever the canvas becomes taller.
	 */
	public static int screenWidth = 200, screenHeight = 200;

	/**
	 * Read and written both by the loop in this class and by the canvas; run(), pauseApp, start()
	 * and commandAction branch on its value or set it.
	 */
	public static int gameState = 0;

	/**
	 * Set only when Class.forName finds the messaging TextMessage class; any failure is swallowed
	 * and leaves it false.
	 */
	public static boolean smsSupported = false;

	/**
	 * Only index 0 is loaded in this class, in startApp.
	 */
	public static String[] splashPaths = { "/res/gamesnax2wrsml.png",
			"/res/splashscreen.png" };

	/**
	 * startApp sets this to 40 on every call, before the loop thread starts.
	 */
	public static int splashTimer = 30;

	public static int splashIndex = 0;

	// Images

	public static Image titleImage;

	public static Image splashImage;

	public static Image gameOverImage;

	public static Image buttonImage;

	public static Image optionsBarImage;

	public static Image optionLeftImage;

	public static Image optionRightImage;

	/**
	 * Eight slots: index 2 reuses index 0 and index 6 reuses index 4, so stepping through 0 to 3
	 * shows hero1, hero2, hero1, hero3.
	 */
	public static Image[] heroImages = new Image[8];

	/**
	 * Index 2 reuses index 0, so the four slots cycle robot1, robot1f2, robot1, robot1f3;
	 * robot1Frames follows the same pattern.
	 */
	public static Image[] robot0Frames = new Image[4];

	public static Image[] robot1Frames = new Image[4];

	public static Image[] robot2Frames = new Image[4];

	/**
	 * All four slots hold the same robot3 image.
	 */
	public static Image[] robot3Frames = new Image[4];

	/**
	 * Only indices 0 and 1 of this and the three arrays below are filled in run(), each from the
	 * same file; index 2 stays null in this class.
	 */
	public static Image[] headParts = new Image[3];

	public static Image[] legParts = new Image[3];

	public static Image[] arm1Parts = new Image[3];

	public static Image[] arm2Parts = new Image[3];

	public static Image[] bodyParts = new Image[3];

	public static Image batteryImage;

	public static Image[] powerupImages = new Image[6];

	public static Image[] bossImages = new Image[7];

	public static Image[] laserCapImages = new Image[4];

	public static Image[] bulletImages = new Image[2];

	public static Image shadowImage;

	public static Image alertImage;

	public static Image redArrowImage;

	public static Image okImage;

	public static Image[] tileImages = new Image[7];

	/**
	 * ringBordersX, ringBordersY and ringTiles each have 13 rows, and every ringTiles value lies
	 * from 0 to 6, the index range of tileImages.
	 */
	public static int[][] ringBordersX = { { 96, 192 }, { 96, 160 },
			{ 96, 0 }, { 48, 192 }, { 96, 80 }, { 96, 16 }, { 112, 160 },
			{ 48, 160 }, { 128, 0 }, { 96, 160 }, { 96, 0 }, { 112, 160 },
			{ 48, 160 }, };

	public static int[][] ringBordersY = { { 96, 192 }, { 16, 160 },
			{ 0, 96 }, { 96, 192 }, { 16, 160 }, { 32, 96 }, { 64, 192 },
			{ 16, 192 }, { 0, 96 }, { 32, 192 }, { 32, 96 }, { 16, 192 },
			{ 96, 192 }, };

	public static int[][] ringTiles = { { 0, 0, 1 }, { 0, 1, 0 },
			{ 0, 1, 2 }, { 2, 1, 2 }, { 1, 2, 3 }, { 3, 2, 3 }, { 3, 2, 4 },
			{ 4, 3, 5 }, { 4, 5, 6 }, { 6, 5, 4 }, { 0, 1, 2 }, { 3, 2, 4 },
			{ 6, 5, 4 }, };

	/**
	 * Filled in run() by resource name, going round from the top-left: 0 top-left, 1 top, 2
	 * top-right, 3 right, 4 bottom-right, 5 bottom, 6 bottom-left, 7 left.
	 */
	public static Image[] edgeImages = new Image[8];

	private static String[] robot1PartNames = { "robot1", "robot1f2",
			"robot1f3", "r1arm1y", "r1arm2y", "r1heady", "r1legsy",
			"botbody1y", };

	private static String[] robot2PartNames = { "robot2", "robot2f2",
			"robot2f3", "r1arm1", "r1arm2", "r1head", "r1legs", "botbody1", };

	private static String[] legbot1PartNames = { "legbot1", "legbot1",
			"legbot1", "legbotarml", "legbotarmr", "legbothead", "legbotlegs",
			"legbotbody", };

	private static String[] legbot2PartNames = { "legbot2", "legbot2",
			"legbot2", "legbot2arm1", "legbot2arm2", "legbot2head",
			"legbot2legs", "legbot2body", };

	private static String[] legbot3PartNames = { "legbot3", "legbot3",
			"legbot3", "legbotarml", "legbotarmr", "legbothead", "legbotlegs2",
			"legbotbody", };

	private static String[] head5PartNames = { "head5", "head5", "head5",
			"legbotarml", "legbot2arm2", "r1heady", "r1legs", "head5body", };

	/**
	 * Six lists of eight resource base names each; none of them is loaded in this class.
	 */
	public static String[][] robotPartNames = { robot1PartNames, robot2PartNames,
			legbot1PartNames, legbot2PartNames, legbot3PartNames,
			head5PartNames, };

	public static String[] bossPartNames = { "bossarm1", "bossarm2",
			"bossleg1", "bossleg2", "bossleg3", "bossarm1", };

	public static int[][] robotHitOffsetsX = { { 7, 9, 7, 5 }, { 7, 5, 7, 9 },
			{ 14, 14, 14, 14 }, { 13, 13, 13, 13 }, { 14, 14, 14, 14 },
			{ -1000, -1000, -1000, -1000 }, };

	public static int[][] robotHitOffsetsY = { { 4, 4, 4, 4 }, { 4, 4, 4, 4 },
			{ 4, 4, 4, 4 }, { 3, 3, 3, 3 }, { 4, 4, 4, 4 },
			{ -1000, -1000, -1000, -1000 } };

	public static String[] helmetNames = { "helmet1", "helmet2", };

	public static String[] bossBodyNames = { "boss1body", "boss2body", };

	/**
	 * The tables from robot0Types through bossDelays each hold 13 entries, more than this count,
	 * and commandAction can set unlockedLevels to 13.
	 */
	public static int levelCount = 10;

	public static int[] robot0Types = { 1, 3, 1, 1, 1, 3, 2, 5, 2, 2, 1, 3, 6, };

	public static int[] robot1Types = { 1, 3, 3, 2, 3, 5, 4, 4, 5, 5, 2, 5, 6, };

	public static int[] robot2Types = { 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 2, 0, 4, };

	public static int[][] robotLife = { { 1, 1, 1, 1 }, { 1, 1, 1, 1 },
			{ 1, 1, 1, 1 }, { 1, 2, 2, 1 }, { 1, 1, 2, 2 }, { 1, 2, 1, 2 },
			{ 2, 3, 2, 2 }, { 2, 3, 2, 2 }, { 2, 2, 3, 2 }, { 2, 2, 3, 3 },
			{ 1, 2, 2, 2 }, { 1, 2, 2, 2 }, { 2, 2, 2, 2 }, };

	public static int[] bossCounts = { 1, 1, 2, 1, 2, 2, 1, 2, 2, 2, 2, 2, 1 };

	public static int[] bossHealth = { 10, 10, 10, 20, 20, 25, 30, 35, 35, 45,
			30, 30, 30, };

	public static int[] startSpawnLimits = { 8, 8, 10, 10, 10, 15, 15, 15, 20, 20,
			15, 10, 15 };

	public static int[] killTargets = { 20, 30, 35, 40, 50, 50, 50, 55, 60,
			65, 50, 40, 60, };

	public static int[][] robotSpeeds = { { 1, 1, 1, 6 }, { 2, 2, 1, 6 },
			{ 1, 2, 1, 6 }, { 1, 1, 1, 6 }, { 1, 2, 1, 6 }, { 2, 2, 1, 6 },
			{ 1, 5, 1, 6 }, { 2, 5, 1, 6 }, { 2, 2, 5, 6 }, { 2, 2, 5, 6 },
			{ 3, 4, 5, 6 }, { 2, 5, 1, 6 }, { 4, 4, 5, 6 }, };

	public static int[][] robotMoveModes = { { 1, 1, 1, 3 }, { 1, 1, 1, 3 },
			{ 1, 1, 1, 3 }, { 2, 2, 2, 3 }, { 2, 1, 1, 3 }, { 1, 1, 2, 3 },
			{ 2, 4, 1, 3 }, { 1, 4, 1, 3 }, { 2, 1, 4, 3 }, { 2, 1, 4, 3 },
			{ 4, 4, 4, 3 }, { 3, 3, 3, 4 }, { 4, 4, 4, 3 }, };

	public static int[] minionLimits = { 0, 0, 1, 1, 1, 2, 2, 2, 3, 4, 3, 3, 3 };

	public static int[] guardHealth = { 5, 5, 5, 8, 8, 8, 10, 10, 12, 15, 10,
			10, 10 };

	public static int[] guardShields = { 1, 1, 5, 5, 5, 7, 7, 9, 15, 20, 5, 5,
			15 };

	public static int[] bossSummonTimes = { 0, 15, 15, 15, 20, 20, 20, 25, 30, 35,
			30, 25, 30, };

	public static int[] bossPartLevels = { 0, 0, 2, 0, 2, 1, 1, 2, 2, 3, 1, 2, 0, };

	public static int[] bossArmHealth = { 0, 5, 5, 5, 8, 8, 10, 10, 12, 12, 8,
			8, 8, };

	public static int[] bossLegHealth = { 0, 5, 5, 5, 8, 8, 10, 10, 12, 12, 8,
			8, 8, };

	public static int[] bossFootHealth = { 0, 0, 0, 0, 0, 0, 0, 0, 12, 12, 8, 8, 8 };

	public static int[] bossHeadHealth = { 0, 0, 0, 5, 5, 8, 8, 10, 15, 20, 8, 8,
			8, };

	/**
	 * Values here are 0 or 1, matching the two entries of helmetNames; bossBodyIndex likewise
	 * matches the two entries of bossBodyNames.
	 */
	public static int[] helmetIndex = { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 1 };

	public static int[] bossBodyIndex = { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 1 };

	public static int[] guardCounts = { 1, 2, 0, 2, 0, 2, 2, 1, 2, 2, 2, 2, 2 };

	public static int[] type1Delays = { 800, 800, 800, 800, 400, 500, 700, 700,
			600, 600, 400, 500, 400, };

	public static int[] type2Delays = { 1500, 1500, 1500, 800, 800, 1000, 1000,
			1000, 1750, 1200, 1200, 600, 800, };

	public static int[] bossDelays = { 1000, 1000, 250, 1000, 1250, 1250,
			1500, 1500, 1800, 2000, 800, 800, 1200, };

	public static int[] limbLengths = { 32, 32, 27, 40, 27 };

	/**
	 * awardUnlocked, awardGiven and awardNames have 11 entries, but the save, load and upload
	 * loops only cover indices 0 to 9, so index 10 lives in memory only.
	 */
	public static boolean[] awardUnlocked = { false, false, false, false,
			false, false, false, false, false, false, false, };

	public static boolean[] awardGiven = { false, false, false, false, false,
			false, false, false, false, false, false, };

	public static String[] awardNames = { "10,000 Kills", "100,000 Kills",
			"250,000 Kills", "500,000 Kills", "750,000 Kills",
			"1,000,000 Kills", "Bonus 1", "Bonus 2", "Bonus 3",
			"Game Complete", "Unlock Cheat Used!", };

	public static boolean hasSavedGame = false;

	/**
	 * Entries 0 to 2 are stored as 16 bits, 3 to 5 and 7 as one byte, and 6 as 32 bits;
	 * saveRecords keeps them only when canContinue is set and entry 0 is above 1.
	 */
	public static int savedState[] = { 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Stored as a single byte at offset 86; the default of 3 holds until a record has been read.
	 */
	public static int unlockedLevels = 3;

	public static Image[] softKeyImages = new Image[3];

	public static Image yesImage, noImage, hashImage, asterImage;

	public static BitmapFont font;

	private Image fontImage;

	private GameCanvas canvas;

	/**
	 * Seeded from the clock in startApp, so it is null until then.
	 */
	public static Random random = null;

	/**
	 * Kept in descending order: onGameOver finds the first slot the new score beats and
	 * saveHighScore shifts the lower ones down.
	 */
	public static int[] highScores = { 1000, 800, 600, 400, 200, };

	/**
	 * Each name is exactly 10 characters, because saveRecords copies 10 bytes per name and the
	 * loader reads back 10.
	 */
	public static String[] highScoreNames = { "Ace       ", "Challenger",
			"Challenger", "Challenger", "Challenger", };

	public static int level = 1;

	public static int score = 0;

	/**
	 * Checked at the end of each loop pass; when set, the loop thread itself calls destroyApp.
	 */
	public static boolean quitRequested = false;

	/**
	 * Captured in startApp; vibrate reads it, so vibrate must not run before startApp.
	 */
	private static Display display;

	public static boolean altControls = false;

	public static boolean needsClear = false;

	public static boolean blinkVisible = false;

	/**
	 * destroyApp reports through this object instead of calling notifyDestroyed on the MIDlet, so
	 * it must be assigned before destroyApp runs.
	 */
	public static GameApp WRAPPER;

	/**
	 * The thread that owns the loop; stop() clears it to end the loop, and start() creates a new
	 * one only while it is null.
	 */
	private Thread repaintThread = null;

	/**
	 * Makes the setup in startApp run once; later calls after a pause only reset the timer, full
	 * screen mode and quit flag, then restart the loop.
	 */
	private boolean initialized = false;

	/**
	 * Set after run() has loaded the images, read the record and laid out the menu, so that work
	 * happens once per MIDlet instance.
	 */
	private boolean resourcesLoaded = false;

	private String playerName = "";

	private int finalScore = 0;

	/**
	 * 0 to 4 for a top-five slot, or 10 when the score made none.
	 */
	private int scorePosition = 0;

	public static boolean soundEnabled = false;

	public static boolean vibrateEnabled = true;

	/**
	 * Field initializers run before this body, so rumbleSession already exists when both uploaders
	 * receive it.
	 */
	public Robotron() {
		new ScoreUploader(rumbleSession);
		new AwardUploader(rumbleSession);
	}

	public void startApp() {
		// Probing by name finds out whether the messaging API is present without touching it.
		try {
			Class.forName("javax.wireless.messaging.TextMessage");
			smsSupported = true;
		} catch (Exception e) {
		}
		if (!initialized) {
			random = new Random(System.currentTimeMillis());
			// The canvas must exist before its size is read, and computeLabelWidths needs the
			// spacing set just above, so this order matters.
			canvas = new GameCanvas();
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();
			try {
				splashImage = Image.createImage(splashPaths[0]);
				font = new BitmapFont();
				fontImage = Image.createImage("/res/font3.png");
				font.load(" !\"'\u00a3$#****+,-./0123456789:;(=)?ABCDEFGHIJKLMNOPQRSTUVWXYZ@", fontImage, 8, 8, true);
				// Characters are drawn one pixel closer than the glyph width.
				font.charSpacing = font.glyphWidth - 1;
				canvas.computeLabelWidths(font.charSpacing);
			} catch (IOException ioe) {
				System.out.println(ioe.toString());
			}
			// Applies the session timeout, player id and game number before any upload can start.
			configureRumble();

			// State 9 is the one state in which run() skips the canvas-growth check.
			gameState = 9;
			// The splash index is static, so a game started again by the portal counts from 0.
			splashIndex = 0;
			initialized = true;
			canvas.detectSoftKeys();
			// put canvas in charge of display
			Display.getDisplay(this).setCurrent(canvas);
			// Kept for vibrate, which has no MIDlet reference of its own.
			display = Display.getDisplay(this);
			canvas.initLayout();
		}
		// Everything from here runs on every startApp, including a resume after pauseApp.
		splashTimer = 40;
		canvas.setFullScreenMode(true);
		quitRequested = false;
		start();
	}

	/**
	 * State 16 marks a paused game: only a running game (state 3) is parked, as hideNotify does.
	 * On resume, start() turns it into the menu with Continue offered; other states carry on.
	 */
	public void pauseApp() {
		// Clearing the thread ends the loop after its current pass.
		stop();
		canvas.stopMusic();
		if (gameState == 3) {
			gameState = 16;
		}
		notifyPaused();
	}

	public void destroyApp(boolean unconditional) {
		// The record is written before the display is released, so scores and options survive when
		// the loop thread quits the app.
		stop();
		saveRecords();
		System.gc();
		Display.getDisplay(this).setCurrent(null);
		WRAPPER.notifyDestroyed(this);
	}

	/**
	 * Creates a thread to do the main game loop
	 */
	private synchronized void start() {
		if (repaintThread == null) {
			repaintThread = new Thread(this);
			repaintThread.start();
		}
		// Setting selectedItem to -1 matches layoutCanvas, which selects nothing when canContinue
		// is set.
		if (gameState == 16) {
			gameState = 1;
			canvas.canContinue = true;
			canvas.selectedItem = -1;
			canvas.showExitKey();
			canvas.stopMusic();
		}
	}

	private synchronized void stop() {
		repaintThread = null;
		canvas.stopMusic();
	}

	/**
	 * The main game loop, this method is run by repaintThread
	 */
	public void run() {
		// The thread that actually calls the loop; each loop thread checks its own, so a loop left
		// over from before a pause ends when a new one starts.
		Thread gameThread = Thread.currentThread();
		while (gameThread == repaintThread) {
			// Runs once: loads the remaining images and the stored record, lays out the menu, then
			// sets resourcesLoaded.
			if (!resourcesLoaded) {
				// Painting and flushing before the long load lets the canvas draw a frame first,
				// and gc frees memory ahead of the large batch.
				canvas.repaint();
				canvas.serviceRepaints();
				System.gc();
				try {
					titleImage = Image.createImage("/res/title.png");
					alertImage = Image.createImage("/res/alert.png");
					gameOverImage = Image.createImage("/res/gameover.png");
					buttonImage = Image.createImage("/res/button.png");
					shadowImage = Image.createImage("/res/shadow1.png");
					redArrowImage = Image.createImage("/res/redarrow.png");
					okImage = Image.createImage("/res/okopt.png");
					optionsBarImage = Image.createImage("/res/optbarback.png");
					optionLeftImage = Image.createImage("/res/optleft.png");
					optionRightImage = Image.createImage("/res/optright.png");
					heroImages[0] = Image.createImage("/res/hero1.png");
					heroImages[1] = Image.createImage("/res/hero2.png");
					heroImages[2] = heroImages[0];
					heroImages[3] = Image.createImage("/res/hero3.png");
					heroImages[4] = Image.createImage("/res/hero1b.png");
					heroImages[5] = Image.createImage("/res/hero2b.png");
					heroImages[6] = heroImages[4];
					heroImages[7] = Image.createImage("/res/hero3b.png");
					bulletImages[0] = Image.createImage("/res/bullet1.png");
					bulletImages[1] = Image.createImage("/res/bullet2.png");
					robot3Frames[0] = Image.createImage("/res/robot3.png");
					robot3Frames[1] = robot3Frames[0];
					robot3Frames[2] = robot3Frames[0];
					robot3Frames[3] = robot3Frames[0];
					laserCapImages[0] = Image.createImage("/res/lasercapt.png");
					laserCapImages[1] = Image.createImage("/res/lasercapb.png");
					laserCapImages[2] = Image.createImage("/res/lasercapl.png");
					laserCapImages[3] = Image.createImage("/res/lasercapr.png");
					tileImages[0] = Image.createImage("/res/tile11.png");
					tileImages[1] = Image.createImage("/res/tile12.png");
					tileImages[2] = Image.createImage("/res/tile13.png");
					tileImages[3] = Image.createImage("/res/tile14.png");
					tileImages[4] = Image.createImage("/res/tile15.png");
					tileImages[5] = Image.createImage("/res/tile16.png");
					tileImages[6] = Image.createImage("/res/tile17.png");
					batteryImage = Image.createImage("/res/battery.png");
					powerupImages[0] = Image.createImage("/res/shield.png");
					powerupImages[1] = Image.createImage("/res/rebound.png");
					powerupImages[2] = Image.createImage("/res/smartbomb.png");
					powerupImages[3] = Image.createImage("/res/pause.png");
					powerupImages[4] = Image.createImage("/res/lasers.png");
					powerupImages[5] = Image.createImage("/res/triple.png");
					edgeImages[0] = Image.createImage("/res/edgetl.png");
					edgeImages[1] = Image.createImage("/res/edget.png");
					edgeImages[2] = Image.createImage("/res/edgetr.png");
					edgeImages[3] = Image.createImage("/res/edger.png");
					edgeImages[4] = Image.createImage("/res/edgebr.png");
					edgeImages[5] = Image.createImage("/res/edgeb.png");
					edgeImages[6] = Image.createImage("/res/edgebl.png");
					edgeImages[7] = Image.createImage("/res/edgel.png");
					// A second collection halfway through the batch frees memory before the rest
					// of the images load.
					System.gc();
					softKeyImages[0] = Image.createImage("/res/exitsk.png");
					softKeyImages[1] = Image.createImage("/res/backsk.png");
					softKeyImages[2] = Image.createImage("/res/pausesk.png");
					yesImage = Image.createImage("/res/yes.png");
					noImage = Image.createImage("/res/no.png");
					hashImage = Image.createImage("/res/hash.png");
					asterImage = Image.createImage("/res/aster.png");
					bossImages[0] = Image.createImage("/res/laserboss1.png");
					bossImages[1] = Image.createImage("/res/laserboss2.png");
					bossImages[2] = Image.createImage("/res/boss1body.png");
					bossImages[3] = Image.createImage("/res/bossarm1.png");
					bossImages[4] = Image.createImage("/res/bossleg1.png");
					bossImages[5] = Image.createImage("/res/bossleg2.png");
					bossImages[6] = Image.createImage("/res/helmet1.png");
					robot0Frames[0] = Image.createImage("/res/robot1.png");
					robot0Frames[1] = Image.createImage("/res/robot1f2.png");
					robot0Frames[2] = robot0Frames[0];
					robot0Frames[3] = Image.createImage("/res/robot1f3.png");
					robot1Frames[0] = Image.createImage("/res/robot2.png");
					robot1Frames[1] = Image.createImage("/res/robot2f2.png");
					robot1Frames[2] = robot1Frames[0];
					robot1Frames[3] = Image.createImage("/res/robot2f3.png");
					headParts[0] = Image.createImage("/res/r1head.png");
					legParts[0] = Image.createImage("/res/r1legs.png");
					arm1Parts[0] = Image.createImage("/res/r1arm1.png");
					arm2Parts[0] = Image.createImage("/res/r1arm2.png");
					bodyParts[0] = Image.createImage("/res/botbody1.png");
					headParts[1] = Image.createImage("/res/r1head.png");
					legParts[1] = Image.createImage("/res/r1legs.png");
					arm1Parts[1] = Image.createImage("/res/r1arm1.png");
					arm2Parts[1] = Image.createImage("/res/r1arm2.png");
					bodyParts[1] = Image.createImage("/res/botbody1.png");
				} catch (IOException ioe) {
					System.out.println(ioe.toString());
				}
				try {
					// Opens or creates the store; record id 1 holds everything, as written by
					// saveRecords.
					recordStore = RecordStore.openRecordStore("Robobeta5", true);
					int numRecords = recordStore.getNumRecords();
					if (numRecords != 0) {
						byte[] record = recordStore.getRecord(1);
						int i = 0;
						// Rebuilds each score from four bytes, high byte first: bytes 0, 0, 3, 232
						// give 3 × 256 + 232 = 1000.
						for (int j = 0; j < 20; j += 4) {
							highScores[i] = (record[j] & 0xff) << 24;
							highScores[i] |= (record[(j + 1)] & 0xff) << 16;
							highScores[i] |= (record[(j + 2)] & 0xff) << 8;
							highScores[i] |= (record[(j + 3)] & 0xff);
							i++;
						}
						int m = 0;
						// Five 10-byte names from byte 20 to 69, decoded with the platform default
						// encoding that getBytes uses in saveRecords.
						for (int k = 20; k < 70; k += 10) {
							highScoreNames[m] = new String(record, k, 10);
							m++;
						}
						// Any nonzero byte turns sound on; byte 71 works the same way for
						// vibration.
						if (record[70] == 0) {
							soundEnabled = false;
						}
						else {
							soundEnabled = true;
						}
						if (record[71] == 0) {
							vibrateEnabled = false;
						}
						else {
							vibrateEnabled = true;
						}
						// The savedState fields are restored only when byte 72 flags a saved game.
						// Unlocked levels and kill count below are restored either way.
						if (record[72] != 0) {
							// something saved
							canvas.canContinue = true;
							// Fields 0 to 2 come from byte pairs 73 to 78, high byte first; 3 to 5
							// are single bytes 79 to 81; field 6 is 32 bits from 82 to 85; field 7
							// sits apart at byte 111.
							savedState[0] = 0;
							savedState[0] |= (record[73] & 0xff) << 8;
							savedState[0] |= record[74] & 0xff;
							savedState[1] = 0;
							savedState[1] |= (record[75] & 0xff) << 8;
							savedState[1] |= record[76] & 0xff;
							savedState[2] = 0;
							savedState[2] |= (record[77] & 0xff) << 8;
							savedState[2] |= record[78] & 0xff;
							savedState[3] = 0;
							savedState[3] |= record[79] & 0xff;
							savedState[4] = 0;
							savedState[4] |= record[80] & 0xff;
							savedState[5] = 0;
							savedState[5] |= record[81] & 0xff;
							savedState[6] = 0;
							savedState[6] |= (record[82] & 0xff) << 24;
							savedState[6] |= (record[83] & 0xff) << 16;
							savedState[6] |= (record[84] & 0xff) << 8;
							savedState[6] |= record[85] & 0xff;
							savedState[7] = 0;
							savedState[7] |= record[111] & 0xff;
							hasSavedGame = true;
							canvas.selectedItem = -1;
						}
						else {
							hasSavedGame = false;
							canvas.canContinue = false;
						}
						// One unsigned byte, so any value from 0 to 255 can come back.
						unlockedLevels = 0;
						unlockedLevels |= record[86] & 0xff;
						canvas.killCount = 0;
						canvas.killCount |= (record[87] & 0xff) << 24;
						canvas.killCount |= (record[88] & 0xff) << 16;
						canvas.killCount |= (record[89] & 0xff) << 8;
						canvas.killCount |= (record[90] & 0xff);

						// Each award uses a byte pair, 91 + 2n for unlocked and 92 + 2n for given;
						// award 3 uses bytes 97 and 98, and only a stored 1 counts as true.
						for (int n = 0; n < 10; n++) {
							if (record[(91 + (n << 1))] == 1) {
								awardUnlocked[n] = true;
							}
							else {
								awardUnlocked[n] = false;
							}
							if (record[(92 + (n << 1))] == 1) {
								awardGiven[n] = true;
							}
							else {
								awardGiven[n] = false;
							}
						}
					}
					recordStore.closeRecordStore();
				} catch (Exception e) {
				}

				// layoutCanvas reads titleImage's height, so it must follow the image loads.
				layoutCanvas();
				resourcesLoaded = true;
			}
			// Only growth in height rebuilds the back buffer and layout, and never in state 9; a
			// shrinking canvas keeps the larger buffer and stored size.
			if (canvas.getHeight() > screenHeight && gameState != 9) {
				screenWidth = canvas.getWidth();
				screenHeight = canvas.getHeight();
				canvas.backImage = Image.createImage(canvas.getWidth(), canvas
						.getHeight());
				canvas.backGraphics = canvas.backImage.getGraphics();
				canvas.initLayout();
			}

			// onGameOver moves to state 15 at once, so this branch runs once per game over.
			if (gameState == 13) {
				onGameOver(score);
			}
			if (gameState == 21) {
				Display display = Display.getDisplay(this);
				// The form is built once and reused. It is set current once per visit of state 21,
				// as MicroEmulator hides a form that is set current again.
				if (uploadAwardsForm == null) {
					// The name field and info text are also cached on their own, so the form
					// reuses the same items.
					Item items[] = new Item[2];
					if (awardNameField == null) {
						awardNameField = new TextField(
								"Enter name or RumbleX.com ID:", "", 120, TextField.ANY);
					}
					items[0] = awardNameField;
					if (uploadAwardsInfo == null) {
						uploadAwardsInfo = new StringItem(
								"Upload awards: ",
								"Enter your RumbleX Player ID.  If you don't have a Player ID, please visit RumbleX.com and register.  IMPORTANT: You can only upload awards once, so make sure you get this right!  You have to upload your award to a registered RumbleX.com player ID to enter the One Million Robots competition.");
					}
					items[1] = uploadAwardsInfo;
					uploadAwardsForm = new Form("Upload Awards to RumbleX",
							items);
					uploadAwardsForm.addCommand(okCommand());
					uploadAwardsForm.addCommand(exitCommand());
					uploadAwardsForm.setCommandListener(this);
				}
				if (shownForm != uploadAwardsForm) {
					shownForm = uploadAwardsForm;
					display.setCurrent(uploadAwardsForm);
				}
				canvas.needsClear = true;
			}

			// Polls the upload session on each pass: session state 3, or state 1 with result code
			// 1 or 7, ends the wait and returns to state 1; any other combination leaves state 14
			// for the next pass.
			if (gameState == 14) {
				canvas.needsClear = true;
				if (RumbleSession.state == 3) {
					RumbleSession.reset();
					RumbleSession.finish();
					gameState = 1;
					canvas.showExitKey();
				}
				if (RumbleSession.state == 1) {
					switch (RumbleSession.resultCode) {
					case 1:

						RumbleSession.reset();
						RumbleSession.finish();
						gameState = 1;
						canvas.showExitKey();
						break;
					case 7:
						// A zero result marks the unlocked awards, the ones uploaded, given, so
						// later uploads leave them out of the code.
						if (RumbleSession.resultValue == 0) {
							for (int i = 0; i < 10; i++) {
								awardGiven[i] |= awardUnlocked[i];
							}
						}
						else {
							// A nonzero result is only printed, so the awards stay not given and
							// the next upload includes them again.
							System.out.println(RumbleSession.resultValue);
						}

						RumbleSession.reset();
						RumbleSession.finish();
						gameState = 1;
						canvas.showExitKey();
						break;

					}

				}

			}
			// The canvas advances one frame between the state checks above and the form checks
			// below, so a switch to 19 made inside it is handled in the same pass, while 13, 14
			// and 21 wait for the next one.
			canvas.updateFrame();

			if (gameState == 19) {
				Display display = Display.getDisplay(this);
				// Built once with four items and reused on later visits; the Exit and Send
				// commands are created lazily with it.
				if (tellFriendForm == null) {
					Item items[] = new Item[4];
					if (tellFriendInfo == null) {
						tellFriendInfo = new StringItem(
								"Text a Friend: ",
								"Send a text message telling a friend about this game. The text has a link for your friend to download the game + your custom message.  Standard network text message rates apply.");
					}
					items[0] = tellFriendInfo;
					if (friendNumberField == null) {
						friendNumberField = new TextField(
								"Friends mobile number: ", null, 120,
								TextField.PHONENUMBER);
					}
					items[1] = friendNumberField;
					if (friendMessageField == null) {
						friendMessageField = new TextField("Your message: ",
								null, 95, TextField.ANY);
					}
					items[2] = friendMessageField;
					if (ourMessageItem == null) {
						ourMessageItem = new StringItem("Our message: ",
								"Get More Games from http://www.mobilegames.example/sms/");
					}
					items[3] = ourMessageItem;
					tellFriendForm = new Form("Tell a Friend", items);
					tellFriendForm.addCommand((friendExitCommand != null) ? friendExitCommand
							: (friendExitCommand = new Command("Exit", Command.EXIT,
									1)));
					tellFriendForm.addCommand((sendCommand != null) ? sendCommand
							: (sendCommand = new Command("Send",
									Command.OK, 1)));
					tellFriendForm.setCommandListener(this);
				}
				if (shownForm != tellFriendForm) {
					shownForm = tellFriendForm;
					display.setCurrent(tellFriendForm);
				}
			}
			else if (gameState != 21) {
				// The visit has ended, so the next one shows its form again.
				shownForm = null;
			}
			// Checked last so the rest of the pass finishes before the app is torn down.
			if (quitRequested) {
				destroyApp(true);
			}
		}
	}

	/**
	 * With canContinue set nothing is selected (-1), otherwise the first item; states 10, 11 and
	 * 12 keep their selection. Text starts 15 pixels plus the title height above centerY, or at 2
	 * when there is no room: centerY 120 with a 60-pixel title gives 45. Each menu item is
	 * centred: canvas width 176 and item width 80 give x 48.
	 */
	private void layoutCanvas() {
		if (gameState != 11 && gameState != 12
				&& gameState != 10) {
			if (!canvas.canContinue) {
				canvas.selectedItem = 0;
			}
			else {
				canvas.selectedItem = -1;
			}
		}
		canvas.gameOverX = canvas.getWidth() >> 1;
		if (canvas.centerY > titleImage.getHeight() + 15) {
			canvas.textBaseY = canvas.centerY - (titleImage.getHeight() + 15);
		}
		else {
			canvas.textBaseY = 2;
		}
		for (int i = 0; i < canvas.menuItemX.length; i++) {
			canvas.menuItemX[i] = (canvas.getWidth() - canvas.menuItemWidths[i]) / 2;
		}
	}

	private Form uploadAwardsForm;

	/** The form set current in this visit of state 19 or 21; cleared once the state moves on. */
	private Form shownForm;

	private Form tellFriendForm;

	private StringItem tellFriendInfo;

	private TextField friendNumberField;

	private TextField friendMessageField;

	private StringItem ourMessageItem;

	private Command friendExitCommand;

	private Command sendCommand;

	private StringItem uploadAwardsInfo;

	private StringItem uploadScoresInfo;

	/**
	 * Created with the MIDlet and passed to both uploaders; the award path hands it to a fresh
	 * AwardUploader again before each upload.
	 */
	private RumbleSession rumbleSession = new RumbleSession();

	private TextField scoreNameField;

	private TextField awardNameField;

	private Form uploadScoreForm;

	private Command okCommand;

	private Command exitCommand;

	private ChoiceGroup uploadChoice;

	private Form topScoreForm;

	private StringItem topScoreInfo;

	private StringItem positionInfo;

	private StringItem scoreInfo;

	private TextField topScoreNameField;

	private Command topScoreOkCommand;

	/**
	 * Each branch either stays on its form or shows the canvas and sets a state that the loop acts
	 * on next pass.
	 */
	public void commandAction(Command c, Displayable d) {
		if (d == uploadScoreForm) {
			if (c == okCommand) {
				// This one name unlocks 13 levels and awards 6, 7, 8 and 10 instead of uploading,
				// and the upload form stays on screen.
				if (scoreNameField.getString().equals("iamrubbishiam")) {
					unlockedLevels = 13;
					awardUnlocked[10] = true;
					awardUnlocked[8] = true;
					awardUnlocked[7] = true;
					awardUnlocked[6] = true;
				}
				else {
					// The canvas is shown and state 14 set before the upload begins, so the loop
					// starts polling the session.
					Display.getDisplay(this).setCurrent(canvas);

					playerName = scoreNameField.getString();
					gameState = 14;
					canvas.showBackKey();
					configureRumble();

					// The score is passed both as a number and as its decimal text.
					ScoreUploader.upload(playerName, finalScore, ("" + finalScore));
				}
			}
			else {
				// Any other command, in practice Exit, drops the upload and returns to state 1.
				gameState = 1;
				Display.getDisplay(this).setCurrent(canvas);
				canvas.showExitKey();
			}
		}
		if (d == uploadAwardsForm) {
			if (c == okCommand) {
				Display.getDisplay(this).setCurrent(canvas);
				playerName = awardNameField.getString();
				// Lists the one-based index of every unlocked award not yet marked given, each
				// followed by ';'. If only awards 0 and 4 are unlocked and not given, the code is
				// "1;5;".
				String code = "";
				for (int i = 0; i < 10; i++) {
					if (awardUnlocked[i] && awardGiven[i] == false) {
						code += String.valueOf(i + 1) + ";";
					}
				}
				// The code is printed before it is sent, which helps when checking which awards
				// went out.
				System.out.println(code);
				configureRumble();
				new AwardUploader(rumbleSession);
				AwardUploader.upload(playerName, code);
				gameState = 14;
				canvas.showBackKey();
			}
			else {
				gameState = 1;
				Display.getDisplay(this).setCurrent(canvas);
				canvas.showExitKey();
			}
		}
		if (d == topScoreForm) {
			if (c == topScoreOkCommand) {
				// saveHighScore returns to the canvas only when the choice is unticked; when it is
				// ticked the upload form follows.
				saveHighScore();
				if (uploadChoice.isSelected(0)) {
					showUploadForm();
				}
			}
		}
		if (d == tellFriendForm) {
			if (c == sendCommand) {
				// The address is the sms scheme followed by the number exactly as entered.
				String target = "sms://" + friendNumberField.getString();
				MessageConnection mc = null;
				try {
					mc = (MessageConnection) Connector
							.open(target);
					TextMessage tm = (TextMessage) mc.newMessage("text");
					// The payload is the user's message, a space, then the fixed message text of
					// ourMessageItem.
					tm.setPayloadText(friendMessageField.getString() + " "
							+ ourMessageItem.getText());
					mc.send(tm);
				} catch (IOException ioe) {
					// The error alert shows first, then the form comes back so the user can try
					// again.
					Display.getDisplay(this).setCurrent(new Alert("Not sent", ioe.getMessage(), null, AlertType.ERROR), d);
				} finally {
					// The connection is closed in every case, and an error while closing is
					// ignored.
					if (mc != null) {
						try {
							mc.close();
						} catch (IOException ioe) {
						}
					}
				}
			}
			else {
				// Exit from this form sets state 5 and asks the loop to destroy the app.
				gameState = 5;
				quitRequested = true;
			}
		}

	}

	/**
	 * Takes the first of the five scores that finalScore beats strictly, so a tie does not
	 * qualify; 10 means none. With 1000, 800, 600, 400, 200 and a score of 700, slot 2 is chosen.
	 * Both paths set state 15; a top-five score goes through the name form first, any other
	 * straight to the upload form.
	 */
	private void onGameOver(int finalScore) {
		this.finalScore = finalScore;
		scorePosition = 10;
		for (int i = 0; i < 5; i++) {
			if (finalScore > highScores[i] && scorePosition == 10) {
				scorePosition = i;
			}
		}
		if (scorePosition < 5) {
			gameState = 15;
			Display.getDisplay(this).setCurrent(buildTopScoreForm());
			// buildTopScoreForm returns the cached form, so this second call only moves focus to
			// the name field at item 2.
			Display.getDisplay(this).setCurrentItem(buildTopScoreForm().get(2));
		}
		else {
			gameState = 15;
			showUploadForm();
		}
		canvas.needsClear = true;
	}

	/**
	 * Shifts the slots below scorePosition down one and drops the last: for position 2, slot 3
	 * moves to 4 and slot 2 to 3, then the new score takes slot 2. Position 4 needs no shift. Only
	 * reached through the top-score form, which onGameOver shows only for positions 0 to 4.
	 */
	private void saveHighScore() {
		if (scorePosition < 4) {
			for (int i = 4; i > scorePosition; i--) {
				highScores[i] = highScores[i - 1];
				highScoreNames[i] = highScoreNames[i - 1];
			}
		}
		highScores[scorePosition] = finalScore;
		String nameString = topScoreNameField.getString();
		// The name is cut to 10 characters and copied over ten spaces, so "Bob" becomes "Bob" with
		// seven trailing spaces, fitting the fixed 10-byte slot in the record.
		int l = nameString.length();
		if (l > 10) {
			l = 10;
		}
		byte[] b = nameString.getBytes();
		byte[] padding = "          ".getBytes();
		for (int i = 0; i < l; i++) {
			padding[i] = b[i];
		}
		highScoreNames[scorePosition] = new String(padding);
		// The record is written before the form closes, so the new entry persists even if the
		// upload is skipped.
		saveRecords();
		if (!uploadChoice.isSelected(0)) {
			Display.getDisplay(this).setCurrent(canvas);
			gameState = 1;
			canvas.showExitKey();
		}
	}

	/**
	 * The duration is passed straight to the platform, in milliseconds as Display.vibrate defines
	 * it.
	 */
	public static void vibrate(int duration) {
		if (vibrateEnabled) {
			display.vibrate(duration);
		}
	}

	private RecordStore recordStore;

	/**
	 * Writes one 112-byte record. Bytes 0-19 hold the five scores, 4 bytes each, high byte first.
	 * Bytes 20-69 hold the five names, 10 bytes each. Then 70 sound, 71 vibrate, 72 saved-game
	 * flag, 73-85 savedState[0..6], 86 unlocked levels, 87-90 kill count, 91-110 award pairs, and 111
	 * savedState[7]. The loader in run() reads the same offsets, so change both together.
	 */
	private void saveRecords() {
		try {
			recordStore = RecordStore.openRecordStore("Robobeta5", true);
			// Only the first 112 bytes are stored; bytes left unwritten stay zero.
			byte[] record = new byte[600];
			int i = 0;
			for (int j = 0; j < 5; j++) {
				// Each score splits into four bytes, high byte first: 1000 gives 0, 0, 3 and -24,
				// which is 232 as a signed byte.
				record[i] = new Integer(highScores[j] >>> 24)
						.byteValue();
				record[(i + 1)] = new Integer(
						(highScores[j] >> 16) & 0xff)
						.byteValue();
				record[(i + 2)] = new Integer(
						(highScores[j] >> 8) & 0xff).byteValue();
				record[(i + 3)] = new Integer(highScores[j]
						& 0xff).byteValue();
				i += 4;
			}
			for (int j = 0; j < 5; j++) {
				// Copies exactly 10 bytes per name, relying on the 10-character padding from
				// saveHighScore.
				System.arraycopy(highScoreNames[j].getBytes(), 0, record, i, 10);
				i += 10;
			}
			if (!soundEnabled) {
				record[70] = 0;
			}
			else {
				record[70] = 1;
			}
			if (!vibrateEnabled) {
				record[71] = 0;
			}
			else {
				record[71] = 1;
			}
			// A saved game is written only when continuing is possible and savedState[0] is above
			// 1; otherwise the flag and bytes 73 to 85 are zeroed, so the loader treats it as no
			// saved game.
			if (canvas.canContinue && savedState[0] > 1) {
				record[72] = 1;
				record[73] = new Integer((savedState[0] >> 8) & 0xff)
						.byteValue();
				record[74] = new Integer(savedState[0] & 0xff).byteValue();
				record[75] = new Integer((savedState[1] >> 8) & 0xff)
						.byteValue();
				record[76] = new Integer(savedState[1] & 0xff).byteValue();
				record[77] = new Integer((savedState[2] >> 8) & 0xff)
						.byteValue();
				record[78] = new Integer(savedState[2] & 0xff).byteValue();
				record[79] = new Integer(savedState[3] & 0xff).byteValue();
				record[80] = new Integer(savedState[4] & 0xff).byteValue();
				record[81] = new Integer(savedState[5] & 0xff).byteValue();
				record[82] = new Integer((savedState[6] >>> 24)).byteValue();
				record[83] = new Integer(((savedState[6] >> 16) & 0xff))
						.byteValue();
				record[84] = new Integer(((savedState[6] >> 8) & 0xff))
						.byteValue();
				record[85] = new Integer(((savedState[6]) & 0xff)).byteValue();

				record[111] = new Integer((savedState[7] & 0xff)).byteValue();
			}
			else {
				record[72] = 0;
				record[73] = 0;
				record[74] = 0;
				record[75] = 0;
				record[76] = 0;
				record[77] = 0;
				record[78] = 0;
				record[79] = 0;
				record[80] = 0;
				record[81] = 0;
				record[82] = 0;
				record[83] = 0;
				record[84] = 0;
				record[85] = 0;
			}
			record[86] = new Integer(unlockedLevels & 0xff).byteValue();
			// The kill count goes out high byte first, as the loader reads it back.
			record[87] = new Integer((canvas.killCount >>> 24)).byteValue();
			record[88] = new Integer(((canvas.killCount >> 16) & 0xff))
					.byteValue();
			record[89] = new Integer(((canvas.killCount >> 8) & 0xff))
					.byteValue();
			record[90] = new Integer(((canvas.killCount) & 0xff)).byteValue();

			// Award n is written to byte pair 91 + 2n and 92 + 2n as 1 or 0, matching the loader's
			// test for exactly 1.
			for (int m = 0; m < 10; m++) {
				if (awardUnlocked[m]) {
					record[(91 + (m << 1))] = 1;
				}
				else {
					record[(91 + (m << 1))] = 0;
				}
				if (awardGiven[m]) {
					record[(91 + (m << 1) + 1)] = 1;
				}
				else {
					record[(91 + (m << 1) + 1)] = 0;
				}
			}
			// The record is always id 1: it is added when the store is empty and replaced
			// otherwise.
			if (recordStore.getNumRecords() == 0)
				recordStore.addRecord(record, 0, 112);
			else
				recordStore.setRecord(1, record, 0, 112);
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the four-item form once and caches it; item 1 is replaced on every call so position
	 * and score match the latest game over. The name field and the choice keep their content
	 * between games, and the choice starts ticked.
	 */
	private Form buildTopScoreForm() {
		if (topScoreForm == null) {
			Item items[] = new Item[4];
			if (topScoreInfo == null) {
				topScoreInfo = new StringItem("Top Score ", "Enter Your Name");
			}
			items[0] = topScoreInfo;
			if (positionInfo == null) {
				positionInfo = new StringItem("Position "
						+ String.valueOf(scorePosition + 1) + ": ",
						String.valueOf(finalScore));
			}
			items[1] = positionInfo;
			if (topScoreNameField == null) {
				// Ten characters, the same width as a stored name slot.
				topScoreNameField = new TextField("Name:", "", 10, TextField.ANY);
			}
			items[2] = topScoreNameField;
			if (uploadChoice == null) {
				uploadChoice = new ChoiceGroup("Upload score to RumbleX?",
						ChoiceGroup.MULTIPLE, new String[] { "Yes..." },
						new Image[] { null });
				uploadChoice.setSelectedFlags(new boolean[] { true });
			}
			items[3] = uploadChoice;
			topScoreForm = new Form("Top Score", items);
			topScoreForm.addCommand((topScoreOkCommand != null) ? topScoreOkCommand
					: (topScoreOkCommand = new Command("Ok", Command.OK, 1)));
			topScoreForm.setCommandListener(this);
		}
		try {
			topScoreForm.set(1, new StringItem("Position "
					+ String.valueOf(scorePosition + 1) + ": ",
					String.valueOf(finalScore)));
		} catch (Exception e) {
		}
		return topScoreForm;
	}

	/**
	 * Built once and cached like the top-score form; item 0 is replaced on each call so it shows
	 * the latest finalScore.
	 */
	private Form buildUploadForm() {
		if (uploadScoreForm == null) {
			Item[] items = new Item[3];
			if (scoreInfo == null) {
				scoreInfo = new StringItem("Score ", String.valueOf(finalScore));
			}
			items[0] = scoreInfo;
			if (scoreNameField == null) {
				scoreNameField = new TextField(
						"Enter name or RumbleX.com ID:", "", 120, TextField.ANY);
			}
			items[1] = scoreNameField;
			if (uploadScoresInfo == null) {
				uploadScoresInfo = new StringItem(
						"Upload Scores: ",
						"Upload your score to RumbleX online high-score table, enter your name or Player ID. Log on to www.rumblex.com for more information...");
			}
			items[2] = uploadScoresInfo;
			uploadScoreForm = new Form("Upload to RumbleX", items);
			uploadScoreForm.addCommand(okCommand());
			uploadScoreForm.addCommand(exitCommand());
			uploadScoreForm.setCommandListener(this);
		}
		try {
			uploadScoreForm.set(0,
					new StringItem("Score ", String.valueOf(finalScore)));
		} catch (Exception e) {
		}
		return uploadScoreForm;
	}

	/**
	 * One shared instance serves both upload forms, so commandAction can compare commands by
	 * identity; exitCommand works the same way.
	 */
	private Command okCommand() {
		if (okCommand == null) {
			okCommand = new Command("Ok", Command.OK, 1);
		}
		return okCommand;
	}

	private Command exitCommand() {
		if (exitCommand == null) {
			exitCommand = new Command("Exit", Command.EXIT, 1);
		}
		return exitCommand;
	}

	/**
	 * Called before each upload, so every session starts with a 60 timeout and the same player id
	 * and game number.
	 */
	private static void configureRumble() {
		RumbleSession.setTimeout(60);
		RumbleSession.setPlayerId("YOUR_PLAYER_ID");
		RumbleSession.setGame(9);
	}

	/**
	 * Shows the cached upload form and puts focus on the name field at item 1.
	 */
	private void showUploadForm() {
		Display.getDisplay(this).setCurrent(buildUploadForm());
		Display.getDisplay(this).setCurrentItem(buildUploadForm().get(1));
	}

}
