/*
 * Moves a figure toward a target point on each moveTo call, using the movement style picked by
 * moveMode, and draws it from the frame images given to setFrames or setFramesAndSpeed, shifted by
 * GameCanvas.cameraX and cameraY. The static activeState is shared by every instance, and draw
 * paints only figures whose state equals it. takeDamage lowers life and clears state once life
 * runs out. getBounds and draw both treat x, y as the bottom-left anchor of the image. draw picks
 * a colour row from Robotron's per-level tables using type and Robotron.level, and in the normal
 * modes it indexes them with the animIndex that advanceAnim cycles.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Moving figure that steps toward a target in a way chosen by moveMode and draws itself relative to
 * the GameCanvas camera.
 */
public final class Actor {

	public static int activeState = 1;
	public static int counter = 0;
	public int x = 0, y = 0, state = 0;
	private int speed = 2, life = 2;
	public int offsetX = 0, offsetY = 0;
	private int maxOffset = 28, speeds[] = {2, 1, 3}, lives[] = {1, 2, 2};
	public int type = 0, animIndex = 0;
	private int facingUp = 0;
	private Image frames[] = new Image[8];
	public int moveMode = 0;
	/**
	 * targetX and targetY hold the point actually chased, which in moveModes 0, 1 and 4 can differ
	 * from the latest moveTo arguments; resetTime is how many moveMode 1 calls pass before a new
	 * target is taken.
	 */
	private int resetTime = 100, timer = 0, targetX = 0, targetY = 0, dirX = 0, dirY = 0,
			hopPhase = 0, hopTimer = 0;

	public Actor() {
		x = 0;
		y = 0;
		state = 0;
		animIndex = 0;
		facingUp = 0;
	}

	/**
	 * Resets animation and offsets; speed and life become speeds[0] and lives[0], i.e. 2 and 1.
	 */
	public final void setFrames(Image[] frames, int x) {
		// Leaves x, y, dirX, dirY and the hop counters as they were, unlike setFramesAndSpeed.
		this.frames = frames;
		this.speed = this.speeds[0];
		this.life = this.lives[0];
		type = 0;
		animIndex = 0;
		timer = 0;
		offsetX = 0;
		offsetY = 0;
	}

	public final void setFramesAndSpeed(Image[] frames, int type, int speed, int life) {
		this.frames = frames;
		this.speed = speed;
		this.life = life;
		this.type = type;
		animIndex = 0;
		timer = 0;
		offsetX = 0;
		offsetY = 0;
		dirX = 0;
		dirY = 0;
		// Clearing hopPhase and hopTimer makes the next moveMode 4 call pick a fresh direction
		// toward the new target.
		hopPhase = 0;
		hopTimer = 0;
	}

	/**
	 * Returns true once life reaches 0 or below, and sets state to 0 at that point.
	 */
	public final boolean takeDamage(int damage) {
		// life is not clamped, so it can drop below 0, and every later call returns true again.
		this.life -= damage;
		if (this.life <= 0) {
			state = 0;
			return true;
		}
		return false;
	}

