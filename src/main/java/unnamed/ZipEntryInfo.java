package unnamed;

/**
 * Entri arsip ZIP: letak header lokalnya dan data dari direktori pusat.
 */
public final class ZipEntryInfo extends EntryInfo {
    /**
     * Posisi header lokal di file arsip; -1 bila datanya belum ada di arsip.
     */
    public long offset = -1;
    /**
     * 0 is stored and 8 is deflate; other methods are refused on extraction.
     */
    public int method;
    /**
     * General-purpose bits: 1 encrypted, 8 sizes in a data descriptor, 0x800 UTF-8 name.
     */
    public int flags;
    public long crc;

    public ZipEntryInfo(String path) {
        super(path);
    }
}
