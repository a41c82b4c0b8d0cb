package unnamed;

import javax.microedition.lcdui.Command;

/**
 * STUB: to be written.
 */
public final class CommandMenu extends Command {
    public CommandMenu(String title, Command[] commands) {
        super(title, Command.SCREEN, 2);
    }
}
