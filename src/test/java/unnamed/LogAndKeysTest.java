/*
 * Checks three behaviours of the running app: secret digit sequences on the menu, saving and
 * reloading the log settings and log file, and pausing on key 9. Log settings are saved through
 * BaseForm's private saveCommand, read back by a fresh LogView, and the log is written on a
 * separate thread. That thread is shown to be separate by holding the lock on the log's entries
 * while the save button's handler runs. Ending the app then writes powergrasp.log only when
 * destroyApp is called unconditionally.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Item;

import org.junit.Test;

import com.norvovik.powergrasp.PowerGrasp;

public class LogAndKeysTest {

    /**
     * Key codes 48 to 57 are the digit keys 0 to 9, so 49 is '1'.
     */
    private static void press(ListView view, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            view.keyPressed(keys[i]);
        }
    }

    @Test
    public void keySequencesOpenLogSettingsAndJoke() throws Exception {
        PowerGrasp app = Phone.start();
        ListView menu = (ListView) Phone.await(FileListView.class);
        // 1-3-6-2-4-3 is not a known sequence; after 300 ms the menu must still be shown.
        press(menu, new int[] {49, 51, 54, 50, 52, 51});
        Thread.sleep(300);
        assertSame(menu, Phone.current());
        // 1-3-6-1-4-3 opens the log view.
        press(menu, new int[] {49, 51, 54, 49, 52, 51});
        assertTrue(Phone.await(LogView.class) instanceof LogView);

        Display.getDisplay(app).setCurrent(menu);
        Phone.await(FileListView.class);
        // 6-6-6-3-3-3 shows an Alert.
        press(menu, new int[] {54, 54, 54, 51, 51, 51});
        assertTrue(Phone.await(Alert.class) instanceof Alert);
    }

    @Test(timeout = 30000)
    public void logLevelSurvivesRestartAndLogIsSaved() throws Exception {
        PowerGrasp app = Phone.start();
        Display display = Display.getDisplay(app);
        LogView view = new LogView(display, null, null);
        ((ChoiceGroup) view.get(0)).setSelectedIndex(3, true);
        // The folder does not exist yet; the saved file later shows that saving creates it.
        view.pathField.setString("file:///c:/logs/deep/pg.log");
        // saveCommand is a private field of BaseForm, so it is read through reflection.
        Field save = BaseForm.class.getDeclaredField("saveCommand");
        save.setAccessible(true);
        view.commandAction((Command) save.get(view), view);
        // Resetting the level to 0 means the 2 read back below can only come from the stored
        // settings; choice index 3 comes back as level 2.
        AppLog.getInstance().setLogLevel(0);

        LogView restarted = new LogView(display, null, null);
        assertEquals(2, AppLog.getInstance().getLogLevel());
        assertEquals("file:///c:/logs/deep/pg.log", restarted.pathField.getString());

        AppLog.getInstance().error("pesan uji");
        // entries is private; its lock is taken below.
        Field entries = AppLog.class.getDeclaredField("entries");
        entries.setAccessible(true);
        // while the save thread waits to write the log, the button's handler has already returned
        synchronized (entries.get(AppLog.getInstance())) {
            // Item 3 is the save-log button. Its handler returns while the lock is held, so the
            // writing must happen on another thread.
            restarted.commandAction(null, (Item) restarted.get(3));
        }
        // Waits up to 20 s for that thread to finish and show its alert.
        for (int i = 0; i < 400 && Phone.current() != restarted.savedAlert; i++) {
            Thread.sleep(50);
        }
        assertSame(restarted.savedAlert, Phone.current());
        String log = new String(Files.readAllBytes(Phone.file("c:/logs/deep/pg.log").toPath()), "UTF-8");
        // The log starts with the program version, ends each entry with CRLF and closes with "End
        // of log".
        assertTrue(log.startsWith("Program version: "));
        assertTrue(log.contains("pesan uji\r\n"));
        assertTrue(log.endsWith("End of log"));

        // A conditional destroy writes no log to c:/other; an unconditional one does.
        app.destroyApp(false);
        assertFalse(Phone.file("c:/other/powergrasp.log").exists());
        app.destroyApp(true);
        assertTrue(Phone.file("c:/other/powergrasp.log").exists());
    }

    @Test
    public void keyNineHidesAndShowingResumes() throws Exception {
        PowerGrasp app = Phone.start();
        ListView menu = (ListView) Phone.await(FileListView.class);
        // Key 9 pauses the app at once.
        menu.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM9);
        assertTrue(PowerGrasp.isPaused(app));
        // Showing a screen again resumes it; the loop allows up to 5 s.
        Display.getDisplay(app).setCurrent(menu);
        for (int i = 0; i < 100 && PowerGrasp.isPaused(app); i++) {
            Thread.sleep(50);
        }
        assertFalse(PowerGrasp.isPaused(app));
    }
}
