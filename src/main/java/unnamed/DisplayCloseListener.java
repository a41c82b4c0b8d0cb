package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * Diberi tahu ketika sebuah tampilan ditutup.
 */
public interface DisplayCloseListener {
    /**
     * closed is the view that closed, so one listener can serve several views.
     */
    void onDisplayClosed(Displayable closed);
}
