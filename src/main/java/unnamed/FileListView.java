package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * STUB: to be written.
 */
public final class FileListView extends ListView {
    public int selectedIndex;
    public boolean menuAnimation;

    public FileListView(Display display, String[] titles, Image[] icons, Image highlight, StateListener listener) {
        super(null, display, listener);
    }
}
