/*
 * Shows "Membuka..." centred while no image is loaded, then becomes an image viewer. open decodes
 * the whole image from the connection, resets the scroll offsets and repaints. Arrow keys scroll
 * an image larger than the screen. Any other key, or the Back command, calls close, which drops
 * the image and notifies the listener. The image field doubles as the mode flag: null means the
 * splash text, non-null means viewer mode.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.norvovik.powergrasp.FileViewingException;

/**
 * Layar "Membuka..." selama entri disiapkan, lalu penampil gambar yang bisa digeser dengan panah.
 */
public final class SplashView extends BaseCanvas implements CommandListener {
    /** Format yang bisa dibaca Image.createImage. */
    public static final String[] imageExtensions = {"png", "jpg", "jpeg", "gif", "bmp"};

    private static final Command backCommand = new Command("Balik", Command.BACK, 1);
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private DisplayCloseListener listener;
    Image image;
    private String name;
    // geseran gambar yang lebih besar dari layar
    private int left;
    private int top;

    public SplashView() {
        setFullScreenMode(true);
        setCommandListener(this);
    }

    public void setListener(DisplayCloseListener listener) {
        this.listener = listener;
    }

    /**
     * Membaca gambar seluruhnya (koneksi ditutup pemanggil setelah ini) lalu menampilkannya.
     */
    public void open(String name, FileConnection connection) throws FileViewingException {
        Image loaded;
        // Both read failures and exceptions raised while decoding are rethrown as
        // FileViewingException, leaving the current view unchanged.
        try {
            InputStream in = connection.openInputStream();
            try {
                loaded = Image.createImage(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new FileViewingException(e);
        } catch (IllegalArgumentException e) {
            throw new FileViewingException(e);
        }
        this.name = name;
        left = 0;
        top = 0;
        // image is assigned after name and offsets, because a non-null image is what switches
        // paint and keyPressed into viewer mode.
        image = loaded;
        addCommand(backCommand);
        repaint();
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.setColor(Theme.textColor);
        g.setFont(font);
        // image is copied once into a local, so a close running meanwhile cannot turn it null in
        // the middle of painting.
        Image shown = image;
        if (shown == null) {
            g.drawString("Membuka...", width / 2, height / 2, Graphics.BASELINE | Graphics.HCENTER);
            return;
        }
        // gambar kecil di tengah, gambar besar mulai dari posisi geserannya
        int x = shown.getWidth() <= width ? (width - shown.getWidth()) / 2 : -left;
        int y = shown.getHeight() <= height ? (height - shown.getHeight()) / 2 : -top;
        g.drawImage(shown, x, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(name, width / 2, height, Graphics.BOTTOM | Graphics.HCENTER);
    }

    protected void keyPressed(int keyCode) {
        Image shown = image;
        // selama layar pembuka tampil, tombol diabaikan
        if (shown == null) return;
        // Each arrow press scrolls by two lines of the small font.
        int step = font.getHeight() * 2;
        switch (getGameAction(keyCode)) {
        case LEFT:
            left = Math.max(0, left - step);
            break;
        case RIGHT:
            // The largest offset is the image width minus the screen width. The outer max keeps it
            // at 0 when the image is narrower. For example, image 400, screen 240, left 150, step
            // 30: min(160, 180) gives 160.
            left = Math.max(0, Math.min(shown.getWidth() - getWidth(), left + step));
            break;
        case UP:
            top = Math.max(0, top - step);
            break;
        case DOWN:
            top = Math.max(0, Math.min(shown.getHeight() - getHeight(), top + step));
            break;
        default:
            // Any key that is not an arrow, including fire, leaves the viewer.
            close();
            return;
        }
        repaint();
    }

    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    public void commandAction(Command command, Displayable displayable) {
        // While the splash is showing, Back does nothing; after close, a second command cannot
        // close twice.
        if (image != null) close();
    }

    /** Membuang gambar dan kembali lewat listener. */
    void close() {
        image = null;
        name = null;
        removeCommand(backCommand);
        // setListener must have been called before the viewer closes.
        listener.onDisplayClosed(this);
    }
}
