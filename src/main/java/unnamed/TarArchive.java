/*
 * Treats a tar file as an editable FileStore. open reads each 512-byte header, checks its
 * checksum, and records every file and folder with the offset of its data, keeping the read stream
 * in input. writeFile copies an entry either from the phone file named in the change log or from
 * its offset in the archive. flushAll writes the whole tree depth-first into the temporary
 * connection as ustar headers plus padded data. Only when that succeeds does it point the entries
 * at their new offsets and reset the change log. input is closed around a flush and reopened
 * lazily from sourcePath.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Arsip tar/thm sebagai FileStore: membaca header ustar (dan nama panjang GNU), mengekstrak, dan
 * menulis ulang arsip dengan header ustar 512 byte.
 */
public final class TarArchive extends FileStore {
    /**
     * Stream baca arsip untuk writeFile dan flushAll; dibuka lagi bila null.
     */
    private BufferedFileInput input;

    public TarArchive() {
        // An archive with no source file starts with an empty Vector of nodes.
        nodes = new Vector();
    }

    private TarArchive(Vector nodes) {
        super(nodes);
    }

    public static TarArchive open(String url) throws IOException {
        BufferedFileInput in = openStream(url);
        Vector nodes = new Vector();
        try {
            readHeaders(in, nodes);
        } catch (IOException e) {
            // On a bad header, no archive will own the stream, so it and its connection are closed
            // here before rethrowing.
            in.close();
            in.connection.close();
            throw e;
        }
        TarArchive archive = new TarArchive(nodes);
        archive.sourcePath = url;
        archive.input = in;
        return archive;
    }

    private static BufferedFileInput openStream(String url) throws IOException {
        return new BufferedFileInput((FileConnection) Connector.open(url, Connector.READ), bufferSize);
    }

    /**
     * Membaca header sampai blok nol atau akhir file; link dan jenis lain dilewati.
     */
    private static void readHeaders(BufferedFileInput in, Vector nodes) throws IOException {
        long fileSize = in.connection.fileSize();
        byte[] header = new byte[512];
        String longName = null;
        // Reading stops at a short block or at an all-zero block, which is tar's end marker.
        while (in.read(header, 0, 512) == 512 && !isZero(header)) {
            // checksum dihitung dengan field checksum sendiri sebagai spasi
            long sum = 8 * ' ';
            for (int i = 0; i < 512; i++) {
                if (i < 148 || i >= 156) {
                    sum += header[i] & 0xff;
                }
            }
            // The stored checksum is octal text. A mismatch means the block is not a valid tar
            // header.
            if (sum != parseOctal(header, 148, 8)) {
                throw new IOException("bad tar header");
            }
            long size = parseOctal(header, 124, 12);
            // Data begins directly after the 512-byte header just read.
            long dataOffset = in.position;
            byte type = header[156];
            if (type == 'L') {
                // nama panjang GNU: datanya adalah nama entri berikutnya
                byte[] name = new byte[(int) size];
                in.read(name, 0, name.length);
                longName = text(name, 0, name.length);
            } else {
                // Only regular files (type '0', or NUL in old archives) and directories ('5')
                // become entries. Other types are skipped but still advance by their size.
                if (type == '0' || type == 0 || type == '5') {
                    String path = longName;
                    if (path == null) {
                        path = text(header, 0, 100);
                        // With a ustar magic and a non-empty prefix field, the 155-byte prefix is
                        // joined to the name with "/".
                        if (text(header, 257, 6).equals("ustar") && header[345] != 0) {
                            path = text(header, 345, 155) + "/" + path;
                        }
                    }
                    // Leading "/" and "./" are stripped repeatedly. For example, "/./a/b" becomes
                    // "./a/b" and then "a/b".
                    while (path.startsWith("/") || path.startsWith("./")) {
                        path = path.substring(path.charAt(0) == '/' ? 1 : 2);
                    }
                    if (type == '5' && !path.endsWith("/")) {
                        path += "/";
                    }
                    // A file whose name was only slashes or "./" ends up empty and is skipped.
                    if (path.length() > 0) {
                        TarEntryInfo entry = new TarEntryInfo(path, text(header, 265, 32));
                        // A folder's size is forced to 0 whatever its header says.
                        entry.size = entry.isFolder() ? 0 : size;
                        entry.compressedSize = entry.size;
                        // Tar stores modification time in seconds; entries hold milliseconds.
                        entry.time = parseOctal(header, 136, 12) * 1000;
                        entry.offset = dataOffset;
                        nodes.addElement(entry);
                    }
                }
                // A long name applies only to the one header that follows it, so any other header
                // clears it.
                longName = null;
            }
            // Data occupies whole 512-byte blocks. For example, dataOffset 512 and size 700 give
            // (700+511)/512*512 = 1024, so the next header is at 1536. Size 0 gives dataOffset
            // itself.
            long next = dataOffset + (size + 511) / 512 * 512;
            // This stops cleanly on archives that end without the zero blocks.
            if (next >= fileSize) {
                break;
            }
            in.seek(next);
        }
    }

