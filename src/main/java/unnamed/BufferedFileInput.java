/*
 * Buffered input over a JSR-75 FileConnection that tracks the read position and adds random access
 * by seeking. Seeking forward skips bytes. Seeking backward, or recovering from an over-long skip,
 * closes the stream, reopens it from the connection and skips forward from zero. It also copies
 * the rest of the file, or a given number of bytes, to an output stream. The inherited buffer
 * fields are reset here to a buffer of bufferSize plus 4 bytes with its data at offset 4.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;

public final class BufferedFileInput extends BufferedStream {
    public FileConnection connection;
    
    /**
     * Size is read once at open. seek rejects positions at or past it, and isAtEnd compares the
     * position against it.
     */
    private long fileSize;
    
    private int bufferSize;

    private AppLog logger = AppLog.getInstance();

    public BufferedFileInput(FileConnection connection, int bufferSize) throws IOException {
        super(connection.openInputStream(), bufferSize);
        this.connection = connection;
        fileSize = connection.fileSize();
        this.bufferSize = bufferSize;

        logger.info("Dibuka" + connection.getURL() + " (" + fileSize + " bytes)");
    }

    public final long skip(long n) throws IOException {
        logger.fine("Melewati" + n + " byte dari posisi" + position);
        // The target is worked out before skipping because an over-long skip is recovered by
        // reopening the stream and seeking to it.
        long targetPos = position + n;
        long skipped = super.skip(n);
        // If the underlying skip overshoots, the stream is rewound and seek walks to the target
        // again. A second overshoot, with skipOverflowed already set, is an error. Returning n
        // tells the caller the request was met.
        if (skipped > n) {
            logger.info("Oops, more bytes were skipped than needed (" + skipped + ">" + n + ")");
            if (skipOverflowed) {
                throw new IOException("More bytes than necessary were skipped in the file input stream (" + skipped + ">" + n + ")");
            }
            skipOverflowed = true;
            resetToStart();
            seek(targetPos);
            return n;
        } else {
            logger.fine(skipped + " of " + n + " bytes were skipped, current pos: " + position);
            return skipped;
        }
    }

    public final void seek(long pos) throws IOException {
        logger.fine("Posisi" + pos + " is being searched, current pos: " + position);
        // The early return comes before the range checks, so seeking to the end-of-file position
        // only succeeds when already there.
        if (pos == this.position) {
            return;
        }
        if (pos < 0) {
            throw new IllegalArgumentException("Position in the file can't be negative");
        }
        if (pos >= fileSize) {
            throw new IllegalArgumentException("Position is longer than the file size (" + pos + ">=" + fileSize + ")");
        }
        // The stream only moves forward, so a backward target rewinds to zero first; e.g. going
        // from 500 to 100 reopens the stream and then skips 100 bytes.
        if (pos < this.position) {
            resetToStart();
        }
        long remaining = pos - this.position;
        while (remaining > 0) {
            logger.fine(remaining + " byte yg terlewati");
            long skipped = skip(remaining);
            // A zero or negative skip would loop forever, so it is treated as an I/O error.
            if (skipped <= 0) {
                throw new IOException("Error while skipping bytes in file stream");
            }
            remaining -= skipped;
        }
        if (pos != this.position) {
            throw new IllegalStateException("Correct file position can't be found");
        }
    }

    private void resetToStart() throws IOException {
        logger.fine("Resetting to the start from position " + position);
        // The old stream is closed before a new one is opened from the same connection.
        in.close();
        in = null;
        in = connection.openInputStream();
        buffer = null;
        // Fresh buffer with four extra bytes, data starting at offset 4, nothing buffered and
        // position back at zero.
        buffer = new byte[bufferSize + 4];
        bufferCount = 0;
        bufferOffset = 4;
        position = 0;
    }

    public final boolean isAtEnd() {
        return position == fileSize;
    }
    
    /**
     * Allocated on the first copy and reused afterwards, sized to bufferSize.
     */
    private byte[] copyBuffer;
    
    public final void copyTo(OutputStream os) throws IOException {
        copyBytesTo(os, fileSize - position);
    }

    public final void copyBytesTo(OutputStream os, long bytes) throws IOException {
        logger.fine("Menyalin" + bytes + " byte ke stream");
        if(copyBuffer == null) {
            copyBuffer = new byte[bufferSize];
        }
        long remaining = bytes;
        while (remaining > 0) {
            // Each pass asks for at most one copy buffer; e.g. 10000 bytes with a 4096 buffer
            // reads 4096, then 4096, then 1808.
            int currentBytes = (int) Math.min(remaining, copyBuffer.length);
            // Only the bytes read are written; a file that ends early is an error.
            currentBytes = read(copyBuffer,0,currentBytes);
            if (currentBytes <= 0) {
                throw new EOFException("File ended " + remaining + " bytes early");
            }
            os.write(copyBuffer, 0, currentBytes);
            remaining -= currentBytes;
        }
    }

    public final void close() {
        logger.fine("File stream closed");
        super.close();
    }
}
