/**
 * Created once by the GameCanvas constructor; it holds no state.
 */
public final class Loader {

	public Loader() {
	}
}
