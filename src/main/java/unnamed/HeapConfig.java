package unnamed;

/**
 * Batas heap PPM untuk membaca RAR dari pengaturan; -1 berarti tanpa batas.
 */
public final class HeapConfig {
    private static int heapSize = -1;

    public static void setHeapSize(int size) {
        heapSize = size;
    }

    public static int getHeapSize() {
        return heapSize;
    }
}
