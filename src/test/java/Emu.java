import java.io.InputStream;
import java.lang.reflect.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.*;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.*;
import org.microemu.log.Logger;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: runs a real MIDlet in MicroEmulator 2.0.4, headless and in this JVM.
 * The MIDlet is loaded by the system class loader, so a test reads its static fields
 * directly. Record stores live in memory for the whole JVM (one test class): stop()
 * and start() again keep them, resetStore() empties them.
 * <pre>
 *   Emu.prop("Login-URL", "http://127.0.0.1:18080/login"); // JAD property, before start
 *   Emu.start("GameApp");
 *   Emu.key(Emu.FIRE); Emu.key('5');                 // press + release, like the device
 *   Emu.waitFor(() -> Robotron.gameState == 1, 5000);
 *   Emu.type("bob"); Emu.key(Emu.SOFT2);              // type into a Form, fire a soft key's Command
 *   Emu.requests                                      // URLs passed to platformRequest
 * </pre>
 */
public class Emu {
	/** Key codes of MicroEmulator's default device; digits, '*' and '#' are their chars. */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	/** URLs the MIDlet asked the device to open, in order. */
	public static final Vector requests = new Vector();

	/** The errors MicroEmulator reported (start failures and the like). */
	public static final Vector errors = new Vector();

	static final MemoryRecordStoreManager store = new MemoryRecordStoreManager();
	static final Vector props = new Vector();
	static MIDlet midlet;

	static final EmulatorContext CONTEXT = new EmulatorContext() {
		DisplayComponent displayComponent = new NoUiDisplayComponent();
		InputMethod inputMethod = new J2SEInputMethod();
		DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
		FontManager fontManager = new J2SEFontManager();
		public DisplayComponent getDisplayComponent() { return displayComponent; }
		public InputMethod getDeviceInputMethod() { return inputMethod; }
		public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
		public FontManager getDeviceFontManager() { return fontManager; }
		public InputStream getResourceAsStream(String name) {
			return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
		}
		public boolean platformRequest(String url) {
			requests.addElement(url);
			return false;
		}
	};

	static {
		System.setProperty("java.awt.headless", "true");
		Logger.setLocationEnabled(false);
		Message.addListener((level, title, text, t) -> errors.addElement(title + ": " + text + (t == null ? "" : " " + t)));
	}

	/** Sets a JAD/manifest property that getAppProperty returns from the next start() on. */
	public static void prop(String key, String value) {
		props.addElement(new String[] { key, value });
	}