	public final void moveTo(int targetX, int targetY) {
		// In moveMode 4, with phase and timer both 0, it fixes a direction toward the target. It then
		// moves speed pixels per call while the timer goes from 1 to 5, then steps hopPhase
		// through 1 to 4, one call each, before starting over.
		if (moveMode == 4) {

			if (hopPhase == 0 && hopTimer == 0) {
				this.targetX = targetX;
				this.targetY = targetY;
				dirX = 0;
				dirY = 0;
				if (this.targetX > x) {
					dirX = 1;
				}
				if (this.targetX < x) {
					dirX = -1;
				}
				if (this.targetY > y) {
					dirY = 1;
					// facingUp follows the vertical direction: 1 when moving up, 0 when moving
					// down.
					facingUp = 0;
				}
				if (this.targetY < y) {
					dirY = -1;
					facingUp = 1;
				}
				hopTimer++;
			} else if (hopTimer < 6) {
				x = x + (speed * dirX);
				y = y + (speed * dirY);
				hopTimer++;
			} else {
				hopPhase++;
				if (hopPhase > 4) {
					hopPhase = 0;
					hopTimer = 0;
				}
			}
		} else if (moveMode == 3) {

			// offsetX and offsetY act as a velocity that grows by 1 per call toward the target, up
			// to ±28, and the position moves a quarter of it; e.g. after 8 calls chasing right,
			// offsetX is 8 and x grows by 2 per call, at most 7. Integer division means offsets
			// from -3 to 3 move nothing.
			this.targetX = targetX;
			this.targetY = targetY;
			if (x < targetX) {
				offsetX++;
				if (offsetX > maxOffset) {
					offsetX = maxOffset;
				}
			} else if (x > targetX) {
				offsetX--;
				if (offsetX < -maxOffset) {
					offsetX = -maxOffset;
				}
			}
			if (y < targetY) {
				offsetY++;
				if (offsetY > maxOffset) {
					offsetY = maxOffset;
				}
			} else if (y > targetY) {
				offsetY--;
				if (offsetY < -maxOffset) {
					offsetY = -maxOffset;
				}
			}
			x = x + (offsetX / 4);
			y = y + (offsetY / 4);
		} else {
			// moveMode 2 chases the caller's point on every call, moveMode 1 refreshes it only now
			// and then, and moveMode 0 (or any other value) never updates the target, so it heads
			// for whatever point was last stored, 0,0 at first.
			if (moveMode == 2) {
				this.targetX = targetX;
				this.targetY = targetY;
			} else if (moveMode == 1) {

				// timer starts at 0, so the first moveMode 1 call takes the target at once; after
				// that the old target is kept for 100 calls unless the figure gets within 2 pixels
				// of it on both axes.
				timer--;
				if (timer <= 0 || (Math.abs(x - this.targetX) < 3 && Math.abs(y - this.targetY) < 3)) {
					timer = resetTime;
					this.targetX = targetX;
					this.targetY = targetY;
				}
			}
			// Each axis moves a whole speed step, and the second test on each axis sees the value
			// the first one has just changed.
			if (this.targetX < x) {
				x = x - speed;
			}
			if (this.targetX > x){
				x += speed;
			}
			if (this.targetY < y) {
				y -= speed;
				// moveMode 3 never touches facingUp, so the figure keeps whatever the last other
				// mode set.
				facingUp = 1;
			}
			if (this.targetY > y) {
				y += speed;
				facingUp = 0;
			}
		}
	}

	public final Box getBounds() {
		// Because x, y is the bottom-left anchor used by draw, the top edge is y minus the image
		// height; the first frame's size is used whatever animIndex is.
		Box box = new Box();
		box.x = x;
		box.width = frames[0].getWidth();
		box.height = frames[0].getHeight();
		box.y = y - box.height;
		return box;
	}

	public final void advanceAnim() {
		animIndex++;
		// Cycles through 0..3, so frames needs at least four images outside moveMode 4.
		if (animIndex == 4) {
			animIndex = 0;
		}
	}

