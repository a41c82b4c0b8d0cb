package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * STUB: to be written.
 */
public final class RarReader extends FileStore {
    public static RarReader open(String url) throws IOException { return new RarReader(); }
    protected EntryInfo createNode(String path) { return new EntryInfo(path); }
    public void flushAll() throws IOException { }
    public void writeFile(String path, OutputStream stream) throws IOException { }
}
