package unnamed;

/**
 * Filter ekstensi untuk ChooserView: "*" meloloskan semua file, daftar kosong hanya folder.
 */
public final class FileFilters {

    /**
     * Semua file dan folder.
     */
    public static String[] getFilters() {
        return new String[] {"*"};
    }

    /**
     * Hanya folder.
     */
    public static String[] getDefault() {
        return new String[0];
    }

    /**
     * Apakah file dengan nama ini lolos filter.
     */
    public static boolean accept(String[] filters, String name) {
        // An empty filter array returns false for every name.
        for (int i = 0; i < filters.length; i++) {
            // "*" matches any name; other filters compare the extension without case, with or
            // without a leading dot.
            if (filters[i].equals("*") || FileNames.hasExtension(name, filters[i])) {
                return true;
            }
        }
        return false;
    }
}
