import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs that run through the stand-ins of stubs/: G8 score upload, G11 award upload and G13
 * Tell a Friend, driven through the portal and the game with keys and forms. One game serves all
 * three, each starting at the main menu; G13 quits it, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StubJobsTest {

	/** What the program printed; the stand-ins report there what they sent. */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/** Captures the output, starts the suite, starts the game and answers the sound question. */
	@BeforeClass
	public static void startGame() {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				printed.write(b);
			}
		}, true));
		Emu.start("GameApp");
		Emu.key(Emu.FIRE);
		GameMenuTest.canvas = (GameCanvas) Emu.current();
		assertTrue(Emu.waitFor(() -> Robotron.gameState == 17, 20000));
		Emu.key('#');
	}

	@Before
	public void atMainMenu() {
		GameMenuTest.state(1);
		printed.reset();
	}

	static String title() {
		return Emu.current() instanceof Form ? ((Form) Emu.current()).getTitle() : null;
	}

	@Test
	public void g13TellAFriendSendsToTheNumberGiven() {
		Emu.key('#');
		assertTrue(Emu.waitFor(() -> "Tell a Friend".equals(title()), 5000));
		assertEquals(19, Robotron.gameState);
		Emu.key(Emu.SOFT2);
		assertTrue(printed.toString().indexOf("SMS to") < 0);
		assertTrue(Emu.current() instanceof Alert);
		Emu.key(Emu.SOFT2);
		assertEquals("Tell a Friend", title());
		Emu.type("5550123");
		Emu.key(Emu.DOWN);
		Emu.type("try it");
		Emu.key(Emu.SOFT2);
		assertTrue(printed.toString().indexOf(
				"SMS to 5550123: try it Get More Games from http://www.mobilegames.example/sms/") >= 0);
		Emu.key(Emu.SOFT1);
		assertTrue(Emu.waitFor(() -> Emu.current() instanceof MenuCanvas, 5000));
	}

	@Test
	public void g08ScoreUploadReturnsToTheMenu() {
		Robotron.gameState = 13;
		assertTrue(Emu.waitFor(() -> "Upload to RumbleX".equals(title()), 5000));
		Emu.text("Enter name or RumbleX.com ID:", "bob");
		Emu.command("Ok");
		assertTrue(Emu.waitFor(() -> Robotron.gameState == 1, 5000));
		assertEquals(RumbleSession.IDLE, RumbleSession.state);
		assertTrue(printed.toString().indexOf("RumbleX upload: player bob, game 9, score 0") >= 0);
	}

	@Test
	public void g11AwardUploadMarksTheAwardsGiven() {
		// Awards 2 and 5 unlocked; the others, not won, are neither uploaded nor marked given.
		Robotron.awardUnlocked[1] = Robotron.awardUnlocked[4] = true;
		for (int i = 0; i < 9 && ((GameCanvas) Emu.current()).selectedItem != 4; i++) {
			Emu.key(Emu.DOWN);
		}
		Emu.key(Emu.FIRE);
		GameMenuTest.state(20);
		Emu.key('0');
		assertTrue(Emu.waitFor(() -> "Upload Awards to RumbleX".equals(title()), 5000));
		Emu.type("bob");
		Emu.key(Emu.SOFT2);
		GameMenuTest.state(1);
		assertTrue(Emu.current() instanceof GameCanvas);
		assertTrue(printed.toString().indexOf("RumbleX upload: player bob, game 9, awards 2;5; ") >= 0);
		for (int i = 0; i < 10; i++) {
			assertEquals(i == 1 || i == 4, Robotron.awardGiven[i]);
		}
	}
}
