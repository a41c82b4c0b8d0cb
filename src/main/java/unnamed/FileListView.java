/*
 * Draws a full-screen menu of titled rows with optional icons, centred vertically, with a
 * highlight bar behind the selected row. UP and DOWN change selectedIndex with wrap-around, then
 * either animate the bar away from previousIndex or repaint at once. FIRE sends
 * List.SELECT_COMMAND, and two specific key codes fire the last command added. paint uses the
 * frame counter and FRAMES from ListView to place the bar during animation.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Menu utama layar penuh: item dengan ikon, sorotan di item terpilih, atas/bawah memindah, FIRE
 * mengirim List.SELECT_COMMAND.
 */
public final class FileListView extends ListView {
    public int selectedIndex;
    /**
     * Sorotan bergeser ke item baru dalam beberapa langkah, bukan melompat.
     */
    public boolean menuAnimation;

    private final String[] titles;
    private final Image[] icons;
    private final Image highlight;
    private final int rowHeight;
    private int previousIndex;
    /**
     * Perintah menu (Keluar): layar penuh tidak menampilkannya, tombol lunak menjalankannya.
     */
    private Command softCommand;

    public FileListView(Display display, String[] titles, Image[] icons, Image highlight, StateListener listener) {
        super(null, display, listener);
        this.titles = titles;
        this.icons = icons;
        this.highlight = highlight;
        // Row height is the largest of font height plus 6, the highlight image height and each
        // icon height plus 4; for example, font 14 and a 24-pixel icon give max(20, 28) = 28.
        int row = fontHeight + 6;
        if (highlight != null) {
            row = Math.max(row, highlight.getHeight());
        }
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] != null) {
                row = Math.max(row, icons[i].getHeight() + 4);
            }
        }
        rowHeight = row;
    }

    public void paint(Graphics g) {
        super.paint(g);
        // Rows are centred as a block; for example, height 320 with 5 titles of 28 pixels gives
        // top = (320 - 140) / 2 = 90.
        int top = (height - titles.length * rowHeight) / 2;
        int y = top + selectedIndex * rowHeight;
        // While animating, the bar is shifted toward the previous row by frame/FRAMES of the
        // distance between rows, and at frame 0 it sits on the selected row.
        if (frame > 0) {
            y += (previousIndex - selectedIndex) * rowHeight * frame / FRAMES;
        }
        // warna di bawah gambar sorotan, supaya gambar transparan pun tetap terlihat
        g.setColor(Theme.highlightColor);
        g.fillRect(4, y, width - 8, rowHeight);
        if (highlight != null) {
            g.drawImage(highlight, width / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
        g.setFont(mediumFont);
        g.setColor(Theme.textColor);
        for (int i = 0; i < titles.length; i++) {
            int rowY = top + i * rowHeight, x = 10;
            if (icons[i] != null) {
                g.drawImage(icons[i], x, rowY + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
                x += icons[i].getWidth() + 6;
            }
            g.drawString(titles[i], x, rowY + (rowHeight - fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void addCommand(Command command) {
        super.addCommand(command);
        softCommand = command;
    }

    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        int action = getGameAction(keyCode);
        if (action == UP || action == DOWN) {
            previousIndex = selectedIndex;
            // Adding length - 1 instead of subtracting 1 keeps the modulo non-negative; from row 0
            // with 4 titles, UP gives (0 + 3) % 4 = 3.
            selectedIndex = (selectedIndex + (action == UP ? titles.length - 1 : 1)) % titles.length;
            if (menuAnimation) {
                animate();
            } else {
                repaint();
            }
        } else if (action == FIRE) {
            fireCommand(List.SELECT_COMMAND);
        } else if ((keyCode == -6 || keyCode == -7) && softCommand != null) {
            fireCommand(softCommand);
        }
    }
}