    private static boolean isZero(byte[] block) {
        for (int i = 0; i < block.length; i++) {
            if (block[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Angka oktal ASCII, boleh diawali spasi, diakhiri NUL atau spasi.
     */
    private static long parseOctal(byte[] header, int offset, int length) {
        int i = offset, end = offset + length;
        while (i < end && header[i] == ' ') {
            i++;
        }
        long value = 0;
        // Parsing stops at the first non-octal byte. For example, "0000644" followed by NUL gives
        // 420.
        while (i < end && header[i] >= '0' && header[i] <= '7') {
            value = value * 8 + header[i++] - '0';
        }
        return value;
    }

    /**
     * Teks sampai NUL pertama di dalam field.
     */
    private static String text(byte[] data, int offset, int length) {
        int n = 0;
        while (n < length && data[offset + n] != 0) {
            n++;
        }
        // Bytes are decoded with the platform default charset.
        return new String(data, offset, n);
    }

    protected EntryInfo createNode(String path) {
        return new TarEntryInfo(path, null);
    }

    public void writeFile(String path, OutputStream stream) throws IOException {
        // Paths in the change log and the tree are kept without a leading slash.
        path = stripLeadingSlash(path);
        Attributes attributes = changeLog.getAttributes(path);
        // An entry added from the phone has a source URL, and the whole phone file is copied from
        // it.
        if (attributes != null && attributes.source != null) {
            // entri yang ditambah dari telepon belum ada di arsip
            FileConnection file = (FileConnection) Connector.open(attributes.source, Connector.READ);
            try {
                copyFile(file, file.fileSize(), stream);
            } finally {
                file.close();
            }
        } else {
            copyData((TarEntryInfo) getNode(path), stream);
        }
    }

    private void copyData(TarEntryInfo entry, OutputStream out) throws IOException {
        // Empty files and folders need no read, so they never reopen the archive stream.
        if (entry.size > 0) {
            // input is null after flushAll or abort, so it is reopened from sourcePath on demand.
            if (input == null) {
                input = openStream(sourcePath);
            }
            input.seek(entry.offset);
            input.copyBytesTo(out, entry.size);
        }
    }

    private static void copyFile(FileConnection file, long size, OutputStream out) throws IOException {
        BufferedFileInput in = new BufferedFileInput(file, bufferSize);
        try {
            in.copyBytesTo(out, size);
        } finally {
            in.close();
        }
    }

    private void closeInput() throws IOException {
        if (input != null) {
            input.close();
            input.connection.close();
            input = null;
        }
    }

    /**
     * Menulis seluruh pohon (folder sebelum isinya) ke file baru; setelah sukses entri menunjuk ke
     * file baru itu.
     */
    public void flushAll() throws IOException {
        // tempConnection is used only after openConnections has run.
        openConnections();
        Vector written = new Vector();
        // There is one slot per node. Slot i holds the data offset of the i-th entry added to
        // written.
        long[] offsets = new long[countAllNodes()];
        OutputStream out = null;
        boolean done = false;
        try {
            out = new BufferedFileWriter(tempConnection.openOutputStream(), bufferSize);
            writeChildren(root, out, 0, written, offsets);
            // 1024 zero bytes form the two zero blocks that readHeaders treats as the end of the
            // archive.
            out.write(new byte[1024]);
            out.close();
            // Setting out to null stops the finally from closing it a second time; done tells
            // closeConnections the write succeeded.
            out = null;
            done = true;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // kesalahan asli yang dilempar
                }
            }
            // The read stream on the old file is closed in every case, before closeConnections
            // learns whether writing finished.
            closeInput();
            closeConnections(done);
        }
        // Offsets are applied only after a successful write, so a failure leaves every entry
        // pointing into the old file.
        for (int i = 0; i < written.size(); i++) {
            ((TarEntryInfo) written.elementAt(i)).offset = offsets[i];
        }
        nodes = written;
        nodeCount = written.size();
        changeLog = new ChangeLog();
    }

    /**
     * Menulis anak-anak folder mulai dari posisi position; mengembalikan posisi sesudahnya.
     */
    private long writeChildren(EntryInfo folder, OutputStream out, long position, Vector written,
            long[] offsets) throws IOException {
        folder.children.compact();
        Enumeration names = folder.children.values.elements();
        while (names.hasMoreElements()) {
            TarEntryInfo entry = (TarEntryInfo) folder.children.get(names.nextElement());
            Attributes attributes = changeLog.getAttributes(entry.path);
            FileConnection file = null;
            if (attributes != null && attributes.source != null) {
                file = (FileConnection) Connector.open(attributes.source, Connector.READ);
            }
            try {
                if (listener != null) {
                    // The second argument is a kind code here, not a size: 1 for data copied from
                    // the archive, 2 for a phone file.
                    listener.onProgress(entry.path, file == null ? 1 : 2);
                }
                if (file != null) {
                    long modified = file.lastModified();
                    // A lastModified of 0 means unknown, so the entry keeps its existing time.
                    if (modified != 0) {
                        entry.time = modified;
                    }
                    if (!entry.isFolder()) {
                        // A phone file's size is taken at write time, and the header uses that
                        // value.
                        entry.size = file.fileSize();
                        entry.compressedSize = entry.size;
                    }
                }
                writeHeader(out, entry);
                position += 512;
                // The recorded offset is the position just after the header, where this entry's
                // data starts. Its index matches the entry's place in written.
                offsets[written.size()] = position;
                written.addElement(entry);
                if (!entry.isFolder()) {
                    if (file != null) {
                        copyFile(file, entry.size, out);
                    } else {
                        // copyData still reads the old archive at the old offset, because offsets
                        // are only updated after the whole flush.
                        copyData(entry, out);
                    }
                    // Pads the data to a 512-byte boundary. For example, size 700 leaves 188 bytes
                    // in the last block, so 324 zero bytes follow; size 1024 needs none.
                    int padding = (int) ((512 - entry.size % 512) % 512);
                    out.write(new byte[padding]);
                    position += entry.size + padding;
                }
            } finally {
                if (file != null) {
                    file.close();
                }
            }
            if (entry.isFolder()) {
                // The recursion runs after the folder's own header, so each folder precedes its
                // contents. position is threaded through the calls.
                position = writeChildren(entry, out, position, written, offsets);
            }
        }
        return position;
    }

    /**
     * Header ustar; nama lebih dari 100 byte dipotong di "/" menjadi prefix dan nama.
     */
    private static void writeHeader(OutputStream out, TarEntryInfo entry) throws IOException {
        byte[] header = new byte[512];
        byte[] name = stripLeadingSlash(entry.path).getBytes();
        int split = -1;
        // A name longer than 100 bytes must split at a '/' that leaves at most 100 bytes after it
        // (i >= length-101) and at most 155 before it (i <= 155), and is not the last byte. The
        // first such slash keeps the longest name part.
        if (name.length > 100) {
            for (int i = name.length - 101; split < 0 && i <= 155 && i < name.length - 1; i++) {
                if (name[i] == '/') {
                    split = i;
                }
            }
            if (split < 0) {
                throw new IOException("Nama terlalu panjang untuk tar: " + entry.path);
            }
            System.arraycopy(name, 0, header, 345, split);
        }
        // With no split (-1), the whole name is copied from byte 0.
        System.arraycopy(name, split + 1, header, 0, name.length - split - 1);
        boolean folder = entry.isFolder();
        // Each 8-byte numeric field gets seven octal digits. Its last byte stays NUL from the
        // fresh array.
        writeOctal(header, 100, 8, folder ? 0755 : 0644);
        writeOctal(header, 108, 8, 0);
        writeOctal(header, 116, 8, 0);
        writeOctal(header, 124, 12, folder ? 0 : entry.size);
        // Milliseconds are turned back into seconds for the mtime field.
        writeOctal(header, 136, 12, entry.time / 1000);
        header[156] = (byte) (folder ? '5' : '0');
        // magic "ustar" NUL, versi "00"
        System.arraycopy("ustar".getBytes(), 0, header, 257, 5);
        header[263] = '0';
        header[264] = '0';
        if (entry.platform != null) {
            byte[] platform = entry.platform.getBytes();
            // At most 31 bytes are copied, so the 32-byte uname field always ends in NUL.
            System.arraycopy(platform, 0, header, 265, Math.min(platform.length, 31));
        }
        writeOctal(header, 329, 8, 0);
        writeOctal(header, 337, 8, 0);
        long sum = 0;
        for (int i = 0; i < 512; i++) {
            // The sum follows the same rule readHeaders checks, with bytes 148..155 counted as
            // spaces.
            sum += (i >= 148 && i < 156) ? ' ' : header[i] & 0xff;
        }
        // The checksum field becomes six octal digits, a NUL at 154 and a space at 155.
        writeOctal(header, 148, 7, sum);
        header[155] = ' ';
        out.write(header);
    }

    /**
     * length - 1 oktal dengan nol di depan, lalu NUL.
     */
    private static void writeOctal(byte[] header, int offset, int length, long value) {
        // Digits are filled from right to left, the lowest three bits each time. For example,
        // value 0644 with length 8 writes "0000644".
        for (int i = offset + length - 2; i >= offset; i--) {
            header[i] = (byte) ('0' + (value & 7));
            value >>>= 3;
        }
    }

    public void abort() throws IOException {
        // The archive read stream and its connection are released before the FileStore abort.
        closeInput();
        super.abort();
    }
}
