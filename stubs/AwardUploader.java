/**
 * Stand-in for the RumbleX client's award uploader: sends award codes through the session it was
 * made with (see RumbleSession).
 */
public class AwardUploader {

	private static RumbleSession session;

	public AwardUploader(RumbleSession session) {
		AwardUploader.session = session;
	}

	/**
	 * Uploads awardCode (the awards' numbers, each followed by ';') for the player name; the
	 * session reports the result.
	 */
	public static void upload(String name, String awardCode) {
		session.start(name, "awards " + awardCode, RumbleSession.AWARDS_UPLOADED);
	}
}
