/*
 * Checks TarArchive against the system tar tool. A tar made by tar is read, its long path
 * included, then extracted and edited with an add, a delete and a rename, and flushed back to the
 * same file. tar then lists and extracts the result, and the archive's nodes must read from the
 * new file. A .tar.gz opened by the app is edited and rewritten by running CompressTask on the
 * test thread. A damaged header checksum must fail on open, and data cut short must fail during
 * export.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import com.norvovik.powergrasp.PowerGrasp;

/** TAR and TAR.GZ: read, extract, edit and save, against the system's tar. */
public class TarArchiveTest {
    // deeper path over 100 bytes: GNU 'L' name on reading, ustar prefix on writing
    static final String DEEP = "d/" + rep('f', 60) + "/";
    /**
     * 1500 bytes take three 512-byte tar blocks, the last one only partly filled.
     */
    static final byte[] BIN = new byte[1500];

    static String rep(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }

    /**
     * Runs tar in c:/src with stderr merged in. A non-zero exit fails with tar's output as the
     * message. ISO-8859-1 maps each byte to one char, so binary output from -xOf can be turned
     * back into the same bytes.
     */
    static String tar(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "tar";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).directory(Phone.file("c:/src")).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads to end of stream before waitFor.
        for (int b; (b = in.read()) >= 0; ) out.write(b);
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString("ISO-8859-1");
    }

    static void makeSource() throws IOException {
        // Fills BIN with i * 7, cut to a byte each.
        for (int i = 0; i < BIN.length; i++) BIN[i] = (byte) (i * 7);
        Phone.write("c:/src/d/a.txt", "alpha".getBytes());
        // The path is 2 + 60 + 1 + 45 + 4 = 112 characters, over the 100-byte name field.
        Phone.write("c:/src/" + DEEP + rep('g', 45) + ".bin", BIN);
        // The file to add lives outside c:/src, so tar -c never packs it.
        Phone.write("c:/p/new.txt", "baru".getBytes());
    }

    static byte[] read(TarArchive a, String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        a.writeFile(path, out);
        return out.toByteArray();
    }

    @Test
    public void readExtractEditSave() throws Exception {
        Phone.start(); // renameEntry validates through NameValidator, a Displayable
        makeSource();
        String tarFile = Phone.file("c:/t.tar").getPath();
        // The archive is made by the system tar, which writes the long name the GNU way.
        tar("-cf", tarFile, "d");
        TarArchive a = TarArchive.open("file:///c:/t.tar");
        String deepFile = DEEP + rep('g', 45) + ".bin";
        assertEquals(1500, a.getNode(deepFile).size);
        EntryInfo txt = a.getNode("d/a.txt");
        assertEquals(5, txt.size);
        // tar keeps whole seconds, so the host time is cut to seconds before comparing.
        assertEquals(Phone.file("c:/src/d/a.txt").lastModified() / 1000 * 1000, txt.getTime());
        // Folder children are keyed with a trailing slash.
        assertTrue(a.getNode("d/").children.containsKey(rep('f', 60) + "/"));

        a.exportFiles(new String[] {"d/"}, "file:///c:/out/", null, null);
        assertArrayEquals(BIN, Files.readAllBytes(Phone.file("c:/out/" + deepFile).toPath()));
        assertEquals("alpha", new String(Files.readAllBytes(Phone.file("c:/out/d/a.txt").toPath())));

        // The second argument shows up as the user name in tar -tv's user/group column.
        a.addEntry(new TarEntryInfo("d/new.txt", "K750"), "file:///c:/p/new.txt");
        a.deleteFile("d/a.txt");
        a.renameEntry(deepFile, rep('h', 45) + ".bin");
        // Writes all edits back to c:/t.tar.
        a.flushAll();
        String list = tar("-tvf", tarFile);
        assertTrue(list, list.contains("K750/") && list.contains(" d/new.txt\n"));
        assertFalse(list, list.contains("a.txt"));
        String renamed = DEEP + rep('h', 45) + ".bin";
        // The renamed entry keeps its data byte for byte.
        assertArrayEquals(BIN, tar("-xOf", tarFile, renamed).getBytes("ISO-8859-1"));
        assertEquals("baru", tar("-xOf", tarFile, "d/new.txt"));
        // the nodes now point into the new file
        assertArrayEquals(BIN, read(a, renamed));
        assertEquals("baru", new String(read(a, "d/new.txt")));
        a.abort();
    }

    @Test
    public void tarGzRoundTripThroughApp() throws Exception {
        PowerGrasp app = Phone.start();
        makeSource();
        String gz = Phone.file("c:/t.tar.gz").getPath();
        tar("-czf", gz, "d");
        app.openArchive("file:///c:/t.tar.gz");
        // Opening runs in the background; waits up to 20 s for the archive to be set.
        for (int i = 0; i < 400 && PowerGrasp.getArchive(app) == null; i++) Thread.sleep(50);
        TarArchive a = (TarArchive) PowerGrasp.getArchive(app);
        assertEquals(5, a.getNode("d/a.txt").size);
        a.deleteFile("d/a.txt");
        a.addEntry(new TarEntryInfo("d/new.txt", null), "file:///c:/p/new.txt");
        // Gives the app a progress view for the compress task. run() is called directly, so the
        // .tar.gz is rewritten before the next line.
        PowerGrasp.setCreateProgress(app, new ProgressView("Membuat", Display.getDisplay(app), app, 4));
        new CompressTask(app, true, app).run();
        // tar -z reads the rewritten gzip stream.
        String list = tar("-tzf", gz);
        assertFalse(list, list.contains("a.txt"));
        assertTrue(list, list.contains("d/new.txt") && list.contains(rep('g', 45) + ".bin"));
        assertEquals("baru", tar("-xzOf", gz, "d/new.txt"));
    }

    @Test
    public void badChecksumAndCutDataAreErrors() throws Exception {
        makeSource();
        // A one-entry tar, so its first header is the one that gets damaged.
        tar("-cf", Phone.file("c:/bad.tar").getPath(), "d/a.txt");
        RandomAccessFile f = new RandomAccessFile(Phone.file("c:/bad.tar"), "rw");
        // Offset 10 lies inside the first header, so the stored checksum no longer matches.
        f.seek(10);
        f.write('X');
        f.close();
        try {
            TarArchive.open("file:///c:/bad.tar");
            fail();
        } catch (IOException e) {
            assertEquals("bad tar header", e.getMessage());
        }
        // cut off two bytes into the data of its only entry: extracting it fails
        tar("-cf", Phone.file("c:/cut.tar").getPath(), "d/a.txt");
        f = new RandomAccessFile(Phone.file("c:/cut.tar"), "rw");
        // 514 bytes keep the 512-byte header and two data bytes.
        f.setLength(514);
        f.close();
        TarArchive a = TarArchive.open("file:///c:/cut.tar");
        try {
            // Opening succeeds; the cut shows only when the data is read.
            a.exportFiles(new String[] {"d/a.txt"}, "file:///c:/cut/", null, null);
            fail();
        } catch (EOFException e) {
            // The two bytes that were there are written before the EOFException.
            assertEquals("al", new String(Files.readAllBytes(Phone.file("c:/cut/d/a.txt").toPath())));
        }
        // Releases the archive file.
        a.abort();
    }
}
