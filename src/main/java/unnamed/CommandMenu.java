package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Perintah yang membuka menu kecil berisi perintah lain; ChooserView menggambar dan menjalankannya.
 */
public final class CommandMenu extends Command {
    final Command[] commands;
    /**
     * Perintah yang tampil di menu (ChooserView.setCommandEnabled).
     */
    final boolean[] enabled;

    public CommandMenu(String title, Command[] commands) {
        super(title, Command.SCREEN, 2);
        this.commands = commands;
        // Every command starts enabled, and enabled[i] belongs to commands[i], so both arrays have
        // the same length.
        enabled = new boolean[commands.length];
        for (int i = 0; i < commands.length; i++) {
            enabled[i] = true;
        }
    }
}
