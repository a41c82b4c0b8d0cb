/*
 * Saves the open archive on a worker thread. On success it hands the progress screen a back
 * handler; on failure it shows the error over the archive view. With gzip set, flushAll first
 * writes the archive as a tar file. That file is then gzip-compressed into the path from
 * getGzipSourcePath, and any file already there is replaced.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import com.norvovik.powergrasp.PowerGrasp;

/**
 * Menyimpan arsip yang terbuka; untuk tar.gz, tar yang ditulis lalu di-gzip ke path aslinya.
 */
public final class CompressTask extends Thread {
    private final PowerGrasp app;
    private final boolean gzip;
    private final ChooserListener backHandler;

    public CompressTask(PowerGrasp app, boolean gzip, ChooserListener backHandler) {
        this.app = app;
        this.gzip = gzip;
        this.backHandler = backHandler;
    }

    public void run() {
        ProgressView progress = PowerGrasp.getCreateProgress(app);
        FileStore archive = PowerGrasp.getArchive(app);
        try {
            // A null path means this tar.gz has never been saved, so the tar goes to a temporary
            // file named from the archive name minus its last three characters; for example,
            // "data.tar.gz" gives "data.tar".
            if (gzip && archive.getPath() == null) {
                // arsip tar.gz baru: tar ditulis dulu ke folder sementara
                String name = PowerGrasp.getArchiveName(app);
                FileConnection temp = PowerGrasp.getTempFiles(app).createFile(
                        name.substring(0, name.length() - ".gz".length()));
                archive.setTargetPath(temp.getURL());
                // Only the URL is kept as the target; the connection is closed before flushAll
                // writes to that path.
                temp.close();
            }
            archive.flushAll();
            if (gzip) {
                FileConnection source = (FileConnection) Connector.open(archive.getPath(), Connector.READ);
                FileConnection target = (FileConnection) Connector.open(PowerGrasp.getGzipSourcePath(app));
                try {
                    if (target.exists()) {
                        target.delete();
                    }
                    target.create();
                    PowerGrasp.gzipFile(app, source, target);
                } finally {
                    source.close();
                    target.close();
                }
            }
            if (PowerGrasp.isPaused(app)) {
                PowerGrasp.playAlertSound(app);
            }
            progress.backHandler = backHandler;
            progress.repaint();
        } catch (Exception e) {
            PowerGrasp.showErrorOf(app, e, PowerGrasp.getArchiveView(app));
        }
    }
}
