import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game canvas: draws every screen of the game into an offscreen buffer, which is then
// copied to the device screen.
public final class GameCanvas extends Canvas
{

	// Offscreen buffer which is copied to the canvas graphics context	
	public Image backImage;
	public Graphics backGraphics;
	private Image background;
	private Graphics bufferGraphics;

	// Horizontal centre of the game over image
	public int gameOverX;
	// Top of the score text on small screens, above the game over image height
	public int textBaseY;

	// Centre of the screen used for text
	private int centerX;
	public int centerY;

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
	
	private int baseY;
	
	public int elapsedTicks;
	
	public boolean drawOverlay;

	private ObjectState objectState;
	
	// Further offsets added when copying the back buffer to the screen
	private int shakeY2;
	private int shakeX2;

	// X, Y viewport size, world size and scroll offset in the playfield where the map is drawn
	private int viewWidth;
	private int viewHeight;
	private int worldWidth;
	private int worldHeight;
	public static int cameraX = 0;
	public static int cameraY = 0;

	private int bulletCapacity;
	private int enemyCapacity;
	private int shotCapacity;
	private int blastCapacity;
	
	// Arrays of sprite entities
	private Bouncer[] enemies;
	private Actor[] enemies2;
	private Sprite[] shots;
	private ImageSprite[] pickups;
	
	// Order in which the enemies and bosses are drawn
	private int[] drawOrder;

	private int health;
	private int playerX;
	private int playerY;
	private int playerFrame;
	private int dirY;
	private int aimDx;
	private int aimDy;
	
	// Score of each player in a multiplayer game
	private int[] ammo;
	private int bestRound;
	
	private int batteryX;
	private int batteryY;
	private int batteryState;

	private int blinkPhase;
	
	// Number of robots destroyed during play
	public int killCount;

	private boolean shakeActive;
	
	private int particleCapacity;
	private FadingBubble[] particles;
	
	// Whether to clear the entire device screen on the next paint
	public boolean needsClear;
	
	private boolean levelLoaded;

	// Sliding help message box
	private Dialog dialog;
	private boolean dialogOpen;
	
	private boolean hideHint;
	
	// Position and visibility of the power up item
	private int itemVisible;
	private int itemX;
	private int itemY;
	
	// The width of the bar showing charge status
	private int chargeWidth;
	
	private int comboCount;

	private int lanesOn;
	private int highlight;
	private int laneY;
	private int[] flashAlpha;
	private int[] flashColors;
	
	private boolean hasEntities;

	// Width of each boss hitpoint bar
	private int[] barWidths;
	
	// Boss co-ordinates and status values
	private int[] bossShields;
	private int[] bossRecover;
	private int[] bossPhase;
	private int[] bossTimers;
	private int[] bossSpeeds;
	
	private int bossIndex;

	private int[] ringRadius;
	private int[] ringAngle;
	private int[] ringSpeed;
	
	private int activeIndex;

	private static int bonusFrames = 0;
	private static int bonusAnim = 0;
	private static int bossAnimFrame = 0;

	private int cycleCount;
	private boolean cycling;
	
	private int[] jumpTable;
	private int[][] frameOffsetsX;
	private int[][] frameOffsetsY;
	private int[] animSpeeds;
	private int[] animSpeedsAlt;
	
	// Size and colour of the damage rectangle of each boss part type
	public static int[] hitWidths = { 6, 6, 6, 8, 6, 1 };
	public static int[] hitHeights = { 7, 7, 6, 7, 6, 1 };	
	public static int[] hitColors = { 0xFEFE00, 0xDC3F20, 0x8C8C8B, 0xFFBF00, 0x8C8C8B, 0x000000 };

	private int[][] bossTrail;

	// Visible extents used to skip sprites that are off screen
	private int minY;
	private int maxY;
	private int minX;
	private int maxX;

	// Index of current page of help
	private int helpPage;
	
	private int deathPhase;
	
	private int particleCount;
	
	// Colours of the light strip along the arena edges
	private static int[] palette = { 0x77CC, 0x77CCFF, 0x77CC, 0x00CC };
	private int frameCount;
		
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
			
