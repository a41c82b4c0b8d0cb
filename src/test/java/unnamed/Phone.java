package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.file.FileSystem;

import com.norvovik.powergrasp.PowerGrasp;

/**
 * Test helper: the phone's roots c:/ and e:/ in a temporary folder, and PowerGrasp started the way
 * the emulator starts it.
 */
public final class Phone {
    private static File root;
    private static PowerGrasp app;

    public static synchronized File root() throws IOException {
        // The root is created once per JVM, and every test shares this one phone file system.
        if (root == null) {
            root = Files.createTempDirectory("phone").toFile();
            // c:/other/temp and e: exist so that both roots, c:/ and e:/, are listed.
            new File(root, "c:/other/temp").mkdirs();
            new File(root, "e:").mkdirs();
            Map params = new HashMap();
            params.put("fsRoot", root.getPath());
            new FileSystem().registerImplementation(params);
        }
        return root;
    }

    /** The host file for a phone path such as "c:/other/a.zip". */
    public static File file(String phonePath) throws IOException {
        return new File(root(), phonePath);
    }

    public static File write(String phonePath, byte[] data) throws IOException {
        File file = file(phonePath);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    public static synchronized PowerGrasp start() throws IOException {
        // The app starts only once. Later tests get the same instance, left on whatever screen the
        // previous test reached.
        if (app == null) {
            root();
            Headless.main(new String[] {"--appclassloader", "system", PowerGrasp.class.getName()});
            app = (PowerGrasp) MIDletBridge.getCurrentMIDlet();
        }
        return app;
    }

    public static Displayable current() {
        return Display.getDisplay(app).getCurrent();
    }

    /** Waits up to 20 s for the current screen to be of the given kind. */
    public static Displayable await(Class kind) throws InterruptedException {
        // 400 × 50 ms = 20 s. On timeout the current screen is still returned, so callers must
        // check its kind.
        for (int i = 0; i < 400 && !kind.isInstance(current()); i++) {
            Thread.sleep(50);
        }
        return current();
    }
}
