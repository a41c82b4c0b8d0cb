package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Pendengar ChooserView: menerima perintah untuk item yang dipilih (path tanpa "file://") dan
 * penutupan tampilan.
 */
public interface ChooserListener extends DisplayCloseListener {
    /**
     * items is empty when a folder chooser has no folder to give; displayable is the calling view.
     */
    void handleItemCommand(Displayable displayable, Command command, String[] items);
}