			// The font is shared by every screen, so each drawOverlay = true must be matched by a
			// reset to false, or later text keeps the overlay style.
			Robotron.font.drawOverlay = true;
			Robotron.font.drawText("Use Sound?", centerX, centerY + 10, g2);
			Robotron.font.drawText("* - Yes", centerX, centerY + 25, g2);
			Robotron.font.drawText("# - No", centerX, centerY + 35, g2);
			Robotron.font.drawOverlay = false;
			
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
				// For shots, width holds the vertical position and y the horizontal one, matching
				// the draw call below.
				if((shots[i].width > minY && shots[i].width < maxY) &&
				(shots[i].y > minX && shots[i].y < maxX))
				{
					if (shots[i].height == shots[i].speed)
					g2.drawImage(shots[i].image, shots[i].y-cameraX, shots[i].width- cameraY, Graphics.LEFT|Graphics.TOP);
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
								drawShadow(g2, enemies2[drawOrder[i]].x + 17, enemies2[drawOrder[i]].y+5);
							else if(onSurface==1||onSurface==2)
								drawShadow(g2, enemies2[drawOrder[i]].x + 9, enemies2[drawOrder[i]].y);
							else if(onSurface==4)
								drawShadow(g2, enemies2[drawOrder[i]].x + 17, enemies2[drawOrder[i]].y);
							else if(onSurface==6)
								drawShadow(g2, enemies2[drawOrder[i]].x + 12, enemies2[drawOrder[i]].y);
								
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
						
						// The shadows sit 4 pixels lower while the boss is cycling or once
						// cycleCount reaches 4.
						if(!cycling &&cycleCount<4)
						{
							drawShadow(g2, (bossShields[2] - 1)+8, enemies2[(enemyCapacity + 2)].y+5);
							drawShadow(g2, (bossShields[2] + 17)+8, enemies2[(enemyCapacity + 2)].y+5);						
						}
						else
						{						
							drawShadow(g2, (bossShields[2] - 1)+8, enemies2[(enemyCapacity + 2)].y+9);
							drawShadow(g2, (bossShields[2] + 17)+8, enemies2[(enemyCapacity + 2)].y+9);						
						} 
						
						
						// jumpTable is indexed only while cycleCount is below 4, which keeps the
						// index within its entries.
						if (bossSpeeds[2] == activeIndex && cycleCount<4)
							yy=yy+jumpTable[cycleCount];
						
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
									// Part types 3 and 5 emit particles while the boss cycles, 8
									// pixels right and 25 down from the part offset.
									if(Robotron.partWidths[Robotron.level-1] == 3 || Robotron.partWidths[Robotron.level-1] == 5)
									{
										if(cycling==true)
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
										if(cycling==true)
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
									if((Robotron.partFlags[Robotron.level-1] == 4 || (Robotron.partLeftX[Robotron.level-1] == 1)||(Robotron.partLeftX[Robotron.level-1] == 2)))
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
								// cycleCount 0 or above 3 draws the part whole. Values 1 and 3
								// shift it 3 pixels, and 2 shifts it 6.
								if((cycleCount>3||cycleCount==0))	
								{
									g2.drawImage(im, xx + pX, yy + pY + oY, Graphics.LEFT | Graphics.TOP);
									if (bossTimers[2] < bossRecover[2] )
									{
										// Draw highlight
										g2.fillRect(xx + pX + w, yy + pY + ww, oC, dY);
									}
								}
								
								if((cycleCount==1)||(cycleCount==3))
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
						
								if (cycleCount == 2)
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
					
						// The extra overlay image is offset by the shared static bonusFrames and
						// bonusAnim values.
						if (bossIndex > 0)
						g2.drawImage(Robotron.bossImages[6], xx + bonusFrames, yy + bonusAnim, Graphics.LEFT | Graphics.TOP);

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
				drawShadow(g2, playerX + 8, playerY + 28);				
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
				drawShadow(g2, playerX + 8, playerY + 28);				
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
						
					if(Collision.overlaps(bb, getEntityBounds(index)))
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
											
					if(Collision.overlaps(bb, getPlayerBox()))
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
												
			// outlined is shared font state, reset right after the level label.
			Robotron.font.outlined=true;		
			Robotron.font.drawText("L" + Robotron.level, viewWidth - 33, 23, g2);	
			Robotron.font.outlined=false;		
								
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
				
				state.font.drawOverlay = true;
			
					
				state.font.drawText(state.lines[0], state.x, 2, state.bufferGraphics);
				state.font.drawText(state.lines[1], state.x, 10, state.bufferGraphics);
				state.font.drawText(state.lines[2], state.x, 18, state.bufferGraphics);
				
				state.bufferGraphics.setColor(0xffffff);
				state.bufferGraphics.fillRect(0,14-state.slideOffset,state.width,1);
				state.bufferGraphics.fillRect(0,14+state.slideOffset,state.width,1);
						
				state.font.drawOverlay = false;
				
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
			
			Robotron.font.drawOverlay = true;	
			Robotron.font.drawText("Design, Code, GFX:", centerX, (centerY) - 10, g2);
			Robotron.font.drawText("Alex Moreno", centerX, (centerY) - 1, g2);
			Robotron.font.drawText("Robots: Sam",centerX, (centerY) + 14, g2);
			Robotron.font.drawText("Sound: Tonewright",centerX, (centerY) + 29, g2);
			Robotron.font.drawText("Copyright 2007",centerX, (centerY) + 45, g2);
			Robotron.font.drawText("www.arcadesite.example",centerX, (centerY) + 55, g2);
			Robotron.font.drawOverlay = false;
			
		}
		
		// Prize promotion screen
		if(Robotron.gameState==22)
		{
			drawBackground(g2);
			Robotron.font.drawOverlay = true;	
			Robotron.font.drawText("Kill One Million", centerX, (centerY) - 10, g2);
			Robotron.font.drawText("Robots to win a phone!", centerX, (centerY) - 1, g2);
			Robotron.font.drawText("Full Terms and", centerX, (centerY) + 14, g2);
			Robotron.font.drawText("Conditions at:", centerX, (centerY) + 24, g2);
			Robotron.font.drawText("www.arcadesite.example", centerX, (centerY) + 39, g2);
			Robotron.font.drawText("Good Luck!", centerX, (centerY) + 55, g2);
			Robotron.font.drawOverlay = false;	
			
		}		
		
		// Help pages
		if(Robotron.gameState==11)
		{
			drawBackground(g2);
			Robotron.font.drawOverlay = true;
			
			// Help pages are laid out 10 pixels higher. This shift must stay paired with the += 10
			// below, or centerY drifts on every paint.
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
			Robotron.font.drawOverlay = false;	
			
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
			g2.drawImage(Robotron.gameOverImage, gameOverX , 45, Graphics.TOP | Graphics.HCENTER);
			
			// Full score board on taller screens
			if (Robotron.screenHeight >= 128)
			{
			Robotron.font.drawOverlay = true;							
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
			Robotron.font.drawOverlay = false;	
			}
			else
			{
			// On shorter screens, text starts below the game over image, at textBaseY plus its
			// height.
			int yPos=textBaseY + Robotron.gameOverImage.getHeight();
			Robotron.font.drawOverlay = true;					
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
			Robotron.font.drawOverlay = false;	
			}									
						 
			// Draw kill count
			Robotron.font.drawText("K: " + killCount, (1) , (viewHeight - 9), g2);	
		}
		
		if(Robotron.gameState==14)
		{		
		
		drawBackground(g2);
		Robotron.font.drawOverlay = true;
		Robotron.font.drawText("Uploading...", centerX, centerY , g2);
		Robotron.font.drawOverlay = false;
				
		}
					
		// The button image appears on every state except 3, 17, 14 and 9. In play it appears only
		// when dialog.state is 2 and the hint is not hidden.
		if((Robotron.gameState!=3 && Robotron.gameState!=17 && Robotron.gameState!=14 && Robotron.gameState!=9)||
		(Robotron.gameState==3 && dialog.state==2 && !hideHint))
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
				
		if(deathPhase>0)
		{
			// deathPhase is 1-based, so skullImages is read at deathPhase - 1. The skull sits left
			// of the hash key image at the bottom right.
			g2.drawImage(
				Robotron.skullImages[deathPhase-1],
				( viewWidth- (Robotron.skullImages[deathPhase-1].getWidth()+1)-Robotron.hashImage.getWidth()),
				( viewHeight - (Robotron.skullImages[deathPhase-1].getHeight()+1)),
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
		g.drawImage(backImage, shakeX+shakeX2, shakeY+shakeY2, Graphics.TOP | Graphics.LEFT);
		
	}

}
