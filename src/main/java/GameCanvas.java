/*
 * Runs the game on one MIDP canvas. Each call to updateFrame advances one tick: it handles input
 * for the current menu, runs the play simulation in state 3 or the game over screen in state 4,
 * then calls repaint and serviceRepaints. It then sleeps until about 10 ms before a deadline set
 * 75 ms after the previous tick, and always at least 10 ms. paint draws the screen for
 * Robotron.gameState into backImage and copies it to the device with the shake and margin offsets.
 * Key callbacks only set boolean flags, which updateFrame reads and clearKeys wipes after each
 * action. Robots, bullets, debris, blasts, particles and fragments live in fixed arrays reused by
 * slot, and bosses are parallel arrays where indices 0 and 1 are guards and 2 is the body.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Game canvas: draws every screen of the game into a view-sized back buffer, which is then copied
 * to the device screen. Each object pool treats a zero marker field as a free slot.
 */
public final class GameCanvas extends Canvas {

    // Offscreen buffer which is copied to the canvas graphics context
    public Image backImage;
    /**
     * Drawing context of backImage. initLayout replaces both with a view-sized buffer and gives
     * this context to the Dialog, so dialog text lands in the back buffer and reaches the screen
     * only through the final copy in paint.
     */
    public Graphics backGraphics;
    /**
     * Absolute time in ms, set at the end of each updateFrame to 75 ms ahead. The next updateFrame
     * sleeps until about 10 ms before it, which sets the game's tick rate.
     */
    private long frameDeadline;
    /**
     * Clock reading taken just before the sleep length is worked out.
     */
    private long lastTime;
    /**
     * Set on the first tick the menu shows with no game to continue. startLevel, Continue and the
     * exit path clear it again.
     */
    private boolean paused;
    // Horizontal centre of the game over image
    public int gameOverX;
    // Top of the score text on small screens, above the game over image height
    public int textBaseY;
    // Centre of the screen used for text
    private int centerX; //center of x axis
    /**
     * Text centre line, 30 px above the middle of the view. The help and top-score screens move it
     * up for their lists and move it back within the same paint, so a return in between would
     * leave later screens shifted.
     */
    public int centerY;	 //center of y axis
    /**
     * Shake ticks left. The smart bomb sets 6, and each play tick counts down and picks new
     * offsets. It also sets needsClear so the strip of screen that the shaken image uncovers gets
     * wiped.
     */
    private int shakeTimer;
    // Screen shake offsets
    private int shakeX;
    /**
     * A random value in -3..4 on each shake tick ((rand & 7) - 3), and 0 otherwise. paint adds
     * both offsets to where the back buffer lands.
     */
    private int shakeY;
    /**
     * updateFrame maps selectedItem 0 to 7 onto these entries by number: 0 settings, 1 help, 2
     * options, 3 top scores, 4 awards, 5 credits, 6 competition, 7 exit. Reordering the array
     * needs the same change there.
     */
    private String[] menuItems;
    /**
     * Highlight bar width per menu entry in pixels, before the 4 px that resetBar and animateBar
     * add. computeLabelWidths may replace these values with widths built from a font's character
     * width.
     */
    public int[] menuItemWidths;
    public int[] menuItemX;
    /**
     * Bar widths for the four options, recomputed together with the menu widths by
     * computeLabelWidths.
     */
    private int[] optionWidths;
    /**
     * Bar widths for the three settings values and Start. Nothing recomputes them, so they keep
     * the literal values.
     */
    private int[] settingsWidths;
    /**
     * Choices on the new-game settings screen: [0] players 1..4, [1] start level
     * 1..Robotron.unlockedLevels, [2] difficulty 1..3. Each is a 1-based index into the label
     * arrays.
     */
    private int[] newGameChoices;
    private String[] numberLabels;
    /**
     * Indexed by the difficulty choice minus 1, so choice 3 shows entry 2.
     */
    private String[] difficultyNames;
    /**
     * updateFrame rewrites each label in place when its option toggles, so the text follows the
     * flags in Robotron. The sound prompt also writes entries 0 and 1.
     */
    private String[] optionLabels;
    /**
     * Text of the four settings rows. Each time a choice cycles, its entry (0 to 2) is replaced by
     * the matching numberLabels or difficultyNames entry; entry 3 stays Start.
     */
    private String[] settingsLabels;
    /**
     * Row offsets below the list top, 10 px apart. paintOptions reuses the first four for the
     * options list.
     */
    private int[] menuRowOffsets;
    /**
     * Y of the three values and Start below the list top. paintSettings draws the headings at 0,
     * 22 and 44, so each value sits 10 px under its heading.
     */
    private int[] settingsRowOffsets;
    /**
     * Smallest list top. Each list painter uses centerY instead when it lies lower on screen.
     */
    private int baseY;
    private String continueLabel;
    // index of the selected menu entry, -1 for the entry above the list
    public int selectedItem;
    /**
     * True while a game is left in progress. It adds Continue as selectedItem -1 and lets the
     * selection wrap through it. With no saved level, it also makes paint draw the live play field
     * behind the menu.
     */
    public boolean canContinue;
    /**
     * Only hud.visible is touched here, and every write sets it to false.
     */
    private ObjectState hud;
    // Further offsets added when copying the back buffer to the screen
    private int marginY;
    /**
     * initLayout sets marginX and marginY to half the spare screen on each axis, so a view capped
     * at 176 x 220 sits centred on a larger display.
     */
    private int marginX;
    // X, Y viewport size, world size and scroll offset in the playfield where the map is drawn
    private int viewWidth;
    /**
     * initLayout caps the view at 176 x 220, or shrinks it to fit the screen. The help, game over
     * and HUD layouts put text at fixed pixel rows chosen for these sizes.
     */
    private int viewHeight;
    /**
     * The arena is 512 x 512 pixels. drawMap and the boss target search also use the literals 512
     * and 480, which match this size.
     */
    private int worldWidth;
    private int worldHeight;
    /**
     * Top-left of the view in world pixels. It is static so the static drawShadow can read it;
     * every painter subtracts it to turn world positions into view positions.
     */
    public static int cameraX = 0;
    public static int cameraY = 0;
    /**
     * -32 lets the camera rise until the top wall sits under the 32-pixel HUD strip instead of
     * behind it.
     */
    private int minCameraY;
    /**
     * Upper camera limits, world size minus view size, set by initLayout. With a 176 x 220 view
     * they are 336 and 292.
     */
    private int maxCameraX;
    private int maxCameraY;
    private int minCameraX;
    /**
     * Pool sizes. The constructor allocates the arrays below from these values once, so they must
     * stay fixed afterwards.
     */
    private int bulletCapacity;
    /**
     * Number of robot slots for normal play. robots holds three extra entries for the boss
     * markers, filled by initRobots and kept in step by updateBossMarkers.
     */
    private int robotCapacity;
    private int debrisCapacity;
    private int blastCapacity;
    /**
     * Bullet pool filled by initBullets and used by fireBullet; a slot is free while enabled is 0.
     */
    // Arrays of sprite entities
    private Bouncer[] bullets;
    /**
     * Slot layout: 0..34 hold spawned robots, 35..39 hold the minions the boss summons, and 40..42
     * mirror guard 0, guard 1 and the body so they sort among the robots for drawing. A slot is
     * free while its state is 0.
     */
    private Actor[] robots;
    /**
     * Pieces thrown when a robot dies. Each flies along dirX/dirY for its life in ticks and kills
     * any robot it touches, which gives chain kills.
     */
    private Sprite[] debris;
    /**
     * Robot bodies left behind by bullet and debris kills. Each bursts into fragments when its
     * fuse runs out, hurts the hero on touch, and can be shot for 5 points.
     */
    private ImageSprite[] blasts;
    // Order in which the robots and bosses are drawn
    private int[] drawOrder;
    /**
     * Target robot count. The play tick spawns one robot per tick while liveRobots is below
     * spawnLimit - 1. It raises spawnLimit by one every spawnInterval + 1 unfrozen ticks, up to
     * robotCapacity.
     */
    private int spawnLimit;
    /**
     * Ticks since spawnLimit last grew. It counts only while the robots are not frozen.
     */
    private int spawnTimer;
    private int spawnInterval;
    /**
     * Hero health, 100 at level start. Batteries add 20 with no cap. Above 100, bullets get power
     * 2 and the HUD bar takes a third colour and grows past its 100-px background.
     */
    private int health;
    /**
     * World position of the hero image's top-left corner. Code that needs the hero's centre adds 8
     * and 9.
     */
    private int playerX;
    private int playerY;
    /**
     * Walk frame 0..3, reset to 0 while no direction is held. paint adds 4 to pick the facing-up
     * images.
     */
    private int playerFrame;
    /**
     * Facing: dirX and dirY are each -1, 0 or 1. Bullets fly this way, and paint draws the hero
     * above the bullets only when dirY is -1.
     */
    private int dirX;
    private int dirY;
    /**
     * Number of players, 1..4 from the settings screen. Players take turns, each playing one round
     * on the same level.
     */
    private int roundCount;
    /**
     * 1-based player whose round is running. handleDeath moves it past roundCount once the last
     * player has finished.
     */
    private int currentRound;
    /**
     * Per-round results, up to four rounds, read back by handleDeath to pick the best.
     */
    // Score of each player in a multiplayer game
    private int[] roundScores;
    /**
     * Ticks spent on the game over screen. Its input is ignored until this reaches 30.
     */
    private int endScreenTimer;
    /**
     * Player number with the best round score, found by handleDeath after the last round.
     */
    private int bestRound;
    /**
     * Best round score. The game over screen copies it into Robotron.score before switching to
     * state 13.
     */
    private int bestScore;
    private int batteryX;
    private int batteryY;
    /**
     * 1 while the health battery lies on the map; 0 when there is none or it was picked up.
     */
    private int batteryActive;
    /**
     * Kills since the last battery was placed. spawnBattery clears it, but it places a battery
     * only when none is out, so the count keeps growing while one waits.
     */
    private int levelKills;
    /**
     * Kill count checked only by the debris-kill path. Bullet and beam kills compare against the
     * level's Robotron.killTargets entry instead.
     */
    private int killTarget;
    private Collision collision;
    /**
     * Play ticks since the level started. It unlocks robot types 1 and 2, and drives the blink
     * phases, the alt-control turn rate and the blinking arrows.
     */
    private int frameCounter;
    /**
     * Ticks before robot type 1 (and then type 2) may spawn. The level load replaces both with the
     * level's own values.
     */
    private int type1Delay;
    private int type2Delay;
    /**
     * Live minions (type 3). Every path that removes a type 3 robot lowers it, and the boss
     * summons only while it is below maxMinions.
     */
    private int minionCount;
    /**
     * Minion cap for the level, taken from Robotron.minionLimits when the level loads.
     */
    private int maxMinions;
    // Number of robots destroyed during play
    public int killCount;
    /**
     * True during a kill celebration. While set, the play logic runs only on ticks where
     * slowMotionStep is true, about every other tick.
     */
    private boolean slowMotion;
    /**
     * True on the tick that slow motion lets the play logic run; cleared again at the end of that
     * tick.
     */
    private boolean slowMotionStep;
    /**
     * Default delay before the boss enters. The level load replaces bossDelay with the level's own
     * value.
     */
    private int bossDelayStart;
    /**
     * Ticks until the boss enters. The entry block runs when this reaches 0 and then sets -1, so
     * it runs once per level.
     */
    private int bossDelay;
    private int particleCapacity;
    private int sparkCapacity;
    /**
     * Puffs behind some robot kinds and fast boss parts. spawnParticle takes the first free slot
     * and drops the puff when all 40 are busy.
     */
    private FadingBubble[] particles;
    /**
     * Six slots for larger flashes on kills, hits and the hero's death. A request while all six
     * are busy is dropped.
     */
    private FadingBubble[] sparks;
    // Whether to clear the entire device screen on the next paint
    public boolean needsClear;
    /**
     * Set when every boss is dead. It lets the hero walk through the top wall to leave the level,
     * blinks the arrow, and stops the light line along the top edge.
     */
    private boolean exitOpen;
    /**
     * 0 or 1, added to robot, bullet, hero, camera and guard speeds. Set by the difficulty choice
     * and raised after finishing the last level.
     */
    private static int speedBonus = 0;
    /**
     * 0 or 1, added to robot life, guard health and shield, and boss part health on the hardest
     * difficulty or after the second loop.
     */
    private static int toughnessBonus = 0;
    // Sliding help message box
    private Dialog dialog;
    /**
     * Lines of the level title dialog. showLevelTitle rebuilds entry 0 as "Level" plus the level
     * number each time.
     */
    private String[] loadingLabels;
    private String[] bossTexts;
    private String[] killTexts;
    private String[] hintsTwo;
    private String[] hintsBig;
    private String[] hintsWhere;
    private String[] hintsHarder;
    private String[] hintsLast;
    private String[] bonusTexts;
    private String[] masterTexts;
    private String[] finalTexts;
    /**
     * Dialog lines shown when the boss enters, picked by Robotron.level - 1.
     */
    private String[][] bossIntroTexts;
    /**
     * Dialog lines shown once all of the level's bosses are dead, picked by Robotron.level - 1.
     */
    private String[][] levelClearTexts;
    /**
     * True from showDialog until the dialog has slid shut. While true, play stops and the fire key
     * only closes the dialog.
     */
    private boolean dialogOpen;
    /**
     * True while the level title dialog is up and the level's images still need loading. Fire
     * cannot close the dialog meanwhile.
     */
    private boolean levelLoadPending;
    /**
     * Index 0..7 into headingX/headingY, clockwise from up. Alt controls turn by stepping it;
     * normal controls recompute it from dirX and dirY.
     */
    private int heading;
    /**
     * Together with headingX, the eight unit steps clockwise from up. Screen y grows downward, so
     * -1 is up.
     */
    private int[] headingY;
    private int[] headingX;
    /**
     * Battery hit box, set by spawnBattery from the battery's position and image size.
     */
    private Box batteryBox;
    // Position and visibility of the power up item
    private int powerupVisible;
    /**
     * World position of the collectable power-up, 32..479 on each axis, like the battery.
     */
    private int powerupX;
    private int powerupY;
    // The width of the bar showing charge status
    private int powerupCharge;
    /**
     * Kind of the power-up lying on the map, 0..5. It goes into powerupSlots as powerupType + 1
     * when picked up.
     */
    private int powerupType;
    /**
     * Set to 4 when the sweep power-up fires. Once sweepY passes the bottom of the world, it drops
     * by one each tick until 0.
     */
    private int laserSweeps;
    /**
     * Ticks left of rebounding bullets. While positive, new bullets are marked rebounding with
     * their own 30-tick timer.
     */
    private int reboundTimer;
    /**
     * Positive: power-up shield ticks left, so no damage is taken. Negative: a hit has just
     * happened and the value counts back up to 0, giving three ticks without further damage. 0:
     * hits hurt.
     */
    private int shieldTimer;
    /**
     * World y of the sweep line, growing 10 px per tick from 0.
     */
    private int sweepY;
    /**
     * Ticks left of freeze. While positive, robots do not move, animate or spawn.
     */
    private int freezeTimer;
    /**
     * Ticks left of the spread shot, which adds two extra fireBullet calls per tick.
     */
    private int tripleTimer;
    /**
     * The last three values of sweepY, oldest first, drawn as lines trailing the sweep.
     */
    private int[] sweepTrail;
    /**
     * Colours of the three trail lines, paired index by index with sweepTrail.
     */
    private int[] sweepTrailColors;
    /**
     * Queue of up to three held power-ups, stored as type + 1 with 0 for empty. Fire uses slot 0
     * and shifts the rest down.
     */
    private int[] powerupSlots;
    /**
     * Power-up hit box, set when the power-up is placed.
     */
    private Box powerupBox;
    /**
     * Slow-motion run ticks left. Each run tick uses one, and at 0 slow motion ends.
     */
    private int slowMotionBlinks;
    /**
     * Alternates 0 and 1 on every play-state tick. The tick that wraps it back to 0 is a run tick.
     */
    private int slowMotionTick;
    /**
     * Ticks left of burst effects. Each adds a spark and five fragments near burstX, burstY.
     */
    private int burstTimer;
    private int burstX;
    private int burstY;
    /**
     * Count of live robots, adjusted by every spawn and kill path. It gates spawning against
     * spawnLimit and gives the smart bomb its kill count.
     */
    private int liveRobots;
    /**
     * Set once the level-clear dialog has shown, so it shows only once. The level load clears it.
     */
    private boolean clearShown;
    /**
     * Shot rhythm counter for fireBullet, 0..3.
     */
    private int fireTimer;
    /**
     * True from the boss entry until the level ends. The bossHealth entries tell which bosses are
     * still alive.
     */
    private boolean bossActive;
    // Width of each boss hitpoint bar
    private int[] bossHealth;
    // Boss co-ordinates and status values
    private int[] bossX;
    /**
     * Guard and body positions: index 0 and 1 are the guards, 2 the body, all at the image's
     * top-left in world pixels.
     */
    private int[] bossY;
    /**
     * Where each boss is heading. When a boss overshoots, the movement code moves the target onto
     * it, so arrival is always detected by equality.
     */
    private int[] bossTargetX;
    private int[] bossTargetY;
    /**
     * One of modeAim, modeCharge, modeMove or modeSummon per boss. Entries stay 0 until the boss
     * enters.
     */
    private int[] bossMode;
    /**
     * Ticks left in the current mode: 40 for aiming, 15 for a charge, and the level's summon time
     * or 10 for summoning.
     */
    private int[] bossModeTimer;
    /**
     * Guard shield points. While positive, shots wear down the shield instead of health and the
     * cap images are drawn. At 0 the guard detaches and its side plates start blocking shots.
     */
    private int[] bossShield;
    /**
     * 0 for an upright guard, 1 for one lying sideways. It picks the image, the hit boxes and the
     * beam direction. A guard takes its own index here on its first retarget.
     */
    private int[] bossAxis;
    /**
     * Direction of the guard's charge along its axis, +1 or -1, chosen during aiming.
     */
    private int[] bossStep;
    /**
     * Helmet points. The helmet image shows while this is positive; the extra damage patch shows
     * once it is gone.
     */
    private int bossHeadHealth;
    /**
     * Points for arm 0 and arm 1 of the body; 0 means the arm is missing. Robots of type 0 can
     * rebuild arms.
     */
    private int[] bossArmHealth;
    private int[] bossLegHealth;
    private int[] bossFootHealth;
    /**
     * 1 while a guard rides fixed on the body. Set at entry when the level's bossPartLevels entry
     * is below 2.
     */
    private int[] guardAttached;
    /**
     * Indexed by robot type: a 1 sends robots of that type into the body to rebuild arms (0), legs
     * (1) or feet (2). Entry 3, for minions, is never set, so minions always chase the hero.
     */
    private int[] bossFeeding;
    /**
     * Mode codes compared against bossMode. None of them is 0, so a zeroed entry matches no mode.
     */
    private int modeAim;
    private int modeCharge;
    private int modeMove;
    private int modeSummon;
    /**
     * Draw offset of the helmet image from the body, set by the level load from the helmet kind.
     */
    private static int helmetOffsetX = 0;
    private static int helmetOffsetY = 0;
    /**
     * Offsets of guards 0 and 1 from the body while attached: 25 px left and 33 px right.
     */
    private static int[] guardOffsetX = {-25, 33};
    private static int[] guardOffsetY = {0, 0};
    /**
     * Body walk frame 0..3, the row used in partWalkOffsets. It cycles only while both legs are
     * gone or while summoning.
     */
    private static int bossAnimFrame = 0;
    /**
     * Dash cycle position 0..9 for part type 4 legs or feet. Ticks 0..3 hop in place and ticks
     * 4..9 move. paint uses it to pick jumpTable offsets and to squash parts.
     */
    private int bossDashTick;
    /**
     * Set on ticks where fast part types (3 or 5) add speed. It makes those parts emit puffs and
     * lowers the shadows.
     */
    private boolean bossFast;
    /**
     * Dash direction per axis, -1, 0 or 1. It is fixed during the hop ticks and used while moving.
     */
    private int bossDashX;
    private int bossDashY;
    /**
     * True on ticks where a dash-type part is alive; cleared at the start of every body update.
     */
    private boolean bossDashing;
    /**
     * Body lift in pixels for dash ticks 0..3, used by paint.
     */
    private int[] jumpTable;
    /**
     * Placement of the six body parts relative to the body. Rows are part slots 0..5 (arm, arm,
     * leg, leg, foot, foot); columns are part type - 1.
     */
    private int[][] partOffsetsX;
    private int[][] partOffsetsY;
    /**
     * Offset of a part's damage patch inside its image, by part type - 1. Type 6 uses -1000, so
     * its 1x1 patch lands off screen.
     */
    private int[] partHitOffsetsX;
    private int[] partHitOffsetsY;
    // Size and colour of the damage rectangle of each boss part type
    public static int[] hitWidths = {6, 6, 6, 8, 6, 1};
    /**
     * Indexed by part type - 1, like hitWidths and hitColors.
     */
    public static int[] hitHeights = {7, 7, 6, 7, 6, 1};
    public static int[] hitColors = {16711168, 14434080, 9211019, 16760576, 9211019, 0};
    /**
     * Rows are bossAnimFrame 0..3 and columns are part slots. Frames 1 and 3 lift the even or the
     * odd slots by 2 px (4 for feet), so the two sides step in turn.
     */
    private int[][] partWalkOffsets;
    // Visible extents used to skip sprites that are off screen
    private int minY;
    /**
     * Bounds in world pixels: an object is drawn only when strictly inside them. X starts 30 px
     * left of the view and y runs 40 px past the bottom, so partly visible sprites still show.
     */
    private int maxY;
    private int minX;
    private int maxX;
    /**
     * Current width of the menu highlight bar. animateBar moves it 8 px per tick towards
     * barTargetWidth.
     */
    private int barWidth;
    private int barTargetWidth;
    // Index of current page of help
    private int helpPage;
    /**
     * 0 none, 1 menu, 2 sub-screen, 3 play. paint shows softKeyImages[backAction - 1] beside the
     * hash key, and updateFrame's back handling returns to the menu for 2 and 3.
     */
    private int backAction;
    /**
     * Key flags are set by keyPressed, cleared by keyReleased, and all wiped by clearKeys after
     * any action.
     */
    private boolean firePressed;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean upPressed;
    private boolean downPressed;
    private boolean selectPressed;
    private boolean backPressed;
    /**
     * Set when 0 is released, never on press. Read by the awards and game over screens.
     */
    private boolean zeroReleased;
    /**
     * Fixed pool of 240 one-colour fragments.
     */
    private Particle[] fragments;
    /**
     * Number of slots in use, counted from index 0. Update and draw walk only that far.
     */
    private int fragmentCount;
    /**
     * Key codes of the left and right soft keys, found by detectSoftKeys. Static, so shared by
     * every canvas.
     */
    private static int softKeyLeft;
    private static int softKeyRight;
    /**
     * False when the last loadMusic failed. Then playMusic and stopMusic do nothing and
     * isMusicReady returns true at once.
     */
    private boolean musicLoaded;
    /**
     * The current music player, or null before the first load.
     */
    private Player music;
    private int[] waveTable;
    private int waveIndex;
    // Colours of the light strip along the arena edges
    private static int[] palette = {30668, 7851263, 30668, 204};
    /**
     * 0..3, advanced on each play paint so each tile's light colour shifts along the strip.
     */
    private int paletteIndex;
    /**
     * Map cache: tiles drawn once into an image one tile wider and 16 px shorter than the view.
     * Null until the first drawBackground, and reset by initLayout.
     */
    private Image background;
    /**
     * World origin last drawn into the cache. drawBackground redraws only when the tile-aligned
     * camera origin differs.
     */
    private int cachedMapY;
    private int cachedMapX;
    private Graphics backgroundGraphics;
    /**
     * 64 tile indexes, read row by row into the 8x8 block that drawMap paints in the middle on the
     * menu and sound prompt screens.
     */
    private int[] centerTiles;


    /**
     * Index 4 reads headingX[4] = 0 into dirX and headingY[4] = 1 into dirY, giving the same 0, 1 as
     * the constructor defaults.
     */
    private void setDirection() {
        // Heading 4 is down, so every new level starts with the hero facing down.
        heading = 4;
        dirX = headingX[heading];
        dirY = headingY[heading];
    }

