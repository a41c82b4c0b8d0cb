package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Jenis file dengan nama, ekstensi (tanpa titik) dan ikon.
 */
public final class ArchiveType {
    public final String name;
    public final String[] extensions;
    /**
     * Set after construction and may stay null; ChooserView then draws no icon for matching files.
     */
    public Image icon;

    /**
     * Argumen ketiga selalu 0 pada pemanggilnya dan tidak dipakai.
     */
    public ArchiveType(String name, String[] extensions, byte unused) {
        this.name = name;
        this.extensions = extensions;
    }

    /**
     * Cocok untuk ekstensi saja ("zip") maupun untuk nama atau URL file ("a.zip").
     */
    public boolean matches(String text) {
        // Exact extension match first, ignoring case; otherwise the text is treated as a file name
        // such as "a.zip".
        for (int i = 0; i < extensions.length; i++) {
            if (text.equalsIgnoreCase(extensions[i])) {
                return true;
            }
        }
        return matchesFile(text);
    }

    public boolean matchesFile(String fileName) {
        return Attributes.matchesAny(fileName, extensions);
    }
}
