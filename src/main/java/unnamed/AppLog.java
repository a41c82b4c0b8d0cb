/*
 * Keeps one shared log that prints each accepted message to standard output with a level prefix
 * and also stores the bare message in a LogBuffer for later replay. The level starts at -1, so
 * every message is dropped until setApp raises it to 1 or setLogLevel changes it. Stored entries
 * can be copied into a TextSink or written by dump to a file that starts with version, device and
 * memory lines.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.midlet.MIDlet;

public final class AppLog {
	private static final AppLog instance;
	/**
	 * A message is kept only when its level is at most this value: 0 error, 1 info, 2 fine, and -1
	 * keeps nothing.
	 */
	private int logLevel;
	private String appVersion;
	private LogBuffer entries;

	static {
		instance = new AppLog();
	}
	
	private AppLog() {
		this.logLevel = -1;
		this.entries = new LogBuffer();
	}
	
	public final void setApp(final MIDlet midlet) {
		// Level 1 keeps errors and info but drops fine messages.
		this.logLevel = 1;
		this.appVersion = new StringBuffer()
								.append(midlet.getAppProperty("MIDlet-Name"))
								.append(" ")
								.append(midlet.getAppProperty("MIDlet-Version"))
								.toString();
	}
	
	public static AppLog getInstance() {
		return AppLog.instance;
	}
	
	private void log(final String message, final int level) {
		// With logLevel 1, fine (2) returns here, while error (0) is stored and printed as "ERROR:
		// " plus the text.
		if (level > this.logLevel) {
			return;
		}
		// The prefix is only printed, so writeTo and dump show the bare text.
		this.entries.addElement(message);
		switch (level) {
		case 0: {
			System.out.print("ERROR: ");
			break;
		}
		case 1: {
			System.out.print("INFO: ");
			break;
		}
		case 2: {
			System.out.print("FINE: ");
			break;
		}
		}
		System.out.println(message);
	}
	
	public final void error(final String message) {
		this.log(message, 0);
	}
	
	public final void info(final String message) {
		this.log(message, 1);
	}
	
	public final void fine(final String message) {
		this.log(message, 2);
	}
	
	public final void writeTo(final TextSink textSink) {
		final Enumeration<String> elements = this.entries.elements();
		while (elements.hasMoreElements()) {
			textSink.append(new StringBuffer().append(elements.nextElement()).append("\n").toString());
		}
	}
	
	/**
	 * Any existing file at the url is replaced, and the buffer is not cleared, so repeated dumps
	 * rewrite every entry.
	 */
	public final void dump(final String url) throws IOException {
		Folders.create(url);
		final FileConnection fileConnection = (FileConnection) Connector.open(url);
		final LogWriter logWriter;
		try {
			if (fileConnection.exists()) {
				fileConnection.delete();
			}
			fileConnection.create();
			logWriter = new LogWriter(fileConnection.openOutputStream());
		} finally {
			// The connection is closed right after opening the stream, or when that fails; writing
			// still goes through logWriter until its own close.
			fileConnection.close();
		}
		logWriter.println(new StringBuffer().append("Program version: ").append(this.appVersion).toString());
		final String platform = System.getProperty("microedition.platform");
		final String javaPlatform = System.getProperty("com.sonyericsson.java.platform");
		logWriter.println(new StringBuffer().append("Device: ").append(platform).toString());
		// When the vendor property is absent, the device string decides the text: without the
		// vendor name it reads "non-SE", otherwise "JP-6 or older".
		logWriter.println(new StringBuffer().append("Java platform: ").append(
				(javaPlatform == null) ? ((platform.indexOf("SonyEricsson") == -1) ? "non-SE" : "JP-6 or older")
						: javaPlatform).toString());
		logWriter.println(new StringBuffer().append("Total memory: ")
				.append(Long.toString(Runtime.getRuntime().totalMemory())).toString());
		final Enumeration<String> elements = this.entries.elements();
		while (elements.hasMoreElements()) {
			logWriter.println(elements.nextElement());
		}
		logWriter.print("End of log");
		logWriter.close();
	}
	
	public final int getLogLevel() {
		return this.logLevel;
	}
	
	public final void setLogLevel(final int level) {
		this.logLevel = level;
	}
}
