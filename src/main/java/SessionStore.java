import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the signed-in session (nickname, user id, token) in one record of its own record store,
 * so the menu greets the player again after a restart.
 */
final class SessionStore {

	private static final String STORE_NAME = "session";

	/**
	 * Returns the stored fields, or null when nothing was stored or the store cannot be read.
	 */
	public static String[] loadSession() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(STORE_NAME, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			String[] fields = new String[in.readInt()];
			for (int i = 0; i < fields.length; i++) {
				fields[i] = in.readUTF();
			}
			return fields;
		} catch (Exception e) {
			return null;
		} finally {
			close(rs);
		}
	}

	/**
	 * Replaces the stored session with the given fields.
	 */
	public static void saveSession(String[] fields) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(fields.length);
		for (int i = 0; i < fields.length; i++) {
			out.writeUTF(fields[i]);
		}
		byte[] record = bytes.toByteArray();
		RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
		try {
			if (rs.getNumRecords() == 0) {
				rs.addRecord(record, 0, record.length);
			} else {
				rs.setRecord(1, record, 0, record.length);
			}
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
