/*
 * Decodes a raw DEFLATE stream into an OutputStream through a 32768-byte window, written out each
 * time it fills and once more at the end. inflate reads each block header and runs stored,
 * fixed-Huffman or dynamic-Huffman decoding; codes copies literals and back-references into the
 * window. Bits are taken least-significant first from bitBuf, which is refilled one byte at a
 * time. Huffman codes are looked up in a 9-bit table, with a bit-by-bit fallback for longer codes.
 * Static helpers read little-endian gzip fields.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.norvovik.deflib.GZipDataException;

/** Raw DEFLATE (RFC 1951) decoder plus little-endian readers for gzip header and trailer fields. */
public final class GzipReader {
    // basis dan bit tambahan untuk kode panjang 257..285 dan kode jarak 0..29
    static final int[] LEN_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59,
            67, 83, 99, 115, 131, 163, 195, 227, 258 };
    /**
     * For example, length code 265 is index 8, with base 11 plus one extra bit, giving length 11
     * or 12, while code 285 is index 28 and always gives length 258.
     */
    static final int[] LEN_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4,
            5, 5, 5, 5, 0 };
    static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513,
            769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
    /**
     * For example, distance code 4 has base 5 and one extra bit, covering distances 5 and 6.
     */
    static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10,
            11, 11, 12, 12, 13, 13 };
    // urutan panjang kode dari code-length code
    static final int[] CL_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

    /**
     * The window is a power of two, so (pos - d) & (WSIZE - 1) wraps a back-reference start into
     * the array.
     */
    private static final int WSIZE = 32768;
    private static final int TBITS = 9;
    private static final int TMASK = (1 << TBITS) - 1;

    private static final Huffman FIXED_LIT = new Huffman(288);
    private static final Huffman FIXED_DIST = new Huffman(30);

    static {
        // These are the DEFLATE fixed code lengths: literals 0-143 use 8 bits, 144-255 use 9,
        // 256-279 use 7 and 280-287 use 8, and all 30 distance codes use 5. The len array is
        // reused, so the distance code reads only its first 30 slots.
        int[] len = new int[288];
        for (int i = 0; i < 288; i++) {
            len[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
        }
        FIXED_LIT.build(len, 0, 288);
        for (int i = 0; i < 30; i++) {
            len[i] = 5;
        }
        FIXED_DIST.build(len, 0, 30);
    }

    private final InputStream in;
    private final OutputStream out;
    private final byte[] window = new byte[WSIZE];
    /**
     * pos is the next write index; wrapped records that the window has been flushed at least once,
     * so valid bytes also lie behind pos for back-references.
     */
    private int pos;
    private boolean wrapped;
    // bit yang belum dipakai, LSB dulu; selalu < 8 bit di antara dua simbol
    private int bitBuf;
    private int bitCnt;
    private final Huffman lit = new Huffman(288);
    private final Huffman dist = new Huffman(30);
    private final Huffman clen = new Huffman(19);
    /**
     * Holds the literal/length lengths followed by the distance lengths, up to 286 + 30 entries,
     * and briefly the 19 code-length lengths.
     */
    private final int[] lengths = new int[286 + 30];

    private GzipReader(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    /** Inflates one raw deflate stream, reading input byte by byte so nothing after it is consumed. */
    public static void decompress(InputStream in, OutputStream out) throws IOException {
        new GzipReader(in, out).inflate();
    }

    public static long readInt(InputStream in) throws IOException {
        // The low 16 bits come first, and the cast to long keeps a set top bit positive; for
        // example, bytes 01 00 00 80 give 2147483649.
        return readShort(in) | ((long) readShort(in) << 16);
    }

    public static int readShort(InputStream in) throws IOException {
        int a = in.read();
        int b = in.read();
        if ((a | b) < 0) {
            throw new EOFException();
        }
        return a | b << 8;
    }

    /** Skips a zero-terminated header field; the end of the stream (-1) also ends it. */
    public static void skipString(InputStream in) throws IOException {
        int c;
        do {
            c = in.read();
        } while (c != 0 && c != -1);
    }

    private void inflate() throws IOException {
        int last;
        do {
            last = bits(1);
            int type = bits(2);
            if (type == 0) {
                stored();
            } else if (type == 1) {
                codes(FIXED_LIT, FIXED_DIST);
            } else if (type == 2) {
                dynamic();
                codes(lit, dist);
            } else {
                throw new GZipDataException("Invalid block type");
            }
        } while (last == 0);
        out.write(window, 0, pos);
    }

    private int nextByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new GZipDataException("Unexpected end of stream");
        }
        return b;
    }

    private int bits(int n) throws IOException {
        while (bitCnt < n) {
            // Each new byte goes above the bits already held, which keeps LSB-first order; since
            // bitCnt was below n, it ends at most n + 7.
            bitBuf |= nextByte() << bitCnt;
            bitCnt += 8;
        }
        int v = bitBuf & ((1 << n) - 1);
        bitBuf >>>= n;
        bitCnt -= n;
        return v;
    }

    private void put(int b) throws IOException {
        window[pos++] = (byte) b;
        if (pos == WSIZE) {
            out.write(window, 0, WSIZE);
            pos = 0;
            wrapped = true;
        }
    }

    private void stored() throws IOException {
        // sisa bit di byte ini hanya pengisi
        bitBuf = 0;
        bitCnt = 0;
        // LEN is followed by its one's complement NLEN, both little-endian; for example, len 5
        // must come with nlen 0xFFFA.
        int len = nextByte() | nextByte() << 8;
        int nlen = nextByte() | nextByte() << 8;
        if (len != (~nlen & 0xffff)) {
            throw new GZipDataException("Stored block length mismatch");
        }
        while (len-- > 0) {
            put(nextByte());
        }
    }

    private void dynamic() throws IOException {
        // The header gives 257-288 literal/length codes, 1-32 distance codes and 4-19 code-length
        // codes; counts above 286 or 30 are rejected.
        int nlen = bits(5) + 257;
        int ndist = bits(5) + 1;
        int ncode = bits(4) + 4;
        if (nlen > 286 || ndist > 30) {
            throw new GZipDataException("Bad code counts");
        }
        for (int i = 0; i < 19; i++) {
            lengths[i] = 0;
        }
        for (int i = 0; i < ncode; i++) {
            lengths[CL_ORDER[i]] = bits(3);
        }
        if (!clen.build(lengths, 0, 19)) {
            throw new GZipDataException("Bad code lengths");
        }
        int n = 0;
        int total = nlen + ndist;
        while (n < total) {
            int sym = decode(clen);
            // Symbols 0-15 are lengths themselves; 16 repeats the previous length 3-6 times, 17
            // writes 3-10 zeros, and 18 writes 11-138 zeros.
            if (sym < 16) {
                lengths[n++] = sym;
                continue;
            }
            int val = 0;
            int rep;
            if (sym == 16) {
                if (n == 0) {
                    throw new GZipDataException("Bad code lengths");
                }
                val = lengths[n - 1];
                rep = 3 + bits(2);
            } else if (sym == 17) {
                rep = 3 + bits(3);
            } else {
                rep = 11 + bits(7);
            }
            if (n + rep > total) {
                throw new GZipDataException("Bad code lengths");
            }
            while (rep-- > 0) {
                lengths[n++] = val;
            }
        }
        // Symbol 256 must have a code or the block could not end; the two codes are built from
        // adjacent slices of lengths, split at nlen.
        if (lengths[256] == 0 || !lit.build(lengths, 0, nlen) || !dist.build(lengths, nlen, ndist)) {
            throw new GZipDataException("Bad code lengths");
        }
    }

    private void codes(Huffman litCode, Huffman distCode) throws IOException {
        byte[] w = window;
        while (true) {
            int sym = decode(litCode);
            if (sym < 256) {
                w[pos++] = (byte) sym;
                if (pos == WSIZE) {
                    out.write(w, 0, WSIZE);
                    pos = 0;
                    wrapped = true;
                }
                continue;
            }
            if (sym == 256) {
                return;
            }
            sym -= 257;
            if (sym >= 29) {
                throw new GZipDataException("Bad length code");
            }
            int len = LEN_BASE[sym] + bits(LEN_EXTRA[sym]);
            sym = decode(distCode);
            if (sym >= 30) {
                throw new GZipDataException("Bad distance code");
            }
            int d = DIST_BASE[sym] + bits(DIST_EXTRA[sym]);
            // Before the first wrap only pos bytes exist, so a longer distance is invalid; after
            // wrapping, every distance up to 32768 lands in the window.
            if (!wrapped && d > pos) {
                throw new GZipDataException("Distance too far back");
            }
            // Copying byte by byte lets overlapping matches repeat data; for example, distance 1
            // with length 5 after "a" writes "aaaaa".
            int src = (pos - d) & (WSIZE - 1);
            while (len-- > 0) {
                w[pos++] = w[src++];
                if (src == WSIZE) {
                    src = 0;
                }
                if (pos == WSIZE) {
                    out.write(w, 0, WSIZE);
                    pos = 0;
                    wrapped = true;
                }
            }
        }
    }

    // Tabel TBITS bit; byte baru dibaca hanya bila kode memang butuh lebih banyak bit.
    private int decode(Huffman h) throws IOException {
        while (true) {
            // The table is indexed by the low TBITS bits. Each entry holds symbol << 4 | length,
            // and length 0 means no code of at most 9 bits matches.
            int e = h.table[bitBuf & TMASK];
            int l = e & 15;
            // A hit counts only when its length does not exceed the real buffered bits; above
            // bitCnt the bits are zeros, so another byte is read and the lookup repeats.
            if (l != 0 && l <= bitCnt) {
                bitBuf >>>= l;
                bitCnt -= l;
                return e >> 4;
            }
            if (bitCnt >= TBITS) {
                return slowDecode(h);
            }
            bitBuf |= nextByte() << bitCnt;
            bitCnt += 8;
        }
    }

    // Dekode kanonik bit demi bit untuk kode lebih panjang dari TBITS.
    private int slowDecode(Huffman h) throws IOException {
        int code = 0;
        int first = 0;
        int index = 0;
        // In canonical decoding, first is the smallest code of length l and index is where that
        // length's symbols start; code - first < count[l] means the code has this length.
        for (int l = 1; l < 16; l++) {
            code |= bits(1);
            int c = h.count[l];
            if (code - first < c) {
                return h.symbol[index + code - first];
            }
            index += c;
            first = (first + c) << 1;
            code <<= 1;
        }
        throw new GZipDataException("Bad code");
    }

    /** Canonical Huffman code: sorted symbols per length plus a TBITS-bit lookup table. */
    private static final class Huffman {
        final int[] table = new int[1 << TBITS];
        final int[] count = new int[16];
        final int[] symbol;
        private final int[] offs = new int[16];

        Huffman(int n) {
            symbol = new int[n];
        }

        // false bila panjang kode melebihi ruang kode (over-subscribed)
        boolean build(int[] len, int off, int n) {
            for (int i = 0; i < 16; i++) {
                count[i] = 0;
            }
            for (int i = 0; i < n; i++) {
                count[len[off + i]]++;
            }
            count[0] = 0;
            int left = 1;
            int o = 0;
            for (int l = 1; l < 16; l++) {
                // left tracks the unused code space; for example, three 1-bit codes leave 2 - 3 =
                // -1, and the code is rejected.
                left = (left << 1) - count[l];
                if (left < 0) {
                    return false;
                }
                offs[l] = o;
                o += count[l];
            }
            for (int i = 0; i < n; i++) {
                if (len[off + i] != 0) {
                    symbol[offs[len[off + i]]++] = i;
                }
            }
            for (int i = 0; i <= TMASK; i++) {
                table[i] = 0;
            }
            int code = 0;
            int idx = 0;
            for (int l = 1; l <= TBITS; l++) {
                for (int k = 0; k < count[l]; k++) {
                    // Codes are defined MSB-first but read LSB-first, so each code is bit-reversed
                    // for the table; for example, the 3-bit code 110 becomes index 011.
                    int rev = 0;
                    for (int b = 0; b < l; b++) {
                        rev |= ((code >> b) & 1) << (l - 1 - b);
                    }
                    int entry = symbol[idx++] << 4 | l;
                    // Every index whose low l bits equal the reversed code gets this entry, which
                    // fills 2^(9-l) slots, so a 7-bit code fills 4.
                    for (int i = rev; i <= TMASK; i += 1 << l) {
                        table[i] = entry;
                    }
                    code++;
                }
                code <<= 1;
            }
            return true;
        }
    }
}
