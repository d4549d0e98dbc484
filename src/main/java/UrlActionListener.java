/*
 * Passes the stored URL and name to GameApp.openUrl whenever any command fires on the item,
 * whatever the command or item.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class UrlActionListener implements ItemCommandListener {

	private final String url;
	private final String name;
	private final GameApp owner;

	public UrlActionListener(GameApp owner, String url, String name) {

		this.owner = owner;
		this.url = url;
		this.name = name;
	}

	public final void commandAction(Command c, Item i) {

		owner.openUrl(url, name);
	}
}
