import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Moving figure that steps toward a target in a way chosen by state and draws itself relative to
 * the GameCanvas camera.
 */
public final class Actor {

	public static int frameDelay = 1;
	public static int counter = 0;
	public int x = 0, y = 0, frameTimer = 0;
	private int speed = 2, life = 2;
	public int offsetX = 0, offsetY = 0;
	private int maxOffset = 28, speedX[] = {2, 1, 3}, speedY[] = {1, 2, 2};
	public int mode = 0, animIndex = 0;
	private int facingLeft = 0;
	private Image frames[] = new Image[8];
	public int state = 0;
	private int resetTime = 100, timer = 0, targetX = 0, targetY = 0, dirX = 0, dirY = 0,
			attackPhase = 0, attackTimer = 0;

	public Actor() {
		x = 0;
		y = 0;
		frameTimer = 0;
		animIndex = 0;
		facingLeft = 0;
	}

	/**
	 * Resets animation and offsets; speed and life become speedX[0] and speedY[0], i.e. 2 and 1.
	 */
	public final void setFrames(Image[] frames, int x) {
		this.frames = frames;
		this.speed = this.speedX[0];
		this.life = this.speedY[0];
		mode = 0;
		animIndex = 0;
		timer = 0;
		offsetX = 0;
		offsetY = 0;
	}

	public final void setFramesAndSpeed(Image[] frames, int mode, int speed, int life) {
		this.frames = frames;
		this.speed = speed;
		this.life = life;
		this.mode = mode;
		animIndex = 0;
		timer = 0;
		offsetX = 0;
		offsetY = 0;
		dirX = 0;
		dirY = 0;
		attackPhase = 0;
		attackTimer = 0;
	}

	/**
	 * Returns true once life reaches 0 or below, and restarts frameTimer at that point.
	 */
	public final boolean takeDamage(int damage) {
		this.life -= damage;
		if (this.life <= 0) {
			frameTimer = 0;
			return true;
		}
		return false;
	}

