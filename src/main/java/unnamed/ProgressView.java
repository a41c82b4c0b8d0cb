/*
 * Progress screen drawn on top of ListView for a batch of items. beginItem counts the next item,
 * sets its action label and shortened name, resets the byte counters and repaints at once. Callers
 * update the public byte counters for the current item. A back handler, when set, is shown as a
 * hint and is fired by the fire key once.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ProgressView extends ListView {
    /**
     * -1 means there is no item count, which hides the count and item lines and moves the byte
     * line up.
     */
    private int totalCount = -1;
    private int processedCount = 0;
    private String actionLabel = null;
    private String currentItem;
    
    public long processedBytes = 0;
    /**
     * -1 hides the byte line; beginItem sets it back to -1 for each item.
     */
    public long totalBytes = -1;
    
    ChooserListener backHandler;
    
    public ProgressView(String title, Display disp, StateListener l, int total) {
        super(title, disp, l);
        totalCount = total;
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
    }

    public final void beginItem(String name, int type)
    {
        // Counted before drawing, so the first item shows as 1 of the total.
        processedCount++;
        switch (type)
        {
            case 1:
                actionLabel = "Menyalin:";
                break;
            case 2:
                actionLabel = "Menambah:";
                break;
            case 3:
                actionLabel = "Memindah:";
                break;
            default:
                actionLabel = "Memproses:";
        }
        try {
            // The name is cut to fit the small font within the width less a 5-pixel margin; if
            // that throws, the previous item's name stays on screen.
            currentItem = FileNames.fitToWidth(name, smallFont, width - 5);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Processed string (maxWidth - "+(width-5)+"):" + name);
        }
        processedBytes = 0;
        totalBytes = -1;
        repaint();
        // serviceRepaints makes the pending paint run now, before this method returns.
        serviceRepaints();
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if(totalCount != -1) {
            g.setFont(mediumFont);
            
            // A job with a single item skips the counter line.
            if (totalCount != 1) {
                g.drawString("Memproses:" + processedCount + "/" + totalCount,
                        5, 2 * mediumFont.getHeight(), 0);
            }
            if (currentItem != null) {
                g.drawString(actionLabel, 5, 4 * mediumFont.getHeight(), 0);
                g.setFont(smallFont);
                g.drawString(currentItem, 5, 5 * mediumFont.getHeight(), 0);
            }
        }
        if (totalBytes != -1) {
            g.setFont(smallFont);
            // Byte counts are shown in whole kilobytes by integer division; e.g. 5000 of 20000
            // bytes reads 4/19 Kb.
            g.drawString("Diproses:" + processedBytes / 1024 + "/" + totalBytes/1024 + " Kb",
                        5, (totalCount == -1 ? 2 : 6) * mediumFont.getHeight(), 0);
        }
        if(backHandler != null) {
            g.setFont(mediumFont);
            g.drawString("Tekan 5 untuk balik", 5, 8 * mediumFont.getHeight(), 0);
        }
    }
    
    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        // super.keyPressed has already done the combo and key 9 handling. The handler is cleared
        // after it fires, so a second press does nothing.
        if(getGameAction(keyCode) == FIRE && backHandler != null) {
            backHandler.onDisplayClosed(this);
            backHandler = null;
        }
    }
}
