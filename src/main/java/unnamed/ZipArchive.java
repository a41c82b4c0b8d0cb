/*
 * Reads a ZIP in one of two ways. It walks the local headers from offset 0, or, when reverseOrder
 * is set, reads the central directory found through the end record. Each entry becomes a
 * ZipEntryInfo holding its local header offset. writeFile extracts stored or deflated entries and
 * checks size and CRC through Sink; entries added from the phone are copied from their files.
 * flushAll writes the tree depth-first to the temporary connection, copying existing compressed
 * data raw and compressing new files, then writes the central directory and end record. Only after
 * success does it copy the new locations into the entries.
 */
package unnamed;

import com.norvovik.deflib.GZipDataException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Arsip ZIP (juga JAR/NTH): dibaca dari header lokal atau direktori pusat, entri stored dan
 * deflate diekstrak, dan saat disimpan seluruh arsip ditulis ulang.
 */
public final class ZipArchive extends FileStore {
    private static final int LOCAL = 0x04034b50;
    private static final int CENTRAL = 0x02014b50;
    private static final int END = 0x06054b50;
    private static final int DESCRIPTOR = 0x08074b50;

    /**
     * At level 0, new files are stored uncompressed; any other value is passed to
     * GzipWriter.compress. The setting is static, so it applies to every archive.
     */
    public static int compressionLevel = 9;
    /** true: kode Huffman statis (mode 1), false: dinamis (mode 2). */
    public static boolean byteMode;
    /** Baca direktori pusat di akhir file, bukan header lokal dari awal. */
    public static boolean reverseOrder;

    /** Aliran baca arsip untuk writeFile; dibuka lagi bila sudah ditutup. */
    private BufferedFileInput in;

    public ZipArchive() { }

    private ZipArchive(Vector nodes, String url, BufferedFileInput in) {
        super(nodes);
        sourcePath = url;
        this.in = in;
    }

    public static ZipArchive open(String url) throws IOException {
        FileConnection connection = (FileConnection) Connector.open(url, Connector.READ);
        BufferedFileInput stream = null;
        ZipArchive archive = null;
        try {
            stream = new BufferedFileInput(connection, getBufferSize());
            archive = new ZipArchive(reverseOrder ? readCentral(stream) : readLocal(stream), url, stream);
        } finally {
            // archive is still null only when reading failed, so the stream and connection are
            // closed here. On success the archive keeps both for writeFile.
            if (archive == null) {
                if (stream != null) { stream.close(); }
                connection.close();
            }
        }
        return archive;
    }

    /** Menelusuri header lokal dari posisi 0; ukuran entri dengan bit 3 diambil dari direktori pusat. */
    private static Vector readLocal(BufferedFileInput in) throws IOException {
        Vector nodes = new Vector();
        Hashtable central = null;
        long pos = 0;
        while (true) {
            // pos always holds the offset of the next local header.
            seek(in, pos);
            long signature = GzipReader.readInt(in);
            if (signature != LOCAL) {
                // After the last local entry, the central directory or end record follows; any
                // other signature means corruption.
                if (signature != CENTRAL && signature != END) {
                    throw new GZipDataException("Bukan arsip ZIP atau header rusak pada posisi " + pos);
                }
                return nodes;
            }
            ZipEntryInfo entry = readHeader(in, false);
            entry.offset = pos;
            long dataStart = in.position;
            // Flag bit 3 means the local header holds no real sizes. The central directory is read
            // once, indexed by local header offset, and its record for this position replaces the
            // local one.
            if ((entry.flags & 8) != 0) {
                if (central == null) {
                    central = new Hashtable();
                    Enumeration all = readCentral(in).elements();
                    while (all.hasMoreElements()) {
                        ZipEntryInfo e = (ZipEntryInfo) all.nextElement();
                        central.put(new Long(e.offset), e);
                    }
                }
                entry = (ZipEntryInfo) central.get(new Long(pos));
                if (entry == null) {
                    throw new GZipDataException("Entri pada posisi " + pos + " tidak ada di direktori pusat");
                }
            }
            // The next header starts right after this entry's compressed data.
            pos = dataStart + entry.compressedSize;
            if ((entry.flags & 8) != 0) {
                seek(in, pos);
                // The data descriptor may begin with an optional signature. With it, it takes 16
                // bytes (signature, CRC and two sizes); without it, 12. For example, data ending
                // at 5000 puts the next header at 5016 or 5012.
                pos += GzipReader.readInt(in) == DESCRIPTOR ? 16 : 12;
            }
            nodes.addElement(entry);
        }
    }