    /**
     * Gives every field its starting value, then builds a back buffer the size of the whole
     * canvas. initLayout later replaces that buffer with a view-sized one and creates the dialog,
     * so dialog is null until initLayout runs.
     */
    public GameCanvas() {
        // The Loader instance is not kept.
        new Loader();
        frameDeadline = 0L;
        lastTime = 0L;
        paused = false;
        gameOverX = 0;
        textBaseY = 0;
        centerX = 0;
        centerY = 0;
        shakeTimer = 0;
        shakeX = 0;
        shakeY = 0;
        menuItems = new String[]{"Start Game", "Help", "Options", "Top Scores", "Awards", "Credits", "Competition", "Exit"};
        menuItemWidths = new int[]{80, 32, 80, 56, 32, 32, 88, 32};
        menuItemX = new int[menuItemWidths.length];
        optionWidths = new int[]{80, 32, 80, 56};
        settingsWidths = new int[]{16, 16, 56, 40};
        newGameChoices = new int[]{1, 1, 1};
        numberLabels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"};
        difficultyNames = new String[]{"Normal", "Hard", "Extreme"};
        optionLabels = new String[]{"Sound: Off", "Vibrate: Off", "Controls: Norm", "Back"};
        // Built from numberLabels and difficultyNames, so those must be assigned first. The hint
        // arrays below likewise reuse entries of bossTexts and hintsBig.
        settingsLabels = new String[]{numberLabels[0], numberLabels[0], difficultyNames[0], "Start"};
        menuRowOffsets = new int[]{0, 10, 20, 30, 40, 50, 60, 70};
        settingsRowOffsets = new int[]{10, 32, 54, 70};
        baseY = 42;
        continueLabel = "Continue";
        selectedItem = 0;
        canContinue = false;
        marginY = 0;
        marginX = 0;
        viewWidth = 176;
        viewHeight = 220;
        worldWidth = 512;
        worldHeight = 512;
        minCameraY = 0;
        maxCameraX = 0;
        maxCameraY = 0;
        minCameraX = 0;
        // Capacities must be set before the pool arrays below, which are sized from them.
        bulletCapacity = 30;
        robotCapacity = 40;
        debrisCapacity = 25;
        blastCapacity = 15;
        bullets = new Bouncer[bulletCapacity];
        // Three slots beyond robotCapacity. drawOrder is sized the same way, and initRobots fills
        // both up to robotCapacity + 3.
        robots = new Actor[robotCapacity + 3];
        debris = new Sprite[debrisCapacity];
        blasts = new ImageSprite[blastCapacity];
        drawOrder = new int[robotCapacity + 3];
        spawnLimit = 0;
        spawnTimer = 0;
        spawnInterval = 300;
        health = 100;
        playerX = 0;
        playerY = 0;
        playerFrame = 0;
        dirX = 0;
        dirY = 1;
        roundCount = 0;
        currentRound = 0;
        roundScores = new int[4];
        endScreenTimer = 0;
        bestRound = 0;
        bestScore = 0;
        batteryX = 0;
        batteryY = 0;
        batteryActive = 0;
        levelKills = 0;
        killTarget = 75;
        frameCounter = 0;
        type1Delay = 1200;
        type2Delay = 2500;
        minionCount = 0;
        maxMinions = 3;
        killCount = 0;
        slowMotion = false;
        slowMotionStep = false;
        bossDelayStart = 2000;
        bossDelay = 2000;
        particleCapacity = 40;
        sparkCapacity = 6;
        particles = new FadingBubble[particleCapacity];
        sparks = new FadingBubble[sparkCapacity];
        needsClear = false;
        exitOpen = false;
        loadingLabels = new String[]{"Level ", "Loading...", "Please Wait"};
        bossTexts = new String[]{"Laser Boss!", "Should be Easy.", "Good Luck!"};
        killTexts = new String[]{"Boss Killed", "Well Done!", "Now Get Outta There!"};
        hintsTwo = new String[]{bossTexts[0], "Can you handle 2?", bossTexts[2]};
        hintsBig = new String[]{"The Big Boss!", "Destroy the body.", bossTexts[2]};
        hintsWhere = new String[]{bossTexts[0], "Where's the big boss?", bossTexts[2]};
        hintsHarder = new String[]{hintsBig[0], "Getting harder!", bossTexts[2]};
        hintsLast = new String[]{hintsBig[0], "Last one!", bossTexts[2]};
        bonusTexts = new String[]{"You did it!", "Bonus unlocked!", "It gets harder..."};
        masterTexts = new String[]{"You did it!", "All Bonuses unlocked!", "You're the Master."};
        finalTexts = new String[]{"You did it!", "Game Complete!!!", "Amazing!"};
        // Both tables hold 13 entries, the same count as numberLabels.
        bossIntroTexts = new String[][]{bossTexts, hintsTwo, hintsBig, hintsWhere, hintsBig, hintsHarder, hintsWhere,
                hintsHarder, hintsHarder, hintsLast, hintsBig, hintsBig, hintsTwo};
        levelClearTexts = new String[][]{killTexts, killTexts, killTexts, killTexts, killTexts, killTexts, killTexts,
                killTexts, killTexts, bonusTexts, bonusTexts, masterTexts, finalTexts};
        dialogOpen = false;
        levelLoadPending = false;
        heading = 0;
        // Listed clockwise from up: 0 up, 2 right, 4 down, 6 left; the odd entries are diagonals.
        headingY = new int[]{-1, -1, 0, 1, 1, 1, 0, -1};
        headingX = new int[]{0, 1, 1, 1, 0, -1, -1, -1};
        batteryBox = new Box();
        powerupVisible = 0;
        powerupX = 0;
        powerupY = 0;
        powerupCharge = 0;
        powerupType = 0;
        laserSweeps = 0;
        reboundTimer = 0;
        shieldTimer = 0;
        sweepY = 0;
        freezeTimer = 0;
        tripleTimer = 0;
        sweepTrail = new int[]{0, 0, 0};
        sweepTrailColors = new int[]{102, 187, 2237183};
        powerupSlots = new int[]{0, 0, 0};
        powerupBox = new Box();
        slowMotionBlinks = 0;
        slowMotionTick = 0;
        burstTimer = 0;
        burstX = 0;
        burstY = 0;
        liveRobots = 0;
        clearShown = false;
        fireTimer = 0;
        bossActive = false;
        bossHealth = new int[]{0, 0, 0};
        bossX = new int[]{0, 0, 0};
        bossY = new int[]{0, 0, 0};
        bossTargetX = new int[]{0, 0, 0};
        bossTargetY = new int[]{0, 0, 0};
        bossMode = new int[]{0, 0, 0};
        bossModeTimer = new int[]{0, 0, 0};
        bossShield = new int[]{0, 0, 0};
        bossAxis = new int[]{0, 0, 0};
        bossStep = new int[]{0, 0, 0};
        bossHeadHealth = 0;
        bossArmHealth = new int[]{0, 0};
        bossLegHealth = new int[]{0, 0};
        bossFootHealth = new int[]{0, 0};
        guardAttached = new int[]{0, 0};
        bossFeeding = new int[]{0, 0, 0, 0};
        modeAim = 1;
        modeCharge = 2;
        modeMove = 4;
        modeSummon = 5;
        bossDashTick = 0;
        bossFast = false;
        bossDashX = 0;
        bossDashY = 0;
        bossDashing = false;
        jumpTable = new int[]{0, 3, 6, 3, 0};
        // Columns are part types 1..5. Arm 0 sits 13 px left of the body and arm 1 sits 25 or 30
        // px right; legs are 36 px and feet 63 px below the body's top.
        partOffsetsX = new int[][]{{-13, -13, -13, 0, -13}, {25, 25, 30, 0, 30}, {-1, -1, -1, -1, -1}, {17, 17, 17, 17, 17},
                {-1, -1, -1, -1, -1}, {17, 17, 17, 17, 17}};
        partOffsetsY = new int[][]{{8, 8, 8, 0, 8}, {8, 8, 8, 0, 8}, {36, 36, 36, 36, 36}, {36, 36, 36, 36, 36},
                {63, 63, 63, 63, 63}, {63, 63, 63, 63, 63}};
        // Hit patch offsets by part type, paired with hitWidths and hitHeights.
        partHitOffsetsX = new int[]{7, 7, 5, 4, 5, -1000};
        partHitOffsetsY = new int[]{4, 4, 9, 10, 9, -1000};
        partWalkOffsets = new int[][]{{0, 0, 0, 0, 0, 0}, {-2, 0, -2, 0, -4, 0}, {0, 0, 0, 0, 0, 0}, {0, -2, 0, -2, 0, -4}};
        minY = 0;
        maxY = 0;
        minX = 0;
        maxX = 0;
        barWidth = 2;
        barTargetWidth = 2;
        helpPage = 0;
        backAction = 0;
        firePressed = false;
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
        selectPressed = false;
        backPressed = false;
        zeroReleased = false;
        // Allocated empty; initFragments fills every slot.
        fragments = new Particle[240];
        fragmentCount = 0;
        waveTable = new int[]{0, 0, 0, 1, 1, 2, 3, 3, 4, 4, 4, 3, 3, 2, 1, 1};
        waveIndex = 0;
        paletteIndex = 0;
        cachedMapY = 0;
        cachedMapX = 0;
        centerTiles = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 2, 1,
                1, 2, 2, 1, 1, 2, 2, 1, 1, 2, 1, 2, 2, 1, 2, 1, 1, 2, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        // The buffer is filled with one colour before anything draws into it.
        backImage = Image.createImage(getWidth(), getHeight());
        backGraphics = backImage.getGraphics();
        backGraphics.setColor(255, 255, 255);
        backGraphics.fillRect(0, 0, getWidth(), getHeight());
        initFragments();
        // Provisional centres from the canvas size. initLayout recomputes them from the view.
        centerX = getWidth() >> 1;
        centerY = (getHeight() >> 1) - 30;
        hud = new ObjectState();
        collision = new Collision();
        paused = false;
    }

    /**
     * Width is charWidth per character plus 6. For example, charWidth 5 and "Start Game" (10
     * chars) give 56. menuItemWidths must be as long as menuItems, and optionWidths as long as
     * optionLabels (8 and 4), or the loops overrun.
     */
    public final void computeLabelWidths(int charWidth) {
        int index;
        for (index = 0; index < menuItems.length; ++index) {
            //compute label widths
            menuItemWidths[index] = charWidth * menuItems[index].length() + 6;
        }

        for (index = 0; index < optionLabels.length; ++index) {
            optionWidths[index] = charWidth * optionLabels[index].length() + 6;
        }

    }

    /**
     * Platform callback when the canvas is hidden. During play (state 3) it moves to state 16 and
     * stops the music, so the play block in updateFrame does not run while hidden. Other states
     * are left as they are.
     */
    public final void hideNotify() {
        if (Robotron.gameState == 3) {
            Robotron.gameState = 16;
            stopMusic();
        }

    }

    /**
     * Coming back from state 16 lands on the menu with Continue selected instead of resuming play;
     * the player picks Continue to go on.
     */
    public final void showNotify() {
        if (Robotron.gameState == 16) {
            Robotron.gameState = 1;
            canContinue = true;
            // -1 together with canContinue and backAction 1 brings the player back through the
            // overlay rather than straight into play.
            selectedItem = -1;
            resetBar();
            backAction = 1;
            needsClear = true;
            stopMusic();
        }

    }


    /**
     * Starts Robotron.level from scratch. It clears the score and the saved level, resets the
     * bosses, hero, camera, timers and every pool, enters play (state 3), and opens the level
     * title dialog. The level's images load later, while that dialog is fully open. Used by Start
     * on the settings screen and by the game over screen for the next player or a restart.
     */
    private void startLevel() {
        backAction = 3;
        Robotron.score = 0;
        // With the saved level cleared, Continue on the menu has nothing to restore until the hero
        // next leaves through the exit.
        Robotron.hasSavedGame = false;
        Robotron.savedState[0] = 0;
        Robotron.savedState[1] = 0;
        Robotron.savedState[2] = 0;
        Robotron.savedState[3] = 0;
        Robotron.savedState[4] = 0;
        Robotron.savedState[5] = 0;
        Robotron.savedState[6] = 0;
        Robotron.savedState[7] = 0;
        this.hud.visible = false;
        bossDelay = bossDelayStart;
        bossActive = false;
        bossHealth[0] = 0;
        bossHealth[1] = 0;
        bossHealth[2] = 0;
        health = 100;
        // Must be 0 before spawnBattery below, which only places a spot from state 0.
        batteryActive = 0;
        levelKills = 0;
        frameCounter = 0;
        minionCount = 0;
        // Hero centred in the world using the image size. initLayout and the game over path use
        // the literal half sizes 8 and 9 instead.
        playerX = (worldWidth >> 1) - (Robotron.heroImages[0].getWidth() >> 1);
        playerY = (worldHeight >> 1) - (Robotron.heroImages[0].getHeight() >> 1);
        playerFrame = 0;
        setDirection();
        // Camera centred on the hero's centre. clampCamera moves it only when the hero is outside
        // its dead zone, so a centred hero leaves these values as computed.
        cameraX = playerX + 8 - (viewWidth >> 1);
        cameraY = playerY + 9 - (viewHeight >> 1);
        clampCamera();
        cachedMapY = 0;
        cachedMapX = 0;
        spawnTimer = 0;
        // Robotron.level is 1-based, so every level table here is read at level - 1.
        spawnLimit = Robotron.startSpawnLimits[Robotron.level - 1];
        powerupVisible = 0;
        powerupCharge = 0;
        powerupType = 0;
        laserSweeps = 0;
        reboundTimer = 0;
        shieldTimer = 0;
        tripleTimer = 0;
        sweepY = 0;
        freezeTimer = 0;
        // Each init creates new objects, so nothing from the last level survives in the pools.
        initRobots();
        initBullets();
        initDebris();
        initBlasts();
        initParticles();
        clearKeys();
        powerupSlots[0] = 0;
        powerupSlots[1] = 0;
        powerupSlots[2] = 0;
        // Level 1 starts without a battery; later levels place one at once.
        if (Robotron.level > 1) {
            spawnBattery();
        }
        Robotron.gameState = 3;
        paused = false;
        exitOpen = false;
        showLevelTitle();
    }

    /**
     * Opening the title dialog with levelLoadPending set is what makes updateFrame load the
     * level's images once the dialog is fully open.
     */
    private void showLevelTitle() {
        levelLoadPending = true;
        dialogOpen = true;
        loadingLabels[0] = new StringBuffer().append("Level ").append(String.valueOf(Robotron.level))
                .toString();
        dialog.show(loadingLabels);
    }

    /**
     * Needs the dialog that initLayout creates.
     */
    private void showDialog(String[] lines) {
        dialogOpen = true;
        dialog.show(lines);

    }

    private void spawnBattery() {
        // Only one bonus spot exists at a time. startLevel resets batteryActive to 0 first so that
        // this guard lets a new spot be placed.
        if (batteryActive == 0) {
            batteryActive = 1;
            // & 0xFFFF keeps the random value non-negative, so % 448 gives 0..447. The + 32 below
            // then puts the battery at 32..479 inside the 512 world, clear of the walls.
            batteryX = (Robotron.random.nextInt() & 0xFFFF) % (worldWidth - 64);
            batteryY = (Robotron.random.nextInt() & 0xFFFF) % (worldHeight - 64);
            batteryX += 32;
            batteryY += 32;
            // Counting kills toward the next battery starts over from here.
            levelKills = 0;
            batteryBox.x = batteryX;
            batteryBox.y = batteryY;
            batteryBox.width = Robotron.batteryImage.getWidth();
            batteryBox.height = Robotron.batteryImage.getHeight();
        }

    }

