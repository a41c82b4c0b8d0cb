/*
 * Runs on its own thread and saves the application log to the path typed in the LogView's path
 * field. It then shows the view's saved alert, or an error alert built from any exception, and the
 * display goes to returnTo once the alert closes.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

/**
 * Menyimpan log ke path dari LogView dan memberi tahu hasilnya.
 */
public final class LogSaveThread extends Thread {
    private final LogView view;
    private final Displayable returnTo;

    public LogSaveThread(LogView view, Displayable returnTo) {
        this.view = view;
        this.returnTo = returnTo;
    }

    public void run() {
        try {
            AppLog.getInstance().dump(view.pathField.getString());
            view.display.setCurrent(view.savedAlert, returnTo);
        } catch (Exception e) {
            AppLog.getInstance().error("Log tak disimpan: " + e);
            view.display.setCurrent(new Alert("Kesalahan", e.toString(), null, AlertType.ERROR), returnTo);
        }
    }
}