    /** Mencari akhir direktori pusat (komentar sampai 64 KiB) lalu membaca semua entrinya. */
    private static Vector readCentral(BufferedFileInput in) throws IOException {
        long length = in.connection.fileSize();
        // The end record is 22 bytes and may be followed by a comment of up to 65535 bytes, so the
        // tail holds at most that much.
        byte[] tail = new byte[(int) Math.min(length, 22 + 65535)];
        seek(in, length - tail.length);
        readFully(in, tail);
        // The scan runs backwards from the last place a 22-byte record could start, so the record
        // closest to the end is found first.
        int i = tail.length - 22;
        while (i >= 0 && littleEndian(tail, i, 4) != END) {
            i--;
        }
        if (i < 0) {
            throw new GZipDataException("Akhir direktori pusat ZIP tidak ditemukan");
        }
        // In the end record, offset 10 holds the total entry count (2 bytes) and offset 16 holds
        // where the central directory starts (4 bytes).
        int count = (int) littleEndian(tail, i + 10, 2);
        seek(in, littleEndian(tail, i + 16, 4));
        Vector nodes = new Vector(count);
        for (int n = 0; n < count; n++) {
            if (GzipReader.readInt(in) != CENTRAL) {
                throw new GZipDataException("Direktori pusat ZIP rusak");
            }
            nodes.addElement(readHeader(in, true));
        }
        return nodes;
    }

