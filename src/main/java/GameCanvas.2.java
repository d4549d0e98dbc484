import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen with a view-sized back buffer. Each object pool treats a zero marker field as a free
 * slot.
 */
public final class GameCanvas extends Canvas {

    public Image backImage;
    public Graphics backGraphics;

    public int aimX;

    public int aimY;

    private int centerX;

    public int centerY;

    public int elapsedTicks;
    public boolean drawOverlay;

    private int shakeX2;

    private int shakeY2;

    private int viewWidth;
    private int viewHeight;

    private int worldWidth;
    private int worldHeight;

    public static int cameraX = 0;
    public static int cameraY = 0;

    private int scrollX;
    private int hitCount;
    private int killCount2;
    private int deathCount;

    private int bulletCapacity;
    private int enemyCapacity;
    private int shotCapacity;
    private int blastCapacity;

    /**
     * Bullet pool filled by initUnits and used by fireUnit; a slot is free while enabled is 0.
     */
    private Bouncer enemies[];
    private Actor enemies2[];

    private Sprite shots[];
    private ImageSprite pickups[];

    private int health;

    private int playerX;

    private int playerY;

    private int dirX;
    private int dirY;
    private int aimDx;
    private int aimDy;

    /**
     * Per-round results, up to four rounds, read back by handleDeath to pick the best.
     */
    private int ammo[];
    private int bestRound;

    private int bestScore;
    private int bombCount;

    private int batteryX;

    private int batteryY;

    private int batteryState;

    private int blinkPhase;

    private static int spawnOffsetX = 0;

    private static int spawnOffsetY = 0;
    private Dialog dialog;

    private boolean hideHint;
    private int itemVisible;
    private int itemX;
    private int itemY;

    private int lanesOn;

    private int bonusCount;

    private int laneY;

    private int enemyCount;
    private int lastMenu;
    private boolean hasEntities;

    private int barWidths[];

    private int bossShields[];

    private int bossRecover[];

    private int bossSpeeds[];

    private int bossRange[];

    private int bossRate[];

    private int bossDamage[];

    private int ringRadius[];

    private int ringAngle[];
    private int ringSpeed[];

    private int kindBlock;

    private int kindSweep;
    private int deathPhase;
    private Particle particles2[];

    private int particleCount;

    private Image background;

    private int animTick;

    private int cachedY;

    private Graphics bufferGraphics;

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
        lastMenu = 0;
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
        lastMenu++;
        // lastMenu cycles 0..3 and fires on 3. After initUnits resets it to 0, the third call
        // fires, then every fourth call.
        if(lastMenu > 3)
        {
            lastMenu = 0;
        }
        // Only every fourth call fires
        if(lastMenu != 3)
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
        clearKeys();
        
        deathPhase = 0;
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
                // Checks all four slots whenever there is more than one round, so unused slots
                // must stay at the zero resetScores leaves. With >=, a tie goes to the later
                // round.
                for(int i = 1; i < 4; i++)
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
            drawMap(txt, tyt);
        }
        // Redraw the cached map only when the tile-aligned origin moves
        if(txt != cachedY || tyt != animTick)
            drawMap(txt, tyt);
        g.drawImage(background, x, y, 20);
        g.setColor(0);
        // The black 32-px strip is painted after the map so it covers whatever the blit put there.
        g.fillRect(0, 0, viewWidth, 32);
    }

}
