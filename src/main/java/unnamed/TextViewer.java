package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Penampil teks: seluruh teks dipecah ke lebar layar, digulir per baris (atas/bawah) atau per
 * halaman (kiri/kanan).
 */
public final class TextViewer extends BaseCanvas implements CommandListener {
    private static final int MARGIN = 2;
    private static final Command backCommand = new Command("Balik", Command.BACK, 1);
    private final Font font;
    private final DisplayCloseListener listener;
    /** Baris-baris teks setelah dipecah; null setelah ditutup. */
    Vector lines;
    private int first;

    public TextViewer(Font font, DisplayCloseListener listener) {
        this.font = font;
        this.listener = listener;
        setFullScreenMode(true);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Memecah teks di \n (juga \r\n), lalu baris yang terlalu lebar di spasi terakhir yang muat,
     * atau di tengah kata bila satu kata lebih lebar dari layar.
     */
    public void setText(String text) {
        Vector result = new Vector();
        // The usable width leaves a margin on each side.
        int width = getWidth() - 2 * MARGIN;
        int length = text.length();
        int start = 0;
        do {
            int end = text.indexOf('\n', start);
            if (end < 0) end = length;
            // A '\r' just before the '\n' is left out of the line.
            int stop = (end > start && text.charAt(end - 1) == '\r') ? end - 1 : end;
            do {
                int n = start;
                int w = 0;
                while (n < stop && (w += font.charWidth(text.charAt(n))) <= width) n++;
                if (n < stop) {
                    // The search includes n itself, so the line may break at the space that
                    // overflowed. A space at start is not used, which avoids an empty line.
                    int space = text.lastIndexOf(' ', n);
                    if (space > start) {
                        result.addElement(text.substring(start, space));
                        start = space + 1;
                        // continue jumps to the while test and wraps the rest of the same line.
                        continue;
                    }
                    // minimal satu huruf per baris
                    if (n == start) n++;
                }
                result.addElement(text.substring(start, n));
                start = n;
            } while (start < stop);
            start = end + 1;
        } while (start < length);
        lines = result;
        first = 0;
        repaint();
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        int lineHeight = font.getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.setColor(Theme.textColor);
        g.setFont(font);
        // layar penuh menyembunyikan judul, jadi judul digambar sendiri
        g.drawString(getTitle() == null ? "" : getTitle(), width / 2, 0, Graphics.TOP | Graphics.HCENTER);
        g.drawLine(0, lineHeight, width, lineHeight);
        Vector shown = lines;
        int y = lineHeight + 1;
        // shown is a local copy, so a close on another thread cannot null it during the loop.
        for (int i = first; shown != null && i < shown.size() && y < height; i++) {
            g.drawString((String) shown.elementAt(i), MARGIN, y, Graphics.TOP | Graphics.LEFT);
            y += lineHeight;
        }
    }

    protected void keyPressed(int keyCode) {
        // sudah ditutup: tombol yang ditahan tidak menutup dua kali
        if (lines == null) return;
        // The number of lines below the title bar, at least 1. For example, height 320 with font
        // height 16 gives (320 - 17) / 16 = 18.
        int page = Math.max(1, (getHeight() - font.getHeight() - 1) / font.getHeight());
        // Scrolling stops once the last line reaches the bottom of the page.
        int last = Math.max(0, lines.size() - page);
        switch (getGameAction(keyCode)) {
        case UP:
            first--;
            break;
        case DOWN:
            first++;
            break;
        case LEFT:
            first -= page;
            break;
        case RIGHT:
            first += page;
            break;
        default:
            close();
            return;
        }
        first = Math.max(0, Math.min(last, first));
        repaint();
    }

    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (lines != null) close();
    }

    /** Membuang teks dan kembali lewat listener. */
    private void close() {
        lines = null;
        listener.onDisplayClosed(this);
    }
}
