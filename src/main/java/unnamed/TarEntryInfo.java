package unnamed;

/**
 * Entri arsip tar: letak data di file dan nama platform (disimpan di field uname header).
 */
public final class TarEntryInfo extends EntryInfo {
    /**
     * microedition.platform telepon yang menambah entri, atau uname dari header yang dibaca.
     */
    public String platform;
    /**
     * Posisi data entri di file tar.
     */
    public long offset;

    public TarEntryInfo(String path, String platform) {
        super(path);
        // platform may be null, and writeHeader then leaves uname empty.
        this.platform = platform;
        // entri baru (folder buatan, file dari telepon) bertanggal sekarang
        time = System.currentTimeMillis();
    }
}