    /** Membaca header lokal atau pusat setelah tanda tangannya. */
    private static ZipEntryInfo readHeader(BufferedFileInput in, boolean central) throws IOException {
        // A central header has an extra "version made by" field first; the version-needed field
        // that follows is skipped in both header kinds.
        if (central) { GzipReader.readShort(in); }
        GzipReader.readShort(in);
        int flags = GzipReader.readShort(in);
        int method = GzipReader.readShort(in);
        long time = GzipReader.readInt(in);
        long crc = GzipReader.readInt(in);
        long compressedSize = GzipReader.readInt(in);
        long size = GzipReader.readInt(in);
        byte[] name = new byte[GzipReader.readShort(in)];
        int skipped = GzipReader.readShort(in);
        long offset = -1;
        if (central) {
            // In a central header, the comment length is added to the bytes to skip. The 8 bytes
            // of disk number and attributes are passed over, and then the local header offset is
            // read.
            skipped += GzipReader.readShort(in);
            seek(in, in.position + 8);
            offset = GzipReader.readInt(in);
        }
        readFully(in, name);
        seek(in, in.position + skipped);
        String path;
        // Flag bit 11 marks a UTF-8 name. Otherwise each byte maps to the char with the same
        // value.
        if ((flags & 0x800) != 0) {
            path = new String(name, "UTF-8");
        } else {
            char[] chars = new char[name.length];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (name[i] & 0xff);
            }
            path = new String(chars);
        }
        ZipEntryInfo entry = new ZipEntryInfo(stripLeadingSlash(path.replace('\\', '/')));
        entry.flags = flags;
        entry.method = method;
        entry.time = toMillis(time);
        entry.crc = crc;
        entry.compressedSize = compressedSize;
        entry.size = size;
        // offset stays -1 for a local header; readLocal overwrites it with the header position.
        entry.offset = offset;
        return entry;
    }

    protected EntryInfo createNode(String path) {
        return new ZipEntryInfo(path);
    }

    public void writeFile(String path, OutputStream stream) throws IOException {
        EntryInfo node = getNode(stripLeadingSlash(path));
        // Unknown paths and folders have no data to extract.
        if (node == null || node.isFolder()) {
            throw new IOException("File tidak ada di arsip: " + path);
        }
        ZipEntryInfo entry = (ZipEntryInfo) node;
        // A file added from the phone is copied whole; a count of -1 means until its end.
        String source = sourceOf(entry);
        if (source != null) {
            FileConnection connection = (FileConnection) Connector.open(source, Connector.READ);
            try {
                InputStream input = connection.openInputStream();
                try {
                    copy(input, stream, -1);
                } finally {
                    input.close();
                }
            } finally {
                connection.close();
            }
            return;
        }
        // Flag bit 0 marks an encrypted entry.
        if ((entry.flags & 1) != 0) {
            throw new IOException("Entri terenkripsi tidak didukung: " + path);
        }
        if (entry.method != 0 && entry.method != 8) {
            throw new IOException("Metode kompresi " + entry.method + " tidak didukung: " + path);
        }
        // in is null after flushAll or abort and is reopened here. Without sourcePath, the archive
        // has never been written to a file.
        if (in == null) {
            if (sourcePath == null) {
                throw new IOException("Arsip belum disimpan");
            }
            in = new BufferedFileInput((FileConnection) Connector.open(sourcePath, Connector.READ), getBufferSize());
        }
        seekData(in, entry);
        // Sink computes the CRC and count of the uncompressed output. A stored entry is copied as
        // exactly compressedSize bytes.
        Sink sink = new Sink(stream, true);
        if (entry.method == 0) {
            copy(in, sink, entry.compressedSize);
        } else {
            GzipReader.decompress(in, sink);
        }
        // Both the byte count and the CRC must match the header values, or the data is reported as
        // corrupt.
        if (sink.count != entry.size || sink.crc() != entry.crc) {
            throw new GZipDataException("Data rusak (CRC/ukuran salah): " + path);
        }
    }

    public void flushAll() throws IOException {
        // The extraction stream is closed first. Existing data is read through sourceConnection;
        // when that is null, writeEntries fails on any entry that needs old data.
        closeStream();
        openConnections();
        BufferedFileInput source = null;
        Sink out = null;
        boolean done = false;
        try {
            if (sourceConnection != null) {
                source = new BufferedFileInput(sourceConnection, getBufferSize());
            }
            out = new Sink(new BufferedFileWriter(tempConnection.openOutputStream(), getBufferSize()), false);
            Vector written = new Vector();
            Vector records = new Vector();
            writeEntries(root, source, out, written, records);
            // The central directory starts at the number of bytes written so far.
            long start = out.count;
            for (int i = 0; i < records.size(); i++) {
                writeHeader(out, (ZipEntryInfo) records.elementAt(i), true);
            }
            long size = out.count - start;
            // The end record holds the signature, two disk numbers packed as one zero int, the
            // entry count twice, the directory size, the directory offset, and an empty comment.
            GzipWriter.writeInt(END, out);
            GzipWriter.writeInt(0, out);
            writeShort(records.size(), out);
            writeShort(records.size(), out);
            GzipWriter.writeInt(size, out);
            GzipWriter.writeInt(start, out);
            writeShort(0, out);
            out.close();
            if (source != null) { source.close(); }
            // Connections are closed as successful before any entry is changed. Anything thrown
            // earlier reaches the finally with done still false.
            closeConnections(true);
            done = true;
            // Node menunjuk ke file baru hanya setelah berhasil disimpan.
            for (int i = 0; i < written.size(); i++) {
                // written and records are filled together, so index i refers to the same entry in
                // both.
                ZipEntryInfo entry = (ZipEntryInfo) written.elementAt(i);
                ZipEntryInfo record = (ZipEntryInfo) records.elementAt(i);
                entry.path = record.path;
                entry.offset = record.offset;
                entry.method = record.method;
                entry.flags = record.flags;
                entry.crc = record.crc;
                entry.compressedSize = record.compressedSize;
                entry.size = record.size;
                entry.time = record.time;
            }
            nodes = written;
            nodeCount = written.size();
            changeLog = new ChangeLog();
        } finally {
            // Cleanup here runs only after a failure, because the success path already closed
            // everything.
            if (!done) {
                if (source != null) { source.close(); }
                if (out != null) {
                    try { out.close(); } catch (IOException e) { }
                }
                closeConnections(false);
            }
        }
    }

    /** Menulis isi folder, folder sebelum isinya; record mencatat letak baru tiap entri. */
    private void writeEntries(EntryInfo folder, BufferedFileInput source, Sink out, Vector written, Vector records)
            throws IOException {
        ChildTable children = folder.children;
        // values is built only when it is missing.
        if (children.values == null) {
            children.compact();
        }
        Enumeration names = children.values.elements();
        while (names.hasMoreElements()) {
            ZipEntryInfo entry = (ZipEntryInfo) children.get(names.nextElement());
            ZipEntryInfo record = new ZipEntryInfo(stripLeadingSlash(entry.path));
            // The new local header offset equals the bytes written so far.
            record.offset = out.count;
            record.time = entry.time;
            String file = sourceOf(entry);
            if (listener != null) {
                // The second argument is a kind code: 1 for data copied from the archive, 2 for a
                // phone file.
                listener.onProgress(record.path, file == null ? 1 : 2);
            }
            if (file != null) {
                writeNew(record, file, out);
            } else if (!entry.isFolder()) {
                // An offset below 0 marks an entry with no data in the old file.
                if (source == null || entry.offset < 0) {
                    throw new IOException("Data entri tidak ditemukan: " + record.path);
                }
                seekData(source, entry);
                record.method = entry.method;
                // Only bits 0–2 are kept. Bit 3 is dropped because the sizes now go in the header
                // and the old descriptor is not copied; writeHeader adds bit 11 again.
                record.flags = entry.flags & 7;
                record.crc = entry.crc;
                record.compressedSize = entry.compressedSize;
                record.size = entry.size;
                writeHeader(out, record, false);
                // The compressed bytes are copied raw, with no recompression.
                copy(source, out, entry.compressedSize);
            } else {
                writeHeader(out, record, false);
            }
            written.addElement(entry);
            records.addElement(record);
            if (entry.isFolder()) {
                writeEntries(entry, source, out, written, records);
            }
        }
    }

    /** Entri dari file telepon: level 0 disimpan apa adanya, selain itu deflate dengan deskriptor data. */
    private void writeNew(ZipEntryInfo record, String file, Sink out) throws IOException {
        FileConnection connection = (FileConnection) Connector.open(file, Connector.READ);
        try {
            // The phone file's modification time is used; a 0 is replaced by the current time in
            // writeHeader.
            record.time = connection.lastModified();
            if (record.isFolder()) {
                writeHeader(out, record, false);
                return;
            }
            // Byte progress is reported only when the listener also implements ProgressReporter.
            GzipProgress progress = listener instanceof ProgressReporter
                    ? new GzipProgress((ProgressReporter) listener, connection.fileSize()) : null;
            InputStream input = connection.openInputStream();
            try {
                if (compressionLevel == 0) {
                    // The header comes before the data and must hold the CRC and size. A first
                    // pass through a discarding Sink measures them, and the file is then reopened
                    // and copied as is.
                    record.crc = GzipWriter.compress(input, new Sink(null, false), 1, 0, progress);
                    record.size = record.compressedSize = GzipWriter.getInputSize();
                    input.close();
                    input = connection.openInputStream();
                    writeHeader(out, record, false);
                    copy(input, out, record.size);
                } else {
                    record.method = 8;
                    // The header is written before compressing, so flag 8 declares that the CRC
                    // and sizes follow in a data descriptor. The record is updated afterwards for
                    // the central header.
                    record.flags = 8;
                    writeHeader(out, record, false);
                    long start = out.count;
                    record.crc = GzipWriter.compress(input, out, byteMode ? 1 : 2, compressionLevel, progress);
                    record.size = GzipWriter.getInputSize();
                    // The compressed size is the number of bytes Sink counted during compression.
                    record.compressedSize = out.count - start;
                    GzipWriter.writeInt(DESCRIPTOR, out);
                    GzipWriter.writeInt(record.crc, out);
                    GzipWriter.writeInt(record.compressedSize, out);
                    GzipWriter.writeInt(record.size, out);
                }
            } finally {
                input.close();
            }
        } finally {
            connection.close();
        }
    }

    private static void writeHeader(OutputStream out, ZipEntryInfo entry, boolean central) throws IOException {
        // A time of 0 is replaced by the current time, and the entry itself is changed.
        if (entry.time == 0) {
            entry.time = System.currentTimeMillis();
        }
        byte[] name = entry.path.getBytes("UTF-8");
        GzipWriter.writeInt(central ? CENTRAL : LOCAL, out);
        if (central) { writeShort(20, out); }
        writeShort(20, out);
        // Bit 11 is always set, because names are always written as UTF-8.
        writeShort(entry.flags | 0x800, out);
        writeShort(entry.method, out);
        GzipWriter.writeInt(toDosTime(entry.time), out);
        GzipWriter.writeInt(entry.crc, out);
        GzipWriter.writeInt(entry.compressedSize, out);
        GzipWriter.writeInt(entry.size, out);
        writeShort(name.length, out);
        writeShort(0, out);
        if (central) {
            GzipWriter.writeInt(0, out);
            writeShort(0, out);
            // 0x10 in the external attributes is the MS-DOS directory attribute.
            GzipWriter.writeInt(entry.isFolder() ? 0x10 : 0, out);
            GzipWriter.writeInt(entry.offset, out);
        }
        out.write(name);
    }

    public void abort() throws IOException {
        closeStream();
        super.abort();
    }

    private void closeStream() throws IOException {
        if (in != null) {
            in.close();
            // The stream owns a dedicated connection, so that connection is closed too.
            in.connection.close();
            in = null;
        }
    }

    /** URL file telepon untuk entri yang ditambah, null bila datanya ada di arsip. */
    private String sourceOf(EntryInfo entry) {
        Attributes attributes = changeLog.getAttributes(entry.path);
        return attributes == null ? null : attributes.source;
    }

    /** Ke awal data entri, setelah nama dan extra dari header lokalnya. */
    private static void seekData(BufferedFileInput in, ZipEntryInfo entry) throws IOException {
        seek(in, entry.offset);
        // The local signature is checked first. Offsets 26 and 28 hold the name and extra lengths,
        // and data starts at 30 plus both. For example, offset 100, name 10 and extra 4 put the
        // data at 144. The local extra length is read because it may differ from the central one.
        if (GzipReader.readInt(in) != LOCAL) {
            throw new GZipDataException("Header lokal rusak: " + entry.path);
        }
        seek(in, entry.offset + 26);
        int nameLength = GzipReader.readShort(in);
        seek(in, entry.offset + 30 + nameLength + GzipReader.readShort(in));
    }

    private static void seek(BufferedFileInput in, long pos) throws IOException {
        try {
            in.seek(pos);
        } catch (IllegalArgumentException e) {
            // seek rejects positions outside the file with IllegalArgumentException, which becomes
            // a ZIP data error here.
            throw new GZipDataException("Posisi di luar arsip ZIP: " + pos);
        }
    }

    private static void readFully(InputStream in, byte[] data) throws IOException {
        // A single read must fill the whole array; anything shorter is treated as end of file.
        if (data.length > 0 && in.read(data, 0, data.length) != data.length) {
            throw new EOFException();
        }
    }

    /** Menyalin count byte, atau sampai habis bila count negatif. */
    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count != 0) {
            // Reads at most 8192 bytes, or fewer when count is smaller. A negative count reads
            // until the end, where a -1 result ends the copy without error.
            int n = in.read(buffer, 0, count < 0 || count > buffer.length ? buffer.length : (int) count);
            if (n < 0) {
                if (count < 0) { return; }
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            if (count > 0) { count -= n; }
        }
    }

    private static long littleEndian(byte[] data, int offset, int length) {
        long value = 0;
        // Bytes are combined from the highest address down, so little-endian 0x34 0x12 gives
        // 0x1234.
        for (int i = length - 1; i >= 0; i--) {
            value = value << 8 | (data[offset + i] & 0xff);
        }
        return value;
    }

    private static void writeShort(int value, OutputStream out) throws IOException {
        // The low byte goes first; write(int) keeps only the low 8 bits of each call.
        out.write(value);
        out.write(value >> 8);
    }

    private static long toMillis(long dosTime) {
        Calendar calendar = Calendar.getInstance();
        // DOS time packs the year since 1980 in bits 25–31, month in 21–24, day in 16–20, hour in
        // 11–15, minute in 5–10 and seconds/2 in 0–4. Calendar months are zero-based, hence the
        // -1.
        calendar.set(Calendar.YEAR, (int) (dosTime >> 25 & 0x7f) + 1980);
        calendar.set(Calendar.MONTH, (int) (dosTime >> 21 & 0xf) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, (int) (dosTime >> 16 & 0x1f));
        calendar.set(Calendar.HOUR_OF_DAY, (int) (dosTime >> 11 & 0x1f));
        calendar.set(Calendar.MINUTE, (int) (dosTime >> 5 & 0x3f));
        calendar.set(Calendar.SECOND, (int) (dosTime & 0x1f) * 2);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    private static long toDosTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        int year = calendar.get(Calendar.YEAR);
        if (year < 1980) {
            // Years before 1980 cannot be encoded, so they are clamped to the earliest DOS date.
            return 0x210000; // 1 Januari 1980
        }
        // Seconds are halved, so odd seconds round down.
        return (long) (year - 1980) << 25 | (calendar.get(Calendar.MONTH) + 1) << 21
                | calendar.get(Calendar.DAY_OF_MONTH) << 16 | calendar.get(Calendar.HOUR_OF_DAY) << 11
                | calendar.get(Calendar.MINUTE) << 5 | calendar.get(Calendar.SECOND) >> 1;
    }

    /** Meneruskan byte sambil menghitung jumlahnya dan, bila diminta, CRC-32-nya. */
    private static final class Sink extends OutputStream {
        private final OutputStream out;
        private final boolean check;
        long count;
        /**
         * The register starts with all bits set, and crc() inverts it and masks it to an unsigned
         * 32-bit value.
         */
        private int crc = -1;

        Sink(OutputStream out, boolean check) {
            this.out = out;
            this.check = check;
        }

        public void write(int b) throws IOException {
            // With a null out, bytes are only counted and checked, never stored.
            if (out != null) { out.write(b); }
            if (check) { crc = GzipWriter.updateCrc(crc, new byte[] {(byte) b}, 0, 1); }
            count++;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            if (out != null) { out.write(b, off, len); }
            if (check) { crc = GzipWriter.updateCrc(crc, b, off, len); }
            count += len;
        }

        public void close() throws IOException {
            // Closing passes through to the wrapped stream; with a null out it does nothing.
            if (out != null) { out.close(); }
        }

        long crc() {
            return ~crc & 0xffffffffL;
        }
    }
}
