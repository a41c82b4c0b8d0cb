package unnamed;

/**
 * Entri arsip tar.
 */
public final class TarEntryInfo extends EntryInfo {
    public TarEntryInfo(String path, String platform) {
        super(path);
    }
}
