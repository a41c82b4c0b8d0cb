package unnamed;

/**
 * Diberi tahu setelah pengaturan disimpan.
 */
public interface SaveListener {
    void settingsSaved();
}
