package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Membuat folder-folder induk dari sebuah URL file.
 */
public final class Folders {

    /**
     * Membuat setiap folder induk yang belum ada; url sendiri tidak dibuat.
     */
    public static void create(String url) throws IOException {
        int start = url.indexOf('/', "file:///".length());
        int end = url.endsWith("/") ? url.length() - 1 : url.length();
        int slash;
        // slash < end stops before the last segment, so url itself is never created.
        while ((slash = url.indexOf('/', start + 1)) != -1 && slash < end) {
            FileConnection folder = (FileConnection) Connector.open(url.substring(0, slash + 1));
            try {
                if (!folder.exists()) {
                    folder.mkdir();
                }
            } finally {
                folder.close();
            }
            start = slash;
        }
    }
}
