/**
 * Holds a rectangle's x, y, width and height as public fields.
 */
public final class Box {
	public int x, y, width, height;

	public Box() {
	}

	public Box(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
