import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas {
    public boolean centerBlinks;
    private int borderAttr;
    private int attribute2;
    public static int cameraX = 0;
    public static int cameraY = 0;
    private int hitCount;
    private int killCount2;
    private int deathCount;
    private int playerX;
    private int playerY;
    private static int spawnOffsetX = 0;
    private int deathPhase;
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
    private int backgroundX;
    private int backgroundY;
    private Graphics bufferGraphics;
    private int[] centerTiles;

    /**
     * Pulls the camera 3 + spawnOffsetX pixels toward the player whenever the player leaves a
     * 20-pixel dead zone around the screen centre. With borderAttr 176 the centre is 88 and the
     * zone is 78..98. X is clamped to 0..killCount2 and Y to hitCount..deathCount.
     */
    private void clampCamera() {
        int prevX = cameraX;
        int prevY = cameraY;
        // The camera moves only when the dead-zone test is true, because && short-circuits before
        // the assignment.
        if (playerX + 8 - cameraX < (borderAttr >> 1) - 10
                && (cameraX -= 3 + spawnOffsetX) < 0) {
            cameraX = 0;
        }
        if (playerX + 8 - cameraX > (borderAttr >> 1) + 10
                && (cameraX += 3 + spawnOffsetX) > killCount2) {
            cameraX = killCount2;
        }
        if (playerY + 9 - cameraY < (attribute2 >> 1) - 10
                && (cameraY -= 3 + spawnOffsetX) < hitCount) {
            cameraY = hitCount;
        }
        if (playerY + 9 - cameraY > (attribute2 >> 1) + 10
                && (cameraY += 3 + spawnOffsetX) > deathCount) {
            cameraY = deathCount;
        }
        // Repeats until a pass leaves the camera unmoved, so one call can catch up several steps.
        if (prevY != cameraY || prevX != cameraX) {
            clampCamera();
        }
    }

    public final void setStateOne() {
        deathPhase = 1;
    }

    public final void setStateTwo() {
        deathPhase = 2;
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
        if (keyCode == softKeyRight) {
            keyPause = false;
        }
        if (keyCode == softKeyRight) {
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
                // Every code from -127 to 126 is tried. A code that throws resets both keys to the
                // defaults, and later matches can still set them.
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
                        softKeyLeft = -6;
                        softKeyRight = -7;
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
            music = Manager.createPlayer(getClass().getResourceAsStream(resource + ".mid"), "Audio/midi");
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
        this.backgroundX = startX;
        this.backgroundY = startY;
        int tileY = startY;
        for (int screenY = 0; screenY < attribute2 - 16; screenY += 16) {
            int tileX = startX;
            for (int screenX = 0; screenX < borderAttr + 16; screenX += 16) {
                // pick the outer, middle or inner tile ring of the current level
                int ring = 0;
                // Ring 0 lies outside both borders of the 512x512 area. The inner test runs
                // second, so ring 2 overrides ring 1. Level is 1-based.
                if (tileX >= Robotron.levelBorderX[Robotron.level - 1][0]
                        && tileX < 512 - Robotron.levelBorderX[Robotron.level - 1][0]
                        && tileY >= Robotron.levelBorderY[Robotron.level - 1][0]
                        && tileY < 512 - Robotron.levelBorderY[Robotron.level - 1][0]) {
                    ring = 1;
                }
                if (tileX >= Robotron.levelBorderX[Robotron.level - 1][1]
                        && tileX < 512 - Robotron.levelBorderX[Robotron.level - 1][1]
                        && tileY >= Robotron.levelBorderY[Robotron.level - 1][1]
                        && tileY < 512 - Robotron.levelBorderY[Robotron.level - 1][1]) {
                    ring = 2;
                }
                bufferGraphics.drawImage(Robotron.tileImages[Robotron.levelTileSet[Robotron.level - 1][ring]],
                        screenX, screenY, 20);
                tileX += 16;
            }
            tileY += 16;
        }
        // 8x8 tile block drawn in the middle during these game states
        if ((Robotron.gameState == 1 || Robotron.gameState == 17)
                && (!centerBlinks || centerBlinks && Robotron.blinkVisible)) {
            // 64 tiles from centerTiles fill 128x128 px, starting at screen position 32,32.
            int index = 0;
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    bufferGraphics.drawImage(Robotron.tileImages[centerTiles[index]],
                            32 + (col << 4), 32 + (row << 4), 20);
                    index++;
                }
            }
        }
    }
}
