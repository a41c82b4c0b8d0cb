/*
 * Deletes the app's temporary files on its own thread, logging an IOException instead of passing
 * it on, and then asks the VM to collect garbage.
 */
package unnamed;

import java.io.IOException;

import com.norvovik.powergrasp.PowerGrasp;

/**
 * Menghapus file sementara setelah arsip ditutup.
 */
public final class CloseTask extends Thread {
    private final PowerGrasp app;

    public CloseTask(PowerGrasp app) {
        this.app = app;
    }

    public void run() {
        try {
            PowerGrasp.getTempFiles(app).cleanup();
        } catch (IOException e) {
            PowerGrasp.getLogger(app).error("Unable to cleanup temp files: " + e);
        }
        System.gc();
    }
}
