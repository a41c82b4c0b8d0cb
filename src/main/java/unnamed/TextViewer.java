package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * STUB: to be written.
 */
public final class TextViewer extends BaseCanvas {
    public TextViewer(Font font, DisplayCloseListener listener) { }
    public void setText(String text) { }
    protected void paint(Graphics g) { }
}
