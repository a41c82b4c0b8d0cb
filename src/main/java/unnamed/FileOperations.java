package unnamed;

/**
 * Jenis untuk semua penyimpan file arsip; FileStore memberi isinya.
 */
public interface FileOperations {
}