	public final void moveTo(int targetX, int targetY) {
		// In state 4, with phase and timer both 0, it fixes a direction toward the target. It then
		// moves speed pixels per call while the timer goes from 1 to 5, then steps attackPhase
		// through 1 to 4, one call each, before starting over.
		if (state == 4) {

			if (attackPhase == 0 && attackTimer == 0) {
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
					// facingLeft follows the vertical direction: 1 when moving up, 0 when moving
					// down.
					facingLeft = 0;
				}
				if (this.targetY < y) {
					dirY = -1;
					facingLeft = 1;
				}
				attackTimer++;
			} else if (attackTimer < 6) {
				x = x + (speed * dirX);
				y = y + (speed * dirY);
				attackTimer++;
			} else {
				attackPhase++;
				if (attackPhase > 4) {
					attackPhase = 0;
					attackTimer = 0;
				}
			}
		} else if (state == 3) {

			// Offsets grow by 1 per call up to ±28 and the move is offset / 4, so steps ramp from
			// 0 to 7 pixels; offsets below 4 move nothing.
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
			if (state == 2) {
				this.targetX = targetX;
				this.targetY = targetY;
			} else if (state == 1) {

				timer--;
				// State 1 picks a new target every resetTime (100) calls, or once within 2 pixels
				// of the current one.
				if (timer <= 0 || (Math.abs(x - this.targetX) < 3 && Math.abs(y - this.targetY) < 3)) {
					timer = resetTime;
					this.targetX = targetX;
					this.targetY = targetY;
				}
			}
			// Each check sees x already moved, so when the target is closer than speed a step can
			// be undone in the same call.
			if (this.targetX < x) {
				x = x - speed;
			}
			if (this.targetX > x){
				x += speed;
			}
			if (this.targetY < y) {
				y -= speed;
				facingLeft = 1;
			}
			if (this.targetY > y) {
				y += speed;
				facingLeft = 0;
			}
		}
	}

	public final Box getBounds() {
		Box box = new Box();
		box.x = x;
		// Uses frames[0] size. y is the bottom edge because frames are drawn bottom-anchored, so
		// the box top is y - height.
		box.width = frames[0].getWidth();
		box.height = frames[0].getHeight();
		box.y = y - box.height;
		return box;
	}

	public final void advanceAnim() {
		animIndex++;
		// Cycles through 0..3, so frames needs at least four images outside state 4.
		if (animIndex == 4) {
			animIndex = 0;
		}
	}

	public final void draw(Graphics g) {
		// Draws only on ticks where frameTimer equals the shared frameDelay.
		if (frameTimer == frameDelay) {
			int colorIndex = -1;
			// The per-level tables hold 1-based indexes; colorIndex stays -1 for any other mode.
			if (mode == 0) {
				colorIndex = Robotron.robot0Types[Robotron.level - 1] - 1;
			}
			if (mode == 1) {
				colorIndex = Robotron.robot1Types[Robotron.level - 1] - 1;
			}
			if (mode == 2) {
				colorIndex = Robotron.robot2Types[Robotron.level - 1] - 1;
			}
			if (state == 4) {

				if (attackPhase == 0) {
					g.drawImage(frames[0], x - GameCanvas.cameraX, y - GameCanvas.cameraY - 3, Graphics.LEFT | Graphics.BOTTOM);
					if (facingLeft == 1) {
						g.setColor(GameCanvas.hitColors[colorIndex]);
						g.fillRect(x - GameCanvas.cameraX + Robotron.robotHitOffsetsX[colorIndex][0],
								y - GameCanvas.cameraY + Robotron.robotHitOffsetsY[colorIndex][0] - 3 - frames[0].getHeight(),
								GameCanvas.hitWidths[colorIndex], GameCanvas.hitHeights[colorIndex]);
					}
				}
				// The upper part is drawn shifted down while the bottom 6 pixels stay put. This
				// squashes the sprite by 3 pixels here and by 6 in phases 2 and 3.
				if (attackPhase == 1 || attackPhase == 4) {

					g.setClip(x - GameCanvas.cameraX, y - GameCanvas.cameraY - frames[0].getHeight(), frames[0].getWidth(), frames[0].getHeight() - 6);
					g.drawImage(frames[0], x - GameCanvas.cameraX, y - GameCanvas.cameraY + 3, Graphics.LEFT | Graphics.BOTTOM);
					g.setClip(x - GameCanvas.cameraX, y - GameCanvas.cameraY - 6, frames[0].getWidth(), 6);
					g.drawImage(frames[0], x - GameCanvas.cameraX, y - GameCanvas.cameraY, Graphics.LEFT | Graphics.BOTTOM);
					// The clip is reset to the full screen, not to the caller's clip.
					g.setClip(0, 0, Robotron.screenWidth, Robotron.screenHeight);
					if (facingLeft == 1) {
						g.setColor(GameCanvas.hitColors[colorIndex]);
						g.fillRect(x - GameCanvas.cameraX + Robotron.robotHitOffsetsX[colorIndex][0],
								y - GameCanvas.cameraY + Robotron.robotHitOffsetsY[colorIndex][0] + 3 - frames[0].getHeight(),
								GameCanvas.hitWidths[colorIndex], GameCanvas.hitHeights[colorIndex]);
					}
				}
				if (attackPhase == 2 || attackPhase == 3) {

					g.setClip(x - GameCanvas.cameraX, y - GameCanvas.cameraY - frames[0].getHeight(), frames[0].getWidth(), frames[0].getHeight() - 6);
					g.drawImage(frames[0], x - GameCanvas.cameraX, y - GameCanvas.cameraY + 6, Graphics.LEFT | Graphics.BOTTOM);
					g.setClip(x - GameCanvas.cameraX, y - GameCanvas.cameraY - 6, frames[0].getWidth(), 6);
					g.drawImage(frames[0], x - GameCanvas.cameraX, y - GameCanvas.cameraY, Graphics.LEFT | Graphics.BOTTOM);
					g.setClip(0, 0, Robotron.screenWidth, Robotron.screenHeight);
					if (facingLeft == 1) {
						g.setColor(GameCanvas.hitColors[colorIndex]);
						g.fillRect(x - GameCanvas.cameraX + Robotron.robotHitOffsetsX[colorIndex][0],
								y - GameCanvas.cameraY + Robotron.robotHitOffsetsY[colorIndex][0] + 6 - frames[0].getHeight(),
								GameCanvas.hitWidths[colorIndex], GameCanvas.hitHeights[colorIndex]);
					}
				}
				if (attackPhase >= 5) {

					g.drawImage(frames[0], x - GameCanvas.cameraX, y - GameCanvas.cameraY, Graphics.LEFT | Graphics.BOTTOM);
					if (facingLeft == 1) {
						g.setColor(GameCanvas.hitColors[colorIndex]);
						g.fillRect(x - GameCanvas.cameraX + Robotron.robotHitOffsetsX[colorIndex][0],
								y - GameCanvas.cameraY + Robotron.robotHitOffsetsY[colorIndex][0] - frames[0].getHeight(),
								GameCanvas.hitWidths[colorIndex], GameCanvas.hitHeights[colorIndex]);
					}
				}
			} else {
				g.drawImage(frames[animIndex], x - GameCanvas.cameraX, y - GameCanvas.cameraY, Graphics.LEFT | Graphics.BOTTOM);
				if (facingLeft == 1 && colorIndex > -1) {
					g.setColor(GameCanvas.hitColors[colorIndex]);
					g.fillRect(x - GameCanvas.cameraX + Robotron.robotHitOffsetsX[colorIndex][animIndex],
							y - GameCanvas.cameraY + Robotron.robotHitOffsetsY[colorIndex][animIndex] - frames[animIndex].getHeight(),
							GameCanvas.hitWidths[colorIndex], GameCanvas.hitHeights[colorIndex]);
				}
			}
		}
	}
}
