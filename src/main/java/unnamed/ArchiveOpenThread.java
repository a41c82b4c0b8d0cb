/*
 * Opens an archive on a background thread and hands it to the app. A gzip-compressed source is
 * first unpacked into a temporary file, whose URL then replaces the path. The ZIP, RAR or TAR
 * reader is chosen from that URL, the archive is installed in the app, and the archive view is
 * shown. Any exception is reported by showErrorOf, with the file browser as the return screen.
 */
package unnamed;

import com.norvovik.powergrasp.PowerGrasp;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class ArchiveOpenThread extends Thread {
	private final String path;
	private final PowerGrasp app;

	public ArchiveOpenThread(final PowerGrasp app, final String path) {
		super();
		this.app = app;
		this.path = path;
	}

	public final void run() {
		try {
			String source = this.path;
			// The shown name is the part after the last slash.
			final int index = source.lastIndexOf('/');
			PowerGrasp.getArchiveView(app).setHeader(source.substring(index + 1));
			PowerGrasp.getLogger(app).info(new StringBuffer().append("Opening archive: ").append(source).toString());
			// Gzip-compressed archives are unpacked to a temporary file first
			if (PowerGrasp.getTarGzType().matches(source)) {
				PowerGrasp.enableGzipCompression(app);
				// The archive name is taken from the app's gzip source path, not from this.path.
				PowerGrasp.setArchiveName(app, FileNames.getName(PowerGrasp.getGzipSourcePath(app)));
				PowerGrasp.getLogger(app).fine(new StringBuffer().append("Original archive name: ")
						.append(PowerGrasp.getArchiveName(app)).toString());
				final FileConnection sourceConnection = (FileConnection) Connector.open(source);
				FileConnection tempConnection = null;
				try {
					// The temp file takes the archive name minus its last three characters, for
					// example "a.tar.gz" becomes "a.tar", so the TAR check below matches the temp
					// URL. A name shorter than ".gz" throws and ends in the catch.
					tempConnection = PowerGrasp.getTempFiles(app).createFile(
							PowerGrasp.getArchiveName(app)
									.substring(
											0,
											PowerGrasp.getArchiveName(app).length()
													- ".gz".length()));
					PowerGrasp.decompressGzip(sourceConnection, tempConnection);
					// From here on the unpacked temporary file is opened instead of the compressed
					// source. The URL is taken before close: a closed connection has none.
					source = tempConnection.getURL();
				} finally {
					sourceConnection.close();
					if (tempConnection != null) {
						tempConnection.close();
					}
				}
			}
			// Types are tried in the order ZIP, RAR, TAR; any other URL throws
			// IllegalStateException, which the catch reports.
			if (PowerGrasp.getZipType().matches(source)) {
				PowerGrasp.setArchive(app, ZipArchive.open(source));
			} else if (PowerGrasp.getRarType().matches(source)) {
				PowerGrasp.setArchive(app, RarReader.open(source));
			} else {
				if (!PowerGrasp.getTarType().matches(source)) {
					throw new IllegalStateException(new StringBuffer()
							.append("Attempt to open unsupported archive type (").append(source).append(")")
							.toString());
				}
				PowerGrasp.setArchive(app, TarArchive.open(source));
			}
			// The view only gets the archive after setArchive has stored it in the app.
			PowerGrasp.getArchiveView(app).setArchive(PowerGrasp.getArchive(app));
			PowerGrasp.updateCommandsOf(app);
			PowerGrasp.listArchiveOf(app);
			app.resumeRequest();
			PowerGrasp.getDisplay(app).setCurrent(PowerGrasp.getArchiveView(app));
		} catch (final Exception ex) {
			PowerGrasp.showErrorOf(app, ex, PowerGrasp.getFileBrowser(app));
		}
	}
}
