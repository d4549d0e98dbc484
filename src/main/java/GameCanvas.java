import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas {

    public Image backImage;
    public Graphics backGraphics;
    private long startTime;
    private long lastTime;
    private boolean paused;
    public int aimX;
    public int aimY;
    private int centerX; //center of x axis
    public int centerY;	 //center of y axis
    private int fadeTimer;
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
    public int elapsedTicks;
    public boolean drawOverlay;
    private ObjectState hud;
    private int shakeX2;
    private int shakeY2;
    private int viewWidth;
    private int viewHeight;
    private int worldWidth;
    private int worldHeight;
    public static int cameraX = 0;
    public static int cameraY = 0;
    private int hitCount;
    private int killTotal;
    private int deathCount;
    private int scrollX;
    private int bulletCapacity;
    private int enemyCapacity;
    private int shotCapacity;
    private int blastCapacity;
    private Bouncer[] enemies;
    private Actor[] enemies2;
    private Sprite[] shots;
    private ImageSprite[] pickups;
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
    private int[] keyFlags;
    private int bombCount;
    private int tempX;
    private int tempY;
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
    public int killCount;
    private boolean shakeActive;
    private boolean flashing;
    private int maxEnergy;
    private int energyLeft;
    private int particleCapacity;
    private int sparkCapacity;
    private FadingBubble[] particles;
    private FadingBubble[] sparks;
    public boolean mode;
    private boolean levelLoaded;
    private static int spawnOffsetX = 0;
    private static int spawnOffsetY = 0;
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
    private boolean levelCleared;
    private int dirIndex;
    private int[] dxTable;
    private int[] dyTable;
    private Box exitArea;
    private int itemVisible;
    private int itemX;
    private int itemY;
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
    private boolean cycling;
    private int cycleCount;
    private boolean hasEntities;
    private int[] barWidths;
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
    private static int sideIndex = 0;
    private int jumpStep;
    private boolean jumping;
    private int jumpX;
    private int jumpY;
    private boolean landed;
    private int[] jumpTable;
    private int[][] frameOffsetsX;
    private int[][] frameOffsetsY;
    private int[] animSpeeds;
    private int[] animSpeedsAlt;
    public static int[] hitWidths = {6, 6, 6, 8, 6, 1};
    public static int[] hitHeights = {7, 7, 6, 7, 6, 1};
    public static int[] hitColors = {16711168, 14434080, 9211019, 16760576, 9211019, 0};
    private int[][] bossTrail;
    private int minY;
    private int maxY;
    private int minX;
    private int maxX;
    private int barWidth;
    private int nextMode;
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
    private static int lastSoundId;
    private static int softKeyTwoCode;
    private boolean musicLoaded;
    private Player music;
    private int[] waveTable;
    private int waveIndex;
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
        killTotal = 0;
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
        keyFlags = new int[4];
        bombCount = 0;
        tempX = 0;
        tempY = 0;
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
        mode = false;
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
        levelCleared = false;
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
        cycling = false;
        cycleCount = 0;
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
        jumpStep = 0;
        jumping = false;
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
        optionsMenu();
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
            mode = true;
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
        levelCleared = true;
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
}
