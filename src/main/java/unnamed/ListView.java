/*
 * Full-screen canvas that draws a black background with a centred title and an optional bottom
 * hint, and handles key presses. Each key press first goes to an optional KeyComboState, which
 * matches key sequences against its combos and runs a completed one on a ComboActionThread. Then
 * key 9 reports state 1 to the listener and clears the display. Showing the canvas reports state
 * 2. Subclasses reuse its fonts, size fields and footer position.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ListView extends BaseCanvas {

    private StateListener listener;

    private Display display;
    protected int width;
    protected int height;
    protected String title;
    
    protected final Font mediumFont = Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    protected final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Height of the medium font; footerY is the screen height minus this, one text line above the
     * bottom.
     */
    protected int fontHeight = mediumFont.getHeight();
    protected int footerY;
    
    protected boolean hintShown = true;
    /**
     * Together with a non-null display, this gates both the hint and the key 9 handling; resume
     * sets it again.
     */
    protected boolean displayActive = true;
    
    public KeyComboState keyCombo;
    
    public ListView(String title, Display display, StateListener l) {
        super();
        this.title = title;
        this.display = display;
        listener = l;
        setFullScreenMode(true);
        // The size is read once here, after switching to full screen; sizeChanged only re-applies
        // full screen and does not update width or height.
        width = getWidth();
        height = getHeight();
        footerY = height - fontHeight;
    }

    public ListView(String title) {
        this(title, null, null);
    }

    public ListView() {
        this(null, null, null);
    }

    public void paint(Graphics g) {
        g.setColor(0x0000000);
        g.fillRect(0, 0, width, height);
        g.setColor(Theme.textColor);
        g.setFont(mediumFont);
        if (title != null) {
            g.drawString(title, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
        }
        if (displayActive && display != null && hintShown) {
            g.drawString("  ", 5, height, Graphics.BOTTOM | 
                    Graphics.LEFT);
        }
    }

    public void keyPressed(int keyCode) {
        // feed the key into the combo detector; a finished combo starts its action
        comboCheck:
        if(keyCombo != null) 
        {
            KeyComboState combo = keyCombo;
            // A new sequence only starts on a key listed in validKeys; any other key skips combo
            // checking but still reaches the switch below.
            if(combo.position == 0) 
            {
                int keyIndex = -1;
                for(int i=0,l=combo.validKeys.length;i<l;i++)
                {
                    if(combo.validKeys[i] == keyCode)
                    {
                        keyIndex = i;
                        break;
                    }
                }
                if(keyIndex == -1) 
                {
                    break comboCheck;
                }
            }
            // The key is appended, and then every combo is compared against the prefix typed so
            // far.
            combo.buffer[combo.position++] = keyCode;
            boolean partialMatch = false;
            for(int i=0,l=combo.combos.length;i<l;i++) 
            {
                int[] c = combo.combos[i];
                boolean matches = true;
                for(int j = 0; j < combo.position ; j++) 
                {
                    if(combo.buffer[j] != c[j]) 
                    {
                        matches = false;
                        break;
                    }
                }
                if(matches) 
                {
                    // A full match clears the buffer, starts that combo's action on its own thread
                    // and stops checking further combos; e.g. with a three-key combo, the third
                    // matching key fires it. The key still reaches the switch below.
                    if(combo.position == c.length) 
                    {
                        combo.position = 0;
                        AppLog.getInstance().info("Kombinasi terdeteksi oleh id"+i);
                        new ComboActionThread(combo, i).start();
                        break comboCheck;
                    } 
                    else 
                    {
                        partialMatch = true;
                    }
                }
            }
            // When no combo still matches the prefix, the buffer is cleared so the next valid key
            // starts over.
            if(!partialMatch) 
            {
                combo.position = 0;
            }
        }
        switch (keyCode) {
            // Key 9 notifies the listener with state 1 before clearing the display; setting null
            // as current asks the device to put the MIDlet in the background.
            case KEY_NUM9:
                if (displayActive && display != null) {
                    if (listener != null) listener.onStateChange(1);
                    display.setCurrent(null);
                } else {
                    return;
                }
        }
    }

    protected void showNotify() {
        if (listener != null) {
            listener.onStateChange(2);
        }
    }

    protected void sizeChanged(int width, int height) {
        setFullScreenMode(true);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * Turns the hint and key 9 handling back on, using the given display.
     */
    public final void resume(Display disp) {
        displayActive = true;
        display = disp;
    }
}
