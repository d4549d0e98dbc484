/*
 * Wraps another stream and reports end of data once a set number of bytes has passed through read
 * or skip. Only bytes the inner stream actually returned are counted.
 */
import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream extends InputStream {

	private final InputStream stream;
	private final int length;
	private int bytesRead;

	public LimitedInputStream(InputStream stream, long length) {

		this.stream = stream;
		// The length is cast to int, so limits above Integer.MAX_VALUE wrap.
		this.length = (int) length;
	}

	public final int read() throws IOException {
		if (bytesRead >= length) {
			return -1;
		}
		int result = stream.read();
		if (result >= 0) {
			++bytesRead;
		}
		return result;
	}

	public final int read(byte[] bytes, int offset, int len) throws IOException {
		if (bytesRead >= length) {
			return -1;
		}
		// E.g. with limit 10, after 4 bytes read a request for 8 is cut to 6.
		if (bytesRead + len >= length) {
			len = length - bytesRead;
		}
		int result = stream.read(bytes, offset, len);
		if (result > 0) {
			bytesRead += result;
		}
		return result;
	}

	public final long skip(long n) throws IOException {

		if (n + bytesRead > length) {
			n = length - bytesRead;
		}
		long result = stream.skip(n);
		bytesRead += result;
		return result;
	}

	public final int getBytesRead() {
		return bytesRead;
	}
}
