package unnamed;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;

import com.norvovik.powergrasp.FileViewingException;

/**
 * STUB: to be written.
 */
public final class SplashView extends BaseCanvas {
    public static final String[] imageExtensions = {"png", "jpg", "jpeg", "gif", "bmp"};

    public void setListener(DisplayCloseListener listener) { }
    public void open(String name, FileConnection connection) throws FileViewingException { }
    protected void paint(Graphics g) { }
}