	public final void draw(Graphics g) {
		// Draws only on ticks where state equals the shared activeState.
		if (state == activeState) {
			int colorIndex = -1;
			// The per-level tables hold 1-based indexes; colorIndex stays -1 for any other type.
			if (type == 0) {
				colorIndex = Robotron.robot0Types[Robotron.level - 1] - 1;
			}
			if (type == 1) {
				colorIndex = Robotron.robot1Types[Robotron.level - 1] - 1;
			}
			if (type == 2) {
				colorIndex = Robotron.robot2Types[Robotron.level - 1] - 1;
			}
			// moveMode 4 always draws frames[0] and shows the hop by shifting the image by
			// hopPhase: phase 0 raises the whole image 3 pixels, and later phases push it down.
			if (moveMode == 4) {

				if (hopPhase == 0) {
					g.drawImage(frames[0], x - GameCanvas.cameraX, y - GameCanvas.cameraY - 3, Graphics.LEFT | Graphics.BOTTOM);
					if (facingUp == 1) {
						// Unlike the normal branch, this one does not test colorIndex, so a
						// moveMode 4 figure facing up needs type 0, 1 or 2.
						g.setColor(GameCanvas.hitColors[colorIndex]);
						g.fillRect(x - GameCanvas.cameraX + Robotron.robotHitOffsetsX[colorIndex][0],
								y - GameCanvas.cameraY + Robotron.robotHitOffsetsY[colorIndex][0] - 3 - frames[0].getHeight(),
								GameCanvas.hitWidths[colorIndex], GameCanvas.hitHeights[colorIndex]);
					}
				}
				if (hopPhase == 1 || hopPhase == 4) {

					// The bottom six rows stay at the anchor while everything above them is drawn
					// 3 pixels lower and cut off at the bottom, so the figure looks squashed;
					// phases 2 and 3 do the same with 6 pixels.
					g.setClip(x - GameCanvas.cameraX, y - GameCanvas.cameraY - frames[0].getHeight(), frames[0].getWidth(), frames[0].getHeight() - 6);
					g.drawImage(frames[0], x - GameCanvas.cameraX, y - GameCanvas.cameraY + 3, Graphics.LEFT | Graphics.BOTTOM);
					g.setClip(x - GameCanvas.cameraX, y - GameCanvas.cameraY - 6, frames[0].getWidth(), 6);
					g.drawImage(frames[0], x - GameCanvas.cameraX, y - GameCanvas.cameraY, Graphics.LEFT | Graphics.BOTTOM);
					// Resets the clip to the whole screen so that later drawing is not confined to
					// this sprite.
					g.setClip(0, 0, Robotron.screenWidth, Robotron.screenHeight);
					if (facingUp == 1) {
						g.setColor(GameCanvas.hitColors[colorIndex]);
						g.fillRect(x - GameCanvas.cameraX + Robotron.robotHitOffsetsX[colorIndex][0],
								y - GameCanvas.cameraY + Robotron.robotHitOffsetsY[colorIndex][0] + 3 - frames[0].getHeight(),
								GameCanvas.hitWidths[colorIndex], GameCanvas.hitHeights[colorIndex]);
					}
				}
				if (hopPhase == 2 || hopPhase == 3) {

					g.setClip(x - GameCanvas.cameraX, y - GameCanvas.cameraY - frames[0].getHeight(), frames[0].getWidth(), frames[0].getHeight() - 6);
					g.drawImage(frames[0], x - GameCanvas.cameraX, y - GameCanvas.cameraY + 6, Graphics.LEFT | Graphics.BOTTOM);
					g.setClip(x - GameCanvas.cameraX, y - GameCanvas.cameraY - 6, frames[0].getWidth(), 6);
					g.drawImage(frames[0], x - GameCanvas.cameraX, y - GameCanvas.cameraY, Graphics.LEFT | Graphics.BOTTOM);
					g.setClip(0, 0, Robotron.screenWidth, Robotron.screenHeight);
					if (facingUp == 1) {
						g.setColor(GameCanvas.hitColors[colorIndex]);
						g.fillRect(x - GameCanvas.cameraX + Robotron.robotHitOffsetsX[colorIndex][0],
								y - GameCanvas.cameraY + Robotron.robotHitOffsetsY[colorIndex][0] + 6 - frames[0].getHeight(),
								GameCanvas.hitWidths[colorIndex], GameCanvas.hitHeights[colorIndex]);
					}
				}
				// moveTo sets hopPhase back to 0 on the call that takes it to 5, so this branch
				// only runs if draw sees a value of 5 or more.
				if (hopPhase >= 5) {

					g.drawImage(frames[0], x - GameCanvas.cameraX, y - GameCanvas.cameraY, Graphics.LEFT | Graphics.BOTTOM);
					if (facingUp == 1) {
						g.setColor(GameCanvas.hitColors[colorIndex]);
						g.fillRect(x - GameCanvas.cameraX + Robotron.robotHitOffsetsX[colorIndex][0],
								y - GameCanvas.cameraY + Robotron.robotHitOffsetsY[colorIndex][0] - frames[0].getHeight(),
								GameCanvas.hitWidths[colorIndex], GameCanvas.hitHeights[colorIndex]);
					}
				}
			} else {
				// Frame and hit-offset column both follow animIndex, so each colour row in
				// Robotron's offset tables needs at least four entries.
				g.drawImage(frames[animIndex], x - GameCanvas.cameraX, y - GameCanvas.cameraY, Graphics.LEFT | Graphics.BOTTOM);
				if (facingUp == 1 && colorIndex > -1) {
					g.setColor(GameCanvas.hitColors[colorIndex]);
					g.fillRect(x - GameCanvas.cameraX + Robotron.robotHitOffsetsX[colorIndex][animIndex],
							y - GameCanvas.cameraY + Robotron.robotHitOffsetsY[colorIndex][animIndex] - frames[animIndex].getHeight(),
							GameCanvas.hitWidths[colorIndex], GameCanvas.hitHeights[colorIndex]);
				}
			}
		}
	}
}