    /**
     * Centres the shadow image on a world point, converted to view pixels with the static camera.
     */
    private static void drawShadow(Graphics graphics, int x, int y) {
        graphics.drawImage(Robotron.shadowImage, x - cameraX,
                y - cameraY, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Draws held power-ups right-aligned near the radar. Slot 2 goes first at (viewWidth - 58, 6),
     * and each next slot is 5 px left and 5 px lower, so slot 0, the one fire uses, ends on top.
     * With a 176 view the x values are 118, 113 and 108.
     */
    private void drawPowerupSlots(Graphics graphics) {
        int i = viewWidth - 58;
        int y = 6;

        //draw power-up icons, staggered diagonally
        for (int q = 2; q >= 0; --q) {
            if (powerupSlots[q] > 0) {
                graphics.drawImage(Robotron.powerupImages[powerupSlots[q] - 1], i,
                        y, Graphics.RIGHT | Graphics.TOP);
            }

            i -= 5;
            y += 5;
        }

    }



    /**
     * Creates new objects on each call, so any puffs in flight vanish. startLevel, Continue, the
     * exit and the level load all call it.
     */
    private void initParticles() {
        for (int i = 0; i < particleCapacity; ++i) {
            particles[i] = new FadingBubble();
        }

        for (int i = 0; i < sparkCapacity; ++i) {
            sparks[i] = new FadingBubble();
        }

    }

    /**
     * A particle's stage drops by one here after its own update. Sparks get no such extra step and
     * rely on update alone.
     */
    private void updateParticles() {

        for (int i = 0; i < particleCapacity; ++i) {
            if (particles[i].stage > 0) {
                particles[i].update();
                if (particles[i].stage > 0) {
                    --particles[i].stage;
                }
            }
        }

        for (int i = 0; i < sparkCapacity; ++i) {
            if (sparks[i].stage > 0) {
                sparks[i].update();
            }
        }

    }

    /**
     * The first slot with stage 0 wins; with all 40 busy the puff is dropped.
     */
    private void spawnParticle(int x, int y) {

        for (int i = 0; i < particleCapacity; ++i) {
            if (particles[i].stage == 0) {
                particles[i].spawn(x, y, 5);
                break;
            }
        }

    }

    /**
     * Same search over the six spark slots. Sparks pass 15 where particles pass 5 as the third
     * spawn argument.
     */
    private void spawnSpark(int x, int y) {

        for (int i = 0; i < sparkCapacity; ++i) {
            if (sparks[i].stage == 0) {
                sparks[i].spawn(x, y, 15);
                break;
            }
        }

    }

    /**
     * Starts a kill celebration at a point. burstTimer 3 makes the next three run ticks throw
     * sparks and fragments there. Six slow-motion blinks make play run about every other tick for
     * twelve ticks.
     */
    private void startBurst(int burstX, int burstY) {
        burstTimer = 3;
        this.burstX = burstX;
        this.burstY = burstY;
        slowMotionBlinks = 6;
        slowMotionTick = 0;
        slowMotion = true;
        slowMotionStep = false;
    }

    /**
     * Sparks are drawn in world coordinates through the camera, after the hero and bullets.
     */
    private void drawSparks(Graphics graphics) {
        for (int i = 0; i < sparkCapacity; ++i) {
            if (sparks[i].stage > 0) {
                sparks[i].draw(graphics, cameraX, cameraY);
            }
        }


    }

    /**
     * Resets all 43 slots, boss markers included, and restores drawOrder to identity order.
     */
    private void initRobots() {
        for (int q = 0; q < robotCapacity + 3; ++q) {
            robots[q] = new Actor();
            robots[q].setFrames(Robotron.robot0Frames, 0);
            // y 5000 marks a slot as not drawn. paint walks drawOrder and stops at the first robot
            // with y 5000, and the y sort in updateFrame pushes those slots to the end. Beam,
            // bullet and debris kills park robots back at 5000.
            robots[q].y = 5000;
            drawOrder[q] = q;
        }

        // The live-enemy counter is reset together with the slots. spawnRobot increments it once
        // per spawn.
        liveRobots = 0;
    }

    /**
     * Spawns one robot at a random world edge into the first free slot among 0..34. It picks type
     * 0..2 and sets that type's frames, speed, life and move mode for the level. frameCounter
     * holds back types 1 and 2 early in a level.
     */
    private void spawnRobot() {
        // Spawns only when there are no entities, or when at least one bossHealth entry is
        // positive. A call spawns at most one enemy, because it returns after the first free slot.
        if (!bossActive || bossActive && (bossHealth[0] > 0 || bossHealth[1] > 0 || bossHealth[2] > 0)) {
            // Only the first robotCapacity - 5 slots (35 of 43) are searched here. A slot counts
            // as free while its state is 0, so setting state below is what claims it.
            for (int q = 0; q < robotCapacity - 5; ++q) {
                if (robots[q].state == 0) {
                    // pick the edge of the world the enemy enters from
                    int edge = Robotron.random.nextInt() & 15;
                    // nextInt can be negative, so these give -511..511. The edge picked below then
                    // overrides one coordinate.
                    int spawnX = Robotron.random.nextInt() % worldWidth;
                    int spawnY = Robotron.random.nextInt() % worldHeight;
                    // Edges are chosen by bit priority: 0 or any odd value means top (9 in 16),
                    // then bit 1 bottom (4 in 16), bit 2 left (2 in 16), bit 3 right (1 in 16).
                    // Example: 6 is even with bit 1 set, so the robot starts below the bottom wall
                    // at y 532.
                    if (edge == 0) {
                        spawnY = 0;
                    } else if ((edge & 1) == 1) {
                        spawnY = 0;
                    } else if ((edge & 2) == 2) {
                        spawnY = worldHeight + 20;
                    } else if ((edge & 4) == 4) {
                        spawnX = -20;
                    } else if ((edge & 8) == 8) {
                        spawnX = worldWidth + 3;
                    }

                    robots[q].x = spawnX;
                    robots[q].y = spawnY;
                    robots[q].state = Actor.activeState;
                    int type;
                    // & 3 gives 0..3, and 3 folds into 0. Before the gates below, type 0 therefore
                    // comes up half the time and types 1 and 2 a quarter each.
                    if ((type = Robotron.random.nextInt() & 3) == 3) {
                        type = 0;
                    }

                    // Below type1Delay (1200) only type 0 spawns. Below type2Delay (2500) type 2
                    // is also held back, and type 2 further needs a nonzero robot2Types entry for
                    // the current level.
                    if (frameCounter < type1Delay && type > 0) {
                        type = 0;
                    }

                    if (frameCounter < type2Delay && type > 1) {
                        type = 0;
                    }

                    if (type == 2 && Robotron.robot2Types[Robotron.level - 1] == 0) {
                        type = 0;
                    }

                    // Each case reads speed, life and move mode from the level tables at [level -
                    // 1][type]; the bonuses add one to speed and life.
                    switch (type) {
                        case 0:
                            robots[q].setFramesAndSpeed(Robotron.robot0Frames, type, Robotron.robotSpeeds[Robotron.level - 1][type] + speedBonus, Robotron.robotLife[Robotron.level - 1][type] + toughnessBonus);
                            robots[q].moveMode = Robotron.robotMoveModes[Robotron.level - 1][type];
                            break;
                        case 1:
                            robots[q].setFramesAndSpeed(Robotron.robot1Frames, type, Robotron.robotSpeeds[Robotron.level - 1][type] + speedBonus, Robotron.robotLife[Robotron.level - 1][type] + toughnessBonus);
                            robots[q].moveMode = Robotron.robotMoveModes[Robotron.level - 1][type];
                            break;
                        case 2:
                            robots[q].setFramesAndSpeed(Robotron.robot2Frames, type, Robotron.robotSpeeds[Robotron.level - 1][type] + speedBonus, Robotron.robotLife[Robotron.level - 1][type] + toughnessBonus);
                            robots[q].moveMode = Robotron.robotMoveModes[Robotron.level - 1][type];
                            break;
                        default:
                            break;
                    }

                    // Counted here so the spawn gate in the play tick sees the new robot at once.
                    ++liveRobots;
                    return;
                }
            }

        }
    }

    /**
     * Places one robot of a given type at a world point. It is used when the body dies or when a
     * shot leg loses its foot. It skips the bossActive and frameCounter gates of spawnRobot(), and
     * type 2 gets moveMode 4 instead of the level table value.
     */
    private void spawnRobot(int x, int y, int type)
    {
        // The last five slots are reserved for the boss markers
        for(int i = 0; i < robotCapacity - 5; i++)
        {
            // A slot is free while state is 0; setting it to Actor.activeState marks it live,
            // and drawMinimap plots only entries holding exactly that value.
            if(robots[i].state != 0)
            {
                continue;
            }
            robots[i].x = x;
            robots[i].y = y;
            robots[i].state = Actor.activeState;
            // Level is 1-based here, so Robotron.level must be at least 1. A type other than 0 to
            // 2 still takes the slot and counts in liveRobots, but it gets no frames or state.
            switch(type)
            {
            case 0:
               
                robots[i].setFramesAndSpeed(Robotron.robot0Frames, type, Robotron.robotSpeeds[Robotron.level - 1][type] + speedBonus, Robotron.robotLife[Robotron.level - 1][type] + toughnessBonus);
                robots[i].moveMode = Robotron.robotMoveModes[Robotron.level - 1][type];
                break;

            case 1:
                
                robots[i].setFramesAndSpeed(Robotron.robot1Frames, type, Robotron.robotSpeeds[Robotron.level - 1][type] + speedBonus, Robotron.robotLife[Robotron.level - 1][type] + toughnessBonus);
                robots[i].moveMode = Robotron.robotMoveModes[Robotron.level - 1][type];
                break;

            case 2:
               
                robots[i].setFramesAndSpeed(Robotron.robot2Frames, type, Robotron.robotSpeeds[Robotron.level - 1][type] + speedBonus, Robotron.robotLife[Robotron.level - 1][type] + toughnessBonus);
                robots[i].moveMode = 4;
                break;
            }
            liveRobots++;
            break;
        }

    }

    /**
     * Rebuilds all 30 bullets as disabled and resets fireTimer, so the first shot comes on the
     * third fireBullet call. initLayout and every level start call it.
     */
    private void initBullets()
    {
        fireTimer = 0;
        for(int i = 0; i < bulletCapacity; i++)
        {
            bullets[i] = new Bouncer();
            Bouncer bullet = bullets[i];
            bullet.x = 0;
            bullet.enabled = 0;
            bullet.maxX = viewWidth;
            bullet.maxY = viewHeight;
        }

    }

    /**
     * Advances the shared fire rhythm and, on its firing step, launches one bullet from the first
     * free slot along dirX/dirY. With no free slot the shot is lost. The play tick calls it once,
     * plus twice more under the spread shot, and every call advances fireTimer.
     */
    private void fireBullet()
    {
        fireTimer++;
        // fireTimer cycles 0..3 and fires on 3. After initBullets resets it to 0, the third call
        // fires, then every fourth call.
        if(fireTimer > 3)
        {
            fireTimer = 0;
        }
        // Only every fourth call fires
        if(fireTimer != 3)
        {
            return;
        }
        for(int i = 0; i < bulletCapacity; i++)
        {
            if(bullets[i].enabled != 0)
            {
                continue;
            }
            // The muzzle is the hero's centre less 2, then 4 px further along the facing. Example:
            // facing (1, 1) from a hero at (100, 100) with a 16 x 18 image gives (110, 111).
            bullets[i].x = playerX + (Robotron.heroImages[0].getWidth() >> 1) - 2;
            bullets[i].y = playerY + (Robotron.heroImages[0].getHeight() >> 1) - 2;
            bullets[i].x += dirX << 2;
            bullets[i].y += dirY << 2;
            bullets[i].directionX = dirX;
            bullets[i].directionY = dirY;
            // Speed 5 on both axes, or 6 with speedBonus.
            bullets[i].speedX = 5 + speedBonus;
            bullets[i].speedY = 5 + speedBonus;
            bullets[i].enabled = 1;
            Bouncer bullet = bullets[i];
            // Every trail point starts at the muzzle, so a reused slot shows no trail from its
            // last flight.
            for(int k = 0; k < bullet.trailX.length; k++)
            {
                bullet.trailX[k] = bullet.x;
                bullet.trailY[k] = bullet.y;
            }

            // Health above 100 doubles shot power. paint also picks the bullet image and trail
            // colours from power.
            if(health > 100)
            {
                bullets[i].power = 2;
            } else
            {
                bullets[i].power = 1;
            }
            // Rebounding shots carry their own 30-tick timer, separate from reboundTimer.
            if(reboundTimer > 0)
            {
                bullets[i].rebounding = true;
                bullets[i].reboundTimer = 30;
            }
            break;
        }

    }

    /**
     * New Sprite objects, all starting free.
     */
    private void initDebris()
    {
        for(int i = 0; i < debrisCapacity; i++)
        {
            debris[i] = new Sprite();
        }

    }

    /**
     * Puts one piece in the first free debris slot. When all 25 are busy, the piece is dropped.
     */
    private void addDebris(Image image, int x, int y, int dirX, int dirY, int power)
    {
        for(int i = 0; i < debrisCapacity; i++)
        {
            // A slot is free while state is 0; with every slot busy the piece is dropped.
            if(debris[i].state != 0)
            {
                continue;
            }
            Sprite piece = debris[i];
            piece.image = image;
            piece.x = x;
            piece.y = y;
            piece.dirX = dirX;
            piece.dirY = dirY;
            // Each piece lives maxLife ticks.
            piece.life = piece.maxLife;
            piece.state = piece.activeState;
            // The stored power is always 1, whatever is passed in. The debris-kill code adds one
            // before scoring.
            debris[i].power = 1;
            break;
        }

    }

    private void initBlasts()
    {
        for(int i = 0; i < blastCapacity; i++)
        {
            blasts[i] = new ImageSprite();
        }

    }

    /**
     * A blast is placed only if x lies in 1..worldWidth - 11 and y in 1..worldHeight - 11, so
     * bodies at the walls leave no blast. Otherwise it takes the first free of the 15 slots, and
     * is dropped when all are busy.
     */
    private void addBlast(Image image, int x, int y)
    {
        if(x >= worldWidth - 10 || x <= 0) return;
        if(y >= worldHeight - 10 || y <= 0) return;
        
        for(int i = 0; i < blastCapacity; i++)
        {
            if(blasts[i].state != 0)
            {
                continue;
            }
            ImageSprite blast = blasts[i];
            blast.image = image;
            blast.x = x;
            blast.y = y;
            blast.fuse = blast.duration;
            blast.state = blast.activeState;
            break;
        }

    }

    /**
     * Draws a 32 x 32 radar in the top-right of the view at 1/16 scale (512 / 16 = 32), one pixel
     * per object. Robot y is shifted up by 32 first, so a robot at (256, 288) plots at (x + 16,
     * 16).
     */
    private void drawMinimap(Graphics g)
    {
        int x = viewWidth - 32;
        // The clip keeps dots outside the square from spilling into the HUD. It is reset to the
        // whole view before the border is drawn.
        g.setClip(x, 0, 32, 32);
        g.setColor(0x2200);
        g.fillRect(x, 0, 32, 32);
      
        g.setColor(0xff0000);
        for(int i = 0; i < robotCapacity; i++)
        {
            if(robots[i].state != Actor.activeState)
            {
                continue;
            }
            g.drawLine(x + (robots[i].x >> 4), (robots[i].y - 32) >> 4, x + (robots[i].x >> 4), (robots[i].y - 32) >> 4);
        }

        g.setColor(0x990000);
        for(int i = 0; i < blastCapacity; i++)
        {
            if(blasts[i].state != Actor.activeState)
            {
                continue;
            }
            g.drawLine(x + (blasts[i].x >> 4), blasts[i].y >> 4, x + (blasts[i].x >> 4), blasts[i].y >> 4);
        }

        for(int i = 0; i < debrisCapacity; i++)
        {
            if(debris[i].state != Actor.activeState)
            {
                continue;
            }
            g.drawLine(x + (debris[i].x >> 4), debris[i].y >> 4, x + (debris[i].x >> 4), debris[i].y >> 4);
        }

        if(batteryActive == 1)
        {
            g.setColor(0x9999);
            g.drawLine(x + (batteryX >> 4), batteryY >> 4, x + (batteryX >> 4), batteryY >> 4);
        }
        if(powerupVisible == 1)
        {
            g.setColor(0xffff);
            g.drawLine(x + (powerupX >> 4), powerupY >> 4, x + (powerupX >> 4), powerupY >> 4);
        }
        g.setColor(0xffff00);
        g.drawLine(x + (playerX >> 4), playerY >> 4, x + (playerX >> 4), playerY >> 4);
        // The sweep line shows only while laserSweeps is still 4.
        if(laserSweeps == 4)
        {
            g.setColor(0x0000ff);
            g.drawLine(x, sweepY >> 4, x + 32, sweepY >> 4);
        }

        // Bosses show as 3 x 3 squares centred on their position. A charging guard also gets its
        // beam line across the radar.
        if(bossActive && bossHealth[0] > 0)
        {
            g.setColor(0xff0000);
            g.fillRect(x - 1 + (bossX[0] >> 4), (bossY[0] >> 4) - 1, 3, 3);
            if(bossMode[0] == modeCharge)
            {
                g.drawLine(x + (bossX[0] >> 4), 0, x + (bossX[0] >> 4), 32);
            }
        }

        if(bossActive && bossHealth[1] > 0)
        {
            g.setColor(0xff0000);
            g.fillRect(x - 1 + (bossX[1] >> 4), (bossY[1] >> 4) - 1, 3, 3);
            if(bossMode[1] == modeCharge)
            {
                if(bossAxis[1] == 0)
                {
                    g.drawLine(x + (bossX[1] >> 4), 0, x + (bossX[1] >> 4), 32);
                } else
                {
                    g.drawLine(x, bossY[1] >> 4, x + 32, bossY[1] >> 4);
                }
            }
        }

        if(bossActive && bossHealth[2] > 0)
        {
            g.setColor(0xff0000);
            g.fillRect(x - 1 + (bossX[2] >> 4), (bossY[2] >> 4) - 1, 3, 3);
        }

        g.setClip(0, 0, viewWidth, viewHeight);
        g.setColor(0xffffff);
        g.drawRect(x, 0, 31, 31);
    }

    /**
     * Adds five fragments of random colour at a world point. Slots fill in order up to 240; after
     * that each new fragment overwrites a random slot and cuts an older one short.
     */
    private void spawnFragments(int x, int y)
    {
        for(int i = 0; i < 5; i++)
        {
            int color = Robotron.random.nextInt() & 0xffffff;
            if(fragmentCount < 240)
            {
                fragments[fragmentCount].spawn(x, y, color);
                fragmentCount++;
            } else
            {
                // Pool is full: reuse a random slot
                int slot = (Robotron.random.nextInt() & 0xff) % 240;
                fragments[slot].spawn(x, y, color);
            }
        }

    }

    /**
     * Clears the four per-player scores before a new set of rounds.
     */
    private void resetScores()
    {
        roundScores[0] = 0;
        roundScores[1] = 0;
        roundScores[2] = 0;
        roundScores[3] = 0;
    }

    /**
     * Ends the running round. It switches to state 4 (game over), stops the level music, plays the
     * game over tune once, vibrates, stores the round's score and advances currentRound. After the
     * last player it picks the winning round and drops Continue from the menu.
     */
    private void handleDeath()
    {
        // Every object touching the hero in the death frame calls this; only the first ends the round.
        if(Robotron.gameState == 4) return;
        clearKeys();
        
        backAction = 0;
        stopMusic();
        Robotron.gameState = 4;
        if(Robotron.soundEnabled)
        {
            stopMusic();
            loadMusic("/res/sounds/gameover");
            // Busy-waits until the player is prefetched, or returns at once when loading failed.
            do
            {
                if(isMusicReady())
                {
                    break;
                }
            } while(true);
            playMusic(1);
        }
        Robotron.vibrate(500);
        if(health <= 0)
        {
            // A spark marks the hero's death when health ran out. Leaving through the exit in a
            // multiplayer game also calls this method, without a spark.
            spawnSpark(playerX, playerY + 5);
        }
        // currentRound is the 1-based round being finished and roundCount the round count; each finished
        // round's result goes into roundScores[currentRound - 1].
        if(currentRound <= roundCount)
        {
            roundScores[currentRound - 1] = Robotron.score;
        }
        // Example with two players: the first call stores roundScores[0] and sets currentRound to
        // 2, so the screen shows Player 2 Next. The second call stores roundScores[1], sets 3, and
        // picks the winner.
        currentRound++;
        if(currentRound > roundCount)
        {
            if(roundCount == 1)
            {
                // A single player's best is simply the current score.
                bestScore = Robotron.score;
            } else
            {
                bestScore = roundScores[0];
            }
            bestRound = 1;
            if(roundCount > 1)
            {
                // Checks the slot of each round played. With >=, a tie goes to the later round.
                for(int i = 1; i < roundCount; i++)
                {
                    if(roundScores[i] >= bestScore)
                    {
                        bestScore = roundScores[i];
                        bestRound = i + 1;
                    }
                }
            }

            // Continue is withdrawn once every player has played.
            canContinue = false;
            selectedItem = 0;
            resetBar();
        }
        endScreenTimer = 0;
    }

    /**
     * Sizes the play view to the screen, capped at 176 x 220, and rebuilds everything that depends
     * on it: margins, camera limits, back buffer, text centres, hero and camera, bullets, map
     * cache and dialog. It must run before play or any dialog, since dialog is created only here.
     */
    public final void initLayout()
    {
       
        if(Robotron.screenWidth > 176)
        {
            viewWidth = 176;
        } else
        {
            viewWidth = Robotron.screenWidth;
        }
        if(Robotron.screenHeight > 220)
        {
            viewHeight = 220;
        } else
        {
            viewHeight = Robotron.screenHeight;
        }
        // Shift binds looser than minus, so this is (screen - view) / 2; a 240-wide screen with
        // the 176 cap gives 32. The horizontal margin goes into marginX and the vertical one into
        // marginY.
        marginX = Robotron.screenWidth - viewWidth >> 1;
        marginY = Robotron.screenHeight - viewHeight >> 1;
        minCameraX = 0;
        // -32 lets the top wall scroll down under the HUD strip.
        minCameraY = -32;
        maxCameraX = worldWidth - viewWidth;
        maxCameraY = worldHeight - viewHeight;
        // A new back buffer at view size; anything drawn into the old one is lost.
        backImage = Image.createImage(viewWidth, viewHeight);
        backGraphics = backImage.getGraphics();
        backGraphics.setColor(255, 255, 255);
        backGraphics.fillRect(0, 0, viewWidth, viewHeight);
        centerX = viewWidth >> 1;
        centerY = (viewHeight >> 1) - 30;
        gameOverX = centerX;
        // textBaseY is 35 px above centerY.
        textBaseY = centerY - 35;
        playerX = (worldWidth >> 1) - 8;
        playerY = (worldHeight >> 1) - 9;
        cameraX = (playerX + 8) - (viewWidth >> 1);
        // The extra -3 lifts the camera slightly; startLevel does not apply it.
        cameraY = (playerY + 9) - (viewHeight >> 1) - 3;
        clampCamera();
        initBullets();
        // Forces drawBackground to build a fresh map cache for the new view size.
        background = null;
        dialog = new Dialog(viewWidth, viewHeight, backGraphics, Robotron.font);
    }

    /**
     * Keeps the three marker slots past robotCapacity in step with the bosses, so the y sort
     * places each boss among the robots by its foot line. A marker is active while its boss lives.
     */
    private void updateBossMarkers()
    {
        for(int i = 0; i < 2; i++)
        {
            if(bossHealth[i] > 0)
            {
                // Marker entries live at robotCapacity, robotCapacity + 1 and robotCapacity + 2,
                // past the range spawnRobot and drawMinimap walk, so robots needs at least
                // robotCapacity + 3 entries.
                robots[robotCapacity + i].x = bossX[i];
                if(bossAxis[i] == 0)
                {
                    // +50 is the upright guard's full height; a guard lying sideways uses +25.
                    robots[robotCapacity + i].y = bossY[i] + 50;
                } else
                {
                    robots[robotCapacity + i].y = bossY[i] + 25;
                }
                robots[robotCapacity + i].state = Actor.activeState;
            } else
            {
                robots[robotCapacity + i].state = 0;
            }
        }

        if(bossHealth[2] > 0)
        {
            robots[robotCapacity + 2].x = bossX[2];
            // The marker y drops one limbLengths step while a leg is left and one more while a
            // foot is left, looked up through the level tables.
            if(bossLegHealth[0] == 0 && bossLegHealth[1] == 0)
            {
                robots[robotCapacity + 2].y = bossY[2] + 32;
            } else
            if(bossFootHealth[0] == 0 && bossFootHealth[1] == 0)
            {
                robots[robotCapacity + 2].y = (bossY[2] + 32) + Robotron.limbLengths[Robotron.robot1Types[Robotron.level - 1] - 1];
            } else
            {
                robots[robotCapacity + 2].y = ((bossY[2] + 32) + Robotron.limbLengths[Robotron.robot1Types[Robotron.level - 1] - 1]) + Robotron.limbLengths[Robotron.robot2Types[Robotron.level - 1] - 1];
            }
            robots[robotCapacity + 2].state = Actor.activeState;
        } else
        {
            robots[robotCapacity + 2].state = 0;
        }
    }

    /**
     * Draws guard 0 or 1: a beam across the whole view while charging, a three-layer outline
     * during the last 10 aim ticks, the guard image, and then either its shield caps or its health
     * bar. Nothing is drawn once the guard is dead.
     */
    private void drawGuard(Graphics g, int index)
    {
        if(!bossActive || bossHealth[index] <= 0)
        {
            return;
        }

        // bossAxis 0 means the entity stands upright (24x32 bounds, 24x50 extent); otherwise it
        // lies sideways with the same sizes swapped.
        if(bossAxis[index] == 0)
        {
            if(bossMode[index] == modeCharge)
            {
                // The beam is a fixed 22 px band with two inner bands jittered every frame. The
                // middle band starts 2..5 px inside and is 13..18 px wide, so the beam flickers.
                int x = (bossX[index] - cameraX) + 1;
                int y = 0;
                g.setColor(0x884400);
                g.fillRect(x, y, 22, viewHeight);
                g.setColor(0xbb6600);
                x += 2;
                x += Robotron.random.nextInt() & 3;
                int w = 18 - (Robotron.random.nextInt() & 0xf) % 6;
                g.fillRect(x, y, w, viewHeight);
                g.setColor(0xff8800);
                x += 2;
                w -= 4;
                x += Robotron.random.nextInt() & 3;
                w -= (Robotron.random.nextInt() & 0xf) % 8;
                g.fillRect(x, y, w, viewHeight);
            } else
            if(bossMode[index] == modeAim && bossModeTimer[index] <= 10)
            {
                g.setColor(0x550000);
                // Three nested rounded rectangles, outermost first.
                g.fillRoundRect((bossX[index] - cameraX) + 3, (bossY[index] - cameraY) - 5, 19, 42, 3, 3);
                g.setColor(0x994400);
                g.fillRoundRect((bossX[index] - cameraX) + 3, (bossY[index] - cameraY) - 3, 19, 38, 3, 3);
                g.setColor(0xff8800);
                g.fillRoundRect((bossX[index] - cameraX) + 6, (bossY[index] - cameraY) - 1, 13, 34, 3, 3);
            }
            g.drawImage(Robotron.bossImages[0], bossX[index] - cameraX, bossY[index] - cameraY, Graphics.LEFT | Graphics.TOP);
            // The level-1 arrow shows in one blink phase of four, and only while bossShield is not
            // positive.
            if(Robotron.level == 1 && bossShield[index] <= 0 && (frameCounter & 3) == 3)
            {
                g.drawImage(Robotron.redArrowImage, (bossX[index] - cameraX) + 12, ((bossY[index] - cameraY) + 50) - 15, Graphics.HCENTER | Graphics.TOP);
            }
            if(bossShield[index] > 0)
            {
                g.drawImage(Robotron.laserCapImages[0], (bossX[index] - cameraX) - 2, (bossY[index] - cameraY) - 2, Graphics.LEFT | Graphics.TOP);
                g.drawImage(Robotron.laserCapImages[1], (bossX[index] - cameraX) - 2, ((bossY[index] - cameraY) + 25) - 3, Graphics.LEFT | Graphics.TOP);
            } else
            {
                g.setColor(0xff00);
                // The bar is bossHealth[index] px wide and sits 7 px above the entity; it shows
                // only when no cap images are drawn.
                g.fillRect(bossX[index] - cameraX, (bossY[index] - cameraY) - 7, bossHealth[index], 3);
            }
            return;
        }

        // Sideways guard: the same drawing with width and height swapped, and the beam across the
        // whole view width.
        if(bossMode[index] == modeCharge)
        {
            int y = (bossY[index] - cameraY) + 1;
            int x = 0;
            g.setColor(0x884400);
            g.fillRect(0, y, viewWidth, 22);
            g.setColor(0xbb6600);
            y += 2;
            y += Robotron.random.nextInt() & 3;
            int h = 18 - (Robotron.random.nextInt() & 0xf) % 8;
            g.fillRect(0, y, viewWidth, h);
            g.setColor(0xff8800);
            y += 2;
            h -= 4;
            y += Robotron.random.nextInt() & 3;
            h -= (Robotron.random.nextInt() & 0xf) % 6;
            g.fillRect(0, y, viewWidth, h);
        } else
        if(bossMode[index] == modeAim && bossModeTimer[index] <= 10)
        {
            g.setColor(0x550000);
            g.fillRoundRect((bossX[index] - cameraX) - 5, (bossY[index] - cameraY) + 3, 42, 19, 3, 3);
            g.setColor(0x994400);
            g.fillRoundRect((bossX[index] - cameraX) - 3, (bossY[index] - cameraY) + 3, 38, 19, 3, 3);
            g.setColor(0xff8800);
            g.fillRoundRect((bossX[index] - cameraX) - 1, (bossY[index] - cameraY) + 6, 34, 13, 3, 3);
        }
        g.drawImage(Robotron.bossImages[1], bossX[index] - cameraX, bossY[index] - cameraY, Graphics.LEFT | Graphics.TOP);
        if(bossShield[index] > 0)
        {
            g.drawImage(Robotron.laserCapImages[2], (bossX[index] - cameraX) - 2, (bossY[index] - cameraY) - 2, Graphics.LEFT | Graphics.TOP);
            g.drawImage(Robotron.laserCapImages[3], ((bossX[index] - cameraX) + 25) - 3, (bossY[index] - cameraY) - 2, Graphics.LEFT | Graphics.TOP);
        } else
        {
            g.setColor(0xff00);
            g.fillRect(bossX[index] - cameraX, (bossY[index] - cameraY) - 7, bossHealth[index], 3);
        }
    }

    /**
     * Core box of the body used for touch damage, inset 2 px from the sides and 8 px from the top
     * of the 32 px body image.
     */
    private Box getBossHitbox()
    {
        return new Box(bossX[2] + 2, bossY[2] + 8, 28, 26);
    }

    /**
     * Body box used by bullets, feeding robots and the off-screen alert. Arm 0 moves it 8 right
     * and 8 up, and arm 1 another 8 right. With both arms it is (bossX[2] + 16, bossY[2] - 8, 32,
     * 36).
     */
    private Box getBossBounds()
    {
        Box box = new Box(bossX[2], bossY[2], 32, 36);
        if(bossArmHealth[0] > 0)
        {
            box.y -= 8;
            box.x += 8;
        }
        if(bossArmHealth[1] > 0)
        {
            box.x += 8;
        }
        return box;
    }

    /**
     * Guard image bounds: 24 x 32 upright, 32 x 24 sideways.
     */
    private Box getGuardBounds(int index)
    {
        Box box;
        if(bossAxis[index] == 0)
        {
            box = new Box(bossX[index], bossY[index], 24, 32);
        } else
        {
            box = new Box(bossX[index], bossY[index], 32, 24);
        }
        return box;
    }

    /**
     * Damage area of a guard. While charging, the beam spans the whole world along the guard's
     * axis; otherwise the area is the guard plus its 50-px long side. The hero takes beam damage,
     * and robots die in the beam, only during a charge.
     */
    private Box getGuardBeam(int index)
    {
        Box b;
        if(bossAxis[index] == 0)
        {
            if(bossMode[index] == modeCharge)
            {
                b = new Box(bossX[index], 0, 24, worldHeight);
            } else
            {
                b = new Box(bossX[index], bossY[index], 24, 50);
            }
        } else
        if(bossMode[index] == modeCharge)
        {
            b = new Box(0, bossY[index], worldWidth, 24);
        } else
        {
            b = new Box(bossX[index], bossY[index], 50, 24);
        }
        return b;
    }

    /**
     * Draws the map by blitting a cached image instead of the tiles. The cache starts on a 16 px
     * tile edge and is one tile wider than the view, so scrolling within a tile only moves the
     * blit. The top 32 rows are then filled for the HUD.
     */
    private void drawBackground(Graphics g)
    {
        // Example: cameraX 37 gives dx 5 and txt 32, so the cache drawn from world x 32 lands at
        // view x -5.
        int dx = cameraX & 0xf;
        // View row 32 shows world row cameraY + 32, the first row below the HUD. Example: cameraY
        // 100 gives dy 4, so the cache from world y 128 lands at view y 28.
        int dy = (cameraY + 32) & 0xf;

        int x = -dx;
        int y = 32 - dy;

        int txt = cameraX - dx;
        int tyt = (cameraY + 32) - dy;
        if(background == null)
        {
            background = Image.createImage(viewWidth + 16, viewHeight - 16);
            backgroundGraphics = background.getGraphics();
            drawMap(txt, tyt);
        }
        // Redraw the cached map only when the tile-aligned origin moves
        if(txt != cachedMapX || tyt != cachedMapY)
            drawMap(txt, tyt);
        g.drawImage(background, x, y, Graphics.LEFT | Graphics.TOP);
        g.setColor(0);
        g.fillRect(0, 0, viewWidth, 32);
    }


	/**
	 * Builds the frame in backGraphics. It touches the device screen g only to clear it and for
	 * the splash, then copies the buffer with the shake and margin offsets. Independent ifs on
	 * Robotron.gameState choose the layers, so several can stack. The menu with a game in progress
	 * but no saved level draws the live play field underneath. The title strip, soft-key hints and
	 * OK button go on top in later passes.
	 */
	public final void paint(Graphics g)
	{
	
		setFullScreenMode(true);
		
		// Everything is drawn to the back buffer first
		Graphics g2=backGraphics;
		g2.setClip(0,0,viewWidth,viewHeight);
		
		// Sound prompt
		if(Robotron.gameState==17)
		{
			
			// Sound prompt: the whole device screen is cleared first, since the view may be
			// smaller than it.
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0x00);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			drawBackground(g2);
			
			// Title strip
			g2.drawImage(Robotron.titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			
			// The font is shared by every screen, so each centered = true must be matched by a
			// reset to false, or later text stays centred.
			Robotron.font.centered = true;
			Robotron.font.drawText("Use Sound?", centerX, centerY + 10, g2);
			Robotron.font.drawText("* - Yes", centerX, centerY + 25, g2);
			Robotron.font.drawText("# - No", centerX, centerY + 35, g2);
			Robotron.font.centered = false;
			
			// Soft key hints for the yes and no answers
			g2.drawImage(Robotron.yesImage, 1 + Robotron.asterImage.getWidth(), viewHeight - Robotron.yesImage.getHeight() - 1, Graphics.LEFT | Graphics.TOP);						
			g2.drawImage(Robotron.asterImage,0, viewHeight - Robotron.yesImage.getHeight() - 1, Graphics.LEFT | Graphics.TOP);
			g2.drawImage(Robotron.noImage, (viewWidth - Robotron.noImage.getWidth()) - 1 - Robotron.hashImage.getWidth(), viewHeight - Robotron.noImage.getHeight() - 1, Graphics.LEFT | Graphics.TOP);
			g2.drawImage(Robotron.hashImage, viewWidth - Robotron.hashImage.getWidth(), viewHeight - Robotron.noImage.getHeight() - 1, Graphics.LEFT | Graphics.TOP);
				
			}
 					
		// Menus without a live play field behind them, and the settings screen, get the plain map.
		if((Robotron.gameState==1 &&!canContinue)||(Robotron.gameState==1 && canContinue && Robotron.hasSavedGame)||(Robotron.gameState==2))
			drawBackground(g2);
		
		// Main game play
		if((Robotron.gameState==3)||(Robotron.gameState==1 && canContinue && !Robotron.hasSavedGame))
		{
		
			// Layers from back to front: map, battery and power-up, particles, blasts, debris,
			// robots and bosses in y order, the hero unless facing up, bullets, the hero facing
			// up, sweep, shield ring, sparks, fragments, arena edges, boss alerts, HUD, dialog.
			drawBackground(g2);
			// Calc visible bounds to decide on what to draw
			minY=cameraY;
			maxY=cameraY+viewHeight+40;
			minX=cameraX-30;
			maxX=cameraX+viewWidth;
			
			if(batteryActive==1)
				g2.drawImage(Robotron.batteryImage, batteryX - cameraX, batteryY - cameraY, Graphics.LEFT|Graphics.TOP);
							
			if(powerupVisible==1)
				g2.drawImage(Robotron.powerupImages[powerupType], powerupX - cameraX,powerupY - cameraY, Graphics.LEFT|Graphics.TOP);
			
			for (int i = 0; i < particleCapacity; i++) {
				if(particles[i].stage>0)
					 particles[i].draw(g2, cameraX, cameraY);
			}
			
			for (int i = 0; i < blastCapacity; i++)
			{
				// Only draw visible blasts
				if((blasts[i].y > minY && blasts[i].y < maxY) &&
				(blasts[i].x > minX && blasts[i].x < maxX))
				{			
					if (blasts[i].state == blasts[i].activeState)
						g2.drawImage(blasts[i].image, blasts[i].x - cameraX, blasts[i].y - cameraY, Graphics.LEFT|Graphics.TOP);  
				}
			}			

			// Only draw visible bullets
			for (int i = 0; i < debrisCapacity; i++)
			{	
				if((debris[i].y > minY && debris[i].y < maxY) &&
				(debris[i].x > minX && debris[i].x < maxX))
				{
					if (debris[i].state == debris[i].activeState)
					g2.drawImage(debris[i].image, debris[i].x-cameraX, debris[i].y- cameraY, Graphics.LEFT|Graphics.TOP);
				}
			}
				
			// Draw robots and bosses in depth order, stopping at the first unused slot
			for (int i = 0; i < robotCapacity + 3 && robots[drawOrder[i]].y != 5000; i++)
			{
				// Indices below robotCapacity are robots. The three above are the boss markers,
				// which are drawn through the boss code.
				if (drawOrder[i] < robotCapacity)
				{	
					// A robot is drawn only on ticks where its state equals Actor.activeState.
					if (robots[drawOrder[i]].state == Actor.activeState )
					{
											
						if((robots[drawOrder[i]].y > minY && robots[drawOrder[i]].y < maxY) &&
						(robots[drawOrder[i]].x > minX && robots[drawOrder[i]].x < maxX))
						{
								
							// Shadow position depends on the part type of the robot
							int onSurface=-1;
							if(robots[drawOrder[i]].type==0)
								onSurface=Robotron.robot0Types[Robotron.level-1];
							else if(robots[drawOrder[i]].type==1)
								onSurface=Robotron.robot1Types[Robotron.level-1];
							else if(robots[drawOrder[i]].type==2)
								onSurface=Robotron.robot2Types[Robotron.level-1];
							
							// Example: a robot whose kind is 3 or 5, standing at (200, 300), gets
							// its shadow centred at (217, 305).
							if(onSurface==3||onSurface==5)
								drawShadow(g2, robots[drawOrder[i]].x + 17, robots[drawOrder[i]].y+5);
							else if(onSurface==1||onSurface==2)
								drawShadow(g2, robots[drawOrder[i]].x + 9, robots[drawOrder[i]].y);
							else if(onSurface==4)
								drawShadow(g2, robots[drawOrder[i]].x + 17, robots[drawOrder[i]].y);
							else if(onSurface==6)
								drawShadow(g2, robots[drawOrder[i]].x + 12, robots[drawOrder[i]].y);
								
							robots[drawOrder[i]].draw(g2);
							
						}						
					}
				}	
				else
				{
					// Bosses 0 and 1 go through drawGuard. Boss 2 is drawn inline below, and only
					// when bossActive is set.
					if(drawOrder[i] == robotCapacity && bossHealth[0] > 0)
						drawGuard(g2, 0);
												
					if(drawOrder[i] == robotCapacity + 1 && bossHealth[1] > 0)
						drawGuard(g2, 1);
						
					 if(bossActive && (bossHealth[2] > 0) && drawOrder[i] == robotCapacity + 2)
					 {
						// Body top-left in view pixels; every part below is placed relative to it.
						int xx = (bossX[2] - cameraX);
						int yy = (bossY[2] - cameraY);	
						
						// The shadows sit 4 pixels lower while bossFast is set or once
						// bossDashTick reaches 4.
						if(!bossFast &&bossDashTick<4)
						{
							// The shadows centre under the legs, 7 and 25 px right of the body, on
							// the marker's foot line set by updateBossMarkers.
							drawShadow(g2, (bossX[2] - 1)+8, robots[(robotCapacity + 2)].y+5);
							drawShadow(g2, (bossX[2] + 17)+8, robots[(robotCapacity + 2)].y+5);						
						}
						else
						{						
							drawShadow(g2, (bossX[2] - 1)+8, robots[(robotCapacity + 2)].y+9);
							drawShadow(g2, (bossX[2] + 17)+8, robots[(robotCapacity + 2)].y+9);						
						} 
						
						
						// jumpTable is indexed only while bossDashTick is below 4, which keeps the
						// index within its entries.
						if (bossMode[2] == modeMove && bossDashTick<4)
							yy=yy+jumpTable[bossDashTick];
						
						g2.drawImage(Robotron.bossImages[2], xx, yy, Graphics.LEFT | Graphics.TOP);
						
						// Show boss damage
						if (bossTargetY[2] < bossY[2] )
						{
							// The extra damage patch appears only while bossHeadHealth is not positive.
							// The core fill below is drawn whenever damage shows.
							if (bossHeadHealth <= 0)
							{
								// bossBodyIndex picks between two colour pairs for the damage
								// fills.
								if(Robotron.bossBodyIndex[Robotron.level-1] == 0)
									g2.setColor(0xBF, 0x00, 0x00);
								else
									g2.setColor(0x1B, 0x14, 0x64);
								g2.fillRect(xx + 11, yy + 1, 10, 7);
							}
							if(Robotron.bossBodyIndex[Robotron.level-1] == 0)
									g2.setColor(0xF6, 0x00, 0x00);
							else
									g2.setColor(0x2E, 0x14, 0x92);
								
							// Draw robot core if hit
								g2.fillRect(xx + 4, yy + 10, 24, 23);

						}
						// Iterate through boss parts, draw them, and show damage
						int pX = 0, pY = 0, w=0;
						int ww =0, hh =0, oC=0, dY=0;
						int oY=0;
						// Stays set once a part has been found, so later slots repeat the last part
						boolean doFill = false;
						
						// Placeholder only. im is replaced whenever doFill is set, so this image
						// is never drawn.
						Image im = Robotron.robot0Frames[0];
						
						// Slots 0 and 1 use bossArmHealth, slots 2 and 3 use bossLegHealth, and slots 4
						// and 5 use bossFootHealth. Part types run 1 to 6, matching the six entries of
						// hitWidths, and a type of 0 would index -1.
						for (int m = 5; m >=0 ; m--)
						{
							// Reset for each slot. Leg and foot parts of types 1, 2 and 4 use the
							// clipped squash below instead of the walk offset.
							boolean useSinglePass = false;
							if(m==0||m==1)
							{
								if(bossArmHealth[m] > 0)
								{
									doFill = true;
									// Example for part type 3 on arm 0: offset (-13, 8), with a 6
									// x 6 hit patch at (5, 9) inside the part.
									oY = partWalkOffsets[bossAnimFrame][m];
									pX = partOffsetsX[m][Robotron.robot0Types[Robotron.level - 1]-1];
									pY = partOffsetsY[m][Robotron.robot0Types[Robotron.level - 1]-1];
									w = partHitOffsetsX[Robotron.robot0Types[Robotron.level - 1]-1];
									ww = partHitOffsetsY[Robotron.robot0Types[Robotron.level - 1]-1];
									oC = hitWidths[Robotron.robot0Types[Robotron.level - 1]-1];
									dY = hitHeights[Robotron.robot0Types[Robotron.level - 1]-1];
									hh = hitColors[Robotron.robot0Types[Robotron.level - 1]-1];
									im = Robotron.bossImages[3];
									// Part types 3 and 5 emit particles while bossFast is set, 8
									// pixels right and 25 down from the part offset.
									if(Robotron.robot0Types[Robotron.level-1] == 3 || Robotron.robot0Types[Robotron.level-1] == 5)
									{
										if(bossFast==true)
										spawnParticle(bossX[2]+pX+8, bossY[2]+pY+25);
									}
								
								}
							
							}
							
							if(m==2||m==3)
							{
								if(bossLegHealth[m-2] > 0)
								{
									doFill = true;
									oY = partWalkOffsets[bossAnimFrame][m];
									pX = partOffsetsX[m][Robotron.robot1Types[Robotron.level - 1]-1];
									pY = partOffsetsY[m][Robotron.robot1Types[Robotron.level - 1]-1];
									w = partHitOffsetsX[Robotron.robot1Types[Robotron.level - 1]-1];
									ww = partHitOffsetsY[Robotron.robot1Types[Robotron.level - 1]-1];
									oC = hitWidths[Robotron.robot1Types[Robotron.level - 1]-1];
									dY = hitHeights[Robotron.robot1Types[Robotron.level - 1]-1];
									hh = hitColors[Robotron.robot1Types[Robotron.level - 1]-1];
									im = Robotron.bossImages[4];
									if(((Robotron.robot1Types[Robotron.level-1] == 3 || Robotron.robot1Types[Robotron.level-1] == 5)) )
									{
										if(bossFast==true)
										spawnParticle(bossX[2]+pX+8, bossY[2]+pY+25);
									}
									else if(Robotron.robot1Types[Robotron.level-1] == 4 || Robotron.robot1Types[Robotron.level-1] == 1 || Robotron.robot1Types[Robotron.level-1] == 2)
											useSinglePass=true;	
									
								}
							
							}
							if(m==4||m==5)
							{
								if(bossFootHealth[m-4] > 0)
								{
									doFill = true;
									oY = partWalkOffsets[bossAnimFrame][m];
									pX = partOffsetsX[m][Robotron.robot2Types[Robotron.level - 1]-1];
									pY = partOffsetsY[m][Robotron.robot2Types[Robotron.level - 1]-1];
									w = partHitOffsetsX[Robotron.robot2Types[Robotron.level - 1]-1];
									ww = partHitOffsetsY[Robotron.robot2Types[Robotron.level - 1]-1];
									oC = hitWidths[Robotron.robot2Types[Robotron.level - 1]-1];
									dY = hitHeights[Robotron.robot2Types[Robotron.level - 1]-1];
									hh = hitColors[Robotron.robot2Types[Robotron.level - 1]-1];
									im = Robotron.bossImages[5];
									if((Robotron.robot2Types[Robotron.level-1] == 4 || (Robotron.robot2Types[Robotron.level-1] == 1)||(Robotron.robot2Types[Robotron.level-1] == 2)))
									{
										useSinglePass=true;	
									}
								}
							
							}
								
							// Single pass parts are drawn in two clipped sections while the boss cycles
							
							if(doFill)
							{
							// Normal parts follow the walk offset oY. Their damage patch appears
							// only on ticks where the body's target lies above it.
							if(useSinglePass==false)
							{
								g2.drawImage(im, xx + pX, yy + pY + oY, Graphics.LEFT | Graphics.TOP);
								if (bossTargetY[2] < bossY[2] )
								{	
									g2.setColor(hh);	
									// Draw part damage rectangle hilite
									g2.fillRect(xx + pX + w, yy + pY + ww + oY, oC, dY);
								}
							}
							else
							{
								if (bossTargetY[2] < bossY[2] )
								{
									g2.setColor(hh);
								}
								// bossDashTick 0 or above 3 draws the part whole. Values 1 and 3
								// shift it 3 pixels, and 2 shifts it 6.
								if((bossDashTick>3||bossDashTick==0))	
								{
									g2.drawImage(im, xx + pX, yy + pY + oY, Graphics.LEFT | Graphics.TOP);
									if (bossTargetY[2] < bossY[2] )
									{
										// Draw highlight
										g2.fillRect(xx + pX + w, yy + pY + ww, oC, dY);
									}
								}
								
								// On ticks 1 and 3 the image is drawn in two clipped pieces that
								// leave out the 3 rows above its last 6, so the part looks 3 px
								// shorter. Tick 2 leaves out 6 rows the same way. Together with
								// jumpTable lifting the body, the parts squash while it hops.
								if((bossDashTick==1)||(bossDashTick==3))
								{
									
									// Draw the upper section, then the last 6 pixels shifted up by 3
									g2.setClip(xx + pX, yy + pY-3, im.getWidth(), im.getHeight() - 6);											
									g2.drawImage(im, xx + pX, yy + pY, Graphics.LEFT | Graphics.TOP);											
									g2.setClip(xx + pX, yy + pY - 3 + (im.getHeight() - 6), im.getWidth(), 6);								
									g2.drawImage(im, xx + pX, yy + pY - 3, Graphics.LEFT | Graphics.TOP);
									// Reset clip region to overlay damage	
									g2.setClip(0, 0, viewWidth, viewHeight);
									if (bossTargetY[2] < bossY[2] )
									g2.fillRect(xx + pX + w, yy + pY + ww, oC, dY);
								
								}								
						
								if (bossDashTick == 2)
								{											
									// Same as above, shifted up by 6
									g2.setClip(xx + pX, yy + pY - 6, im.getWidth(), im.getHeight() - 6);											
									g2.drawImage(im, xx + pX, yy + pY, Graphics.LEFT | Graphics.TOP);											
									g2.setClip(xx + pX, yy + pY - 6 + (im.getHeight() - 6), im.getWidth(), 6);								
									g2.drawImage(im, xx + pX, yy + pY - 6, Graphics.LEFT | Graphics.TOP);
									// Reset clip region to overlay damage	
									g2.setClip(0, 0, viewWidth, viewHeight);
									if (bossTargetY[2] < bossY[2] )
									g2.fillRect(xx + pX + w, yy + pY + ww, oC, dY);
								}						
							}
							}
							
						}			
					
						// The extra overlay image is offset by the shared static helmetOffsetX and
						// helmetOffsetY values.
						if (bossHeadHealth > 0)
						g2.drawImage(Robotron.bossImages[6], xx + helmetOffsetX, yy + helmetOffsetY, Graphics.LEFT | Graphics.TOP);

						// Draw health bar above the boss
						g2.setColor(0x00ff00);
						// The bar is bossHealth[2] pixels wide and 3 high, with its top 7 pixels
						// above the boss position.
						g2.fillRect(bossX[2] - cameraX, bossY[2] - cameraY - 7, bossHealth[2], 3);
					}
				}
			} 
			
			// Draw player
			if (dirY != -1)
			{
				// Shadow centred at (+8, +28), under the hero's feet.
				drawShadow(g2, playerX + 8, playerY + 28);				
				g2.drawImage(Robotron.heroImages[playerFrame], playerX - cameraX, playerY - cameraY, Graphics.LEFT | Graphics.TOP);
			}
				
			// Draw bullets with their trails
			for (int i = 0; i < bulletCapacity; i++)
			{	
				Bouncer bullet=bullets[i];
				if(bullet.enabled!=0)
				{
					// Three trail dots behind the bullet: 3 px at +1, then 1 px at +2 twice, using
					// entries 1..3 of its trail colours.
					int ss=1, ww=3;
					if(bullet.power==1)
						bullet.trailColors=bullet.normalTrailColors;
					else
						bullet.trailColors=bullet.poweredTrailColors;
					
					for(int m=0;m<3;m++)
					{		
						g2.setColor(bullet.trailColors[m+1]);
						g2.fillRoundRect((bullet.trailX[m]+ss)-cameraX,(bullet.trailY[m]+ss)-cameraY,ww, ww,ww,ww);
						
						if(ss<2)
							ss++;
						if(ww>1)
							ww-=2;
					}

					// Power 1 or 2 picks the bullet image.
					g2.drawImage(Robotron.bulletImages[bullet.power-1], bullet.x-cameraX, bullet.y-cameraY, Graphics.LEFT | Graphics.TOP);
				}
			}
						
			// Player facing up is drawn over the bullets
			if (dirY == -1)
			{
				drawShadow(g2, playerX + 8, playerY + 28);				
				g2.drawImage(Robotron.heroImages[playerFrame + 4], playerX - cameraX, playerY - cameraY, Graphics.LEFT | Graphics.TOP);
			}
			if(laserSweeps>0)
			{
			
			for(int i=0;i<3;i++)
			{	
			g2.setColor(sweepTrailColors[i]);
			// sweepTrail holds the world Y of each of the three flash lines.
			g2.drawLine(0, sweepTrail[i] - cameraY, viewWidth , sweepTrail[i] - cameraY);
			}
			
			g2.setColor(0x6666FF);
			g2.drawLine(0, sweepY - cameraY, viewWidth , sweepY - cameraY);
			
			}
			
			// Draw a coloured box around the player, blue for a positive shieldTimer and red for a negative one
			if (shieldTimer > 0)
			{
				g2.setColor(0x88cc);
				g2.drawRoundRect(playerX - 3 - cameraX, playerY - 3 - cameraY, Robotron.heroImages[0].getWidth() + 6, Robotron.heroImages[0].getHeight() + 6, Robotron.heroImages[0].getWidth(), Robotron.heroImages[0].getHeight());
			}
			if (shieldTimer < 0)
			{
				g2.setColor(0xaa0000);
				g2.drawRoundRect(playerX - 3 - cameraX, playerY - 3 - cameraY, Robotron.heroImages[0].getWidth() + 6, Robotron.heroImages[0].getHeight() + 6, Robotron.heroImages[0].getWidth(), Robotron.heroImages[0].getHeight());
			}
			
			drawSparks(g2);	
			
			if(fragmentCount>0)
			drawFragments(g2);
							
			// Advance the light strip colour cycle
			paletteIndex++;
			// Masking keeps paletteIndex in 0 to 3, the four entries of palette. For example, 3 + 1
			// = 4 becomes 0.
			paletteIndex&=0x03;
						
			// Draw the arena edges with their cycling light strip
			int xx = cameraX & 31;			
			// Edge tiles repeat every 32 px along the top and bottom. These values are the
			// camera's offsets inside one tile, so the edges scroll with the map.
			int yy = (cameraY+32) & 15;
			
			// Offsets used to draw the edges
			int offX=-xx;
			int offY=-yy+32;
			int n=paletteIndex;
			// The top wall is in view when world y 0 lies less than 15 px below the HUD line.
			// Example: cameraY -20 gives yy 12 and offY 20, which is exactly where world y 0
			// appears (0 minus -20).
			if((cameraY+32)<15)
			{	
			offX-=16;												
			for (; offX < viewWidth; offX += 32)
			{
			 g2.drawImage(Robotron.edgeImages[1], offX, offY , Graphics.LEFT | Graphics.TOP);
			 
			// With the exit open, the top strip gets no light line.
			if(exitOpen==false)
			{
			g2.setColor(palette[n]);

			// Each tile steps one palette entry, so the colours appear to run along the strip as
			// paletteIndex advances.
			n++;
			n&=0x03;
			
			g2.drawLine(offX,offY + 15, offX + 32, offY + 15);
			}
			}
			}
			else if((cameraY)> ((worldHeight - viewHeight)-16) )
			{
			// Bottom wall: offY is world y worldHeight - 16 converted to view pixels. Example: at
			// cameraY 292, the limit for a 220 view, it is 204.
			offX-=16;		
			int offY2=viewHeight-16;									
			offY2-=(cameraY  - (worldHeight-viewHeight));
			offY=offY2;
			n=paletteIndex;
			for (; offX < viewWidth; offX += 32)
			{
			 g2.drawImage(Robotron.edgeImages[5], offX, offY , Graphics.LEFT | Graphics.TOP);
			 	g2.setColor(palette[n]);
			n++;
			n&=0x03;
			g2.drawLine(offX,offY, offX + 32, offY);
			
			}
			}
			
			// Side walls repeat every 32 px vertically; their horizontal offset uses a 16-px
			// period.
			xx = (cameraX) & 15;			
			yy = (cameraY+32) & 31;
				
			// Left wall, drawn when world x 0 lies less than 15 px right of the view edge. Corner
			// pieces are added at the ends when the top or bottom wall is also in view.
			if(cameraX<15)
			{			
			offY=-(yy)+32;
			offX=-xx;
			offY-=16;		
			n=paletteIndex;
			for (; offY < viewHeight; offY += 32)
			{
			 g2.drawImage(Robotron.edgeImages[7], offX, offY , Graphics.LEFT | Graphics.TOP);
			 	g2.setColor(palette[n]);
			n++;
			n&=0x03;
			g2.drawLine(offX+15,offY, offX+15, offY + 32);
			}
			
			if((cameraY+32)<15)
			 g2.drawImage(Robotron.edgeImages[0], offX,-(yy)+32 , Graphics.LEFT | Graphics.TOP);
			 else if(cameraY >=((worldHeight - viewHeight-15)) )
			 {
			 	
			 g2.drawImage(Robotron.edgeImages[6], offX, offY-32 , Graphics.LEFT | Graphics.TOP);
			 }
			
			}
			else if((cameraX) > ((worldWidth - viewWidth)-16) )
			{
			// Right wall: offX is world x worldWidth - 16 converted to view pixels. Example: at
			// cameraX 336, the limit for a 176 view, it is 160.
			int offX2=viewWidth-16;									
			offX2-=(cameraX  - (worldWidth-viewWidth));	
			offX=offX2;		
			offY=-yy;
			offY-=16;										
			n=paletteIndex;
			for (; offY < viewHeight; offY += 32)
			{
			 g2.drawImage(Robotron.edgeImages[3], offX, offY , Graphics.LEFT | Graphics.TOP);
			 g2.setColor(palette[n]);
			n++;
			n&=0x03;
			g2.drawLine(offX,offY, offX, offY + 32);
			}
			if((cameraY+32)<15)
			 g2.drawImage(Robotron.edgeImages[2], offX,-(yy)+32 , Graphics.LEFT | Graphics.TOP);
			 else if(cameraY >=((worldHeight - viewHeight-15)) )
			 {
			 	
			 g2.drawImage(Robotron.edgeImages[4], offX, offY-32 , Graphics.LEFT | Graphics.TOP);
			 }
			
			}
			// Show an alert icon at the screen edge for each boss that is not on the screen
			if(bossActive)
			{				
				// A boss out of view gets an alert icon pinned to the view edge nearest it, never
				// above the HUD at y 32. Example: a guard left of the view whose y is in view
				// shows at x 0 on its own row.
				int x=0;
				int y=0;		
				
				// The view in world coordinates. A boss whose box overlaps it needs no alert.
				Box bb=new Box(cameraX, cameraY, viewWidth, viewHeight);
				for(int index =0; index<3;index++)							
				{			
					if(index<2)
					{				
					if(bossHealth[index]>0)
					{
						
					if(Collision.intersects(bb, getGuardBounds(index)))
					continue;					
						
					if(bossX[index] < cameraX)
					x=0;
					else if(bossX[index] > cameraX + viewWidth - 11)
					x=viewWidth - 11;
					else
					x=bossX[index] - cameraX;	
										
					if(bossY[index] < cameraY + 32)
					y=32;
					else if(bossY[index] > cameraY + viewHeight - 11)
					y=viewHeight - 11;
					else
					y=bossY[index] - cameraY;	
					
					g2.drawImage(Robotron.alertImage, x , y , Graphics.LEFT | Graphics.TOP);
					}
					}
					else if(bossHealth[index] > 0)
					{
											
					if(Collision.intersects(bb, getBossBounds()))
					continue;									
												
					if(bossX[index] < cameraX)
					x=0;
					else if(bossX[index] > cameraX + viewWidth)
					x=viewWidth - 10;
					else
					x=bossX[index] - cameraX;	
										
					if(bossY[index] < cameraY + 32)
					y=32;
					else if(bossY[index] > cameraY + viewHeight)
					y=viewHeight - 10;
					else
					y=bossY[index] - cameraY;	
				
					g2.drawImage(Robotron.alertImage, x , y , Graphics.LEFT | Graphics.TOP);
					}
				} 
			}
			
			// Blink the arrow while the level is loaded
			if (exitOpen&&((frameCounter & 3) == 3) )
			{
			   	// frameCounter & 3 equals 3 on one value in four, so the arrow shows a quarter of
			   	// the time.
			   	g2.drawImage(Robotron.redArrowImage, viewWidth >> 1, 33 , Graphics.TOP | Graphics.HCENTER);
			}
			
			// Black background for HUD
			g2.setColor(0x000000);
			g2.fillRect(0, 0, viewWidth, 32) ;
								
			// Hard border for HUD
			g2.setColor(0xffffff);
			g2.drawRect(0, 0, viewWidth - 1, 31);
						
			// Draw Energy BKG
			g2.setColor(0x4400);
			// The background bar is 100 pixels wide at x = 3. The health bar at x = 2 is health
			// pixels wide, one pixel per point.
			g2.fillRect(3, 3, 100, 3) ;
											
			// Draw player health
			if(health >100)
			{
			g2.setColor(0x88cc);
			}
			else if(health <25)
			{	
			g2.setColor(0xaa0000);
			}
			else
			{
			g2.setColor(0x00cc00);	
			}
			
			// One pixel per health point, so above 100 the bar runs past its background.
			g2.fillRect(2, 2, health , 3) ;
							
			// Draw charge BKG	
			g2.setColor(0x000066);
			g2.fillRect(3, 8, 100, 3);			
								
			// Draw power-up charge
			if(powerupCharge>0 )
			{
				g2.setColor(0x4444FF);
				// Charge 0..100, one pixel per point.
				g2.fillRect(2, 7, powerupCharge, 3);
			}			
			
			
			// Score, Kills, Level		
					
			Robotron.font.drawText("Score " + Robotron.score, 1, 14, g2);	
			Robotron.font.drawText("Kills " + killCount, 1 , 23, g2);	
						
			drawMinimap(g2);
				
			drawPowerupSlots(g2);		
												
			// rightAligned is shared font state, reset right after the level label.
			Robotron.font.rightAligned=true;		
			Robotron.font.drawText("L" + Robotron.level, viewWidth - 33, 23, g2);	
			Robotron.font.rightAligned=false;		
								
			Dialog box=this.dialog;
						
			// Show the sliding help message box
			if(dialogOpen && Robotron.gameState != 1 )
			{					
				// slideOffset grows to 14 as the dialog opens and shrinks as it closes; at 0
				// nothing is drawn.
				if(dialog.slideOffset>0)
				{					
				// The clip is slideOffset * 2 + 1 rows centred on box.y. For example,
				// slideOffset = 5 clips from y - 5 with height 11.
				box.backGraphics.setClip(0,box.y-(box.slideOffset),box.width, ((box.slideOffset<<1)+1) );
				box.bufferGraphics.setColor(0x00);
				// Row 14 of the dialog buffer is its centre line. The fill and the two 1-px lines
				// open out from it by slideOffset rows each way.
				box.bufferGraphics.fillRect(0,14-(box.slideOffset),box.width,(box.slideOffset<<1));
				
				box.font.centered = true;
			
					
				// Three text lines at buffer rows 2, 10 and 18, so each shows fully only once
				// slideOffset has opened past it.
				box.font.drawText(box.lines[0], box.x, 2, box.bufferGraphics);
				box.font.drawText(box.lines[1], box.x, 10, box.bufferGraphics);
				box.font.drawText(box.lines[2], box.x, 18, box.bufferGraphics);
				
				box.bufferGraphics.setColor(0xffffff);
				box.bufferGraphics.fillRect(0,14-box.slideOffset,box.width,1);
				box.bufferGraphics.fillRect(0,14+box.slideOffset,box.width,1);
						
				box.font.centered = false;
				
				// The buffer is drawn 14 rows up, so its row 14 lands on box.y.
				box.backGraphics.drawImage(box.image, 0, box.y - 14, Graphics.TOP | Graphics.LEFT);
				box.backGraphics.setClip(0,0,box.width,box.height);
				
				}
			}
		 }

		// Credits screen
		if(Robotron.gameState==12)
		{
			drawBackground(g2);
			
			Robotron.font.centered = true;	
			Robotron.font.drawText("Design, Code, GFX:", centerX, (centerY) - 10, g2);
			Robotron.font.drawText("Alex Moreno", centerX, (centerY) - 1, g2);
			Robotron.font.drawText("Robots: Sam",centerX, (centerY) + 14, g2);
			Robotron.font.drawText("Sound: Tonewright",centerX, (centerY) + 29, g2);
			Robotron.font.drawText("Copyright 2007",centerX, (centerY) + 45, g2);
			Robotron.font.drawText("www.arcadesite.example",centerX, (centerY) + 55, g2);
			Robotron.font.centered = false;
			
		}
		
		// Prize promotion screen
		if(Robotron.gameState==22)
		{
			drawBackground(g2);
			Robotron.font.centered = true;	
			Robotron.font.drawText("Kill One Million", centerX, (centerY) - 10, g2);
			Robotron.font.drawText("Robots to win a phone!", centerX, (centerY) - 1, g2);
			Robotron.font.drawText("Full Terms and", centerX, (centerY) + 14, g2);
			Robotron.font.drawText("Conditions at:", centerX, (centerY) + 24, g2);
			Robotron.font.drawText("www.arcadesite.example", centerX, (centerY) + 39, g2);
			Robotron.font.drawText("Good Luck!", centerX, (centerY) + 55, g2);
			Robotron.font.centered = false;	
			
		}		
		
		// Help pages
		if(Robotron.gameState==11)
		{
			drawBackground(g2);
			Robotron.font.centered = true;
			
			// Shifted up 10 for the page text and put back before Press Fire, so the shared field
			// is unchanged after paint.
			centerY-=10;
			switch(helpPage)
			{
			case 0:
			Robotron.font.drawText("One Million Robots", centerX, centerY, g2);
			Robotron.font.drawText("Have Landed!", centerX, centerY + 10, g2);
			Robotron.font.drawText("Gotta kill 'em all!", centerX, centerY + 20, g2);
			Robotron.font.drawText("Save the human race", centerX, centerY + 35, g2);
			Robotron.font.drawText("from the AI scum", centerX, centerY + 45, g2);
			Robotron.font.drawText("and their bosses!", centerX, centerY + 55, g2);
			break;
			case 1:
			Robotron.font.drawText("Use the number pad",centerX, centerY, g2);
			Robotron.font.drawText("or stick to move.",centerX, centerY + 10, g2);
			Robotron.font.drawText("Choose from Normal",centerX, centerY + 25, g2);
			Robotron.font.drawText("or Alt controls.",centerX, centerY + 35, g2);		
			Robotron.font.drawText("Press 5 to use", centerX, centerY + 50, g2);					
			Robotron.font.drawText("power ups.",centerX, centerY + 60, g2);
			
			break;
			case 2:
			Robotron.font.drawText("Health Bar:",centerX, centerY, g2);			
			g2.setColor(0x4400);
			// The sample bars copy the HUD layout: a 100 px background one pixel right and down,
			// and a 50 px bar standing for half health or half charge.
			g2.fillRect((centerX-(50 -1)),  centerY + 9 , 100, 3) ;
			g2.setColor(0x00cc00);
			g2.fillRect((centerX-50),  centerY + 8 , 50, 3) ;
			Robotron.font.drawText("Power-up Bar:",centerX, centerY + 15, g2);
			g2.setColor(0x000066);
			g2.fillRect((centerX-(50 -1)),  centerY + 24 , 100, 3);			
			g2.setColor(0x4444FF);
			g2.fillRect((centerX-50),  centerY + 23 , 50, 3);
			Robotron.font.drawText("Radar: Yellow dot",centerX, centerY + 30, g2);
			Robotron.font.drawText("is you, Blue dot",centerX, centerY + 40, g2);
			Robotron.font.drawText("is collectable,",centerX, centerY + 50, g2);
			Robotron.font.drawText("Red dots are baddies!",centerX, centerY + 60, g2);
			break;
			case 3:
			g2.drawImage(Robotron.batteryImage, centerX-62, centerY +9, Graphics.LEFT | Graphics.TOP);				
			Robotron.font.drawText("Collect batteries for",centerX, centerY, g2);
			Robotron.font.drawText("Extra Health.",centerX, centerY + 10, g2);
			g2.drawImage(Robotron.powerupImages[0], centerX-62, centerY + 44, Graphics.LEFT | Graphics.TOP);				
			Robotron.font.drawText("Earn power-ups by",centerX, centerY + 35, g2);
			Robotron.font.drawText("causing chain",centerX, centerY + 45, g2);	
			Robotron.font.drawText("reactions!",centerX, centerY + 55, g2);						
			break;
			case 4:
			Robotron.font.drawText("Multiplayer games",centerX, centerY, g2);
			Robotron.font.drawText("are played over",centerX, centerY + 10, g2);
			Robotron.font.drawText("one level.",centerX, centerY + 20, g2);
			Robotron.font.drawText("More levels",centerX, centerY + 40, g2);
			Robotron.font.drawText("can still be",centerX, centerY + 50, g2);
			Robotron.font.drawText("unlocked!",centerX, centerY + 60, g2);
			break;
			case 5:
			Robotron.font.drawText("Version 1.0", centerX, centerY, g2);					
			Robotron.font.drawText("For help, see", centerX, centerY + 35, g2);			
			Robotron.font.drawText("www.arcadesite.example", centerX, centerY + 45, g2);			
			Robotron.font.drawText("Copyright 2007", centerX, centerY + 55, g2);			
			break;		
			}
			
			centerY+=10;
			Robotron.font.drawText("Press Fire", centerX, (centerY) + 70, g2);
			Robotron.font.centered = false;	
			
		}
					
		
		if(Robotron.gameState==10)
		{
			drawBackground(g2);
			paintTopScores(g2);
		}

		if(Robotron.gameState==20)
		{
			drawBackground(g2);
			paintAwards(g2);
		}	

		if(Robotron.gameState==18)
		{
			drawBackground(g2);
			paintOptions(g2);
		}	
		
		// Draw title strip over the menu screens
		if(Robotron.gameState==1||Robotron.gameState==2||
		Robotron.gameState==11||Robotron.gameState==18||
		Robotron.gameState==10||Robotron.gameState==20||Robotron.gameState==12||Robotron.gameState==22)
		{	
				
			// Title strip
			g2.drawImage(Robotron.titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			
			// The menu and settings lists are drawn over the title strip.
			if(Robotron.gameState==1)
				paintMenu(g2);
				
			if(Robotron.gameState==2)				
				paintSettings(g2);			
		}
		
		// Draw game over screen after player killed
		if(Robotron.gameState==4)
		{
			
			// Game over: map, optional score panel, sparks and fragments, the game over image,
			// then the score lines.
			drawBackground(g2);			

			// On screens at least 160 high, a score panel fills the top 41 rows. It reads roundScores[0]
			// to roundScores[3], so roundScores needs at least four entries.
			if (Robotron.screenHeight >= 160)
			{
			// Score background
			g2.setColor(0x000000);
			g2.fillRoundRect(0,0,(viewWidth-1), 40,2,2) ;

			// Score border
			g2.setColor(0x00ffffff);
			g2.drawRoundRect(0,0,(viewWidth-1), 40,2,2) ;			
		 	
			// Draw player scores				
		 	Robotron.font.drawText("P1: " + roundScores[0], 2, 2, g2);				
			Robotron.font.drawText("P2: " + roundScores[1], 2, 11, g2);
			Robotron.font.drawText("P3: " + roundScores[2], 2, 20, g2);
			Robotron.font.drawText("P4: " + roundScores[3], 2, 29, g2);
			
			// Draw high scores
			Robotron.font.drawText("TOP SCORES", (viewWidth>>1), 2, g2);
			Robotron.font.drawText("1: " + Robotron.highScores[0], (viewWidth>>1), 11, g2);				
			Robotron.font.drawText("2: " + Robotron.highScores[1], (viewWidth>>1), 20, g2);
			Robotron.font.drawText("3: " + Robotron.highScores[2], (viewWidth>>1), 29, g2);

			}
			
			drawSparks(g2);	
			
			if(fragmentCount>0)
			drawFragments(g2);
			
			// Draw game over machine
			g2.drawImage(Robotron.gameOverImage, gameOverX , 45, Graphics.TOP | Graphics.HCENTER);
			
			// Full score board on screens tall enough for its last line, which ends at row 177
			if (Robotron.screenHeight >= 177)
			{
			// Tall screens use fixed rows from 75 to 169 below the image drawn at y 45.
			Robotron.font.centered = true;							
			Robotron.font.drawText("Final Score", centerX , 75, g2);
			Robotron.font.drawText(Robotron.score + "", centerX, 85, g2);
			
			// Show multiplayer score board
			if (roundCount > 1 && currentRound <= roundCount)
			Robotron.font.drawText("Player " + currentRound + " Next", centerX, 100, g2);
			
			// After the last round, the winner and each player's score are listed 10 px apart from
			// row 115.
			if (roundCount > 1 && currentRound > roundCount)
			{
			Robotron.font.drawText("Player " + bestRound + " Wins!", centerX, 100, g2);					
			 				
			for (int i = 0; i < roundCount; i++)					
			Robotron.font.drawText("P" + (i+1) + " : " + roundScores[i], centerX, 115 + (i*10), g2);								
			}
			
			// Replay and hi score options only once every player has played
			if (roundCount == 1 || currentRound > roundCount)
			{
			Robotron.font.drawText("0: Quick Restart", centerX, 160, g2);
			Robotron.font.drawText("5: Enter Hi-Score", centerX, 169, g2);
			}
			Robotron.font.centered = false;	
			}
			else
			{
			// Small screens stack the score lines under the game over image, starting at textBaseY
			// plus the image height.
			int yPos=textBaseY + Robotron.gameOverImage.getHeight();
			Robotron.font.centered = true;					
			Robotron.font.drawText("Score " + Robotron.score, centerX, (yPos), g2);	
			if(roundCount>1 && currentRound<=roundCount)					
			Robotron.font.drawText("Player " + currentRound + " Next", centerX,  centerY+35, g2);
			
			if(roundCount>1 && currentRound>roundCount)					
			{	
			Robotron.font.drawText("Player " + bestRound + " Wins!", centerX,  yPos+7, g2);	
			 			
			for(int i=0; i<roundCount;i++)
			{		
			// 8 px per player: player i is drawn at yPos + 16 + 8i.
			Robotron.font.drawText("P"+ (i + 1) +" : " + roundScores[i], centerX,  yPos+16+(i<<3), g2);	

			}																			
										
			}										
			// The replay and hi-score hints show only when no player is still waiting for a turn.
			if(roundCount==1 || currentRound>roundCount)					
			{	
			Robotron.font.drawText("0:Replay - 5:Hi Score", centerX , (yPos + 49), g2);								
			}
			Robotron.font.centered = false;	
			}									
						 
			// Draw kill count
			Robotron.font.drawText("K: " + killCount, (1) , (viewHeight - 9), g2);	
		}
		
		if(Robotron.gameState==14)
		{		
		
		drawBackground(g2);
		Robotron.font.centered = true;
		Robotron.font.drawText("Uploading...", centerX, centerY , g2);
		Robotron.font.centered = false;
				
		}
					
		// The centre button image shows in every state except play, the sound prompt, uploading
		// and the splash. During play it shows only while the dialog is fully open and is not the
		// loading dialog.
		if((Robotron.gameState!=3 && Robotron.gameState!=17 && Robotron.gameState!=14 && Robotron.gameState!=9)||
		(Robotron.gameState==3 && dialog.state==2 && !levelLoadPending))
		g2.drawImage(Robotron.buttonImage, (viewWidth>>1) , viewHeight - 12, Graphics.HCENTER | Graphics.TOP);
		
		
		// Clear entire device screen
		if(this.needsClear)
		{
			// Full-screen clear requested through needsClear, covering the margins and the shake.
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0x00);
			g.fillRect(0, 0, getWidth(), getHeight());			
			needsClear=false;
		}
		
		// Display splash logo
		if(Robotron.gameState==9)
		{	
			// Splash: the device screen is filled in full and the splash image is drawn into the
			// view.
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			if(Robotron.splashImage!=null)
			g2.drawImage(Robotron.splashImage,(viewWidth>>1),(viewHeight>>1),
			Graphics.HCENTER|Graphics.VCENTER);

			// On a canvas taller than Robotron.screenHeight, the rows below it get their own fill.
			if(getHeight()>Robotron.screenHeight)
			{
			g.setClip(0, Robotron.screenHeight-1, getWidth(), getHeight()- Robotron.screenHeight+1);
			g.setColor(255, 255, 255);
			g.fillRect(0, Robotron.screenHeight-1, getWidth(), getHeight()- Robotron.screenHeight+1);
			g.setClip(0,0,getWidth(),getHeight());
			}
		}
				
		if(backAction>0)
		{
			// backAction is 1-based, so softKeyImages is read at backAction - 1. The label sits left
			// of the hash key image at the bottom right.
			g2.drawImage(
				Robotron.softKeyImages[backAction-1],
				( viewWidth- (Robotron.softKeyImages[backAction-1].getWidth()+1)-Robotron.hashImage.getWidth()),
				( viewHeight - (Robotron.softKeyImages[backAction-1].getHeight()+1)),
				Graphics.LEFT | Graphics.TOP);
			
			g2.drawImage(
				Robotron.hashImage,
				 viewWidth - Robotron.hashImage.getWidth(),
				 viewHeight - (Robotron.hashImage.getHeight()+1),
				Graphics.LEFT | Graphics.TOP);
		}
		
		if(Robotron.gameState==1||Robotron.gameState==18
		||Robotron.gameState==2)
		{	
			// Show ok button
			g2.drawImage(
				Robotron.okImage,
				1,
				viewHeight - 8,
				Graphics.LEFT | Graphics.TOP);
			
		}		
		
		// Copy the back buffer to the screen
		g.drawImage(backImage, shakeX+marginX, shakeY+marginY, Graphics.TOP | Graphics.LEFT);
		
	}


    /**
     * Draws the new-game settings: three headings, the bar under the selected row, and the four
     * row values. Called only in state 2, where selectedItem is 0..3.
     */
    private void paintSettings(Graphics gr)
    {
        Robotron.font.centered = true;
        String[] menuLabels = settingsLabels;
        int[] rowOffsets = settingsRowOffsets;
        int listY = baseY;
        // As in the other menus, the list top follows centerY when that is lower.
        if(centerY>baseY)
        {
            listY=centerY;
        }
        Robotron.font.drawText("Players", centerX, listY, gr);
        Robotron.font.drawText("Level", centerX, listY + 22, gr);
        Robotron.font.drawText("Difficulty", centerX, listY + 44, gr);
        // Assumes selectedItem is a valid index here, since -1 has no branch.
        drawBar(rowOffsets[selectedItem] + listY - 1, gr);
        for(int i = 0; i < menuLabels.length; i++)
            Robotron.font.drawText(menuLabels[i], centerX, rowOffsets[i] + listY, gr);

        Robotron.font.centered = false;

    }
    /**
     * Restarts the highlight bar at 2 px so it grows out to the new entry. animateBar sets the
     * target again on every tick.
     */
    private void resetBar()
    {
        barWidth= 2;
        if(Robotron.gameState==1)
            {
                if(selectedItem>=0)
                    barTargetWidth= menuItemWidths[selectedItem]+4;
                // 68 is the fixed bar width for Continue.
                if(selectedItem==-1)
                    barTargetWidth= 68;
            }
                else if(Robotron.gameState==18){
                        if(selectedItem>=0)
                            barTargetWidth= optionWidths[selectedItem]+4;
                        }
    }
    // moves the highlight bar width towards its target in steps of 8
    private void animateBar()
    {
        // The target follows the selection each tick: the current screen's width table entry plus
        // 4.
        if(Robotron.gameState==1)
        {
            if(selectedItem>=0)
                barTargetWidth= menuItemWidths[selectedItem]+4;
            if(selectedItem==-1)
                barTargetWidth= 68;
        }
            else if(Robotron.gameState==18){
                if(selectedItem>=0)
                    barTargetWidth= optionWidths[selectedItem]+4;
            }
            else if(Robotron.gameState==2){
                        if(selectedItem>=0)
                            barTargetWidth= settingsWidths[selectedItem]+4;
                        }
       // Example: from 2 towards 60 the bar goes 10, 18, ..., 58, then overshoots to 66 and is
       // held at 60.
       if(barWidth<barTargetWidth){
            barWidth+=8;
            if(barWidth>barTargetWidth)
                barWidth=barTargetWidth;
        }
       if(barWidth>barTargetWidth)
        {
            barWidth-=8;
            if(barWidth<barTargetWidth)
                barWidth=barTargetWidth;
        }

    }
    /**
     * Draws the bar centred on the view by tiling its image every 3 px inside a clip 11 rows high
     * and barWidth + 1 wide, then adds the end caps just outside. Example: barWidth 60 on a 176
     * view covers x 58..118.
     */
    private void drawBar(int y, Graphics gr)
    {
        // One row up from the given y, on top of the caller's own - 1.
        y--;

        int x= (viewWidth >> 1) - (barWidth>> 1);
        gr.setClip(x, y, barWidth+ 1, 11);
        for(; x < (viewWidth >> 1) + (barWidth >> 1) + 1; x += 3)
            gr.drawImage(Robotron.optionsBarImage, x, y, Graphics.LEFT | Graphics.TOP);
        // The clip is restored before the caps, which lie outside it.
        gr.setClip(0, 0, viewWidth, viewHeight);
        gr.drawImage(Robotron.optionLeftImage, (viewWidth >> 1) - (barWidth >> 1) - Robotron.optionLeftImage.getWidth(), y - 1, Graphics.LEFT | Graphics.TOP);
        gr.drawImage(Robotron.optionRightImage, (viewWidth >> 1) + (barWidth >> 1) + 1, y - 1, Graphics.LEFT | Graphics.TOP);

    }
    /**
     * Draws the main menu: the bar, the entries, the Continue line above the list when a game is
     * in progress, and the kill total 85 px below the list top.
     */
    private void paintMenu(Graphics gr)
    {
        Robotron.font.centered = true;
        String[] menuLabels = menuItems;
        int[] rowOffsets = menuRowOffsets;
        int listY = baseY;
        if(Robotron.gameState==1)
        {menuLabels = menuItems;
            rowOffsets = menuRowOffsets;
            listY = baseY;
            if(centerY>baseY)
            {
                listY=centerY;
            }
        }
        // Selection -1 puts the bar on the Continue row, 10 px above the first entry.
        if(selectedItem!=-1) {
            drawBar(rowOffsets[selectedItem] + listY - 1, gr);
        }
            else
            drawBar(listY - 1 - 10, gr);
        for(int i = 0; i < menuLabels.length; i++)
            Robotron.font.drawText(menuLabels[i], centerX, rowOffsets[i] + listY, gr);
        if(canContinue && Robotron.gameState==1)
            Robotron.font.drawText(continueLabel, centerX, listY-10, gr);
        Robotron.font.drawText((new StringBuffer()).append(String.valueOf(killCount)).append(" Kills").toString(), viewWidth >> 1, listY+ 85, gr);
        Robotron.font.centered = false;

    }

    /**
     * Option rows start 20 px below the title and reuse menuRowOffsets for spacing.
     */
    private void paintOptions(Graphics gr)
    {
        Robotron.font.centered = true;
        String[] menuLabels = optionLabels;
        int[] rowOffsets = menuRowOffsets;
            int listY = baseY;
            if(centerY>baseY)
            {
                listY=centerY;
            }
        Robotron.font.drawText("Options", centerX, listY, gr);
        drawBar(rowOffsets[selectedItem] + listY + 20 - 1, gr);
        for(int i = 0; i < menuLabels.length; i++)
            Robotron.font.drawText(menuLabels[i], centerX, rowOffsets[i] + listY + 20, gr);

        Robotron.font.centered = false;
    }
    /**
     * Shows only the highest unlocked kill award among entries 0..5 (searched downwards), then
     * each unlocked award 6..9 on its own row, then entry 10. It shows No Awards Yet when none of
     * 0..9 is unlocked.
     */
    private void paintAwards(Graphics gr)
    {
        Robotron.font.centered = true;
        boolean noAwards= true;
        Robotron.font.drawText("Awards:", centerX, centerY, gr);
        for(int i = 6; i > 0; i--)
        {
            if(Robotron.awardUnlocked[i-1]==true)
            {
                Robotron.font.drawText(Robotron.awardNames[i-1], centerX, centerY+15, gr);
                noAwards=false;
                break;
            }
        }
        int rowY= centerY+15+10;
        for(int i = 7; i < 11; i++)
            if(Robotron.awardUnlocked[i-1]==true)
            {
               Robotron.font.drawText(Robotron.awardNames[i-1], centerX, rowY, gr);
                rowY+=10;
                noAwards=false;
            }
        // Unlike the others, the cheat award does not clear noAwards, so "No Awards Yet!" can still
        // follow it.
        if(Robotron.awardUnlocked[10]==true)
        {
            Robotron.font.drawText("CHEAT AWARD!", centerX, rowY, gr);
            rowY+=10;
        }
        if(noAwards){
            Robotron.font.drawText("No Awards Yet!", centerX, rowY, gr);
            rowY+=10;
        }
        // The upload hint is drawn once for each award not yet given, always on the same row.
        for(int i = 0; i < 10; i++)
            if(Robotron.awardGiven[i]==false && !noAwards)
            {
               Robotron.font.drawText("0 = Upload Awards", centerX, rowY+10, gr);
            }
        Robotron.font.centered = false;
    }

    /**
     * Lists five names and scores. centerY moves up 5 for the list and back before Press Fire.
     */
    private void paintTopScores(Graphics gr)
    {
        Robotron.font.centered = true;
        centerY-=5;
        Robotron.font.drawText("Top Scores", centerX, centerY-5, gr);
        for(int i = 0; i < 5; i++)
            Robotron.font.drawText((new StringBuffer()).append(Robotron.highScoreNames[i]).append("   ").append(String.valueOf(Robotron.highScores[i])).toString(), centerX, centerY + 10 + i * 10, gr);
        centerY+=5;
        Robotron.font.drawText("Press Fire", centerX, centerY + 69, gr);
        Robotron.font.centered = false;
    }


	/**
	 * One game tick: splash timing, then input for the current menu state, the play simulation in
	 * state 3, the game over input in state 4, and finally a synchronous repaint and a sleep to
	 * hold the tick rate. The blocks are separate ifs tested in order, so a state change made in
	 * one can be acted on by a later block in the same call.
	 */
	public final void updateFrame() {
		// Shake offsets are reset every tick; the play tick sets new ones while shakeTimer runs.
		shakeX = 0;
		shakeY = 0;
		// Each splash image stays 40 ticks. When the second runs out, the sound question (state
		// 17) follows.
		if (Robotron.gameState == 9) {
			Robotron.splashTimer--;
			backGraphics.drawImage(Robotron.splashImage, viewWidth >> 1, viewHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
			if (Robotron.splashTimer == 0) {
				if (++Robotron.splashIndex == 2) {
					Robotron.gameState = 17;
				} else {
					Robotron.splashTimer = 40;
					// A failed load keeps the previous splash image.
					try {
						Robotron.splashImage = Image.createImage(Robotron.splashPaths[Robotron.splashIndex]);
					}
					catch (Exception e) {
					}
					backGraphics.setColor(0xFFFFFF);
					backGraphics.fillRect(0, 0, viewWidth, viewHeight);
					backGraphics.drawImage(Robotron.splashImage, viewWidth >> 1, viewHeight >> 1,
					Graphics.VCENTER | Graphics.HCENTER);
				}
			}
		} else {
			waveIndex++;
			waveIndex %= waveTable.length;
		}

		if (Robotron.gameState == 17) {
			// # (back) means no sound and * (select) turns sound on. Both copy the vibrate setting
			// into the options label when vibrate is on, and go to the menu with the exit label.
			if (backPressed) {
				Robotron.soundEnabled = false;
				if (Robotron.vibrateEnabled)
					optionLabels[1] = "Vibrate: On";
				Robotron.gameState = 1;
				backAction = 1;
				clearKeys();
			}
			if (selectPressed) {
				Robotron.soundEnabled = true;
				optionLabels[0] = "Sound: On";
				if (Robotron.vibrateEnabled)
					optionLabels[1] = "Vibrate: On";
				Robotron.gameState = 1;
				backAction = 1;
				clearKeys();
			}
		} else
		
		if (Robotron.gameState == 18) { // Options
			if (backPressed) {
				helpPage = 0;
				selectedItem = 2;
				Robotron.gameState = 1;
				backAction = 1;
				clearKeys();
			}
			// Up and down wrap around the four options.
			if (upPressed) {
				selectedItem--;
				if (selectedItem < 0) {
					selectedItem = optionLabels.length - 1;
				}
				clearKeys();
			}
			if (downPressed) {
				selectedItem++;
				if (selectedItem == optionLabels.length) {
					selectedItem = 0;
				}
				clearKeys();
			}
			if (selectPressed || firePressed) {
				if (selectedItem == 0) {
					if (Robotron.soundEnabled) {
						Robotron.soundEnabled = false;
						optionLabels[0] = "Sound: Off";
					} else {
						Robotron.soundEnabled = true;
						optionLabels[0] = "Sound: On";
					}
				} else if (selectedItem == 1) {
					if (Robotron.vibrateEnabled) {
						Robotron.vibrateEnabled = false;
						optionLabels[1] = "Vibrate: Off";
					} else {
						Robotron.vibrateEnabled = true;
						optionLabels[1] = "Vibrate: On";
					}

				}
				if (selectedItem == 2) {
					if (Robotron.altControls) {
						Robotron.altControls = false;
						optionLabels[2] = "Controls: Norm";
					} else {
						Robotron.altControls = true;
						optionLabels[2] = "Controls: Alt";
					}
				}
				// Back entry: returns to the menu with Options (entry 2) selected.
				if (selectedItem == 3) {
					helpPage = 0;
					selectedItem = 2;
					Robotron.gameState = 1;
					backAction = 1;
				}

				clearKeys();
			}
			animateBar();
		} else if (Robotron.gameState == 20) {
			// Fire or back leaves the awards screen with Awards (entry 4) selected.
			if (backPressed || firePressed) {
				helpPage = 0;
				selectedItem = 4;
				Robotron.gameState = 1;
				backAction = 1;
				clearKeys();
			}
			// Releasing 0 goes to state 21.
			if (zeroReleased) {
				Robotron.gameState = 21;
				clearKeys();
			}

		} else
			if (Robotron.gameState == 1) {
				// Back on the main menu goes to state 19 when Robotron.smsSupported is set;
				// otherwise it asks to quit.
				if (backPressed) {
					clearKeys();
					if (Robotron.smsSupported) Robotron.gameState = 19;
					else Robotron.quitRequested = true;
				}
				// With a game in progress the list wraps through -1 (Continue). Example: up from
				// -1 gives -2, which wraps to 7.
				if (upPressed) {
					selectedItem--;
					if (!canContinue) {
						if (selectedItem < 0) {
							selectedItem = menuItems.length - 1;
						}
					} else if (selectedItem < -1) {
						selectedItem = menuItems.length - 1;
					}

					clearKeys();
				}
				// Down from 7 wraps to 0, or to -1 when Continue is offered.
				if (downPressed) {
					selectedItem++;
					if (selectedItem == menuItems.length) {
						if (!canContinue)
							selectedItem = 0;
						else {
							selectedItem = -1;
						}
					}
					clearKeys();
				}
				if ((firePressed) || (selectPressed)) {
				if (selectedItem == 1) {
					Robotron.gameState = 11;
					helpPage = 0;
					backAction = 2;
				}
				// Start Game opens the settings with Start (row 3) preselected.
				if (selectedItem == 0) {
					selectedItem = 3;
					Robotron.gameState = 2;
					backAction = 2;
				} else if (selectedItem == 7) {
					if (Robotron.smsSupported) Robotron.gameState = 19;
					else Robotron.quitRequested = true;
				} else if (selectedItem == 6) {
					Robotron.gameState = 22;
					backAction = 2;
				} else if (selectedItem == 2) {
					Robotron.gameState = 18;
					helpPage = 0;
					selectedItem = 0;
					backAction = 2;
					clearKeys();
					resetBar();
				} else if (selectedItem == 4) {
					Robotron.gameState = 20;
					helpPage = 0;
					selectedItem = 0;
					backAction = 2;
					clearKeys();
				} else if (selectedItem == 5) {
					Robotron.gameState = 12;
					backAction = 2;
				} else if (selectedItem == -1){
					// Continue works two ways. After the hero has left a level by the exit,
					// hasSavedGame restores the next level from savedState. Otherwise the paused
					// game resumes in state 3 as it was.
					if (Robotron.hasSavedGame) {
						// continue from the saved level
						backAction = 3;
						// savedState layout, as written at the exit: [0] level, [1] health, [2]
						// charge, [3..5] held power-ups, [6] score, [7] difficulty 1..3.
						Robotron.score = Robotron.savedState[6];
						Robotron.level = Robotron.savedState[0];
						health = Robotron.savedState[1];
						powerupCharge = Robotron.savedState[2];
						powerupSlots[0] = Robotron.savedState[3];
						powerupSlots[1] = Robotron.savedState[4];
						powerupSlots[2] = Robotron.savedState[5];
						// Difficulty 2 or 3 restores the speed bonus, and 3 also the toughness
						// bonus.
						if (Robotron.savedState[7] > 1) {
							speedBonus = 1;
						}
						if (Robotron.savedState[7] == 3) {
							toughnessBonus = 1;
						}
						newGameChoices[2] = Robotron.savedState[7];
						// A restored game is always single-player.
						currentRound = 1;
						roundCount = 1;

						Robotron.hasSavedGame = false;
						hud.visible = false;
						bossDelay = bossDelayStart;
						bossActive = false;
						batteryActive = 0;
						levelKills = 0;
						frameCounter = 0;
						minionCount = 0;
						playerX = (worldWidth >> 1) - (Robotron.heroImages[0].getWidth() >> 1);
						playerY = (worldHeight >> 1) - (Robotron.heroImages[0].getHeight() >> 1);
						playerFrame = 0;
						setDirection();
						cameraX = playerX + 8 - (viewWidth >> 1);
						cameraY = playerY + 9 - (viewHeight >> 1);
						clampCamera();
						cachedMapX = 0;
						cachedMapY = 0;
						spawnTimer = 0;
						spawnLimit = Robotron.startSpawnLimits[Robotron.level - 1];
						powerupVisible = 0;
						powerupType = 0;
						laserSweeps = 0;
						freezeTimer = 0;
						reboundTimer = 0;
						shieldTimer = 0;
						tripleTimer = 0;
						initRobots();
						initBullets();
						initDebris();
						initBlasts();
						initParticles();
						clearKeys();
						Robotron.gameState = 3;
						paused = false;
						exitOpen = false;
						showLevelTitle();
					} else {
						// Resuming resets nothing. The boss tune plays while any boss lives, the
						// level tune plays if no boss has entered yet, and no tune plays once the
						// bosses are dead.
						Robotron.gameState = 3;
						backAction = 3;
						if (bossActive && (bossHealth[0] > 0 || bossHealth[1] > 0 || bossHealth[2] > 0)) {
							playBossTune();
						} else if (!bossActive) {
							playLevelTune();
						}
					}
				} else if (selectedItem == 3) {
					helpPage = 0;
					Robotron.gameState = 10;
					backAction = 2;
				}
				clearKeys();
				}
				animateBar();
				// Marks the menu as paused on the first tick it shows with no game in progress.
				if ((paused == false) && (canContinue == false)) {
					hud.visible = false;
					paused = true;
				}
			}
		// Fire leaves the credits, top scores and competition screens for the menu.
		if ((Robotron.gameState == 12 || Robotron.gameState == 10 || Robotron.gameState == 22) && firePressed) {
			helpPage = 0;
			Robotron.gameState = 1;
			backAction = 1;
			clearKeys();
		}
		// Fire turns help pages 0..5; after the last page it returns to the menu.
		if (Robotron.gameState == 11 && firePressed) {
			if (helpPage < 5) {
				helpPage++;
			} else {
				Robotron.gameState = 1;
				helpPage = 0;
				backAction = 1;
			}
			clearKeys();
		}

		// Settings screen input. Only one of back, up, down or select is handled per tick.
		if (Robotron.gameState == 2) {
			if (backPressed) {
				helpPage = 0;
				selectedItem = 0;
				Robotron.gameState = 1;
				backAction = 1;
				clearKeys();
			} else if (upPressed) {
				selectedItem--;
				if (selectedItem < 0) {
					selectedItem = settingsLabels.length - 1;
				}
				clearKeys();
			} else if (downPressed) {
				selectedItem++;
				if (selectedItem == settingsLabels.length) {
					selectedItem = 0;
				}
				clearKeys();
			} else if ((selectPressed) || (firePressed)) {
				// Players cycle 1, 2, 3, 4, then back to 1.
				if (selectedItem == 0) {
					newGameChoices[0]++;
					if (newGameChoices[0] > 4) {
						newGameChoices[0] = 1;
					}
					settingsLabels[0] = numberLabels[(newGameChoices[0] - 1)];
				}
				// Start level cycles 1..Robotron.unlockedLevels.
				if (selectedItem == 1) {
					newGameChoices[1]++;
					if (newGameChoices[1] > Robotron.unlockedLevels) {
						newGameChoices[1] = 1;
					}
					settingsLabels[1] = numberLabels[(newGameChoices[1] - 1)];
				}
				// Difficulty cycles 1..3. Without award 6 it stays at 1, and without award 7 a
				// step to 3 falls back to 1.
				if (selectedItem == 2) {
					newGameChoices[2]++;
					if (newGameChoices[2] > 3) {
						newGameChoices[2] = 1;
					}
					if (Robotron.awardUnlocked[6] == false) {
						newGameChoices[2] = 1;
					}
					if ((Robotron.awardUnlocked[7] == false) && (newGameChoices[2] > 2)) {
						newGameChoices[2] = 1;
					}
					settingsLabels[2] = difficultyNames[(newGameChoices[2] - 1)];
				}
				// Start: difficulty 1 clears both bonuses, 2 sets the speed bonus, 3 sets speed
				// and toughness. Then the rounds are set up and the first one begins.
				if (selectedItem == 3) {
					if (newGameChoices[2] == 1) {
						speedBonus = 0;
						toughnessBonus = 0;
					}
					if (newGameChoices[2] > 1) {
						speedBonus = 1;
						toughnessBonus = 0;
					}
					if (newGameChoices[2] == 3) {
						toughnessBonus = 1;
					}
					roundCount = newGameChoices[0];
					currentRound = 1;
					Robotron.level = newGameChoices[1];
					resetScores();
					startLevel();
				}

				clearKeys();
			}
			animateBar();
		} else if ((backPressed) && (backAction != 0) && (backAction != 1)) {
			// Back from other screens: backAction 2 returns to the menu, and 3 (play) pauses to
			// the menu with Continue selected. This else belongs to the settings if, so it runs in
			// every other state.
			if (backAction == 2) {
				stopMusic();
				Robotron.gameState = 1;
				backAction = 1;
			}
			if (backAction == 3) {
				stopMusic();
				Robotron.gameState = 1;
				canContinue = true;
				selectedItem = -1;
				resetBar();
				backAction = 1;
			}
			clearKeys();
		}
		// Play tick. While a dialog is open, or slow motion is on and this is not a run tick, only
		// the dialog animates. Otherwise input, pickups, collisions, movement, boss entry,
		// shooting, kills, spawning, boss AI, power-up timers, awards and the exit check run in
		// that order.
		if (Robotron.gameState == 3) {
			// slowMotionTick alternates 0, 1. Every second frame is a blink frame, and each blink frame
			// uses up one of slowMotionBlinks.
			if (slowMotionTick < 1) {
				slowMotionTick++;
				slowMotionStep = false;
			} else {
				slowMotionTick = 0;
				slowMotionStep = true;
				slowMotionBlinks--;
			}
			if (slowMotionBlinks <= 0) {
				slowMotionStep = false;
				slowMotion = false;
			}

			if ((slowMotion && !slowMotionStep) || dialogOpen) {
				if (dialogOpen) {
					// Dialog states seen here: 0 slides open one row per tick up to 14 and then
					// becomes 2; 1 slides shut and becomes 3; 3 closes it. The loading dialog does
					// its work in state 2 and then sets 1 itself.
					if (dialog.state == 0) {
						if (dialog.slideOffset < 14) dialog.slideOffset++;
						else dialog.state = 2;
					}
					if (dialog.state == 1) {
						if (dialog.slideOffset > 0) dialog.slideOffset--;
						else dialog.state = 3;
					}
					// Level load: repaints so the open dialog shows, drops every level-specific
					// image and runs the collector so the old images can be freed, then loads the
					// new level's robot parts, frames and boss images by part type.
					if (dialog.state == 2 && levelLoadPending) {
						// swap in the images of the next level while the dialog is shown
						repaint();
						serviceRepaints();
						int level = Robotron.level;
						clearShown = false;
						exitOpen = false;
						repaint();
						serviceRepaints();
						Robotron.headParts[0] = null;
						Robotron.legParts[0] = null;
						Robotron.arm1Parts[0] = null;
						Robotron.arm2Parts[0] = null;
						Robotron.bodyParts[0] = null;
						Robotron.headParts[1] = null;
						Robotron.legParts[1] = null;
						Robotron.arm1Parts[1] = null;
						Robotron.arm2Parts[1] = null;
						Robotron.bodyParts[1] = null;
						Robotron.robot0Frames[0] = null;
						Robotron.robot0Frames[1] = null;
						Robotron.robot0Frames[2] = null;
						Robotron.robot0Frames[3] = null;
						Robotron.robot1Frames[0] = null;
						Robotron.robot1Frames[1] = null;
						Robotron.robot1Frames[2] = null;
						Robotron.robot1Frames[3] = null;
						Robotron.headParts[2] = null;
						Robotron.legParts[2] = null;
						Robotron.arm1Parts[2] = null;
						Robotron.arm2Parts[2] = null;
						Robotron.bodyParts[2] = null;
						Robotron.robot2Frames[0] = null;
						Robotron.robot2Frames[1] = null;
						Robotron.robot2Frames[2] = null;
						Robotron.robot2Frames[3] = null;
						Robotron.bossImages[2] = null;
						Robotron.bossImages[6] = null;
						Robotron.bossImages[3] = null;
						Robotron.bossImages[4] = null;
						Robotron.bossImages[5] = null;
						System.gc();
						try {
							Robotron.headParts[0] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot0Types[level - 1] - 1][5] + ".png");
							Robotron.legParts[0] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot0Types[level - 1] - 1][6] + ".png");
							Robotron.arm1Parts[0] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot0Types[level - 1] - 1][3] + ".png");
							Robotron.arm2Parts[0] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot0Types[level - 1] - 1][4] + ".png");
							Robotron.bodyParts[0] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot0Types[level - 1] - 1][7] + ".png");
							Robotron.headParts[1] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot1Types[level - 1] - 1][5] + ".png");
							Robotron.legParts[1] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot1Types[level - 1] - 1][6] + ".png");
							Robotron.arm1Parts[1] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot1Types[level - 1] - 1][3] + ".png");
							Robotron.arm2Parts[1] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot1Types[level - 1] - 1][4] + ".png");
							Robotron.bodyParts[1] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot1Types[level - 1] - 1][7] + ".png");
							Robotron.robot0Frames[0] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot0Types[level - 1] - 1][0] + ".png");
							Robotron.robot0Frames[1] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot0Types[level - 1] - 1][1] + ".png");
							// Frame 2 reuses frame 0's image.
							Robotron.robot0Frames[2] = Robotron.robot0Frames[0];
							Robotron.robot0Frames[3] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot0Types[level - 1] - 1][2] + ".png");
							Robotron.robot1Frames[0] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot1Types[level - 1] - 1][0] + ".png");
							Robotron.robot1Frames[1] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot1Types[level - 1] - 1][1] + ".png");
							Robotron.robot1Frames[2] = Robotron.robot1Frames[0];
							Robotron.robot1Frames[3] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot1Types[level - 1] - 1][2] + ".png");
							// Type 2 images load only when the level has a third robot kind (a
							// robot2Types entry above 0).
							if (Robotron.robot2Types[Robotron.level - 1] > 0) {
								Robotron.headParts[2] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot2Types[level - 1] - 1][5] + ".png");
								Robotron.legParts[2] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot2Types[level - 1] - 1][6] + ".png");
								Robotron.arm1Parts[2] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot2Types[level - 1] - 1][3] + ".png");
								Robotron.arm2Parts[2] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot2Types[level - 1] - 1][4] + ".png");
								Robotron.bodyParts[2] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot2Types[level - 1] - 1][7] + ".png");
								Robotron.robot2Frames[0] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot2Types[level - 1] - 1][0] + ".png");
								Robotron.robot2Frames[1] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot2Types[level - 1] - 1][1] + ".png");
								Robotron.robot2Frames[2] = Robotron.robot2Frames[0];
								Robotron.robot2Frames[3] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot2Types[level - 1] - 1][2] + ".png");
							}
							Robotron.bossImages[2] = Image.createImage("/res/" + Robotron.bossBodyNames[Robotron.bossBodyIndex[Robotron.level - 1]] + ".png");
							Robotron.bossImages[6] = Image.createImage("/res/" + Robotron.helmetNames[Robotron.helmetIndex[Robotron.level - 1]] + ".png");
							Robotron.bossImages[3] = Image.createImage("/res/" + Robotron.bossPartNames[Robotron.robot0Types[Robotron.level - 1] - 1] + ".png");
							Robotron.bossImages[4] = Image.createImage("/res/" + Robotron.bossPartNames[Robotron.robot1Types[Robotron.level - 1] - 1] + ".png");
							if (Robotron.robot2Types[Robotron.level - 1] > 0) {
								Robotron.bossImages[5] = Image.createImage("/res/" + Robotron.bossPartNames[Robotron.robot2Types[Robotron.level - 1] - 1] + ".png");
							}
						}
						catch (Exception e) {
							System.out.println(e.toString());
						}
						// The helmet's draw offset depends on which helmet the level uses.
						if (Robotron.helmetIndex[Robotron.level - 1] == 0) {
							helmetOffsetX = 8;
							helmetOffsetY = -4;
						} else {
							helmetOffsetX = 3;
							helmetOffsetY = -10;
						}
						initParticles();
						// The level's own limits and delays replace the defaults here, after
						// startLevel has run.
						maxMinions = Robotron.minionLimits[Robotron.level - 1];
						type1Delay = Robotron.type1Delays[Robotron.level - 1];
						type2Delay = Robotron.type2Delays[Robotron.level - 1];
						bossDelay = Robotron.bossDelays[Robotron.level - 1];
						// One robot appears at once; the play tick adds the rest as it keeps
						// liveRobots near spawnLimit.
						spawnRobot();
						playLevelTune();
						playLevelTune();
						// Closes the loading dialog now that the load is done.
						dialog.state = 1;
					}
					if (dialog.state == 3) {
						dialogOpen = false;
						levelLoadPending = false;
					}
					// The loading box closes by itself once the level is in; fire closes the others.
					if (firePressed && !levelLoadPending) {
						dialog.state = 1;
					}
				}
			} else {
			// Fire (5) closes an open dialog, or else uses the power-up in slot 0 and shifts the
			// queue down. Shooting itself is automatic through fireBullet below.
			if (firePressed) {
				if (dialogOpen) {
					dialog.state = 1;
				} else if (powerupSlots[0] > 0) {
					int powerup = powerupSlots[0] - 1;
					powerupSlots[0] = powerupSlots[1];
					powerupSlots[1] = powerupSlots[2];
					powerupSlots[2] = 0;

					// Power-up types: 0 shield for 200 ticks, 1 rebound for 200, 2 smart bomb, 3
					// freeze for 200, 4 laser sweep, 5 spread shot for 300.
					switch (powerup) {
					case 0:
						shieldTimer = 200;
						break;
					case 1:
						reboundTimer = 200;
						break;
					case 2:
						// smart bomb: every robot and blast on the field goes up
						for (int i = 0; i < robotCapacity; i++) {
							if (robots[i].state == Actor.activeState) {
								robots[i].state = 0;
								spawnFragments(robots[i].x + 9, robots[i].y + 10);
								Robotron.score += 10;
							}
						}
						// The bomb's kills are counted from liveRobots before it is cleared.
						killCount += liveRobots;
						minionCount = 0;
						liveRobots = 0;
						for (int i = 0; i < blastCapacity; i++) {
							if (blasts[i].state == blasts[i].activeState) {
								blasts[i].state = 0;
								spawnFragments(blasts[i].x + 9, blasts[i].y + 10);
							}
						}
						shakeTimer = 6;
						break;
					case 3:
						freezeTimer = 200;
						break;
					case 4:
						laserSweeps = 4;
						sweepY = 0;
						break;
					case 5:
						tripleTimer = 300;
						break;
					default:
						break;
					}
				}
				firePressed = false;
			}
			if (fragmentCount > 0) updateFragments();
			updateParticles();
			if (burstTimer > 0) {
				// nextInt() % 17 is -16..16, so the - 8 scatters points from -24 to 8 around the
				// burst.
				spawnSpark(burstX + (Robotron.random.nextInt() % 17 - 8), burstY + (Robotron.random.nextInt() % 17 - 8));
				spawnFragments(burstX + (Robotron.random.nextInt() % 17 - 8), burstY + (Robotron.random.nextInt() % 17 - 8));
				burstTimer--;
			}

			// Hero box built from the hero image size.
			Box heroBounds = new Box();
			heroBounds.x = playerX;
			heroBounds.y = playerY;
			heroBounds.width = Robotron.heroImages[0].getWidth();
			heroBounds.height = Robotron.heroImages[0].getHeight();
			// A battery adds 20 health with no upper limit.
			if ((batteryActive == 1) && (Collision.intersects(heroBounds, batteryBox))) {
				batteryActive = 0;
				health += 20;
			}
			// With all three slots held, slot 0 is dropped to make room. The new type + 1 then
			// goes into the first empty slot.
			if ((powerupVisible == 1) && (Collision.intersects(heroBounds, powerupBox))) {
				powerupVisible = 0;
				if (powerupSlots[2] > 0) {
					powerupSlots[0] = powerupSlots[1];
					powerupSlots[1] = powerupSlots[2];
					powerupSlots[2] = 0;
				}
				for (int i = 0; i < 3; i++) {
					if (powerupSlots[i] == 0) {
						powerupSlots[i] = powerupType + 1;
						break;
					}
				}
			}
			// A robot that touches the hero dies, and costs 10 health unless shieldTimer is
			// non-zero; each hit sets shieldTimer to -3. Touch kills add nothing to killCount or
			// the score.
			for (int i = 0; i < robotCapacity; i++) {
				if (robots[i].state == Actor.activeState && Collision.intersects(robots[i].getBounds(), heroBounds)) {
					if (shieldTimer == 0) {
						health -= 10;
						shieldTimer = -3;
					}
					robots[i].state = 0;
					if (robots[i].type == 3) minionCount--;
					spawnFragments(playerX + 9, playerY + 10);
					spawnSpark(robots[i].x + 6, robots[i].y - 26);
					liveRobots--;
					if (health <= 0)
						handleDeath();
				}
			}
			// Blasts cost 5 health on touch and are removed.
			for (int i = 0; i < blastCapacity; i++) {
				if (blasts[i].state == blasts[i].activeState && Collision.intersects(blasts[i].getBounds(), heroBounds)) {
					if (shieldTimer == 0) {
						health -= 5;
						shieldTimer = -3;
					}
					blasts[i].state = 0;
					spawnFragments(blasts[i].x + 3, blasts[i].y + 5);
					if (health <= 0) {
						handleDeath();
					}
				}
			}
			// Touching a guard costs 5 and pushes the hero 5 px away: on x for an upright guard,
			// on y for a sideways one. The push repeats on every tick of contact.
			if (bossActive && bossHealth[0] > 0 && Collision.intersects(getGuardBounds(0), heroBounds)) {
				if (shieldTimer == 0) {
					health -= 5;
					shieldTimer = -3;
				}
				if (health <= 0) {
					handleDeath();
				}
				if (bossAxis[0] == 0) {
					if (bossX[0] < playerX)
						playerX += 5;
					else
						playerX -= 5;
				}
				if (bossAxis[0] == 1) {
					if (bossY[0] < playerY)
						playerY += 5;
					else
						playerY -= 5;
				}
			}
			if (bossActive && bossHealth[1] > 0 && Collision.intersects(getGuardBounds(1), heroBounds)) {
				if (shieldTimer == 0) {
					health -= 5;
					shieldTimer = -3;
				}
				if (health <= 0) {
					handleDeath();
				}
				if (bossAxis[1] == 0) {
					if (bossX[1] < playerX)
						playerX += 5;
					else
						playerX -= 5;
				}
				if (bossAxis[1] == 1) {
					if (bossY[1] < playerY)
						playerY += 5;
					else
						playerY -= 5;
				}
			}
			// Standing in a charging beam costs 2 per tick without setting the immunity timer. It
			// also drifts the hero 1 px per tick along the beam away from the guard; for guard 0
			// this happens only when it is upright.
			if (bossActive && bossHealth[0] > 0 && bossMode[0] == modeCharge && Collision.intersects(getGuardBeam(0), heroBounds)) {
				if (shieldTimer == 0) {
					health -= 2;
					spawnFragments(playerX + 8, playerY + 14);
				}
				if (health <= 0) {
					handleDeath();
				}
				if (bossAxis[0] == 0) {
					if (bossY[0] < playerY)
						playerY++;
					else
						playerY--;
				}
			}
			if (bossActive && bossHealth[1] > 0 && bossMode[1] == modeCharge && Collision.intersects(getGuardBeam(1), heroBounds)) {
				if (shieldTimer == 0) {
					health -= 2;
					spawnFragments(playerX + 8, playerY + 14);
				}
				if (health <= 0) {
					handleDeath();
				}
				if (bossAxis[1] == 0) {
					if (bossY[1] < playerY)
						playerY++;
					else
						playerY--;
				}
				if (bossAxis[1] == 1) {
					if (bossX[1] < playerX)
						playerX++;
					else
						playerX--;
				}
			}
			// Touching the body core costs 2 and knocks the hero 5 px away on both axes.
			if (bossActive && bossHealth[2] > 0) {
				if (Collision.intersects(heroBounds, getBossHitbox())) {
					if (shieldTimer == 0) {
						health -= 2;
						spawnFragments(playerX + 8, playerY + 14);
						shieldTimer = -3;
					}
					if (health <= 0)
						handleDeath();
					if (bossY[2] < playerY)
						playerY += 5;
					else
						playerY -= 5;
					if (bossX[2] < playerX)
						playerX += 5;
					else
						playerX -= 5;
				}
				// Leg boxes are 14 px wide and reach 64 px down with the foot, 24 px without. A
				// missing leg gets a 2 x 2 box outside the world, which the hero, kept 16 px
				// inside the walls, never reaches.
				for (int i = 0; i < 2; i++) {
					Box bossPartBox = new Box();
					if (bossLegHealth[i] > 0) {
						if (i == 0) {
							bossPartBox.x = bossX[2] - 1;
							bossPartBox.y = bossY[2] + 36;
						} else {
							bossPartBox.x = bossX[2] + 17;
							bossPartBox.y = bossY[2] + 36;
						}
						bossPartBox.width = 14;
						if (bossFootHealth[i] > 0)
							bossPartBox.height = 64;
						else
							bossPartBox.height = 24;
					} else {
						bossPartBox.x = -5;
						bossPartBox.y = -5;
						bossPartBox.width = 2;
						bossPartBox.height = 2;
					}
					if (Collision.intersects(heroBounds, bossPartBox)) {
						if (shieldTimer == 0) {
							health -= 2;
							spawnFragments(playerX + 8, playerY + 14);
							shieldTimer = -3;
						}
						if (health <= 0)
							handleDeath();
						if (bossY[2] < playerY)
							playerY += 5;
						else
							playerY -= 5;
						if (bossX[2] < playerX)
							playerX += 5;
						else
							playerX -= 5;
					}
				}
			}
			for (int i = 0; i < bulletCapacity; i++) {
				if (bullets[i].update() && !bullets[i].rebounding) {
					bullets[i].enabled = 0;
				}
			}
			for (int i = 0; i < debrisCapacity; i++) {
				Sprite shot = debris[i];
				if (shot.state == shot.activeState) {
					shot.x += shot.dirX * shot.speed;
					shot.y += shot.dirY * shot.speed;
					shot.life--;
					if (shot.life <= 0) {
						shot.state = 0;
					}
				}
			}
			for (int i = 0; i < blastCapacity; i++) {
				ImageSprite blast = blasts[i];
				boolean exploded = false;
				if (blast.state == blast.activeState) {
					blast.fuse--;
					if (blast.fuse == 0) {
						exploded = true;
						blast.state = 0;
					}
				}
				if (exploded) {
					spawnFragments(blasts[i].x + 3, blasts[i].y + 5);
				}
			}
			int oldDirX = dirX;
			int oldDirY = dirY;
			if (!Robotron.altControls) {
				if (leftPressed) {
					playerX -= 3 + speedBonus;
					dirX = -1;
					if (!upPressed && !downPressed) {
						dirY = 0;
					}
				}
				if (rightPressed) {
					playerX += 3 + speedBonus;
					dirX = 1;
					if (!upPressed && !downPressed) {
						dirY = 0;
					}
				}
				if (upPressed) {
					playerY -= 3 + speedBonus;
					dirY = -1;
					if (!leftPressed && !rightPressed) {
						dirX = 0;
					}
				}
				if (downPressed) {
					playerY += 3 + speedBonus;
					dirY = 1;
					if (!leftPressed && !rightPressed) {
						dirX = 0;
					}
				}
				for (int i = 0; i < 8; i++) {
					if ((headingX[i] == dirX) && (headingY[i] == dirY))
						heading = i;
				}
			} else {
				// alternative controls: left/right turn, up/down walk along the heading
				if ((frameCounter & 1) == 1) {
					if (leftPressed) {
						heading--;
						if (heading < 0) {
							heading = 7;
						}
						dirX = headingX[heading];
						dirY = headingY[heading];
					}
					if (rightPressed) {
						heading++;
						if (heading > 7) {
							heading = 0;
						}
						dirX = headingX[heading];
						dirY = headingY[heading];
					}
				}
				if (upPressed) {
					playerX += 3 * headingX[heading];
					playerY += 3 * headingY[heading];
				}
				if (downPressed) {
					playerX -= 3 * headingX[heading];
					playerY -= 3 * headingY[heading];
				}
			}

			// The top wall is lifted only once the exit is open. Walking on to playerY <= -16 ends
			// the level further down.
			if (!exitOpen && playerY < 16) {
				playerY = 16;
			}
			if (playerX < 16) {
				playerX = 16;
			}
			if (playerX > worldWidth - Robotron.heroImages[0].getWidth() - 16) {
				playerX = worldWidth - Robotron.heroImages[0].getWidth() - 16;
			}
			if (playerY > worldHeight - Robotron.heroImages[0].getHeight() - 16) {
				playerY = worldHeight - Robotron.heroImages[0].getHeight() - 16;
			}
			if ((oldDirX != dirX) || (oldDirY != dirY)) {
				fireTimer = 2;
			}
			if (!upPressed && !downPressed && !leftPressed && !rightPressed) {
				playerFrame = 0;
			} else {
				playerFrame++;
				playerFrame %= 4;
			}
			clampCamera();
			if (shakeTimer > 0) {
				shakeTimer--;
				if (shakeTimer > 0) {
					shakeX = (Robotron.random.nextInt() & 7) - 3;
					shakeY = (Robotron.random.nextInt() & 7) - 3;
				} else {
					shakeX = 0;
					shakeY = 0;
				}
				needsClear = true;
			}
						
			if (bossDelay > 0) {
				bossDelay--;
			} else if (bossDelay == 0) {
				// the boss and its guards enter
				bossActive = true;
				bossFast = false;
				bossFeeding[0] = 0;
				bossFeeding[1] = 0;
				bossFeeding[2] = 0;
				guardAttached[0] = 0;
				guardAttached[1] = 0;
				bossHealth[0] = 0;
				bossHealth[1] = 0;
				bossHealth[2] = 0;
				for (int i = 0; i < 2; i++) {
					if (Robotron.guardCounts[Robotron.level - 1] > i) {
						bossHealth[i] = Robotron.guardHealth[Robotron.level - 1] + toughnessBonus;
						bossX[i] = worldWidth / 2 - 32 + (i << 6);
						bossY[i] = -30 - i * 30;
						bossTargetX[i] = bossX[i];
						bossTargetY[i] = 100;
						bossMode[i] = modeMove;
						bossShield[i] = Robotron.guardShields[Robotron.level - 1] + toughnessBonus;
						bossAxis[i] = 0;
					}
				}
				if (Robotron.bossCounts[Robotron.level - 1] > 1) {
					bossHealth[2] = Robotron.bossHealth[Robotron.level - 1] + toughnessBonus;
					bossHeadHealth = Robotron.bossHeadHealth[Robotron.level - 1] + toughnessBonus;
					bossAnimFrame = 0;
					if (Robotron.bossPartLevels[Robotron.level - 1] < 2) {
						guardAttached[0] = 1;
						guardAttached[1] = 1;
					}
					if (Robotron.bossPartLevels[Robotron.level - 1] > 0) {
						bossLegHealth[0] = Robotron.bossLegHealth[Robotron.level - 1] + toughnessBonus;
						bossLegHealth[1] = Robotron.bossLegHealth[Robotron.level - 1] + toughnessBonus;
					} else {
						bossLegHealth[0] = 0;
						bossLegHealth[1] = 0;
					}
					if (Robotron.bossPartLevels[Robotron.level - 1] > 1) {
						bossArmHealth[0] = Robotron.bossArmHealth[Robotron.level - 1] + toughnessBonus;
						bossArmHealth[1] = Robotron.bossArmHealth[Robotron.level - 1] + toughnessBonus;
					} else {
						bossArmHealth[0] = 0;
						bossArmHealth[1] = 0;
					}
					if (Robotron.bossPartLevels[Robotron.level - 1] > 2) {
						bossFootHealth[0] = Robotron.bossFootHealth[Robotron.level - 1] + toughnessBonus;
						bossFootHealth[1] = Robotron.bossFootHealth[Robotron.level - 1] + toughnessBonus;
					} else {
						bossFootHealth[0] = 0;
						bossFootHealth[1] = 0;
					}
					bossX[2] = worldWidth / 2 - 16;
					bossY[2] = -50;
					bossTargetX[2] = bossX[2];
					bossTargetY[2] = 100;
					bossMode[2] = modeMove;
				}
				updateBossMarkers();
				bossDashTick = 0;
				playBossTune();
				showDialog(bossIntroTexts[Robotron.level - 1]);
				bossDelay = -1;
			}	
			fireBullet();
						
			if (tripleTimer > 0) {
				// spread shot: also fire to both sides of the current direction
				int saveX = dirX;
				int saveY = dirY;
				if (dirX == 0) {
					dirX = -1;
					fireBullet();
					dirX = 1;
					fireBullet();
				} else if (dirY == 0) {
					dirY = -1;
					fireBullet();
					dirY = 1;
					fireBullet();
				} else if ((dirY == 1) && (dirX == 1)) {
					dirY = 0;
					fireBullet();
					dirY = 1;
					dirX = 0;
					fireBullet();
				} else if ((dirY == -1) && (dirX == 1)) {
					dirY = 0;
					fireBullet();
					dirY = -1;
					dirX = 0;
					fireBullet();
				} else if ((dirY == -1) && (dirX == -1)) {
					dirY = 0;
					fireBullet();
					dirY = -1;
					dirX = 0;
					fireBullet();
				} else if ((dirY == 1) && (dirX == -1)) {
					dirY = 0;
					fireBullet();
					dirY = 1;
					dirX = 0;
					fireBullet();
				}
				dirX = saveX;
				dirY = saveY;
			}
			
			for (int i = 0; i < robotCapacity; i++) {
				Box robotBox = robots[i].getBounds();
				if (robots[i].state == Actor.activeState) {
					if (bossActive) {
						for (int g = 0; g < 2; g++) {
							if ((bossHealth[g] > 0)
									&& (bossMode[g] == modeCharge)
									&& (robots[i].state == Actor.activeState)
									&& (Collision.intersects(getGuardBeam(g), robotBox))) {
								killCount++;
								spawnFragments(robots[i].x + 8, robots[i].y - 25);
								spawnSpark(robots[i].x, robots[i].y - 25);
								Robotron.score += 5 * (robots[i].type + 1);
								levelKills++;
								if (levelKills >= Robotron.killTargets[Robotron.level - 1])
									spawnBattery();
								robots[i].state = 0;
								if (robots[i].type == 3) minionCount--;
								robots[i].y = 5000;
								liveRobots--;
							}
						}
					}
					if (robots[i].state == Actor.activeState) {
						for (int b = 0; b < bulletCapacity; b++) {
							if (bullets[b].enabled == 1 && Collision.intersects(robotBox, bullets[b].getBounds())) {
								bullets[b].enabled = 0;
								if (robots[i].takeDamage(bullets[b].power)) {
									killCount++;
									spawnFragments(bullets[b].x, bullets[b].y);
									spawnSpark(robots[i].x, robots[i].y - 25);
									Robotron.score += 10 * (robots[i].type + 1);
									levelKills++;
									if (levelKills >= Robotron.killTargets[Robotron.level - 1]) spawnBattery();
									if (robots[i].type < 3) {
										addDebris(Robotron.arm1Parts[robots[i].type], robots[i].x - 10, robots[i].y - 18, -1, 0, 1);
										addDebris(Robotron.arm2Parts[robots[i].type], robots[i].x + 20, robots[i].y - 18, 1, 0, 1);
										addDebris(Robotron.headParts[robots[i].type], robots[i].x + 6, robots[i].y - 30, 0, -1, 1);
										addDebris(Robotron.legParts[robots[i].type], robots[i].x + 4, robots[i].y - 5, 0, 1, 1);
										addBlast(Robotron.bodyParts[robots[i].type], robots[i].x + 4, robots[i].y - 20);
									} else {
										minionCount--;
									}
									robots[i].y = 5000;
									liveRobots--;
									break;
								}
							}
						}
					}
				}
				if (robots[i].state == Actor.activeState) {
					for (int s = 0; s < debrisCapacity; s++) {
						if (debris[s].state == debris[s].activeState) {
							Sprite shot = debris[s];
							Box shotBox = new Box();
							shotBox.x = shot.x;
							shotBox.y = shot.y;
							shotBox.width = shot.image.getWidth();
							shotBox.height = shot.image.getHeight();
							if (Collision.intersects(robotBox, shotBox)) {
								debris[s].state = 0;
								killCount++;
								robots[i].state = 0;
								spawnFragments(debris[s].x, debris[s].y);
								if (debris[s].x - cameraX > -5 && debris[s].x - cameraX < viewWidth + 5 && debris[s].y - cameraY > -5 && debris[s].y - cameraY < viewHeight + 5)
									spawnSpark(robots[i].x, robots[i].y - 25);
								int power = debris[s].power;
								power++;
								Robotron.score += power * 10 * (robots[i].type + 1);
								powerupCharge += power + Robotron.robotLife[Robotron.level - 1][robots[i].type];
								if (powerupCharge > 100) powerupCharge = 100;
								levelKills++;
								if (levelKills >= killTarget) spawnBattery();
								if (robots[i].type < 3) {
									addDebris(Robotron.arm1Parts[robots[i].type], robots[i].x, robots[i].y - 18, -1, 0, 1);
									addDebris(Robotron.arm2Parts[robots[i].type], robots[i].x + 28, robots[i].y - 18, 1, 0, 1);
									addDebris(Robotron.headParts[robots[i].type], robots[i].x + 6, robots[i].y - 30, 0, -1, 1);
									addDebris(Robotron.legParts[robots[i].type], robots[i].x + 4, robots[i].y - 5, 0, 1, 1);
									addBlast(Robotron.bodyParts[robots[i].type], robots[i].x + 4, robots[i].y - 20);
								} else {
									minionCount--;
								}
								robots[i].y = 5000;
								liveRobots--;
								break;
							}
						}
					}
				}
			}
			// The clear message waits until the intro blinks are over, and clearShown keeps it
			// from showing twice.
			if (!clearShown && slowMotionBlinks <= 0 && bossActive && bossHealth[0] <= 0 && bossHealth[1] <= 0 && bossHealth[2] <= 0) {
				// finalTexts is shown only on level 10 with both the speed and toughness
				// bonuses.
				if (Robotron.level == 10 && toughnessBonus == 1 && speedBonus == 1) {
					showDialog(finalTexts);
				} else {
					showDialog(levelClearTexts[Robotron.level - 1]);
				}
				clearShown = true;
				exitOpen = true;
			}
			if (freezeTimer == 0) {
				for (int i = 0; i < robotCapacity; i++) {
					if (robots[i].state != Actor.activeState) {
						continue;
					}
					if (bossActive && bossHealth[2] > 0) {
						if (bossFeeding[robots[i].type] == 1) {
							// robots of this type walk into the boss to rebuild its parts
							robots[i].moveTo(bossX[2] + 16, bossY[2] + 16);

							if (Collision.intersects(robots[i].getBounds(), getBossBounds())) {
								robots[i].state = 0;
								liveRobots--;

								if (robots[i].type == 0) {
									if (bossArmHealth[0] <= 0) {
										bossArmHealth[0] = Robotron.bossArmHealth[Robotron.level - 1];
										if (guardAttached[0] == 1) {
											guardAttached[0] = 0;
											bossMode[0] = modeMove;
										}
									} else {
										bossArmHealth[1] = Robotron.bossArmHealth[Robotron.level - 1];
										if (guardAttached[1] == 1) {
											guardAttached[1] = 0;
											bossMode[1] = modeMove;
										}
									}
									if ((bossArmHealth[0] > 0) && (bossArmHealth[1] > 0))
										bossFeeding[robots[i].type] = 0;
								} else if (robots[i].type == 1) {
									if (bossLegHealth[0] <= 0)
										bossLegHealth[0] = Robotron.bossLegHealth[Robotron.level - 1];
									else
										bossLegHealth[1] = Robotron.bossLegHealth[Robotron.level - 1];
									if ((bossLegHealth[0] > 0) && (bossLegHealth[1] > 0))
										bossFeeding[robots[i].type] = 0;
								} else if (robots[i].type == 2) {
									if ((bossFootHealth[0] <= 0) && (bossLegHealth[0] > 0)) {
										bossFootHealth[0] = Robotron.bossFootHealth[Robotron.level - 1];
									} else if ((bossFootHealth[1] <= 0) && (bossLegHealth[1] > 0)) {
										bossFootHealth[1] = Robotron.bossFootHealth[Robotron.level - 1];
									}
									if ((bossFootHealth[0] > 0) && (bossFootHealth[1] > 0))
										bossFeeding[robots[i].type] = 0;
								}
							}
						} else {
							robots[i].moveTo(playerX, playerY + 28);
						}
					} else {
						robots[i].moveTo(playerX, playerY + 28);
					}
					robots[i].advanceAnim();

					int robotKind = -1;
					if (robots[i].type == 0) {
						robotKind = Robotron.robot0Types[Robotron.level - 1];
					} else if (robots[i].type == 1) {
						robotKind = Robotron.robot1Types[Robotron.level - 1];
					} else if (robots[i].type == 2) {
						robotKind = Robotron.robot2Types[Robotron.level - 1];
					}
					if (((robotKind == 3) || (robotKind == 5)) && ((robots[i].animIndex & 1) == 1)) {
						spawnParticle(robots[i].x + 15, robots[i].y - 2);
					}
				}
				if (liveRobots < spawnLimit - 1)
					spawnRobot();
				spawnTimer++;
				if (spawnTimer > spawnInterval) {
					spawnTimer = 0;
					if (spawnLimit < robotCapacity) {
						spawnLimit++;
					}
				}
			}
			// sort the draw order by y
			for (int i = 0; i < robotCapacity + 2; i++) {
				for (int j = i + 1; j < robotCapacity + 3; j++)
					if (robots[drawOrder[j]].y < robots[drawOrder[i]].y) {
						int temp = drawOrder[j];
						drawOrder[j] = drawOrder[i];
						drawOrder[i] = temp;
					}
			}
			for (int i = 0; i < blastCapacity; i++) {
				if (blasts[i].state != blasts[i].activeState) {
					continue;
				}
				Box blastBounds = blasts[i].getBounds();
				for (int j = 0; j < bulletCapacity; j++) {
					if (bullets[j].enabled == 1 && Collision.intersects(blastBounds, bullets[j].getBounds())) {
						bullets[j].enabled = 0;
						blasts[i].state = 0;
						spawnFragments(bullets[j].x, bullets[j].y);
						Robotron.score += 5;
						break;
					}
				}
			}
			if (bossActive && (bossHealth[2] > 0)) {
				bossDashing = false;
				bossFast = false;

				if (bossMode[2] == modeMove) {
					int curSpeed = 0;
					boolean moving = true;
					if (guardAttached[0] == 1) {
						curSpeed++;
					}
					if (guardAttached[1] == 1) {
						curSpeed++;
					}
					if ((Robotron.robot0Types[Robotron.level - 1] == 3) || (Robotron.robot0Types[Robotron.level - 1] == 5)) {
						for (int i = 0; i < 2; i++)
							if (bossArmHealth[i] > 0) {
								curSpeed += 2;
								bossFast = true;
							}
					}
					if ((Robotron.robot1Types[Robotron.level - 1] == 3) || (Robotron.robot1Types[Robotron.level - 1] == 5)) {
						for (int i = 0; i < 2; i++)
							if (bossLegHealth[i] > 0) {
								curSpeed += 2;
								bossFast = true;
							}
					}
					if (Robotron.robot1Types[Robotron.level - 1] == 4) {
						if ((bossLegHealth[0] > 0) || (bossLegHealth[1] > 0)) {
							curSpeed = 0;
							bossFast = false;
							bossDashing = true;
							if (bossDashTick <= 3) {
								moving = false;
								bossDashX = 0;
								bossDashY = 0;
								if (bossTargetX[2] > bossX[2])
									bossDashX = 1;
								if (bossTargetY[2] > bossY[2])
									bossDashY = 1;
								if (bossTargetX[2] < bossX[2])
									bossDashX = -1;
								if (bossTargetY[2] < bossY[2])
									bossDashY = -1;
							}
							bossDashTick++;
							if (bossDashTick > 9) {
								bossDashTick = 0;
							}
						}
						for (int i = 0; i < 2; i++) {
							if (bossLegHealth[i] > 0) {
								curSpeed += 4;
							}
						}
					}
					if (Robotron.robot2Types[Robotron.level - 1] == 4) {
						if ((bossFootHealth[0] > 0) || (bossFootHealth[1] > 0)) {
							curSpeed = 0;
							bossFast = false;
							bossDashing = true;
							if (bossDashTick <= 3) {
								moving = false;
								bossDashX = 0;
								bossDashY = 0;
								if (bossTargetX[2] > bossX[2])
									bossDashX = 1;
								if (bossTargetY[2] > bossY[2])
									bossDashY = 1;
								if (bossTargetX[2] < bossX[2])
									bossDashX = -1;
								if (bossTargetY[2] < bossY[2])
									bossDashY = -1;
							}
							bossDashTick++;
							if (bossDashTick > 9) {
								bossDashTick = 0;
							}
						}
						for (int i = 0; i < 2; i++) {
							if (bossFootHealth[i] > 0) {
								curSpeed += 4;
							}
						}
					}
					if ((curSpeed == 0) && ((bossArmHealth[0] > 0) || (bossArmHealth[1] > 0) || (bossLegHealth[0] > 0) || (bossLegHealth[1] > 0))) {
						curSpeed = 2;
					}
					if (curSpeed > 0) {
						curSpeed += speedBonus;
					}
					if ((bossLegHealth[0] == 0) && (bossLegHealth[1] == 0)) {
						bossAnimFrame = (bossAnimFrame + 1) % 4;
					} else {
						bossAnimFrame = 0;
					}
					if (moving) {
						if (bossDashing) {
							bossX[2] += curSpeed * bossDashX;
							bossY[2] += curSpeed * bossDashY;
							if (bossDashX == 1) {
								if (bossX[2] > bossTargetX[2]) {
									bossTargetX[2] = bossX[2];
								}
							} else if (bossDashX == -1 && bossX[2] < bossTargetX[2]) {
								bossTargetX[2] = bossX[2];
							}
							if (bossDashY == 1) {
								if (bossY[2] > bossTargetY[2]) {
									bossTargetY[2] = bossY[2];
								}
							} else if (bossDashY == -1 && bossY[2] < bossTargetY[2]) {
								bossTargetY[2] = bossY[2];
							}
						} else {
							if (bossX[2] < bossTargetX[2]) {
								bossX[2] += curSpeed;
								if (bossX[2] > bossTargetX[2])
									bossTargetX[2] = bossX[2];
							} else if (bossX[2] > bossTargetX[2]) {
								bossX[2] -= curSpeed;
								if (bossX[2] < bossTargetX[2])
									bossTargetX[2] = bossX[2];
							}
							if (bossY[2] < bossTargetY[2]) {
								bossY[2] += curSpeed;
								if (bossY[2] > bossTargetY[2])
									bossTargetY[2] = bossY[2];
							} else if (bossY[2] > bossTargetY[2]) {
								bossY[2] -= curSpeed;
								if (bossY[2] < bossTargetY[2])
									bossTargetY[2] = bossY[2];
							}
						}
					}
					if ((!bossDashing || bossDashing && bossDashTick == 0) && (
					bossX[2] == bossTargetX[2] && bossY[2] == bossTargetY[2] || Math.abs(bossTargetX[2] - playerX) < 100 && Math.abs(bossTargetY[2] - playerY) < 100)) {
						if ((Math.abs(bossX[2] - playerX) < 100) && (Math.abs(bossY[2] - playerY) < 100)) {
							bossMode[2] = modeSummon;
							bossAnimFrame = 0;
							if (bossLegHealth[0] != 0 && bossLegHealth[1] != 0 && bossArmHealth[0] != 0 && bossArmHealth[1] != 0) {
								bossModeTimer[2] = Robotron.bossSummonTimes[Robotron.level - 1];
							} else {
								bossModeTimer[2] = 10;
							}
						} else {
							bossMode[2] = modeMove;
							if (guardAttached[0] != 1 && bossArmHealth[0] <= 0 || guardAttached[1] != 1 && bossArmHealth[1] <= 0
									|| bossLegHealth[0] <= 0 || bossLegHealth[1] <= 0) {
								if ((bossArmHealth[0] > 0) && (bossArmHealth[1] > 0)) {
									bossFeeding[0] = 0;
								} else {
									bossFeeding[0] = 1;
								}
								if ((bossLegHealth[0] > 0) && (bossLegHealth[1] > 0)) {
									bossFeeding[1] = 0;
									if ((bossFootHealth[0] > 0) && (bossFootHealth[1] > 0)) {
										bossFeeding[2] = 0;
									} else {
										bossFeeding[2] = 1;
									}
								} else {
									bossFeeding[1] = 1;
								}

								// head for a random living robot, giving up after a few tries
								boolean foundTarget = false;
								int tries = 0;
								while (!foundTarget) {
									int targetSlot = (Robotron.random.nextInt() & 0xFFFF) % 35;

									if (
											(robots[targetSlot].state == Actor.activeState)
											&& (robots[targetSlot].x > 16)
											&& (robots[targetSlot].x < 480)
											&& (robots[targetSlot].y > 16)
											&& (robots[targetSlot].y < 480)) {
										foundTarget = true;
										bossTargetX[2] = robots[targetSlot].x;
										bossTargetY[2] = robots[targetSlot].y;
									}
									if (++tries > 10) foundTarget = true;
								}
							} else {
								if (playerX < worldWidth >> 1)
									bossTargetX[2] = playerX + 96;
								else
									bossTargetX[2] = playerX - 80;
								bossTargetY[2] = playerY - 24;
							}
						}
					}
				}
				if (bossMode[2] == modeSummon) {
					bossDashTick = 0;
					bossAnimFrame = (bossAnimFrame + 1) % 4;

					bossModeTimer[2]--;
					if ((bossModeTimer[2] == 30) || (bossModeTimer[2] == 20) || (bossModeTimer[2] == 10) || (bossModeTimer[2] == 5)) {
						int targetX = bossX[2] + 12;
						int targetY = bossY[2] + 12;

						if (minionCount < maxMinions) {
							for (int i = robotCapacity - 5; i < robotCapacity; i++) {
								if (robots[i].state == 0) {
									robots[i].x = targetX;
									robots[i].y = targetY;
									robots[i].state = Actor.activeState;
									minionCount++;
									liveRobots++;
									robots[i].setFramesAndSpeed(Robotron.robot3Frames, 3, 6, Robotron.robotLife[Robotron.level - 1][3] + toughnessBonus);
									robots[i].moveMode = 3;
									if (playerX < targetX) {
										robots[i].offsetX = -9;
									}
									if (playerX > targetX) {
										robots[i].offsetX = 9;
									}
									if (playerY < targetY) {
										robots[i].offsetY = -9;
									}
									if (playerY > targetY) {
										robots[i].offsetY = 9;
									}
									break;
								}
							}
						}
					}

					if ((bossArmHealth[0] != 0) && (bossArmHealth[1] != 0)) {
						bossFeeding[0] = 0;
					} else {
						bossFeeding[0] = 1;
					}
					if ((bossLegHealth[0] != 0) && (bossLegHealth[1] != 0)) {
						bossFeeding[1] = 0;
						if ((bossFootHealth[0] != 0) && (bossFootHealth[1] != 0)) {
							bossFeeding[2] = 0;
						} else {
							bossFeeding[2] = 1;
						}
					} else {
						bossFeeding[1] = 1;
					}
					bossTargetX[2] = playerX - 24;
					bossTargetY[2] = playerY - 24;
					if (bossX[2] < bossTargetX[2]) {
						bossX[2] += 2;
						if (bossX[2] > bossTargetX[2])
							bossTargetX[2] = bossX[2];
					} else if (bossX[2] > bossTargetX[2]) {
						bossX[2] -= 2;
						if (bossX[2] < bossTargetX[2]) {
							bossTargetX[2] = bossX[2];
						}
					}
					if (bossY[2] < bossTargetY[2]) {
						bossY[2] += 2;
						if (bossY[2] > bossTargetY[2]) {
							bossTargetY[2] = bossY[2];
						}
					} else if (bossY[2] > bossTargetY[2]) {
						bossY[2] -= 2;
						if (bossY[2] < bossTargetY[2]) {
							bossTargetY[2] = bossY[2];
						}
					}
					if (bossModeTimer[2] == 0) {
						bossDashTick = 0;
						bossMode[2] = modeMove;
						bossTargetX[2] = 64 + (Robotron.random.nextInt() & 0xFFFF) % (worldWidth - 128);
						bossTargetY[2] = 64 + (Robotron.random.nextInt() & 0xFFFF) % (worldHeight - 128);
					}
				}
			}
			for (int i = 1; i >= 0; i--) {
				if (!bossActive || bossHealth[i] <= 0) {
					continue;
				}
				if (guardAttached[i] == 1) {
					bossX[i] = bossX[2] + guardOffsetX[i];
					bossY[i] = bossY[2] + guardOffsetY[i];
					bossMode[i] = modeMove;
					bossTargetX[i] = bossX[i];
					bossTargetY[i] = bossY[i];
					if (bossShield[i] == 0) {
						guardAttached[i] = 0;
					}
					if ((Math.abs(bossX[2] - playerX) < 100) && (Math.abs(bossY[2] - playerY) < 100) && (bossAnimFrame < 3)) {
						bossMode[i] = modeCharge;
					}
				} else if (bossMode[i] == modeCharge) {
					if (bossModeTimer[i] > 0) {
						bossModeTimer[i]--;
						if (bossAxis[i] == 0) {
							bossX[i] += bossStep[i];
						} else {
							bossY[i] += bossStep[i];
						}
					} else {
						bossMode[i] = modeMove;
						bossTargetX[i] = 32 + (Robotron.random.nextInt() & 0xFFFF) % (worldWidth - 80);
						bossTargetY[i] = 32 + (Robotron.random.nextInt() & 0xFFFF) % (worldHeight - 80);
					}
				} else if (bossMode[i] == modeAim) {
					if (bossModeTimer[i] > 0) {
						bossModeTimer[i]--;
						if (bossAxis[i] == 0) {
							if (bossX[i] < playerX)
								bossStep[i] = 1;
							else
								bossStep[i] = -1;
						} else if (bossY[i] < playerY) {
							bossStep[i] = 1;
						} else {
							bossStep[i] = -1;
						}
						if (bossModeTimer[i] <= 3) {
							if (bossAxis[i] == 0) {
								bossX[i] += bossStep[i];
							} else {
								bossY[i] += bossStep[i];
							}
						}
					} else {
						bossMode[i] = modeCharge;
						bossModeTimer[i] = 15;
					}
				} else if (bossMode[i] == modeMove) {
					int dist2 = 4 + speedBonus;
					if (bossX[i] < bossTargetX[i]) {
						bossX[i] += dist2;
						if (bossX[i] > bossTargetX[i])
							bossTargetX[i] = bossX[i];
					} else if (bossX[i] > bossTargetX[i]) {
						bossX[i] -= dist2;
						if (bossX[i] < bossTargetX[i])
							bossTargetX[i] = bossX[i];
					}
					if (bossY[i] < bossTargetY[i]) {
						bossY[i] += dist2;
						if (bossY[i] > bossTargetY[i])
							bossTargetY[i] = bossY[i];
					} else if (bossY[i] > bossTargetY[i]) {
						bossY[i] -= dist2;
						if (bossY[i] < bossTargetY[i])
							bossTargetY[i] = bossY[i];
					}
					if ((bossX[i] == bossTargetX[i]) && (bossY[i] == bossTargetY[i])) {
						if ((Math.abs(bossX[i] - playerX) < 100) && (Math.abs(bossY[i] - playerY) < 100)) {
							bossMode[i] = modeAim;
							bossModeTimer[i] = 40;
						} else {
							bossMode[i] = modeMove;
							bossAxis[i] = i;
							if (i == 0) {
								if (playerX < worldWidth >> 1)
									bossTargetX[i] = playerX + 8;
								else
									bossTargetX[i] = playerX - 24;
								if (playerY < worldHeight >> 1)
									bossTargetY[i] = playerY + 59;
								else
									bossTargetY[i] = playerY - 56;
							} else if (i == 1) {
								if (playerX < worldWidth >> 1)
									bossTargetX[i] = playerX + 59;
								else
									bossTargetX[i] = playerX - 48;
								if (playerY < worldHeight >> 1)
									bossTargetY[i] = playerY + 8;
								else
									bossTargetY[i] = playerY - 24;
							}
						}
					}
				}
			}
			
			updateBossMarkers();
			for (int i = 0; i < 2; i++) {
			if (!bossActive || bossHealth[i] <= 0) {
				continue;
			}
			Box guardBounds;
			if (bossAxis[i] == 0) {
				if (bossShield[i] == 0) {
					guardBounds = new Box(bossX[i] + 6, bossY[i] + 3, 12, 26);
				} else {
					guardBounds = new Box(bossX[i] - 2, bossY[i] - 2, 28, 36);
				}
			} else if (bossShield[i] == 0) {
				guardBounds = new Box(bossX[i] + 3, bossY[i] + 6, 26, 12);
			} else {
				guardBounds = new Box(bossX[i] - 2, bossY[i] - 2, 36, 28);
			}
			if (bossShield[i] == 0) {
				// unshielded guard: the plates on both sides stop bullets
				Box strongBounds;
				if (bossAxis[i] == 0) {
					strongBounds = new Box(bossX[i], bossY[i], 6, 32);
				} else {
					strongBounds = new Box(bossX[i], bossY[i], 32, 6);
				}
				Box weakBounds;
				if (bossAxis[i] == 0) {
					weakBounds = new Box(bossX[i] + 18, bossY[i], 6, 32);
				} else {
					weakBounds = new Box(bossX[i], bossY[i] + 18, 32, 6);
				}
				for (int j = 0; j < bulletCapacity; j++) {
					if (bullets[j].enabled != 1) {
						continue;
					}
					Box projBox = bullets[j].getBounds();
					if (Collision.intersects(weakBounds, projBox)) {
						bullets[j].enabled = 0;
					} else if (Collision.intersects(strongBounds, projBox)) {
						bullets[j].enabled = 0;
					} else if (Collision.intersects(guardBounds, projBox)) {
						bullets[j].enabled = 0;
						Robotron.score += 50;
						bossHealth[i] -= bullets[j].power;
						if (bossHealth[i] <= 0) {
							bossHealth[i] = 0;
							robots[robotCapacity + i].state = 0;
							killCount++;
						}
						if (bossHealth[i] == 0) {
							startBurst(bossX[i] + 5, bossY[i] + 8);
							spawnSpark(bossX[i] + 5, bossY[i] + 8);
							if ((bossHealth[0] == 0) && (bossHealth[1] == 0) && (bossHealth[2] == 0)) {
								if (Robotron.soundEnabled) {
									stopMusic();
									loadMusic("/res/sounds/bull");
									while (!isMusicReady()) {}
									playMusic(1);
								}
							}
						}

						spawnFragments(bullets[j].x + 2, bullets[j].y + 2);
					}
				}
			} else {
				for (int j = 0; j < bulletCapacity; j++) {
					if (bullets[j].enabled != 1) {
						continue;
					}
					if (Collision.intersects(guardBounds, bullets[j].getBounds())) {
						bullets[j].enabled = 0;
						Robotron.score += 20;
						bossShield[i] -= bullets[j].power;
						if (bossShield[i] < 0) {
							bossShield[i] = 0;
						}
						if (bossShield[i] == 0) {
							spawnSpark(bossX[i] + 5, bossY[i] + 5);
							spawnSpark(bossX[i] + 5, bossY[i] + 25);
							guardAttached[i] = 0;
							bossMode[i] = modeCharge;
							bossModeTimer[i] = 0;
						}
						spawnFragments(bullets[j].x + 2, bullets[j].y + 2);
					}
				}
			}
			}
			if (bossActive && (bossHealth[2] > 0)) {
				// Bullets after the one that kills the boss wait for the next frame.
				for (int j = 0; j < bulletCapacity && bossHealth[2] > 0; j++) {
					if (bullets[j].enabled != 1) {
						continue;
					}
					Box bulletBounds = bullets[j].getBounds();
					boolean hit = false;
					if (bossHeadHealth > 0) {
						if (Collision.intersects(new Box(bossX[2] + 8, bossY[2] - 4, 16, 24), bulletBounds)) {
							hit = true;
							bossHeadHealth -= 1 * bullets[j].power;
							if (bossHeadHealth <= 0) {
								bossHeadHealth = 0;
								killCount++;
								spawnSpark(bossX[2] + 13, bossY[2]);
							}
						}
					}
					if (!hit && bossArmHealth[0] > 0) {
						if (Collision.intersects(new Box(bossX[2] - 13, bossY[2] + 8, 16, 24), bulletBounds)) {
							hit = true;
							bossArmHealth[0] -= 1 * bullets[j].power;
							if (bossArmHealth[0] <= 0) {
								bossArmHealth[0] = 0;
								killCount++;
								spawnSpark(bossX[2], bossY[2] + 7);
							}
						}
					}
					if (!hit && bossArmHealth[1] > 0) {
						if (Collision.intersects(new Box(bossX[2] + 25, bossY[2] + 8, 16, 24), bulletBounds)) {
							hit = true;
							bossArmHealth[1] -= 1 * bullets[j].power;
							if (bossArmHealth[1] <= 0) {
								bossArmHealth[1] = 0;
								killCount++;
								spawnSpark(bossX[2] + 32, bossY[2] + 7);
							}
						}
					}
					if (!hit && bossLegHealth[0] > 0) {
						if (Collision.intersects(new Box(bossX[2] - 1, bossY[2] + 36, 16, 24), bulletBounds)) {
							hit = true;
							bossLegHealth[0] -= 1 * bullets[j].power;
							if (bossLegHealth[0] <= 0) {
								bossLegHealth[0] = 0;
								killCount++;
								spawnSpark(bossX[2] + 5, bossY[2] + 32);
							}
							if (bossFootHealth[0] > 0) {
								spawnRobot(bossX[2] - 1, bossY[2] + 63 + 32, 2);
								bossFootHealth[0] = 0;
							}
						}
					}
					if (!hit && bossLegHealth[1] > 0) {
						if (Collision.intersects(new Box(bossX[2] + 17, bossY[2] + 36, 16, 24), bulletBounds)) {
							hit = true;
							bossLegHealth[1] -= 1 * bullets[j].power;
							if (bossLegHealth[1] <= 0) {
								bossLegHealth[1] = 0;
								killCount++;
								spawnSpark(bossX[2] + 23, bossY[2] + 32);
							}
							if (bossFootHealth[1] > 0) {
								spawnRobot(bossX[2] + 17, bossY[2] + 63 + 32, 2);
								bossFootHealth[1] = 0;
							}
						}
					}
					if (!hit && bossFootHealth[0] > 0) {
						if (Collision.intersects(new Box(bossX[2] - 1, bossY[2] + 63, 16, 40), bulletBounds)) {
							hit = true;
							bossFootHealth[0] -= 1 * bullets[j].power;
							if (bossFootHealth[0] <= 0) {
								bossFootHealth[0] = 0;
								killCount++;
								spawnSpark(bossX[2] + 5, bossY[2] + 60);
							}
						}
					}
					if (!hit && bossFootHealth[1] > 0) {
						if (Collision.intersects(new Box(bossX[2] + 17, bossY[2] + 63, 16, 40), bulletBounds)) {
							hit = true;
							bossFootHealth[1] -= 1 * bullets[j].power;
							if (bossFootHealth[1] <= 0) {
								bossFootHealth[1] = 0;
								killCount++;
								spawnSpark(bossX[2] + 23, bossY[2] + 60);
							}
						}
					}
					if (!hit && bossHealth[2] > 0 && Collision.intersects(getBossBounds(), bulletBounds)) {
						hit = true;
						bossHealth[2] -= 1 * bullets[j].power;
					}
					if (hit) {
						Robotron.score += 25 * bullets[j].power;
						bullets[j].enabled = 0;
						spawnFragments(bullets[j].x, bullets[j].y);
						if (bossHealth[2] <= 0) {
							// boss destroyed: the remaining parts fall off
							spawnBattery();
							bossHealth[2] = 0;
							guardAttached[0] = 0;
							guardAttached[1] = 0;
							bossMode[0] = modeCharge;
							bossMode[1] = modeCharge;
							bossModeTimer[0] = 0;
							bossModeTimer[1] = 0;
							spawnSpark(bossX[2] + 13, bossY[2] + 13);
							startBurst(bossX[2] + 13, bossY[2] + 13);
							spawnFragments(bossX[2] + 16, bossY[2] + 16);
							robots[robotCapacity + 2].state = 0;
							killCount++;
							if ((bossHealth[0] == 0) && (bossHealth[1] == 0) && (bossHealth[2] == 0)) {
								stopMusic();
							}
							if (bossArmHealth[0] > 0) {
								spawnRobot(bossX[2] - 13, bossY[2] + 8 + 28, 0);
							}
							if (bossArmHealth[1] > 0) {
								spawnRobot(bossX[2] + 25, bossY[2] + 8 + 28, 0);
							}
							if (bossLegHealth[0] > 0) {
								spawnRobot(bossX[2] - 1, bossY[2] + 36 + 28, 1);
							}
							if (bossLegHealth[1] > 0) {
								spawnRobot(bossX[2] + 17, bossY[2] + 36 + 28, 1);
							}
							if (bossFootHealth[0] > 0) {
								spawnRobot(bossX[2] - 1, bossY[2] + 63 + 32, 2);
							}
							if (bossFootHealth[1] > 0) {
								spawnRobot(bossX[2] + 17, bossY[2] + 63 + 32, 2);
							}
						}
					}
				}
			}
			if (laserSweeps > 0) {
				// a line sweeps down the field and destroys what it touches
				sweepTrail[0] = sweepTrail[1];
				sweepTrail[1] = sweepTrail[2];
				sweepTrail[2] = sweepY;
				sweepY += 10;
				if (sweepY > worldHeight) {
					laserSweeps--;
				}
				Box laneBox = new Box();
				laneBox.x = 0;
				laneBox.y = sweepY - 1;
				laneBox.width = worldWidth;
				laneBox.height = 2;
				for (int i = 0; i < robotCapacity; i++) {
					if (robots[i].state == Actor.activeState && Collision.intersects(laneBox, robots[i].getBounds())) {
						robots[i].state = 0;
						spawnFragments(robots[i].x + 9, robots[i].y + 10);
						Robotron.score += 10;
						liveRobots--;
						killCount++;
						if (robots[i].type == 3) minionCount--;
					}
				}
				for (int i = 0; i < blastCapacity; i++) {
					if (blasts[i].state == blasts[i].activeState && Collision.intersects(laneBox, blasts[i].getBounds())) {
						blasts[i].state = 0;
						spawnFragments(blasts[i].x + 9, blasts[i].y + 10);
					}
				}
			}

			if (shieldTimer > 0) {
				shieldTimer--;
			} else if (shieldTimer < 0) {
				shieldTimer++;
			}
			if (reboundTimer > 0) {
				reboundTimer--;
			}
			if (tripleTimer > 0) {
				tripleTimer--;
			}
			if (freezeTimer > 0) {
				freezeTimer--;
			}
			if (powerupCharge >= 100) {
				if (powerupVisible == 0) {
					powerupVisible = 1;
					powerupX = (Robotron.random.nextInt() & 0xFFFF) % (worldWidth - 64);
					powerupY = (Robotron.random.nextInt() & 0xFFFF) % (worldHeight - 64);
					powerupX += 32;
					powerupY += 32;
					powerupType = (Robotron.random.nextInt() & 0xFFFF) % 6;
					powerupCharge = 0;
					powerupBox.x = powerupX;
					powerupBox.y = powerupY;
					powerupBox.width = Robotron.powerupImages[powerupType].getWidth();
					powerupBox.height = Robotron.powerupImages[powerupType].getHeight();
				}
			}

			String[] lines = { " ", " ", " " };
			if ((killCount >= 10000) && (Robotron.awardUnlocked[0] == false)) {
				Robotron.awardUnlocked[0] = true;
				lines[1] = "10,000 Kills!";
				showDialog(lines);
			}
			if ((killCount >= 100000) && (Robotron.awardUnlocked[1] == false)) {
				Robotron.awardUnlocked[1] = true;
				lines[1] = "100,000 Kills!";
				showDialog(lines);
			}
			if ((killCount >= 250000) && (Robotron.awardUnlocked[2] == false)) {
				Robotron.awardUnlocked[2] = true;
				lines[1] = "250,000 Kills!";
				showDialog(lines);
			}
			if ((killCount >= 500000) && (Robotron.awardUnlocked[3] == false)) {
				Robotron.awardUnlocked[3] = true;
				lines[1] = "500,000 Kills!";
				showDialog(lines);
			}
			if ((killCount >= 750000) && (Robotron.awardUnlocked[4] == false)) {
				Robotron.awardUnlocked[4] = true;
				lines[1] = "750,000 Kills!";
				showDialog(lines);
			}
			if ((killCount >= 1000000) && (Robotron.awardUnlocked[5] == false)) {
				Robotron.awardUnlocked[5] = true;
				lines[1] = "1,000,000 Kills!";
				lines[2] = "Get it uploaded asap!";
				showDialog(lines);
			}
			frameCounter++;
			
			if (slowMotionStep) {
				slowMotionStep = false;
			}
			// A hero killed in this frame has ended the round and leaves through no exit.
			if (playerY <= -16 && Robotron.gameState == 3) {
				// the hero left through the exit at the top
				Robotron.needsClear = false;
				if (Robotron.level == 13) Robotron.awardUnlocked[9] = true;
				if ((Robotron.level < 10) && (Robotron.level >= Robotron.unlockedLevels)) {
					Robotron.unlockedLevels = Robotron.level + 1;
				}
				if (roundCount == 1) {
					if (++Robotron.level > Robotron.levelCount) {
						if ((speedBonus == 1) && (toughnessBonus == 1)) {
							Robotron.awardUnlocked[8] = true;
							if (Robotron.unlockedLevels < 13) {
								Robotron.unlockedLevels = 13;
							}
						}
						if (speedBonus == 0) {
							speedBonus = 1;
							Robotron.awardUnlocked[6] = true;
							if (Robotron.unlockedLevels < 11) {
								Robotron.unlockedLevels = 11;
							}
						} else {
							toughnessBonus = 1;
							Robotron.awardUnlocked[7] = true;
							if (Robotron.unlockedLevels < 12) {
								Robotron.unlockedLevels = 12;
							}
						}
						Robotron.level = 1;
					}
				
					Robotron.savedState[0] = Robotron.level;
					Robotron.savedState[1] = health;
					Robotron.savedState[2] = powerupCharge;
					Robotron.savedState[3] = powerupSlots[0];
					Robotron.savedState[4] = powerupSlots[1];
					Robotron.savedState[5] = powerupSlots[2];
					Robotron.savedState[6] = Robotron.score;
					if ((toughnessBonus == 0) && (speedBonus == 0)) {
						Robotron.savedState[7] = 1;
					}
					if ((toughnessBonus == 0) && (speedBonus == 1)) {
						Robotron.savedState[7] = 2;
					}
					if ((toughnessBonus == 1) && (speedBonus == 1)) {
						Robotron.savedState[7] = 3;
					}
					hud.visible = false;
					bossActive = false;
					bossHealth[0] = 0;
					bossHealth[1] = 0;
					bossHealth[2] = 0;
					batteryActive = 0;
					levelKills = 0;
					frameCounter = 0;
					minionCount = 0;
					playerX = (worldWidth >> 1) - (Robotron.heroImages[0].getWidth() >> 1);
					playerY = (worldHeight >> 1) - (Robotron.heroImages[0].getHeight() >> 1);
					playerFrame = 0;
					setDirection();
					cameraX = playerX + 8 - (viewWidth >> 1);
					cameraY = playerY + 9 - (viewHeight >> 1);
					clampCamera();
					spawnTimer = 0;
					spawnLimit = Robotron.startSpawnLimits[Robotron.level - 1];
					powerupVisible = 0;
					powerupType = 0;
					laserSweeps = 0;
					freezeTimer = 0;
					reboundTimer = 0;
					shieldTimer = 0;
					initRobots();
					initBullets();
					initDebris();
					initBlasts();
					initParticles();
					stopMusic();
					Robotron.gameState = 3;
					paused = false;
					showLevelTitle();
				} else {
					if ((Robotron.level < 10) && (Robotron.unlockedLevels < Robotron.level + 1)) {
						Robotron.unlockedLevels = Robotron.level + 1;
					}
					handleDeath();
				}
			}
			}
		}
		if (Robotron.gameState == 4) {
			if (fragmentCount > 0) updateFragments();
			updateParticles();
			endScreenTimer++;
			if (endScreenTimer >= 30) {
				if (firePressed) {
					if (currentRound <= roundCount) {
						startLevel();
					} else {
						Robotron.score = bestScore;
						Robotron.gameState = 13;
						cachedMapX = -32;
						cachedMapY = -32;
						playerX = (worldWidth >> 1) - 8;
						playerY = (worldHeight >> 1) - 9;
						cameraX = playerX + 8 - (viewWidth >> 1);
						cameraY = playerY + 9 - (viewHeight >> 1) - 3;
					}
				}
				if (zeroReleased && currentRound > roundCount) {
					currentRound = 1;
					resetScores();
					startLevel();
				}
				clearKeys();
			} else {
				clearKeys();
			}
		}


		repaint();
		serviceRepaints();
		lastTime = System.currentTimeMillis();
		long sleepTime = frameDeadline - lastTime - 10L;
		if (sleepTime < 10L) {
			sleepTime = 10L;
		}
		try {
			Thread.sleep(sleepTime);
		}
		catch (Exception e) {
		}
		frameDeadline = System.currentTimeMillis() + 75L;
		Thread.yield();
	}


    /**
     * Pulls the camera 3 + speedBonus pixels toward the player whenever the player leaves a
     * 20-pixel dead zone around the screen centre. With viewWidth 176 the centre is 88 and the
     * zone is 78..98. X is clamped to 0..maxCameraX and Y to minCameraY..maxCameraY.
     */
    private void clampCamera() {
        int prevX = cameraX;
        int prevY = cameraY;
        if (playerX + 8 - cameraX < (viewWidth >> 1) - 10
                && (cameraX -= 3 + speedBonus) < 0) {
            cameraX = 0;
        }
        if (playerX + 8 - cameraX > (viewWidth >> 1) + 10
                && (cameraX += 3 + speedBonus) > maxCameraX) {
            cameraX = maxCameraX;
        }
        if (playerY + 9 - cameraY < (viewHeight >> 1) - 10
                && (cameraY -= 3 + speedBonus) < minCameraY) {
            cameraY = minCameraY;
        }
        if (playerY + 9 - cameraY > (viewHeight >> 1) + 10
                && (cameraY += 3 + speedBonus) > maxCameraY) {
            cameraY = maxCameraY;
        }
        if (prevY != cameraY || prevX != cameraX) {
            clampCamera();
        }
    }

    public final void showExitKey() {
        backAction = 1;
    }

    public final void showBackKey() {
        backAction = 2;
    }

    /**
     * This is the only place zeroReleased is cleared.
     */
    private void clearKeys() {
        firePressed = false;
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
        zeroReleased = false;
        selectPressed = false;
        backPressed = false;
    }

    public final void keyPressed(int keyCode) {
        if (keyCode == softKeyRight || keyCode == Canvas.KEY_POUND) {
            backPressed = true;
        }
        if (keyCode == softKeyLeft || keyCode == Canvas.KEY_STAR) {
            selectPressed = true;
        }
        if (getGameAction(keyCode) == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            leftPressed = true;
        }
        if (getGameAction(keyCode) == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            rightPressed = true;
        }
        if (keyCode == Canvas.KEY_NUM5 || getGameAction(keyCode) == Canvas.FIRE) {
            firePressed = true;
        }
        if (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP) {
            upPressed = true;
        }
        if (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN) {
            downPressed = true;
        }
        if (keyCode == Canvas.KEY_NUM1) {
            upPressed = true;
            leftPressed = true;
        }
        if (keyCode == Canvas.KEY_NUM3) {
            upPressed = true;
            rightPressed = true;
        }
        if (keyCode == Canvas.KEY_NUM7) {
            downPressed = true;
            leftPressed = true;
        }
        if (keyCode == Canvas.KEY_NUM9) {
            downPressed = true;
            rightPressed = true;
        }
    }

    public final void keyRepeated(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
        if (keyCode == softKeyRight || keyCode == Canvas.KEY_POUND) {
            backPressed = false;
        }
        if (keyCode == softKeyLeft || keyCode == Canvas.KEY_STAR) {
            selectPressed = false;
        }
        if (getGameAction(keyCode) == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            leftPressed = false;
        }
        if (getGameAction(keyCode) == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            rightPressed = false;
        }
        if (keyCode == Canvas.KEY_NUM5 || getGameAction(keyCode) == Canvas.FIRE) {
            firePressed = false;
        }
        if (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP) {
            upPressed = false;
        }
        if (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN) {
            downPressed = false;
        }
        if (keyCode == Canvas.KEY_NUM1) {
            upPressed = false;
            leftPressed = false;
        }
        if (keyCode == Canvas.KEY_NUM3) {
            upPressed = false;
            rightPressed = false;
        }
        if (keyCode == Canvas.KEY_NUM7) {
            downPressed = false;
            leftPressed = false;
        }
        if (keyCode == Canvas.KEY_NUM9) {
            downPressed = false;
            rightPressed = false;
        }
        if (keyCode == Canvas.KEY_NUM0) {
            zeroReleased = true;
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    private void initFragments() {
        for (int i = 0; i < 240; i++) {
            fragments[i] = new Particle();
        }
        fragmentCount = 0;
    }

    /**
     * Each tick, x moves by -jitterX and y by jitterY/2 while jitterY grows by one. jitterY
     * 0,1,2,3,4 gives y steps 0,0,1,1,2. fragmentCount falls to 0 only once every slot has run
     * out; dead slots are kept until then.
     */
    private void updateFragments() {
        int activeCount = 0;
        for (int i = 0; i < fragmentCount; i++) {
            Particle fragment = fragments[i];
            boolean active = false;
            if (fragment.lifetime > 0) {
                fragment.x -= fragment.jitterX;
                fragment.y += fragment.jitterY >> 1;
                fragment.jitterY++;
                fragment.lifetime--;
                active = true;
            }
            if (active) {
                activeCount++;
            }
        }
        if (activeCount == 0) {
            fragmentCount = 0;
        }
    }

    private void drawFragments(Graphics g) {
        for (int i = 0; i < fragmentCount; i++) {
            Particle fragment = fragments[i];
            if (fragment.lifetime > 0) {
                // The size shrinks with lifetime: lifetime 9 draws 6 px and lifetime 1 draws 2 px.
                int s = fragment.lifetime + 3;
                g.setColor(fragment.color);
                g.fillRoundRect(fragment.x - cameraX, fragment.y - cameraY, s >> 1, s >> 1, s >> 1, s >> 1);
            }
        }
    }

    public final void detectSoftKeys() {
        softKeyLeft = -6;
        softKeyRight = -7;
        try {
            Class.forName("com.siemens.mp.game.Light");
            softKeyLeft = -1;
            softKeyRight = -4;
        } catch (ClassNotFoundException e1) {
            try {
                Class.forName("com.motorola.phonebook.PhoneBookRecord");
                if (getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                    softKeyLeft = -21;
                    softKeyRight = -22;
                } else {
                    softKeyLeft = 21;
                    softKeyRight = 22;
                }
            } catch (ClassNotFoundException e2) {
                try {
                    if (getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
                        softKeyLeft = 21;
                        softKeyRight = 22;
                    }
                    if (getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
                        softKeyLeft = -6;
                        softKeyRight = -7;
                    }
                } catch (Exception e) {
                }
                // Every code from -127 to 126 is tried. A code that throws has no name and is
                // skipped.
                for (int key = -127; key < 127; key++) {
                    try {
                        if (getKeyName(key).toUpperCase().indexOf("SOFT") >= 0) {
                            if (getKeyName(key).indexOf("1") >= 0) {
                                softKeyLeft = key;
                            }
                            if (getKeyName(key).indexOf("2") >= 0) {
                                softKeyRight = key;
                            }
                        }
                    } catch (Exception ee) {
                    }
                }
            }
        }
    }

    private void playBossTune() {
        if (Robotron.soundEnabled) {
            stopMusic();
            loadMusic("/res/sounds/tune-2");
            while (!isMusicReady()) {
            }
            playMusic(-1);
        }
    }

    private void playLevelTune() {
        if (Robotron.soundEnabled) {
            stopMusic();
            loadMusic("/res/sounds/tune-1");
            while (!isMusicReady()) {
            }
            playMusic(-1);
        }
    }

    private void loadMusic(String resource) {
        if (music != null) {
            if (music != null) {
                stopMusic();
                // Waits for the player to leave the started state before closing it.
                while (music.getState() == Player.STARTED) {
                }
                music.close();
                music = null;
            }
        }
        musicLoaded = true;
        try {
            music = Manager.createPlayer(getClass().getResourceAsStream(resource + ".mid"), "audio/midi");
            music.realize();
            music.prefetch();
        } catch (Exception e) {
            musicLoaded = false;
        }
    }

    private boolean isMusicReady() {
        return !musicLoaded || music == null || music.getState() == Player.PREFETCHED;
    }

    private void playMusic(int loops) {
        if (musicLoaded && music != null) {
            try {
                music.setLoopCount(loops);
                music.start();
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    public final void stopMusic() {
        if (musicLoaded && music != null && music.getState() == Player.STARTED) {
            try {
                music.stop();
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    /**
     * startX/startY are the world position of the top-left tile. Tiles are 16 px and one column
     * more than the width is drawn.
     */
    private void drawMap(int startX, int startY) {
        this.cachedMapX = startX;
        this.cachedMapY = startY;
        int tileY = startY;
        for (int screenY = 0; screenY < viewHeight - 16; screenY += 16) {
            int tileX = startX;
            for (int screenX = 0; screenX < viewWidth + 16; screenX += 16) {
                // pick the outer, middle or inner tile ring of the current level
                int ring = 0;
                if (tileX >= Robotron.ringBordersX[Robotron.level - 1][0]
                        && tileX < 512 - Robotron.ringBordersX[Robotron.level - 1][0]
                        && tileY >= Robotron.ringBordersY[Robotron.level - 1][0]
                        && tileY < 512 - Robotron.ringBordersY[Robotron.level - 1][0]) {
                    ring = 1;
                }
                if (tileX >= Robotron.ringBordersX[Robotron.level - 1][1]
                        && tileX < 512 - Robotron.ringBordersX[Robotron.level - 1][1]
                        && tileY >= Robotron.ringBordersY[Robotron.level - 1][1]
                        && tileY < 512 - Robotron.ringBordersY[Robotron.level - 1][1]) {
                    ring = 2;
                }
                backgroundGraphics.drawImage(Robotron.tileImages[Robotron.ringTiles[Robotron.level - 1][ring]],
                        screenX, screenY, Graphics.LEFT | Graphics.TOP);
                tileX += 16;
            }
            tileY += 16;
        }
        // 8x8 tile block drawn in the middle during these game states
        if ((Robotron.gameState == 1 || Robotron.gameState == 17)
                && (!canContinue || canContinue && Robotron.blinkVisible)) {
            int index = 0;
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    backgroundGraphics.drawImage(Robotron.tileImages[centerTiles[index]],
                            32 + (col << 4), 32 + (row << 4), Graphics.LEFT | Graphics.TOP);
                    index++;
                }
            }
        }
    }
}
