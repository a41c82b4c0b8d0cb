/*
 * Tests the viewers in the emulated phone. The text test writes a UTF-8 file and loads it through
 * PowerGrasp.loadText. It then checks the wrapped lines against the small plain system font and
 * the viewer's width. The image test opens a PNG in a SplashView and closes it with a key,
 * expecting the close listener to be told and the image to be released. It then expects non-image
 * bytes to throw FileViewingException and leave no image.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import org.junit.Test;

import com.norvovik.powergrasp.FileViewingException;
import com.norvovik.powergrasp.PowerGrasp;

public class ViewerTest {
    private static FileConnection file(String path, byte[] data) throws Exception {
        Phone.write(path, data);
        return (FileConnection) Connector.open("file:///" + path);
    }

    /** A UTF-8 text: \r\n honoured, a long word cut, a long line broken at the last space that fits. */
    @Test
    public void textIsWrappedToTheScreen() throws Exception {
        PowerGrasp app = Phone.start();
        // A new char[150] holds only '\0', so the replace gives a 150-character word with no
        // space, which must be cut rather than wrapped.
        String word = new String(new char[150]).replace('\0', 'x');
        StringBuffer para = new StringBuffer("kata");
        // Gives 41 words, "kata" then "kata0é" to "kata39é", with no line breaks, so every break
        // in it comes from the viewer; the é needs the UTF-8 decoding.
        for (int i = 0; i < 40; i++) para.append(" kata").append(i).append('\u00e9');
        FileConnection c = file("c:/other/a.txt", ("Judul\r\n" + word + "\n" + para).getBytes("UTF-8"));
        PowerGrasp.loadText(app, "a.txt", c);
        c.close();
        TextViewer viewer = PowerGrasp.getTextViewer(app);
        Vector lines = viewer.lines;
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        assertEquals("a.txt", viewer.getTitle());
        assertEquals("Judul", lines.elementAt(0));
        StringBuffer x = new StringBuffer();
        StringBuffer p = new StringBuffer();
        for (int i = 1; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, font.stringWidth(line) <= viewer.getWidth());
            if (line.startsWith("x")) {
                x.append(line);
                continue;
            }
            if (i + 1 < lines.size()) {
                String next = (String) lines.elementAt(i + 1);
                String longer = line + " " + next.substring(0, next.indexOf(' ') + 1);
                // Greedy check: adding the next line's first word (up to and including its first
                // space) must not fit in the viewer's width less 4, so each break is at the last
                // space that fits.
                assertTrue(longer, font.stringWidth(longer.trim()) > viewer.getWidth() - 4);
            }
            p.append(p.length() == 0 ? "" : " ").append(line);
        }
        assertEquals(word, x.toString());
        assertEquals(para.toString(), p.toString());
        assertTrue(lines.size() > 5);
    }

    @Test
    public void imageOpensAndClosesOrFails() throws Exception {
        Phone.start();
        SplashView splash = new SplashView();
        // A one-element array, because the anonymous listener can only write through a final
        // reference.
        final Displayable[] closed = new Displayable[1];
        splash.setListener(new DisplayCloseListener() {
            public void onDisplayClosed(Displayable view) {
                closed[0] = view;
            }
        });
        byte[] png = Files.readAllBytes(Paths.get("src/main/resources/res/open.png"));
        splash.open("p.png", file("c:/other/p.png", png));
        assertTrue(splash.image.getWidth() > 0);
        // Key 0 must close the view, pass the view itself to the listener and set image to null.
        splash.keyPressed(Canvas.KEY_NUM0);
        assertSame(splash, closed[0]);
        assertNull(splash.image);

        try {
            splash.open("bad.png", file("c:/other/bad.png", "bukan gambar".getBytes()));
            fail();
        } catch (FileViewingException e) {
            assertNull(splash.image);
        }
    }
}
