/**
 * Overlap test for the axis-aligned boxes of the game objects.
 */
public final class Collision {

	public Collision() {
	}

	/**
	 * True when the two boxes overlap; boxes that only touch at an edge or corner do not.
	 */
	public static boolean intersects(Box a, Box b) {
		return a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height
				&& b.y < a.y + a.height;
	}
}
