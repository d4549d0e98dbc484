import javax.microedition.lcdui.Image;

/**
 * Plain data holder; defaults such as speed 3 and maxLife 10 apply until callers overwrite
 * them.
 */
public final class Sprite {

	public int activeState = 1,
			y = 0,
			x = 0,
			width = 0,
			state = 0,
			dirX = 0,
			dirY = 0,
			speed = 3,
			life = 0,
			maxLife = 10,
			power = 1;
	public Image image;

	public Sprite() {
		x = 0;
		width = 0;
		state = 0;
		dirX = 0;
		dirY = 0;
	}
}
