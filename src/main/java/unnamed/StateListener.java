package unnamed;

/**
 * Diberi tahu ketika aplikasi disembunyikan (1) atau ditampilkan lagi (2).
 */
public interface StateListener {
    void onStateChange(int state);
}
