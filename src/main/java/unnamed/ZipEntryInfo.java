package unnamed;

/**
 * Entri arsip ZIP.
 */
public final class ZipEntryInfo extends EntryInfo {
    public ZipEntryInfo(String path) {
        super(path);
    }
}
