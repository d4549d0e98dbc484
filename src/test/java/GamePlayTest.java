import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * The play jobs G4, G6, G7, G15 and G16 in one game with sound on, each test starting at the main
 * menu; then the rules they rest on. Reflection only sets up what a player would reach slowly
 * (a robot in front of the hero, low health, a high score); keys and the game loop do the rest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GamePlayTest {

	static GameCanvas c;
	/** Calls of the device's vibrate, counted by a proxy around MicroEmulator's device. */
	static int vibrations;

	@BeforeClass
	public static void startGame() {
		Emu.start("GameApp");
		Emu.key(Emu.FIRE);
		assertTrue(Emu.waitFor(() -> Robotron.gameState == 17, 20000));
		Device dev = DeviceFactory.getDevice();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class[] { Device.class }, (p, m, a) -> {
					vibrations += m.getName().equals("vibrate") ? 1 : 0;
					return m.invoke(dev, a);
				}));
		Emu.key('*');
		c = GameMenuTest.canvas = (GameCanvas) Emu.current();
	}

	@Before
	public void atMainMenu() {
		if (Robotron.gameState == 4) {
			assertTrue(Emu.waitFor(() -> i("endScreenTimer") >= 30, 4000));
			Emu.key('0');
			GameMenuTest.state(3);
		}
		if (Robotron.gameState == 3) {
			Emu.key('#');
		}
		GameMenuTest.state(1);
	}

	static Field field(String name) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(String name) {
		try {
			return field(name).get(c);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(String name, Object value) {
		try {
			field(name).set(c, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int i(String name) {
		return ((Integer) get(name)).intValue();
	}

	static boolean b(String name) {
		return ((Boolean) get(name)).booleanValue();
	}

	static int[] ints(String name) {
		return (int[]) get(name);
	}

	static String[] dialogLines() {
		return ((Dialog) get("dialog")).lines;
	}

	/** Start Game from the menu: this many players, level 1, Normal; returns once the level dialog has closed. */
	static void newGame(int players) {
		while (c.selectedItem != 0) {
			Emu.key(c.selectedItem < 0 ? Emu.DOWN : Emu.UP);
		}
		Emu.key(Emu.FIRE);
		GameMenuTest.state(2);
		set("newGameChoices", new int[] { players, 1, 1 });
		Emu.key(Emu.FIRE);
		assertTrue(Emu.waitFor(() -> Robotron.gameState == 3, 5000));
		assertTrue(b("dialogOpen"));
		assertEquals("Level 1", dialogLines()[0]);
		assertTrue(Emu.waitFor(() -> !b("dialogOpen"), 8000));
	}

	/** Holds a key for about this many frames. */
	static void hold(int key, int frames) {
		Emu.press(key);
		Emu.pause(75L * frames);
		Emu.release(key);
	}

	/** Moves live robots to world (x, bottom y): one, or two when both is set. */
	static void robotsAt(int x, int y, boolean both) {
		int n = both ? 2 : 1;
		for (Actor a : (Actor[]) get("robots")) {
			if (n > 0 && a.state == Actor.activeState) {
				a.x = x;
				a.y = y;
				n--;
			}
		}
		assertEquals("robots on the field", 0, n);
	}

	/** Two robots reach the hero, who has this much health left, in the same frame. */
	static void killHero(int health) {
		assertTrue(Emu.waitFor(() -> i("liveRobots") > 1, 3000));
		set("health", health);
		set("shieldTimer", 0);
		robotsAt(i("playerX"), i("playerY") + 20, true);
		assertTrue(Emu.waitFor(() -> Robotron.gameState == 4, 3000));
	}

	/** Waits out the 30 frames the results screen ignores keys. */
	static void resultsReady() {
		Emu.key(Emu.FIRE);
		assertEquals(4, Robotron.gameState);
		assertTrue(Emu.waitFor(() -> i("endScreenTimer") >= 30, 4000));
		GameMenuTest.frameEnds();
	}

	@Test
	public void g04PlayWalksFiresKillsRobotsAndTheGuardThenExitsToLevel2() {
		newGame(1);
		assertTrue(Emu.waitFor(() -> i("liveRobots") > 0, 3000));
		int x = i("playerX");
		hold('6', 3);
		assertTrue(i("playerX") > x);
		assertTrue(Emu.waitFor(() -> {
			for (Bouncer s : (Bouncer[]) get("bullets")) {
				if (s.enabled == 1 && s.directionX == 1 && s.directionY == 0) return true;
			}
			return false;
		}, 2000));
		// a robot ahead: shot, scored, broken into debris and particles
		int score = Robotron.score, kills = c.killCount;
		robotsAt(i("playerX") + 60, i("playerY") + 25, false);
		assertTrue(Emu.waitFor(() -> c.killCount > kills, 3000));
		assertTrue(Robotron.score > score);
		assertTrue(i("fragmentCount") > 0);
		int debris = 0;
		for (Sprite s : (Sprite[]) get("debris")) debris += s.state;
		assertTrue(debris > 0);
		// full charge brings a power-up; put on the hero as a smart bomb, fire sets it off
		set("powerupCharge", 100);
		assertTrue(Emu.waitFor(() -> i("powerupVisible") == 1, 2000));
		set("powerupType", 2);
		Box item = (Box) get("powerupBox");
		item.x = i("playerX");
		item.y = i("playerY");
		assertTrue(Emu.waitFor(() -> ints("powerupSlots")[0] == 3, 2000));
		int live = i("liveRobots"), kills2 = c.killCount;
		Emu.key(Emu.FIRE);
		assertTrue(Emu.waitFor(() -> ints("powerupSlots")[0] == 0, 1000));
		assertTrue(live > 0 && c.killCount >= kills2 + live);
		// the level's one guard enters (after 1000 frames of play)
		set("bossDelay", 1);
		assertTrue(Emu.waitFor(() -> b("bossActive") && b("dialogOpen"), 2000));
		int[] hp = ints("bossHealth");
		assertTrue(hp[0] > 0 && hp[1] == 0 && hp[2] == 0);
		assertEquals("Laser Boss!", dialogLines()[0]);
		Emu.key(Emu.FIRE);
		assertTrue(Emu.waitFor(() -> !b("dialogOpen"), 3000));
		// shield gone, one hit left, standing above the hero, who turns up
		hold('2', 1);
		int px = i("playerX"), py = i("playerY"), kills3 = c.killCount;
		ints("bossShield")[0] = 0;
		hp[0] = 1;
		ints("bossX")[0] = ints("bossTargetX")[0] = px;
		ints("bossY")[0] = ints("bossTargetY")[0] = py - 70;
		assertTrue(Emu.waitFor(() -> hp[0] == 0, 3000));
		assertTrue(c.killCount > kills3);
		assertTrue(Emu.waitFor(() -> b("dialogOpen"), 3000));
		assertEquals("Boss Killed", dialogLines()[0]);
		Emu.key(Emu.FIRE);
		assertTrue(Emu.waitFor(() -> !b("dialogOpen"), 3000));
		// the exit is open: out at the top
		set("playerY", 10);
		int exitScore = Robotron.score;
		hold('2', 10);
		assertTrue(Emu.waitFor(() -> Robotron.level == 2, 3000));
		assertEquals(2, Robotron.savedState[0]);
		assertEquals(exitScore, Robotron.savedState[6]);
		assertEquals("Level 2", dialogLines()[0]);
	}

	@Test
	public void g06RoundEndsByDeathOrExitThenFireOrQuickRestart() {
		newGame(2);
		Robotron.score = 120;
		set("tripleTimer", 300);
		killHero(10);
		int first = Robotron.score;
		resultsReady();
		Emu.key(Emu.FIRE);
		GameMenuTest.state(3);
		assertEquals(0, i("tripleTimer"));
		assertEquals(2, i("currentRound"));
		assertEquals(first, ints("roundScores")[0]);
		assertEquals(0, Robotron.score);
		assertTrue(Emu.waitFor(() -> !b("dialogOpen"), 8000));
		// player 2 leaves by the open exit, which ends the last round
		Robotron.score = 70;
		set("exitOpen", true);
		set("playerY", 0);
		hold('2', 8);
		assertTrue(Emu.waitFor(() -> Robotron.gameState == 4, 3000));
		int second = Robotron.score;
		resultsReady();
		assertEquals(second, ints("roundScores")[1]);
		assertEquals(Math.max(first, second), i("bestScore"));
		Emu.key('0');
		GameMenuTest.state(3);
		assertEquals(1, i("currentRound"));
		assertEquals(0, ints("roundScores")[0]);
		// neither player scores: the tie goes to player 2
		for (int round = 0; round < 2; round++) {
			assertTrue(Emu.waitFor(() -> !b("dialogOpen"), 8000));
			killHero(10);
			resultsReady();
			if (round == 0) Emu.key(Emu.FIRE);
		}
		assertEquals(2, i("bestRound"));
	}

	@Test
	public void g07PlacingScoreIsNamedStoredAndRecorded() throws Exception {
		newGame(1);
		Robotron.score = 5000;
		killHero(10);
		int score = Robotron.score;
		resultsReady();
		Emu.key(Emu.FIRE);
		assertTrue(Emu.waitFor(() -> Robotron.gameState == 15 && Emu.current() instanceof Form, 3000));
		assertEquals("Top Score", ((Form) Emu.current()).getTitle());
		Emu.item("Position 1: ");
		Emu.text("Name:", "Zed");
		((ChoiceGroup) Emu.item("Upload score to RumbleX?")).setSelectedIndex(0, false);
		Emu.command("Ok");
		assertEquals(1, Robotron.gameState);
		assertSame(c, Emu.current());
		assertEquals(score, Robotron.highScores[0]);
		assertEquals("Zed       ", Robotron.highScoreNames[0]);
		assertEquals(1000, Robotron.highScores[1]);
		RecordStore rs = RecordStore.openRecordStore("Robobeta5", false);
		byte[] r = rs.getRecord(1);
		rs.closeRecordStore();
		assertEquals(score, (r[0] & 0xff) << 24 | (r[1] & 0xff) << 16 | (r[2] & 0xff) << 8 | r[3] & 0xff);
		assertEquals("Zed       ", new String(r, 20, 10));
		assertEquals(1000, (r[6] & 0xff) << 8 | r[7] & 0xff);
	}

	@Test
	public void g15TunesPlayThroughTheMediaApiAndDeathVibrates() {
		assertTrue(Robotron.soundEnabled && Robotron.vibrateEnabled);
		newGame(1);
		Player level = tuneAfter(null);
		set("bossDelay", 1);
		Player boss = tuneAfter(level);
		assertEquals(Player.CLOSED, level.getState());
		Emu.key(Emu.FIRE);
		assertTrue(Emu.waitFor(() -> !b("dialogOpen"), 3000));
		int v = vibrations;
		killHero(10);
		tuneAfter(boss);
		assertEquals(v + 1, vibrations);
	}

	/** The player that plays once the given one is replaced. */
	static Player tuneAfter(Player old) {
		assertTrue(Emu.waitFor(() -> {
			Player p = (Player) get("music");
			return p != null && p != old && p.getState() == Player.STARTED;
		}, 3000));
		return (Player) get("music");
	}

	@Test
	public void g16TenThousandKillsUnlockTheFirstAward() {
		assertFalse(Robotron.awardUnlocked[0]);
		newGame(1);
		hold('6', 1);
		c.killCount = 9999;
		robotsAt(i("playerX") + 60, i("playerY") + 25, false);
		assertTrue(Emu.waitFor(() -> Robotron.awardUnlocked[0], 3000));
		assertTrue(c.killCount >= 10000);
		assertTrue(b("dialogOpen"));
		assertEquals("10,000 Kills!", dialogLines()[1]);
		assertFalse(Robotron.awardUnlocked[1]);
	}

	@Test
	public void collisionCountsSharedPixelsNotTouchingEdges() {
		Box a = new Box(10, 20, 16, 18);
		int[][] touching = { { 26, 20, 5, 5 }, { 5, 20, 5, 5 }, { 10, 38, 5, 5 }, { 10, 15, 5, 5 }, { 26, 38, 5, 5 } };
		for (int[] t : touching) {
			Box o = new Box(t[0], t[1], t[2], t[3]);
			assertFalse(Collision.intersects(a, o) || Collision.intersects(o, a));
		}
		int[][] sharing = { { 25, 37, 5, 5 }, { 6, 16, 5, 5 }, { 12, 22, 2, 2 }, { 0, 0, 100, 100 } };
		for (int[] t : sharing) {
			Box o = new Box(t[0], t[1], t[2], t[3]);
			assertTrue(Collision.intersects(a, o) && Collision.intersects(o, a));
		}
	}

	@Test
	public void levelIntroMatchesTheGuardsAndBossThatEnter() {
		newGame(1);
		// level 10 is left out: its boss has feet, whose image only level 10's own loading provides
		for (int level = 1; level <= 13; level++) {
			if (level == 10) continue;
			Robotron.level = level;
			set("guardAttached", new int[] { 1, 1 });
			set("bossDelay", 0);
			set("dialogOpen", false);
			assertTrue(Emu.waitFor(() -> i("bossDelay") == -1 && b("dialogOpen"), 2000));
			int[] hp = ints("bossHealth");
			int guards = (hp[0] > 0 ? 1 : 0) + (hp[1] > 0 ? 1 : 0);
			String[] intro = dialogLines();
			assertEquals("level " + level, "The Big Boss!".equals(intro[0]), hp[2] > 0);
			assertTrue("level " + level, guards + hp[2] > 0);
			if ("Can you handle 2?".equals(intro[1])) assertEquals(2, guards);
			if ("Should be Easy.".equals(intro[1])) assertEquals(1, guards);
			assertEquals("level " + level, hp[2] > 0 && Robotron.bossPartLevels[level - 1] < 2 ? 1 : 0, ints("guardAttached")[0]);
		}
	}

	@Test
	public void levelWrapAfterTheLastNormalLevelUnlocksBonusLevels() {
		newGame(1);
		Robotron.unlockedLevels = 3;
		int[][] steps = { // from level, then: level, unlockedLevels, mode saved, award 6, 7, 8
				{ 9, 10, 10, 1, 0, 0, 0 }, { 10, 1, 11, 2, 1, 0, 0 }, { 10, 1, 12, 3, 1, 1, 0 }, { 10, 1, 13, 3, 1, 1, 1 } };
		for (int[] s : steps) {
			Robotron.level = s[0];
			set("exitOpen", true);
			set("playerY", -16);
			assertTrue(Emu.waitFor(() -> Robotron.level != s[0], 2000));
			// the loading dialog is closed at once; the field keeps the images it has
			set("dialogOpen", false);
			set("levelLoadPending", false);
			assertEquals(s[1], Robotron.level);
			assertEquals(s[2], Robotron.unlockedLevels);
			assertEquals(s[3], Robotron.savedState[7]);
			assertEquals(s[4] == 1, Robotron.awardUnlocked[6]);
			assertEquals(s[5] == 1, Robotron.awardUnlocked[7]);
			assertEquals(s[6] == 1, Robotron.awardUnlocked[8]);
		}
	}

	@Test
	public void minionThatReachesTheHeroLeavesRoomForAnother() {
		newGame(1);
		Actor[] robots = (Actor[]) get("robots");
		Actor minion = robots[i("robotCapacity") - 1];
		minion.setFramesAndSpeed(Robotron.robot3Frames, 3, 6, 1);
		set("minionCount", 1);
		minion.x = i("playerX");
		minion.y = i("playerY") + 20;
		minion.state = Actor.activeState;
		assertTrue(Emu.waitFor(() -> minion.state == 0, 2000));
		assertEquals(0, i("minionCount"));
	}

	@Test
	public void fireAsTheNextLevelBoxOpensStillLoadsTheLevel() {
		newGame(1);
		// the boss has come and gone; the exit is open
		set("bossDelay", -1);
		set("exitOpen", true);
		set("playerY", -16);
		assertTrue(Emu.waitFor(() -> Robotron.level == 2, 2000));
		Emu.key(Emu.FIRE);
		assertTrue(Emu.waitFor(() -> !b("dialogOpen"), 8000));
		assertTrue(i("bossDelay") > 0);
		assertFalse(b("exitOpen"));
	}

	@Test
	public void bossDiesOnceWhenTwoBulletsHitItInOneFrame() {
		newGame(1);
		Robotron.level = 3;
		set("bossDelay", 0);
		assertTrue(Emu.waitFor(() -> b("dialogOpen") && ints("bossHealth")[2] > 0, 2000));
		Emu.key(Emu.FIRE);
		assertTrue(Emu.waitFor(() -> !b("dialogOpen"), 3000));
		// no robots and no limbs; the boss on screen, where bullets fly, with one point of
		// health left and the head still whole
		set("spawnLimit", 0);
		Actor[] robots = (Actor[]) get("robots");
		for (int r = 0; r < i("robotCapacity"); r++) robots[r].state = 0;
		for (String limbs : new String[] { "bossArmHealth", "bossLegHealth", "bossFootHealth" }) set(limbs, new int[] { 0, 0 });
		Bouncer[] bullets = (Bouncer[]) get("bullets");
		for (Bouncer b : bullets) b.enabled = 0;
		ints("bossX")[2] = ints("bossTargetX")[2] = GameCanvas.cameraX + i("viewWidth") / 2 - 16;
		ints("bossY")[2] = ints("bossTargetY")[2] = GameCanvas.cameraY + 60;
		ints("bossHealth")[2] = 1;
		set("bossHeadHealth", 5);
		int x = ints("bossX")[2], y = ints("bossY")[2], kills = c.killCount;
		int[][] at = { { x + 13, y + 27 }, { x + 13, y + 6 } }; // body below the head, then the head
		for (int n = 0; n < 2; n++) {
			bullets[n].x = at[n][0];
			bullets[n].y = at[n][1];
			bullets[n].speedX = bullets[n].speedY = 0;
			bullets[n].directionX = 1;
		}
		bullets[0].enabled = bullets[1].enabled = 1;
		assertTrue(Emu.waitFor(() -> ints("bossHealth")[2] == 0, 2000));
		Emu.pause(300);
		assertEquals(kills + 1, c.killCount);
	}

	@Test
	public void heroKilledAtTheExitEndsTheRound() {
		newGame(1);
		assertTrue(Emu.waitFor(() -> i("liveRobots") > 1, 3000));
		set("health", 10);
		set("shieldTimer", 0);
		set("exitOpen", true);
		robotsAt(i("playerX"), 4, true);
		set("playerY", -16);
		assertTrue(Emu.waitFor(() -> Robotron.gameState != 3 || Robotron.level != 1, 3000));
		Emu.pause(200);
		assertEquals(4, Robotron.gameState);
		assertEquals(1, Robotron.level);
	}
}
