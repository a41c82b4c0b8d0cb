package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * STUB: to be written.
 */
public final class ZipArchive extends FileStore {
    public static int compressionLevel = 9;
    public static boolean byteMode;
    public static boolean reverseOrder;
    public static ZipArchive open(String url) throws IOException { return new ZipArchive(); }
    protected EntryInfo createNode(String path) { return new EntryInfo(path); }
    public void flushAll() throws IOException { }
    public void writeFile(String path, OutputStream stream) throws IOException { }
}
