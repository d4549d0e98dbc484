/*
 * Drives GameApp's portal menu in the emulator against a local sign-in server started once for the
 * class, whose login and community URLs are handed to the suite as properties. Before each test
 * the record store is emptied and the log of device URL requests is cleared. After each test any
 * running suite is stopped. Each test picks menu rows with keys and then checks the shown screen,
 * the stored session or the last requested URL.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The portal jobs P1-P7, each driven through GameApp as MicroEmulator runs it, with the sign-in
 * stand-in on a free port of this machine.
 */
public class PortalTest {

	static HttpServer server;
	static String communityUrl;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so the URLs below are built from the port
		// actually bound.
		server = SignInServer.start(0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		communityUrl = base + "/community";
		// Set here, before any test calls Emu.start, so every launch of the suite sees these URLs.
		Emu.prop("Login-URL", base + "/login");
		Emu.prop("Community-URL", communityUrl);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void start() {
		// Clearing the store drops any session or saved game left by an earlier test, so p4 and p7
		// start with no record.
		Emu.resetStore();
		// p5 and p6 check only the last request, so requests from earlier tests must not remain.
		Emu.requests.removeAllElements();
		Emu.start("GameApp");
	}

	@After
	public void stop() {
		// p7's Exit has already ended the suite, so stop is called only when one is still running.
		if (Emu.running()) {
			Emu.stop();
		}
	}

	/** Selects the entry count rows below Start and activates it. */
	static Displayable choose(int count) {
		for (int i = 0; i < count; i++) {
			Emu.key(Emu.DOWN);
		}
		Emu.key(Emu.FIRE);
		return Emu.current();
	}

	@Test
	public void p1StartShowsTheGameMenu() {
		Displayable menu = Emu.current();
		assertTrue(menu instanceof MenuCanvas);
		assertEquals("Game Menu", menu.getTitle());
	}

	@Test
	public void p2KeysMoveTheSelectionAndActivate() {
		Emu.key('8');
		Emu.key('8');
		Emu.key('5');
		assertEquals("Help", Emu.current().getTitle());
		Emu.command("Back");
		Emu.key('2');
		Emu.key(Emu.FIRE);
		assertEquals("Login", Emu.current().getTitle());
	}

	@Test
	public void p3StartRunsTheGameAndItsEndReturnsToTheMenu() {
		Emu.key(Emu.FIRE);
		assertTrue(Emu.waitFor(() -> Emu.current() instanceof GameCanvas, 5000));
		Displayable first = Emu.current();
		// The test expects this flag to bring back the menu within 5 s; a second FIRE must then
		// build a new GameCanvas, which assertNotSame checks against the first.
		Robotron.quitRequested = true;
		assertTrue(Emu.waitFor(() -> Emu.current() instanceof MenuCanvas, 5000));
		Emu.key(Emu.FIRE);
		assertTrue(Emu.waitFor(() -> Emu.current() instanceof GameCanvas, 5000));
		assertNotSame(first, Emu.current());
	}

	@Test
	public void p4LoginStoresTheSessionAndARefusalKeepsIt() {
		assertTrue(choose(1) instanceof Form);
		Emu.text("Nickname", "bob");
		Emu.text("Password", "secret");
		Emu.command("OK");
		assertTrue(Emu.waitFor(() -> Emu.current() instanceof MenuCanvas, 5000));
		String[] session = SessionStore.loadSession();
		assertEquals(3, session.length);
		assertEquals("bob", session[0]);

		// FIRE reopens Login, which stays selected after the first login returned to the menu.
		Emu.key(Emu.FIRE);
		// The empty nickname makes the server answer 403; the Alert must show that code and the
		// session saved by the first login must stay as it was.
		Emu.text("Nickname", "");
		Emu.command("OK");
		assertTrue(Emu.waitFor(() -> Emu.current() instanceof Alert, 5000));
		assertTrue(((Alert) Emu.current()).getString().indexOf("403") >= 0);
		assertArrayEquals(session, SessionStore.loadSession());
		// Leaves the form as the user does, so its text field lets go of the device's keys.
		Emu.command("OK");
		Emu.command("Back");
	}

	@Test
	public void p5HelpLinkOpensTheCommunityPageAndBackReturns() {
		choose(2);
		Emu.command("Back");
		assertTrue(Emu.current() instanceof MenuCanvas);
		Emu.key(Emu.FIRE);
		Emu.command("Open");
		assertEquals(communityUrl, Emu.requests.lastElement());
	}

	@Test
	public void p6CommunityAsksTheDeviceToOpenItsUrl() {
		choose(3);
		assertEquals(communityUrl, Emu.requests.lastElement());
	}

	@Test
	public void p7ExitEndsTheSuiteAndClosingSavesARunningGame() throws Exception {
		choose(4);
		assertFalse(Emu.running());

		Emu.start("GameApp");
		Emu.key(Emu.FIRE);
		assertTrue(Emu.waitFor(() -> Emu.current() instanceof GameCanvas, 5000));
		Emu.stop();
		// Opening with create set to false expects the store to exist, and it must hold one
		// record.
		RecordStore saved = RecordStore.openRecordStore("Robobeta5", false);
		assertEquals(1, saved.getNumRecords());
		saved.closeRecordStore();
	}
}
