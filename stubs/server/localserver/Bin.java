/*
 * Writes the binary payloads of the local replacement server in the byte order of the app's
 * Convert.getInt/getShort (little-endian), strings as [short n][utf8].
 */
package localserver;

import java.io.ByteArrayOutputStream;

public class Bin extends ByteArrayOutputStream {
	public Bin i(int v) {
		write(v);
		write(v >> 8);
		write(v >> 16);
		write(v >> 24);
		return this;
	}

	public Bin s(int v) {
		write(v);
		write(v >> 8);
		return this;
	}

	public Bin b(int v) {
		write(v);
		return this;
	}

	public Bin str(String v) {
		try {
			byte[] b = v.getBytes("UTF-8");
			s(b.length);
			write(b, 0, b.length);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	/** A block: [int length of the block, this int included][body]. */
	public Bin block(Bin body) {
		i(body.size() + 4);
		write(body.buf, 0, body.count);
		return this;
	}

	/** The MPS payload head: [int package length][byte error=0], then this body. */
	public byte[] pkg() {
		byte[] body = toByteArray();
		Bin out = new Bin().i(body.length + 5).b(0);
		out.write(body, 0, body.length);
		return out.toByteArray();
	}
}
