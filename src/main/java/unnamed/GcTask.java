package unnamed;

import com.norvovik.powergrasp.PowerGrasp;

/**
 * Membebaskan memori setelah sebuah penampil ditutup.
 */
public final class GcTask extends Thread {
    public GcTask(PowerGrasp app) {
    }

    public void run() {
        // Requests a collection only, on this new thread.
        System.gc();
    }
}
