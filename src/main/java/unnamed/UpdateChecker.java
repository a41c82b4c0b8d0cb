/*
 * Downloads a "key: value" descriptor from a URL, reads its MIDlet-Version value and compares it
 * number by number with the running MIDlet's version. It returns the remote version string when
 * that one is newer, otherwise null. Parsing reads the stream one byte at a time, so keys and
 * values are treated as single-byte characters.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;

public final class UpdateChecker {
	public static synchronized String findNewerVersion(final MIDlet midlet, final String jadUrl) throws IOException {
		final InputStream in = Connector.openInputStream(jadUrl);
		final String value;
		try {
			// Scan "key: value" lines until the version key is found
			while (true) {
				final StringBuffer sb = new StringBuffer();
				int read;
				// The key is read up to the colon with newlines dropped; reaching the end before
				// the version key throws EOFException.
				while ((read = in.read()) != ':') {
					if (read == -1) {
						throw new EOFException("End of the stream has been reached");
					}
					if (read != '\n') {
						sb.append((char) read);
					}
				}
				// The key must match exactly, so a space before the colon keeps a line from
				// matching.
				if (!sb.toString().equals("MIDlet-Version")) {
					skipLine(in);
				} else {
					break;
				}
			}
			value = readValue(in);
		} finally {
			in.close();
		}
		final int[] remoteVersion = parseVersion(value);
		final int[] ownVersion = parseVersion(midlet.getAppProperty("MIDlet-Version"));
		// The first differing part decides; for example own "1.2" gives [1, 2, 0] and remote
		// "1.2.1" gives [1, 2, 1], so "1.2.1" is returned, while equal versions return null.
		for (int i = 0; i < ownVersion.length; ++i) {
			if (ownVersion[i] < remoteVersion[i]) {
				return value;
			}
			if (ownVersion[i] > remoteVersion[i]) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Missing micro part counts as 0, so "2.10" becomes [2, 10, 0]; a string without any dot makes
	 * substring throw.
	 */
	private static int[] parseVersion(final String s) {
		final int[] version = new int[3];
		final int firstDot = s.indexOf('.');
		final int secondDot = s.indexOf('.', firstDot + 1);
		version[0] = Integer.parseInt(s.substring(0, firstDot));
		version[1] = Integer.parseInt(
				s.substring(firstDot + 1, (secondDot == -1) ? s.length() : secondDot));
		version[2] = ((secondDot == -1) ? 0 : Integer.parseInt(s.substring(secondDot + 1)));
		return version;
	}
	
	private static String readValue(final InputStream inputStream) throws IOException {
		char c;
		// Leading spaces and tabs are skipped; the first other character starts the value.
		while ((c = (char) inputStream.read()) == ' ' || c == '\t') {
		}
		final StringBuffer sb = new StringBuffer();
		do {
			sb.append(c);
		} while ((c = (char) inputStream.read()) != '\n' && c != ' ' && c != '\t' && c != '\r' && c != '\uffff');
		// If the value ended before a newline, the rest of that line is consumed.
		if (c != '\n') {
			skipLine(inputStream);
		}
		return sb.toString();
	}
	
	private static void skipLine(final InputStream inputStream) throws IOException {
		int n;
		do {
			n = inputStream.read();
			// At end of stream skipLine simply returns, leaving the EOF to the next read.
			if (n == -1) {
				return;
			}
		} while (n != '\n');
	}
}
