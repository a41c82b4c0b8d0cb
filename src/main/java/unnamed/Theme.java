package unnamed;

/**
 * Warna tampilan.
 */
public final class Theme {
    /**
     * Public and not final, so any code can change these colours at run time.
     */
    public static int textColor = 0xFFFFFF;
    public static int highlightColor = 0x3060C0;
    /**
     * Warna item yang ditandai dan ikon folder.
     */
    public static int markColor = 0xFFCC00;
}
