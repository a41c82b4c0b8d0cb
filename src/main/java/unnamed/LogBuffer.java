package unnamed;

import java.util.Vector;

/**
 * Vector yang juga dipakai sebagai tumpukan.
 */
public final class LogBuffer extends Vector {
    /**
     * Mengambil dan menghapus elemen terakhir.
     */
    public synchronized Object pop() {
        // Throws NoSuchElementException on an empty buffer, before anything is removed.
        Object last = lastElement();
        removeElementAt(size() - 1);
        return last;
    }
}
