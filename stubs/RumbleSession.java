/**
 * Stand-in for the RumbleX client session, through which the game uploads scores and awards to the
 * game's server (not rebuilt). An upload runs on its own thread with the state busy, then answers
 * from its input: an empty name fails; otherwise it prints one line with what was uploaded and
 * reports done with the upload's result code. No address is called.
 */
public class RumbleSession implements Runnable {

	/** Values of state: no upload, done, running, failed. */
	public static final int IDLE = 0, DONE = 1, BUSY = 2, FAILED = 3;

	/** Values of resultCode once done: a score or awards were uploaded. */
	public static final int SCORE_UPLOADED = 1, AWARDS_UPLOADED = 7;

	public static volatile int state = IDLE;

	public static int resultCode;

	/** 0 when the server accepted the upload. */
	public static int resultValue;

	private static int timeout;

	private static String playerId;

	private static int game;

	private String name;

	private String upload;

	private int code;

	/**
	 * Clears the answer of the last upload.
	 */
	public static void reset() {
		resultCode = 0;
		resultValue = 0;
		state = IDLE;
	}

	/**
	 * Ends the session: its settings are given again before the next upload.
	 */
	public static void finish() {
		timeout = 0;
		playerId = null;
		game = 0;
	}

	/**
	 * Seconds an upload may take; the stand-in answers at once.
	 */
	public static void setTimeout(int seconds) {
		timeout = seconds;
	}

	/**
	 * The game maker's RumbleX id that uploads are sent under.
	 */
	public static void setPlayerId(String id) {
		playerId = id;
	}

	public static void setGame(int id) {
		game = id;
	}

	/**
	 * Starts an upload for the player name: upload tells what is sent, code is the result code.
	 */
	void start(String name, String upload, int code) {
		this.name = name;
		this.upload = upload;
		this.code = code;
		resultCode = 0;
		resultValue = 0;
		state = BUSY;
		new Thread(this).start();
	}

	public void run() {
		if (name == null || name.length() == 0) {
			state = FAILED;
			return;
		}
		System.out.println("RumbleX upload: player " + name + ", game " + game + ", " + upload
				+ " (as " + playerId + ", timeout " + timeout + " s)");
		resultCode = code;
		resultValue = 0;
		state = DONE;
	}
}
