/**
 * Holds a public visible flag and private geometry fields without accessors.
 */
public final class ObjectState {

	public ObjectState() {
	}

	private int x = 0, y = 0, width = 0, height = 0, originX = 0, originY = 0, frameCount = 0;
	public boolean visible = false;
}