	/** Starts the MIDlet class (startApp on this thread, as the emulator does) and returns it. */
	public static MIDlet start(String className) {
		errors.removeAllElements();
		Common common = new Common(CONTEXT) {
			{
				for (int i = 0; i < props.size(); i++) {
					String[] p = (String[]) props.elementAt(i);
					jad.getMainAttributes().putValue(p[0], p[1]);
				}
			}
		};
		common.setRecordStoreManager(store);
		common.initParams(new ArrayList(Arrays.asList("--usesystemclassloader", className)), new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		common.initMIDlet(true);
		midlet = MIDletBridge.getCurrentMIDlet();
		if (midlet == null || !midlet.getClass().getName().equals(className)) {
			throw new IllegalStateException(className + " did not start: " + errors);
		}
		sync();
		return midlet;
	}

	/** False once that MIDlet has called notifyDestroyed() (the emulator then shows its launcher). */
	public static boolean running() {
		return midlet != null && MIDletBridge.getCurrentMIDlet() == midlet;
	}

	/** Ends the running MIDlet as the emulator does on close: destroyApp(true). */
	public static void stop() {
		try {
			MIDletBridge.getMIDletAccess().destroyApp(true);
		} catch (MIDletStateChangeException e) {
			throw new RuntimeException(e);
		}
		MIDletBridge.clear();
		midlet = null;
	}

	/** Deletes every record store. */
	public static void resetStore() {
		store.deleteStores();
	}

	/** The display the device shows and sends keys to. */
	public static DisplayAccess display() {
		MIDletAccess ma = MIDletBridge.getMIDletAccess();
		return ma == null ? null : ma.getDisplayAccess();
	}

	/** The Displayable shown, once pending events are handled. */
	public static Displayable current() {
		sync();
		DisplayAccess da = display();
		return da == null ? null : da.getCurrent();
	}

	static J2SEButton button(int keyCode) {
		Vector buttons = DeviceFactory.getDevice().getButtons();
		for (int i = 0; i < buttons.size(); i++) {
			if (((J2SEButton) buttons.elementAt(i)).getKeyCode() == keyCode) {
				return (J2SEButton) buttons.elementAt(i);
			}
		}
		throw new IllegalArgumentException("no button with key code " + keyCode);
	}

	/** Presses a device button (soft keys fire a Command where the screen shows one), then sync(). */
	public static void press(int keyCode) {
		((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonPressed(button(keyCode), '\0');
		sync();
	}

	/** Releases a device button; the device delivers the release 50 ms later. */
	public static void release(int keyCode) {
		((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonReleased(button(keyCode), '\0');
		pause(80);
		sync();
	}

	/**
	 * Types text as the emulator's window does from the PC keyboard: each character goes with
	 * the keypad button that carries it, and a focused text field takes the character.
	 */
	public static void type(String text) {
		J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (char c : text.toCharArray()) {
			J2SEButton b = null;
			Vector buttons = DeviceFactory.getDevice().getButtons();
			for (int i = 0; b == null && i < buttons.size(); i++) {
				J2SEButton each = (J2SEButton) buttons.elementAt(i);
				b = each.getKeyCode() == c || each.isChar(c, InputMethod.INPUT_ABC_LOWER) ? each : null;
			}
			im.buttonPressed(b, c);
			sync();
			im.buttonReleased(b, c);
			pause(80);
			sync();
		}
	}

	/** press(), hold about 150 ms (two frames of a game loop that polls key flags), release(). */
	public static void key(int keyCode) {
		press(keyCode);
		pause(100);
		release(keyCode);
	}

	/** Waits until the event thread has handled the events queued so far and those they queued. */
	public static void sync() {
		serial();
		serial();
	}

	static void serial() {
		DisplayAccess da = display();
		if (da == null) {
			return;
		}
		CountDownLatch done = new CountDownLatch(1);
		da.getDisplay().callSerially(done::countDown);
		try {
			for (int i = 0; i < 250 && display() == da && !done.await(20, TimeUnit.MILLISECONDS); i++);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Fires the command with this label on the current screen or one of its items, as the user would. */
	public static void command(String label) {
		DisplayAccess da = display();
		Displayable d = current();
		try {
			Vector cmds = (Vector) hidden(Displayable.class, "getCommands", d);
			for (int i = 0; d instanceof Form && i < ((Form) d).size(); i++) {
				Item item = ((Form) d).get(i);
				Vector own = new Vector((Vector) field(item, "commands"));
				own.addElement(field(item, "defaultCommand"));
				own.removeElement(null);
				for (int j = 0; j < own.size(); j++) {
					cmds.addElement(hidden(Command.class, "getItemCommand", own.elementAt(j), item));
				}
			}
			for (int i = 0; i < cmds.size(); i++) {
				Command c = (Command) cmds.elementAt(i);
				if (label.equals(c.getLabel())) {
					da.commandAction(c, d);
					sync();
					return;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new IllegalArgumentException("no command " + label + " on " + d);
	}

	static Object field(Item item, String name) throws Exception {
		Field f = Item.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(item);
	}

	/** Calls a package-private MIDP method; MicroEmulator keeps commands there, and never focuses a StringItem link. */
	static Object hidden(Class cls, String name, Object target, Object... args) throws Exception {
		Method m = cls.getDeclaredMethod(name, args.length == 0 ? new Class[0] : new Class[] { Item.class });
		m.setAccessible(true);
		return m.invoke(target, args);
	}

	/** The item with this label on the current Form. */
	public static Item item(String label) {
		Form f = (Form) current();
		for (int i = 0; i < f.size(); i++) {
			if (label.equals(f.get(i).getLabel())) {
				return f.get(i);
			}
		}
		throw new IllegalArgumentException("no item " + label + " on " + f);
	}

	/** Types text into the TextField with this label on the current Form and tells the form's listener. */
	public static void text(String label, String text) {
		TextField tf = (TextField) item(label);
		tf.setString(text);
		tf.notifyStateChanged();
	}

	/** Polls the condition every 20 ms; true once it holds, false after timeoutMillis. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			pause(20);
		}
		return true;
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
