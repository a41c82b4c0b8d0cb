package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Membuat file sementara di folder path (tanpa "file://") dan menghapusnya lagi.
 */
public final class TempFileManager {
    public String path;
    private final Vector created = new Vector();

    public TempFileManager(String path) {
        this.path = path;
    }

    /**
     * Membuat file baru yang kosong; file lama dengan nama yang sama diganti.
     */
    public FileConnection createFile(String name) throws IOException {
        String url = "file://" + path + name;
        Folders.create(url);
        FileConnection connection = (FileConnection) Connector.open(url);
        if (connection.exists()) {
            connection.delete();
        }
        connection.create();
        // Each URL is recorded once, however often it is created.
        if (!created.contains(url)) {
            created.addElement(url);
        }
        return connection;
    }

    /**
     * Menghapus semua file yang dibuat; kesalahan pertama dilempar setelah semuanya dicoba.
     */
    public void cleanup() throws IOException {
        IOException failure = null;
        // Files are deleted newest first. Each URL leaves the list before its delete is tried, so
        // a failed one is not tried again.
        while (!created.isEmpty()) {
            String url = (String) created.lastElement();
            created.removeElementAt(created.size() - 1);
            try {
                FileConnection connection = (FileConnection) Connector.open(url);
                try {
                    if (connection.exists()) {
                        connection.delete();
                    }
                } finally {
                    connection.close();
                }
            } catch (IOException e) {
                // Each failure replaces the previous one, so the error thrown comes from the
                // oldest file that failed.
                failure = e;
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
