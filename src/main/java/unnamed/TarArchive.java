package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * STUB: to be written.
 */
public final class TarArchive extends FileStore {
    public static TarArchive open(String url) throws IOException { return new TarArchive(); }
    protected EntryInfo createNode(String path) { return new EntryInfo(path); }
    public void flushAll() throws IOException { }
    public void writeFile(String path, OutputStream stream) throws IOException { }
}
