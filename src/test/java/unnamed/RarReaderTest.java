/*
 * Builds a small RAR 4.x archive byte by byte and reads it with RarReader. The archive holds a
 * folder, two stored files and one file packed by hand for Unpack20, and has no end block. The
 * test checks the tree, the sizes and the time, then extracts one file to a stream and a whole
 * folder to disk. It also opens the archive in the app, where the archive view enables only some
 * commands, and checks that flipping the last data byte makes extraction fail with an IOException.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.zip.CRC32;

import org.junit.Test;

/** RarReader on a RAR 4.x archive built here: stored entries and one RAR 2.0 compressed entry. */
public class RarReaderTest {
    /**
     * Its letters are spelt out as plain text so the round trip is easy to read in a failure.
     */
    private static final String C_TEXT = "abcdefghhgfedcbadeadbeefcafefacade";
    // C_TEXT packed by hand for Unpack20: Huffman tables, then a 3-bit literal code per letter a..h
    private static final String C_PACKED = "000040000000000000075803ffe014e5dfeb1a21c0cc950b2841c0";

    @Test
    public void listsAndExtractsReadOnly() throws Exception {
        // b holds 300 bytes of i * 7, cut to a byte each.
        byte[] a = "isi a\n".getBytes(), b = new byte[300], c = C_TEXT.getBytes();
        for (int i = 0; i < b.length; i++) { b[i] = (byte) (i * 7); }
        // Each pair of hex digits becomes one byte.
        byte[] packed = new byte[C_PACKED.length() / 2];
        for (int i = 0; i < packed.length; i++) {
            packed[i] = (byte) Integer.parseInt(C_PACKED.substring(2 * i, 2 * i + 2), 16);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The seven-byte RAR 4.x marker block.
        out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
        // Main header: 11 bytes after the CRC; its size field 13 counts the two CRC bytes too.
        block(out, le(11).put((byte) 0x73).putShort((short) 0).putShort((short) 13));
        // A folder entry with no data.
        entry(out, "docs", 0x80E0, 0x10, new byte[0], new byte[0], 0x30);
        entry(out, "docs\\a.txt", 0x8000, 0x20, a, a, 0x30);
        // The only entry whose packed bytes differ from its data, and the only one with method
        // 0x33 rather than 0x30.
        entry(out, "docs\\c.txt", 0x8000, 0x20, c, packed, 0x33);
        entry(out, "b.bin", 0x8000, 0x20, b, b, 0x30); // no end block: the archive ends here
        byte[] rar = out.toByteArray();
        Phone.write("c:/rar/t.rar", rar);

        RarReader reader = RarReader.open("file:///c:/rar/t.rar");
        // The archive opens read-only.
        assertTrue(reader.isLocked());
        // The root holds docs and b.bin.
        assertEquals(2, reader.root.children.size());
        assertTrue(reader.getNode("/docs/").isFolder());
        assertEquals(2, reader.getNode("/docs/").children.size());
        EntryInfo node = reader.getNode("docs/c.txt");
        assertEquals(c.length, node.size);
        assertEquals(packed.length, node.compressedSize);
        // The DOS time in each header must come back as 1 January 2020, 12:00 local time.
        assertEquals(new GregorianCalendar(2020, 0, 1, 12, 0).getTimeInMillis(), node.time);
        assertEquals(b.length, reader.getNode("b.bin").size);

        ByteArrayOutputStream bin = new ByteArrayOutputStream();
        reader.writeFile("/b.bin", bin);
        assertArrayEquals(b, bin.toByteArray());
        // Exporting a folder recreates it with its files under the target.
        reader.exportFiles(new String[] {"/docs/"}, "file:///c:/rar/out/", "/", null);
        assertArrayEquals(a, Files.readAllBytes(Phone.file("c:/rar/out/docs/a.txt").toPath()));
        assertArrayEquals(c, Files.readAllBytes(Phone.file("c:/rar/out/docs/c.txt").toPath()));
        // Releases the reader before the same archive is opened by the app.
        reader.abort();

        // opened by the app: read with RarReader, the editing commands (Tambah ... Operasi) off
        com.norvovik.powergrasp.PowerGrasp app = Phone.start();
        app.openArchive("file:///c:/rar/t.rar");
        AppFlowTest.await(com.norvovik.powergrasp.PowerGrasp.getArchiveView(app));
        assertTrue(com.norvovik.powergrasp.PowerGrasp.getArchive(app) instanceof RarReader);
        java.lang.reflect.Field enabled = ChooserView.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        assertArrayEquals(new boolean[] {true, true, false, false, false, false, true, true},
                (boolean[]) enabled.get(com.norvovik.powergrasp.PowerGrasp.getArchiveView(app)));

        // a damaged byte fails junrar's CRC check, reported as an IOException
        rar[rar.length - 1] ^= 1;
        Phone.write("c:/rar/bad.rar", rar);
        reader = RarReader.open("file:///c:/rar/bad.rar");
        try {
            reader.writeFile("b.bin", new ByteArrayOutputStream());
            fail();
        } catch (IOException expected) {
        }
        reader.abort();
    }

    /**
     * RAR header fields are little-endian.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Writes HEAD_CRC (low 16 bits of the CRC-32 of the rest) and the header. */
    private static void block(ByteArrayOutputStream out, ByteBuffer header) throws IOException {
        // The header's own CRC comes first and covers all the header bytes after it.
        out.write(le(2).putShort((short) crc(header.array())).array());
        out.write(header.array());
    }

    private static void entry(ByteArrayOutputStream out, String name, int flags, int attr, byte[] data,
            byte[] packed, int method) throws IOException {
        // The buffer is 30 + name bytes. The size field is 32 + name because it also counts the
        // two CRC bytes, so "docs" gives a 34-byte buffer and a size of 36. Packed size comes
        // before unpacked size, then the host byte, file CRC, time, version 20, method, name
        // length and attributes.
        ByteBuffer h = le(30 + name.length()).put((byte) 0x74).putShort((short) flags)
                .putShort((short) (32 + name.length())).putInt(packed.length).putInt(data.length)
                .put((byte) 0).putInt((int) crc(data)).putInt(0x50216000) // DOS time 2020-01-01 12:00
                .put((byte) 20).put((byte) method).putShort((short) name.length()).putInt(attr);
        // The name goes at the end of the header, and the packed data follows it.
        block(out, h.put(name.getBytes()));
        out.write(packed);
    }

    /**
     * Returns the full 32-bit CRC; block keeps only its low 16 bits.
     */
    private static long crc(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }
}
