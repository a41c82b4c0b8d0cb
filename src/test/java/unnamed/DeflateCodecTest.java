/*
 * Round-trips a seeded 100 KB text through GzipWriter.compress and GzipReader.decompress in three
 * mode and level pairs. Each pair checks the type of the first deflate block and also round-trips
 * empty input. Streams from java.util.zip's raw Deflater must inflate too, the CRC returned by
 * compress must equal java.util.zip.CRC32, and a reserved block type or a truncated stream must
 * raise GZipDataException.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Test;

import com.norvovik.deflib.GZipDataException;

/** Round trips of the deflate codec and interoperability with java.util.zip. */
public class DeflateCodecTest {

    /**
     * The fixed seed 7 gives the same text on every run. Repeated words give the compressor
     * matches, and the odd number mixes in rarer literals.
     */
    private static byte[] sample() {
        StringBuffer sb = new StringBuffer();
        Random r = new Random(7);
        String[] words = { "arsip ", "berkas ", "archive ", "deflate ", "window ", "huffman ", "\n" };
        while (sb.length() < 100000) {
            sb.append(words[r.nextInt(words.length)]);
            if (r.nextInt(50) == 0) {
                sb.append(r.nextInt());
            }
        }
        return sb.toString().getBytes();
    }

    /**
     * Returns the raw bytes that GzipWriter wrote; the CRC it returns is dropped here.
     */
    private static byte[] compress(byte[] data, int mode, int level) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GzipWriter.compress(new ByteArrayInputStream(data), out, mode, level, null);
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] comp) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GzipReader.decompress(new ByteArrayInputStream(comp), out);
        return out.toByteArray();
    }

    private static int firstBlockType(byte[] comp) {
        // In a raw deflate stream the first byte's bit 0 is the final-block flag and bits 1 and 2
        // are the block type: 0 stored, 1 fixed, 2 dynamic, 3 reserved.
        return (comp[0] >> 1) & 3;
    }

    private static void assertRoundTrip(int mode, int level, int btype) throws IOException {
        byte[] data = sample();
        byte[] comp = compress(data, mode, level);
        assertEquals(btype, firstBlockType(comp));
        assertArrayEquals(data, inflate(comp));
        // Empty input must also survive compress and decompress in the same mode and level.
        assertArrayEquals(new byte[0], inflate(compress(new byte[0], mode, level)));
    }

    @Test
    public void storedBlocksRoundTrip() throws IOException {
        // Mode 1 at level 0 must emit stored blocks.
        assertRoundTrip(1, 0, 0);
    }

    @Test
    public void fixedBlocksRoundTrip() throws IOException {
        // Mode 1 at level 6 must emit fixed Huffman blocks.
        assertRoundTrip(1, 6, 1);
    }

    @Test
    public void dynamicBlocksRoundTrip() throws IOException {
        // Mode 2 at level 9 must emit dynamic Huffman blocks.
        assertRoundTrip(2, 9, 2);
    }

    @Test
    public void inflatesJavaUtilZipOutput() throws IOException {
        byte[] small = "halo halo halo bandung".getBytes();
        // For a 22-byte input java.util.zip picks a fixed block.
        byte[] comp = deflate(small, 9);
        assertEquals(1, firstBlockType(comp));
        assertArrayEquals(small, inflate(comp));
        byte[] data = sample();
        comp = deflate(data, 6);
        // For the 100 KB sample it picks a dynamic block, so both block kinds from another encoder
        // are read.
        assertEquals(2, firstBlockType(comp));
        assertArrayEquals(data, inflate(comp));
    }

    private static byte[] deflate(byte[] data, int level) {
        // nowrap true gives raw deflate with no zlib header, the same form the tests above
        // compare.
        Deflater d = new Deflater(level, true);
        d.setInput(data);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            // Loops until finished, since one deflate call may fill only part of the output.
            out.write(buf, 0, d.deflate(buf));
        }
        d.end();
        return out.toByteArray();
    }

    @Test
    public void crcMatchesJavaUtilZip() throws IOException {
        byte[] data = sample();
        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);
        // compress returns the CRC-32 of all input bytes; the compressed output is thrown away.
        long own = GzipWriter.compress(new ByteArrayInputStream(data), new ByteArrayOutputStream(), 2, 5, null);
        assertEquals(crc.getValue(), own);
    }

    @Test(expected = GZipDataException.class)
    public void reservedBlockTypeThrows() throws IOException {
        byte[] comp = compress(sample(), 2, 5);
        // Setting bits 1 and 2 makes the first block type 3, which is reserved.
        comp[0] |= 6;
        inflate(comp);
    }

    @Test(expected = GZipDataException.class)
    public void truncatedStreamThrows() throws IOException {
        byte[] comp = compress(sample(), 2, 5);
        // Cutting the stream in half must raise GZipDataException, not end quietly with short
        // output.
        byte[] half = new byte[comp.length / 2];
        System.arraycopy(comp, 0, half, 0, half.length);
        inflate(half);
    }
}
