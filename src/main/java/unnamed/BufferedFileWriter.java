/*
 * Small writes collect in a fixed array and reach the wrapped stream in blocks, while writes at
 * least as long as the array bypass it. Buffered bytes reach the wrapped stream only when the
 * buffer fills, or on flush or close, so callers must call one of those.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** Output stream that collects writes in a byte buffer before passing them to the wrapped stream. */
public class BufferedFileWriter extends OutputStream {
    private final OutputStream out;
    private final byte[] buffer;
    private int count;

    public BufferedFileWriter(OutputStream out) {
        this(out, 8192);
    }

    public BufferedFileWriter(OutputStream out, int bufferSize) {
        this.out = out;
        // A size of zero or less falls back to 8192.
        buffer = new byte[bufferSize > 0 ? bufferSize : 8192];
    }

    private void flushBuffer() throws IOException {
        if (count > 0) {
            out.write(buffer, 0, count);
            count = 0;
        }
    }

    public void write(int b) throws IOException {
        if (count == buffer.length) {
            flushBuffer();
        }
        buffer[count++] = (byte) b;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        // The pending bytes are flushed first so that they reach the stream before the large
        // block, keeping byte order.
        if (len >= buffer.length) {
            // blok besar langsung ditulis
            flushBuffer();
            out.write(b, off, len);
            return;
        }
        // For example, with an 8192-byte buffer holding 8000 bytes and len 300: 300 > 192, so the
        // 8000 bytes go out first and the 300 are then copied into the empty buffer.
        if (len > buffer.length - count) {
            flushBuffer();
        }
        System.arraycopy(b, off, buffer, count, len);
        count += len;
    }

    public void flush() throws IOException {
        flushBuffer();
        out.flush();
    }

    public void close() throws IOException {
        try {
            // The finally block closes the wrapped stream even if flushing throws.
            flush();
        } finally {
            out.close();
        }
    }
}
