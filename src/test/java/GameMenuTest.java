import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The menu jobs G1 launch, G2 main menu, G3 new-game setup, G5 pause and resume and G12 help
 * pages, with the menu rules they rest on, all in one game started through the portal and driven
 * with keys. Each test starts where the one before left the game, so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {

	static GameCanvas canvas;

	/** The back-buffer row of the highlight bar on the menu's first row. */
	static int menuTop;

	/** Sets (value not null), then reads a private field of the canvas or a static one. */
	static Object field(String name, Object value) {
		try {
			Field f = GameCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			if (value != null) {
				f.set(canvas, value);
			}
			return f.get(canvas);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The first back-buffer row, in the middle column, of the blue highlight bar; -1 when none. */
	static int barRow() {
		Image img = canvas.backImage;
		int[] px = new int[1];
		for (int y = 0; y < img.getHeight(); y++) {
			img.getRGB(px, 0, 1, img.getWidth() / 2, y, 1, 1);
			if ((px[0] & 0xffffff) == 0x3050A0) {
				return y;
			}
		}
		return -1;
	}

	/** Whether the back buffer holds a pixel of this colour. */
	static boolean drawn(int rgb) {
		Image img = canvas.backImage;
		int[] px = new int[img.getWidth() * img.getHeight()];
		img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		for (int i = 0; i < px.length; i++) {
			if ((px[i] & 0xffffff) == rgb) {
				return true;
			}
		}
		return false;
	}

	/** Waits for the state, then for the frame that set it to end, as a player's next key does. */
	static void state(int state) {
		assertTrue("state " + Robotron.gameState + ", not " + state, Emu.waitFor(() -> Robotron.gameState == state, 5000));
		frameEnds();
	}

	static void selected(int row) {
		assertTrue("row " + canvas.selectedItem, Emu.waitFor(() -> canvas.selectedItem == row, 2000));
		frameEnds();
	}

	/** Waits for the game loop's next frame: a frame that handles a key clears the keys at its end. */
	static void frameEnds() {
		Object wave = field("waveIndex", null);
		assertTrue(Emu.waitFor(() -> !wave.equals(field("waveIndex", null)), 2000));
	}

	/** Moves the selection down to the row and presses fire. */
	static void choose(int row) {
		for (int i = 0; i < 10 && canvas.selectedItem != row; i++) {
			Emu.key('8');
		}
		selected(row);
		Emu.key(Emu.FIRE);
	}

	/** The suite paused by the device (a call) and resumed. */
	static void suspendSuite() throws Exception {
		MIDletBridge.getMIDletAccess().pauseApp();
		Emu.pause(300);
		MIDletBridge.getMIDletAccess().startApp();
	}

	@Test
	public void g01LaunchShowsTheSplashesAsksForSoundThenDrawsTheMenu() {
		Emu.start("GameApp");
		Emu.key(Emu.FIRE);
		canvas = (GameCanvas) Emu.current();
		assertEquals(9, Robotron.gameState);
		assertTrue(Emu.waitFor(() -> Robotron.gameState == 17, 20000));
		assertEquals(2, Robotron.splashIndex);
		Emu.pause(200);
		assertEquals(-1, barRow());
		Emu.key('*');
		state(1);
		assertTrue(Robotron.soundEnabled);
		assertEquals(0, canvas.selectedItem);
		assertTrue(Emu.waitFor(() -> barRow() > 0, 2000));
		menuTop = barRow();
	}

	@Test
	public void g02MenuKeysMoveTheBarAndWrapAround() {
		Emu.key('2');
		selected(7);
		assertTrue(Emu.waitFor(() -> barRow() == menuTop + 70, 2000));
		Emu.key('8');
		selected(0);
		Emu.key(Emu.DOWN);
		selected(1);
		assertTrue(Emu.waitFor(() -> barRow() == menuTop + 10, 2000));
		Emu.key(Emu.UP);
		selected(0);
	}

	/** A pause of the suite with no game to go back to must not offer Continue. */
	@Test
	public void g02SuitePausedAtTheMenuOffersNoContinue() throws Exception {
		suspendSuite();
		Emu.pause(300);
		assertEquals(1, Robotron.gameState);
		assertFalse(canvas.canContinue);
		Emu.key('2');
		selected(7);
		Emu.key('8');
		selected(0);
		assertTrue(Emu.waitFor(() -> barRow() == menuTop, 2000));
	}

	@Test
	public void g03SetupChoosesPlayersAndLevelThenStarts() {
		choose(0);
		state(2);
		selected(3);
		Emu.key('2');
		Emu.key('2');
		Emu.key('2');
		selected(0);
		Emu.key('5');
		Emu.key('8');
		selected(1);
		// Levels cycle through the unlocked ones (three on a first run): 2, 3, 1, 2.
		for (int i = 0; i < 4; i++) {
			Emu.key('5');
		}
		Emu.key('8');
		Emu.key('8');
		selected(3);
		Emu.key('5');
		state(3);
		assertEquals(2, Robotron.level);
		assertEquals(2, field("roundCount", null));
		assertEquals(0, Robotron.score);
	}

	/**
	 * Hard needs award 6 and Extreme award 7; a locked choice falls back to Normal. Start applies
	 * the chosen mode only, also after a harder game.
	 */
	@Test
	public void g03SetupLockedDifficultyFallsBackToNormal() {
		Emu.key('#');
		state(1);
		choose(0);
		state(2);
		Emu.key('2');
		selected(2);
		Emu.key('5');
		assertEquals(1, ((int[]) field("newGameChoices", null))[2]);
		// Awards a player earns by finishing the game in each mode.
		Robotron.awardUnlocked[6] = true;
		Emu.key('5');
		Emu.key('5');
		assertEquals(1, ((int[]) field("newGameChoices", null))[2]);
		Robotron.awardUnlocked[7] = true;
		Emu.key('5');
		Emu.key('5');
		assertEquals(3, ((int[]) field("newGameChoices", null))[2]);
		Emu.key('8');
		Emu.key('5');
		state(3);
		assertEquals(1, field("speedBonus", null));
		assertEquals(1, field("toughnessBonus", null));
		Emu.key('#');
		state(1);
		choose(0);
		state(2);
		Emu.key('2');
		Emu.key('5');
		Emu.key('5');
		Emu.key('8');
		Emu.key('5');
		state(3);
		assertEquals(2, ((int[]) field("newGameChoices", null))[2]);
		assertEquals(1, field("speedBonus", null));
		assertEquals(0, field("toughnessBonus", null));
	}

	@Test
	public void g05BackPausesToContinueAndContinueResumes() throws Exception {
		state(3);
		int level = Robotron.level;
		Emu.key('#');
		state(1);
		selected(-1);
		assertTrue(canvas.canContinue);
		// The Continue row sits above the first one, over the paused play field.
		assertTrue(Emu.waitFor(() -> barRow() == menuTop - 10, 2000));
		Emu.key('2');
		selected(7);
		Emu.key('8');
		selected(-1);
		Emu.key(Emu.FIRE);
		state(3);
		suspendSuite();
		state(1);
		selected(-1);
		Emu.key(Emu.FIRE);
		state(3);
		assertEquals(level, Robotron.level);
		// Paused and resumed within a frame: the loop from before the pause ends.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		Emu.pause(300);
		assertEquals(1, Thread.getAllStackTraces().values().stream().filter(st -> Arrays.stream(st)
				.anyMatch(f -> f.getClassName().equals("Robotron") && f.getMethodName().equals("run"))).count());
		state(1);
	}

	@Test
	public void g12HelpPagesCreditsAndCompetitionReturnToTheMenu() {
		state(1);
		choose(1);
		state(11);
		Emu.key(Emu.FIRE);
		Emu.key(Emu.FIRE);
		assertEquals(2, field("helpPage", null));
		// Page 2 draws the green health bar.
		assertTrue(Emu.waitFor(() -> drawn(0x00cc00), 2000));
		for (int i = 0; i < 3; i++) {
			Emu.key(Emu.FIRE);
		}
		assertEquals(11, Robotron.gameState);
		Emu.key(Emu.FIRE);
		state(1);
		choose(5);
		state(12);
		Emu.key('#');
		state(1);
		choose(6);
		state(22);
		Emu.key(Emu.FIRE);
		state(1);
	}
}
