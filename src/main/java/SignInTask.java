/*
 * Signs the player in over HTTP. It posts the nickname and password to the URL in the owner's
 * Login-URL property and checks for a 200 reply. It then reads the whole body, splits it into
 * three lines and saves them through SessionStore. The connection is closed whether or not a step
 * throws.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts nickname and password as two lines to the Login-URL property and stores the reply's three
 * lines (nickname, user id, token) with SessionStore. A status other than 200 is an error.
 */
final class SignInTask extends TaskRunner {

	private final String nickname;
	private final String password;

	public SignInTask(GameApp owner, String nickname, String password) {
		super(owner);
		this.nickname = nickname;
		this.password = password;
	}

	protected void execute() throws Exception {
		HttpConnection c = (HttpConnection) Connector.open(owner.getAppProperty("Login-URL"));
		try {
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = c.openOutputStream();
			out.write((nickname + "\n" + password).getBytes("UTF-8"));
			out.close();
			int status = c.getResponseCode();
			// Any other status throws before SessionStore is touched, so the stored session stays
			// as it was.
			if (status != HttpConnection.HTTP_OK) {
				throw new IOException("Sign-in refused: " + status + " " + c.getResponseMessage());
			}
			InputStream in = new LimitedInputStream(c.openInputStream(), c.getLength());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			int n;
			// The loop stops at the first read that returns no bytes or -1.
			while ((n = in.read(buffer, 0, buffer.length)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			String reply = new String(bytes.toByteArray(), "UTF-8");
			String[] fields = new String[3];
			int start = 0;
			// Each field runs up to the next newline, so "bob\n42\nabc" gives "bob", "42" and
			// "abc", and anything after a third newline is dropped.
			for (int i = 0; i < fields.length; i++) {
				int end = reply.indexOf('\n', start);
				if (end < 0) {
					end = reply.length();
				}
				fields[i] = reply.substring(start, end);
				start = end + 1;
			}
			// saveSession overwrites record 1, so a newer sign-in replaces the older session.
			SessionStore.saveSession(fields);
		} finally {
			c.close();
		}
	}
}
