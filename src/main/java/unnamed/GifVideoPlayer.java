/*
 * Shows a GIF animation full screen. It reads the whole file into memory and hands it to a media
 * Player, whose VideoControl draws directly on this canvas, centred over a black background. Any
 * key or the back command closes the player and notifies the DisplayCloseListener. Loading
 * failures release the player and are rethrown as FileViewingException.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import com.norvovik.powergrasp.FileViewingException;

/**
 * Memutar GIF animasi lewat media API (JSR-135) langsung di kanvas ini.
 */
public final class GifVideoPlayer extends BaseCanvas implements CommandListener {
    /**
     * Describes GIF files by the name "GIF" and the "gif" extension.
     */
    public static final ArchiveType gifType = new ArchiveType("GIF", new String[] {"gif"}, (byte) 0);

    private static final Command backCommand = new Command("Balik", Command.BACK, 1);
    private final DisplayCloseListener listener;
    private Player player;

    public GifVideoPlayer(DisplayCloseListener listener) {
        this.listener = listener;
        setFullScreenMode(true);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Membaca seluruh file (koneksi ditutup pemanggil setelah ini) lalu memutarnya.
     */
    public void open(FileConnection connection) throws FileViewingException {
        try {
            // The whole file is buffered so the player reads from memory, with the file size cast
            // to int for the array length.
            byte[] data = new byte[(int) connection.fileSize()];
            DataInputStream in = connection.openDataInputStream();
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
            player = Manager.createPlayer(new ByteArrayInputStream(data), "image/gif");
            // Manager memberi null untuk jenis yang tidak bisa diputarnya (mis. MicroEmulator)
            if (player == null) throw new MediaException("image/gif");
            player.realize();
            VideoControl video = (VideoControl) player.getControl("VideoControl");
            if (video == null) throw new MediaException("VideoControl");
            video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
            // The video is centred; for example, a 100x80 GIF on a 240x320 screen is placed at
            // (70, 120).
            video.setDisplayLocation((getWidth() - video.getDisplayWidth()) / 2,
                    (getHeight() - video.getDisplayHeight()) / 2);
            video.setVisible(true);
            player.start();
        } catch (IOException e) {
            // stop releases a partly set-up player before the error leaves, so player is null
            // afterwards.
            stop();
            throw new FileViewingException(e);
        } catch (MediaException e) {
            stop();
            throw new FileViewingException(e);
        }
    }

    protected void paint(Graphics g) {
        // videonya digambar sendiri oleh player di atas latar ini
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    protected void keyPressed(int keyCode) {
        close();
    }

    public void commandAction(Command command, Displayable displayable) {
        close();
    }

    private void close() {
        // With no player, the key or command is ignored, so the listener is not notified after a
        // failed open or a second close.
        if (player == null) return;
        stop();
        listener.onDisplayClosed(this);
    }

    /** close() juga menghentikan player yang sedang berjalan. */
    private void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
