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
    public Graphics backGraphics;
    private long startTime;
    private long lastTime;
    private boolean paused;
    // Horizontal centre of the game over image
    public int aimX;
    // Top of the score text on small screens, above the game over image height
    public int aimY;
    // Centre of the screen used for text
    private int centerX; //center of x axis
    public int centerY;	 //center of y axis
    private int fadeTimer;
    // Screen shake offsets
    private int shakeX;
    private int shakeY;
    private String[] menuItems;
    public int[] levelIndexA;
    public int[] levelIndexB;
    private int[] bonusIds;
    private int[] colorsA;
    private int[] colorsB;
    private String[] difficultyNames;
    private String[] controlNames;
    private String[] optionLabels;
    private String[] difficultyLabels;
    private int[] barHeights;
    private int[] rowOffsets;
    private int baseY;
    private String continueLabel;
    // index of the selected menu entry, -1 for the entry above the list
    public int elapsedTicks;
    public boolean drawOverlay;
    private ObjectState hud;
    // Further offsets added when copying the back buffer to the screen
    private int shakeX2;
    private int shakeY2;
    // X, Y viewport size, world size and scroll offset in the playfield where the map is drawn
    private int viewWidth;
    private int viewHeight;
    private int worldWidth;
    private int worldHeight;
    public static int cameraX = 0;
    public static int cameraY = 0;
    private int hitCount;
    private int killCount2;
    private int deathCount;
    private int scrollX;
    private int bulletCapacity;
    private int enemyCapacity;
    private int shotCapacity;
    private int blastCapacity;
    /**
     * Bullet pool filled by initUnits and used by fireUnit; a slot is free while enabled is 0.
     */
    // Arrays of sprite entities
    private Bouncer[] enemies;
    private Actor[] enemies2;
    private Sprite[] shots;
    private ImageSprite[] pickups;
    // Order in which the enemies and bosses are drawn
    private int[] drawOrder;
    private int spawnLimit;
    private int spawnTimer;
    private int maxCooldown;
    private int health;
    private int playerX;
    private int playerY;
    private int playerFrame;
    private int dirX;
    private int dirY;
    private int aimDx;
    private int aimDy;
    /**
     * Per-round results, up to four rounds, read back by handleDeath to pick the best.
     */
    // Score of each player in a multiplayer game
    private int[] ammo;
    private int bombCount;
    private int bestRound;
    private int bestScore;
    private int batteryX;
    private int batteryY;
    private int batteryState;
    private int bonusTimer;
    private int energy;
    private Collision hudView;
    private int blinkPhase;
    private int threshold1;
    private int threshold2;
    private int comboTimer;
    private int lifeCount;
    // Number of robots destroyed during play
    public int killCount;
    private boolean shakeActive;
    private boolean flashing;
    private int maxEnergy;
    private int energyLeft;
    private int particleCapacity;
    private int sparkCapacity;
    private FadingBubble[] particles;
    private FadingBubble[] sparks;
    // Whether to clear the entire device screen on the next paint
    public boolean needsClear;
    private boolean levelLoaded;
    private static int spawnOffsetX = 0;
    private static int spawnOffsetY = 0;
    // Sliding help message box
    private Dialog dialog;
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
    private String[][] levelTexts;
    private String[][] levelEndTexts;
    private boolean dialogOpen;
    private boolean levelLoadPending;
    private int dirIndex;
    private int[] dxTable;
    private int[] dyTable;
    private Box exitArea;
    // Position and visibility of the power up item
    private int itemVisible;
    private int itemX;
    private int itemY;
    // The width of the bar showing charge status
    private int chargeWidth;
    private int comboCount;
    private int lanesOn;
    private int bonusCount;
    private int highlight;
    private int laneY;
    private int laneX;
    private int laneIndex;
    private int[] flashAlpha;
    private int[] flashColors;
    private int[] lifeIcons;
    private Box bonusArea;
    private int pulseTimer;
    private int pulseCount;
    private int pulseState;
    private int flashX;
    private int flashY;
    private int enemyCount;
    private boolean clearShown;
    private int turnTimer;
    private boolean hasEntities;
    // Width of each boss hitpoint bar
    private int[] barWidths;
    // Boss co-ordinates and status values
    private int[] bossShields;
    private int[] bossRecover;
    private int[] bossPhase;
    private int[] bossTimers;
    private int[] bossSpeeds;
    private int[] bossRange;
    private int[] bossRate;
    private int[] bossDamage;
    private int[] bossStates;
    private int bossIndex;
    private int[] ringRadius;
    private int[] ringAngle;
    private int[] ringSpeed;
    private int[] ringPhase;
    private int[] ringCount;
    private int kindBlock;
    private int kindSweep;
    private int activeIndex;
    private int modeDie;
    private static int anchorX = 0;
    private static int anchorY = 0;
    private static int[] sideOffsets = {-25, 33};
    private static int[] sideCounters = {0, 0};
    private static int bossAnimFrame = 0;
    private int bossDashTick;
    private boolean bossFast;
    private int jumpX;
    private int jumpY;
    private boolean landed;
    private int[] jumpTable;
    private int[][] frameOffsetsX;
    private int[][] frameOffsetsY;
    private int[] animSpeeds;
    private int[] animSpeedsAlt;
    // Size and colour of the damage rectangle of each boss part type
    public static int[] hitWidths = {6, 6, 6, 8, 6, 1};
    public static int[] hitHeights = {7, 7, 6, 7, 6, 1};
    public static int[] hitColors = {16711168, 14434080, 9211019, 16760576, 9211019, 0};
    private int[][] bossTrail;
    // Visible extents used to skip sprites that are off screen
    private int minY;
    private int maxY;
    private int minX;
    private int maxX;
    private int barWidth;
    private int nextMode;
    // Index of current page of help
    private int subMode;
    private int gameMode;
    private boolean fireHeld;
    private boolean keyDown;
    private boolean keyLeft;
    private boolean keyRight;
    private boolean downPressed;
    private boolean fireOrSelectPressed;
    private boolean keyPause;
    private boolean keyStart;
    private Particle[] particles2;
    private int particleCount;
    private static int softKeyLeft;
    private static int softKeyRight;
    private boolean musicLoaded;
    private Player music;
    private int[] waveTable;
    private int waveIndex;
    // Colours of the light strip along the arena edges
    private static int[] palette = {30668, 7851263, 30668, 204};
    private int frameCount;
    private Image background;
    private int animTick;
    private int cachedY;
    private Graphics bufferGraphics;
    private int[] frameDurations;


    /**
     * Index 4 reads dyTable[4] = 0 into dirX and dxTable[4] = 1 into dirY, giving the same 0, 1 as
     * the constructor defaults.
     */
    private void setDirection() {
        dirIndex = 4;
        dirX = dyTable[dirIndex];
        dirY = dxTable[dirIndex];
    }

    public GameCanvas() {
        new Loader();
        startTime = 0L;
        lastTime = 0L;
        paused = false;
        aimX = 0;
        aimY = 0;
        centerX = 0;
        centerY = 0;
        fadeTimer = 0;
        shakeX = 0;
        shakeY = 0;
        menuItems = new String[]{"Start Game", "Help", "Options", "Top Scores", "Awards", "Credits", "Competition", "Exit"};
        levelIndexA = new int[]{80, 32, 80, 56, 32, 32, 88, 32};
        levelIndexB = new int[levelIndexA.length];
        bonusIds = new int[]{80, 32, 80, 56};
        colorsA = new int[]{16, 16, 56, 40};
        colorsB = new int[]{1, 1, 1};
        difficultyNames = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"};
        controlNames = new String[]{"Normal", "Hard", "Extreme"};
        optionLabels = new String[]{"Sound: Off", "Vibrate: Off", "Controls: Norm", "Back"};
        // Built from difficultyNames and controlNames, so those must be assigned first. The hint
        // arrays below likewise reuse entries of bossTexts and hintsBig.
        difficultyLabels = new String[]{difficultyNames[0], difficultyNames[0], controlNames[0], "Start"};
        barHeights = new int[]{0, 10, 20, 30, 40, 50, 60, 70};
        rowOffsets = new int[]{10, 32, 54, 70};
        baseY = 42;
        continueLabel = "Continue";
        elapsedTicks = 0;
        drawOverlay = false;
        shakeX2 = 0;
        shakeY2 = 0;
        viewWidth = 176;
        viewHeight = 220;
        worldWidth = 512;
        worldHeight = 512;
        hitCount = 0;
        killCount2 = 0;
        deathCount = 0;
        scrollX = 0;
        bulletCapacity = 30;
        enemyCapacity = 40;
        shotCapacity = 25;
        blastCapacity = 15;
        enemies = new Bouncer[bulletCapacity];
        // Three slots beyond enemyCapacity. drawOrder is sized the same way, and initEnemies fills
        // both up to enemyCapacity + 3.
        enemies2 = new Actor[enemyCapacity + 3];
        shots = new Sprite[shotCapacity];
        pickups = new ImageSprite[blastCapacity];
        drawOrder = new int[enemyCapacity + 3];
        spawnLimit = 0;
        spawnTimer = 0;
        maxCooldown = 300;
        health = 100;
        playerX = 0;
        playerY = 0;
        playerFrame = 0;
        dirX = 0;
        dirY = 1;
        aimDx = 0;
        aimDy = 0;
        ammo = new int[4];
        bombCount = 0;
        bestRound = 0;
        bestScore = 0;
        batteryX = 0;
        batteryY = 0;
        batteryState = 0;
        bonusTimer = 0;
        energy = 75;
        blinkPhase = 0;
        threshold1 = 1200;
        threshold2 = 2500;
        comboTimer = 0;
        lifeCount = 3;
        killCount = 0;
        shakeActive = false;
        flashing = false;
        maxEnergy = 2000;
        energyLeft = 2000;
        particleCapacity = 40;
        sparkCapacity = 6;
        particles = new FadingBubble[particleCapacity];
        sparks = new FadingBubble[sparkCapacity];
        needsClear = false;
        levelLoaded = false;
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
        // Both tables hold 13 entries, the same count as difficultyNames.
        levelTexts = new String[][]{bossTexts, hintsTwo, hintsBig, hintsWhere, hintsBig, hintsHarder, hintsWhere,
                hintsHarder, hintsHarder, hintsLast, hintsBig, hintsBig, hintsTwo};
        levelEndTexts = new String[][]{killTexts, killTexts, killTexts, killTexts, killTexts, killTexts, killTexts,
                killTexts, killTexts, bonusTexts, bonusTexts, masterTexts, finalTexts};
        dialogOpen = false;
        levelLoadPending = false;
        dirIndex = 0;
        dxTable = new int[]{-1, -1, 0, 1, 1, 1, 0, -1};
        dyTable = new int[]{0, 1, 1, 1, 0, -1, -1, -1};
        exitArea = new Box();
        itemVisible = 0;
        itemX = 0;
        itemY = 0;
        chargeWidth = 0;
        comboCount = 0;
        lanesOn = 0;
        bonusCount = 0;
        highlight = 0;
        laneY = 0;
        laneX = 0;
        laneIndex = 0;
        flashAlpha = new int[]{0, 0, 0};
        flashColors = new int[]{102, 187, 2237183};
        lifeIcons = new int[]{0, 0, 0};
        bonusArea = new Box();
        pulseTimer = 0;
        pulseCount = 0;
        pulseState = 0;
        flashX = 0;
        flashY = 0;
        enemyCount = 0;
        clearShown = false;
        turnTimer = 0;
        hasEntities = false;
        barWidths = new int[]{0, 0, 0};
        bossShields = new int[]{0, 0, 0};
        bossRecover = new int[]{0, 0, 0};
        bossPhase = new int[]{0, 0, 0};
        bossTimers = new int[]{0, 0, 0};
        bossSpeeds = new int[]{0, 0, 0};
        int[] spareZeros = {0, 0, 0};
        bossRange = new int[]{0, 0, 0};
        bossRate = new int[]{0, 0, 0};
        bossDamage = new int[]{0, 0, 0};
        bossStates = new int[]{0, 0, 0};
        bossIndex = 0;
        ringRadius = new int[]{0, 0};
        ringAngle = new int[]{0, 0};
        ringSpeed = new int[]{0, 0};
        ringPhase = new int[]{0, 0};
        ringCount = new int[]{0, 0, 0, 0};
        kindBlock = 1;
        kindSweep = 2;
        activeIndex = 4;
        modeDie = 5;
        bossDashTick = 0;
        bossFast = false;
        jumpX = 0;
        jumpY = 0;
        landed = false;
        jumpTable = new int[]{0, 3, 6, 3, 0};
        frameOffsetsX = new int[][]{{-13, -13, -13, 0, -13}, {25, 25, 30, 0, 30}, {-1, -1, -1, -1, -1}, {17, 17, 17, 17, 17},
                {-1, -1, -1, -1, -1}, {17, 17, 17, 17, 17}};
        frameOffsetsY = new int[][]{{8, 8, 8, 0, 8}, {8, 8, 8, 0, 8}, {36, 36, 36, 36, 36}, {36, 36, 36, 36, 36},
                {63, 63, 63, 63, 63}, {63, 63, 63, 63, 63}};
        animSpeeds = new int[]{7, 7, 5, 4, 5, -1000};
        animSpeedsAlt = new int[]{4, 4, 9, 10, 9, -1000};
        bossTrail = new int[][]{{0, 0, 0, 0, 0, 0}, {-2, 0, -2, 0, -4, 0}, {0, 0, 0, 0, 0, 0}, {0, -2, 0, -2, 0, -4}};
        minY = 0;
        maxY = 0;
        minX = 0;
        maxX = 0;
        barWidth = 2;
        nextMode = 2;
        subMode = 0;
        gameMode = 0;
        fireHeld = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        downPressed = false;
        fireOrSelectPressed = false;
        keyPause = false;
        keyStart = false;
        particles2 = new Particle[240];
        particleCount = 0;
        waveTable = new int[]{0, 0, 0, 1, 1, 2, 3, 3, 4, 4, 4, 3, 3, 2, 1, 1};
        waveIndex = 0;
        int[] waveLong = {0, 0, 0, 0, 1, 1, 2, 3, 3, 4, 4, 4, 4, 3, 3, 2, 1, 1, 0, 0, 0, 0};
        int[] pulsePattern = {1, 2, 3, 2, 1, 1, 1, 1, 1, 1, 2, 3, 2, 1, 1, 1, 1, 1, 1, 2, 3, 2, 1, 1, 1, 1, 1, 1, 2, 3, 2, 1, 1,
                1, 1, 1, 1};
        int[] waveTall = {0, 0, 0, 1, 1, 2, 3, 4, 5, 5, 6, 6, 6, 5, 5, 4, 3, 2, 1, 1};
        int[] pulseShort = {1, 2, 3, 2, 1, 1, 1, 1, 1, 1, 1, 2, 3, 2, 1, 1, 1, 1, 1, 1};
        int[] greys = {0, 1118498, 2236979, 3355460};
        frameCount = 0;
        animTick = 0;
        cachedY = 0;
        frameDurations = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 2, 1,
                1, 2, 2, 1, 1, 2, 2, 1, 1, 2, 1, 2, 2, 1, 2, 1, 1, 2, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        // Back buffer matching the canvas size, cleared to white once here.
        backImage = Image.createImage(getWidth(), getHeight());
        backGraphics = backImage.getGraphics();
        backGraphics.setColor(255, 255, 255);
        backGraphics.fillRect(0, 0, getWidth(), getHeight());
        initParticles2();
        centerX = getWidth() >> 1;
        // Sits 30 pixels above the vertical middle. On a 220-pixel-high screen that is 80.
        centerY = (getHeight() >> 1) - 30;
        hud = new ObjectState();
        hudView = new Collision();
        paused = false;
    }

    /**
     * Width is charWidth per character plus 6. For example, charWidth 5 and "Start Game" (10
     * chars) give 56. levelIndexA must be as long as menuItems, and bonusIds as long as
     * optionLabels (8 and 4), or the loops overrun.
     */
    public final void computeLabelWidths(int charWidth) {
        int index;
        for (index = 0; index < menuItems.length; ++index) {
            //compute label widths
            levelIndexA[index] = charWidth * menuItems[index].length() + 6;
        }

        for (index = 0; index < optionLabels.length; ++index) {
            bonusIds[index] = charWidth * optionLabels[index].length() + 6;
        }

    }

    public final void hideNotify() {
        // Only a running game (state 3) is parked as 16 on hide, and showNotify resumes only from
        // 16. Any other state passes through both unchanged.
        if (Robotron.gameState == 3) {
            Robotron.gameState = 16;
            stopMusic();
        }

    }

    public final void showNotify() {
        if (Robotron.gameState == 16) {
            Robotron.gameState = 1;
            drawOverlay = true;
            // -1 together with drawOverlay and gameMode 1 brings the player back through the
            // overlay rather than straight into play.
            elapsedTicks = -1;
            resetBar();
            gameMode = 1;
            needsClear = true;
            stopMusic();
        }

    }


    private void startLevel() {
        gameMode = 3;
        Robotron.nextState = 0;
        Robotron.hasSavedGame = false;
        Robotron.savedState[0] = 0;
        Robotron.savedState[1] = 0;
        Robotron.savedState[2] = 0;
        Robotron.savedState[3] = 0;
        Robotron.savedState[4] = 0;
        Robotron.savedState[5] = 0;
        Robotron.savedState[6] = 0;
        Robotron.savedState[7] = 0;
        // All eight savedState entries are cleared along with hasSavedGame, so no earlier save
        // survives a fresh level start.
        this.hud.visible = false;
        energyLeft = maxEnergy;
        hasEntities = false;
        barWidths[0] = 0;
        barWidths[1] = 0;
        barWidths[2] = 0;
        health = 100;
        // Must be 0 before spawnBonusSpot below, which only places a spot from state 0.
        batteryState = 0;
        bonusTimer = 0;
        blinkPhase = 0;
        comboTimer = 0;
        // Centres the hero in the world. On a 512 world with a 16-wide image this gives 248.
        playerX = (worldWidth >> 1) - (Robotron.heroImages[0].getWidth() >> 1);
        playerY = (worldHeight >> 1) - (Robotron.heroImages[0].getHeight() >> 1);
        playerFrame = 0;
        setDirection();
        // Puts the player at the middle of the 176x220 view. clampCamera must run after this so
        // the view stays inside the world.
        cameraX = playerX + 8 - (viewWidth >> 1);
        cameraY = playerY + 9 - (viewHeight >> 1);
        clampCamera();
        animTick = 0;
        cachedY = 0;
        spawnTimer = 0;
        // level is 1-based here and must be at least 1 to index the table.
        spawnLimit = Robotron.enemyRange[Robotron.level - 1];
        itemVisible = 0;
        chargeWidth = 0;
        comboCount = 0;
        lanesOn = 0;
        bonusCount = 0;
        highlight = 0;
        laneIndex = 0;
        laneY = 0;
        laneX = 0;
        initEnemies();
        initUnits();
        initShots();
        initPickups();
        initParticles();
        clearKeys();
        lifeIcons[0] = 0;
        lifeIcons[1] = 0;
        lifeIcons[2] = 0;
        // Level 1 has no bonus spot.
        if (Robotron.level > 1) {
            spawnBonusSpot();
        }
        Robotron.gameState = 3;
        paused = false;
        levelLoaded = false;
        // Opens the title dialog last, after all state for the level is in place.
        showLevelTitle();
    }

    private void showLevelTitle() {
        levelLoadPending = true;
        dialogOpen = true;
        // Overwrites the first line in place each time, so the shared array always shows the
        // current level.
        loadingLabels[0] = new StringBuffer().append("Level ").append(String.valueOf(Robotron.level).toString())
                .toString();
        dialog.show(loadingLabels);
    }

    private void showDialog(String[] lines) {
        dialogOpen = true;
        dialog.show(lines);

    }

    private void spawnBonusSpot() {
        // Only one bonus spot exists at a time. startLevel resets batteryState to 0 first so that
        // this guard lets a new spot be placed.
        if (batteryState == 0) {
            batteryState = 1;
            // Masking to 16 bits keeps the value non-negative before the modulo. With a 512 world
            // this gives 0..447, and the +32 below moves it to 32..479. The world must be larger
            // than 64 on each side.
            batteryX = (Robotron.random.nextInt() & '\uffff') % (worldWidth - 64);
            batteryY = (Robotron.random.nextInt() & '\uffff') % (worldHeight - 64);
            batteryX += 32;
            batteryY += 32;
            bonusTimer = 0;
            exitArea.x = batteryX;
            exitArea.y = batteryY;
            exitArea.width = Robotron.batteryImage.getWidth();
            exitArea.height = Robotron.batteryImage.getHeight();
        }

    }

    private static void drawBackground(Graphics graphics, int x, int y) {
        // Converts world coordinates to screen coordinates by subtracting the camera. Anchor 3 is
        // HCENTER | VCENTER, so x, y mark the image centre.
        graphics.drawImage(Robotron.shadowImage, x - cameraX,
                y - cameraY, 3);
    }

    private void drawLifeIcons(Graphics graphics) {
        int i = viewWidth - 58;
        int y = 6;

        //draw power-up icons, staggered diagonally
        for (int q = 2; q >= 0; --q) {
            // 0 means an empty slot. Any other value n selects powerupImages[n - 1].
            if (lifeIcons[q] > 0) {
                graphics.drawImage(Robotron.powerupImages[lifeIcons[q] - 1], i,
                        y, 24);
            }

            i -= 5;
            y += 5;
        }

    }



    private void initParticles() {
        for (int i = 0; i < particleCapacity; ++i) {
            particles[i] = new FadingBubble();
        }

        for (int i = 0; i < sparkCapacity; ++i) {
            sparks[i] = new FadingBubble();
        }

    }

    private void updateParticles() {

        // A particle's stage is counted down here after its update, and only while still positive,
        // so it stops at 0 and the slot becomes reusable.
        for (int i = 0; i < particleCapacity; ++i) {
            if (particles[i].stage > 0) {
                particles[i].update();
                if (particles[i].stage > 0) {
                    --particles[i].stage;
                }
            }
        }

        // Sparks are updated but their stage is not decremented in this loop.
        for (int i = 0; i < sparkCapacity; ++i) {
            if (sparks[i].stage > 0) {
                sparks[i].update();
            }
        }

    }

    private void spawnParticle(int x, int y) {

        // Takes the first slot whose stage is 0. When all slots are busy the request is dropped
        // without error.
        for (int i = 0; i < particleCapacity; ++i) {
            if (particles[i].stage == 0) {
                // A new particle starts at stage 5, a spark at 15.
                particles[i].spawn(x, y, 5);
                break;
            }
        }

    }

    private void spawnSpark(int x, int y) {

        for (int i = 0; i < sparkCapacity; ++i) {
            if (sparks[i].stage == 0) {
                sparks[i].spawn(x, y, 15);
                break;
            }
        }

    }

    /**
     * The parameters shadow the fields of the same name, hence the this. qualifiers.
     */
    private void startFlash(int flashX, int flashY) {
        pulseState = 3;
        this.flashX = flashX;
        this.flashY = flashY;
        pulseTimer = 6;
        pulseCount = 0;
        shakeActive = true;
        flashing = false;
    }

    private void drawSparks(Graphics graphics) {
        for (int i = 0; i < sparkCapacity; ++i) {
            if (sparks[i].stage > 0) {
                sparks[i].draw(graphics, cameraX, cameraY);
            }
        }


    }

    private void initEnemies() {
        for (int q = 0; q < enemyCapacity + 3; ++q) {
            enemies2[q] = new Actor();
            enemies2[q].setFrames(Robotron.robot1Frames, 0);
            // y = 5000 puts unused actors far outside the 512-high world.
            enemies2[q].y = 5000;
            // Starts as the identity order, so slot q is drawn q-th.
            drawOrder[q] = q;
        }

        // The live-enemy counter is reset together with the slots. spawnEnemy increments it once
        // per spawn.
        enemyCount = 0;
    }

    private void spawnEnemy() {
        // Spawns only when there are no entities, or when at least one barWidths entry is
        // positive. A call spawns at most one enemy, because it returns after the first free slot.
        if (!hasEntities || hasEntities && (barWidths[0] > 0 || barWidths[1] > 0 || barWidths[2] > 0)) {
            // Only the first enemyCapacity - 5 slots (35 of 43) are searched here. A slot counts
            // as free while its frameTimer is 0, so setting frameTimer below is what claims it.
            for (int q = 0; q < enemyCapacity - 5; ++q) {
                if (enemies2[q].frameTimer == 0) {
                    // pick the edge of the world the enemy enters from
                    int edge = Robotron.random.nextInt() & 15;
                    // These are not masked, so the coordinate along the edge can be negative, from
                    // -(worldWidth - 1) to worldWidth - 1.
                    int spawnX = Robotron.random.nextInt() % worldWidth;
                    int spawnY = Robotron.random.nextInt() % worldHeight;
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

                    enemies2[q].x = spawnX;
                    enemies2[q].y = spawnY;
                    enemies2[q].frameTimer = Actor.frameDelay;
                    int type;
                    // Values 0..3, with 3 folded into 0, so type 0 is drawn half the time and
                    // types 1 and 2 a quarter each before the gates below.
                    if ((type = Robotron.random.nextInt() & 3) == 3) {
                        type = 0;
                    }

                    // Below threshold1 (1200) only type 0 spawns. Below threshold2 (2500) type 2
                    // is also held back, and type 2 further needs a nonzero partFlags entry for
                    // the current level.
                    if (blinkPhase < threshold1 && type > 0) {
                        type = 0;
                    }

                    if (blinkPhase < threshold2 && type > 1) {
                        type = 0;
                    }

                    if (type == 2 && Robotron.partFlags[Robotron.level - 1] == 0) {
                        type = 0;
                    }

                    switch (type) {
                        case 0:
                            enemies2[q].setFramesAndSpeed(Robotron.robot1Frames, type, Robotron.weaponTableA[Robotron.level - 1][type] + spawnOffsetX, Robotron.partFrameCounts[Robotron.level - 1][type] + spawnOffsetY);
                            enemies2[q].state = Robotron.weaponTableB[Robotron.level - 1][type];
                            break;
                        case 1:
                            enemies2[q].setFramesAndSpeed(Robotron.robot2Frames, type, Robotron.weaponTableA[Robotron.level - 1][type] + spawnOffsetX, Robotron.partFrameCounts[Robotron.level - 1][type] + spawnOffsetY);
                            enemies2[q].state = Robotron.weaponTableB[Robotron.level - 1][type];
                            break;
                        case 2:
                            enemies2[q].setFramesAndSpeed(Robotron.spareFrames, type, Robotron.weaponTableA[Robotron.level - 1][type] + spawnOffsetX, Robotron.partFrameCounts[Robotron.level - 1][type] + spawnOffsetY);
                            enemies2[q].state = Robotron.weaponTableB[Robotron.level - 1][type];
                            break;
                        default:
                            break;
                    }

                    ++enemyCount;
                    return;
                }
            }

        }
    }

    private void spawnEnemy(int x, int y, int type)
    {
        // The last five slots are reserved for the boss markers
        for(int i = 0; i < enemyCapacity - 5; i++)
        {
            // A slot is free while frameTimer is 0; setting it to Actor.frameDelay marks it live,
            // and drawMinimap plots only entries holding exactly that value.
            if(enemies2[i].frameTimer != 0)
            {
                continue;
            }
            enemies2[i].x = x;
            enemies2[i].y = y;
            enemies2[i].frameTimer = Actor.frameDelay;
            // Level is 1-based here, so Robotron.level must be at least 1. A type other than 0 to
            // 2 still takes the slot and counts in enemyCount, but it gets no frames or state.
            switch(type)
            {
            case 0:
               
                enemies2[i].setFramesAndSpeed(Robotron.robot1Frames, type, Robotron.weaponTableA[Robotron.level - 1][type] + spawnOffsetX, Robotron.partFrameCounts[Robotron.level - 1][type] + spawnOffsetY);
                enemies2[i].state = Robotron.weaponTableB[Robotron.level - 1][type];
                break;

            case 1:
                
                enemies2[i].setFramesAndSpeed(Robotron.robot2Frames, type, Robotron.weaponTableA[Robotron.level - 1][type] + spawnOffsetX, Robotron.partFrameCounts[Robotron.level - 1][type] + spawnOffsetY);
                enemies2[i].state = Robotron.weaponTableB[Robotron.level - 1][type];
                break;

            case 2:
               
                enemies2[i].setFramesAndSpeed(Robotron.spareFrames, type, Robotron.weaponTableA[Robotron.level - 1][type] + spawnOffsetX, Robotron.partFrameCounts[Robotron.level - 1][type] + spawnOffsetY);
                enemies2[i].state = 4;
                break;
            }
            // Counted only when a slot was found; with every slot busy the spawn is dropped
            // silently.
            enemyCount++;
            break;
        }

    }

    private void initUnits()
    {
        turnTimer = 0;
        for(int i = 0; i < bulletCapacity; i++)
        {
            // Each call allocates fresh bullets, all disabled, bounded by the current view size.
            enemies[i] = new Bouncer();
            Bouncer j;
         
            (j = enemies[i]).x = 0;
            j.enabled = 0;
            j = enemies[i];
            enemies[i].minX = viewWidth;
            j.maxY = viewHeight;
        }

    }

    private void fireUnit()
    {
        turnTimer++;
        // turnTimer cycles 0..3 and fires on 3. After initUnits resets it to 0, the third call
        // fires, then every fourth call.
        if(turnTimer > 3)
        {
            turnTimer = 0;
        }
        // Only every fourth call fires
        if(turnTimer != 3)
        {
            return;
        }
        for(int i = 0; i < bulletCapacity; i++)
        {
            if(enemies[i].enabled != 0)
            {
                continue;
            }
            enemies[i].x = playerX + (Robotron.heroImages[0].getWidth() >> 1) - 2;
            enemies[i].y = playerY + (Robotron.heroImages[0].getHeight() >> 1) - 2;
            // Pushes the start 4 px along the facing: dirX = 1 moves it from centre - 2 to centre
            // + 2.
            enemies[i].x += dirX << 2;
            enemies[i].y += dirY << 2;
            enemies[i].directionY = dirX;
            enemies[i].directionYStep = dirY;
            enemies[i].speedX = 5 + spawnOffsetX;
            enemies[i].speedY = 5 + spawnOffsetX;
            enemies[i].enabled = 1;
            Bouncer j = enemies[i];
            // Trail points start at the spawn point so the first frames draw no streak from the
            // slot's old position.
            for(int k = 0; k < j.trailX.length; k++)
            {
                j.trailX[k] = j.x;
                j.trailY[k] = j.y;
            }

            // Above 100 health the shot gets directionX 2; otherwise it gets 1.
            if(health > 100)
            {
                enemies[i].directionX = 2;
            } else
            {
                enemies[i].directionX = 1;
            }
            if(bonusCount > 0)
            {
                enemies[i].falling = true;
                enemies[i].fallTimer = 30;
            }
            break;
        }

    }

    private void initShots()
    {
        for(int i = 0; i < shotCapacity; i++)
        {
            shots[i] = new Sprite();
        }

    }

    private void addShot(Image b, int x, int y, int maxFrames, int delay, int speed)
    {
        for(int i = 0; i < shotCapacity; i++)
        {
            // A slot is free while height is 0; with every slot busy the shot is dropped.
            if(shots[i].height != 0)
            {
                continue;
            }
            Sprite j = shots[i];
            j.image = b;
            j.y = x;
            j.x = y;
            j.frame = maxFrames;
            j.delay = delay;
            j.spacing = j.maxFrames;
            j.height = j.speed;
            shots[i].loops = 1;
            break;
        }

    }

    private void initPickups()
    {
        for(int i = 0; i < blastCapacity; i++)
        {
            pickups[i] = new ImageSprite();
        }

    }

    private void addPickup(Image image, int x, int y)
    {
        // Rejects points at or left of 0, or above 0, and within 10 px of the right or bottom
        // world edge; nothing is stored there.
        if(x >= worldWidth - 10 || x <= 0) return;
        if(y >= worldHeight - 10 || y <= 0) return;
        
        for(int i = 0; i < blastCapacity; i++)
        {
            if(pickups[i].rotation != 0)
            {
                continue;
            }
            ImageSprite j = pickups[i];
            j.image = image;
            j.x = x;
            j.y = y;
            j.frame = j.duration;
            j.rotation = j.scale;
            break;
        }

    }

    private void drawMinimap(Graphics g)
    {
        // 32x32 map in the top-right corner. World coordinates are divided by 16 (>> 4), so world
        // x = 200 plots at column 12 and a 512-px world fills the box.
        int x = viewWidth - 32;
        g.setClip(x, 0, 32, 32);
        g.setColor(0x2200);
        g.fillRect(x, 0, 32, 32);
      
        g.setColor(0xff0000);
        for(int i = 0; i < enemyCapacity; i++)
        {
            if(enemies2[i].frameTimer != Actor.frameDelay)
            {
                continue;
            }
            // Enemy y has the 32-px top strip removed before scaling. A zero-length line plots a
            // single pixel.
            g.drawLine(x + (enemies2[i].x >> 4), (enemies2[i].y - 32) >> 4, x + (enemies2[i].x >> 4), (enemies2[i].y - 32) >> 4);
        }

        g.setColor(0x990000);
        for(int i = 0; i < blastCapacity; i++)
        {
            if(pickups[i].rotation != Actor.frameDelay)
            {
                continue;
            }
            g.drawLine(x + (pickups[i].x >> 4), pickups[i].y >> 4, x + (pickups[i].x >> 4), pickups[i].y >> 4);
        }

        for(int i = 0; i < shotCapacity; i++)
        {
            if(shots[i].height != Actor.frameDelay)
            {
                continue;
            }
            g.drawLine(x + (shots[i].y >> 4), shots[i].x >> 4, x + (shots[i].y >> 4), shots[i].x >> 4);
        }

        if(batteryState == 1)
        {
            g.setColor(0x9999);
            g.drawLine(x + (batteryX >> 4), batteryY >> 4, x + (batteryX >> 4), batteryY >> 4);
        }
        if(itemVisible == 1)
        {
            g.setColor(0xffff);
            g.drawLine(x + (itemX >> 4), itemY >> 4, x + (itemX >> 4), itemY >> 4);
        }
        g.setColor(0xffff00);
        g.drawLine(x + (playerX >> 4), playerY >> 4, x + (playerX >> 4), playerY >> 4);
        if(lanesOn == 4)
        {
            g.setColor(0x0000ff);
            g.drawLine(x, laneY >> 4, x + 32, laneY >> 4);
        }

        if(hasEntities && barWidths[0] > 0)
        {
            g.setColor(0xff0000);
            g.fillRect(x - 1 + (bossShields[0] >> 4), (bossRecover[0] >> 4) - 1, 3, 3);
            if(bossSpeeds[0] == kindSweep)
            {
                g.drawLine(x + (bossShields[0] >> 4), 0, x + (bossShields[0] >> 4), 32);
            }
        }

        if(hasEntities && barWidths[1] > 0)
        {
            g.setColor(0xff0000);
            g.fillRect(x - 1 + (bossShields[1] >> 4), (bossRecover[1] >> 4) - 1, 3, 3);
            if(bossSpeeds[1] == kindSweep)
            {
                if(bossDamage[1] == 0)
                {
                    g.drawLine(x + (bossShields[1] >> 4), 0, x + (bossShields[1] >> 4), 32);
                } else
                {
                    g.drawLine(x, bossRecover[1] >> 4, x + 32, bossRecover[1] >> 4);
                }
            }
        }

        if(hasEntities && barWidths[2] > 0)
        {
            g.setColor(0xff0000);
            g.fillRect(x - 1 + (bossShields[2] >> 4), (bossRecover[2] >> 4) - 1, 3, 3);
        }

        // The clip must return to the full view before the border is drawn, or later drawing stays
        // confined to the map box.
        g.setClip(0, 0, viewWidth, viewHeight);
        g.setColor(0xffffff);
        g.drawRect(x, 0, 31, 31);
    }

    private void spawnParticles(int x, int y)
    {
        for(int i = 0; i < 5; i++)
        {
            int color = Robotron.random.nextInt() & 0xffffff;
            // Five particles per call; once 240 are live, new ones overwrite random slots instead
            // of growing the pool.
            if(particleCount < 240)
            {
                particles2[particleCount].spawn(x, y, color);
                particleCount++;
            } else
            {
                // Pool is full: reuse a random slot
                int slot = (Robotron.random.nextInt() & 0xff) % 240;
                particles2[slot].spawn(x, y, color);
            }
        }

    }

    private void resetScores()
    {
        ammo[0] = 0;
        ammo[1] = 0;
        ammo[2] = 0;
        ammo[3] = 0;
    }

    private void handleDeath()
    {
        // Every object touching the hero in the death frame calls this; only the first ends the round.
        if(Robotron.gameState == 4) return;
        clearKeys();
        
        gameMode = 0;
        stopMusic();
        Robotron.gameState = 4;
        if(Robotron.soundEnabled)
        {
            stopMusic();
            loadMusic("/res/sounds/gameover");
            // Spins until the game-over clip reports done before music track 1 starts; the calling
            // thread stays here until then.
            do
            {
                if(isPlaybackDone())
                {
                    break;
                }
            } while(true);
            playMusic(1);
        }
        Robotron.vibrate(500);
        if(health <= 0)
        {
            spawnSpark(playerX, playerY + 5);
        }
        // aimDy is the 1-based round being finished and aimDx the round count; each finished
        // round's result goes into ammo[aimDy - 1].
        if(aimDy <= aimDx)
        {
            ammo[aimDy - 1] = Robotron.nextState;
        }
        aimDy++;
        if(aimDy > aimDx)
        {
            if(aimDx == 1)
            {
                bestScore = Robotron.nextState;
            } else
            {
                bestScore = ammo[0];
            }
            bestRound = 1;
            if(aimDx > 1)
            {
                // Checks the slot of each round played. With >=, a tie goes to the later round.
                for(int i = 1; i < aimDx; i++)
                {
                    if(ammo[i] >= bestScore)
                    {
                        bestScore = ammo[i];
                        bestRound = i + 1;
                    }
                }
            }

            drawOverlay = false;
            elapsedTicks = 0;
            resetBar();
        }
        bombCount = 0;
    }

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
        // the 176 cap gives 32. The horizontal margin goes into shakeY2 and the vertical one into
        // shakeX2.
        shakeY2 = Robotron.screenWidth - viewWidth >> 1;
        shakeX2 = Robotron.screenHeight - viewHeight >> 1;
        scrollX = 0;
        hitCount = -32;
        // Largest camera offsets; worldWidth and worldHeight must be set before this call, or
        // these go negative.
        killCount2 = worldWidth - viewWidth;
        deathCount = worldHeight - viewHeight;
        backImage = Image.createImage(viewWidth, viewHeight);
        backGraphics = backImage.getGraphics();
        backGraphics.setColor(255, 255, 255);
        backGraphics.fillRect(0, 0, viewWidth, viewHeight);
        centerX = viewWidth >> 1;
        centerY = (viewHeight >> 1) - 30;
        aimX = centerX;
        aimY = centerY - 35;
        playerX = (worldWidth >> 1) - 8;
        playerY = (worldHeight >> 1) - 9;
        // Centres the camera on the player point offset by 8 and 9, then raises it 3 more px.
        cameraX = (playerX + 8) - (viewWidth >> 1);
        cameraY = (playerY + 9) - (viewHeight >> 1) - 3;
        clampCamera();
        initUnits();
        // Dropping the cached map makes drawBackground rebuild it at the new view size.
        background = null;
        // The dialog draws into backGraphics, so it is built after the back buffer exists.
        dialog = new Dialog(viewWidth, viewHeight, backGraphics, Robotron.font);
    }

    private void updateMarkers()
    {
        for(int i = 0; i < 2; i++)
        {
            if(barWidths[i] > 0)
            {
                // Marker entries live at enemyCapacity, enemyCapacity + 1 and enemyCapacity + 2,
                // past the range spawnEnemy and drawMinimap walk, so enemies2 needs at least
                // enemyCapacity + 3 entries.
                enemies2[enemyCapacity + i].x = bossShields[i];
                // The marker y offset is 50 for upright entities and 25 for sideways ones.
                if(bossDamage[i] == 0)
                {
                    enemies2[enemyCapacity + i].y = bossRecover[i] + 50;
                } else
                {
                    enemies2[enemyCapacity + i].y = bossRecover[i] + 25;
                }
                enemies2[enemyCapacity + i].frameTimer = Actor.frameDelay;
            } else
            {
                enemies2[enemyCapacity + i].frameTimer = 0;
            }
        }

        if(barWidths[2] > 0)
        {
            enemies2[enemyCapacity + 2].x = bossShields[2];
            // The marker y rises by one bonusLevels step per ring with a non-zero angle, looked up
            // through the level tables.
            if(ringAngle[0] == 0 && ringAngle[1] == 0)
            {
                enemies2[enemyCapacity + 2].y = bossRecover[2] + 32;
            } else
            if(ringSpeed[0] == 0 && ringSpeed[1] == 0)
            {
                enemies2[enemyCapacity + 2].y = (bossRecover[2] + 32) + Robotron.bonusLevels[Robotron.partLeftX[Robotron.level - 1] - 1];
            } else
            {
                enemies2[enemyCapacity + 2].y = ((bossRecover[2] + 32) + Robotron.bonusLevels[Robotron.partLeftX[Robotron.level - 1] - 1]) + Robotron.bonusLevels[Robotron.partFlags[Robotron.level - 1] - 1];
            }
            enemies2[enemyCapacity + 2].frameTimer = Actor.frameDelay;
        } else
        {
            enemies2[enemyCapacity + 2].frameTimer = 0;
        }
    }

    private void drawEntity(Graphics g, int index)
    {
        if(!hasEntities || barWidths[index] <= 0)
        {
            return;
        }

        // bossDamage 0 means the entity stands upright (24x32 bounds, 24x50 extent); otherwise it
        // lies sideways with the same sizes swapped.
        if(bossDamage[index] == 0)
        {
            if(bossSpeeds[index] == kindSweep)
            {
                int x = (bossShields[index] - cameraX) + 1;
                int y = 0;
                g.setColor(0x884400);
                g.fillRect(x, y, 22, viewHeight);
                g.setColor(0xbb6600);
                x += 2;
                x += Robotron.random.nextInt() & 3;
                // Flicker widths: the middle band is 13..18 px and the inner band ends up 2..14
                // px, each nudged right 0..3 px per frame.
                int w = 18 - (Robotron.random.nextInt() & 0xf) % 6;
                g.fillRect(x, y, w, viewHeight);
                g.setColor(0xff8800);
                x += 2;
                w -= 4;
                x += Robotron.random.nextInt() & 3;
                w -= (Robotron.random.nextInt() & 0xf) % 8;
                g.fillRect(x, y, w, viewHeight);
            } else
            if(bossSpeeds[index] == kindBlock && bossRange[index] <= 10)
            {
                g.setColor(0x550000);
                g.fillRoundRect((bossShields[index] - cameraX) + 3, (bossRecover[index] - cameraY) - 5, 19, 42, 3, 3);
                g.setColor(0x994400);
                g.fillRoundRect((bossShields[index] - cameraX) + 3, (bossRecover[index] - cameraY) - 3, 19, 38, 3, 3);
                g.setColor(0xff8800);
                g.fillRoundRect((bossShields[index] - cameraX) + 6, (bossRecover[index] - cameraY) - 1, 13, 34, 3, 3);
            }
            g.drawImage(Robotron.bossImages[0], bossShields[index] - cameraX, bossRecover[index] - cameraY, 20);
            // The level-1 arrow shows in one blink phase of four, and only while bossRate is not
            // positive.
            if(Robotron.level == 1 && bossRate[index] <= 0 && (blinkPhase & 3) == 3)
            {
                // Anchor 17 is TOP | HCENTER; 20, used elsewhere here, is TOP | LEFT.
                g.drawImage(Robotron.redArrowImage, (bossShields[index] - cameraX) + 12, ((bossRecover[index] - cameraY) + 50) - 15, 17);
            }
            if(bossRate[index] > 0)
            {
                g.drawImage(Robotron.laserCapImages[0], (bossShields[index] - cameraX) - 2, (bossRecover[index] - cameraY) - 2, 20);
                g.drawImage(Robotron.laserCapImages[1], (bossShields[index] - cameraX) - 2, ((bossRecover[index] - cameraY) + 25) - 3, 20);
            } else
            {
                g.setColor(0xff00);
                // The bar is barWidths[index] px wide and sits 7 px above the entity; it shows
                // only when no cap images are drawn.
                g.fillRect(bossShields[index] - cameraX, (bossRecover[index] - cameraY) - 7, barWidths[index], 3);
            }
            return;
        }

        if(bossSpeeds[index] == kindSweep)
        {
            int y = (bossRecover[index] - cameraY) + 1;
            int x = 0;
            g.setColor(0x884400);
            g.fillRect(0, y, viewWidth, 22);
            g.setColor(0xbb6600);
            y += 2;
            y += Robotron.random.nextInt() & 3;
            // The same flicker turned sideways: the middle band is 11..18 px high and the inner
            // band ends up 2..14 px.
            int h = 18 - (Robotron.random.nextInt() & 0xf) % 8;
            g.fillRect(0, y, viewWidth, h);
            g.setColor(0xff8800);
            y += 2;
            h -= 4;
            y += Robotron.random.nextInt() & 3;
            h -= (Robotron.random.nextInt() & 0xf) % 6;
            g.fillRect(0, y, viewWidth, h);
        } else
        if(bossSpeeds[index] == kindBlock && bossRange[index] <= 10)
        {
            g.setColor(0x550000);
            g.fillRoundRect((bossShields[index] - cameraX) - 5, (bossRecover[index] - cameraY) + 3, 42, 19, 3, 3);
            g.setColor(0x994400);
            g.fillRoundRect((bossShields[index] - cameraX) - 3, (bossRecover[index] - cameraY) + 3, 38, 19, 3, 3);
            g.setColor(0xff8800);
            g.fillRoundRect((bossShields[index] - cameraX) - 1, (bossRecover[index] - cameraY) + 6, 34, 13, 3, 3);
        }
        g.drawImage(Robotron.bossImages[1], bossShields[index] - cameraX, bossRecover[index] - cameraY, 20);
        if(bossRate[index] > 0)
        {
            g.drawImage(Robotron.laserCapImages[2], (bossShields[index] - cameraX) - 2, (bossRecover[index] - cameraY) - 2, 20);
            g.drawImage(Robotron.laserCapImages[3], ((bossShields[index] - cameraX) + 25) - 3, (bossRecover[index] - cameraY) - 2, 20);
        } else
        {
            g.setColor(0xff00);
            g.fillRect(bossShields[index] - cameraX, (bossRecover[index] - cameraY) - 7, barWidths[index], 3);
        }
    }

    private Box getPlayerHitbox()
    {
        // Box for entry 2, inset 2 px right and 8 px down from its origin.
        return new Box(bossShields[2] + 2, bossRecover[2] + 8, 28, 26);
    }

    private Box getPlayerBox()
    {
        Box box = new Box(bossShields[2], bossRecover[2], 32, 36);
        // Each non-empty ring shifts the box: ring 0 moves it 8 up and 8 right, ring 1 moves it 8
        // right.
        if(ringRadius[0] > 0)
        {
            box.y -= 8;
            box.x += 8;
        }
        if(ringRadius[1] > 0)
        {
            box.x += 8;
        }
        return box;
    }

    private Box getEntityBounds(int index)
    {
        Object box = null;
        if(bossDamage[index] == 0)
        {
            box = new Box(bossShields[index], bossRecover[index], 24, 32);
        } else
        {
            box = new Box(bossShields[index], bossRecover[index], 32, 24);
        }
        return ((Box) (box));
    }

    private Box getEntityExtent(int index)
    {
        Object b = null;
        if(bossDamage[index] == 0)
        {
            if(bossSpeeds[index] == kindSweep)
            {
                b = new Box(bossShields[index], 0, 24, worldHeight);
            } else
            {
                b = new Box(bossShields[index], bossRecover[index], 24, 50);
            }
        } else
        if(bossSpeeds[index] == kindSweep)
        {
            b = new Box(0, bossRecover[index], worldWidth, 24);
        } else
        {
            b = new Box(bossShields[index], bossRecover[index], 50, 24);
        }
        return ((Box) (b));
    }

    private void drawBackground(Graphics g)
    {
        // Tiles are 16 px. With cameraX = 37, dx = 5, the map is drawn from tile column 32 and
        // blitted at x = -5. The buffer is 16 px wider than the view to cover the partial tile.
        int dx = cameraX & 0xf;
        int dy = (cameraY + 32) & 0xf;

        int x = -dx;
        int y = 32 - dy;

        int txt = cameraX - dx;
        int tyt = (cameraY + 32) - dy;
        if(background == null)
        {
            background = Image.createImage(viewWidth + 16, viewHeight - 16);
            bufferGraphics = background.getGraphics();
            drawBackground(txt, tyt);
        }
        // Redraw the cached map only when the tile-aligned origin moves
        if(txt != cachedY || tyt != animTick)
            drawBackground(txt, tyt);
        g.drawImage(background, x, y, 20);
        g.setColor(0);
        // The black 32-px strip is painted after the map so it covers whatever the blit put there.
        g.fillRect(0, 0, viewWidth, 32);
    }


	public final void paint(Graphics g)
	{
	
		// Full screen mode is requested again on every paint, not only once at start-up.
		setFullScreenMode(true);
		
		// Everything is drawn to the back buffer first
		Graphics g2=backGraphics;
		// The back buffer clip is reset at the start of every paint, so a clip left over from the
		// last frame cannot cut off the new one.
		g2.setClip(0,0,viewWidth,viewHeight);
		
		// Sound prompt
		if(Robotron.gameState==17)
		{
			
			// In this state the whole device screen is filled black on every paint, not only when
			// needsClear is set.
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
 					
		// State 1 with the overlay and no saved game skips this line because the play branch below
		// draws the background itself.
		if((Robotron.gameState==1 &&!drawOverlay)||(Robotron.gameState==1 && drawOverlay && Robotron.hasSavedGame)||(Robotron.gameState==2))
			drawBackground(g2);
		
		// Main game play
		if((Robotron.gameState==3)||(Robotron.gameState==1 && drawOverlay && !Robotron.hasSavedGame))
		{
		
			drawBackground(g2);
			// Calc visible bounds to decide on what to draw
			minY=cameraY;
			maxY=cameraY+viewHeight+40;
			minX=cameraX-30;
			maxX=cameraX+viewWidth;
			
			if(batteryState==1)
				g2.drawImage(Robotron.batteryImage, batteryX - cameraX, batteryY - cameraY, Graphics.LEFT|Graphics.TOP);
							
			if(itemVisible==1)
				g2.drawImage(Robotron.powerupImages[comboCount], itemX - cameraX,itemY - cameraY, Graphics.LEFT|Graphics.TOP);
			
			for (int i = 0; i < particleCapacity; i++) {
				if(particles[i].stage>0)
					 particles[i].draw(g2, cameraX, cameraY);
			}
			
			for (int i = 0; i < blastCapacity; i++)
			{
				// Only draw visible blasts
				if((pickups[i].y > minY && pickups[i].y < maxY) &&
				(pickups[i].x > minX && pickups[i].x < maxX))
				{			
					// A blast is drawn only on ticks where its rotation equals its scale.
					if (pickups[i].rotation == pickups[i].scale)
						g2.drawImage(pickups[i].image, pickups[i].x - cameraX, pickups[i].y - cameraY, Graphics.LEFT|Graphics.TOP);  
				}
			}			

			// Only draw visible bullets
			for (int i = 0; i < shotCapacity; i++)
			{	
				// For shots, x holds the vertical position and y the horizontal one, as addShot
				// stores them.
				if((shots[i].x > minY && shots[i].x < maxY) &&
				(shots[i].y > minX && shots[i].y < maxX))
				{
					if (shots[i].height == shots[i].speed)
					g2.drawImage(shots[i].image, shots[i].y-cameraX, shots[i].x- cameraY, Graphics.LEFT|Graphics.TOP);
				}
			}
				
			// Draw enemies and bosses in depth order, stopping at the first unused slot
			for (int i = 0; i < enemyCapacity + 3 && enemies2[drawOrder[i]].y != 5000; i++)
			{
				if (drawOrder[i] < enemyCapacity)
				{	
					// A robot is drawn only on ticks where its frameTimer equals Actor.frameDelay.
					if (enemies2[drawOrder[i]].frameTimer == Actor.frameDelay )
					{
											
						if((enemies2[drawOrder[i]].y > minY && enemies2[drawOrder[i]].y < maxY) &&
						(enemies2[drawOrder[i]].x > minX && enemies2[drawOrder[i]].x < maxX))
						{
								
							// Shadow position depends on the part type of the robot
							int onSurface=-1;
							// The per-level part tables are read at level - 1, so level starts at
							// 1. A mode other than 0 to 2 leaves onSurface at -1, and no shadow is
							// drawn.
							if(enemies2[drawOrder[i]].mode==0)
								onSurface=Robotron.partWidths[Robotron.level-1];
							else if(enemies2[drawOrder[i]].mode==1)
								onSurface=Robotron.partLeftX[Robotron.level-1];
							else if(enemies2[drawOrder[i]].mode==2)
								onSurface=Robotron.partFlags[Robotron.level-1];
							
							if(onSurface==3||onSurface==5)
								drawBackground(g2, enemies2[drawOrder[i]].x + 17, enemies2[drawOrder[i]].y+5);
							else if(onSurface==1||onSurface==2)
								drawBackground(g2, enemies2[drawOrder[i]].x + 9, enemies2[drawOrder[i]].y);
							else if(onSurface==4)
								drawBackground(g2, enemies2[drawOrder[i]].x + 17, enemies2[drawOrder[i]].y);
							else if(onSurface==6)
								drawBackground(g2, enemies2[drawOrder[i]].x + 12, enemies2[drawOrder[i]].y);
								
							enemies2[drawOrder[i]].draw(g2);
							
						}						
					}
				}	
				else
				{
					// Bosses 0 and 1 go through drawEntity. Boss 2 is drawn inline below, and only
					// when hasEntities is set.
					if(drawOrder[i] == enemyCapacity && barWidths[0] > 0)
						drawEntity(g2, 0);
												
					if(drawOrder[i] == enemyCapacity + 1 && barWidths[1] > 0)
						drawEntity(g2, 1);
						
					 if(hasEntities && (barWidths[2] > 0) && drawOrder[i] == enemyCapacity + 2)
					 {
						int xx = (bossShields[2] - cameraX);
						int yy = (bossRecover[2] - cameraY);	
						
						// The shadows sit 4 pixels lower while bossFast is set or once
						// bossDashTick reaches 4.
						if(!bossFast &&bossDashTick<4)
						{
							drawBackground(g2, (bossShields[2] - 1)+8, enemies2[(enemyCapacity + 2)].y+5);
							drawBackground(g2, (bossShields[2] + 17)+8, enemies2[(enemyCapacity + 2)].y+5);						
						}
						else
						{						
							drawBackground(g2, (bossShields[2] - 1)+8, enemies2[(enemyCapacity + 2)].y+9);
							drawBackground(g2, (bossShields[2] + 17)+8, enemies2[(enemyCapacity + 2)].y+9);						
						} 
						
						
						// jumpTable is indexed only while bossDashTick is below 4, which keeps the
						// index within its entries.
						if (bossSpeeds[2] == activeIndex && bossDashTick<4)
							yy=yy+jumpTable[bossDashTick];
						
						g2.drawImage(Robotron.bossImages[2], xx, yy, Graphics.LEFT | Graphics.TOP);
						
						// Show boss damage
						if (bossTimers[2] < bossRecover[2] )
						{
							// The extra damage patch appears only while bossIndex is not positive.
							// The core fill below is drawn whenever damage shows.
							if (bossIndex <= 0)
							{
								if(Robotron.enemyFlagB[Robotron.level-1] == 0)
									g2.setColor(0xBF, 0x00, 0x00);
								else
									g2.setColor(0x1B, 0x14, 0x64);
								g2.fillRect(xx + 11, yy + 1, 10, 7);
							}
							if(Robotron.enemyFlagB[Robotron.level-1] == 0)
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
						
						Image im = Robotron.robot1Frames[0];
						
						// Slots 0 and 1 use ringRadius, slots 2 and 3 use ringAngle, and slots 4
						// and 5 use ringSpeed. Part types run 1 to 6, matching the six entries of
						// hitWidths, and a type of 0 would index -1.
						for (int m = 5; m >=0 ; m--)
						{
							boolean useSinglePass = false;
							if(m==0||m==1)
							{
								if(ringRadius[m] > 0)
								{
									doFill = true;
									oY = bossTrail[bossAnimFrame][m];
									pX = frameOffsetsX[m][Robotron.partWidths[Robotron.level - 1]-1];
									pY = frameOffsetsY[m][Robotron.partWidths[Robotron.level - 1]-1];
									w = animSpeeds[Robotron.partWidths[Robotron.level - 1]-1];
									ww = animSpeedsAlt[Robotron.partWidths[Robotron.level - 1]-1];
									oC = hitWidths[Robotron.partWidths[Robotron.level - 1]-1];
									dY = hitHeights[Robotron.partWidths[Robotron.level - 1]-1];
									hh = hitColors[Robotron.partWidths[Robotron.level - 1]-1];
									im = Robotron.bossImages[3];
									// Part types 3 and 5 emit particles while bossFast is set, 8
									// pixels right and 25 down from the part offset.
									if(Robotron.partWidths[Robotron.level-1] == 3 || Robotron.partWidths[Robotron.level-1] == 5)
									{
										if(bossFast==true)
										spawnParticle(bossShields[2]+pX+8, bossRecover[2]+pY+25);
									}
								
								}
							
							}
							
							if(m==2||m==3)
							{
								if(ringAngle[m-2] > 0)
								{
									doFill = true;
									oY = bossTrail[bossAnimFrame][m];
									pX = frameOffsetsX[m][Robotron.partLeftX[Robotron.level - 1]-1];
									pY = frameOffsetsY[m][Robotron.partLeftX[Robotron.level - 1]-1];
									w = animSpeeds[Robotron.partLeftX[Robotron.level - 1]-1];
									ww = animSpeedsAlt[Robotron.partLeftX[Robotron.level - 1]-1];
									oC = hitWidths[Robotron.partLeftX[Robotron.level - 1]-1];
									dY = hitHeights[Robotron.partLeftX[Robotron.level - 1]-1];
									hh = hitColors[Robotron.partLeftX[Robotron.level - 1]-1];
									im = Robotron.bossImages[4];
									if(((Robotron.partLeftX[Robotron.level-1] == 3 || Robotron.partLeftX[Robotron.level-1] == 5)) )
									{
										if(bossFast==true)
										spawnParticle(bossShields[2]+pX+8, bossRecover[2]+pY+25);
									}
									else if(Robotron.partLeftX[Robotron.level-1] == 4 || Robotron.partLeftX[Robotron.level-1] == 1 || Robotron.partLeftX[Robotron.level-1] == 2)
											useSinglePass=true;	
									
								}
							
							}
							if(m==4||m==5)
							{
								if(ringSpeed[m-4] > 0)
								{
									doFill = true;
									oY = bossTrail[bossAnimFrame][m];
									pX = frameOffsetsX[m][Robotron.partFlags[Robotron.level - 1]-1];
									pY = frameOffsetsY[m][Robotron.partFlags[Robotron.level - 1]-1];
									w = animSpeeds[Robotron.partFlags[Robotron.level - 1]-1];
									ww = animSpeedsAlt[Robotron.partFlags[Robotron.level - 1]-1];
									oC = hitWidths[Robotron.partFlags[Robotron.level - 1]-1];
									dY = hitHeights[Robotron.partFlags[Robotron.level - 1]-1];
									hh = hitColors[Robotron.partFlags[Robotron.level - 1]-1];
									im = Robotron.bossImages[5];
									if((Robotron.partFlags[Robotron.level-1] == 4 || (Robotron.partFlags[Robotron.level-1] == 1)||(Robotron.partFlags[Robotron.level-1] == 2)))
									{
										useSinglePass=true;	
									}
								}
							
							}
								
							// Single pass parts are drawn in two clipped sections while the boss cycles
							
							if(doFill)
							{
							if(useSinglePass==false)
							{
								// Only the normal path adds the trail offset oY to both the part
								// image and its damage rectangle.
								g2.drawImage(im, xx + pX, yy + pY + oY, Graphics.LEFT | Graphics.TOP);
								if (bossTimers[2] < bossRecover[2] )
								{	
									g2.setColor(hh);	
									// Draw part damage rectangle hilite
									g2.fillRect(xx + pX + w, yy + pY + ww + oY, oC, dY);
								}
							}
							else
							{
								if (bossTimers[2] < bossRecover[2] )
								{
									g2.setColor(hh);
								}
								// bossDashTick 0 or above 3 draws the part whole. Values 1 and 3
								// shift it 3 pixels, and 2 shifts it 6.
								if((bossDashTick>3||bossDashTick==0))	
								{
									g2.drawImage(im, xx + pX, yy + pY + oY, Graphics.LEFT | Graphics.TOP);
									if (bossTimers[2] < bossRecover[2] )
									{
										// Draw highlight
										g2.fillRect(xx + pX + w, yy + pY + ww, oC, dY);
									}
								}
								
								if((bossDashTick==1)||(bossDashTick==3))
								{
									
									// Draw the upper section, then the last 6 pixels shifted up by 3
									g2.setClip(xx + pX, yy + pY-3, im.getWidth(), im.getHeight() - 6);											
									g2.drawImage(im, xx + pX, yy + pY, Graphics.LEFT | Graphics.TOP);											
									g2.setClip(xx + pX, yy + pY - 3 + (im.getHeight() - 6), im.getWidth(), 6);								
									g2.drawImage(im, xx + pX, yy + pY - 3, Graphics.LEFT | Graphics.TOP);
									// Reset clip region to overlay damage	
									g2.setClip(0, 0, viewWidth, viewHeight);
									if (bossTimers[2] < bossRecover[2] )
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
									if (bossTimers[2] < bossRecover[2] )
									g2.fillRect(xx + pX + w, yy + pY + ww, oC, dY);
								}						
							}
							}
							
						}			
					
						// The extra overlay image is offset by the shared static anchorX and
						// anchorY values.
						if (bossIndex > 0)
						g2.drawImage(Robotron.bossImages[6], xx + anchorX, yy + anchorY, Graphics.LEFT | Graphics.TOP);

						// Draw energy bar above the boss
						g2.setColor(0x00ff00);
						// The bar is barWidths[2] pixels wide and 3 high, with its top 7 pixels
						// above the boss position.
						g2.fillRect(bossShields[2] - cameraX, bossRecover[2] - cameraY - 7, barWidths[2], 3);
					}
				}
			} 
			
			// Draw player
			if (dirY != -1)
			{
				// When not facing up, the player is drawn before the bullets, so bullets pass over
				// it.
				drawBackground(g2, playerX + 8, playerY + 28);				
				g2.drawImage(Robotron.heroImages[playerFrame], playerX - cameraX, playerY - cameraY, Graphics.LEFT | Graphics.TOP);
			}
				
			// Draw bullets with their trails
			for (int i = 0; i < bulletCapacity; i++)
			{	
				Bouncer p=enemies[i];
				if(p.enabled!=0)
				{
					// Trail dots come out at 3, 1 and 1 pixels, offset 1, 2 and 2. With ww at 1,
					// ww > 1 fails, so it stays 1.
					int ss=1, ww=3;
					if(p.directionX==1)
						p.trailColors=p.highlightColors;
					else
						p.trailColors=p.shadeLevels;
					
					for(int m=0;m<3;m++)
					{		
						// Trail colours are read from entries 1 to 3, so each colour array needs
						// at least four entries.
						g2.setColor(p.trailColors[m+1]);
						g2.fillRoundRect((p.trailX[m]+ss)-cameraX,(p.trailY[m]+ss)-cameraY,ww, ww,ww,ww);
						
						if(ss<2)
							ss++;
						if(ww>1)
							ww-=2;
					}

					// bulletImages is read at directionX - 1, so any enabled bullet needs
					// directionX of at least 1.
					g2.drawImage(Robotron.bulletImages[p.directionX-1], p.x-cameraX, p.y-cameraY, Graphics.LEFT | Graphics.TOP);
				}
			}
						
			// Player facing up is drawn over the bullets
			if (dirY == -1)
			{
				drawBackground(g2, playerX + 8, playerY + 28);				
				g2.drawImage(Robotron.heroImages[playerFrame + 4], playerX - cameraX, playerY - cameraY, Graphics.LEFT | Graphics.TOP);
			}
			if(lanesOn>0)
			{
			
			for(int i=0;i<3;i++)
			{	
			g2.setColor(flashColors[i]);
			// flashAlpha holds the world Y of each of the three flash lines.
			g2.drawLine(0, flashAlpha[i] - cameraY, viewWidth , flashAlpha[i] - cameraY);
			}
			
			g2.setColor(0x6666FF);
			g2.drawLine(0, laneY - cameraY, viewWidth , laneY - cameraY);
			
			}
			
			// Draw a coloured box around the player, blue for a positive highlight and red for a negative one
			if (highlight > 0)
			{
				g2.setColor(0x88cc);
				g2.drawRoundRect(playerX - 3 - cameraX, playerY - 3 - cameraY, Robotron.heroImages[0].getWidth() + 6, Robotron.heroImages[0].getHeight() + 6, Robotron.heroImages[0].getWidth(), Robotron.heroImages[0].getHeight());
			}
			if (highlight < 0)
			{
				g2.setColor(0xaa0000);
				g2.drawRoundRect(playerX - 3 - cameraX, playerY - 3 - cameraY, Robotron.heroImages[0].getWidth() + 6, Robotron.heroImages[0].getHeight() + 6, Robotron.heroImages[0].getWidth(), Robotron.heroImages[0].getHeight());
			}
			
			drawSparks(g2);	
			
			if(particleCount>0)
			drawParticles(g2);
							
			// Advance the light strip colour cycle
			frameCount++;
			// Masking keeps frameCount in 0 to 3, the four entries of palette. For example, 3 + 1
			// = 4 becomes 0.
			frameCount&=0x03;
						
			// Draw the arena edges with their cycling light strip
			int xx = cameraX & 31;			
			int yy = (cameraY+32) & 15;
			
			// Offsets used to draw the edges
			int offX=-xx;
			int offY=-yy+32;
			int n=frameCount;
			// The top edge shows only while cameraY + 32 is below 15. offX -= 16 starts the tiles
			// half a tile to the left.
			if((cameraY+32)<15)
			{	
			offX-=16;												
			for (; offX < viewWidth; offX += 32)
			{
			 g2.drawImage(Robotron.edgeImages[1], offX, offY , Graphics.LEFT | Graphics.TOP);
			 
			// The top light strip is drawn only while the level is not loaded.
			if(levelLoaded==false)
			{
			g2.setColor(palette[n]);

			// Each tile steps one palette entry, so the colours appear to run along the strip as
			// frameCount advances.
			n++;
			n&=0x03;
			
			g2.drawLine(offX,offY + 15, offX + 32, offY + 15);
			}
			}
			}
			else if((cameraY)> ((worldHeight - viewHeight)-16) )
			{
			offX-=16;		
			int offY2=viewHeight-16;									
			offY2-=(cameraY  - (worldHeight-viewHeight));
			offY=offY2;
			n=frameCount;
			for (; offX < viewWidth; offX += 32)
			{
			 g2.drawImage(Robotron.edgeImages[5], offX, offY , Graphics.LEFT | Graphics.TOP);
			 	g2.setColor(palette[n]);
			n++;
			n&=0x03;
			g2.drawLine(offX,offY, offX + 32, offY);
			
			}
			}
			
			// The side edges swap the masks, scrolling by 16 across and 32 down.
			xx = (cameraX) & 15;			
			yy = (cameraY+32) & 31;
				
			if(cameraX<15)
			{			
			offY=-(yy)+32;
			offX=-xx;
			offY-=16;		
			n=frameCount;
			for (; offY < viewHeight; offY += 32)
			{
			 g2.drawImage(Robotron.edgeImages[7], offX, offY , Graphics.LEFT | Graphics.TOP);
			 	g2.setColor(palette[n]);
			n++;
			n&=0x03;
			g2.drawLine(offX+15,offY, offX+15, offY + 32);
			}
			
			// Corner pieces are added only when a top or bottom edge is also in view.
			if((cameraY+32)<15)
			 g2.drawImage(Robotron.edgeImages[0], offX,-(yy)+32 , Graphics.LEFT | Graphics.TOP);
			 else if(cameraY >=((worldHeight - viewHeight-15)) )
			 {
			 	
			 g2.drawImage(Robotron.edgeImages[6], offX, offY-32 , Graphics.LEFT | Graphics.TOP);
			 }
			
			}
			else if((cameraX) > ((worldWidth - viewWidth)-16) )
			{
			int offX2=viewWidth-16;									
			offX2-=(cameraX  - (worldWidth-viewWidth));	
			offX=offX2;		
			offY=-yy;
			offY-=16;										
			n=frameCount;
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
			if(hasEntities)
			{				
				int x=0;
				int y=0;		
				
				// The view box is in world coordinates, so boss bounds can be tested against it
				// directly.
				Box bb=new Box(cameraX, cameraY, viewWidth, viewHeight);
				for(int index =0; index<3;index++)							
				{			
					if(index<2)
					{				
					if(barWidths[index]>0)
					{
						
					if(Collision.intersects(bb, getEntityBounds(index)))
					continue;					
						
					// An off-screen boss's alert is clamped to the view, between x 0 and viewWidth
					// - 11 and between y 32 and viewHeight - 11. The top 32 rows belong to the
					// HUD.
					if(bossShields[index] < cameraX)
					x=0;
					else if(bossShields[index] > cameraX + viewWidth - 11)
					x=viewWidth - 11;
					else
					x=bossShields[index] - cameraX;	
										
					if(bossRecover[index] < cameraY + 32)
					y=32;
					else if(bossRecover[index] > cameraY + viewHeight - 11)
					y=viewHeight - 11;
					else
					y=bossRecover[index] - cameraY;	
					
					g2.drawImage(Robotron.alertImage, x , y , Graphics.LEFT | Graphics.TOP);
					}
					}
					else if(barWidths[index] > 0)
					{
											
					if(Collision.intersects(bb, getPlayerBox()))
					continue;									
												
					if(bossShields[index] < cameraX)
					x=0;
					else if(bossShields[index] > cameraX + viewWidth)
					x=viewWidth - 10;
					else
					x=bossShields[index] - cameraX;	
										
					if(bossRecover[index] < cameraY + 32)
					y=32;
					else if(bossRecover[index] > cameraY + viewHeight)
					y=viewHeight - 10;
					else
					y=bossRecover[index] - cameraY;	
				
					g2.drawImage(Robotron.alertImage, x , y , Graphics.LEFT | Graphics.TOP);
					}
				} 
			}
			
			// Blink the arrow while the level is loaded
			if (levelLoaded&&((blinkPhase & 3) == 3) )
			{
			   	// blinkPhase & 3 equals 3 on one value in four, so the arrow shows a quarter of
			   	// the time.
			   	g2.drawImage(Robotron.redArrowImage, viewWidth >> 1, 33 , Graphics.TOP | Graphics.HCENTER);
			}
			
			// Black background for HUD
			g2.setColor(0x000000);
			// The HUD is drawn after the playfield, so it covers the top 32 rows of the world.
			g2.fillRect(0, 0, viewWidth, 32) ;
								
			// Hard border for HUD
			g2.setColor(0xffffff);
			g2.drawRect(0, 0, viewWidth - 1, 31);
						
			// Draw Energy BKG
			g2.setColor(0x4400);
			// The background bar is 100 pixels wide at x = 3. The energy bar at x = 2 is health
			// pixels wide, one pixel per point.
			g2.fillRect(3, 3, 100, 3) ;
											
			// Draw player energy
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
			
			g2.fillRect(2, 2, health , 3) ;
							
			// Draw charge BKG	
			g2.setColor(0x000066);
			g2.fillRect(3, 8, 100, 3);			
								
			// Draw charge energy
			if(chargeWidth>0 )
			{
				g2.setColor(0x4444FF);
				g2.fillRect(2, 7, chargeWidth, 3);
			}			
			
			
			// Score, Kills, Level		
					
			Robotron.font.drawText("Score " + Robotron.nextState, 1, 14, g2);	
			Robotron.font.drawText("Kills " + killCount, 1 , 23, g2);	
						
			drawMinimap(g2);
				
			drawLifeIcons(g2);		
												
			// rightAligned is shared font state, reset right after the level label.
			Robotron.font.rightAligned=true;		
			Robotron.font.drawText("L" + Robotron.level, viewWidth - 33, 23, g2);	
			Robotron.font.rightAligned=false;		
								
			Dialog state=this.dialog;
						
			// Show the sliding help message box
			if(dialogOpen && Robotron.gameState != 1 )
			{					
				if(dialog.slideOffset>0)
				{					
				// The clip is slideOffset * 2 + 1 rows centred on state.y. For example,
				// slideOffset = 5 clips from y - 5 with height 11.
				state.backGraphics.setClip(0,state.y-(state.slideOffset),state.width, ((state.slideOffset<<1)+1) );
				state.bufferGraphics.setColor(0x00);
				// Buffer row 14 is the box centre. The fill spans 14 - slideOffset to 14 +
				// slideOffset, with white lines at both ends.
				state.bufferGraphics.fillRect(0,14-(state.slideOffset),state.width,(state.slideOffset<<1));
				
				state.font.centered = true;
			
					
				state.font.drawText(state.lines[0], state.x, 2, state.bufferGraphics);
				state.font.drawText(state.lines[1], state.x, 10, state.bufferGraphics);
				state.font.drawText(state.lines[2], state.x, 18, state.bufferGraphics);
				
				state.bufferGraphics.setColor(0xffffff);
				state.bufferGraphics.fillRect(0,14-state.slideOffset,state.width,1);
				state.bufferGraphics.fillRect(0,14+state.slideOffset,state.width,1);
						
				state.font.centered = false;
				
				// The buffer is drawn 14 rows up, so its row 14 lands on state.y.
				state.backGraphics.drawImage(state.image, 0, state.y - 14, Graphics.TOP | Graphics.LEFT);
				// The clip is reset to the full dialog size so later drawing is not cut to the
				// sliding box.
				state.backGraphics.setClip(0,0,state.width,state.height);
				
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
			
			// Help pages are laid out 10 pixels higher. This shift must stay paired with the += 10
			// below, or centerY drifts on every paint.
			centerY-=10;
			switch(subMode)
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
			// The prompt uses the restored centerY, so it sits 70 below the true centre.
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
			
			if(Robotron.gameState==1)
				paintStats(g2);
				
			if(Robotron.gameState==2)				
				paintSettings(g2);			
		}
		
		// Draw game over screen after player killed
		if(Robotron.gameState==4)
		{
			
			drawBackground(g2);			

			// On screens at least 160 high, a score panel fills the top 41 rows. It reads ammo[0]
			// to ammo[3], so ammo needs at least four entries.
			if (Robotron.screenHeight >= 160)
			{
			// Score background
			g2.setColor(0x000000);
			g2.fillRoundRect(0,0,(viewWidth-1), 40,2,2) ;

			// Score border
			g2.setColor(0x00ffffff);
			g2.drawRoundRect(0,0,(viewWidth-1), 40,2,2) ;			
		 	
			// Draw player scores				
		 	Robotron.font.drawText("P1: " + ammo[0], 2, 2, g2);				
			Robotron.font.drawText("P2: " + ammo[1], 2, 11, g2);
			Robotron.font.drawText("P3: " + ammo[2], 2, 20, g2);
			Robotron.font.drawText("P4: " + ammo[3], 2, 29, g2);
			
			// Draw high scores
			Robotron.font.drawText("TOP SCORES", (viewWidth>>1), 2, g2);
			Robotron.font.drawText("1: " + Robotron.highScores[0], (viewWidth>>1), 11, g2);				
			Robotron.font.drawText("2: " + Robotron.highScores[1], (viewWidth>>1), 20, g2);
			Robotron.font.drawText("3: " + Robotron.highScores[2], (viewWidth>>1), 29, g2);

			}
			
			drawSparks(g2);	
			
			if(particleCount>0)
			drawParticles(g2);
			
			// Draw game over machine
			g2.drawImage(Robotron.gameOverImage, aimX , 45, Graphics.TOP | Graphics.HCENTER);
			
			// Full score board on screens tall enough for its last line, which ends at row 177
			if (Robotron.screenHeight >= 177)
			{
			Robotron.font.centered = true;							
			Robotron.font.drawText("Final Score", centerX , 75, g2);
			Robotron.font.drawText(Robotron.nextState + "", centerX, 85, g2);
			
			// Show multiplayer score board
			if (aimDx > 1 && aimDy <= aimDx)
			Robotron.font.drawText("Player " + aimDy + " Next", centerX, 100, g2);
			
			if (aimDx > 1 && aimDy > aimDx)
			{
			Robotron.font.drawText("Player " + bestRound + " Wins!", centerX, 100, g2);					
			 				
			for (int i = 0; i < aimDx; i++)					
			Robotron.font.drawText("P" + (i+1) + " : " + ammo[i], centerX, 115 + (i*10), g2);								
			}
			
			// Replay and hi score options only once every player has played
			if (aimDx == 1 || aimDy > aimDx)
			{
			// The restart and hi-score keys appear for a single player or after the last player
			// has played.
			Robotron.font.drawText("0: Quick Restart", centerX, 160, g2);
			Robotron.font.drawText("5: Enter Hi-Score", centerX, 169, g2);
			}
			Robotron.font.centered = false;	
			}
			else
			{
			// On shorter screens, text starts below the game over image, at aimY plus its
			// height.
			int yPos=aimY + Robotron.gameOverImage.getHeight();
			Robotron.font.centered = true;					
			Robotron.font.drawText("Score " + Robotron.nextState, centerX, (yPos), g2);	
			if(aimDx>1 && aimDy<=aimDx)					
			Robotron.font.drawText("Player " + aimDy + " Next", centerX,  centerY+35, g2);
			
			if(aimDx>1 && aimDy>aimDx)					
			{	
			Robotron.font.drawText("Player " + bestRound + " Wins!", centerX,  yPos+7, g2);	
			 			
			for(int i=0; i<aimDx;i++)
			{		
			// Multiplayer rows are 8 pixels apart here (i << 3), against 10 on taller screens.
			Robotron.font.drawText("P"+ (i + 1) +" : " + ammo[i], centerX,  yPos+16+(i<<3), g2);	

			}																			
										
			}										
			if(aimDx==1 || aimDy>aimDx)					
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
					
		// The button image appears on every state except 3, 17, 14 and 9. In play it appears only
		// when dialog.state is 2 and the hint is not hidden.
		if((Robotron.gameState!=3 && Robotron.gameState!=17 && Robotron.gameState!=14 && Robotron.gameState!=9)||
		(Robotron.gameState==3 && dialog.state==2 && !levelLoadPending))
		g2.drawImage(Robotron.buttonImage, (viewWidth>>1) , viewHeight - 12, Graphics.HCENTER | Graphics.TOP);
		
		
		// Clear entire device screen
		if(this.needsClear)
		{
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0x00);
			g.fillRect(0, 0, getWidth(), getHeight());			
			// The flag is cleared after use, so the full clear happens on one paint only.
			needsClear=false;
		}
		
		// Display splash logo
		if(Robotron.gameState==9)
		{	
			g.setClip(0, 0, getWidth(), getHeight());
			// The device screen is whitened directly, while the splash goes into the back buffer
			// that is copied over it afterwards.
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			// The splash is skipped when its image is null, leaving only the white fill.
			if(Robotron.splashImage!=null)
			g2.drawImage(Robotron.splashImage,(viewWidth>>1),(viewHeight>>1),
			Graphics.HCENTER|Graphics.VCENTER);

			// When the canvas is taller than screenHeight, the strip below it is whitened too,
			// starting one row higher to cover the last line.
			if(getHeight()>Robotron.screenHeight)
			{
			g.setClip(0, Robotron.screenHeight-1, getWidth(), getHeight()- Robotron.screenHeight+1);
			g.setColor(255, 255, 255);
			g.fillRect(0, Robotron.screenHeight-1, getWidth(), getHeight()- Robotron.screenHeight+1);
			g.setClip(0,0,getWidth(),getHeight());
			}
		}
				
		if(gameMode>0)
		{
			// gameMode is 1-based, so skullImages is read at gameMode - 1. The skull sits left
			// of the hash key image at the bottom right.
			g2.drawImage(
				Robotron.skullImages[gameMode-1],
				( viewWidth- (Robotron.skullImages[gameMode-1].getWidth()+1)-Robotron.hashImage.getWidth()),
				( viewHeight - (Robotron.skullImages[gameMode-1].getHeight()+1)),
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
		g.drawImage(backImage, shakeX+shakeY2, shakeY+shakeX2, Graphics.TOP | Graphics.LEFT);
		
	}


    private void paintSettings(Graphics gr)
    {
        // The font is shared, so centring is switched off again once drawing ends.
        Robotron.font.centered = true;
        String[] menuLabels = difficultyLabels;
        int[] heights = rowOffsets;
        // The list starts at whichever is lower on screen, baseY or centerY.
        int items = baseY;
        if(centerY>baseY)
        {
            items=centerY;
        }
        Robotron.font.drawText("Players", centerX, items, gr);
        Robotron.font.drawText("Level", centerX, items + 22, gr);
        Robotron.font.drawText("Difficulty", centerX, items + 44, gr);
        // Assumes elapsedTicks is a valid index here, since -1 has no branch.
        drawBar(heights[elapsedTicks] + items - 1, gr);
        for(int i2 = 0; i2 < menuLabels.length; i2++)
            Robotron.font.drawText(menuLabels[i2], centerX, heights[i2] + items, gr);

        Robotron.font.centered = false;

    }
    private void resetBar()
    {
        // Restarting from width 2 makes the bar grow out again towards its target.
        barWidth= 2;
        if(Robotron.gameState==1)
            {
                if(elapsedTicks>=0)
                    nextMode= levelIndexA[elapsedTicks]+4;
                if(elapsedTicks==-1)
                    nextMode= 68;
            }
                else if(Robotron.gameState==18){
                        if(elapsedTicks>=0)
                            nextMode= bonusIds[elapsedTicks]+4;
                        }
    }
    // moves the highlight bar width towards its target in steps of 8
    private void animateBar()
    {
        if(Robotron.gameState==1)
        {
            if(elapsedTicks>=0)
                nextMode= levelIndexA[elapsedTicks]+4;
            if(elapsedTicks==-1)
                nextMode= 68;
        }
            else if(Robotron.gameState==18){
                if(elapsedTicks>=0)
                    nextMode= bonusIds[elapsedTicks]+4;
            }
            else if(Robotron.gameState==2){
                        if(elapsedTicks>=0)
                            nextMode= colorsA[elapsedTicks]+4;
                        }
       // Clamping stops the 8-pixel steps from overshooting, e.g. 2 towards 40 goes 10, 18, 26,
       // 34, 40.
       if(barWidth<nextMode){
            barWidth+=8;
            if(barWidth>nextMode)
                barWidth=nextMode;
        }
       if(barWidth>nextMode)
        {
            barWidth-=8;
            if(barWidth<nextMode)
                barWidth=nextMode;
        }

    }
    private void drawBar(int i2, Graphics gr)
    {
        i2--;

        // Centres the bar on the view, so its left edge is half the width left of the middle, e.g.
        // a 40-wide bar on a 176-wide view starts at 68.
        int x= (viewWidth >> 1) - (barWidth>> 1);
        // The 3-pixel tile steps can overrun the bar's right end, so tiling is clipped to the bar
        // area; the clip is reset to the full view right after.
        gr.setClip(x, i2, barWidth+ 1, 11);
        for(; x < (viewWidth >> 1) + (barWidth >> 1) + 1; x += 3)
            gr.drawImage(Robotron.optionsBarImage, x, i2, 20);
        gr.setClip(0, 0, viewWidth, viewHeight);
        // The end caps sit just outside the bar edges, one pixel higher than the tiles.
        gr.drawImage(Robotron.optionLeftImage, (viewWidth >> 1) - (barWidth >> 1) - Robotron.optionLeftImage.getWidth(), i2 - 1, 20);
        gr.drawImage(Robotron.optionRightImage, (viewWidth >> 1) + (barWidth >> 1) + 1, i2 - 1, 20);

    }
    private void paintStats(Graphics gr)
    {
        Robotron.font.centered = true;
        String[] menuLabels = menuItems;
        int[] heights = barHeights;
        int items = baseY;
        if(Robotron.gameState==1)
        {menuLabels = menuItems;
            heights = barHeights;
            items = baseY;
            if(centerY>baseY)
            {
                items=centerY;
            }
        }
        if(elapsedTicks!=-1) {
            drawBar(heights[elapsedTicks] + items - 1, gr);
        }
            else
            drawBar(items - 1 - 10, gr);
        for(int i2 = 0; i2 < menuLabels.length; i2++)
            Robotron.font.drawText(menuLabels[i2], centerX, heights[i2] + items, gr);
        if(drawOverlay && Robotron.gameState==1)
            Robotron.font.drawText(continueLabel, centerX, items-10, gr);
        Robotron.font.drawText((new StringBuffer()).append(String.valueOf(killCount)).append(" Kills").toString(), viewWidth >> 1, items+ 85, gr);
        Robotron.font.centered = false;

    }

    private void paintOptions(Graphics gr)
    {
        Robotron.font.centered = true;
        String[] menuLabels = optionLabels;
        int[] heights = barHeights;
            int items = baseY;
            if(centerY>baseY)
            {
                items=centerY;
            }
        Robotron.font.drawText("Options", centerX, items, gr);
        drawBar(heights[elapsedTicks] + items + 20 - 1, gr);
        for(int i2 = 0; i2 < menuLabels.length; i2++)
            Robotron.font.drawText(menuLabels[i2], centerX, heights[i2] + items + 20, gr);

        Robotron.font.centered = false;
    }
    private void paintAwards(Graphics gr)
    {
        Robotron.font.centered = true;
        boolean nope= true;
        Robotron.font.drawText("Awards:", centerX, centerY, gr);
        // Of awards 1 to 6, only the highest unlocked one is shown.
        for(int i2 = 6; i2 > 0; i2--)
        {
            if(Robotron.awardUnlocked[i2-1]==true)
            {
                Robotron.font.drawText(Robotron.awardNames[i2-1], centerX, centerY+15, gr);
                nope=false;
                break;
            }
        }
        int k2= centerY+15+10;
        for(int i2 = 7; i2 < 11; i2++)
            if(Robotron.awardUnlocked[i2-1]==true)
            {
               Robotron.font.drawText(Robotron.awardNames[i2-1], centerX, k2, gr);
                k2+=10;
                nope=false;
            }
        // Unlike the others, the cheat award does not clear nope, so "No Awards Yet!" can still
        // follow it.
        if(Robotron.awardUnlocked[10]==true)
        {
            Robotron.font.drawText("CHEAT AWARD!", centerX, k2, gr);
            k2+=10;
        }
        if(nope){
            Robotron.font.drawText("No Awards Yet!", centerX, k2, gr);
            k2+=10;
        }
        for(int i2 = 0; i2 < 10; i2++)
            if(Robotron.awardGiven[i2]==false && !nope)
            {
               Robotron.font.drawText("0 = Upload Awards", centerX, k2+10, gr);
            }
        Robotron.font.centered = false;
    }

    private void paintTopScores(Graphics gr)
    {
        Robotron.font.centered = true;
        // Shifts centerY for the table and restores it afterwards, so the title lands at
        // centerY-10 and the rows at centerY+5 onward.
        centerY-=5;
        Robotron.font.drawText("Top Scores", centerX, centerY-5, gr);
        for(int i2 = 0; i2 < 5; i2++)
            Robotron.font.drawText((new StringBuffer()).append(Robotron.highScoreNames[i2]).append("   ").append(String.valueOf(Robotron.highScores[i2])).toString(), centerX, centerY + 10 + i2 * 10, gr);
        centerY+=5;
        Robotron.font.drawText("Press Fire", centerX, centerY + 69, gr);
        Robotron.font.centered = false;
    }


	public final void updateFrame() {
		shakeX = 0;
		shakeY = 0;
		if (Robotron.gameState == 9) {
			Robotron.groundY--;
			backGraphics.drawImage(Robotron.splashImage, viewWidth >> 1, viewHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
			if (Robotron.groundY == 0) {
				// Two splash images are shown for 40 frames each, then state 17.
				if (++Robotron.spareCounter == 2) {
					Robotron.gameState = 17;
				} else {
					Robotron.groundY = 40;
					try {
						Robotron.splashImage = Image.createImage(Robotron.splashPaths[Robotron.spareCounter]);
					}
					catch (Exception e) {
					}
					// The white fill clears the previous splash, which may differ in size.
					backGraphics.setColor(0xFFFFFF);
					backGraphics.fillRect(0, 0, viewWidth, viewHeight);
					backGraphics.drawImage(Robotron.splashImage, viewWidth >> 1, viewHeight >> 1,
					Graphics.VCENTER | Graphics.HCENTER);
				}
			}
		} else {
			// The looping animation advances on every frame except on splash screens.
			waveIndex++;
			waveIndex %= waveTable.length;
		}

		if (Robotron.gameState == 17) {
			// Back and select both lead to the menu: back with sound off, select with sound on.
			if (keyPause) {
				Robotron.soundEnabled = false;
				if (Robotron.vibrateEnabled)
					optionLabels[1] = "Vibrate: On";
				Robotron.gameState = 1;
				gameMode = 1;
				clearKeys();
			}
			if (fireOrSelectPressed) {
				Robotron.soundEnabled = true;
				optionLabels[0] = "Sound: On";
				if (Robotron.vibrateEnabled)
					optionLabels[1] = "Vibrate: On";
				Robotron.gameState = 1;
				gameMode = 1;
				clearKeys();
			}
		} else
		
		if (Robotron.gameState == 18) { // Options
			if (keyPause) {
				subMode = 0;
				elapsedTicks = 2;
				Robotron.gameState = 1;
				gameMode = 1;
				clearKeys();
			}
			if (keyRight) {
				elapsedTicks--;
				if (elapsedTicks < 0) {
					elapsedTicks = optionLabels.length - 1;
				}
				clearKeys();
			}
			if (downPressed) {
				elapsedTicks++;
				if (elapsedTicks == optionLabels.length) {
					elapsedTicks = 0;
				}
				clearKeys();
			}
			if (fireOrSelectPressed || fireHeld) {
				if (elapsedTicks == 0) {
					if (Robotron.soundEnabled) {
						Robotron.soundEnabled = false;
						optionLabels[0] = "Sound: Off";
					} else {
						Robotron.soundEnabled = true;
						optionLabels[0] = "Sound: On";
					}
				} else if (elapsedTicks == 1) {
					if (Robotron.vibrateEnabled) {
						Robotron.vibrateEnabled = false;
						optionLabels[1] = "Vibrate: Off";
					} else {
						Robotron.vibrateEnabled = true;
						optionLabels[1] = "Vibrate: On";
					}

				}
				if (elapsedTicks == 2) {
					if (Robotron.altControls) {
						Robotron.altControls = false;
						optionLabels[2] = "Controls: Norm";
					} else {
						Robotron.altControls = true;
						optionLabels[2] = "Controls: Alt";
					}
				}
				if (elapsedTicks == 3) {
					subMode = 0;
					elapsedTicks = 2;
					Robotron.gameState = 1;
					gameMode = 1;
				}

				clearKeys();
			}
			animateBar();
		} else if (Robotron.gameState == 20) {
			if (keyPause || fireHeld) {
				subMode = 0;
				elapsedTicks = 4;
				Robotron.gameState = 1;
				gameMode = 1;
				clearKeys();
			}
			if (keyStart) {
				Robotron.gameState = 21;
				clearKeys();
			}

		} else
			if (Robotron.gameState == 1) {
				if (keyPause) {
					clearKeys();
					if (Robotron.smsSupported) Robotron.gameState = 19;
					else Robotron.quitRequested = true;
				}
				// Item -1 is Continue. It is reachable, and part of the wrap-around, only when
				// drawOverlay is set.
				if (keyRight) {
					elapsedTicks--;
					if (!drawOverlay) {
						if (elapsedTicks < 0) {
							elapsedTicks = menuItems.length - 1;
						}
					} else if (elapsedTicks < -1) {
						elapsedTicks = menuItems.length - 1;
					}

					clearKeys();
				}
				if (downPressed) {
					elapsedTicks++;
					if (elapsedTicks == menuItems.length) {
						if (!drawOverlay)
							elapsedTicks = 0;
						else {
							elapsedTicks = -1;
						}
					}
					clearKeys();
				}
				if ((fireHeld) || (fireOrSelectPressed)) {
				if (elapsedTicks == 1) {
					Robotron.gameState = 11;
					subMode = 0;
					gameMode = 2;
				}
				if (elapsedTicks == 0) {
					// New Game opens the setup screen with its start item (3) already selected.
					elapsedTicks = 3;
					Robotron.gameState = 2;
					gameMode = 2;
				} else if (elapsedTicks == 7) {
					if (Robotron.smsSupported) Robotron.gameState = 19;
					else Robotron.quitRequested = true;
				} else if (elapsedTicks == 6) {
					Robotron.gameState = 22;
					gameMode = 2;
				} else if (elapsedTicks == 2) {
					Robotron.gameState = 18;
					subMode = 0;
					elapsedTicks = 0;
					gameMode = 2;
					clearKeys();
					resetBar();
				} else if (elapsedTicks == 4) {
					Robotron.gameState = 20;
					subMode = 0;
					elapsedTicks = 0;
					gameMode = 2;
					clearKeys();
				} else if (elapsedTicks == 5) {
					Robotron.gameState = 12;
					gameMode = 2;
				} else if (elapsedTicks == -1){
					if (Robotron.hasSavedGame) {
						// continue from the saved level
						gameMode = 3;
						// Restoring sets a single round, so the next exit advances the level.
						Robotron.nextState = Robotron.savedState[6];
						Robotron.level = Robotron.savedState[0];
						health = Robotron.savedState[1];
						chargeWidth = Robotron.savedState[2];
						lifeIcons[0] = Robotron.savedState[3];
						lifeIcons[1] = Robotron.savedState[4];
						lifeIcons[2] = Robotron.savedState[5];
						// Mode 2 or 3 restores the speed bonus; mode 3 restores toughness as well.
						if (Robotron.savedState[7] > 1) {
							spawnOffsetX = 1;
						}
						if (Robotron.savedState[7] == 3) {
							spawnOffsetY = 1;
						}
						colorsB[2] = Robotron.savedState[7];
						aimDy = 1;
						aimDx = 1;

						Robotron.hasSavedGame = false;
						hud.visible = false;
						energyLeft = maxEnergy;
						hasEntities = false;
						batteryState = 0;
						bonusTimer = 0;
						blinkPhase = 0;
						comboTimer = 0;
						playerX = (worldWidth >> 1) - (Robotron.heroImages[0].getWidth() >> 1);
						playerY = (worldHeight >> 1) - (Robotron.heroImages[0].getHeight() >> 1);
						playerFrame = 0;
						setDirection();
						// Centres the camera on the point (8, 9) inside the hero, then clamps it.
						cameraX = playerX + 8 - (viewWidth >> 1);
						cameraY = playerY + 9 - (viewHeight >> 1);
						clampCamera();
						cachedY = 0;
						animTick = 0;
						spawnTimer = 0;
						spawnLimit = Robotron.enemyRange[Robotron.level - 1];
						itemVisible = 0;
						comboCount = 0;
						lanesOn = 0;
						laneX = 0;
						bonusCount = 0;
						highlight = 0;
						laneIndex = 0;
						initEnemies();
						initUnits();
						initShots();
						initPickups();
						initParticles();
						clearKeys();
						Robotron.gameState = 3;
						paused = false;
						levelLoaded = false;
						showLevelTitle();
					} else {
						Robotron.gameState = 3;
						gameMode = 3;
						// Resuming a paused game restarts the boss tune only while a boss part is
						// alive, and the level tune only before the boss has entered.
						if (hasEntities && (barWidths[0] > 0 || barWidths[1] > 0 || barWidths[2] > 0)) {
							playTuneTwo();
						} else if (!hasEntities) {
							playTuneOne();
						}
					}
				} else if (elapsedTicks == 3) {
					subMode = 0;
					Robotron.gameState = 10;
					gameMode = 2;
				}
				clearKeys();
				}
				animateBar();
				// Opening the menu with nothing to continue pauses play once and hides the HUD.
				if ((paused == false) && (drawOverlay == false)) {
					hud.visible = false;
					paused = true;
				}
			}
		if ((Robotron.gameState == 12 || Robotron.gameState == 10 || Robotron.gameState == 22) && fireHeld) {
			subMode = 0;
			Robotron.gameState = 1;
			gameMode = 1;
			clearKeys();
		}
		if (Robotron.gameState == 11 && fireHeld) {
			// Pages 0 to 5 in turn, then back to the menu.
			if (subMode < 5) {
				subMode++;
			} else {
				Robotron.gameState = 1;
				subMode = 0;
				gameMode = 1;
			}
			clearKeys();
		}

		if (Robotron.gameState == 2) {
			if (keyPause) {
				subMode = 0;
				elapsedTicks = 0;
				Robotron.gameState = 1;
				gameMode = 1;
				clearKeys();
			} else if (keyRight) {
				elapsedTicks--;
				if (elapsedTicks < 0) {
					elapsedTicks = difficultyLabels.length - 1;
				}
				clearKeys();
			} else if (downPressed) {
				elapsedTicks++;
				if (elapsedTicks == difficultyLabels.length) {
					elapsedTicks = 0;
				}
				clearKeys();
			} else if ((fireOrSelectPressed) || (fireHeld)) {
				if (elapsedTicks == 0) {
					colorsB[0]++;
					// Round count cycles 1..4.
					if (colorsB[0] > 4) {
						colorsB[0] = 1;
					}
					difficultyLabels[0] = difficultyNames[(colorsB[0] - 1)];
				}
				if (elapsedTicks == 1) {
					colorsB[1]++;
					if (colorsB[1] > Robotron.savedLives) {
						colorsB[1] = 1;
					}
					difficultyLabels[1] = difficultyNames[(colorsB[1] - 1)];
				}
				if (elapsedTicks == 2) {
					colorsB[2]++;
					if (colorsB[2] > 3) {
						colorsB[2] = 1;
					}
					// Mode 2 needs award 6 and mode 3 needs award 7. A locked choice falls back to
					// 1.
					if (Robotron.awardUnlocked[6] == false) {
						colorsB[2] = 1;
					}
					if ((Robotron.awardUnlocked[7] == false) && (colorsB[2] > 2)) {
						colorsB[2] = 1;
					}
					difficultyLabels[2] = controlNames[(colorsB[2] - 1)];
				}
				if (elapsedTicks == 3) {
					// The bonuses are static, so they outlast this canvas. Each raises hero and
					// enemy speed, or enemy health, by one.
					if (colorsB[2] == 1) {
						spawnOffsetX = 0;
						spawnOffsetY = 0;
					}
					if (colorsB[2] > 1) {
						spawnOffsetX = 1;
						spawnOffsetY = 0;
					}
					if (colorsB[2] == 3) {
						spawnOffsetY = 1;
					}
					aimDx = colorsB[0];
					aimDy = 1;
					Robotron.level = colorsB[1];
					resetScores();
					startLevel();
				}

				clearKeys();
			}
			animateBar();
		} else if ((keyPause) && (gameMode != 0) && (gameMode != 1)) {
			if (gameMode == 2) {
				stopMusic();
				Robotron.gameState = 1;
				gameMode = 1;
			}
			if (gameMode == 3) {
				stopMusic();
				Robotron.gameState = 1;
				drawOverlay = true;
				elapsedTicks = -1;
				resetBar();
				gameMode = 1;
			}
			clearKeys();
		}
		if (Robotron.gameState == 3) {
			// pulseCount alternates 0, 1. Every second frame is a blink frame, and each blink frame
			// uses up one of pulseTimer.
			if (pulseCount < 1) {
				pulseCount++;
				flashing = false;
			} else {
				pulseCount = 0;
				flashing = true;
				pulseTimer--;
			}
			if (pulseTimer <= 0) {
				flashing = false;
				shakeActive = false;
			}

			// While the intro runs, play advances only on blink frames, one frame in two. An open
			// dialog stops play entirely.
			if ((shakeActive && !flashing) || dialogOpen) {
				if (dialogOpen) {
					// Dialog states: 0 slides in up to 14, 2 is fully open, 1 slides out down to
					// 0, 3 is closed.
					if (dialog.state == 0) {
						if (dialog.slideOffset < 14) dialog.slideOffset++;
						else dialog.state = 2;
					}
					if (dialog.state == 1) {
						if (dialog.slideOffset > 0) dialog.slideOffset--;
						else dialog.state = 3;
					}
					// Level assets are swapped only while the dialog is fully open, so the loading
					// pause happens behind it.
					if (dialog.state == 2 && levelLoadPending) {
						// swap in the images of the next level while the dialog is shown
						repaint();
						serviceRepaints();
						int level = Robotron.level;
						clearShown = false;
						levelLoaded = false;
						repaint();
						serviceRepaints();
						// All per-level images are dropped and collected before the new set is
						// created, so the old and new sets are never in the heap together.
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
						Robotron.robot1Frames[0] = null;
						Robotron.robot1Frames[1] = null;
						Robotron.robot1Frames[2] = null;
						Robotron.robot1Frames[3] = null;
						Robotron.robot2Frames[0] = null;
						Robotron.robot2Frames[1] = null;
						Robotron.robot2Frames[2] = null;
						Robotron.robot2Frames[3] = null;
						Robotron.headParts[2] = null;
						Robotron.legParts[2] = null;
						Robotron.arm1Parts[2] = null;
						Robotron.arm2Parts[2] = null;
						Robotron.bodyParts[2] = null;
						Robotron.spareFrames[0] = null;
						Robotron.spareFrames[1] = null;
						Robotron.spareFrames[2] = null;
						Robotron.spareFrames[3] = null;
						Robotron.bossImages[2] = null;
						Robotron.bossImages[6] = null;
						Robotron.bossImages[3] = null;
						Robotron.bossImages[4] = null;
						Robotron.bossImages[5] = null;
						System.gc();
						try {
							// Columns of a partNameSets row: 0, 1 and 2 are walk frames, 3 and 4
							// the arms, 5 the head, 6 the leg, 7 the body. The type tables are
							// 1-based, hence the - 1.
							Robotron.headParts[0] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partWidths[level - 1] - 1][5] + ".png");
							Robotron.legParts[0] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partWidths[level - 1] - 1][6] + ".png");
							Robotron.arm1Parts[0] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partWidths[level - 1] - 1][3] + ".png");
							Robotron.arm2Parts[0] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partWidths[level - 1] - 1][4] + ".png");
							Robotron.bodyParts[0] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partWidths[level - 1] - 1][7] + ".png");
							Robotron.headParts[1] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partLeftX[level - 1] - 1][5] + ".png");
							Robotron.legParts[1] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partLeftX[level - 1] - 1][6] + ".png");
							Robotron.arm1Parts[1] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partLeftX[level - 1] - 1][3] + ".png");
							Robotron.arm2Parts[1] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partLeftX[level - 1] - 1][4] + ".png");
							Robotron.bodyParts[1] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partLeftX[level - 1] - 1][7] + ".png");
							Robotron.robot1Frames[0] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partWidths[level - 1] - 1][0] + ".png");
							Robotron.robot1Frames[1] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partWidths[level - 1] - 1][1] + ".png");
							// Frame 2 reuses frame 0, which gives a walk cycle of 0, 1, 0, 3.
							Robotron.robot1Frames[2] = Robotron.robot1Frames[0];
							Robotron.robot1Frames[3] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partWidths[level - 1] - 1][2] + ".png");
							Robotron.robot2Frames[0] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partLeftX[level - 1] - 1][0] + ".png");
							Robotron.robot2Frames[1] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partLeftX[level - 1] - 1][1] + ".png");
							Robotron.robot2Frames[2] = Robotron.robot2Frames[0];
							Robotron.robot2Frames[3] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partLeftX[level - 1] - 1][2] + ".png");
							// The third robot type is loaded only on levels whose partFlags
							// entry is above 0.
							if (Robotron.partFlags[Robotron.level - 1] > 0) {
								Robotron.headParts[2] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partFlags[level - 1] - 1][5] + ".png");
								Robotron.legParts[2] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partFlags[level - 1] - 1][6] + ".png");
								Robotron.arm1Parts[2] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partFlags[level - 1] - 1][3] + ".png");
								Robotron.arm2Parts[2] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partFlags[level - 1] - 1][4] + ".png");
								Robotron.bodyParts[2] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partFlags[level - 1] - 1][7] + ".png");
								Robotron.spareFrames[0] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partFlags[level - 1] - 1][0] + ".png");
								Robotron.spareFrames[1] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partFlags[level - 1] - 1][1] + ".png");
								Robotron.spareFrames[2] = Robotron.spareFrames[0];
								Robotron.spareFrames[3] = Image.createImage("/res/" + Robotron.partNameSets[Robotron.partFlags[level - 1] - 1][2] + ".png");
							}
							Robotron.bossImages[2] = Image.createImage("/res/" + Robotron.bossBodyNames[Robotron.enemyFlagB[Robotron.level - 1]] + ".png");
							Robotron.bossImages[6] = Image.createImage("/res/" + Robotron.helmetNames[Robotron.enemyFlagA[Robotron.level - 1]] + ".png");
							Robotron.bossImages[3] = Image.createImage("/res/" + Robotron.bossPartNames[Robotron.partWidths[Robotron.level - 1] - 1] + ".png");
							Robotron.bossImages[4] = Image.createImage("/res/" + Robotron.bossPartNames[Robotron.partLeftX[Robotron.level - 1] - 1] + ".png");
							if (Robotron.partFlags[Robotron.level - 1] > 0) {
								Robotron.bossImages[5] = Image.createImage("/res/" + Robotron.bossPartNames[Robotron.partFlags[Robotron.level - 1] - 1] + ".png");
							}
						}
						catch (Exception e) {
							// If one image fails, every image after it in the block stays null.
							System.out.println(e.toString());
						}
						if (Robotron.enemyFlagA[Robotron.level - 1] == 0) {
							anchorX = 8;
							anchorY = -4;
						} else {
							anchorX = 3;
							anchorY = -10;
						}
						initParticles();
						lifeCount = Robotron.enemyClassA[Robotron.level - 1];
						threshold1 = Robotron.enemyScoreA[Robotron.level - 1];
						threshold2 = Robotron.enemyScoreB[Robotron.level - 1];
						energyLeft = Robotron.enemyScoreC[Robotron.level - 1];
						spawnEnemy();
						playTuneOne();
						playTuneOne();
						dialog.state = 1;
					}
					if (dialog.state == 3) {
						dialogOpen = false;
						levelLoadPending = false;
					}
					// The loading box closes by itself once the level is in; fire closes the others.
					if (fireHeld && !levelLoadPending) {
						dialog.state = 1;
					}
				}
			} else {
			if (fireHeld) {
				if (dialogOpen) {
					dialog.state = 1;
				} else if (lifeIcons[0] > 0) {
					int powerup = lifeIcons[0] - 1;
					lifeIcons[0] = lifeIcons[1];
					lifeIcons[1] = lifeIcons[2];
					lifeIcons[2] = 0;

					switch (powerup) {
					case 0:
						highlight = 200;
						break;
					case 1:
						bonusCount = 200;
						break;
					case 2:
						// smart bomb: every robot and blast on the field goes up
						for (int i = 0; i < enemyCapacity; i++) {
							if (enemies2[i].frameTimer == Actor.frameDelay) {
								enemies2[i].frameTimer = 0;
								spawnParticles(enemies2[i].x + 9, enemies2[i].y + 10);
								Robotron.nextState += 10;
							}
						}
						// The smart bomb credits every live robot to killCount at once and scores
						// 10 for each.
						killCount += enemyCount;
						comboTimer = 0;
						enemyCount = 0;
						for (int i = 0; i < blastCapacity; i++) {
							if (pickups[i].rotation == pickups[i].scale) {
								pickups[i].rotation = 0;
								spawnParticles(pickups[i].x + 9, pickups[i].y + 10);
							}
						}
						fadeTimer = 6;
						break;
					case 3:
						laneX = 200;
						break;
					case 4:
						lanesOn = 4;
						laneY = 0;
						break;
					case 5:
						laneIndex = 300;
						break;
					default:
						break;
					}
				}
				fireHeld = false;
			}
			if (particleCount > 0) updateParticles2();
			updateParticles();
			if (pulseState > 0) {
				spawnSpark(flashX + (Robotron.random.nextInt() % 17 - 8), flashY + (Robotron.random.nextInt() % 17 - 8));
				spawnParticles(flashX + (Robotron.random.nextInt() % 17 - 8), flashY + (Robotron.random.nextInt() % 17 - 8));
				pulseState--;
			}

			Box heroBounds = new Box();
			heroBounds.x = playerX;
			heroBounds.y = playerY;
			heroBounds.width = Robotron.heroImages[0].getWidth();
			heroBounds.height = Robotron.heroImages[0].getHeight();
			if ((batteryState == 1) && (Collision.intersects(heroBounds, exitArea))) {
				batteryState = 0;
				health += 20;
			}
			if ((itemVisible == 1) && (Collision.intersects(heroBounds, bonusArea))) {
				itemVisible = 0;
				// When all three slots are full the oldest is dropped first. The new type then
				// goes into the first empty slot.
				if (lifeIcons[2] > 0) {
					lifeIcons[0] = lifeIcons[1];
					lifeIcons[1] = lifeIcons[2];
					lifeIcons[2] = 0;
				}
				for (int i = 0; i < 3; i++) {
					if (lifeIcons[i] == 0) {
						lifeIcons[i] = comboCount + 1;
						break;
					}
				}
			}
			for (int i = 0; i < enemyCapacity; i++) {
				if (enemies2[i].frameTimer == Actor.frameDelay && Collision.intersects(enemies2[i].getBounds(), heroBounds)) {
					// A positive highlight is the shield power-up and a negative one is a
					// three-frame grace period after a hit. Damage lands only when it is exactly
					// 0; the -3 counts back up at the bottom of the frame.
					if (highlight == 0) {
						health -= 10;
						highlight = -3;
					}
					enemies2[i].frameTimer = 0;
					if (enemies2[i].mode == 3) comboTimer--;
					spawnParticles(playerX + 9, playerY + 10);
					spawnSpark(enemies2[i].x + 6, enemies2[i].y - 26);
					enemyCount--;
					if (health <= 0)
						handleDeath();
				}
			}
			for (int i = 0; i < blastCapacity; i++) {
				if (pickups[i].rotation == pickups[i].scale && Collision.intersects(pickups[i].getBounds(), heroBounds)) {
					if (highlight == 0) {
						health -= 5;
						highlight = -3;
					}
					pickups[i].rotation = 0;
					spawnParticles(pickups[i].x + 3, pickups[i].y + 5);
					if (health <= 0) {
						handleDeath();
					}
				}
			}
			// Touching a guard knocks the hero 5 px away along the guard's axis of travel.
			if (hasEntities && barWidths[0] > 0 && Collision.intersects(getEntityBounds(0), heroBounds)) {
				if (highlight == 0) {
					health -= 5;
					highlight = -3;
				}
				if (health <= 0) {
					handleDeath();
				}
				if (bossDamage[0] == 0) {
					if (bossShields[0] < playerX)
						playerX += 5;
					else
						playerX -= 5;
				}
				if (bossDamage[0] == 1) {
					if (bossRecover[0] < playerY)
						playerY += 5;
					else
						playerY -= 5;
				}
			}
			if (hasEntities && barWidths[1] > 0 && Collision.intersects(getEntityBounds(1), heroBounds)) {
				if (highlight == 0) {
					health -= 5;
					highlight = -3;
				}
				if (health <= 0) {
					handleDeath();
				}
				if (bossDamage[1] == 0) {
					if (bossShields[1] < playerX)
						playerX += 5;
					else
						playerX -= 5;
				}
				if (bossDamage[1] == 1) {
					if (bossRecover[1] < playerY)
						playerY += 5;
					else
						playerY -= 5;
				}
			}
			// Beam damage sets no grace period, so standing in a charging guard's beam costs 2
			// health every frame.
			if (hasEntities && barWidths[0] > 0 && bossSpeeds[0] == kindSweep && Collision.intersects(getEntityExtent(0), heroBounds)) {
				if (highlight == 0) {
					health -= 2;
					spawnParticles(playerX + 8, playerY + 14);
				}
				if (health <= 0) {
					handleDeath();
				}
				if (bossDamage[0] == 0) {
					if (bossRecover[0] < playerY)
						playerY++;
					else
						playerY--;
				}
			}
			if (hasEntities && barWidths[1] > 0 && bossSpeeds[1] == kindSweep && Collision.intersects(getEntityExtent(1), heroBounds)) {
				if (highlight == 0) {
					health -= 2;
					spawnParticles(playerX + 8, playerY + 14);
				}
				if (health <= 0) {
					handleDeath();
				}
				if (bossDamage[1] == 0) {
					if (bossRecover[1] < playerY)
						playerY++;
					else
						playerY--;
				}
				if (bossDamage[1] == 1) {
					if (bossShields[1] < playerX)
						playerX++;
					else
						playerX--;
				}
			}
			// Touching the boss body pushes the hero 5 px away on both axes.
			if (hasEntities && barWidths[2] > 0) {
				if (Collision.intersects(heroBounds, getPlayerHitbox())) {
					if (highlight == 0) {
						health -= 2;
						spawnParticles(playerX + 8, playerY + 14);
						highlight = -3;
					}
					if (health <= 0)
						handleDeath();
					if (bossRecover[2] < playerY)
						playerY += 5;
					else
						playerY -= 5;
					if (bossShields[2] < playerX)
						playerX += 5;
					else
						playerX -= 5;
				}
				for (int i = 0; i < 2; i++) {
					// A leg's box reaches 64 px down with its foot and 24 px without. A lost leg
					// gets a 2x2 box at (-5, -5), which the hero, held at x >= 16, can never
					// touch.
					Box bossPartBox = new Box();
					if (ringAngle[i] > 0) {
						if (i == 0) {
							bossPartBox.x = bossShields[2] - 1;
							bossPartBox.y = bossRecover[2] + 36;
						} else {
							bossPartBox.x = bossShields[2] + 17;
							bossPartBox.y = bossRecover[2] + 36;
						}
						bossPartBox.width = 14;
						if (ringSpeed[i] > 0)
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
						if (highlight == 0) {
							health -= 2;
							spawnParticles(playerX + 8, playerY + 14);
							highlight = -3;
						}
						if (health <= 0)
							handleDeath();
						if (bossRecover[2] < playerY)
							playerY += 5;
						else
							playerY -= 5;
						if (bossShields[2] < playerX)
							playerX += 5;
						else
							playerX -= 5;
					}
				}
			}
			for (int i = 0; i < bulletCapacity; i++) {
				// A bullet is switched off when update() returns true, unless it is piercing.
				if (enemies[i].update() && !enemies[i].falling) {
					enemies[i].enabled = 0;
				}
			}
			for (int i = 0; i < shotCapacity; i++) {
				Sprite shot = shots[i];
				if (shot.height == shot.speed) {
					shot.y += shot.frame * shot.frameCount;
					shot.x += shot.delay * shot.frameCount;
					shot.spacing--;
					if (shot.spacing <= 0) {
						shot.height = 0;
					}
				}
			}
			for (int i = 0; i < blastCapacity; i++) {
				ImageSprite blast = pickups[i];
				boolean exploded = false;
				if (blast.rotation == blast.scale) {
					blast.frame--;
					if (blast.frame == 0) {
						exploded = true;
						blast.rotation = 0;
					}
				}
				if (exploded) {
					spawnParticles(pickups[i].x + 3, pickups[i].y + 5);
				}
			}
			int oldDirX = dirX;
			int oldDirY = dirY;
			if (!Robotron.altControls) {
				if (keyDown) {
					playerX -= 3 + spawnOffsetX;
					dirX = -1;
					if (!keyRight && !downPressed) {
						dirY = 0;
					}
				}
				if (keyLeft) {
					playerX += 3 + spawnOffsetX;
					dirX = 1;
					if (!keyRight && !downPressed) {
						dirY = 0;
					}
				}
				if (keyRight) {
					playerY -= 3 + spawnOffsetX;
					dirY = -1;
					if (!keyDown && !keyLeft) {
						dirX = 0;
					}
				}
				if (downPressed) {
					playerY += 3 + spawnOffsetX;
					dirY = 1;
					if (!keyDown && !keyLeft) {
						dirX = 0;
					}
				}
				// Heading becomes the index whose direction matches. With no key pressed dirX and
				// dirY are unchanged, so the heading keeps its value.
				for (int i = 0; i < 8; i++) {
					if ((dyTable[i] == dirX) && (dxTable[i] == dirY))
						dirIndex = i;
				}
			} else {
				// alternative controls: left/right turn, up/down walk along the heading
				if ((blinkPhase & 1) == 1) {
					if (keyDown) {
						dirIndex--;
						if (dirIndex < 0) {
							dirIndex = 7;
						}
						dirX = dyTable[dirIndex];
						dirY = dxTable[dirIndex];
					}
					if (keyLeft) {
						dirIndex++;
						if (dirIndex > 7) {
							dirIndex = 0;
						}
						dirX = dyTable[dirIndex];
						dirY = dxTable[dirIndex];
					}
				}
				if (keyRight) {
					playerX += 3 * dyTable[dirIndex];
					playerY += 3 * dxTable[dirIndex];
				}
				if (downPressed) {
					playerX -= 3 * dyTable[dirIndex];
					playerY -= 3 * dxTable[dirIndex];
				}
			}

			// The top wall is lifted only once the exit is open. Walking on to playerY <= -16 ends
			// the level further down.
			if (!levelLoaded && playerY < 16) {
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
			// Any change of facing, under either control scheme, restarts the two-frame turn
			// timer.
			if ((oldDirX != dirX) || (oldDirY != dirY)) {
				turnTimer = 2;
			}
			if (!keyRight && !downPressed && !keyDown && !keyLeft) {
				playerFrame = 0;
			} else {
				playerFrame++;
				playerFrame %= 4;
			}
			clampCamera();
			if (fadeTimer > 0) {
				fadeTimer--;
				if (fadeTimer > 0) {
					// (r & 7) - 3 gives offsets from -3 to 4. The last frame zeroes them, and
					// needsClear asks for a full redraw so the shifted image leaves nothing
					// behind.
					shakeX = (Robotron.random.nextInt() & 7) - 3;
					shakeY = (Robotron.random.nextInt() & 7) - 3;
				} else {
					shakeX = 0;
					shakeY = 0;
				}
				needsClear = true;
			}
						
			if (energyLeft > 0) {
				energyLeft--;
			} else if (energyLeft == 0) {
				// the boss and its guards enter
				hasEntities = true;
				bossFast = false;
				ringCount[0] = 0;
				ringCount[1] = 0;
				ringCount[2] = 0;
				ringPhase[0] = 0;
				ringPhase[1] = 0;
				barWidths[0] = 0;
				barWidths[1] = 0;
				barWidths[2] = 0;
				for (int i = 0; i < 2; i++) {
					if (Robotron.enemyGroupA[Robotron.level - 1] > i) {
						barWidths[i] = Robotron.enemyHealthA[Robotron.level - 1] + spawnOffsetY;
						// Guards start 64 px apart around the centre, e.g. x 208 and 272 for
						// worldWidth 480. They start above the field at y -30 and -60 and walk
						// down to y 100.
						bossShields[i] = worldWidth / 2 - 32 + (i << 6);
						bossRecover[i] = -30 - i * 30;
						bossPhase[i] = bossShields[i];
						bossTimers[i] = 100;
						bossSpeeds[i] = activeIndex;
						bossRate[i] = Robotron.enemyDamageA[Robotron.level - 1] + spawnOffsetY;
						bossDamage[i] = 0;
					}
				}
				if (Robotron.partSpeeds[Robotron.level - 1] > 1) {
					barWidths[2] = Robotron.pointValues[Robotron.level - 1] + spawnOffsetY;
					bossIndex = Robotron.enemySpreadA[Robotron.level - 1] + spawnOffsetY;
					bossAnimFrame = 0;
					// enemyModeA adds parts in steps: above 0 the boss has legs, above 1 arms,
					// above 2 feet. Below 2 the guards start attached to the boss.
					if (Robotron.enemyModeA[Robotron.level - 1] < 2) {
						ringPhase[0] = 1;
						ringPhase[1] = 1;
					}
					if (Robotron.enemyModeA[Robotron.level - 1] > 0) {
						ringAngle[0] = Robotron.enemyCooldownB[Robotron.level - 1] + spawnOffsetY;
						ringAngle[1] = Robotron.enemyCooldownB[Robotron.level - 1] + spawnOffsetY;
					} else {
						ringAngle[0] = 0;
						ringAngle[1] = 0;
					}
					if (Robotron.enemyModeA[Robotron.level - 1] > 1) {
						ringRadius[0] = Robotron.enemyCooldownA[Robotron.level - 1] + spawnOffsetY;
						ringRadius[1] = Robotron.enemyCooldownA[Robotron.level - 1] + spawnOffsetY;
					} else {
						ringRadius[0] = 0;
						ringRadius[1] = 0;
					}
					if (Robotron.enemyModeA[Robotron.level - 1] > 2) {
						ringSpeed[0] = Robotron.enemyBurstA[Robotron.level - 1] + spawnOffsetY;
						ringSpeed[1] = Robotron.enemyBurstA[Robotron.level - 1] + spawnOffsetY;
					} else {
						ringSpeed[0] = 0;
						ringSpeed[1] = 0;
					}
					bossShields[2] = worldWidth / 2 - 16;
					bossRecover[2] = -50;
					bossPhase[2] = bossShields[2];
					bossTimers[2] = 100;
					bossSpeeds[2] = activeIndex;
				}
				updateMarkers();
				bossDashTick = 0;
				playTuneTwo();
				showDialog(levelTexts[Robotron.level - 1]);
				// -1 marks the boss as entered. energyLeft is reset only when a level is loaded or
				// restored, so the entry runs once per level.
				energyLeft = -1;
			}	
			fireUnit();
						
			// The spread shot fires two more shots. Facing straight, they go along both
			// perpendiculars; facing diagonally, along the two axis directions it is made of. The
			// facing is restored afterwards.
			if (laneIndex > 0) {
				// spread shot: also fire to both sides of the current direction
				int saveX = dirX;
				int saveY = dirY;
				if (dirX == 0) {
					dirX = -1;
					fireUnit();
					dirX = 1;
					fireUnit();
				} else if (dirY == 0) {
					dirY = -1;
					fireUnit();
					dirY = 1;
					fireUnit();
				} else if ((dirY == 1) && (dirX == 1)) {
					dirY = 0;
					fireUnit();
					dirY = 1;
					dirX = 0;
					fireUnit();
				} else if ((dirY == -1) && (dirX == 1)) {
					dirY = 0;
					fireUnit();
					dirY = -1;
					dirX = 0;
					fireUnit();
				} else if ((dirY == -1) && (dirX == -1)) {
					dirY = 0;
					fireUnit();
					dirY = -1;
					dirX = 0;
					fireUnit();
				} else if ((dirY == 1) && (dirX == -1)) {
					dirY = 0;
					fireUnit();
					dirY = 1;
					dirX = 0;
					fireUnit();
				}
				dirX = saveX;
				dirY = saveY;
			}
			
			for (int i = 0; i < enemyCapacity; i++) {
				Box robotBox = enemies2[i].getBounds();
				if (enemies2[i].frameTimer == Actor.frameDelay) {
					if (hasEntities) {
						for (int g = 0; g < 2; g++) {
							if ((barWidths[g] > 0)
									&& (bossSpeeds[g] == kindSweep)
									&& (enemies2[i].frameTimer == Actor.frameDelay)
									&& (Collision.intersects(getEntityExtent(g), robotBox))) {
								killCount++;
								spawnParticles(enemies2[i].x + 8, enemies2[i].y - 25);
								spawnSpark(enemies2[i].x, enemies2[i].y - 25);
								Robotron.nextState += 5 * (enemies2[i].mode + 1);
								bonusTimer++;
								if (bonusTimer >= Robotron.enemyRewards[Robotron.level - 1])
									spawnBonusSpot();
								enemies2[i].frameTimer = 0;
								if (enemies2[i].mode == 3) comboTimer--;
								// Moving a killed robot to y = 5000 sends it to the end of the
								// y-sorted draw order.
								enemies2[i].y = 5000;
								enemyCount--;
							}
						}
					}
					if (enemies2[i].frameTimer == Actor.frameDelay) {
						for (int b = 0; b < bulletCapacity; b++) {
							if (enemies[b].enabled == 1 && Collision.intersects(robotBox, enemies[b].getBounds())) {
								enemies[b].enabled = 0;
								if (enemies2[i].takeDamage(enemies[b].directionX)) {
									killCount++;
									spawnParticles(enemies[b].x, enemies[b].y);
									spawnSpark(enemies2[i].x, enemies2[i].y - 25);
									Robotron.nextState += 10 * (enemies2[i].mode + 1);
									bonusTimer++;
									if (bonusTimer >= Robotron.enemyRewards[Robotron.level - 1]) spawnBonusSpot();
									if (enemies2[i].mode < 3) {
										// A destroyed robot throws its arms, head and leg off in
										// four directions and leaves its body as a pickup. Minions
										// (type 3) leave nothing.
										addShot(Robotron.arm1Parts[enemies2[i].mode], enemies2[i].x - 10, enemies2[i].y - 18, -1, 0, 1);
										addShot(Robotron.arm2Parts[enemies2[i].mode], enemies2[i].x + 20, enemies2[i].y - 18, 1, 0, 1);
										addShot(Robotron.headParts[enemies2[i].mode], enemies2[i].x + 6, enemies2[i].y - 30, 0, -1, 1);
										addShot(Robotron.legParts[enemies2[i].mode], enemies2[i].x + 4, enemies2[i].y - 5, 0, 1, 1);
										addPickup(Robotron.bodyParts[enemies2[i].mode], enemies2[i].x + 4, enemies2[i].y - 20);
									} else {
										comboTimer--;
									}
									enemies2[i].y = 5000;
									enemyCount--;
									break;
								}
							}
						}
					}
				}
				if (enemies2[i].frameTimer == Actor.frameDelay) {
					for (int s = 0; s < shotCapacity; s++) {
						if (shots[s].height == shots[s].speed) {
							Sprite shot = shots[s];
							Box shotBox = new Box();
							shotBox.x = shot.y;
							shotBox.y = shot.x;
							shotBox.width = shot.image.getWidth();
							shotBox.height = shot.image.getHeight();
							if (Collision.intersects(robotBox, shotBox)) {
								shots[s].height = 0;
								killCount++;
								enemies2[i].frameTimer = 0;
								spawnParticles(shots[s].y, shots[s].x);
								// A spark is made only when the debris is on screen, within a 5 px
								// margin.
								if (shots[s].y - cameraX > -5 && shots[s].y - cameraX < viewWidth + 5 && shots[s].x - cameraY > -5 && shots[s].x - cameraY < viewHeight + 5)
									spawnSpark(enemies2[i].x, enemies2[i].y - 25);
								int power = shots[s].loops;
								power++;
								// Debris kills pay (power + 1) * 10 * (type + 1); power 1 on type
								// 2 gives 2 * 10 * 3 = 60. They also add to the power-up charge,
								// capped at 100.
								Robotron.nextState += power * 10 * (enemies2[i].mode + 1);
								chargeWidth += power + Robotron.partFrameCounts[Robotron.level - 1][enemies2[i].mode];
								if (chargeWidth > 100) chargeWidth = 100;
								bonusTimer++;
								if (bonusTimer >= energy) spawnBonusSpot();
								if (enemies2[i].mode < 3) {
									addShot(Robotron.arm1Parts[enemies2[i].mode], enemies2[i].x, enemies2[i].y - 18, -1, 0, 1);
									addShot(Robotron.arm2Parts[enemies2[i].mode], enemies2[i].x + 28, enemies2[i].y - 18, 1, 0, 1);
									addShot(Robotron.headParts[enemies2[i].mode], enemies2[i].x + 6, enemies2[i].y - 30, 0, -1, 1);
									addShot(Robotron.legParts[enemies2[i].mode], enemies2[i].x + 4, enemies2[i].y - 5, 0, 1, 1);
									addPickup(Robotron.bodyParts[enemies2[i].mode], enemies2[i].x + 4, enemies2[i].y - 20);
								} else {
									comboTimer--;
								}
								enemies2[i].y = 5000;
								enemyCount--;
								break;
							}
						}
					}
				}
			}
			// The clear message waits until the intro blinks are over, and clearShown keeps it
			// from showing twice.
			if (!clearShown && pulseTimer <= 0 && hasEntities && barWidths[0] <= 0 && barWidths[1] <= 0 && barWidths[2] <= 0) {
				// finalTexts is shown only on level 10 with both the speed and toughness
				// bonuses.
				if (Robotron.level == 10 && spawnOffsetY == 1 && spawnOffsetX == 1) {
					showDialog(finalTexts);
				} else {
					showDialog(levelEndTexts[Robotron.level - 1]);
				}
				clearShown = true;
				levelLoaded = true;
			}
			// While laneX runs, robots neither move nor spawn.
			if (laneX == 0) {
				for (int i = 0; i < enemyCapacity; i++) {
					if (enemies2[i].frameTimer != Actor.frameDelay) {
						continue;
					}
					if (hasEntities && barWidths[2] > 0) {
						// A type flagged in ringCount walks into the boss instead of chasing the
						// hero. On contact the robot is consumed and regrows a part: type 0 an
						// arm, type 1 a leg, type 2 a foot on a side that still has its leg.
						if (ringCount[enemies2[i].mode] == 1) {
							// robots of this type walk into the boss to rebuild its parts
							enemies2[i].moveTo(bossShields[2] + 16, bossRecover[2] + 16);

							if (Collision.intersects(enemies2[i].getBounds(), getPlayerBox())) {
								enemies2[i].frameTimer = 0;
								enemyCount--;

								if (enemies2[i].mode == 0) {
									// Regrowing an arm frees the guard attached on that side.
									if (ringRadius[0] <= 0) {
										ringRadius[0] = Robotron.enemyCooldownA[Robotron.level - 1];
										if (ringPhase[0] == 1) {
											ringPhase[0] = 0;
											bossSpeeds[0] = activeIndex;
										}
									} else {
										ringRadius[1] = Robotron.enemyCooldownA[Robotron.level - 1];
										if (ringPhase[1] == 1) {
											ringPhase[1] = 0;
											bossSpeeds[1] = activeIndex;
										}
									}
									if ((ringRadius[0] > 0) && (ringRadius[1] > 0))
										ringCount[enemies2[i].mode] = 0;
								} else if (enemies2[i].mode == 1) {
									if (ringAngle[0] <= 0)
										ringAngle[0] = Robotron.enemyCooldownB[Robotron.level - 1];
									else
										ringAngle[1] = Robotron.enemyCooldownB[Robotron.level - 1];
									if ((ringAngle[0] > 0) && (ringAngle[1] > 0))
										ringCount[enemies2[i].mode] = 0;
								} else if (enemies2[i].mode == 2) {
									if ((ringSpeed[0] <= 0) && (ringAngle[0] > 0)) {
										ringSpeed[0] = Robotron.enemyBurstA[Robotron.level - 1];
									} else if ((ringSpeed[1] <= 0) && (ringAngle[1] > 0)) {
										ringSpeed[1] = Robotron.enemyBurstA[Robotron.level - 1];
									}
									if ((ringSpeed[0] > 0) && (ringSpeed[1] > 0))
										ringCount[enemies2[i].mode] = 0;
								}
							}
						} else {
							enemies2[i].moveTo(playerX, playerY + 28);
						}
					} else {
						enemies2[i].moveTo(playerX, playerY + 28);
					}
					enemies2[i].advanceAnim();

					int robotKind = -1;
					if (enemies2[i].mode == 0) {
						robotKind = Robotron.partWidths[Robotron.level - 1];
					} else if (enemies2[i].mode == 1) {
						robotKind = Robotron.partLeftX[Robotron.level - 1];
					} else if (enemies2[i].mode == 2) {
						robotKind = Robotron.partFlags[Robotron.level - 1];
					}
					// Robots of kind 3 or 5 on this level leave a particle on every other
					// animation frame.
					if (((robotKind == 3) || (robotKind == 5)) && ((enemies2[i].animIndex & 1) == 1)) {
						spawnParticle(enemies2[i].x + 15, enemies2[i].y - 2);
					}
				}
				// Robots are topped up while fewer than spawnLimit - 1 are alive. The limit rises
				// by one every maxCooldown + 1 frames, up to enemyCapacity.
				if (enemyCount < spawnLimit - 1)
					spawnEnemy();
				spawnTimer++;
				if (spawnTimer > maxCooldown) {
					spawnTimer = 0;
					if (spawnLimit < enemyCapacity) {
						spawnLimit++;
					}
				}
			}
			// sort the draw order by y
			for (int i = 0; i < enemyCapacity + 2; i++) {
				for (int j = i + 1; j < enemyCapacity + 3; j++)
					if (enemies2[drawOrder[j]].y < enemies2[drawOrder[i]].y) {
						int temp = drawOrder[j];
						drawOrder[j] = drawOrder[i];
						drawOrder[i] = temp;
					}
			}
			for (int i = 0; i < blastCapacity; i++) {
				if (pickups[i].rotation != pickups[i].scale) {
					continue;
				}
				Box blastBounds = pickups[i].getBounds();
				for (int j = 0; j < bulletCapacity; j++) {
					if (enemies[j].enabled == 1 && Collision.intersects(blastBounds, enemies[j].getBounds())) {
						enemies[j].enabled = 0;
						pickups[i].rotation = 0;
						spawnParticles(enemies[j].x, enemies[j].y);
						Robotron.nextState += 5;
						break;
					}
				}
			}
			if (hasEntities && (barWidths[2] > 0)) {
				landed = false;
				bossFast = false;

				if (bossSpeeds[2] == activeIndex) {
					// Boss speed adds 1 per attached guard and 2 per living arm or leg when that
					// robot kind is 3 or 5. When legs or feet of part type 4 are alive, that total
					// is replaced by 4 per living limb, moved in dashes.
					int curSpeed = 0;
					boolean moving = true;
					if (ringPhase[0] == 1) {
						curSpeed++;
					}
					if (ringPhase[1] == 1) {
						curSpeed++;
					}
					if ((Robotron.partWidths[Robotron.level - 1] == 3) || (Robotron.partWidths[Robotron.level - 1] == 5)) {
						for (int i = 0; i < 2; i++)
							if (ringRadius[i] > 0) {
								curSpeed += 2;
								bossFast = true;
							}
					}
					if ((Robotron.partLeftX[Robotron.level - 1] == 3) || (Robotron.partLeftX[Robotron.level - 1] == 5)) {
						for (int i = 0; i < 2; i++)
							if (ringAngle[i] > 0) {
								curSpeed += 2;
								bossFast = true;
							}
					}
					if (Robotron.partLeftX[Robotron.level - 1] == 4) {
						if ((ringAngle[0] > 0) || (ringAngle[1] > 0)) {
							curSpeed = 0;
							bossFast = false;
							landed = true;
							// A dash cycle lasts ten frames. Ticks 0..3 hold still and pick a unit
							// direction toward the target; ticks 4..9 move along it at curSpeed.
							if (bossDashTick <= 3) {
								moving = false;
								jumpX = 0;
								jumpY = 0;
								if (bossPhase[2] > bossShields[2])
									jumpX = 1;
								if (bossTimers[2] > bossRecover[2])
									jumpY = 1;
								if (bossPhase[2] < bossShields[2])
									jumpX = -1;
								if (bossTimers[2] < bossRecover[2])
									jumpY = -1;
							}
							bossDashTick++;
							if (bossDashTick > 9) {
								bossDashTick = 0;
							}
						}
						for (int i = 0; i < 2; i++) {
							if (ringAngle[i] > 0) {
								curSpeed += 4;
							}
						}
					}
					if (Robotron.partFlags[Robotron.level - 1] == 4) {
						if ((ringSpeed[0] > 0) || (ringSpeed[1] > 0)) {
							curSpeed = 0;
							bossFast = false;
							landed = true;
							if (bossDashTick <= 3) {
								moving = false;
								jumpX = 0;
								jumpY = 0;
								if (bossPhase[2] > bossShields[2])
									jumpX = 1;
								if (bossTimers[2] > bossRecover[2])
									jumpY = 1;
								if (bossPhase[2] < bossShields[2])
									jumpX = -1;
								if (bossTimers[2] < bossRecover[2])
									jumpY = -1;
							}
							bossDashTick++;
							if (bossDashTick > 9) {
								bossDashTick = 0;
							}
						}
						for (int i = 0; i < 2; i++) {
							if (ringSpeed[i] > 0) {
								curSpeed += 4;
							}
						}
					}
					// A boss with any arm or leg left never stands still; it moves at least 2.
					if ((curSpeed == 0) && ((ringRadius[0] > 0) || (ringRadius[1] > 0) || (ringAngle[0] > 0) || (ringAngle[1] > 0))) {
						curSpeed = 2;
					}
					if (curSpeed > 0) {
						curSpeed += spawnOffsetX;
					}
					// The walk animation cycles only when both legs are gone; with legs the frame
					// stays 0.
					if ((ringAngle[0] == 0) && (ringAngle[1] == 0)) {
						bossAnimFrame = (bossAnimFrame + 1) % 4;
					} else {
						bossAnimFrame = 0;
					}
					if (moving) {
						if (landed) {
							bossShields[2] += curSpeed * jumpX;
							bossRecover[2] += curSpeed * jumpY;
							if (jumpX == 1) {
								if (bossShields[2] > bossPhase[2]) {
									bossPhase[2] = bossShields[2];
								}
							} else if (jumpX == -1 && bossShields[2] < bossPhase[2]) {
								bossPhase[2] = bossShields[2];
							}
							if (jumpY == 1) {
								if (bossRecover[2] > bossTimers[2]) {
									bossTimers[2] = bossRecover[2];
								}
							} else if (jumpY == -1 && bossRecover[2] < bossTimers[2]) {
								bossTimers[2] = bossRecover[2];
							}
						} else {
							if (bossShields[2] < bossPhase[2]) {
								bossShields[2] += curSpeed;
								if (bossShields[2] > bossPhase[2])
									bossPhase[2] = bossShields[2];
							} else if (bossShields[2] > bossPhase[2]) {
								bossShields[2] -= curSpeed;
								if (bossShields[2] < bossPhase[2])
									bossPhase[2] = bossShields[2];
							}
							if (bossRecover[2] < bossTimers[2]) {
								bossRecover[2] += curSpeed;
								if (bossRecover[2] > bossTimers[2])
									bossTimers[2] = bossRecover[2];
							} else if (bossRecover[2] > bossTimers[2]) {
								bossRecover[2] -= curSpeed;
								if (bossRecover[2] < bossTimers[2])
									bossTimers[2] = bossRecover[2];
							}
						}
					}
					// Retargeting happens only between dashes, and only when the target is reached
					// or lies within 100 px of the hero on both axes.
					if ((!landed || landed && bossDashTick == 0) && (
					bossShields[2] == bossPhase[2] && bossRecover[2] == bossTimers[2] || Math.abs(bossPhase[2] - playerX) < 100 && Math.abs(bossTimers[2] - playerY) < 100)) {
						// Within 100 px of the hero the boss stops to summon. An intact boss
						// summons for the level's time, a damaged one for 10 frames.
						if ((Math.abs(bossShields[2] - playerX) < 100) && (Math.abs(bossRecover[2] - playerY) < 100)) {
							bossSpeeds[2] = modeDie;
							bossAnimFrame = 0;
							if (ringAngle[0] != 0 && ringAngle[1] != 0 && ringRadius[0] != 0 && ringRadius[1] != 0) {
								bossRange[2] = Robotron.enemyTimerA[Robotron.level - 1];
							} else {
								bossRange[2] = 10;
							}
						} else {
							bossSpeeds[2] = activeIndex;
							if (ringPhase[0] != 1 && ringRadius[0] <= 0 || ringPhase[1] != 1 && ringRadius[1] <= 0
									|| ringAngle[0] <= 0 || ringAngle[1] <= 0) {
								if ((ringRadius[0] > 0) && (ringRadius[1] > 0)) {
									ringCount[0] = 0;
								} else {
									ringCount[0] = 1;
								}
								if ((ringAngle[0] > 0) && (ringAngle[1] > 0)) {
									ringCount[1] = 0;
									if ((ringSpeed[0] > 0) && (ringSpeed[1] > 0)) {
										ringCount[2] = 0;
									} else {
										ringCount[2] = 1;
									}
								} else {
									ringCount[1] = 1;
								}

								// head for a random living robot, giving up after a few tries
								boolean foundTarget = false;
								int tries = 0;
								while (!foundTarget) {
									// Picks slot 0..34 at random. Only a live robot strictly
									// inside 16..480 on both axes counts, and after 11 misses the
									// old target is kept.
									int targetSlot = (Robotron.random.nextInt() & 0xFFFF) % 35;

									if (
											(enemies2[targetSlot].frameTimer == Actor.frameDelay)
											&& (enemies2[targetSlot].x > 16)
											&& (enemies2[targetSlot].x < 480)
											&& (enemies2[targetSlot].y > 16)
											&& (enemies2[targetSlot].y < 480)) {
										foundTarget = true;
										bossPhase[2] = enemies2[targetSlot].x;
										bossTimers[2] = enemies2[targetSlot].y;
									}
									if (++tries > 10) foundTarget = true;
								}
							} else {
								// An intact boss takes station beside the hero: 96 px right when
								// the hero is in the left half, otherwise 80 px left, and always
								// 24 px above.
								if (playerX < worldWidth >> 1)
									bossPhase[2] = playerX + 96;
								else
									bossPhase[2] = playerX - 80;
								bossTimers[2] = playerY - 24;
							}
						}
					}
				}
				if (bossSpeeds[2] == modeDie) {
					bossDashTick = 0;
					bossAnimFrame = (bossAnimFrame + 1) % 4;

					bossRange[2]--;
					// Minions appear at timer 30, 20, 10 and 5. A 10-frame summon is decremented
					// before the check, so it yields only the one at 5.
					if ((bossRange[2] == 30) || (bossRange[2] == 20) || (bossRange[2] == 10) || (bossRange[2] == 5)) {
						int targetX = bossShields[2] + 12;
						int targetY = bossRecover[2] + 12;

						if (comboTimer < lifeCount) {
							// Minions use only the last five robot slots, and there are never more
							// than lifeCount at a time.
							for (int i = enemyCapacity - 5; i < enemyCapacity; i++) {
								if (enemies2[i].frameTimer == 0) {
									enemies2[i].x = targetX;
									enemies2[i].y = targetY;
									enemies2[i].frameTimer = Actor.frameDelay;
									comboTimer++;
									enemyCount++;
									enemies2[i].setFramesAndSpeed(Robotron.robot3Frames, 3, 6, Robotron.partFrameCounts[Robotron.level - 1][3] + spawnOffsetY);
									enemies2[i].state = 3;
									// Each minion is launched at 9 px per frame toward the hero on
									// each axis. On an axis where the positions match, the speed
									// from setup stands.
									if (playerX < targetX) {
										enemies2[i].offsetX = -9;
									}
									if (playerX > targetX) {
										enemies2[i].offsetX = 9;
									}
									if (playerY < targetY) {
										enemies2[i].offsetY = -9;
									}
									if (playerY > targetY) {
										enemies2[i].offsetY = 9;
									}
									break;
								}
							}
						}
					}

					if ((ringRadius[0] != 0) && (ringRadius[1] != 0)) {
						ringCount[0] = 0;
					} else {
						ringCount[0] = 1;
					}
					if ((ringAngle[0] != 0) && (ringAngle[1] != 0)) {
						ringCount[1] = 0;
						if ((ringSpeed[0] != 0) && (ringSpeed[1] != 0)) {
							ringCount[2] = 0;
						} else {
							ringCount[2] = 1;
						}
					} else {
						ringCount[1] = 1;
					}
					bossPhase[2] = playerX - 24;
					bossTimers[2] = playerY - 24;
					if (bossShields[2] < bossPhase[2]) {
						bossShields[2] += 2;
						if (bossShields[2] > bossPhase[2])
							bossPhase[2] = bossShields[2];
					} else if (bossShields[2] > bossPhase[2]) {
						bossShields[2] -= 2;
						if (bossShields[2] < bossPhase[2]) {
							bossPhase[2] = bossShields[2];
						}
					}
					if (bossRecover[2] < bossTimers[2]) {
						bossRecover[2] += 2;
						if (bossRecover[2] > bossTimers[2]) {
							bossTimers[2] = bossRecover[2];
						}
					} else if (bossRecover[2] > bossTimers[2]) {
						bossRecover[2] -= 2;
						if (bossRecover[2] < bossTimers[2]) {
							bossTimers[2] = bossRecover[2];
						}
					}
					if (bossRange[2] == 0) {
						bossDashTick = 0;
						bossSpeeds[2] = activeIndex;
						// The new target keeps 64 px from every edge, which needs a world larger
						// than 128 px each way.
						bossPhase[2] = 64 + (Robotron.random.nextInt() & 0xFFFF) % (worldWidth - 128);
						bossTimers[2] = 64 + (Robotron.random.nextInt() & 0xFFFF) % (worldHeight - 128);
					}
				}
			}
			for (int i = 1; i >= 0; i--) {
				if (!hasEntities || barWidths[i] <= 0) {
					continue;
				}
				// An attached guard rides at a fixed x offset from the boss (-25 or +33) and comes
				// loose once its shield is gone.
				if (ringPhase[i] == 1) {
					bossShields[i] = bossShields[2] + sideOffsets[i];
					bossRecover[i] = bossRecover[2] + sideCounters[i];
					bossSpeeds[i] = activeIndex;
					bossPhase[i] = bossShields[i];
					bossTimers[i] = bossRecover[i];
					if (bossRate[i] == 0) {
						ringPhase[i] = 0;
					}
					// An attached guard charges while the boss is within 100 px of the hero and
					// the boss frame is below 3.
					if ((Math.abs(bossShields[2] - playerX) < 100) && (Math.abs(bossRecover[2] - playerY) < 100) && (bossAnimFrame < 3)) {
						bossSpeeds[i] = kindSweep;
					}
				} else if (bossSpeeds[i] == kindSweep) {
					// A charge moves the guard one bossStates per frame along its axis. A charge
					// with timer 0, as set when a shield breaks, ends at once with a random target
					// between 32 px and worldWidth - 49.
					if (bossRange[i] > 0) {
						bossRange[i]--;
						if (bossDamage[i] == 0) {
							bossShields[i] += bossStates[i];
						} else {
							bossRecover[i] += bossStates[i];
						}
					} else {
						bossSpeeds[i] = activeIndex;
						bossPhase[i] = 32 + (Robotron.random.nextInt() & 0xFFFF) % (worldWidth - 80);
						bossTimers[i] = 32 + (Robotron.random.nextInt() & 0xFFFF) % (worldHeight - 80);
					}
				} else if (bossSpeeds[i] == kindBlock) {
					// Aiming lasts 40 frames, tracking the hero along the guard's axis. In the
					// last 3 frames the guard also creeps toward the hero.
					if (bossRange[i] > 0) {
						bossRange[i]--;
						if (bossDamage[i] == 0) {
							if (bossShields[i] < playerX)
								bossStates[i] = 1;
							else
								bossStates[i] = -1;
						} else if (bossRecover[i] < playerY) {
							bossStates[i] = 1;
						} else {
							bossStates[i] = -1;
						}
						if (bossRange[i] <= 3) {
							if (bossDamage[i] == 0) {
								bossShields[i] += bossStates[i];
							} else {
								bossRecover[i] += bossStates[i];
							}
						}
					} else {
						bossSpeeds[i] = kindSweep;
						bossRange[i] = 15;
					}
				} else if (bossSpeeds[i] == activeIndex) {
					int dist2 = 4 + spawnOffsetX;
					if (bossShields[i] < bossPhase[i]) {
						bossShields[i] += dist2;
						if (bossShields[i] > bossPhase[i])
							bossPhase[i] = bossShields[i];
					} else if (bossShields[i] > bossPhase[i]) {
						bossShields[i] -= dist2;
						if (bossShields[i] < bossPhase[i])
							bossPhase[i] = bossShields[i];
					}
					if (bossRecover[i] < bossTimers[i]) {
						bossRecover[i] += dist2;
						if (bossRecover[i] > bossTimers[i])
							bossTimers[i] = bossRecover[i];
					} else if (bossRecover[i] > bossTimers[i]) {
						bossRecover[i] -= dist2;
						if (bossRecover[i] < bossTimers[i])
							bossTimers[i] = bossRecover[i];
					}
					if ((bossShields[i] == bossPhase[i]) && (bossRecover[i] == bossTimers[i])) {
						if ((Math.abs(bossShields[i] - playerX) < 100) && (Math.abs(bossRecover[i] - playerY) < 100)) {
							bossSpeeds[i] = kindBlock;
							bossRange[i] = 40;
						} else {
							bossSpeeds[i] = activeIndex;
							// Guard 0 waits 59 px below or 56 px above the hero and aims and
							// charges along x. Guard 1 waits 59 px right or 48 px left and works
							// along y.
							bossDamage[i] = i;
							if (i == 0) {
								if (playerX < worldWidth >> 1)
									bossPhase[i] = playerX + 8;
								else
									bossPhase[i] = playerX - 24;
								if (playerY < worldHeight >> 1)
									bossTimers[i] = playerY + 59;
								else
									bossTimers[i] = playerY - 56;
							} else if (i == 1) {
								if (playerX < worldWidth >> 1)
									bossPhase[i] = playerX + 59;
								else
									bossPhase[i] = playerX - 48;
								if (playerY < worldHeight >> 1)
									bossTimers[i] = playerY + 8;
								else
									bossTimers[i] = playerY - 24;
							}
						}
					}
				}
			}
			
			updateMarkers();
			for (int i = 0; i < 2; i++) {
			if (!hasEntities || barWidths[i] <= 0) {
				continue;
			}
			Box guardBounds;
			if (bossDamage[i] == 0) {
				if (bossRate[i] == 0) {
					guardBounds = new Box(bossShields[i] + 6, bossRecover[i] + 3, 12, 26);
				} else {
					guardBounds = new Box(bossShields[i] - 2, bossRecover[i] - 2, 28, 36);
				}
			} else if (bossRate[i] == 0) {
				guardBounds = new Box(bossShields[i] + 3, bossRecover[i] + 6, 26, 12);
			} else {
				guardBounds = new Box(bossShields[i] - 2, bossRecover[i] - 2, 36, 28);
			}
			// The 6 px plates on both sides are checked first and stop bullets without damage, so
			// only the 12 px middle strip hurts an unshielded guard.
			if (bossRate[i] == 0) {
				// unshielded guard: the plates on both sides stop bullets
				Box strongBounds;
				if (bossDamage[i] == 0) {
					strongBounds = new Box(bossShields[i], bossRecover[i], 6, 32);
				} else {
					strongBounds = new Box(bossShields[i], bossRecover[i], 32, 6);
				}
				Box weakBounds;
				if (bossDamage[i] == 0) {
					weakBounds = new Box(bossShields[i] + 18, bossRecover[i], 6, 32);
				} else {
					weakBounds = new Box(bossShields[i], bossRecover[i] + 18, 32, 6);
				}
				for (int j = 0; j < bulletCapacity; j++) {
					if (enemies[j].enabled != 1) {
						continue;
					}
					Box projBox = enemies[j].getBounds();
					if (Collision.intersects(weakBounds, projBox)) {
						enemies[j].enabled = 0;
					} else if (Collision.intersects(strongBounds, projBox)) {
						enemies[j].enabled = 0;
					} else if (Collision.intersects(guardBounds, projBox)) {
						enemies[j].enabled = 0;
						Robotron.nextState += 50;
						barWidths[i] -= enemies[j].directionX;
						if (barWidths[i] <= 0) {
							barWidths[i] = 0;
							enemies2[enemyCapacity + i].frameTimer = 0;
							killCount++;
						}
						if (barWidths[i] == 0) {
							startFlash(bossShields[i] + 5, bossRecover[i] + 8);
							spawnSpark(bossShields[i] + 5, bossRecover[i] + 8);
							if ((barWidths[0] == 0) && (barWidths[1] == 0) && (barWidths[2] == 0)) {
								if (Robotron.soundEnabled) {
									stopMusic();
									loadMusic("/res/sounds/bull");
									while (!isPlaybackDone()) {}
									playMusic(1);
								}
							}
						}

						spawnParticles(enemies[j].x + 2, enemies[j].y + 2);
					}
				}
			} else {
				for (int j = 0; j < bulletCapacity; j++) {
					if (enemies[j].enabled != 1) {
						continue;
					}
					// While a guard is shielded, a hit anywhere on its box drains the shield
					// instead of health. Breaking the shield frees the guard with a zero-length
					// charge, which gives it a random move target next frame.
					if (Collision.intersects(guardBounds, enemies[j].getBounds())) {
						enemies[j].enabled = 0;
						Robotron.nextState += 20;
						bossRate[i] -= enemies[j].directionX;
						if (bossRate[i] < 0) {
							bossRate[i] = 0;
						}
						if (bossRate[i] == 0) {
							spawnSpark(bossShields[i] + 5, bossRecover[i] + 5);
							spawnSpark(bossShields[i] + 5, bossRecover[i] + 25);
							ringPhase[i] = 0;
							bossSpeeds[i] = kindSweep;
							bossRange[i] = 0;
						}
						spawnParticles(enemies[j].x + 2, enemies[j].y + 2);
					}
				}
			}
			}
			if (hasEntities && (barWidths[2] > 0)) {
				// Bullets after the one that kills the boss wait for the next frame.
				for (int j = 0; j < bulletCapacity && barWidths[2] > 0; j++) {
					if (enemies[j].enabled != 1) {
						continue;
					}
					Box bulletBounds = enemies[j].getBounds();
					boolean hit = false;
					// Each bullet hits one part only, checked in order: head, arms, legs, feet,
					// then body. Only body hits lower barWidths[2].
					if (bossIndex > 0) {
						if (Collision.intersects(new Box(bossShields[2] + 8, bossRecover[2] - 4, 16, 24), bulletBounds)) {
							hit = true;
							bossIndex -= 1 * enemies[j].directionX;
							if (bossIndex <= 0) {
								bossIndex = 0;
								killCount++;
								spawnSpark(bossShields[2] + 13, bossRecover[2]);
							}
						}
					}
					if (!hit && ringRadius[0] > 0) {
						if (Collision.intersects(new Box(bossShields[2] - 13, bossRecover[2] + 8, 16, 24), bulletBounds)) {
							hit = true;
							ringRadius[0] -= 1 * enemies[j].directionX;
							if (ringRadius[0] <= 0) {
								ringRadius[0] = 0;
								killCount++;
								spawnSpark(bossShields[2], bossRecover[2] + 7);
							}
						}
					}
					if (!hit && ringRadius[1] > 0) {
						if (Collision.intersects(new Box(bossShields[2] + 25, bossRecover[2] + 8, 16, 24), bulletBounds)) {
							hit = true;
							ringRadius[1] -= 1 * enemies[j].directionX;
							if (ringRadius[1] <= 0) {
								ringRadius[1] = 0;
								killCount++;
								spawnSpark(bossShields[2] + 32, bossRecover[2] + 7);
							}
						}
					}
					if (!hit && ringAngle[0] > 0) {
						if (Collision.intersects(new Box(bossShields[2] - 1, bossRecover[2] + 36, 16, 24), bulletBounds)) {
							hit = true;
							ringAngle[0] -= 1 * enemies[j].directionX;
							if (ringAngle[0] <= 0) {
								ringAngle[0] = 0;
								killCount++;
								spawnSpark(bossShields[2] + 5, bossRecover[2] + 32);
							}
							// A hit on a leg knocks its foot off as debris even when the leg
							// survives.
							if (ringSpeed[0] > 0) {
								spawnEnemy(bossShields[2] - 1, bossRecover[2] + 63 + 32, 2);
								ringSpeed[0] = 0;
							}
						}
					}
					if (!hit && ringAngle[1] > 0) {
						if (Collision.intersects(new Box(bossShields[2] + 17, bossRecover[2] + 36, 16, 24), bulletBounds)) {
							hit = true;
							ringAngle[1] -= 1 * enemies[j].directionX;
							if (ringAngle[1] <= 0) {
								ringAngle[1] = 0;
								killCount++;
								spawnSpark(bossShields[2] + 23, bossRecover[2] + 32);
							}
							if (ringSpeed[1] > 0) {
								spawnEnemy(bossShields[2] + 17, bossRecover[2] + 63 + 32, 2);
								ringSpeed[1] = 0;
							}
						}
					}
					if (!hit && ringSpeed[0] > 0) {
						if (Collision.intersects(new Box(bossShields[2] - 1, bossRecover[2] + 63, 16, 40), bulletBounds)) {
							hit = true;
							ringSpeed[0] -= 1 * enemies[j].directionX;
							if (ringSpeed[0] <= 0) {
								ringSpeed[0] = 0;
								killCount++;
								spawnSpark(bossShields[2] + 5, bossRecover[2] + 60);
							}
						}
					}
					if (!hit && ringSpeed[1] > 0) {
						if (Collision.intersects(new Box(bossShields[2] + 17, bossRecover[2] + 63, 16, 40), bulletBounds)) {
							hit = true;
							ringSpeed[1] -= 1 * enemies[j].directionX;
							if (ringSpeed[1] <= 0) {
								ringSpeed[1] = 0;
								killCount++;
								spawnSpark(bossShields[2] + 23, bossRecover[2] + 60);
							}
						}
					}
					if (!hit && barWidths[2] > 0 && Collision.intersects(getPlayerBox(), bulletBounds)) {
						hit = true;
						barWidths[2] -= 1 * enemies[j].directionX;
					}
					if (hit) {
						// Any hit on the boss scores 25 per point of damage.
						Robotron.nextState += 25 * enemies[j].directionX;
						enemies[j].enabled = 0;
						spawnParticles(enemies[j].x, enemies[j].y);
						// When the boss dies the guards are cut loose with a zero charge. Each
						// remaining limb drops as debris: 0 for arms, 1 for legs, 2 for feet.
						if (barWidths[2] <= 0) {
							// boss destroyed: the remaining parts fall off
							spawnBonusSpot();
							barWidths[2] = 0;
							ringPhase[0] = 0;
							ringPhase[1] = 0;
							bossSpeeds[0] = kindSweep;
							bossSpeeds[1] = kindSweep;
							bossRange[0] = 0;
							bossRange[1] = 0;
							spawnSpark(bossShields[2] + 13, bossRecover[2] + 13);
							startFlash(bossShields[2] + 13, bossRecover[2] + 13);
							spawnParticles(bossShields[2] + 16, bossRecover[2] + 16);
							enemies2[enemyCapacity + 2].frameTimer = 0;
							killCount++;
							if ((barWidths[0] == 0) && (barWidths[1] == 0) && (barWidths[2] == 0)) {
								stopMusic();
							}
							if (ringRadius[0] > 0) {
								spawnEnemy(bossShields[2] - 13, bossRecover[2] + 8 + 28, 0);
							}
							if (ringRadius[1] > 0) {
								spawnEnemy(bossShields[2] + 25, bossRecover[2] + 8 + 28, 0);
							}
							if (ringAngle[0] > 0) {
								spawnEnemy(bossShields[2] - 1, bossRecover[2] + 36 + 28, 1);
							}
							if (ringAngle[1] > 0) {
								spawnEnemy(bossShields[2] + 17, bossRecover[2] + 36 + 28, 1);
							}
							if (ringSpeed[0] > 0) {
								spawnEnemy(bossShields[2] - 1, bossRecover[2] + 63 + 32, 2);
							}
							if (ringSpeed[1] > 0) {
								spawnEnemy(bossShields[2] + 17, bossRecover[2] + 63 + 32, 2);
							}
						}
					}
				}
			}
			if (lanesOn > 0) {
				// a line sweeps down the field and destroys what it touches
				flashAlpha[0] = flashAlpha[1];
				flashAlpha[1] = flashAlpha[2];
				flashAlpha[2] = laneY;
				laneY += 10;
				if (laneY > worldHeight) {
					lanesOn--;
				}
				Box laneBox = new Box();
				laneBox.x = 0;
				laneBox.y = laneY - 1;
				laneBox.width = worldWidth;
				laneBox.height = 2;
				for (int i = 0; i < enemyCapacity; i++) {
					if (enemies2[i].frameTimer == Actor.frameDelay && Collision.intersects(laneBox, enemies2[i].getBounds())) {
						enemies2[i].frameTimer = 0;
						spawnParticles(enemies2[i].x + 9, enemies2[i].y + 10);
						Robotron.nextState += 10;
						enemyCount--;
						killCount++;
						if (enemies2[i].mode == 3) comboTimer--;
					}
				}
				for (int i = 0; i < blastCapacity; i++) {
					if (pickups[i].rotation == pickups[i].scale && Collision.intersects(laneBox, pickups[i].getBounds())) {
						pickups[i].rotation = 0;
						spawnParticles(pickups[i].x + 9, pickups[i].y + 10);
					}
				}
			}

			// The shield counts down and the grace period counts up; both stop at 0.
			if (highlight > 0) {
				highlight--;
			} else if (highlight < 0) {
				highlight++;
			}
			if (bonusCount > 0) {
				bonusCount--;
			}
			if (laneIndex > 0) {
				laneIndex--;
			}
			if (laneX > 0) {
				laneX--;
			}
			if (chargeWidth >= 100) {
				if (itemVisible == 0) {
					itemVisible = 1;
					// Masking with 0xFFFF makes the random value non-negative before the modulo.
					// The + 32 then keeps the pickup 32 px from the left and top; worldWidth 480
					// gives x in 32..447.
					itemX = (Robotron.random.nextInt() & 0xFFFF) % (worldWidth - 64);
					itemY = (Robotron.random.nextInt() & 0xFFFF) % (worldHeight - 64);
					itemX += 32;
					itemY += 32;
					// The type range 0..5 matches the six cases of the power-up switch.
					comboCount = (Robotron.random.nextInt() & 0xFFFF) % 6;
					chargeWidth = 0;
					bonusArea.x = itemX;
					bonusArea.y = itemY;
					bonusArea.width = Robotron.powerupImages[comboCount].getWidth();
					bonusArea.height = Robotron.powerupImages[comboCount].getHeight();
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
			blinkPhase++;
			
			if (flashing) {
				flashing = false;
			}
			// A hero killed in this frame has ended the round and leaves through no exit.
			if (playerY <= -16 && Robotron.gameState == 3) {
				// the hero left through the exit at the top
				Robotron.needsClear = false;
				if (Robotron.level == 13) Robotron.awardUnlocked[9] = true;
				// Normal progress unlocks at most level 10. Levels 11 to 13 come only from
				// finishing the last level.
				if ((Robotron.level < 10) && (Robotron.level >= Robotron.savedLives)) {
					Robotron.savedLives = Robotron.level + 1;
				}
				// With one round, reaching the exit advances the level. With several rounds, the
				// exit ends the round through handleDeath.
				if (aimDx == 1) {
					// Past the last level play wraps to level 1 in a harder mode: first the speed
					// bonus (award 6, level 11), then toughness (award 7, level 12). The
					// both-bonuses check runs before the upgrade, so award 8 and level 13 need a
					// full pass already made in the hardest mode.
					if (++Robotron.level > Robotron.maxRobots) {
						if ((spawnOffsetX == 1) && (spawnOffsetY == 1)) {
							Robotron.awardUnlocked[8] = true;
							if (Robotron.savedLives < 13) {
								Robotron.savedLives = 13;
							}
						}
						if (spawnOffsetX == 0) {
							spawnOffsetX = 1;
							Robotron.awardUnlocked[6] = true;
							if (Robotron.savedLives < 11) {
								Robotron.savedLives = 11;
							}
						} else {
							spawnOffsetY = 1;
							Robotron.awardUnlocked[7] = true;
							if (Robotron.savedLives < 12) {
								Robotron.savedLives = 12;
							}
						}
						Robotron.level = 1;
					}
				
					// savedState layout: 0 level, 1 health, 2 power-up charge, 3 to 5 power-up
					// slots, 6 score, 7 mode. Continue reads it back.
					Robotron.savedState[0] = Robotron.level;
					Robotron.savedState[1] = health;
					Robotron.savedState[2] = chargeWidth;
					Robotron.savedState[3] = lifeIcons[0];
					Robotron.savedState[4] = lifeIcons[1];
					Robotron.savedState[5] = lifeIcons[2];
					Robotron.savedState[6] = Robotron.nextState;
					// Mode 1 is plain, 2 adds the speed bonus, 3 adds speed and toughness, the
					// same values as colorsB[2].
					if ((spawnOffsetY == 0) && (spawnOffsetX == 0)) {
						Robotron.savedState[7] = 1;
					}
					if ((spawnOffsetY == 0) && (spawnOffsetX == 1)) {
						Robotron.savedState[7] = 2;
					}
					if ((spawnOffsetY == 1) && (spawnOffsetX == 1)) {
						Robotron.savedState[7] = 3;
					}
					hud.visible = false;
					hasEntities = false;
					barWidths[0] = 0;
					barWidths[1] = 0;
					barWidths[2] = 0;
					batteryState = 0;
					bonusTimer = 0;
					blinkPhase = 0;
					comboTimer = 0;
					playerX = (worldWidth >> 1) - (Robotron.heroImages[0].getWidth() >> 1);
					playerY = (worldHeight >> 1) - (Robotron.heroImages[0].getHeight() >> 1);
					playerFrame = 0;
					setDirection();
					cameraX = playerX + 8 - (viewWidth >> 1);
					cameraY = playerY + 9 - (viewHeight >> 1);
					clampCamera();
					spawnTimer = 0;
					spawnLimit = Robotron.enemyRange[Robotron.level - 1];
					itemVisible = 0;
					comboCount = 0;
					lanesOn = 0;
					laneX = 0;
					bonusCount = 0;
					highlight = 0;
					initEnemies();
					initUnits();
					initShots();
					initPickups();
					initParticles();
					stopMusic();
					Robotron.gameState = 3;
					paused = false;
					showLevelTitle();
				} else {
					if ((Robotron.level < 10) && (Robotron.savedLives < Robotron.level + 1)) {
						Robotron.savedLives = Robotron.level + 1;
					}
					handleDeath();
				}
			}
			}
		}
		if (Robotron.gameState == 4) {
			if (particleCount > 0) updateParticles2();
			updateParticles();
			bombCount++;
			// The end screen ignores input for 30 frames so a held fire cannot skip it. Keys
			// pressed during that time are discarded.
			if (bombCount >= 30) {
				if (fireHeld) {
					// Fire plays the next round until aimDx is used up, then shows the final
					// screen with the saved score.
					if (aimDy <= aimDx) {
						startLevel();
					} else {
						Robotron.nextState = bestScore;
						Robotron.gameState = 13;
						cachedY = -32;
						animTick = -32;
						playerX = (worldWidth >> 1) - 8;
						playerY = (worldHeight >> 1) - 9;
						cameraX = playerX + 8 - (viewWidth >> 1);
						cameraY = playerY + 9 - (viewHeight >> 1) - 3;
					}
				}
				// After the last round the extra key starts over from round 1.
				if (keyStart && aimDy > aimDx) {
					aimDy = 1;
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
		// Sleep whatever is left of a 75 ms budget, less 10 ms, but never less than 10 ms. With 20
		// ms of work the sleep is 75 - 20 - 10 = 45 ms, so frames come about every 65 ms until the
		// work passes 55 ms; after that each frame takes the work time plus 10 ms.
		long sleepTime = startTime - lastTime - 10L;
		if (sleepTime < 10L) {
			sleepTime = 10L;
		}
		try {
			Thread.sleep(sleepTime);
		}
		catch (Exception e) {
		}
		// The next deadline is stamped after the sleep, so it counts from the end of this frame.
		startTime = System.currentTimeMillis() + 75L;
		Thread.yield();
	}


    /**
     * Pulls the camera 3 + spawnOffsetX pixels toward the player whenever the player leaves a
     * 20-pixel dead zone around the screen centre. With viewWidth 176 the centre is 88 and the
     * zone is 78..98. X is clamped to 0..killCount2 and Y to hitCount..deathCount.
     */
    private void clampCamera() {
        int prevX = cameraX;
        int prevY = cameraY;
        // The camera moves only when the dead-zone test is true, because && short-circuits before
        // the assignment.
        if (playerX + 8 - cameraX < (viewWidth >> 1) - 10
                && (cameraX -= 3 + spawnOffsetX) < 0) {
            cameraX = 0;
        }
        if (playerX + 8 - cameraX > (viewWidth >> 1) + 10
                && (cameraX += 3 + spawnOffsetX) > killCount2) {
            cameraX = killCount2;
        }
        if (playerY + 9 - cameraY < (viewHeight >> 1) - 10
                && (cameraY -= 3 + spawnOffsetX) < hitCount) {
            cameraY = hitCount;
        }
        if (playerY + 9 - cameraY > (viewHeight >> 1) + 10
                && (cameraY += 3 + spawnOffsetX) > deathCount) {
            cameraY = deathCount;
        }
        // Repeats until a pass leaves the camera unmoved, so one call can catch up several steps.
        if (prevY != cameraY || prevX != cameraX) {
            clampCamera();
        }
    }

    public final void setStateOne() {
        gameMode = 1;
    }

    public final void setStateTwo() {
        gameMode = 2;
    }

    /**
     * This is the only place keyStart is cleared.
     */
    private void clearKeys() {
        fireHeld = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        downPressed = false;
        keyStart = false;
        fireOrSelectPressed = false;
        keyPause = false;
    }

    /**
     * Key codes 48-57 are the digit keys '0'-'9', and 35 and 42 are '#' and '*'. Game actions are
     * 1 up, 2 left, 5 right, 6 down and 8 fire. Field names don't match: keyDown tracks left,
     * keyLeft tracks right and keyRight tracks up.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == softKeyRight || keyCode == 35) {
            keyPause = true;
        }
        if (keyCode == softKeyLeft || keyCode == 42) {
            fireOrSelectPressed = true;
        }
        if (getGameAction(keyCode) == 2 || keyCode == 52) {
            keyDown = true;
        }
        if (getGameAction(keyCode) == 5 || keyCode == 54) {
            keyLeft = true;
        }
        if (keyCode == 53 || getGameAction(keyCode) == 8) {
            fireHeld = true;
        }
        if (keyCode == 50 || getGameAction(keyCode) == 1) {
            keyRight = true;
        }
        if (keyCode == 56 || getGameAction(keyCode) == 6) {
            downPressed = true;
        }
        // '1', '3', '7' and '9' set two directions at once as diagonals.
        if (keyCode == 49) {
            keyRight = true;
            keyDown = true;
        }
        if (keyCode == 51) {
            keyRight = true;
            keyLeft = true;
        }
        if (keyCode == 55) {
            downPressed = true;
            keyDown = true;
        }
        if (keyCode == 57) {
            downPressed = true;
            keyLeft = true;
        }
    }

    public final void keyRepeated(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
        if (keyCode == softKeyRight || keyCode == 35) {
            keyPause = false;
        }
        if (keyCode == softKeyLeft || keyCode == 42) {
            fireOrSelectPressed = false;
        }
        if (getGameAction(keyCode) == 2 || keyCode == 52) {
            keyDown = false;
        }
        if (getGameAction(keyCode) == 5 || keyCode == 54) {
            keyLeft = false;
        }
        if (keyCode == 53 || getGameAction(keyCode) == 8) {
            fireHeld = false;
        }
        if (keyCode == 50 || getGameAction(keyCode) == 1) {
            keyRight = false;
        }
        if (keyCode == 56 || getGameAction(keyCode) == 6) {
            downPressed = false;
        }
        if (keyCode == 49) {
            keyRight = false;
            keyDown = false;
        }
        if (keyCode == 51) {
            keyRight = false;
            keyLeft = false;
        }
        if (keyCode == 55) {
            downPressed = false;
            keyDown = false;
        }
        if (keyCode == 57) {
            downPressed = false;
            keyLeft = false;
        }
        // Start fires on release of '0', not on press.
        if (keyCode == 48) {
            keyStart = true;
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    private void initParticles2() {
        for (int i = 0; i < 240; i++) {
            particles2[i] = new Particle();
        }
        particleCount = 0;
    }

    /**
     * Each tick, x moves by -jitterX and y by jitterY/2 while jitterY grows by one. jitterY
     * 0,1,2,3,4 gives y steps 0,0,1,1,2. particleCount falls to 0 only once every slot has run
     * out; dead slots are kept until then.
     */
    private void updateParticles2() {
        int activeCount = 0;
        for (int i = 0; i < particleCount; i++) {
            Particle p = particles2[i];
            boolean active = false;
            if (p.lifetime > 0) {
                p.x -= p.jitterX;
                p.y += p.jitterY >> 1;
                p.jitterY++;
                p.lifetime--;
                active = true;
            }
            if (active) {
                activeCount++;
            }
        }
        if (activeCount == 0) {
            particleCount = 0;
        }
    }

    private void drawParticles(Graphics g) {
        for (int i = 0; i < particleCount; i++) {
            Particle p = particles2[i];
            Graphics gr = g;
            Particle pt = p;
            if (p.lifetime > 0) {
                // The size shrinks with lifetime: lifetime 9 draws 6 px and lifetime 1 draws 2 px.
                // type is used as the RGB colour.
                int s = pt.lifetime + 3;
                gr.setColor(pt.type);
                gr.fillRoundRect(pt.x - cameraX, pt.y - cameraY, s >> 1, s >> 1, s >> 1, s >> 1);
            }
        }
    }

    /**
     * Falls back to -6/-7. A vendor class found by name selects that vendor's codes. Otherwise key
     * names containing "SOFT" are probed, with "1" meaning left and "2" meaning right.
     */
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

    private void playTuneTwo() {
        if (Robotron.soundEnabled) {
            stopMusic();
            loadMusic("/res/sounds/tune-2");
            // Spins until the new player is prefetched (state 300) or loading has failed.
            // playMusic(-1) then loops without end.
            while (!isPlaybackDone()) {
            }
            playMusic(-1);
        }
    }

    private void playTuneOne() {
        if (Robotron.soundEnabled) {
            stopMusic();
            loadMusic("/res/sounds/tune-1");
            while (!isPlaybackDone()) {
            }
            playMusic(-1);
        }
    }

    private void loadMusic(String resource) {
        if (music != null) {
            GameCanvas self = this;
            if (music != null) {
                self.stopMusic();
                // Waits for the player to leave the started state (400) before closing it.
                while (self.music.getState() == 400) {
                }
                self.music.close();
                self.music = null;
            }
        }
        // Set before loading so that a failed load can clear it. With no player, the waits above
        // end at once.
        musicLoaded = true;
        try {
            music = Manager.createPlayer(getClass().getResourceAsStream(resource + ".mid"), "audio/midi");
            music.realize();
            music.prefetch();
        } catch (Exception e) {
            musicLoaded = false;
        }
    }

    private boolean isPlaybackDone() {
        return !musicLoaded || music == null || music.getState() == 300;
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
        if (musicLoaded && music != null && music.getState() == 400) {
            try {
                music.stop();
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    /**
     * startX/startY are the world position of the top-left tile. Tiles are 16 px and anchor 20 is
     * TOP|LEFT. One column more than the width is drawn.
     */
    private void drawBackground(int startX, int startY) {
        this.cachedY = startX;
        this.animTick = startY;
        int tileY = startY;
        for (int screenY = 0; screenY < viewHeight - 16; screenY += 16) {
            int tileX = startX;
            for (int screenX = 0; screenX < viewWidth + 16; screenX += 16) {
                // pick the outer, middle or inner tile ring of the current level
                int ring = 0;
                // Ring 0 lies outside both borders of the 512x512 area. The inner test runs
                // second, so ring 2 overrides ring 1. Level is 1-based.
                if (tileX >= Robotron.spawnPositions[Robotron.level - 1][0]
                        && tileX < 512 - Robotron.spawnPositions[Robotron.level - 1][0]
                        && tileY >= Robotron.spawnOffsets[Robotron.level - 1][0]
                        && tileY < 512 - Robotron.spawnOffsets[Robotron.level - 1][0]) {
                    ring = 1;
                }
                if (tileX >= Robotron.spawnPositions[Robotron.level - 1][1]
                        && tileX < 512 - Robotron.spawnPositions[Robotron.level - 1][1]
                        && tileY >= Robotron.spawnOffsets[Robotron.level - 1][1]
                        && tileY < 512 - Robotron.spawnOffsets[Robotron.level - 1][1]) {
                    ring = 2;
                }
                bufferGraphics.drawImage(Robotron.tileImages[Robotron.spawnPatterns[Robotron.level - 1][ring]],
                        screenX, screenY, 20);
                tileX += 16;
            }
            tileY += 16;
        }
        // 8x8 tile block drawn in the middle during these game states
        if ((Robotron.gameState == 1 || Robotron.gameState == 17)
                && (!drawOverlay || drawOverlay && Robotron.blinkVisible)) {
            // 64 tiles from frameDurations fill 128x128 px, starting at screen position 32,32.
            int index = 0;
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    bufferGraphics.drawImage(Robotron.tileImages[frameDurations[index]],
                            32 + (col << 4), 32 + (row << 4), 20);
                    index++;
                }
            }
        }
    }
}
