/** Stand-in for the phone's JSR-135 media manager (MicroEmulator 2.0.4's gives no players), written for running PowerGrasp in MicroEmulator: its players go through their states without sound or drawing. */
package javax.microedition.media;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VideoControl;

public final class Manager {
    private Manager() {
    }

    /**
     * "audio/imelody" (the alert sound at a task's end): a player without video for data that
     * begins like an iMelody; "image/gif": a player whose VideoControl has the size given in the
     * GIF's header. Other types and other data give a MediaException.
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (!"image/gif".equals(type) && !"audio/imelody".equals(type)) {
            throw new MediaException("Unsupported type: " + type);
        }
        byte[] header = new byte[13];
        new DataInputStream(stream).readFully(header);
        if ("audio/imelody".equals(type)) {
            if (!new String(header, "ISO-8859-1").equals("BEGIN:IMELODY")) {
                throw new MediaException("Not an iMelody");
            }
            return new StandInPlayer(null);
        }
        if (header[0] != 'G' || header[1] != 'I' || header[2] != 'F') {
            throw new MediaException("Not a GIF");
        }
        // logical screen width and height, little-endian, after "GIF89a"
        return new StandInPlayer(new Video((header[6] & 0xff) | (header[7] & 0xff) << 8,
                (header[8] & 0xff) | (header[9] & 0xff) << 8));
    }

    private static final class StandInPlayer implements Player {
        private final Video video;
        private int state = UNREALIZED;

        StandInPlayer(Video video) {
            this.video = video;
        }

        public void realize() {
            state = Math.max(state, REALIZED);
        }

        public void prefetch() {
            state = Math.max(state, PREFETCHED);
        }

        public void start() {
            state = STARTED;
        }

        public void stop() {
            state = Math.min(state, PREFETCHED);
        }

        public void deallocate() {
            state = Math.min(state, REALIZED);
        }

        /**
         * Nothing is refused after close here, unlike JSR-135, where most calls on a closed player
         * throw IllegalStateException.
         */
        public void close() {
            state = CLOSED;
        }

        public int getState() {
            return state;
        }

        public Control getControl(String type) {
            return type.endsWith("VideoControl") ? video : null;
        }

        public Control[] getControls() {
            return video == null ? new Control[0] : new Control[] {video};
        }

        public long setMediaTime(long now) {
            return 0;
        }

        public long getMediaTime() {
            return 0;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return video == null ? "audio/imelody" : "image/gif";
        }

        public void setLoopCount(int count) {
        }

        /**
         * Listeners are dropped, so no events such as STARTED or END_OF_MEDIA ever arrive, unlike
         * JSR-135 players.
         */
        public void addPlayerListener(PlayerListener playerListener) {
        }

        public void removePlayerListener(PlayerListener playerListener) {
        }
    }

    private static final class Video implements VideoControl {
        private final int width;
        private final int height;

        Video(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public void setDisplayLocation(int x, int y) {
        }

        public int getDisplayWidth() {
            return width;
        }

        public int getDisplayHeight() {
            return height;
        }

        public void setVisible(boolean visible) {
        }
    }
}
