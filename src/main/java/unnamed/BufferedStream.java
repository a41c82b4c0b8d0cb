/*
 * Wraps an input stream with a read buffer and keeps position as the count of bytes returned by
 * read or passed over by skip since wrapping. Refills go through fill, which writes data from
 * index 4. Requests of at least a full buffer's size are read straight into the caller's array.
 * close swallows errors from the wrapped stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** Buffered input stream that tracks the absolute position of the next byte in the underlying file. */
public class BufferedStream extends InputStream {
    protected InputStream in;

    // Data is filled into buffer[4..]; unread bytes are buffer[bufferOffset .. bufferCount-1],
    // so the buffer is empty whenever bufferOffset >= bufferCount (e.g. bufferCount 0, bufferOffset 4).
    protected byte[] buffer;
    protected int bufferCount;
    protected int bufferOffset;

    protected long position;
    protected boolean skipOverflowed;

    public BufferedStream(InputStream in, int bufferSize) {
        this.in = in;
        // The four extra bytes hold no data: the requested size is the room filled from index 4
        // onward.
        buffer = new byte[bufferSize + 4];
        bufferCount = 0;
        bufferOffset = 4;
    }

    private boolean fill() throws IOException {
        int n = in.read(buffer, 4, buffer.length - 4);
        // A read that returns 0 is treated like end of stream: the buffer is marked empty and
        // false is returned.
        if (n <= 0) {
            bufferOffset = 4;
            bufferCount = 0;
            return false;
        }
        bufferOffset = 4;
        bufferCount = 4 + n;
        return true;
    }

    public int read() throws IOException {
        // The buffer is refilled only when empty, and -1 is returned if the refill gets nothing.
        if (bufferOffset >= bufferCount && !fill()) {
            return -1;
        }
        position++;
        return buffer[bufferOffset++] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len <= 0) {
            return 0;
        }
        int total = 0;
        while (total < len) {
            int avail = bufferCount - bufferOffset;
            if (avail > 0) {
                int n = Math.min(avail, len - total);
                System.arraycopy(buffer, bufferOffset, b, off + total, n);
                bufferOffset += n;
                total += n;
            } else if (len - total >= buffer.length - 4) {
                // permintaan besar: baca langsung tanpa buffer
                int n = in.read(b, off + total, len - total);
                // At end of stream the loop stops, and bytes already copied are still returned.
                if (n <= 0) {
                    break;
                }
                total += n;
            } else if (!fill()) {
                break;
            }
        }
        position += total;
        // -1 is returned only when nothing at all was read, so a short read returns its count.
        return total == 0 ? -1 : total;
    }

    public long skip(long n) throws IOException {
        if (n <= 0) {
            return 0;
        }
        long avail = Math.max(bufferCount - bufferOffset, 0);
        // For example, with 100 bytes unread and n = 40, only bufferOffset moves and the wrapped
        // stream is not touched.
        if (n <= avail) {
            bufferOffset += (int) n;
            position += n;
            return n;
        }
        // buffer habis, sisanya dilewati di stream asli
        bufferOffset = 4;
        bufferCount = 0;
        // Otherwise the buffer is dropped and the rest is skipped underneath: n = 150 with 100
        // buffered asks for 50, and if the stream skips only 30 the result is 130.
        long skipped = in.skip(n - avail);
        // A negative result from the wrapped skip counts as zero, so position never moves back.
        if (skipped < 0) {
            skipped = 0;
        }
        skipped += avail;
        position += skipped;
        return skipped;
    }

    public int available() {
        int avail = Math.max(bufferCount - bufferOffset, 0);
        try {
            return avail + in.available();
        } catch (IOException e) {
            // If the wrapped stream fails, only the buffered byte count is reported.
            return avail;
        }
    }

    public void close() {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            // diabaikan
        }
    }
}
