/*
 * Changes fields on the app's settings form, saves them through BaseForm's private saveCommand,
 * and checks that the values reach ZipArchive's static fields and the temp-files path. A new
 * SettingsForm on the same store must show them again. Cancel must bring back the saved values,
 * and a root folder must be refused as temp folder. A second test fills the record store by hand
 * with a too-short first record and expects defaults, a rewritten record 1, and the default buffer
 * size once the store is gone.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.norvovik.powergrasp.PowerGrasp;

public class SettingsTest {
    /**
     * The record store the second test deletes and fills by hand.
     */
    private static final String STORE = "PowerGrasp settings store";


    @Test
    public void savedSettingsSurviveRestartAndReachTheirUsers() throws Exception {
        PowerGrasp app = Phone.start();
        SettingsForm form = PowerGrasp.getSettingsView(app);
        Display display = PowerGrasp.getDisplay(app);
        ((Gauge) form.get(2)).setValue(0);
        ((ChoiceGroup) form.get(4)).setSelectedIndex(0, true);
        ((ChoiceGroup) form.get(7)).setSelectedIndex(0, true);
        // No trailing slash is given; the saved path below ends with one.
        form.validateAndSetPath("file:///c:/other/tmp2");
        Field save = BaseForm.class.getDeclaredField("saveCommand");
        save.setAccessible(true);
        // Saving applies the values at once to ZipArchive and to the app's temp files.
        form.commandAction((Command) save.get(form), form);

        assertEquals(0, ZipArchive.compressionLevel);
        assertTrue(ZipArchive.byteMode);
        assertTrue(ZipArchive.reverseOrder);
        assertEquals("/c:/other/tmp2/", PowerGrasp.getTempFiles(app).path);

        // A new form rereads the store, as the app would after a restart.
        SettingsForm restarted = new SettingsForm(display, form);
        assertEquals(0, restarted.getLevel());
        assertTrue(restarted.isStaticMode());
        assertTrue(restarted.isReverseZip());
        assertEquals("/c:/other/tmp2/", restarted.tempFolder);

        // Batal drops the edits: the form shows the saved values again
        ((Gauge) restarted.get(2)).setValue(7);
        Field cancel = BaseForm.class.getDeclaredField("cancelCommand");
        cancel.setAccessible(true);
        // Batal, as this test drives it, resets the gauge from 7 back to the saved 0.
        restarted.commandAction((Command) cancel.get(restarted), restarted);
        assertEquals(0, ((Gauge) restarted.get(2)).getValue());

        // a root folder is refused, the path stays
        restarted.validateAndSetPath("/e:/");
        // The root /e:/ is refused, so the temp folder stays at the saved one.
        restarted.applyFields();
        assertEquals("/c:/other/tmp2/", restarted.tempFolder);
    }

    @Test
    public void corruptOrMissingStoreGivesDefaults() throws Exception {
        PowerGrasp app = Phone.start();
        Display display = PowerGrasp.getDisplay(app);
        // The store may not exist yet; a failed delete is ignored.
        try {
            RecordStore.deleteRecordStore(STORE);
        } catch (Exception e) {
        }
        RecordStore store = RecordStore.openRecordStore(STORE, true);
        // A two-byte first record is too short to be read as settings.
        store.addRecord(new byte[] {1, 2}, 0, 2);
        store.addRecord("/c:/x/".getBytes(), 0, 6);
        store.closeRecordStore();

        SettingsForm form = new SettingsForm(display, null);
        // The bad record gives the defaults: level 9, static mode off and temp folder
        // /c:/other/temp/.
        assertEquals(9, form.getLevel());
        assertFalse(form.isStaticMode());
        assertEquals("/c:/other/temp/", form.tempFolder);
        store = RecordStore.openRecordStore(STORE, false);
        // Record 1 has been rewritten with the 9-byte settings record.
        assertEquals(9, store.getRecord(1).length);
        store.closeRecordStore();

        RecordStore.deleteRecordStore(STORE);
        // With no store at all the buffer size defaults to 262144 bytes, 256 KB.
        assertEquals(262144, new SettingsForm(display, null).getBufferSize());
    }
}
