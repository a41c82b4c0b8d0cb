/*
 * Compresses an input stream into raw DEFLATE blocks and returns the CRC-32 of the bytes it read.
 * compress picks one of two paths: level 0 or below copies the input into stored blocks, and any
 * other level runs LZ77 over a 64 KiB window, finding matches through the head/prev hash chains.
 * Matching is greedy below level 4 and lazy from level 4 up. Each literal or match is queued in
 * lbuf/dbuf and counted in litFreq/distFreq. flushBlock then writes the queue either with the
 * fixed codes or with per-block codes from buildLengths and canonical, which sendTrees describes
 * in the block header. putBits packs every bit LSB first into obuf, and obuf must be drained after
 * the final block.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Raw DEFLATE (RFC 1951) encoder with stored, fixed and dynamic Huffman blocks; returns the CRC-32 of the input. */
public final class GzipWriter {
    private static final int WSIZE = 32768;
    private static final int WMASK = WSIZE - 1;
    /**
     * fill reads until this many bytes lie ahead of strstart or the input ends, which is enough
     * for a 258-byte match plus a 3-byte hash.
     */
    private static final int MIN_LOOKAHEAD = 258 + 3 + 1;
    private static final int HASH_BITS = 15;
    /**
     * literal and match flush the block once this many symbols are queued.
     */
    private static final int BLOCK_SYMS = 16384;
    /**
     * This is the largest LEN that fits the 16-bit field of a stored block header.
     */
    private static final int STORED_MAX = 65535;

