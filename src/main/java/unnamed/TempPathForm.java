/*
 * Settings form that shows the temp folder and lets the user pick a new one through folderChooser,
 * refusing folders that sit at a memory root. The path is kept in tempFolder and stored in the
 * record store named storeName as two records: first the base form's serialized state, then the
 * path as UTF-8 bytes. applyFields and updateFields copy the path between the field and the
 * displayed item.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class TempPathForm extends BaseForm implements ItemCommandListener { 
	public String tempFolder;
	private StringItem pathItem = new StringItem("Folder sementara", tempFolder);
	private StringItem chooseItem = new StringItem(null, "Pilih", Item.BUTTON);
	private Command chooseCommand = new Command("Pilih path", Command.ITEM, 2);
	protected Displayable folderChooser;
    private Alert invalidPathAlert = new Alert("Path salah", 
			"Folder dari file sementara tak bisa disimpan di akar memori atau telepon. "
			+ "Pilih folder yang ada di dalam memori.", null, AlertType.ERROR);

    public TempPathForm(String title, Display display, Displayable cancelForm, String storeName) {
        super(title, display, cancelForm, storeName);

        append(pathItem);

        chooseItem.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
        chooseItem.setDefaultCommand(chooseCommand);
        chooseItem.setItemCommandListener(this);
        append(chooseItem);
    }
    
    /**
     * Reads record 1 into loadState and record 2 as the path; returns false when the store does
     * not exist or any step fails.
     */
    protected final boolean loadFromStore() throws RecordStoreException {
        boolean success = false;
		RecordStore store = null;
        try {
            // The false flag means an absent store throws RecordStoreNotFoundException instead of
            // being created.
            store = RecordStore.openRecordStore(storeName, false);
            byte[] settingsBytes = store.getRecord(1);
			byte[] pathBytes = store.getRecord(2);
            loadState(settingsBytes);
			try {
				this.tempFolder = new String(pathBytes, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				System.out.println("UTF-8 tak terdukung");
				// Falls back to the platform default encoding when UTF-8 is not available.
				this.tempFolder = new String(pathBytes);	
			}
			success = true;
        } catch (RecordStoreNotFoundException ex) {
            AppLog.getInstance().info("Tempat" + storeName + " belum ada");
            success = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.getInstance().error(ex.toString());
            success = false;
        } finally {
            if (store != null) { 
                store.closeRecordStore();
            }
        }
        
        //record not found or corrupted
        if (!success && store != null) {
            // A store that opened but could not be read in full is deleted, so the next
            // saveToStore starts from an empty store; a store that never existed leaves store null
            // and is skipped here.
            RecordStore.deleteRecordStore(storeName);
        }
        
        return success;
    }
    
    /**
     * The store is deleted and recreated so the two records get ids 1 and 2 again, as
     * loadFromStore expects; a missing store is not an error.
     */
    protected final void saveToStore() throws RecordStoreException {
        byte[] settingsBytes = serialize();
		byte[] pathBytes = getPathBytes();
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreNotFoundException ex) {
        }
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        try {
            store.addRecord(settingsBytes, 0, settingsBytes.length);
            store.addRecord(pathBytes, 0, pathBytes.length);
        } finally {
            store.closeRecordStore();
        }
    }
    
    public final void validateAndSetPath(String path) {
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
		
		if (!path.endsWith("/")) {
			path += "/";
		}
		
		//make sure that not in root directory
		if (FileNames.count(path, '/') < 3) {
			display.setCurrent(invalidPathAlert, folderChooser);
			return;  
		}

        pathItem.setText(path);
        display.setCurrent(this);
    }

    public void applyFields() {
		this.tempFolder = pathItem.getText();
	}

    public void updateFields() {
		pathItem.setText(tempFolder);
	}
	/**
	 * Uses the same UTF-8 encoding, with the same default fallback, that loadFromStore decodes.
	 */
	private byte[] getPathBytes() {
		byte[] pathBytes;
        try {
            pathBytes = this.tempFolder.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            System.out.println("UTF-8 tak terdukung");
            pathBytes = this.tempFolder.getBytes();
        }
		return pathBytes;
	}
	public void resetDefaults() {
		tempFolder = "/c:/other/temp/";
	}
    
    /**
     * Only the choose button opens folderChooser; other items are ignored.
     */
    public void commandAction(Command command, Item item) {
        if (item == chooseItem) {
            display.setCurrent(folderChooser);
        }
    }
}
