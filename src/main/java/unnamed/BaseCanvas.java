package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Canvas yang mengingat CommandListener-nya, supaya tombol bisa mengirim perintah sendiri.
 */
public abstract class BaseCanvas extends Canvas {
    /**
     * Jumlah langkah animasi.
     */
    protected static final int FRAMES = 5;

    protected CommandListener commandListener;
    /**
     * Langkah animasi yang tersisa: FRAMES saat mulai, 0 saat selesai.
     */
    protected volatile int frame;
    private Thread animation;

    /**
     * The listener is also kept in a field so fireCommand can call it directly.
     */
    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        commandListener = listener;
    }

    protected final void fireCommand(Command command) {
        if (commandListener != null) {
            commandListener.commandAction(command, this);
        }
    }

    /**
     * Memulai (atau mengulang) animasi singkat: frame turun dari FRAMES ke 0, dengan repaint tiap
     * langkah.
     */
    protected final synchronized void animate() {
        // Resetting frame restarts a running animation from FRAMES instead of starting a second
        // thread.
        frame = FRAMES;
        if (animation != null) {
            return;
        }
        animation = new Thread() {
            public void run() {
                // frame is volatile because animate() may reset it from another thread while this
                // loop reads it.
                while (frame > 0) {
                    repaint();
                    try {
                        // FRAMES steps of 40 ms each, 5 × 40 = about 200 ms in all.
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        break;
                    }
                    frame--;
                }
                // Cleared under the same lock animate() uses, so a later animate() call starts a
                // new thread.
                synchronized (BaseCanvas.this) {
                    frame = 0;
                    animation = null;
                }
                // A last repaint draws the resting state with frame 0.
                repaint();
            }
        };
        animation.start();
    }
}
