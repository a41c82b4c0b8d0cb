/** Stand-in for the phone's JSR-135 VideoControl (MicroEmulator 2.0.4 lacks it): only the members GifVideoPlayer calls. */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    int getDisplayWidth();

    int getDisplayHeight();

    void setVisible(boolean visible);
}
