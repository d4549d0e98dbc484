/**
 * One row of the portal menu: the label MenuCanvas draws and the action GameApp.selectEntry
 * carries out.
 */
public final class MenuEntry {

	private final String label;
	private final String action;

	public MenuEntry(String label, String action) {

		this.label = label;
		this.action = action;
	}

	public final String getLabel() {
		return label;
	}

	public final String getAction() {
		return action;
	}
}
