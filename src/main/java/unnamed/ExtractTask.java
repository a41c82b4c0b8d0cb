/*
 * Extracts the selected entries into the given phone folder on a worker thread, relative to the
 * archive view's current path. It then clears the view's selection and lets the progress screen go
 * back through backHandler; errors are shown over the archive view.
 */
package unnamed;

import com.norvovik.powergrasp.PowerGrasp;

/**
 * Mengekstrak entri yang dipilih ke sebuah folder telepon.
 */
public final class ExtractTask extends Thread {
    private final PowerGrasp app;
    private final String folder;
    private final ChooserListener backHandler;

    public ExtractTask(PowerGrasp app, String folder, ChooserListener backHandler) {
        this.app = app;
        this.folder = folder;
        this.backHandler = backHandler;
    }

    public void run() {
        try {
            PowerGrasp.getArchive(app).exportFiles(PowerGrasp.getSelectedEntries(app), folder,
                    PowerGrasp.getArchiveView(app).getPath(), app);
            PowerGrasp.getArchiveView(app).clearSelection();
            if (PowerGrasp.isPaused(app)) {
                PowerGrasp.playAlertSound(app);
            }
            ProgressView progress = PowerGrasp.getOpenProgress(app);
            progress.backHandler = backHandler;
            progress.repaint();
        } catch (Exception e) {
            PowerGrasp.showErrorOf(app, e, PowerGrasp.getArchiveView(app));
        } finally {
            // The selected-entry list is emptied whether or not extraction succeeded.
            PowerGrasp.clearSelectedEntries(app);
        }
    }
}
