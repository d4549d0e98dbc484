import javax.microedition.lcdui.Image;

/**
 * Plain data holder; defaults such as frameCount 3 and maxFrames 10 apply until callers overwrite
 * them.
 */
public final class Sprite {

	public int speed = 1,
			x = 0,
			y = 0,
			width = 0,
			height = 0,
			frame = 0,
			delay = 0,
			frameCount = 3,
			spacing = 0,
			maxFrames = 10,
			loops = 1;
	public Image image;

	public Sprite() {
		y = 0;
		width = 0;
		height = 0;
		frame = 0;
		delay = 0;
	}
}
