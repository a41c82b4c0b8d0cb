package unnamed;

/**
 * Menerima nama entri yang sedang diproses oleh FileStore; size 0 untuk membuka/extrak.
 */
public interface ProgressListener {
    /**
     * TarArchive.flushAll passes 1 for data copied from the archive and 2 for files read from the
     * phone.
     */
    void onProgress(String message, int size);
}
