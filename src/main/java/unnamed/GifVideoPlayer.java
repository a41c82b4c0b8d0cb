package unnamed;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;

import com.norvovik.powergrasp.FileViewingException;

/**
 * STUB: to be written.
 */
public final class GifVideoPlayer extends BaseCanvas {
    public static final ArchiveType gifType = new ArchiveType("GIF", new String[] {"gif"}, (byte) 0);

    public GifVideoPlayer(DisplayCloseListener listener) { }
    public void open(FileConnection connection) throws FileViewingException { }
    protected void paint(Graphics g) { }
}
