/*
 * Builds a stored ZIP holding one text file with the system zip tool, then sets the
 * content-handler system properties so that starting PowerGrasp asks it to open that archive. The
 * test checks that the first chooser screen to appear is the app's archive view and that the entry
 * is loaded.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.Test;

import com.norvovik.powergrasp.PowerGrasp;

/** Content handler: PowerGrasp started with a request for a ZIP opens straight into that archive. */
public class ChapiHandlerTest {
    @Test
    public void requestedArchiveOpensInArchiveView() throws Exception {
        File dir = Phone.write("c:/other/t.txt", "halo".getBytes()).getParentFile();
        new ProcessBuilder("zip", "-0q", "a.zip", "t.txt").directory(dir).start().waitFor();
        System.setProperty("microedition.chapi.version", "1.0");
        System.setProperty("chapi.request", "file:///c:/other/a.zip");
        PowerGrasp app = Phone.start();
        // Phone.await returns whatever is current after at most 20 s, so assertSame fails if the
        // archive view never became the shown ChooserView.
        assertSame(PowerGrasp.getArchiveView(app), Phone.await(ChooserView.class));
        assertNotNull(PowerGrasp.getArchive(app).getNode("t.txt"));
    }
}
