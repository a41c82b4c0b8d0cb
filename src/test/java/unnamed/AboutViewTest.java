/*
 * Drives AboutView's update check against a local JadServer in three cases: a served version above
 * the installed 1.0.0, an equal version, and a stopped server. Each case checks the alert's text
 * or type.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.JadProperties;

import com.sun.net.httpserver.HttpServer;

import updateserver.JadServer;

public class AboutViewTest {
    private static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + JadServer.PATH;
    }

    /** "Cek update" against a JAD with a higher version, an equal one, and no server. */
    @Test
    public void updateCheckAnswers() throws Exception {
        // No previous screen is passed, since the test never navigates back.
        AboutView about = new AboutView(Phone.start(), null, "PowerGrasp");
        // Started by class name, the emulator has no JAD: give it the version the real JAD carries.
        Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        ((JadProperties) jad.get(MIDletBridge.getMicroEmulator())).getMainAttributes()
                .putValue("MIDlet-Version", "1.0.0");

        // Port 0 lets the system pick a free port, and url reads back the port actually bound.
        HttpServer server = JadServer.start(0, "1.0.1");
        about.jadUrl = url(server);
        // The first case goes through the command path, so its alert is read from the display; the
        // later cases call checkUpdate directly and use the Alert it returns.
        about.commandAction(about.updateCommand, about);
        assertEquals("Versi baru tersedia: 1.0.1", ((Alert) Phone.await(Alert.class)).getString());
        server.stop(0);

        server = JadServer.start(0, "1.0.0");
        about.jadUrl = url(server);
        Alert none = about.checkUpdate();
        assertEquals("Tidak ada versi baru", none.getString());
        server.stop(0);

        // The server is stopped, but jadUrl still points at its port, so the connection is
        // refused.
        Alert error = about.checkUpdate();
        assertEquals(AlertType.ERROR, error.getType());
        assertTrue(error.getString(), error.getString().indexOf("Connection refused") >= 0);
    }
}
