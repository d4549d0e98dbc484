import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Three-line message box that slides open around row y of the back buffer. GameCanvas drives
 * state and slideOffset and draws lines into image; state is 0 sliding in, 2 open, 1 sliding out
 * and 3 closed.
 */
public final class Dialog {

	public int state = 3;
	public int slideOffset;
	public int x, y, width, height;
	public String[] lines;
	public final Graphics backGraphics;
	public final BitmapFont font;
	public final Image image;
	public final Graphics bufferGraphics;

	public Dialog(int width, int height, Graphics backGraphics, BitmapFont font) {
		this.width = width;
		this.height = height;
		this.backGraphics = backGraphics;
		this.font = font;
		// Text rows sit at 2, 10 and 18 and the edge lines at 14 +- 14, so 29 rows hold the box.
		image = Image.createImage(width, 29);
		bufferGraphics = image.getGraphics();
		x = width >> 1;
		y = height >> 1;
	}

	/**
	 * Keeps the array itself, so a caller that edits it later changes what the box shows.
	 */
	public void show(String[] lines) {
		this.lines = lines;
		state = 0;
		slideOffset = 0;
	}
}
