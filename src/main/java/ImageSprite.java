/*
 * Holds an image with a position and counters; getBounds uses x, y as the top-left corner.
 */
import javax.microedition.lcdui.Image;

public final class ImageSprite {

	public int activeState = 1, centerY = 0, x = 0, y = 0, state = 0, fuse = 0, duration = 100;
	public Image image;

	public ImageSprite() {
		this.x = 0;
		this.y = 0;
		state = 0;
	}

	public final Box getBounds() {
		Box box = new Box();
		box.x = x;
		box.y = y;
		box.width = image.getWidth();
		box.height = image.getHeight();
		return box;
	}
}
