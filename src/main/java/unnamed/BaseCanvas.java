package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Canvas yang mengingat CommandListener-nya, supaya tombol bisa mengirim perintah sendiri.
 */
public abstract class BaseCanvas extends Canvas {
    protected CommandListener commandListener;

    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        commandListener = listener;
    }

    protected final void fireCommand(Command command) {
        if (commandListener != null) {
            commandListener.commandAction(command, this);
        }
    }
}
