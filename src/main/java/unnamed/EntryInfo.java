package unnamed;

/**
 * Satu entri dari pohon arsip; path folder berakhir dengan "/".
 */
public class EntryInfo {
    public String path;
    public ChildTable children = new ChildTable();
    public long size;
    public long compressedSize;
    /**
     * Waktu perubahan dalam milidetik.
     */
    public long time;

    public EntryInfo(String path) {
        this.path = path;
    }

    /**
     * Any path without a trailing "/" counts as a file.
     */
    public final boolean isFolder() {
        return path.endsWith("/");
    }

    /**
     * Kunci entri di ChangeLog sebelum dipindah: path-nya saat ini.
     */
    public final String getChecksum() {
        // Returns path, so the key changes as soon as path is reassigned.
        return path;
    }

    public final long getTime() {
        return time;
    }

    public String toString() {
        return path;
    }
}
