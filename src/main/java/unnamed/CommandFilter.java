package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Memutuskan apakah sebuah perintah boleh dipakai untuk item yang dipilih.
 */
public interface CommandFilter {
    /**
     * Returns false to keep command from being used for item.
     */
    boolean isCommandAllowed(Command command, String item);
}
