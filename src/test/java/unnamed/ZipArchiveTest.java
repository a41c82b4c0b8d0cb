/*
 * Checks ZipArchive against archives made by the system's zip and checked by its unzip. These
 * commands must be on the path, and each one must exit with 0. Archives are read with reverseOrder
 * both off and on and must give the same entry tree. Then they are extracted and compared byte for
 * byte with the source files. ZipArchive's static settings (reverseOrder, compressionLevel,
 * byteMode) are set just before each open or save. They keep their values into later tests.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** ZipArchive: reading in both orders, extraction, corrupt data, editing and saving, new archives. */
public class ZipArchiveTest {
    private static final String TEXT = "isi teks arsip yang cukup panjang untuk dikompres\n";

    /**
     * Runs the command in dir with stderr merged into stdout. It reads the output to the end
     * before waitFor, so a full pipe cannot stall the process. It fails with that output as the
     * message unless the exit code is 0.
     */
    private static String run(File dir, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        for (int b; (b = in.read()) >= 0;) { out.write(b); }
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString();
    }

    /** Text file, stored file, folder with two files, one deeper file; zipped into c:/z/name. */
    private static File sample(String name) throws Exception {
        File src = Phone.file("c:/src");
        String text = "";
        // 300 numbered copies of TEXT, so the text compresses well and spans several lines.
        for (int i = 0; i < 300; i++) { text += i + TEXT; }
        Phone.write("c:/src/text.txt", text.getBytes());
        byte[] random = new byte[5000];
        new Random(3).nextBytes(random);
        Phone.write("c:/src/stored.bin", random);
        Phone.write("c:/src/dir/one.txt", "satu".getBytes());
        Phone.write("c:/src/dir/two.txt", text.substring(100).getBytes());
        Phone.write("c:/src/dir/deep/er/three.txt", "tiga".getBytes());
        File zip = Phone.file("c:/z/" + name);
        zip.getParentFile().mkdirs();
        // zip adds to an archive that already exists, so an archive left by an earlier run is
        // removed first.
        zip.delete();
        run(src, "zip", "-r", zip.getPath(), "text.txt", "dir");
        run(src, "zip", "-0", zip.getPath(), "stored.bin");
        return zip;
    }

    /**
     * listEntries gives names relative to path, and directories end in "/". Each is prefixed with
     * path and, if a directory, listed in turn, e.g. "/" then "/dir/" then "/dir/deep/".
     */
    private static void list(FileStore store, String path, Set paths) {
        for (Enumeration e = store.listEntries(path); e.hasMoreElements();) {
            String child = path + e.nextElement();
            paths.add(child);
            if (child.endsWith("/")) { list(store, child, paths); }
        }
    }

    /**
     * A TreeSet, so the comparison with set() ignores the order in which entries are listed.
     */
    private static Set tree(FileStore store) {
        Set paths = new TreeSet();
        list(store, "/", paths);
        return paths;
    }

    private static Set set(String paths) { return new TreeSet(Arrays.asList(paths.split(" "))); }

    private static byte[] read(File f) throws IOException { return Files.readAllBytes(f.toPath()); }

    /**
     * reverseOrder is static and keeps this value until it is set again.
     */
    private static ZipArchive open(String url, boolean reverse) throws IOException {
        ZipArchive.reverseOrder = reverse;
        return ZipArchive.open(url);
    }

