package unnamed;

/** Counts input bytes processed by the gzip codec and reports them to a ProgressReporter. */
public final class GzipProgress {
    private final ProgressReporter reporter;
    private final long size;
    private long total;

    public GzipProgress(ProgressReporter reporter, long size) {
        this.reporter = reporter;
        this.size = size;
    }

    /**
     * Reports the running total after every chunk; size is passed unchanged each time.
     */
    public void add(int n) {
        total += n;
        reporter.updateByteProgress(total, size);
    }
}
