/**
 * Stand-in for the RumbleX client's score uploader: sends a score through the session it was made
 * with (see RumbleSession).
 */
public class ScoreUploader {

	private static RumbleSession session;

	public ScoreUploader(RumbleSession session) {
		ScoreUploader.session = session;
	}

	/**
	 * Uploads score, shown as scoreText, for the player name; the session reports the result.
	 */
	public static void upload(String name, int score, String scoreText) {
		session.start(name, "score " + scoreText, RumbleSession.SCORE_UPLOADED);
	}
}