    @Test
    public void readsBothOrdersAndExtracts() throws Exception {
        sample("a.zip");
        Set expected = set("/dir/ /dir/deep/ /dir/deep/er/ /dir/deep/er/three.txt /dir/one.txt /dir/two.txt"
                + " /stored.bin /text.txt");
        ZipArchive forward = open("file:///c:/z/a.zip", false);
        assertEquals(expected, tree(forward));
        assertEquals(expected, tree(open("file:///c:/z/a.zip", true)));
        // Extracts /dir/ with all it holds plus two files under c:/out/. The loop then compares
        // each extracted file with its source.
        forward.exportFiles(new String[] {"/dir/", "/stored.bin", "/text.txt"}, "file:///c:/out/", "/", null);
        for (Iterator i = expected.iterator(); i.hasNext();) {
            String p = (String) i.next();
            if (!p.endsWith("/")) { assertArrayEquals(p, read(Phone.file("c:/src" + p)), read(Phone.file("c:/out" + p))); }
        }
        // Data descriptors (bit 3), as java.util.zip and jar write them.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(Phone.file("c:/z/dd.jar")));
        for (int i = 0; i < 2; i++) {
            out.putNextEntry(new ZipEntry("m/" + i + ".txt"));
            out.write((i + TEXT + TEXT).getBytes());
        }
        out.close();
        // r 0 reads forward, r 1 in reverse order; both must get the second entry's text.
        for (int r = 0; r < 2; r++) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            open("file:///c:/z/dd.jar", r == 1).writeFile("/m/1.txt", data);
            assertEquals(1 + TEXT + TEXT, data.toString());
        }
    }

    @Test
    public void corruptOrUnsupportedDataThrows() throws Exception {
        byte[] zip = read(sample("b.zip"));
        // ISO-8859-1 maps each byte to one char, so the string index is the byte offset. XOR with
        // 0x55 flips four bits in each of the 8 bytes found 200 bytes past the first "text.txt".
        int at = new String(zip, "ISO-8859-1").indexOf("text.txt") + 200;
        for (int i = 0; i < 8; i++) { zip[at + i] ^= 0x55; }
        Phone.write("c:/z/bad.zip", zip);
        try {
            open("file:///c:/z/bad.zip", false).writeFile("text.txt", new ByteArrayOutputStream());
            fail();
        } catch (IOException expected) { }
        Phone.write("c:/z/not.zip", "bukan zip, hanya teks biasa".getBytes());
        for (int r = 0; r < 2; r++) {
            // Plain text must fail already at open, in both orders.
            try { open("file:///c:/z/not.zip", r == 1); fail(); } catch (IOException expected) { }
        }
        // zip -P encrypts the entry; reading it must throw an IOException whose message contains
        // "terenkripsi".
        run(Phone.file("c:/src"), "zip", "-P", "rahasia", Phone.file("c:/z/enc.zip").getPath(), "text.txt");
        try {
            open("file:///c:/z/enc.zip", false).writeFile("text.txt", new ByteArrayOutputStream());
            fail();
        } catch (IOException e) { assertTrue(e.getMessage().contains("terenkripsi")); }
    }

    @Test
    public void editsAndSaves() throws Exception {
        Phone.start(); // NameValidator (renameEntry) needs the emulated device
        File zip = sample("c.zip");
        Phone.write("c:/add/new.txt", (TEXT + TEXT + TEXT).getBytes());
        Phone.write("c:/add/f/inner.txt", "dalam".getBytes());
        ZipArchive a = open("file:///c:/z/c.zip", false);
        // Each progress call is recorded as the message with the number appended, e.g.
        // "renamed.txt1".
        final List progress = new ArrayList();
        a.setListener(new ProgressListener() {
            public void onProgress(String m, int n) { progress.add(m + n); }
        });
        // The adds, rename, delete and move below must be written together by flushAll.
        a.addEntry(new ZipEntryInfo("dir/new.txt"), "file:///c:/add/new.txt");
        a.addEntry(new ZipEntryInfo("f/"), "file:///c:/add/f/");
        a.addEntry(new ZipEntryInfo("f/inner.txt"), "file:///c:/add/f/inner.txt");
        a.renameEntry("/text.txt", "renamed.txt");
        a.deleteFile("/dir/deep/");
        a.moveEntries("/", "/dir/", new String[] {"stored.bin"});
        ZipArchive.compressionLevel = 6;
        a.flushAll();
        assertTrue(progress.contains("dir/new.txt2") && progress.contains("renamed.txt1"));
        // unzip -t tests every entry of the saved file; run fails unless unzip exits with 0.
        run(zip.getParentFile(), "unzip", "-t", "c.zip");
        assertEquals(TEXT + TEXT + TEXT, run(zip.getParentFile(), "unzip", "-p", "c.zip", "dir/new.txt"));
        // /dir/deep/ is gone with all it held, stored.bin moved into /dir/, text.txt renamed, and
        // /f/ added.
        Set expected = set("/dir/ /dir/new.txt /dir/one.txt /dir/stored.bin /dir/two.txt /f/ /f/inner.txt /renamed.txt");
        assertEquals(expected, tree(a));
        // Reopening from disk in reverse order must find the same tree as the archive still open.
        assertEquals(expected, tree(open("file:///c:/z/c.zip", true)));
        // After saving, the open archive reads from the new file.
        a.exportFiles(new String[] {"/dir/stored.bin", "/renamed.txt"}, "file:///c:/out2/", "/", null);
        assertArrayEquals(read(Phone.file("c:/src/stored.bin")), read(Phone.file("c:/out2/dir/stored.bin")));
        assertArrayEquals(read(Phone.file("c:/src/text.txt")), read(Phone.file("c:/out2/renamed.txt")));
    }

    @Test
    public void newArchivesStoredFixedDynamic() throws Exception {
        String text = "";
        for (int i = 0; i < 500; i++) { text += i * 7 + TEXT; }
        Phone.write("c:/add/big.txt", text.getBytes());
        Phone.file("c:/new").mkdirs();
        for (int i = 0; i < 3; i++) { // stored, fixed, dynamic
            // i 0 uses level 0 (stored); i 1 sets byteMode (fixed Huffman); i 2 dynamic Huffman.
            ZipArchive.compressionLevel = i == 0 ? 0 : 6;
            ZipArchive.byteMode = i == 1;
            ZipArchive a = new ZipArchive();
            a.setTargetPath("file:///c:/new/n" + i + ".zip");
            a.addEntry(new ZipEntryInfo("big.txt"), "file:///c:/add/big.txt");
            a.flushAll();
            File f = Phone.file("c:/new/n" + i + ".zip");
            run(f.getParentFile(), "unzip", "-t", f.getName());
            assertEquals(text, run(f.getParentFile(), "unzip", "-p", f.getName()));
            byte[] b = read(f);
            // In the local header the method's low byte is at offset 8, and the name and extra
            // lengths are at 26 and 28. Data begins after the 30 fixed bytes, e.g. 30 + 7 for
            // "big.txt" with no extra field.
            int method = b[8], data = 30 + (b[26] & 0xff) + (b[28] & 0xff);
            assertEquals(i == 0 ? 0 : 8, method);
            // Bits 1 and 2 of the first deflate byte are the block type, 1 fixed and 2 dynamic,
            // which here equals i.
            if (i > 0) { assertEquals(i, (b[data] >> 1) & 3); }
        }
    }
}
