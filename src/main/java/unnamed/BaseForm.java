/*
 * Base for settings forms that keep their state in a single-record RMS record store and offer Save
 * and Cancel commands. Subclasses supply serialize and loadState for the bytes, and updateFields
 * and applyFields to move values between that state and the form items. A subclass must call
 * loadSettings after it has built its items, because loading ends by refreshing them. Saving
 * deletes and recreates the whole store, so the settings are the first record of a fresh store,
 * which is the record id 1 that loading reads.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class BaseForm extends Form implements CommandListener {

    protected Display display;
    private Displayable previous;

    private Command saveCommand = new Command("Simpan", Command.OK, 0);
    private Command cancelCommand = new Command("Batal", Command.CANCEL, 1);

    private Alert errorAlert = new Alert("Kesalahan", "Tak bisa menyimpan pengaturan",
            null, AlertType.ERROR);
    
    /**
     * Name of the RMS record store holding this form's settings; every save deletes and recreates
     * it.
     */
    protected String storeName;

    /**
     * Optional callback, told after a successful save and before the previous screen is shown
     * again.
     */
    public SaveListener saveListener;

    /**
     * Panggil loadSettings() di akhir
     */
    public BaseForm(String title, Display disp, Displayable prev, String storeName) {
        super(title);
        display = disp;
        previous = prev;
        addCommand(saveCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
        this.storeName = storeName;
    }

    /**
     * Panggil = panggil loadState(record) dan resetDefaults()
     */
    public final void loadSettings() {
        // If the store is missing or cannot be loaded, defaults are applied and written back so
        // the next load finds a record; the fields are refreshed in either case.
        boolean loaded = false;
        try {
            loaded = loadFromStore();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.getInstance().error("Pengaturan tak dimuat:" + e.toString());
        }
        if (!loaded) {
            resetDefaults();
            try {
                saveToStore();
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.getInstance().error(e.toString());
            }
        }
        updateFields();
    }

    protected boolean loadFromStore() throws RecordStoreException {
        RecordStore rs = null;
        boolean found = false;
        try {
            // Opening with create set to false makes a missing store throw
            // RecordStoreNotFoundException instead of creating an empty one.
            rs = RecordStore.openRecordStore(storeName, false);
            loadState(rs.getRecord(1));
            found = true;
        } catch (RecordStoreNotFoundException e) {
            AppLog.getInstance().info("Tempat" + storeName + " belum ada");
        } finally {
            if (rs != null) {
                rs.closeRecordStore();
            }
        }
        if (!found && rs != null) {
            RecordStore.deleteRecordStore(storeName);
        }
        return found;
    }

    protected void saveToStore() throws RecordStoreException {
        byte[] settings = serialize();
        // Deleting first leaves the new store holding only this record, so it gets id 1, the id
        // loadFromStore reads.
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreNotFoundException e) {
            // just do nothing, it's a first record
        }

        RecordStore rs = RecordStore.openRecordStore(storeName, true);
        try {
            rs.addRecord(settings, 0, settings.length);
        } finally {
            rs.closeRecordStore();
        }
    }

    public abstract void resetDefaults();

    public abstract void updateFields();

    public abstract void applyFields();

    public abstract void loadState(byte[] record);

    public abstract byte[] serialize();

    public void commandAction(Command c, Displayable d) {
        // Only events from this form are handled. Any command other than Save counts as cancel,
        // which refills the fields from the current state and drops the edits.
        if (d == this) {
            if (c == saveCommand) {
                try {
                    applyFields();
                    saveToStore();
                    if (saveListener != null) saveListener.settingsSaved();
                    display.setCurrent(previous);
                } catch (Exception e) {
                    AppLog.getInstance().error("Pengaturan tak disimpan:" + e.toString());
                    e.printStackTrace();
                    // On failure the error alert is shown, and the display then returns to the
                    // previous screen.
                    display.setCurrent(errorAlert, previous);
                }
            } else { // cancel
                display.setCurrent(previous);
                updateFields();
            }
        }
    }

}
