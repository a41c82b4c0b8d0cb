package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;

public final class UpdateChecker {
	/**
	 * Returns the remote version string when it is newer than this MIDlet's version, otherwise
	 * null.
	 */
	public static synchronized String findNewerVersion(final MIDlet midlet, final String s) throws IOException {
		final InputStream openInputStream = Connector.openInputStream(s);
		final String value;
		try {
			// Scan "key: value" lines until the version key is found
			while (true) {
				final InputStream inputStream = openInputStream;
				final StringBuffer sb = new StringBuffer();
				int read;
				// Reads a key up to its colon; newlines are dropped so a skipped line's ending never
				// joins the next key.
				while ((read = inputStream.read()) != ':') {
					if (read == -1) {
						throw new EOFException("End of the stream has been reached");
					}
					if (read != '\n') {
						sb.append((char) read);
					}
				}
				if (!sb.toString().equals("MIDlet-Version")) {
					skipLine(openInputStream);
				} else {
					break;
				}
			}
			value = readValue(openInputStream);
		} finally {
			openInputStream.close();
		}
		final int[] version = parseVersion(value);
		final int[] version2 = parseVersion(midlet.getAppProperty("MIDlet-Version"));
		// Compares major, minor, micro in turn; the first differing part decides, equal versions
		// give null.
		for (int i = 0; i < version2.length; ++i) {
			if (version2[i] < version[i]) {
				return value;
			}
			if (version2[i] > version[i]) {
				return null;
			}
		}
		return null;
	}
	
	private static int[] parseVersion(final String s) {
		final int[] array = new int[3];
		// Splits on dots; "1.2" parses as 1, 2, 0. A string with no dot makes substring fail.
		final int index = s.indexOf(46);
		final int index2 = s.indexOf(46, index + 1);
		array[0] = Integer.parseInt(s.substring(0, index));
		array[1] = Integer.parseInt(
				s.substring(index + 1, (index2 == -1) ? s.length() : index2));
		array[2] = ((index2 == -1) ? 0 : Integer.parseInt(s.substring(index2 + 1)));
		return array;
	}
	
	private static String readValue(final InputStream inputStream) throws IOException {
		char c;
		// Skips leading spaces and tabs before the value.
		while ((c = (char) inputStream.read()) == ' ' || c == '\t') {
		}
		final StringBuffer sb = new StringBuffer();
		do {
			sb.append(c);
		} while ((c = (char) inputStream.read()) != '\n' && c != ' ' && c != '\t' && c != '\r' && c != '\uffff');
		if (c != '\n') {
			skipLine(inputStream);
		}
		return sb.toString();
	}
	
	private static void skipLine(final InputStream inputStream) throws IOException {
		int n;
		do {
			n = inputStream.read();
			if (n == -1) {
				return;
			}
		} while ((char) n != '\n');
	}
}
