/*
 * Draws text from a single font sheet image laid out as a grid of 8×8 glyph cells. load maps each
 * byte of a character list to the next cell in row-major order. drawText then clips to one cell
 * per character and draws the whole sheet shifted so that the cell lands at the pen position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	private Image fontImage;
	private int glyphX[] = new int[256];
	private int glyphY[] = new int[256];
	private boolean uppercase = true;
	public boolean centered = false;
	public boolean rightAligned = false;
	public int glyphWidth = 0;
	private int glyphHeight = 0;
	public int charSpacing = 0;

	public final void load(String chars, Image fontImage, int glyphWidth, int glyphHeight, boolean uppercase) {
		int charCode = 0, columns = 0, column = 0, x = 0, y = 0;
		this.fontImage = fontImage;
		// The uppercase and glyph-size arguments are replaced by true and 8×8, so every sheet must
		// use 8-pixel cells.
		this.uppercase = true;
		glyphWidth = this.glyphWidth = 8;
		this.charSpacing = glyphWidth;
		glyphWidth = this.glyphHeight = 8;

		byte[] bs = chars.getBytes();
		columns = fontImage.getWidth() / glyphWidth;
		// Bytes missing from chars keep cell 0,0, so they draw the sheet's first glyph.
		for (int i = 0; i < 256; i++) {
			this.glyphX[i] = 0;
			this.glyphY[i] = 0;
		}
		for (int i = 0; i < bs.length; i++) {
			charCode = (char) bs[i];
			charCode &= 0xff;
			this.glyphX[charCode] = x;
			this.glyphY[charCode] = y;
			// E.g. a 128-pixel-wide sheet gives 16 columns, so the 17th character maps to x 0, y
			// 8.
			if (++column >= columns) {
				x = 0;
				column = 0;
				y += glyphWidth;
			} else {
				x += this.glyphWidth;
			}
		}
	}

	public final void drawText(String text, int x, int y, Graphics g) {

		int clipX = g.getClipX(),
				clipY = g.getClipY(),
				clipW = g.getClipWidth(),
				clipH = g.getClipHeight();
		int posX = x;
		if (uppercase) {
			text = text.toUpperCase();
		}
		byte[] bs = text.getBytes();
		if (centered) {
			// E.g. 5 characters at spacing 8 shift the start 20 pixels left; with both flags set,
			// both shifts apply.
			posX -= bs.length * charSpacing >> 1;
		}
		if (rightAligned) {
			posX -= bs.length * charSpacing;
		}
		int i = 0;
		for (; i < bs.length; i++) {
			char c = (char) bs[i];
			int charCode = c;
			charCode &= 255;
			g.setClip(posX, y, glyphWidth, glyphHeight);
			g.drawImage(fontImage, posX - glyphX[charCode], y - glyphY[charCode],
					Graphics.LEFT | Graphics.TOP);
			posX += charSpacing;
		}

		// Restores the caller's clip, which each glyph overwrote.
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
