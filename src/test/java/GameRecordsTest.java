import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs that rest on the record "Robobeta5" and a restart: G9 options, G10 top scores and G14
 * the saved game, each read back from the 112-byte record (layout in Robotron.saveRecords).
 * Uses the key and field helpers of GameMenuTest; runs in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameRecordsTest {

	/**
	 * Ends a running suite (closing it saves the records), then starts the suite and the game and
	 * answers the sound question. A phone restart reloads the classes, so the statics the checks
	 * read start fresh here too.
	 */
	static void relaunch(char soundAnswer) {
		if (Emu.running()) {
			Emu.stop();
		}
		Robotron.vibrateEnabled = true;
		Robotron.altControls = false;
		Robotron.hasSavedGame = false;
		Arrays.fill(Robotron.savedState, 0);
		Robotron.level = 1;
		Robotron.score = 0;
		GameMenuTest.field("speedBonus", 0);
		GameMenuTest.field("toughnessBonus", 0);
		Emu.start("GameApp");
		Emu.key(Emu.FIRE);
		GameMenuTest.canvas = (GameCanvas) Emu.current();
		assertTrue(Emu.waitFor(() -> Robotron.gameState == 17, 20000));
		Emu.key(soundAnswer);
		GameMenuTest.state(1);
	}

	static byte[] record() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("Robobeta5", true);
		byte[] r = rs.getNumRecords() == 0 ? new byte[112] : rs.getRecord(1);
		rs.closeRecordStore();
		return r;
	}

	/** The unsigned big-endian number in n bytes from off. */
	static int number(byte[] r, int off, int n) {
		int v = 0;
		for (int i = off; i < off + n; i++) {
			v = v << 8 | r[i] & 0xff;
		}
		return v;
	}

	@Test
	public void g09OptionsToggleAndVibrateSurvivesARestart() throws Exception {
		relaunch('#');
		assertFalse(Robotron.soundEnabled);
		GameMenuTest.choose(2);
		GameMenuTest.state(18);
		Emu.key('2');
		GameMenuTest.selected(3);
		Emu.key('8');
		GameMenuTest.selected(0);
		Emu.key(Emu.FIRE);
		Emu.key('8');
		Emu.key(Emu.FIRE);
		Emu.key('8');
		Emu.key(Emu.FIRE);
		Emu.key('8');
		GameMenuTest.selected(3);
		assertTrue(Robotron.soundEnabled);
		assertFalse(Robotron.vibrateEnabled);
		assertTrue(Robotron.altControls);
		Emu.key(Emu.FIRE);
		GameMenuTest.state(1);
		GameMenuTest.selected(2);
		Emu.stop();
		byte[] r = record();
		assertEquals(112, r.length);
		assertEquals(1, r[70]);
		assertEquals(0, r[71]);
		relaunch('#');
		assertFalse(Robotron.vibrateEnabled);
	}

	@Test
	public void g10TopScoresShowTheStoredTable() throws Exception {
		Emu.stop();
		// A record as an earlier run leaves it: table, sound off, vibrate on, no saved game,
		// five levels unlocked, 123456 kills with their awards 0 and 1, and award 6 (Hard).
		byte[] r = new byte[112];
		String names = "Zed       Yan       Xu        Wolf      Vic       ";
		System.arraycopy(names.getBytes(), 0, r, 20, 50);
		for (int i = 0; i < 5; i++) {
			r[i * 4 + 1] = (byte) (5 - i);
			r[i * 4 + 3] = 7;
		}
		r[71] = 1;
		r[86] = 5;
		r[88] = 0x01;
		r[89] = (byte) 0xE2;
		r[90] = 0x40;
		r[91] = r[93] = r[103] = 1;
		RecordStore rs = RecordStore.openRecordStore("Robobeta5", true);
		rs.setRecord(1, r, 0, 112);
		rs.closeRecordStore();
		relaunch('#');
		for (int i = 0; i < 5; i++) {
			assertEquals((5 - i) * 65536 + 7, Robotron.highScores[i]);
			assertEquals(names.substring(i * 10, i * 10 + 10), Robotron.highScoreNames[i]);
		}
		assertTrue(Robotron.vibrateEnabled);
		assertEquals(5, Robotron.unlockedLevels);
		assertEquals(123456, GameMenuTest.canvas.killCount);
		assertTrue(Robotron.awardUnlocked[1] && Robotron.awardUnlocked[6]);
		assertFalse(Robotron.awardUnlocked[7]);
		assertFalse(GameMenuTest.canvas.canContinue);
		GameMenuTest.choose(3);
		GameMenuTest.state(10);
		// The table is drawn centred; the shared font is left as it was found.
		boolean[] centred = { true };
		Emu.display().getDisplay().callSerially(() -> centred[0] = Robotron.font.centered);
		Emu.sync();
		assertFalse(centred[0]);
		Emu.key(Emu.FIRE);
		GameMenuTest.state(1);
		GameMenuTest.selected(3);
	}

	@Test
	public void g14SavedGameAtALevelExitContinuesAfterARestart() throws Exception {
		// A one-player Hard game at level 1; award 6 came with the record of g10.
		GameMenuTest.choose(0);
		GameMenuTest.state(2);
		Emu.key('2');
		GameMenuTest.selected(2);
		Emu.key('5');
		Emu.key('8');
		Emu.key('5');
		GameMenuTest.state(3);
		assertTrue(Emu.waitFor(() -> !(Boolean) GameMenuTest.field("dialogOpen", null), 10000));
		// Where the player stands after clearing the level: exit open, near the top wall, with
		// health, charge, power-ups and score of their own.
		GameMenuTest.field("health", 57);
		GameMenuTest.field("powerupCharge", 33);
		GameMenuTest.field("powerupSlots", new int[] { 2, 5, 3 });
		Robotron.score = 123456;
		GameMenuTest.field("exitOpen", true);
		GameMenuTest.field("playerY", 24);
		Emu.press('2');
		assertTrue(Emu.waitFor(() -> Robotron.level == 2, 5000));
		Emu.release('2');
		int[] saved = Robotron.savedState.clone();
		assertEquals(2, saved[7]);
		assertTrue(saved[6] >= 123456);
		Emu.key('#');
		GameMenuTest.state(1);
		Emu.stop();
		byte[] r = record();
		assertEquals(1, r[72]);
		assertEquals(saved[0], number(r, 73, 2));
		assertEquals(saved[1], number(r, 75, 2));
		assertEquals(saved[2], number(r, 77, 2));
		assertEquals(saved[3], r[79]);
		assertEquals(saved[4], r[80]);
		assertEquals(saved[5], r[81]);
		assertEquals(saved[6], number(r, 82, 4));
		assertEquals(2, r[111]);
		relaunch('#');
		GameMenuTest.selected(-1);
		assertTrue(GameMenuTest.canvas.canContinue);
		Emu.key(Emu.FIRE);
		GameMenuTest.state(3);
		assertEquals(2, Robotron.level);
		assertEquals(saved[1], GameMenuTest.field("health", null));
		assertEquals(saved[2], GameMenuTest.field("powerupCharge", null));
		assertArrayEquals(Arrays.copyOfRange(saved, 3, 6), (int[]) GameMenuTest.field("powerupSlots", null));
		assertEquals(saved[6], Robotron.score);
		assertEquals(1, GameMenuTest.field("speedBonus", null));
		assertEquals(0, GameMenuTest.field("toughnessBonus", null));
	}
}
