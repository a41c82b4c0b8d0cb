package unnamed;

/**
 * Kepala file gzip yang sedang dibaca (RFC 1952).
 */
public final class GzipHeader {
}
