package unnamed;

/**
 * Catatan ChangeLog untuk satu path. status dan type 0: data dari file telepon, belum ada di
 * arsip; 1: data ada di arsip (entri dipindah atau dinamai ulang).
 */
public final class Attributes {
    public int status;
    public int type;
    /**
     * URL "file://" sumber data, atau null bila data ada di arsip.
     */
    public String source;

    /**
     * True if name has any of the extensions; an empty array always gives false.
     */
    public static boolean matchesAny(String name, String[] extensions) {
        for (int i = 0; i < extensions.length; i++) {
            if (FileNames.hasExtension(name, extensions[i])) {
                return true;
            }
        }
        return false;
    }
}