    private static final int[] CRC_TABLE = new int[256];
    // (panjang - 3) -> indeks kode panjang 0..28
    private static final byte[] LEN_CODE = new byte[256];
    // kode tetap mencakup 288 simbol (286 dan 287 ikut menentukan kode 9 bit)
    private static final int[] FIXED_LIT_LEN = new int[288];
    private static final int[] FIXED_LIT_CODE = new int[288];
    private static final int[] FIXED_DIST_LEN = new int[30];
    private static final int[] FIXED_DIST_CODE = new int[30];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                // The loop shifts one bit at a time and xors in the reflected CRC-32 polynomial
                // whenever the low bit is set, so eight steps give the table entry for byte n.
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            CRC_TABLE[n] = c;
        }
        for (int code = 0; code < 29; code++) {
            // Each length code covers 2^extra consecutive lengths from its base. Where two ranges
            // share an index, the later code overwrites it, so the loop order decides the final
            // mapping.
            for (int k = 0; k < (1 << GzipReader.LEN_EXTRA[code]); k++) {
                LEN_CODE[GzipReader.LEN_BASE[code] - 3 + k] = (byte) code;
            }
        }
        for (int i = 0; i < 288; i++) {
            // Fixed literal/length code sizes: symbols 0-143 take 8 bits, 144-255 take 9, 256-279
            // take 7 and 280-287 take 8.
            FIXED_LIT_LEN[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
        }
        canonical(FIXED_LIT_LEN, 288, FIXED_LIT_CODE);
        for (int i = 0; i < 30; i++) {
            FIXED_DIST_LEN[i] = 5;
        }
        // All 30 fixed distance lengths are 5, so canonical makes code i simply i written as 5
        // bits in reverse order.
        canonical(FIXED_DIST_LEN, 30, FIXED_DIST_CODE);
    }

    /**
     * This counter is static, so it holds the count for the latest compress call across all
     * instances. compress resets it and readInput adds each chunk.
     */
    private static long inputSize;

    private final InputStream in;
    private final OutputStream out;
    private final GzipProgress progress;
    private final boolean fixed;
    private final boolean lazy;
    private final int maxChain;
    private final int nice;
    /**
     * This is the running CRC register. It starts at -1, and compress inverts it to give the
     * result.
     */
    private int crc = -1;
    /**
     * readInput sets this once the stream reports end, which stops further reads in storeAll and
     * fill.
     */
    private boolean eof;

    // jendela geser 2 x 32 KiB; head/prev menyimpan posisi, 0 berarti kosong
    private final byte[] window = new byte[2 * WSIZE];
    /**
     * head maps a 15-bit hash of three bytes to the newest position with that hash. prev links
     * each position, masked to 32 KiB, to the previous position in the same bucket.
     */
    private char[] head;
    private char[] prev;
    /**
     * strstart is the current window position, and lookahead counts the loaded bytes from there
     * on.
     */
    private int strstart;
    private int lookahead;
    /**
     * This holds the distance of the last match longestMatch accepted. It is meaningful only when
     * longestMatch returned nonzero.
     */
    private int matchDist;

    // simbol blok: literal (dist 0) atau panjang-3 dengan jarak
    private byte[] lbuf;
    private char[] dbuf;
    /**
     * This counts the entries queued in lbuf/dbuf, at most BLOCK_SYMS.
     */
    private int syms;
    private final int[] litFreq = new int[286];
    private final int[] distFreq = new int[30];
    private final int[] litLen = new int[286];
    private final int[] litCode = new int[286];
    private final int[] distLen = new int[30];
    private final int[] distCode = new int[30];

    // keluaran bit, LSB dulu
    private final byte[] obuf = new byte[4096];
    private int ocount;
    /**
     * bitBuf holds bits not yet written and bitCnt says how many. After each putBits, fewer than 8
     * remain.
     */
    private int bitBuf;
    private int bitCnt;

    private GzipWriter(InputStream in, OutputStream out, int mode, int level, GzipProgress progress) {
        this.in = in;
        this.out = out;
        this.progress = progress;
        // Mode 1 makes every block use the fixed codes. Any other mode builds dynamic codes for
        // each block.
        fixed = mode == 1;
        // From level 4 up, each match is held back one position to see whether the next position
        // gives a longer one.
        lazy = level >= 4;
        // The chain budget doubles per level: level 1 tries 4 candidates, level 3 tries 16 and
        // level 9 tries 1024.
        maxChain = 1 << (level + 1);
        // A match at least this long ends the search. Level 2 gives 32 and level 4 gives 128, and
        // from level 5 only a full 258-byte match stops early.
        nice = level >= 5 ? 258 : 8 << level;
    }

    /** Writes one raw deflate stream of all bytes of in; returns their CRC-32. */
    public static long compress(InputStream in, OutputStream out, int mode, int level, GzipProgress progress)
            throws IOException {
        inputSize = 0;
        GzipWriter w = new GzipWriter(in, out, mode, level, progress);
        // Level 0 or below writes stored blocks only, so mode has no effect there.
        if (level <= 0) {
            w.storeAll();
        } else {
            w.deflateAll();
        }
        // The final xor with all ones is applied here, and the result is widened to an unsigned
        // 32-bit long.
        return ~w.crc & 0xffffffffL;
    }

    public static long getInputSize() {
        return inputSize;
    }

    /**
     * Writes the low 32 bits little-endian. OutputStream.write keeps only the low 8 bits of each
     * shifted value, so 0x12345678 goes out as 78 56 34 12.
     */
    public static void writeInt(long value, OutputStream out) throws IOException {
        out.write((int) value);
        out.write((int) (value >> 8));
        out.write((int) (value >> 16));
        out.write((int) (value >> 24));
    }

    /** Menambah byte ke CRC-32 yang sedang berjalan (nilai awal -1, hasil akhir ~crc). */
    static int updateCrc(int crc, byte[] b, int off, int len) {
        for (int i = off; i < off + len; i++) {
            // In this table-driven reflected update, the low byte of crc xor the input byte picks
            // a table entry, and the rest of crc shifts down 8 bits.
            crc = CRC_TABLE[(crc ^ b[i]) & 0xff] ^ (crc >>> 8);
        }
        return crc;
    }

    private int readInput(int off, int len) throws IOException {
        // With len above 0, InputStream.read blocks until it has at least one byte or reaches end
        // of stream. Both callers pass a positive len.
        int n = in.read(window, off, len);
        if (n < 0) {
            eof = true;
            return 0;
        }
        // Every byte read passes through here, so the CRC and the size counter cover exactly the
        // bytes that are compressed.
        crc = updateCrc(crc, window, off, n);
        inputSize += n;
        if (progress != null && n > 0) {
            progress.add(n);
        }
        return n;
    }

    private void storeAll() throws IOException {
        while (true) {
            int n = 0;
            // Gathers bytes into window[0..n) until a full 65535-byte block is ready or the input
            // ends.
            while (n < STORED_MAX && !eof) {
                n += readInput(n, STORED_MAX - n);
            }
            // header tersimpan selalu rata byte: BFINAL lalu BTYPE 00
            out.write(eof ? 1 : 0);
            // LEN and its ones' complement NLEN follow, each little-endian. write keeps only the
            // low 8 bits, so n = 300 gives 2C 01 D3 FE.
            out.write(n);
            out.write(n >> 8);
            out.write(~n);
            out.write(~n >> 8);
            out.write(window, 0, n);
            // An input of exactly 65535 bytes leaves eof unset after the first block, so an empty
            // final block follows. An empty input gives a single empty final block.
            if (eof) {
                return;
            }
        }
    }

    private void deflateAll() throws IOException {
        // The match tables and symbol queue are allocated only on this path; storeAll never uses
        // them.
        head = new char[1 << HASH_BITS];
        prev = new char[WSIZE];
        lbuf = new byte[BLOCK_SYMS];
        dbuf = new char[BLOCK_SYMS];
        // prevLen and prevDist hold the match found at strstart - 1, and pending means that byte
        // has not been emitted yet. These are used only in lazy mode.
        int prevLen = 0;
        int prevDist = 0;
        boolean pending = false;
        while (true) {
            if (lookahead < MIN_LOOKAHEAD && !eof) {
                fill();
            }
            if (lookahead == 0) {
                break;
            }
            int len = 0;
            // With fewer than three bytes left, no hash or match is possible, so len stays 0.
            if (lookahead >= 3) {
                int cand = insert(strstart);
                // Once the deferred match already reaches nice, the search is skipped. len then
                // stays 0, and the branch below emits the deferred match.
                if (!lazy || prevLen < nice) {
                    // In lazy mode prevLen is the bar, so only a strictly longer match replaces
                    // the deferred one.
                    len = longestMatch(cand, lazy && prevLen > 2 ? prevLen : 2);
                }
            }
            int end = strstart + lookahead;
            if (!lazy) {
                if (len >= 3) {
                    match(len, matchDist);
                    // strstart is already hashed. The positions the match covers after it are
                    // hashed too, so later matches can start inside this one.
                    insertRange(strstart + 1, strstart + len, end);
                    strstart += len;
                    lookahead -= len;
                } else {
                    literal(window[strstart++]);
                    lookahead--;
                }
            } else if (prevLen >= 3 && len <= prevLen) {
                // cocokan di posisi sebelumnya tetap lebih baik
                match(prevLen, prevDist);
                // The deferred match began at strstart - 1, so it ends before strstart - 1 +
                // prevLen. For example, prevLen 5 at strstart 10 covers 9..13, and coding resumes
                // at 14.
                int next = strstart - 1 + prevLen;
                insertRange(strstart + 1, next, end);
                lookahead -= next - strstart;
                strstart = next;
                prevLen = 0;
                pending = false;
            } else {
                // The previous byte's match was absent or shorter, so that byte is committed as a
                // literal and the current position is deferred in its place.
                if (pending) {
                    literal(window[strstart - 1]);
                }
                pending = true;
                prevLen = len;
                prevDist = matchDist;
                strstart++;
                lookahead--;
            }
        }
        // The byte deferred last is still owed to the output.
        if (pending) {
            literal(window[strstart - 1]);
        }
        flushBlock(true);
        // Pads the final partial byte with zero bits so the stream ends on a byte boundary before
        // obuf is drained.
        if (bitCnt > 0) {
            putBits(0, 8 - bitCnt);
        }
        out.write(obuf, 0, ocount);
    }

    private void fill() throws IOException {
        // Once strstart nears the end of the 64 KiB window, the upper half moves down and every
        // position drops by WSIZE.
        if (strstart >= 2 * WSIZE - MIN_LOOKAHEAD) {
            System.arraycopy(window, WSIZE, window, 0, WSIZE);
            strstart -= WSIZE;
            slide(head);
            slide(prev);
        }
        while (lookahead < MIN_LOOKAHEAD && !eof) {
            int off = strstart + lookahead;
            // Reads into the free tail of the window. That space is never zero here, because after
            // the slide strstart is below 2 * WSIZE - MIN_LOOKAHEAD and lookahead is below
            // MIN_LOOKAHEAD.
            lookahead += readInput(off, window.length - off);
        }
    }

    private static void slide(char[] t) {
        for (int i = 0; i < t.length; i++) {
            int v = t[i];
            // Entries that fall out of the window become 0, the empty marker. An entry for
            // position WSIZE also maps to 0 and is dropped.
            t[i] = (char) (v >= WSIZE ? v - WSIZE : 0);
        }
    }

    private int insert(int p) {
        byte[] w = window;
        // Packs the three bytes at p into 24 bits, multiplies by a constant and keeps the top
        // HASH_BITS bits as the bucket index.
        int h = (((w[p] & 0xff) << 16 | (w[p + 1] & 0xff) << 8 | (w[p + 2] & 0xff)) * 0x9E3779B1) >>> (32 - HASH_BITS);
        int old = head[h];
        // p is linked to the bucket's old head before p becomes the new head. That old head is
        // returned as the first match candidate.
        prev[p & WMASK] = (char) old;
        head[h] = (char) p;
        return old;
    }

    private void insertRange(int from, int to, int end) {
        // Stops early once fewer than three bytes remain from p, since a hash needs three.
        for (int p = from; p < to && p + 2 < end; p++) {
            insert(p);
        }
    }

    // Mencari cocokan lebih panjang dari best; hasil 0 bila tidak ada, jarak di matchDist.
    private int longestMatch(int cand, int best) {
        // Caps the length at 258, the longest DEFLATE match, and at the bytes actually loaded.
        int max = lookahead < 258 ? lookahead : 258;
        // No longer match is possible here, for example with lookahead 4 and a deferred match of
        // 4.
        if (best >= max) {
            return 0;
        }
        byte[] w = window;
        int s = strstart;
        // Candidates at or below limit lie 32768 or more bytes back, or they are the empty marker
        // 0.
        int limit = s > WSIZE ? s - WSIZE : 0;
        // sudah ada cocokan panjang: cari lebih singkat
        int chain = best >= 32 ? maxChain >> 2 : maxChain;
        int found = 0;
        while (cand > limit && chain-- > 0) {
            // A longer match must also agree at offset best, so that byte is checked first to
            // reject most candidates cheaply.
            if (w[cand + best] == w[s + best] && w[cand] == w[s]) {
                int l = 1;
                while (l < max && w[cand + l] == w[s + l]) {
                    l++;
                }
                if (l > best) {
                    best = l;
                    found = l;
                    matchDist = s - cand;
                    // Ends the chain at the longest possible length, or once the match is long
                    // enough for this level.
                    if (l >= max || l >= nice) {
                        break;
                    }
                }
            }
            cand = prev[cand & WMASK];
        }
        return found;
    }

    private void literal(int b) throws IOException {
        // The queue is flushed before a symbol is added, so only the final block can end up
        // holding no symbols.
        if (syms == BLOCK_SYMS) {
            flushBlock(false);
        }
        b &= 0xff;
        lbuf[syms] = (byte) b;
        dbuf[syms++] = 0;
        litFreq[b]++;
    }

    private void match(int len, int dist) throws IOException {
        if (syms == BLOCK_SYMS) {
            flushBlock(false);
        }
        // lbuf keeps len - 3 (0..255) and dbuf keeps the distance. A nonzero distance is what
        // marks the entry as a match.
        lbuf[syms] = (byte) (len - 3);
        dbuf[syms++] = (char) dist;
        litFreq[257 + LEN_CODE[len - 3]]++;
        distFreq[distIndex(dist)]++;
    }

    private static int distIndex(int d) {
        // Distances 1-4 map straight to codes 0-3. Beyond that, b is the index of v's top bit, and
        // the bit below it picks the even or odd code. For example, d = 9 gives v = 8, b = 3 and
        // code 6, and d = 7 gives code 5.
        int v = d - 1;
        if (v < 4) {
            return v;
        }
        int b = 2;
        while ((v >> (b + 1)) != 0) {
            b++;
        }
        return 2 * b + ((v >> (b - 1)) & 1);
    }

    private void putBits(int value, int n) throws IOException {
        // New bits go above the ones already held. With at most 7 held, a value of up to 24 bits
        // still fits in the int.
        bitBuf |= value << bitCnt;
        bitCnt += n;
        while (bitCnt >= 8) {
            // obuf is written out only when full, so its tail stays buffered until deflateAll
            // writes it.
            if (ocount == obuf.length) {
                out.write(obuf, 0, ocount);
                ocount = 0;
            }
            obuf[ocount++] = (byte) bitBuf;
            bitBuf >>>= 8;
            bitCnt -= 8;
        }
    }

    private void flushBlock(boolean last) throws IOException {
        // The block header sends BFINAL first, then BTYPE as two bits: 01 for fixed codes, 10 for
        // dynamic.
        putBits(last ? 1 : 0, 1);
        int[] lc = FIXED_LIT_CODE;
        int[] ll = FIXED_LIT_LEN;
        int[] dc = FIXED_DIST_CODE;
        int[] dl = FIXED_DIST_LEN;
        if (fixed) {
            putBits(1, 2);
        } else {
            putBits(2, 2);
            // This gives the end-of-block symbol a code. Its count is cleared with the others at
            // the end of this method.
            litFreq[256] = 1;
            sendTrees();
            lc = litCode;
            ll = litLen;
            dc = distCode;
            dl = distLen;
        }
        for (int i = 0; i < syms; i++) {
            int d = dbuf[i];
            int l = lbuf[i] & 0xff;
            if (d == 0) {
                putBits(lc[l], ll[l]);
            } else {
                int c = LEN_CODE[l];
                putBits(lc[257 + c], ll[257 + c]);
                // The extra bits carry the offset of the length within its code's range, and the
                // distance is handled the same way below.
                putBits(l + 3 - GzipReader.LEN_BASE[c], GzipReader.LEN_EXTRA[c]);
                c = distIndex(d);
                putBits(dc[c], dl[c]);
                putBits(d - GzipReader.DIST_BASE[c], GzipReader.DIST_EXTRA[c]);
            }
        }
        // Closes the block with symbol 256.
        putBits(lc[256], ll[256]);
        // Clearing the queue and the counts here means the next block's codes reflect only that
        // block's symbols.
        syms = 0;
        for (int i = 0; i < 286; i++) {
            litFreq[i] = 0;
        }
        for (int i = 0; i < 30; i++) {
            distFreq[i] = 0;
        }
    }

    // Header blok dinamis: HLIT, HDIST, HCLEN, code-length code, lalu panjang kode ber-RLE (16/17/18).
    private void sendTrees() throws IOException {
        // Both alphabets are limited to 15-bit codes, the DEFLATE maximum.
        buildLengths(litFreq, 286, litLen, 15);
        buildLengths(distFreq, 30, distLen, 15);
        canonical(litLen, 286, litCode);
        canonical(distLen, 30, distCode);
        int nlit = 286;
        // HLIT requires at least 257 codes, so symbol 256 is always described. The distance count
        // keeps at least one.
        while (nlit > 257 && litLen[nlit - 1] == 0) {
            nlit--;
        }
        int ndist = 30;
        while (ndist > 1 && distLen[ndist - 1] == 0) {
            ndist--;
        }
        // Lengths from both alphabets are run-length coded as one sequence, so a run may continue
        // from literal lengths into distance lengths.
        int total = nlit + ndist;
        int[] seq = new int[total];
        System.arraycopy(litLen, 0, seq, 0, nlit);
        System.arraycopy(distLen, 0, seq, nlit, ndist);
        int[] rle = new int[total];
        int[] extra = new int[total];
        int[] clFreq = new int[19];
        int nr = 0;
        int i = 0;
        while (i < total) {
            int l = seq[i];
            int run = 1;
            while (i + run < total && seq[i + run] == l) {
                run++;
            }
            i += run;
            // A nonzero length is sent once, and its repeats go as code 16 in groups of 3-6. For
            // example, eight 5s become 5, 16 with extra 3 (six copies), then a single 5.
            if (l != 0) {
                rle[nr++] = l;
                run--;
                while (run >= 3) {
                    int r = run < 6 ? run : 6;
                    extra[nr] = r - 3;
                    rle[nr++] = 16;
                    run -= r;
                }
            } else {
                // Zero runs use 18 for 11-138 and 17 for 3-10. A run of 150 becomes 18 (extra 127)
                // and 18 (extra 1). A run of 140 becomes 18 (extra 127) and two plain zeros.
                while (run >= 11) {
                    int r = run < 138 ? run : 138;
                    extra[nr] = r - 11;
                    rle[nr++] = 18;
                    run -= r;
                }
                if (run >= 3) {
                    extra[nr] = run - 3;
                    rle[nr++] = 17;
                    run = 0;
                }
            }
            // Leftovers shorter than three are sent as plain lengths.
            while (run-- > 0) {
                rle[nr++] = l;
            }
        }
        for (int k = 0; k < nr; k++) {
            clFreq[rle[k]]++;
        }
        int[] clLen = new int[19];
        int[] clCode = new int[19];
        // Code-length code lengths travel in 3-bit fields, which is why the limit is 7.
        buildLengths(clFreq, 19, clLen, 7);
        canonical(clLen, 19, clCode);
        int ncl = 19;
        // Trailing zero lengths in CL_ORDER are dropped, keeping the minimum of 4 that HCLEN
        // allows.
        while (ncl > 4 && clLen[GzipReader.CL_ORDER[ncl - 1]] == 0) {
            ncl--;
        }
        putBits(nlit - 257, 5);
        putBits(ndist - 1, 5);
        putBits(ncl - 4, 4);
        for (int k = 0; k < ncl; k++) {
            putBits(clLen[GzipReader.CL_ORDER[k]], 3);
        }
        for (int k = 0; k < nr; k++) {
            int s = rle[k];
            putBits(clCode[s], clLen[s]);
            if (s >= 16) {
                // Codes 16, 17 and 18 carry 2, 3 and 7 extra bits.
                putBits(extra[k], s == 16 ? 2 : s == 17 ? 3 : 7);
            }
        }
    }

    // Panjang kode Huffman dibatasi limit: bila terlalu dalam, frekuensi dibagi dua lalu dibangun ulang.
    private static void buildLengths(int[] freq, int n, int[] len, int limit) {
        // The method works on a copy, so halving never changes the caller's counts.
        int[] f = new int[n];
        int[] sym = new int[n];
        int[] w = new int[2 * n];
        int[] parent = new int[2 * n];
        int m = 0;
        for (int i = 0; i < n; i++) {
            f[i] = freq[i];
            if (f[i] != 0) {
                m++;
            }
        }
        // minimal dua simbol agar kode selalu lengkap
        for (int i = 0; m < 2; i++) {
            if (f[i] == 0) {
                f[i] = 1;
                m++;
            }
        }
        while (true) {
            m = 0;
            for (int i = 0; i < n; i++) {
                len[i] = 0;
                if (f[i] != 0) {
                    int j = m++;
                    // This insertion sort orders symbols by weight, and equal weights keep symbol
                    // order.
                    while (j > 0 && f[sym[j - 1]] > f[i]) {
                        sym[j] = sym[j - 1];
                        j--;
                    }
                    sym[j] = i;
                }
            }
            for (int k = 0; k < m; k++) {
                w[k] = f[sym[k]];
            }
            // dua antrean: daun terurut dan simpul dalam yang bobotnya naik
            int leaf = 0;
            int node = m;
            for (int next = m; next < 2 * m - 1; next++) {
                // Each step takes the lighter head of the two queues and prefers a leaf on a tie.
                // node >= next means no unused internal node exists yet.
                int a = leaf < m && (node >= next || w[leaf] <= w[node]) ? leaf++ : node++;
                int b = leaf < m && (node >= next || w[leaf] <= w[node]) ? leaf++ : node++;
                w[next] = w[a] + w[b];
                parent[a] = next;
                parent[b] = next;
            }
            // kedalaman disimpan di w, dari akar ke bawah
            int max = 0;
            // The root is the last node created. Every parent has a higher index than its
            // children, so a single downward pass gives each node's depth.
            w[2 * m - 2] = 0;
            for (int k = 2 * m - 3; k >= 0; k--) {
                w[k] = w[parent[k]] + 1;
                if (w[k] > max) {
                    max = w[k];
                }
            }
            if (max <= limit) {
                for (int k = 0; k < m; k++) {
                    // For k below m, w[k] now holds leaf k's depth, which is the code length of
                    // sym[k].
                    len[sym[k]] = w[k];
                }
                return;
            }
            for (int i = 0; i < n; i++) {
                if (f[i] != 0) {
                    // Halving rounds up, so a used symbol never drops to zero: 5 becomes 3 and 1
                    // stays 1. Flatter weights give a shallower tree on the next try.
                    f[i] = (f[i] + 1) >> 1;
                }
            }
        }
    }

    // Kode kanonik (RFC 1951 3.2.2), disimpan terbalik karena bit ditulis LSB dulu.
    private static void canonical(int[] len, int n, int[] code) {
        int[] count = new int[16];
        int[] next = new int[16];
        for (int i = 0; i < n; i++) {
            count[len[i]]++;
        }
        // Symbols with length 0 get no code, so they must not take code space.
        count[0] = 0;
        int c = 0;
        for (int b = 1; b < 16; b++) {
            // Each length's first code is the previous length's first code plus its count, shifted
            // left. In the fixed literal table, 24 codes of 7 bits make next[8] = 48.
            c = (c + count[b - 1]) << 1;
            next[b] = c;
        }
        for (int i = 0; i < n; i++) {
            int l = len[i];
            if (l != 0) {
                int v = next[l]++;
                int r = 0;
                for (int k = 0; k < l; k++) {
                    // Reverses v into l bits. Fixed literal 0, code 00110000 of 8 bits, is stored
                    // as 00001100.
                    r = (r << 1) | ((v >> k) & 1);
                }
                code[i] = r;
            }
        }
    }
}
