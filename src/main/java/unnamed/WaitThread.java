/*
 * Runs on its own thread to list one phone folder, hidden files included, appending folderPath
 * plus each name to the shared nodes Vector. folderPath is joined directly to every name, so it
 * needs its trailing slash. Any failure is logged instead of thrown, so nodes may end up partly
 * filled or empty.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import com.norvovik.powergrasp.PowerGrasp;

/**
 * Mengisi nodes dengan path isi sebuah folder telepon (tanpa "file://").
 */
public final class WaitThread extends Thread {
    private final PowerGrasp app;
    private final String folderPath;
    private final Vector nodes;

    public WaitThread(PowerGrasp app, String folderPath, Vector nodes) {
        this.app = app;
        this.folderPath = folderPath;
        this.nodes = nodes;
    }

    public void run() {
        try {
            FileConnection folder = (FileConnection) Connector.open("file://" + folderPath, Connector.READ);
            try {
                // The true argument makes the list include hidden files as well.
                Enumeration names = folder.list("*", true);
                while (names.hasMoreElements()) {
                    nodes.addElement(folderPath + names.nextElement());
                }
            } finally {
                folder.close();
            }
        } catch (Exception e) {
            PowerGrasp.getLogger(app).error("Folder tak bisa dibaca: " + folderPath + " " + e);
        }
    }
}
