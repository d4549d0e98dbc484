import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
	public Image	backImage;
	public Graphics	backGraphics;
	private long	frameStartTime;
	private long	currentTime;
	private boolean	paused;
	public int		xMouse;
	public int		yMouse;
	private int		centerX;
	public int		centerY;
	private int		shakeTimer;
	private int		shakeX;
	private int		shakeY;
	private String[]	menuItems;
	public int[]	levelIndexA;
	public int[]	levelIndexB;
	private int[]	rankTable;
	private int[]	bonusTable;
	private int[]	newGameChoices;
	private String[]	difficultyNames;
	private String[]	controlNames;
	private String[]	optionLabels;
	private String[]	difficultyLabels;
	private int[]	barHeights;
	private int[]	baseY;
	private int		menuOffset;
	public int		selectedItem;
	public boolean	canContinue;
	private ObjectState hud;
	private int		ticker;
	private int		viewWidth;
	private int		viewHeight;
	private int		worldWidth;
	private int		worldHeight;
	public static int CamX = 0;
	public static int CamY = 0;
	private int		bulletCapacity;
	private int		robotCapacity;
	private int		shotCapacity;
	private int		blastCapacity;
	private Bouncer[]		bullets;
	private Actor[]			robots;
	private Debris[]		shots;
	private ImageSprite[]	blasts;
	private int[]	drawOrder;
	private int		spawnLimit;
	private int		spawnTimer;
	private int		spawnInterval;
	private int		health;
	private int		heroX;
	private int		heroY;
	private int		heroFrame;
	private int		dirX;
	private int		dirY;
	private int		roundCount;
	private int		currentRound;
	private int[]	statValues;
	private int		savedScore;
	private int		endScreenTimer;
	private int		healthPackActive;
	private int		levelKills;
	private int		killTarget;
	private int		frameCounter;
	private int		waveSize;
	private int		waveDelay;
	private int		minionCount;
	private int		maxMinions;
	public int		killCount;
	private boolean	introActive;
	private boolean	introBlink;
	private int		bossDelayStart;
	private int		bossDelay;
	public boolean	needsClear;
	private boolean	exitOpen;
	private static int speedBonus = 0;
	private static int toughnessBonus = 0;
	private Dialog	dialog;
	private String[]	hints;
	private String[]	storyTexts;
	private String[]	helpTexts;
	private String[]	finalClearText;
	private String[][]	bossIntroTexts;
	private String[][]	levelClearTexts;
	private boolean	dialogOpen;
	private boolean	levelLoadPending;
	private int		heading;
	private int[]	headingY;
	private int[]	headingX;
	private Box		healthPackBox;
	private int		powerupActive;
	private int		powerupX;
	private int		powerupY;
	private int		powerupCharge;
	private int		powerupType;
	private int		sweepCount;
	private int		freezeTimer;
	private int		boostTimer;
	private int		shieldTimer;
	private int		spreadTimer;
	private int		sweepY;
	private int[]	sweepTrail;
	private int[]	extraSlots;
	private int[]	powerupSlots;
	private Box		powerupBox;
	private int		introBlinks;
	private int		introTick;
	private int		burstTimer;
	private int		burstX;
	private int		burstY;
	private int		liveRobots;
	private boolean	levelCleared;
	private int		turnTimer;
	private boolean	bossActive;
	private int[]	bossHealth;
	private int[]	bossX;
	private int[]	bossY;
	private int[]	bossTargetX;
	private int[]	bossTargetY;
	private int[]	bossMode;
	private int[]	bossModeTimer;
	private int[]	bossShield;
	private int[]	bossAxis;
	private int[]	bossStep;
	private int		bossHeadHealth;
	private int[]	bossArmHealth;
	private int[]	bossLegHealth;
	private int[]	bossFootHealth;
	private int[]	guardAttached;
	private int[]	bossFeeding;
	private int		modeAim;
	private int		modeCharge;
	private int		modeMove;
	private int		modeSummon;
	private static int gunOffsetX = 0;
	private static int gunOffsetY = 0;
	private static int[] guardOffsetX = { -25, 33 };
	private static int[] guardOffsetY = { 0, 0 };
	private static int bossAnimFrame = 0;
	private int		bossDashTick;
	private boolean	bossFast;
	private int		bossDashX;
	private int		bossDashY;
	private boolean	bossDashing;
	private int		pageIndex;
	private int		backAction;
	private boolean	firePressed;
	private boolean	leftPressed;
	private boolean	rightPressed;
	private boolean	upPressed;
	private boolean	downPressed;
	private boolean	selectPressed;
	private boolean	backPressed;
	private boolean	extraPressed;
	private int		effectCount;
	private int[]	animFrames;
	private int		animIndex;
	private Image	overlayImage;
	private int		titleOffsetX;
	private int		titleOffsetY;

	public final void updateFrame() {
		shakeX = 0;
		shakeY = 0;
		if (Robotron.gameState == 9) {
			Robotron.splashTimer--;
			backGraphics.drawImage(Robotron.splashImage, viewWidth >> 1, viewHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
			if (Robotron.splashTimer == 0) {
				// Two splash images are shown for 40 frames each, then state 17.
				if (++Robotron.splashIndex == 2) {
					Robotron.gameState = 17;
				} else {
					Robotron.splashTimer = 40;
					try {
						Robotron.splashImage = Image.createImage(Robotron.splashPaths[Robotron.splashIndex]);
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
			animIndex++;
			animIndex %= animFrames.length;
		}

		if (Robotron.gameState == 17) {
			// Back and select both lead to the menu: back with sound off, select with sound on.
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
				pageIndex = 0;
				selectedItem = 2;
				Robotron.gameState = 1;
				backAction = 1;
				clearKeys();
			}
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
				if (selectedItem == 3) {
					pageIndex = 0;
					selectedItem = 2;
					Robotron.gameState = 1;
					backAction = 1;
				}

				clearKeys();
			}
			animateBar();
		} else if (Robotron.gameState == 20) {
			if (backPressed || firePressed) {
				pageIndex = 0;
				selectedItem = 4;
				Robotron.gameState = 1;
				backAction = 1;
				clearKeys();
			}
			if (extraPressed) {
				Robotron.gameState = 21;
				clearKeys();
			}

		} else
			if (Robotron.gameState == 1) {
				if (backPressed) {
					clearKeys();
					if (Robotron.hasExitScreen) Robotron.gameState = 19;
					else Robotron.quitRequested = true;
				}
				// Item -1 is Continue. It is reachable, and part of the wrap-around, only when
				// canContinue is set.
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
					pageIndex = 0;
					backAction = 2;
				}
				if (selectedItem == 0) {
					// New Game opens the setup screen with its start item (3) already selected.
					selectedItem = 3;
					Robotron.gameState = 2;
					backAction = 2;
				} else if (selectedItem == 7) {
					if (Robotron.hasExitScreen) Robotron.gameState = 19;
					else Robotron.quitRequested = true;
				} else if (selectedItem == 6) {
					Robotron.gameState = 22;
					backAction = 2;
				} else if (selectedItem == 2) {
					Robotron.gameState = 18;
					pageIndex = 0;
					selectedItem = 0;
					backAction = 2;
					clearKeys();
					initLayout();
				} else if (selectedItem == 4) {
					Robotron.gameState = 20;
					pageIndex = 0;
					selectedItem = 0;
					backAction = 2;
					clearKeys();
				} else if (selectedItem == 5) {
					Robotron.gameState = 12;
					backAction = 2;
				} else if (selectedItem == -1){
					if (Robotron.hasSavedGame) {
						// continue from the saved level
						backAction = 3;
						// Restoring sets a single round, so the next exit advances the level.
						Robotron.score = Robotron.savedState[6];
						Robotron.level = Robotron.savedState[0];
						health = Robotron.savedState[1];
						powerupCharge = Robotron.savedState[2];
						powerupSlots[0] = Robotron.savedState[3];
						powerupSlots[1] = Robotron.savedState[4];
						powerupSlots[2] = Robotron.savedState[5];
						// Mode 2 or 3 restores the speed bonus; mode 3 restores toughness as well.
						if (Robotron.savedState[7] > 1) {
							speedBonus = 1;
						}
						if (Robotron.savedState[7] == 3) {
							toughnessBonus = 1;
						}
						newGameChoices[2] = Robotron.savedState[7];
						currentRound = 1;
						roundCount = 1;

						Robotron.hasSavedGame = false;
						hud.visible = false;
						bossDelay = bossDelayStart;
						bossActive = false;
						healthPackActive = 0;
						levelKills = 0;
						frameCounter = 0;
						minionCount = 0;
						heroX = (worldWidth >> 1) - (Robotron.heroImages[0].getWidth() >> 1);
						heroY = (worldHeight >> 1) - (Robotron.heroImages[0].getHeight() >> 1);
						heroFrame = 0;
						setDirection();
						// Centres the camera on the point (8, 9) inside the hero, then clamps it.
						CamX = heroX + 8 - (viewWidth >> 1);
						CamY = heroY + 9 - (viewHeight >> 1);
						clampCamera();
						titleOffsetX = 0;
						titleOffsetY = 0;
						spawnTimer = 0;
						spawnLimit = Robotron.startSpawnLimits[Robotron.level - 1];
						powerupActive = 0;
						powerupType = 0;
						sweepCount = 0;
						freezeTimer = 0;
						boostTimer = 0;
						shieldTimer = 0;
						spreadTimer = 0;
						initEnemies();
						initUnits();
						initShots();
						initPickups();
						initParticles();
						clearKeys();
						Robotron.gameState = 3;
						paused = false;
						exitOpen = false;
						showLevelTitle();
					} else {
						Robotron.gameState = 3;
						backAction = 3;
						// Resuming a paused game restarts the boss tune only while a boss part is
						// alive, and the level tune only before the boss has entered.
						if (bossActive && (bossHealth[0] > 0 || bossHealth[1] > 0 || bossHealth[2] > 0)) {
							playTuneTwo();
						} else if (!bossActive) {
							playTuneOne();
						}
					}
				} else if (selectedItem == 3) {
					pageIndex = 0;
					Robotron.gameState = 10;
					backAction = 2;
				}
				clearKeys();
				}
				animateBar();
				// Opening the menu with nothing to continue pauses play once and hides the HUD.
				if ((paused == false) && (canContinue == false)) {
					hud.visible = false;
					paused = true;
				}
			}
		if ((Robotron.gameState == 12 || Robotron.gameState == 10 || Robotron.gameState == 22) && firePressed) {
			pageIndex = 0;
			Robotron.gameState = 1;
			backAction = 1;
			clearKeys();
		}
		if (Robotron.gameState == 11 && firePressed) {
			// Pages 0 to 5 in turn, then back to the menu.
			if (pageIndex < 5) {
				pageIndex++;
			} else {
				Robotron.gameState = 1;
				pageIndex = 0;
				backAction = 1;
			}
			clearKeys();
		}

		if (Robotron.gameState == 2) {
			if (backPressed) {
				pageIndex = 0;
				selectedItem = 0;
				Robotron.gameState = 1;
				backAction = 1;
				clearKeys();
			} else if (upPressed) {
				selectedItem--;
				if (selectedItem < 0) {
					selectedItem = difficultyLabels.length - 1;
				}
				clearKeys();
			} else if (downPressed) {
				selectedItem++;
				if (selectedItem == difficultyLabels.length) {
					selectedItem = 0;
				}
				clearKeys();
			} else if ((selectPressed) || (firePressed)) {
				if (selectedItem == 0) {
					newGameChoices[0]++;
					// Round count cycles 1..4.
					if (newGameChoices[0] > 4) {
						newGameChoices[0] = 1;
					}
					difficultyLabels[0] = difficultyNames[(newGameChoices[0] - 1)];
				}
				if (selectedItem == 1) {
					newGameChoices[1]++;
					if (newGameChoices[1] > Robotron.unlockedLevels) {
						newGameChoices[1] = 1;
					}
					difficultyLabels[1] = difficultyNames[(newGameChoices[1] - 1)];
				}
				if (selectedItem == 2) {
					newGameChoices[2]++;
					if (newGameChoices[2] > 3) {
						newGameChoices[2] = 1;
					}
					// Mode 2 needs award 6 and mode 3 needs award 7. A locked choice falls back to
					// 1.
					if (Robotron.awardUnlocked[6] == false) {
						newGameChoices[2] = 1;
					}
					if ((Robotron.awardUnlocked[7] == false) && (newGameChoices[2] > 2)) {
						newGameChoices[2] = 1;
					}
					difficultyLabels[2] = controlNames[(newGameChoices[2] - 1)];
				}
				if (selectedItem == 3) {
					// The bonuses are static, so they outlast this canvas. Each raises hero and
					// enemy speed, or enemy health, by one.
					if (newGameChoices[2] == 1) {
						speedBonus = 0;
						toughnessBonus = 0;
					}
					if (newGameChoices[2] > 1) {
						speedBonus = 1;
					}
					if (newGameChoices[2] == 3) {
						toughnessBonus = 1;
					}
					roundCount = newGameChoices[0];
					currentRound = 1;
					Robotron.level = newGameChoices[1];
					resetScores();
					startRound();
				}

				clearKeys();
			}
			animateBar();
		} else if ((backPressed) && (backAction != 0) && (backAction != 1)) {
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
				initLayout();
				backAction = 1;
			}
			clearKeys();
		}
		if (Robotron.gameState == 3) {
			// introTick alternates 0, 1. Every second frame is a blink frame, and each blink frame
			// uses up one of introBlinks.
			if (introTick < 1) {
				introTick++;
				introBlink = false;
			} else {
				introTick = 0;
				introBlink = true;
				introBlinks--;
			}
			if (introBlinks <= 0) {
				introBlink = false;
				introActive = false;
			}

			// While the intro runs, play advances only on blink frames, one frame in two. An open
			// dialog stops play entirely.
			if ((introActive && !introBlink) || dialogOpen) {
				if (dialogOpen) {
					// Dialog states: 0 slides in up to 14, 2 is fully open, 1 slides out down to
					// 0, 3 is closed.
					if (dialog.state == 0) {
						if (dialog.slide < 14) dialog.slide++;
						else dialog.state = 2;
					}
					if (dialog.state == 1) {
						if (dialog.slide > 0) dialog.slide--;
						else dialog.state = 3;
					}
					// Level assets are swapped only while the dialog is fully open, so the loading
					// pause happens behind it.
					if (dialog.state == 2 && levelLoadPending) {
						// swap in the images of the next level while the dialog is shown
						repaint();
						serviceRepaints();
						int level = Robotron.level;
						levelCleared = false;
						exitOpen = false;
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
						Robotron.levelImages[2] = null;
						Robotron.levelImages[6] = null;
						Robotron.levelImages[3] = null;
						Robotron.levelImages[4] = null;
						Robotron.levelImages[5] = null;
						System.gc();
						try {
							// Columns of a robotPartNames row: 0, 1 and 2 are walk frames, 3 and 4
							// the arms, 5 the head, 6 the leg, 7 the body. The type tables are
							// 1-based, hence the - 1.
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
							// Frame 2 reuses frame 0, which gives a walk cycle of 0, 1, 0, 3.
							Robotron.robot0Frames[2] = Robotron.robot0Frames[0];
							Robotron.robot0Frames[3] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot0Types[level - 1] - 1][2] + ".png");
							Robotron.robot1Frames[0] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot1Types[level - 1] - 1][0] + ".png");
							Robotron.robot1Frames[1] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot1Types[level - 1] - 1][1] + ".png");
							Robotron.robot1Frames[2] = Robotron.robot1Frames[0];
							Robotron.robot1Frames[3] = Image.createImage("/res/" + Robotron.robotPartNames[Robotron.robot1Types[level - 1] - 1][2] + ".png");
							// The third robot type is loaded only on levels whose robot2Types
							// entry is above 0.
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
							Robotron.levelImages[2] = Image.createImage("/res/" + Robotron.backdropNames[Robotron.backdropIndex[Robotron.level - 1]] + ".png");
							Robotron.levelImages[6] = Image.createImage("/res/" + Robotron.sceneryNames[Robotron.sceneryIndex[Robotron.level - 1]] + ".png");
							Robotron.levelImages[3] = Image.createImage("/res/" + Robotron.robotIconNames[Robotron.robot0Types[Robotron.level - 1] - 1] + ".png");
							Robotron.levelImages[4] = Image.createImage("/res/" + Robotron.robotIconNames[Robotron.robot1Types[Robotron.level - 1] - 1] + ".png");
							if (Robotron.robot2Types[Robotron.level - 1] > 0) {
								Robotron.levelImages[5] = Image.createImage("/res/" + Robotron.robotIconNames[Robotron.robot2Types[Robotron.level - 1] - 1] + ".png");
							}
						}
						catch (Exception e) {
							// If one image fails, every image after it in the block stays null.
							System.out.println(e.toString());
						}
						if (Robotron.sceneryIndex[Robotron.level - 1] == 0) {
							gunOffsetX = 8;
							gunOffsetY = -4;
						} else {
							gunOffsetX = 3;
							gunOffsetY = -10;
						}
						initParticles();
						maxMinions = Robotron.minionLimits[Robotron.level - 1];
						waveSize = Robotron.waveSizes[Robotron.level - 1];
						waveDelay = Robotron.waveDelays[Robotron.level - 1];
						bossDelay = Robotron.bossDelays[Robotron.level - 1];
						spawnEnemy();
						playTuneOne();
						playTuneOne();
						dialog.state = 1;
					}
					if (dialog.state == 3) {
						dialogOpen = false;
						levelLoadPending = false;
					}
					if (firePressed) {
						dialog.state = 1;
					}
				}
			} else {
			if (firePressed) {
				if (dialogOpen) {
					dialog.state = 1;
				} else if (powerupSlots[0] > 0) {
					int powerup = powerupSlots[0] - 1;
					powerupSlots[0] = powerupSlots[1];
					powerupSlots[1] = powerupSlots[2];
					powerupSlots[2] = 0;

					switch (powerup) {
					case 0:
						shieldTimer = 200;
						break;
					case 1:
						boostTimer = 200;
						break;
					case 2:
						// smart bomb: every robot and blast on the field goes up
						for (int i = 0; i < robotCapacity; i++) {
							if (robots[i].state == Actor.activeState) {
								robots[i].state = 0;
								spawnParticles(robots[i].x + 9, robots[i].y + 10);
								Robotron.score += 10;
							}
						}
						// The smart bomb credits every live robot to killCount at once and scores
						// 10 for each.
						killCount += liveRobots;
						minionCount = 0;
						liveRobots = 0;
						for (int i = 0; i < blastCapacity; i++) {
							if (blasts[i].state == blasts[i].activeState) {
								blasts[i].state = 0;
								spawnParticles(blasts[i].x + 9, blasts[i].y + 10);
							}
						}
						shakeTimer = 6;
						break;
					case 3:
						freezeTimer = 200;
						break;
					case 4:
						sweepCount = 4;
						sweepY = 0;
						break;
					case 5:
						spreadTimer = 300;
						break;
					default:
						break;
					}
				}
				firePressed = false;
			}
			if (effectCount > 0) updateEffects();
			updateParticles();
			if (burstTimer > 0) {
				spawnSpark(burstX + (Robotron.random.nextInt() % 17 - 8), burstY + (Robotron.random.nextInt() % 17 - 8));
				spawnParticles(burstX + (Robotron.random.nextInt() % 17 - 8), burstY + (Robotron.random.nextInt() % 17 - 8));
				burstTimer--;
			}

			Box heroBounds = new Box();
			heroBounds.x = heroX;
			heroBounds.y = heroY;
			heroBounds.width = Robotron.heroImages[0].getWidth();
			heroBounds.height = Robotron.heroImages[0].getHeight();
			if ((healthPackActive == 1) && (Collision.intersects(heroBounds, healthPackBox))) {
				healthPackActive = 0;
				health += 20;
			}
			if ((powerupActive == 1) && (Collision.intersects(heroBounds, powerupBox))) {
				powerupActive = 0;
				// When all three slots are full the oldest is dropped first. The new type then
				// goes into the first empty slot.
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
			for (int i = 0; i < robotCapacity; i++) {
				if (robots[i].state == Actor.activeState && Collision.intersects(robots[i].getBounds(), heroBounds)) {
					// A positive shieldTimer is the shield power-up and a negative one is a
					// three-frame grace period after a hit. Damage lands only when it is exactly
					// 0; the -3 counts back up at the bottom of the frame.
					if (shieldTimer == 0) {
						health -= 10;
						shieldTimer = -3;
					}
					robots[i].state = 0;
					spawnParticles(heroX + 9, heroY + 10);
					spawnSpark(robots[i].x + 6, robots[i].y - 26);
					liveRobots--;
					if (health <= 0)
						handleDeath();
				}
			}
			for (int i = 0; i < blastCapacity; i++) {
				if (blasts[i].state == blasts[i].activeState && Collision.intersects(blasts[i].getBounds(), heroBounds)) {
					if (shieldTimer == 0) {
						health -= 5;
						shieldTimer = -3;
					}
					blasts[i].state = 0;
					spawnParticles(blasts[i].x + 3, blasts[i].y + 5);
					if (health <= 0) {
						handleDeath();
					}
				}
			}
			// Touching a guard knocks the hero 5 px away along the guard's axis of travel.
			if (bossActive && bossHealth[0] > 0 && Collision.intersects(getGuardBounds(0), heroBounds)) {
				if (shieldTimer == 0) {
					health -= 5;
					shieldTimer = -3;
				}
				if (health <= 0) {
					handleDeath();
				}
				if (bossAxis[0] == 0) {
					if (bossX[0] < heroX)
						heroX += 5;
					else
						heroX -= 5;
				}
				if (bossAxis[0] == 1) {
					if (bossY[0] < heroY)
						heroY += 5;
					else
						heroY -= 5;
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
					if (bossX[1] < heroX)
						heroX += 5;
					else
						heroX -= 5;
				}
				if (bossAxis[1] == 1) {
					if (bossY[1] < heroY)
						heroY += 5;
					else
						heroY -= 5;
				}
			}
			// Beam damage sets no grace period, so standing in a charging guard's beam costs 2
			// health every frame.
			if (bossActive && bossHealth[0] > 0 && bossMode[0] == modeCharge && Collision.intersects(getGuardBeam(0), heroBounds)) {
				if (shieldTimer == 0) {
					health -= 2;
					spawnParticles(heroX + 8, heroY + 14);
				}
				if (health <= 0) {
					handleDeath();
				}
				if (bossAxis[0] == 0) {
					if (bossY[0] < heroY)
						heroY++;
					else
						heroY--;
				}
			}
			if (bossActive && bossHealth[1] > 0 && bossMode[1] == modeCharge && Collision.intersects(getGuardBeam(1), heroBounds)) {
				if (shieldTimer == 0) {
					health -= 2;
					spawnParticles(heroX + 8, heroY + 14);
				}
				if (health <= 0) {
					handleDeath();
				}
				if (bossAxis[1] == 0) {
					if (bossY[1] < heroY)
						heroY++;
					else
						heroY--;
				}
				if (bossAxis[1] == 1) {
					if (bossX[1] < heroX)
						heroX++;
					else
						heroX--;
				}
			}
			// Touching the boss body pushes the hero 5 px away on both axes.
			if (bossActive && bossHealth[2] > 0) {
				if (Collision.intersects(heroBounds, getBossHitbox())) {
					if (shieldTimer == 0) {
						health -= 2;
						spawnParticles(heroX + 8, heroY + 14);
						shieldTimer = -3;
					}
					if (health <= 0)
						handleDeath();
					if (bossY[2] < heroY)
						heroY += 5;
					else
						heroY -= 5;
					if (bossX[2] < heroX)
						heroX += 5;
					else
						heroX -= 5;
				}
				for (int i = 0; i < 2; i++) {
					// A leg's box reaches 64 px down with its foot and 24 px without. A lost leg
					// gets a 2x2 box at (-5, -5), which the hero, held at x >= 16, can never
					// touch.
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
							spawnParticles(heroX + 8, heroY + 14);
							shieldTimer = -3;
						}
						if (health <= 0)
							handleDeath();
						if (bossY[2] < heroY)
							heroY += 5;
						else
							heroY -= 5;
						if (bossX[2] < heroX)
							heroX += 5;
						else
							heroX -= 5;
					}
				}
			}
			for (int i = 0; i < bulletCapacity; i++) {
				// A bullet is switched off when update() returns true, unless it is piercing.
				if (bullets[i].update() && !bullets[i].piercing) {
					bullets[i].active = 0;
				}
			}
			for (int i = 0; i < shotCapacity; i++) {
				Debris shot = shots[i];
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
					spawnParticles(blasts[i].x + 3, blasts[i].y + 5);
				}
			}
			int oldDirX = dirX;
			int oldDirY = dirY;
			if (!Robotron.altControls) {
				if (leftPressed) {
					heroX -= 3 + speedBonus;
					dirX = -1;
					if (!upPressed && !downPressed) {
						dirY = 0;
					}
				}
				if (rightPressed) {
					heroX += 3 + speedBonus;
					dirX = 1;
					if (!upPressed && !downPressed) {
						dirY = 0;
					}
				}
				if (upPressed) {
					heroY -= 3 + speedBonus;
					dirY = -1;
					if (!leftPressed && !rightPressed) {
						dirX = 0;
					}
				}
				if (downPressed) {
					heroY += 3 + speedBonus;
					dirY = 1;
					if (!leftPressed && !rightPressed) {
						dirX = 0;
					}
				}
				// Heading becomes the index whose direction matches. With no key pressed dirX and
				// dirY are unchanged, so the heading keeps its value.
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
					heroX += 3 * headingX[heading];
					heroY += 3 * headingY[heading];
				}
				if (downPressed) {
					heroX -= 3 * headingX[heading];
					heroY -= 3 * headingY[heading];
				}
			}

			// The top wall is lifted only once the exit is open. Walking on to heroY <= -16 ends
			// the level further down.
			if (!exitOpen && heroY < 16) {
				heroY = 16;
			}
			if (heroX < 16) {
				heroX = 16;
			}
			if (heroX > worldWidth - Robotron.heroImages[0].getWidth() - 16) {
				heroX = worldWidth - Robotron.heroImages[0].getWidth() - 16;
			}
			if (heroY > worldHeight - Robotron.heroImages[0].getHeight() - 16) {
				heroY = worldHeight - Robotron.heroImages[0].getHeight() - 16;
			}
			// Any change of facing, under either control scheme, restarts the two-frame turn
			// timer.
			if ((oldDirX != dirX) || (oldDirY != dirY)) {
				turnTimer = 2;
			}
			if (!upPressed && !downPressed && !leftPressed && !rightPressed) {
				heroFrame = 0;
			} else {
				heroFrame++;
				heroFrame %= 4;
			}
			clampCamera();
			if (shakeTimer > 0) {
				shakeTimer--;
				if (shakeTimer > 0) {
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
						
			if (bossDelay > 0) {
				bossDelay--;
			} else if (bossDelay == 0) {
				// the boss and its guards enter
				bossActive = true;
				bossFast = false;
				bossFeeding[0] = 0;
				bossFeeding[1] = 0;
				bossFeeding[2] = 0;
				bossHealth[0] = 0;
				bossHealth[1] = 0;
				bossHealth[2] = 0;
				for (int i = 0; i < 2; i++) {
					if (Robotron.guardCounts[Robotron.level - 1] > i) {
						bossHealth[i] = Robotron.guardHealth[Robotron.level - 1] + toughnessBonus;
						// Guards start 64 px apart around the centre, e.g. x 208 and 272 for
						// worldWidth 480. They start above the field at y -30 and -60 and walk
						// down to y 100.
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
					// bossPartLevels adds parts in steps: above 0 the boss has legs, above 1 arms,
					// above 2 feet. Below 2 the guards start attached to the boss.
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
				updateBossParts();
				bossDashTick = 0;
				playTuneTwo();
				showMessage(bossIntroTexts[Robotron.level - 1]);
				// -1 marks the boss as entered. bossDelay is reset only when a level is loaded or
				// restored, so the entry runs once per level.
				bossDelay = -1;
			}	
			fireShot();
						
			// The spread shot fires two more shots. Facing straight, they go along both
			// perpendiculars; facing diagonally, along the two axis directions it is made of. The
			// facing is restored afterwards.
			if (spreadTimer > 0) {
				// spread shot: also fire to both sides of the current direction
				int saveX = dirX;
				int saveY = dirY;
				if (dirX == 0) {
					dirX = -1;
					fireShot();
					dirX = 1;
					fireShot();
				} else if (dirY == 0) {
					dirY = -1;
					fireShot();
					dirY = 1;
					fireShot();
				} else if ((dirY == 1) && (dirX == 1)) {
					dirY = 0;
					fireShot();
					dirY = 1;
					dirX = 0;
					fireShot();
				} else if ((dirY == -1) && (dirX == 1)) {
					dirY = 0;
					fireShot();
					dirY = -1;
					dirX = 0;
					fireShot();
				} else if ((dirY == -1) && (dirX == -1)) {
					dirY = 0;
					fireShot();
					dirY = -1;
					dirX = 0;
					fireShot();
				} else if ((dirY == 1) && (dirX == -1)) {
					dirY = 0;
					fireShot();
					dirY = 1;
					dirX = 0;
					fireShot();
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
								spawnParticles(robots[i].x + 8, robots[i].y - 25);
								spawnSpark(robots[i].x, robots[i].y - 25);
								Robotron.score += 5 * (robots[i].type + 1);
								levelKills++;
								if (levelKills >= Robotron.killTargets[Robotron.level - 1])
									spawnBonusSpot();
								robots[i].state = 0;
								if (robots[i].type == 3) minionCount--;
								// Moving a killed robot to y = 5000 sends it to the end of the
								// y-sorted draw order.
								robots[i].y = 5000;
								liveRobots--;
							}
						}
					}
					if (robots[i].state == Actor.activeState) {
						for (int b = 0; b < bulletCapacity; b++) {
							if (bullets[b].active == 1 && Collision.intersects(robotBox, bullets[b].getBounds())) {
								bullets[b].active = 0;
								if (robots[i].hit(bullets[b].damage)) {
									killCount++;
									spawnParticles(bullets[b].x, bullets[b].y);
									spawnSpark(robots[i].x, robots[i].y - 25);
									Robotron.score += 10 * (robots[i].type + 1);
									levelKills++;
									if (levelKills >= Robotron.killTargets[Robotron.level - 1]) spawnBonusSpot();
									if (robots[i].type < 3) {
										// A destroyed robot throws its arms, head and leg off in
										// four directions and leaves its body as a pickup. Minions
										// (type 3) leave nothing.
										addShot(Robotron.arm1Parts[robots[i].type], robots[i].x - 10, robots[i].y - 18, -1, 0, 1);
										addShot(Robotron.arm2Parts[robots[i].type], robots[i].x + 20, robots[i].y - 18, 1, 0, 1);
										addShot(Robotron.headParts[robots[i].type], robots[i].x + 6, robots[i].y - 30, 0, -1, 1);
										addShot(Robotron.legParts[robots[i].type], robots[i].x + 4, robots[i].y - 5, 0, 1, 1);
										addPickup(Robotron.bodyParts[robots[i].type], robots[i].x + 4, robots[i].y - 20);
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
					for (int s = 0; s < shotCapacity; s++) {
						if (shots[s].state == shots[s].activeState) {
							Debris shot = shots[s];
							Box shotBox = new Box();
							shotBox.x = shot.x;
							shotBox.y = shot.y;
							shotBox.width = shot.image.getWidth();
							shotBox.height = shot.image.getHeight();
							if (Collision.intersects(robotBox, shotBox)) {
								shots[s].state = 0;
								killCount++;
								robots[i].state = 0;
								spawnParticles(shots[s].x, shots[s].y);
								// A spark is made only when the debris is on screen, within a 5 px
								// margin.
								if (shots[s].x - CamX > -5 && shots[s].x - CamX < viewWidth + 5 && shots[s].y - CamY > -5 && shots[s].y - CamY < viewHeight + 5)
									spawnSpark(robots[i].x, robots[i].y - 25);
								int power = shots[s].power;
								power++;
								// Debris kills pay (power + 1) * 10 * (type + 1); power 1 on type
								// 2 gives 2 * 10 * 3 = 60. They also add to the power-up charge,
								// capped at 100.
								Robotron.score += power * 10 * (robots[i].type + 1);
								powerupCharge += power + Robotron.robotStats[Robotron.level - 1][robots[i].type];
								if (powerupCharge > 100) powerupCharge = 100;
								levelKills++;
								if (levelKills >= killTarget) spawnBonusSpot();
								if (robots[i].type < 3) {
									addShot(Robotron.arm1Parts[robots[i].type], robots[i].x, robots[i].y - 18, -1, 0, 1);
									addShot(Robotron.arm2Parts[robots[i].type], robots[i].x + 28, robots[i].y - 18, 1, 0, 1);
									addShot(Robotron.headParts[robots[i].type], robots[i].x + 6, robots[i].y - 30, 0, -1, 1);
									addShot(Robotron.legParts[robots[i].type], robots[i].x + 4, robots[i].y - 5, 0, 1, 1);
									addPickup(Robotron.bodyParts[robots[i].type], robots[i].x + 4, robots[i].y - 20);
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
			// The clear message waits until the intro blinks are over, and levelCleared keeps it
			// from showing twice.
			if (!levelCleared && introBlinks <= 0 && bossActive && bossHealth[0] <= 0 && bossHealth[1] <= 0 && bossHealth[2] <= 0) {
				// finalClearText is shown only on level 10 with both the speed and toughness
				// bonuses.
				if (Robotron.level == 10 && toughnessBonus == 1 && speedBonus == 1) {
					showMessage(finalClearText);
				} else {
					showMessage(levelClearTexts[Robotron.level - 1]);
				}
				levelCleared = true;
				exitOpen = true;
			}
			// While freezeTimer runs, robots neither move nor spawn.
			if (freezeTimer == 0) {
				for (int i = 0; i < robotCapacity; i++) {
					if (robots[i].state != Actor.activeState) {
						continue;
					}
					if (bossActive && bossHealth[2] > 0) {
						// A type flagged in bossFeeding walks into the boss instead of chasing the
						// hero. On contact the robot is consumed and regrows a part: type 0 an
						// arm, type 1 a leg, type 2 a foot on a side that still has its leg.
						if (bossFeeding[robots[i].type] == 1) {
							// robots of this type walk into the boss to rebuild its parts
							robots[i].moveTo(bossX[2] + 16, bossY[2] + 16);

							if (Collision.intersects(robots[i].getBounds(), getBossBounds())) {
								robots[i].state = 0;
								liveRobots--;

								if (robots[i].type == 0) {
									// Regrowing an arm frees the guard attached on that side.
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
							robots[i].moveTo(heroX, heroY + 28);
						}
					} else {
						robots[i].moveTo(heroX, heroY + 28);
					}
					robots[i].animate();

					int robotKind = -1;
					if (robots[i].type == 0) {
						robotKind = Robotron.robot0Types[Robotron.level - 1];
					} else if (robots[i].type == 1) {
						robotKind = Robotron.robot1Types[Robotron.level - 1];
					} else if (robots[i].type == 2) {
						robotKind = Robotron.robot2Types[Robotron.level - 1];
					}
					// Robots of kind 3 or 5 on this level leave a particle on every other
					// animation frame.
					if (((robotKind == 3) || (robotKind == 5)) && ((robots[i].animFrame & 1) == 1)) {
						spawnParticle(robots[i].x + 15, robots[i].y - 2);
					}
				}
				// Robots are topped up while fewer than spawnLimit - 1 are alive. The limit rises
				// by one every spawnInterval + 1 frames, up to robotCapacity.
				if (liveRobots < spawnLimit - 1)
					spawnEnemy();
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
					if (bullets[j].active == 1 && Collision.intersects(blastBounds, bullets[j].getBounds())) {
						bullets[j].active = 0;
						blasts[i].state = 0;
						spawnParticles(bullets[j].x, bullets[j].y);
						Robotron.score += 5;
						break;
					}
				}
			}
			if (bossActive && (bossHealth[2] > 0)) {
				bossDashing = false;
				bossFast = false;

				if (bossMode[2] == modeMove) {
					// Boss speed adds 1 per attached guard and 2 per living arm or leg when that
					// robot kind is 3 or 5. When legs or feet of part type 4 are alive, that total
					// is replaced by 4 per living limb, moved in dashes.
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
					if (Robotron.bossPartTypes[Robotron.level - 1][1] == 4) {
						if ((bossLegHealth[0] > 0) || (bossLegHealth[1] > 0)) {
							curSpeed = 0;
							bossFast = false;
							bossDashing = true;
							// A dash cycle lasts ten frames. Ticks 0..3 hold still and pick a unit
							// direction toward the target; ticks 4..9 move along it at curSpeed.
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
					if (Robotron.bossPartTypes[Robotron.level - 1][2] == 4) {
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
					// A boss with any arm or leg left never stands still; it moves at least 2.
					if ((curSpeed == 0) && ((bossArmHealth[0] > 0) || (bossArmHealth[1] > 0) || (bossLegHealth[0] > 0) || (bossLegHealth[1] > 0))) {
						curSpeed = 2;
					}
					if (curSpeed > 0) {
						curSpeed += speedBonus;
					}
					// The walk animation cycles only when both legs are gone; with legs the frame
					// stays 0.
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
					// Retargeting happens only between dashes, and only when the target is reached
					// or lies within 100 px of the hero on both axes.
					if ((!bossDashing || bossDashing && bossDashTick == 0) && (
					bossX[2] == bossTargetX[2] && bossY[2] == bossTargetY[2] || Math.abs(bossTargetX[2] - heroX) < 100 && Math.abs(bossTargetY[2] - heroY) < 100)) {
						// Within 100 px of the hero the boss stops to summon. An intact boss
						// summons for the level's time, a damaged one for 10 frames.
						if ((Math.abs(bossX[2] - heroX) < 100) && (Math.abs(bossY[2] - heroY) < 100)) {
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
									// Picks slot 0..34 at random. Only a live robot strictly
									// inside 16..480 on both axes counts, and after 11 misses the
									// old target is kept.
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
								// An intact boss takes station beside the hero: 96 px right when
								// the hero is in the left half, otherwise 80 px left, and always
								// 24 px above.
								if (heroX < worldWidth >> 1)
									bossTargetX[2] = heroX + 96;
								else
									bossTargetX[2] = heroX - 80;
								bossTargetY[2] = heroY - 24;
							}
						}
					}
				}
				if (bossMode[2] == modeSummon) {
					bossDashTick = 0;
					bossAnimFrame = (bossAnimFrame + 1) % 4;

					bossModeTimer[2]--;
					// Minions appear at timer 30, 20, 10 and 5. A 10-frame summon is decremented
					// before the check, so it yields only the one at 5.
					if ((bossModeTimer[2] == 30) || (bossModeTimer[2] == 20) || (bossModeTimer[2] == 10) || (bossModeTimer[2] == 5)) {
						int targetX = bossX[2] + 12;
						int targetY = bossY[2] + 12;

						if (minionCount < maxMinions) {
							// Minions use only the last five robot slots, and there are never more
							// than maxMinions at a time.
							for (int i = robotCapacity - 5; i < robotCapacity; i++) {
								if (robots[i].state == 0) {
									robots[i].x = targetX;
									robots[i].y = targetY;
									robots[i].state = Actor.activeState;
									minionCount++;
									liveRobots++;
									robots[i].setup(Robotron.robot3Frames, 3, 6, Robotron.robotStats[Robotron.level - 1][3] + toughnessBonus);
									robots[i].moveMode = 3;
									// Each minion is launched at 9 px per frame toward the hero on
									// each axis. On an axis where the positions match, the speed
									// from setup stands.
									if (heroX < targetX) {
										robots[i].speedX = -9;
									}
									if (heroX > targetX) {
										robots[i].speedX = 9;
									}
									if (heroY < targetY) {
										robots[i].speedY = -9;
									}
									if (heroY > targetY) {
										robots[i].speedY = 9;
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
					bossTargetX[2] = heroX - 24;
					bossTargetY[2] = heroY - 24;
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
						// The new target keeps 64 px from every edge, which needs a world larger
						// than 128 px each way.
						bossTargetX[2] = 64 + (Robotron.random.nextInt() & 0xFFFF) % (worldWidth - 128);
						bossTargetY[2] = 64 + (Robotron.random.nextInt() & 0xFFFF) % (worldHeight - 128);
					}
				}
			}
			for (int i = 1; i >= 0; i--) {
				if (!bossActive || bossHealth[i] <= 0) {
					continue;
				}
				// An attached guard rides at a fixed x offset from the boss (-25 or +33) and comes
				// loose once its shield is gone.
				if (guardAttached[i] == 1) {
					bossX[i] = bossX[2] + guardOffsetX[i];
					bossY[i] = bossY[2] + guardOffsetY[i];
					bossMode[i] = modeMove;
					bossTargetX[i] = bossX[i];
					bossTargetY[i] = bossY[i];
					if (bossShield[i] == 0) {
						guardAttached[i] = 0;
					}
					// An attached guard charges while the boss is within 100 px of the hero and
					// the boss frame is below 3.
					if ((Math.abs(bossX[2] - heroX) < 100) && (Math.abs(bossY[2] - heroY) < 100) && (bossAnimFrame < 3)) {
						bossMode[i] = modeCharge;
					}
				} else if (bossMode[i] == modeCharge) {
					// A charge moves the guard one bossStep per frame along its axis. A charge
					// with timer 0, as set when a shield breaks, ends at once with a random target
					// between 32 px and worldWidth - 49.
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
					// Aiming lasts 40 frames, tracking the hero along the guard's axis. In the
					// last 3 frames the guard also creeps toward the hero.
					if (bossModeTimer[i] > 0) {
						bossModeTimer[i]--;
						if (bossAxis[i] == 0) {
							if (bossX[i] < heroX)
								bossStep[i] = 1;
							else
								bossStep[i] = -1;
						} else if (bossY[i] < heroY) {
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
						if ((Math.abs(bossX[i] - heroX) < 100) && (Math.abs(bossY[i] - heroY) < 100)) {
							bossMode[i] = modeAim;
							bossModeTimer[i] = 40;
						} else {
							bossMode[i] = modeMove;
							// Guard 0 waits 59 px below or 56 px above the hero and aims and
							// charges along x. Guard 1 waits 59 px right or 48 px left and works
							// along y.
							bossAxis[i] = i;
							if (i == 0) {
								if (heroX < worldWidth >> 1)
									bossTargetX[i] = heroX + 8;
								else
									bossTargetX[i] = heroX - 24;
								if (heroY < worldHeight >> 1)
									bossTargetY[i] = heroY + 59;
								else
									bossTargetY[i] = heroY - 56;
							} else if (i == 1) {
								if (heroX < worldWidth >> 1)
									bossTargetX[i] = heroX + 59;
								else
									bossTargetX[i] = heroX - 48;
								if (heroY < worldHeight >> 1)
									bossTargetY[i] = heroY + 8;
								else
									bossTargetY[i] = heroY - 24;
							}
						}
					}
				}
			}
			
			updateBossParts();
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
			// The 6 px plates on both sides are checked first and stop bullets without damage, so
			// only the 12 px middle strip hurts an unshielded guard.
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
					if (bullets[j].active != 1) {
						continue;
					}
					Box projBox = bullets[j].getBounds();
					if (Collision.intersects(weakBounds, projBox)) {
						bullets[j].active = 0;
					} else if (Collision.intersects(strongBounds, projBox)) {
						bullets[j].active = 0;
					} else if (Collision.intersects(guardBounds, projBox)) {
						bullets[j].active = 0;
						Robotron.score += 50;
						bossHealth[i] -= bullets[j].damage;
						if (bossHealth[i] < 0) {
							bossHealth[i] = 0;
							robots[robotCapacity + i].state = 0;
							killCount++;
						}
						if (bossHealth[i] == 0) {
							startFlash(bossX[i] + 5, bossY[i] + 8);
							spawnSpark(bossX[i] + 5, bossY[i] + 8);
							if ((bossHealth[0] == 0) && (bossHealth[1] == 0) && (bossHealth[2] == 0)) {
								if (Robotron.soundEnabled) {
									stopMusic();
									loadMusic("/res/sounds/bull");
									while (!isPlaybackDone()) {}
									playMusic(1);
								}
							}
						}

						spawnParticles(bullets[j].x + 2, bullets[j].y + 2);
					}
				}
			} else {
				for (int j = 0; j < bulletCapacity; j++) {
					if (bullets[j].active != 1) {
						continue;
					}
					// While a guard is shielded, a hit anywhere on its box drains the shield
					// instead of health. Breaking the shield frees the guard with a zero-length
					// charge, which gives it a random move target next frame.
					if (Collision.intersects(guardBounds, bullets[j].getBounds())) {
						bullets[j].active = 0;
						Robotron.score += 20;
						bossShield[i] -= bullets[j].damage;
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
						spawnParticles(bullets[j].x + 2, bullets[j].y + 2);
					}
				}
			}
			}
			if (bossActive && (bossHealth[2] > 0)) {
				for (int j = 0; j < bulletCapacity; j++) {
					if (bullets[j].active != 1) {
						continue;
					}
					Box bulletBounds = bullets[j].getBounds();
					boolean hit = false;
					// Each bullet hits one part only, checked in order: head, arms, legs, feet,
					// then body. Only body hits lower bossHealth[2].
					if (bossHeadHealth > 0) {
						if (Collision.intersects(new Box(bossX[2] + 8, bossY[2] - 4, 16, 24), bulletBounds)) {
							hit = true;
							bossHeadHealth -= 1 * bullets[j].damage;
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
							bossArmHealth[0] -= 1 * bullets[j].damage;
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
							bossArmHealth[1] -= 1 * bullets[j].damage;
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
							bossLegHealth[0] -= 1 * bullets[j].damage;
							if (bossLegHealth[0] <= 0) {
								bossLegHealth[0] = 0;
								killCount++;
								spawnSpark(bossX[2] + 5, bossY[2] + 32);
							}
							// A hit on a leg knocks its foot off as debris even when the leg
							// survives.
							if (bossFootHealth[0] > 0) {
								addShotAt(bossX[2] - 1, bossY[2] + 63 + 32, 2);
								bossFootHealth[0] = 0;
							}
						}
					}
					if (!hit && bossLegHealth[1] > 0) {
						if (Collision.intersects(new Box(bossX[2] + 17, bossY[2] + 36, 16, 24), bulletBounds)) {
							hit = true;
							bossLegHealth[1] -= 1 * bullets[j].damage;
							if (bossLegHealth[1] <= 0) {
								bossLegHealth[1] = 0;
								killCount++;
								spawnSpark(bossX[2] + 23, bossY[2] + 32);
							}
							if (bossFootHealth[1] > 0) {
								addShotAt(bossX[2] + 17, bossY[2] + 63 + 32, 2);
								bossFootHealth[1] = 0;
							}
						}
					}
					if (!hit && bossFootHealth[0] > 0) {
						if (Collision.intersects(new Box(bossX[2] - 1, bossY[2] + 63, 16, 40), bulletBounds)) {
							hit = true;
							bossFootHealth[0] -= 1 * bullets[j].damage;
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
							bossFootHealth[1] -= 1 * bullets[j].damage;
							if (bossFootHealth[1] <= 0) {
								bossFootHealth[1] = 0;
								killCount++;
								spawnSpark(bossX[2] + 23, bossY[2] + 60);
							}
						}
					}
					if (!hit && bossHealth[2] > 0 && Collision.intersects(getBossBounds(), bulletBounds)) {
						hit = true;
						bossHealth[2] -= 1 * bullets[j].damage;
					}
					if (hit) {
						// Any hit on the boss scores 25 per point of damage.
						Robotron.score += 25 * bullets[j].damage;
						bullets[j].active = 0;
						spawnParticles(bullets[j].x, bullets[j].y);
						// When the boss dies the guards are cut loose with a zero charge. Each
						// remaining limb drops as debris: 0 for arms, 1 for legs, 2 for feet.
						if (bossHealth[2] <= 0) {
							// boss destroyed: the remaining parts fall off
							spawnBonusSpot();
							bossHealth[2] = 0;
							guardAttached[0] = 0;
							guardAttached[1] = 0;
							bossMode[0] = modeCharge;
							bossMode[1] = modeCharge;
							bossModeTimer[0] = 0;
							bossModeTimer[1] = 0;
							spawnSpark(bossX[2] + 13, bossY[2] + 13);
							startFlash(bossX[2] + 13, bossY[2] + 13);
							spawnParticles(bossX[2] + 16, bossY[2] + 16);
							robots[robotCapacity + 2].state = 0;
							killCount++;
							if ((bossHealth[0] == 0) && (bossHealth[1] == 0) && (bossHealth[2] == 0)) {
								stopMusic();
							}
							if (bossArmHealth[0] > 0) {
								addShotAt(bossX[2] - 13, bossY[2] + 8 + 28, 0);
							}
							if (bossArmHealth[1] > 0) {
								addShotAt(bossX[2] + 25, bossY[2] + 8 + 28, 0);
							}
							if (bossLegHealth[0] > 0) {
								addShotAt(bossX[2] - 1, bossY[2] + 36 + 28, 1);
							}
							if (bossLegHealth[1] > 0) {
								addShotAt(bossX[2] + 17, bossY[2] + 36 + 28, 1);
							}
							if (bossFootHealth[0] > 0) {
								addShotAt(bossX[2] - 1, bossY[2] + 63 + 32, 2);
							}
							if (bossFootHealth[1] > 0) {
								addShotAt(bossX[2] + 17, bossY[2] + 63 + 32, 2);
							}
						}
					}
				}
			}
			if (sweepCount > 0) {
				// a line sweeps down the field and destroys what it touches
				sweepTrail[0] = sweepTrail[1];
				sweepTrail[1] = sweepTrail[2];
				sweepTrail[2] = sweepY;
				sweepY += 10;
				if (sweepY > worldHeight) {
					sweepCount--;
				}
				Box laneBox = new Box();
				laneBox.x = 0;
				laneBox.y = sweepY - 1;
				laneBox.width = worldWidth;
				laneBox.height = 2;
				for (int i = 0; i < robotCapacity; i++) {
					if (robots[i].state == Actor.activeState && Collision.intersects(laneBox, robots[i].getBounds())) {
						robots[i].state = 0;
						spawnParticles(robots[i].x + 9, robots[i].y + 10);
						Robotron.score += 10;
						liveRobots--;
						killCount++;
						if (robots[i].type == 3) minionCount--;
					}
				}
				for (int i = 0; i < blastCapacity; i++) {
					if (blasts[i].state == blasts[i].activeState && Collision.intersects(laneBox, blasts[i].getBounds())) {
						blasts[i].state = 0;
						spawnParticles(blasts[i].x + 9, blasts[i].y + 10);
					}
				}
			}

			// The shield counts down and the grace period counts up; both stop at 0.
			if (shieldTimer > 0) {
				shieldTimer--;
			} else if (shieldTimer < 0) {
				shieldTimer++;
			}
			if (boostTimer > 0) {
				boostTimer--;
			}
			if (spreadTimer > 0) {
				spreadTimer--;
			}
			if (freezeTimer > 0) {
				freezeTimer--;
			}
			if (powerupCharge >= 100) {
				if (powerupActive == 0) {
					powerupActive = 1;
					// Masking with 0xFFFF makes the random value non-negative before the modulo.
					// The + 32 then keeps the pickup 32 px from the left and top; worldWidth 480
					// gives x in 32..447.
					powerupX = (Robotron.random.nextInt() & 0xFFFF) % (worldWidth - 64);
					powerupY = (Robotron.random.nextInt() & 0xFFFF) % (worldHeight - 64);
					powerupX += 32;
					powerupY += 32;
					// The type range 0..5 matches the six cases of the power-up switch.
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
				showMessage(lines);
			}
			if ((killCount >= 100000) && (Robotron.awardUnlocked[1] == false)) {
				Robotron.awardUnlocked[1] = true;
				lines[1] = "100,000 Kills!";
				showMessage(lines);
			}
			if ((killCount >= 250000) && (Robotron.awardUnlocked[2] == false)) {
				Robotron.awardUnlocked[2] = true;
				lines[1] = "250,000 Kills!";
				showMessage(lines);
			}
			if ((killCount >= 500000) && (Robotron.awardUnlocked[3] == false)) {
				Robotron.awardUnlocked[3] = true;
				lines[1] = "500,000 Kills!";
				showMessage(lines);
			}
			if ((killCount >= 750000) && (Robotron.awardUnlocked[4] == false)) {
				Robotron.awardUnlocked[4] = true;
				lines[1] = "750,000 Kills!";
				showMessage(lines);
			}
			if ((killCount >= 1000000) && (Robotron.awardUnlocked[5] == false)) {
				Robotron.awardUnlocked[5] = true;
				lines[1] = "1,000,000 Kills!";
				lines[2] = "Get it uploaded asap!";
				showMessage(lines);
			}
			frameCounter++;
			
			if (introBlink) {
				introBlink = false;
			}
			if (heroY <= -16) {
				// the hero left through the exit at the top
				Robotron.needsClear = false;
				if (Robotron.level == 13) Robotron.awardUnlocked[9] = true;
				// Normal progress unlocks at most level 10. Levels 11 to 13 come only from
				// finishing the last level.
				if ((Robotron.level < 10) && (Robotron.level >= Robotron.unlockedLevels)) {
					Robotron.unlockedLevels = Robotron.level + 1;
				}
				// With one round, reaching the exit advances the level. With several rounds, the
				// exit ends the round through handleDeath.
				if (roundCount == 1) {
					// Past the last level play wraps to level 1 in a harder mode: first the speed
					// bonus (award 6, level 11), then toughness (award 7, level 12). The
					// both-bonuses check runs before the upgrade, so award 8 and level 13 need a
					// full pass already made in the hardest mode.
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
				
					// savedState layout: 0 level, 1 health, 2 power-up charge, 3 to 5 power-up
					// slots, 6 score, 7 mode. Continue reads it back.
					Robotron.savedState[0] = Robotron.level;
					Robotron.savedState[1] = health;
					Robotron.savedState[2] = powerupCharge;
					Robotron.savedState[3] = powerupSlots[0];
					Robotron.savedState[4] = powerupSlots[1];
					Robotron.savedState[5] = powerupSlots[2];
					Robotron.savedState[6] = Robotron.score;
					// Mode 1 is plain, 2 adds the speed bonus, 3 adds speed and toughness, the
					// same values as newGameChoices[2].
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
					healthPackActive = 0;
					levelKills = 0;
					frameCounter = 0;
					minionCount = 0;
					heroX = (worldWidth >> 1) - (Robotron.heroImages[0].getWidth() >> 1);
					heroY = (worldHeight >> 1) - (Robotron.heroImages[0].getHeight() >> 1);
					heroFrame = 0;
					setDirection();
					CamX = heroX + 8 - (viewWidth >> 1);
					CamY = heroY + 9 - (viewHeight >> 1);
					clampCamera();
					spawnTimer = 0;
					spawnLimit = Robotron.startSpawnLimits[Robotron.level - 1];
					powerupActive = 0;
					powerupType = 0;
					sweepCount = 0;
					freezeTimer = 0;
					boostTimer = 0;
					shieldTimer = 0;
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
					if ((Robotron.level < 10) && (Robotron.unlockedLevels < Robotron.level + 1)) {
						Robotron.unlockedLevels = Robotron.level + 1;
					}
					handleDeath();
				}
			}
			}
		}
		if (Robotron.gameState == 4) {
			if (effectCount > 0) updateEffects();
			updateParticles();
			endScreenTimer++;
			// The end screen ignores input for 30 frames so a held fire cannot skip it. Keys
			// pressed during that time are discarded.
			if (endScreenTimer >= 30) {
				if (firePressed) {
					// Fire plays the next round until roundCount is used up, then shows the final
					// screen with the saved score.
					if (currentRound <= roundCount) {
						startRound();
					} else {
						Robotron.score = savedScore;
						Robotron.gameState = 13;
						titleOffsetX = -32;
						titleOffsetY = -32;
						heroX = (worldWidth >> 1) - 8;
						heroY = (worldHeight >> 1) - 9;
						CamX = heroX + 8 - (viewWidth >> 1);
						CamY = heroY + 9 - (viewHeight >> 1) - 3;
					}
				}
				// After the last round the extra key starts over from round 1.
				if (extraPressed && currentRound > roundCount) {
					currentRound = 1;
					resetScores();
					startRound();
				}
				clearKeys();
			} else {
				clearKeys();
			}
		}


		repaint();
		serviceRepaints();
		currentTime = System.currentTimeMillis();
		// Sleep whatever is left of a 75 ms budget, less 10 ms, but never less than 10 ms. With 20
		// ms of work the sleep is 75 - 20 - 10 = 45 ms, so frames come about every 65 ms until the
		// work passes 55 ms; after that each frame takes the work time plus 10 ms.
		long sleepTime = frameStartTime - currentTime - 10L;
		if (sleepTime < 10L) {
			sleepTime = 10L;
		}
		try {
			Thread.sleep(sleepTime);
		}
		catch (Exception e) {
		}
		// The next deadline is stamped after the sleep, so it counts from the end of this frame.
		frameStartTime = System.currentTimeMillis() + 75L;
		Thread.yield();
	}

}
