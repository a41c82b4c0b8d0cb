/*
 * Calls the key-combo listener's onOptionSelected with the stored index on a separate thread, so
 * the option's work runs off the calling thread.
 */
package unnamed;

/**
 * Menjalankan opsi dari urutan tombol yang cocok.
 */
public final class ComboActionThread extends Thread {
    private final KeyComboState combo;
    private final int index;

    public ComboActionThread(KeyComboState combo, int index) {
        this.combo = combo;
        this.index = index;
    }

    public void run() {
        combo.listener.onOptionSelected(index);
    }
}
