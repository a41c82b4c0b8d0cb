package unnamed;

/**
 * Menerima kemajuan byte dari sebuah pekerjaan kompres.
 */
public interface ProgressReporter {
    void updateByteProgress(long actual, long compressed);
}
