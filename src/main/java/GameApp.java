import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

/**
 * The suite's start: shows the portal menu and runs the game MIDlet on the same display. The game
 * hands control back through notifyDestroyed(MIDlet).
 */
public class GameApp extends MIDlet implements CommandListener, TaskCallback {

	private Display display;
	private MenuCanvas menu;
	private Robotron game;
	private Form loginForm, helpForm;
	private TextField nicknameField, passwordField;
	private final Command okCommand = new Command("OK", Command.OK, 1);
	private final Command backCommand = new Command("Back", Command.BACK, 2);

	/**
	 * Shows the menu, or resumes a game that was running when the suite was paused.
	 */
	public void startApp() {
		display = Display.getDisplay(this);
		if (menu == null) {
			menu = new MenuCanvas(this, new MenuEntry[] {
					new MenuEntry("Start", "cmd:start"),
					new MenuEntry("Login", "cmd:login"),
					new MenuEntry("Help", "cmd:help"),
					new MenuEntry("Community", "cmd:community"),
					new MenuEntry("Exit", "cmd:exit") });
		}
		if (game != null) {
			game.startApp();
		} else {
			display.setCurrent(menu);
		}
	}

	public void pauseApp() {
		if (game != null) {
			game.pauseApp();
		}
	}

	/**
	 * A running game is destroyed first, so it saves its records.
	 */
	public void destroyApp(boolean unconditional) {
		if (game != null) {
			game.destroyApp(unconditional);
		}
	}

	public void selectEntry(MenuEntry entry) {
		String action = entry.getAction();
		if ("cmd:start".equals(action)) {
			startGame();
		} else if ("cmd:login".equals(action)) {
			display.setCurrent(getLoginForm());
		} else if ("cmd:help".equals(action)) {
			display.setCurrent(getHelpForm());
		} else if ("cmd:community".equals(action)) {
			openUrl(getAppProperty("Community-URL"), "Community");
		} else if ("cmd:exit".equals(action)) {
			destroyApp(true);
			notifyDestroyed();
		}
	}

	/**
	 * MicroEmulator ties a new MIDlet to the creating thread's context (making one when there is
	 * none) and gives each MIDlet its own Display. The game gets a context of its own, and then
	 * this MIDlet's display, so Display.getDisplay(game) shows on the same screen.
	 */
	private void startGame() {
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		game = new Robotron();
		MIDletBridge.setThreadMIDletContext(null);
		MIDletBridge.getMIDletAccess(game).setDisplayAccess(MIDletBridge.getMIDletAccess(this).getDisplayAccess());
		Robotron.WRAPPER = this;
		game.startApp();
	}

	/**
	 * Called by the game when it ends: the menu returns and the next Start makes a fresh game.
	 */
	public void notifyDestroyed(MIDlet midlet) {
		game = null;
		display.setCurrent(menu);
	}

	/**
	 * Asks the device to open url, and tells the user which page it is.
	 */
	public void openUrl(String url, String name) {
		Alert alert = new Alert(name, "Opening " + name + ": " + url, null, AlertType.INFO);
		try {
			platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			alert.setString("Cannot open " + name + ": " + url);
		}
		display.setCurrent(alert, display.getCurrent());
	}

	private Form getLoginForm() {
		if (loginForm == null) {
			nicknameField = new TextField("Nickname", null, 32, TextField.ANY);
			passwordField = new TextField("Password", null, 32, TextField.PASSWORD);
			loginForm = new Form("Login", new Item[] { nicknameField, passwordField });
			loginForm.addCommand(okCommand);
			loginForm.addCommand(backCommand);
			loginForm.setCommandListener(this);
		}
		return loginForm;
	}

	private Form getHelpForm() {
		if (helpForm == null) {
			StringItem link = new StringItem(null, "Community page", Item.HYPERLINK);
			link.setDefaultCommand(new Command("Open", Command.ITEM, 1));
			link.setItemCommandListener(new UrlActionListener(this, getAppProperty("Community-URL"), "Community"));
			helpForm = new Form("Help", new Item[] {
					new StringItem(null, "Start plays the game. Login signs you in with your nickname"
							+ " and password, so the menu greets you. Move with 2/8 or the arrows,"
							+ " choose with 5 or fire.\n"), link });
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(this);
		}
		return helpForm;
	}

	public void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			SignInTask task = new SignInTask(this, nicknameField.getString(), passwordField.getString());
			task.setListener(this);
			new Thread(task).start();
		} else {
			display.setCurrent(menu);
		}
	}

	public void onStart() {
		loginForm.setTitle("Signing in...");
	}

	/**
	 * The menu reads the stored session when it paints, so it now greets the nickname.
	 */
	public void onFinish() {
		loginForm.setTitle("Login");
		display.setCurrent(menu);
	}

	public void onError(Exception e) {
		loginForm.setTitle("Login");
		String message = e.getMessage() != null ? e.getMessage() : e.toString();
		display.setCurrent(new Alert("Login failed", message, null, AlertType.ERROR), loginForm);
	}
}
