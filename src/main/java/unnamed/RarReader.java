/*
 * Opens a RAR file read-only over a FileConnection, lets junrar parse it through one buffered
 * channel, and turns each junrar file header into an entry for the FileStore tree. open builds the
 * Archive, collects the entries in header order, and stores the url and connection on the reader.
 * writeFile later extracts an entry by the junrar header kept in it. Editing is refused: isLocked
 * returns true and flushAll throws. Channel adapts BufferedFileInput to junrar's volume manager,
 * volume and seekable channel interfaces at once, acting as the archive's only volume.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.io.SeekableReadOnlyByteChannel;
import com.github.junrar.rarfile.FileHeader;
import com.github.junrar.volume.Volume;
import com.github.junrar.volume.VolumeManager;

/**
 * Arsip RAR (1.5 sampai 4.x) yang hanya bisa dibaca, didekode oleh junrar lewat koneksi file.
 */
public final class RarReader extends FileStore {
    private final Archive archive;

    private RarReader(Vector nodes, Archive archive) {
        super(nodes);
        this.archive = archive;
    }

    public static RarReader open(String url) throws IOException {
        FileConnection connection = (FileConnection) Connector.open(url, Connector.READ);
        Archive archive = null;
        try {
            // Bila gagal, junrar sendiri sudah menutup stream-nya.
            archive = new Archive(new Channel(new BufferedFileInput(connection, getBufferSize()),
                    connection.fileSize()), null, null);
        } catch (RarException e) {
            throw toIOException(e);
        } finally {
            // archive is still null if the Archive constructor threw anything, so the connection
            // is closed only on failure. On success it stays open and is handed to the reader.
            if (archive == null) { connection.close(); }
        }
        Vector nodes = new Vector();
        FileHeader header;
        while ((header = archive.nextFileHeader()) != null) {
            // Backslash separators become '/', and directories get a trailing slash, the same form
            // TarArchive gives folder entries.
            String path = header.getFileName().replace('\\', '/');
            RarEntry entry = new RarEntry(header.isDirectory() ? path + "/" : path, header);
            entry.size = header.getFullUnpackSize();
            entry.compressedSize = header.getFullPackSize();
            Date time = header.getMTime();
            // getMTime can return null; the entry time is then 0.
            entry.time = time == null ? 0 : time.getTime();
            nodes.addElement(entry);
        }
        RarReader reader = new RarReader(nodes, archive);
        reader.sourcePath = url;
        reader.sourceConnection = connection;
        return reader;
    }

    private static IOException toIOException(RarException e) {
        String message = e.getMessage();
        // A RarException may carry no message; toString is used instead so the IOException still
        // names the failure.
        return new IOException(message == null ? e.toString() : message);
    }

    protected EntryInfo createNode(String path) {
        return new EntryInfo(path);
    }

    /** Selalu terkunci: updateCommands mematikan perintah pengeditan. */
    public boolean isLocked() {
        return true;
    }

    public void flushAll() throws IOException {
        throw new IOException("RAR hanya bisa dibaca");
    }

    public void writeFile(String path, OutputStream stream) throws IOException {
        try {
            // The junrar header stored with the entry in open selects what to extract, and the
            // unpacked bytes go straight to stream.
            archive.extractFile(((RarEntry) getNode(path)).header, stream);
        } catch (RarException e) {
            throw toIOException(e);
        }
    }

    /** Arsip junrar menutup stream-nya (Channel.close); koneksinya ditutup oleh FileStore. */
    public void abort() throws IOException {
        try {
            // The finally makes super.abort run even when closing the junrar archive throws.
            archive.close();
        } finally {
            super.abort();
        }
    }

    /** Entri arsip beserta header junrar-nya. */
    private static final class RarEntry extends EntryInfo {
        final FileHeader header;

        RarEntry(String path, FileHeader header) {
            super(path);
            this.header = header;
        }
    }

    /** Satu-satunya volume arsip: akses acak junrar di atas BufferedFileInput. */
    private static final class Channel implements VolumeManager, Volume, SeekableReadOnlyByteChannel {
        private final BufferedFileInput stream;
        private final long length;
        private Archive archive;

        Channel(BufferedFileInput stream, long length) {
            this.stream = stream;
            this.length = length;
        }

        public Volume nextVolume(Archive archive, Volume last) {
            // The archive junrar passes in is remembered so getArchive can return it.
            this.archive = archive;
            // Arsip multi-volume tidak didukung: tak ada volume kedua.
            return last == null ? this : null;
        }

        public SeekableReadOnlyByteChannel getChannel() {
            return this;
        }

        public long getLength() {
            return length;
        }

        public Archive getArchive() {
            return archive;
        }

        public long getPosition() {
            // The position is read straight from the buffered stream's field, so it always
            // reflects the last read or seek.
            return stream.position;
        }

        public void setPosition(long pos) throws IOException {
            // A position inside the file is a plain seek. A position at or past length cannot be
            // sought, so the last byte is read instead, leaving position at length. For example,
            // with length 1000, setPosition(1000) seeks to 999 and reads one byte. If the stream
            // is already at the end, nothing happens.
            if (pos < length) {
                stream.seek(pos);
            } else if (stream.position < length) {
                // seek menolak posisi akhir file, jadi byte terakhir dibaca saja
                stream.seek(length - 1);
                stream.read();
            }
        }

        public int read() throws IOException {
            return stream.read();
        }

        public int read(byte[] buffer, int offset, int count) throws IOException {
            return stream.read(buffer, offset, count);
        }

        /**
         * stream.read may return fewer bytes than asked, so it loops until count bytes are in. A
         * negative result means the file ended first and raises EOFException. On success it always
         * returns count.
         */
        public int readFully(byte[] buffer, int count) throws IOException {
            int total = 0;
            while (total < count) {
                int n = stream.read(buffer, total, count - total);
                if (n < 0) { throw new EOFException(); }
                total += n;
            }
            return count;
        }

        public void close() {
            stream.close();
        }
    }
}
