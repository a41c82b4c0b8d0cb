package unnamed;

/**
 * Batas heap PPM untuk membaca RAR dari pengaturan; -1 berarti tanpa batas. junrar tidak punya
 * cara membatasi memori model PPMd, jadi nilainya hanya disimpan.
 */
public final class HeapConfig {
    private static int heapSize = -1;

    /**
     * Any int is kept as given; -1 means no limit.
     */
    public static void setHeapSize(int size) {
        heapSize = size;
    }
}
