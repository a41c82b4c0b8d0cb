/*
 * Extracts one archive entry to a temporary file on a background thread, then shows it in the text
 * viewer, the GIF player or the splash view. The shown flag records whether a screen took the
 * file; viewer failures switch to an error alert instead. Whatever the outcome, the connection is
 * closed, and the app's busy state is reset when nothing was shown.
 */
package unnamed;

import com.norvovik.powergrasp.FileViewingException;
import com.norvovik.powergrasp.PowerGrasp;

import java.io.IOException;

import javax.microedition.io.file.FileConnection;

public final class FileOpenThread extends Thread {
	private final String path;
	/**
	 * Passed only to the GIF player.
	 */
	private final PowerGrasp viewer;
	private final PowerGrasp app;

	public FileOpenThread(final PowerGrasp app, final String source, final PowerGrasp viewer) {
		super();
		this.app = app;
		this.path = source;
		this.viewer = viewer;
	}

	public final void run() {
		FileConnection fileConnection = null;
		boolean shown = false;
		try {
			final String file = FileNames.getName(this.path);
			// The temp file is named after the last part of the entry path.
			fileConnection = PowerGrasp.getTempFiles(app).createFile(file);
			final BufferedFileWriter bufferedWriter = new BufferedFileWriter(
					fileConnection.openOutputStream());
			try {
				PowerGrasp.getArchive(app).writeFile(this.path, bufferedWriter);
			} finally {
				// The writer is closed before any viewer reads the temp file, and also when
				// writeFile throws.
				bufferedWriter.close();
			}
			if (PowerGrasp.getTextType(app).matches(file)) {
				PowerGrasp.loadText(app, file, fileConnection);
				PowerGrasp.getDisplay(app).setCurrent(PowerGrasp.getTextViewer(app));
				shown = true;
			} else {
				// GIF playback is tried only when enabled in settings; on failure shown stays false
				// and the generic viewer below gets the file.
				if (PowerGrasp.getSettingsView(app).isGifAnimation() && GifVideoPlayer.gifType.matches(file)) {
					final GifVideoPlayer gifVideoPlayer = new GifVideoPlayer(this.viewer);
					try {
						gifVideoPlayer.open(fileConnection);
						PowerGrasp.getDisplay(app).setCurrent(gifVideoPlayer);
						shown = true;
					}
					catch (FileViewingException ex) {
						PowerGrasp.getLogger(app).error("Opening GIF as video failed");
						// The splash view is made current, and since shown is still false the
						// generic open below runs next.
						PowerGrasp.getDisplay(app).setCurrent(PowerGrasp.getSplashView(app));
					}
				}
				if (!shown) {
					try {
						PowerGrasp.getSplashView(app).open(file, fileConnection);
						shown = true;
					}
					catch (FileViewingException ex) {
						// Both this branch and the out-of-memory branch leave shown false and
						// return to the archive view through an alert.
						ex.cause.printStackTrace();
						PowerGrasp.getLogger(app).error(ex.getMessage());
						PowerGrasp.getErrorAlert(app).setString(ex.getMessage());
						PowerGrasp.getDisplay(app).setCurrent(PowerGrasp.getErrorAlert(app),
								PowerGrasp.getArchiveView(app));
					}
					catch (OutOfMemoryError error) {
						error.printStackTrace();
						PowerGrasp.getLogger(app).error("Not enough memory to open file");
						PowerGrasp.getErrorAlert(app).setString(
								"Not enough memory to open file");
						PowerGrasp.getDisplay(app).setCurrent(PowerGrasp.getErrorAlert(app),
								PowerGrasp.getArchiveView(app));
					}
				}
			}
		} catch (final Exception ex) {
			PowerGrasp.showErrorOf(app, ex, PowerGrasp.getArchiveView(app));
		} finally {
			// A failure to close is only printed, so it cannot replace an earlier error.
			if (fileConnection != null) {
				try {
					fileConnection.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			// The busy state is reset only when no screen took the file, including after an error
			// alert.
			if (!shown) {
				PowerGrasp.resetBusyOf(app);
			}
		}
	}
}
