/*
 * Gzip-compresses one file, or decompresses a .gz file, into a folder; the app's create mode at
 * construction time picks which. The constructor derives the output name and shows a new progress
 * screen. run writes the output, then on success gives the progress screen a back handler, or on
 * failure shows an open error. On failure the finally block deletes any partial output, and it
 * closes every connection that was opened.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import com.norvovik.powergrasp.PowerGrasp;

/**
 * Meng-gzip sebuah file ke folder (mode buat), atau meng-ungzip file .gz ke folder itu.
 */
public final class GzipCompressTask extends Thread {
    private final PowerGrasp app;
    private final String sourceUrl;
    private final String folderUrl;
    private final ChooserListener backHandler;
    private final boolean create;
    private final String name;
    private final ProgressView progress;

    /** Menampilkan layar kemajuan; tugas dimulai setelah layar itu tampil. */
    public GzipCompressTask(PowerGrasp app, String sourceUrl, String folderUrl, ChooserListener backHandler) {
        this.app = app;
        this.sourceUrl = sourceUrl;
        this.folderUrl = folderUrl;
        this.backHandler = backHandler;
        create = PowerGrasp.isCreateMode(app);
        String name = FileNames.getName(sourceUrl);
        // The output name follows the mode: creating turns "log.txt" into "log.txt.gz"; opening
        // turns "log.txt.gz" into "log.txt" and "LOG.GZ" into "LOG", and keeps a name without
        // ".gz" as it is.
        if (create) {
            name += ".gz";
        } else if (name.toLowerCase().endsWith(".gz")) {
            name = name.substring(0, name.length() - ".gz".length());
        }
        this.name = name;
        progress = PowerGrasp.setCreateProgress(app,
                new ProgressView(create ? "Membuat" : "Membuka", PowerGrasp.getDisplay(app), app, 1));
        PowerGrasp.getDisplay(app).setCurrent(progress);
    }

    public void run() {
        progress.beginItem(name, 0);
        FileConnection source = null, target = null;
        boolean done = false;
        try {
            source = (FileConnection) Connector.open(sourceUrl, Connector.READ);
            target = (FileConnection) Connector.open(folderUrl + name);
            // An existing file with the output name is deleted and created again rather than
            // written over in place.
            if (target.exists()) {
                target.delete();
            }
            target.create();
            if (create) {
                PowerGrasp.gzipFile(app, source, target);
            } else {
                PowerGrasp.decompressGzip(source, target);
            }
            // done is set only after the codec returns, which lets the finally block tell a
            // complete output from a partial one.
            done = true;
            if (PowerGrasp.isPaused(app)) {
                PowerGrasp.playAlertSound(app);
            }
            progress.backHandler = backHandler;
            progress.repaint();
        } catch (Exception e) {
            PowerGrasp.showOpenErrorOf(app, e);
        } finally {
            try {
                if (target != null) {
                    // hasil yang setengah jadi tidak ditinggalkan
                    if (!done && target.exists()) {
                        target.delete();
                    }
                    target.close();
                }
                if (source != null) {
                    source.close();
                }
            } catch (Exception e) {
                // Cleanup errors are only logged, not shown to the user.
                PowerGrasp.getLogger(app).error(e.toString());
            }
        }
    }
}
