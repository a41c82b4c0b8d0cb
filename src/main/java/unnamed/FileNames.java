/*
 * Static helpers for path names, extensions, fitting text to a width, sorted insertion and date
 * formatting. All of them work on plain strings that use "/" as separator, where a trailing "/"
 * marks a folder. insertSorted uses compare to keep folders before files, and format expands a
 * fixed set of pattern tokens from a Calendar.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Fungsi bantu untuk nama file, teks dan tanggal.
 */
public final class FileNames {

    /**
     * Bagian setelah "/" terakhir; "/" di akhir (folder) tetap ikut.
     */
    public static String getName(String path) {
        // The search starts before a trailing slash, so the slash is kept: "a/b/" gives "b/",
        // "a/b.txt" gives "b.txt", and a path without "/" is returned whole.
        int end = path.endsWith("/") ? path.length() - 1 : path.length();
        return path.substring(path.lastIndexOf('/', end - 1) + 1);
    }

    public static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        // Because dot must be greater than 0, a name starting with a dot, such as ".profile", is
        // returned unchanged.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Ekstensi dari nama, dengan atau tanpa titik; null bila tidak ada.
     */
    public static String extension(String name, boolean withDot) {
        int dot = name.lastIndexOf('.');
        // A dot in first or last place means no extension, so ".rc" and "a." give null, while
        // "a.tar.gz" gives "gz" or ".gz".
        if (dot <= 0 || dot == name.length() - 1) {
            return null;
        }
        return name.substring(withDot ? dot : dot + 1);
    }

    static boolean hasExtension(String name, String extension) {
        if (extension.startsWith(".")) {
            extension = extension.substring(1);
        }
        // The extension must sit right after a dot, matched without regard to case: "x.GZ" matches
        // "gz" because start is 2 and char 1 is '.', while the bare name "gz" fails because start
        // is 0.
        int start = name.length() - extension.length();
        return start > 0 && name.charAt(start - 1) == '.'
                && name.substring(start).equalsIgnoreCase(extension);
    }

    public static int count(String text, char ch) {
        int total = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ch) {
                total++;
            }
        }
        return total;
    }

    /**
     * Memotong teks dengan "..." sampai muat di lebar yang diberikan.
     */
    public static String fitToWidth(String text, Font font, int width) {
        if (font.stringWidth(text) <= width) {
            return text;
        }
        int length = text.length();
        // Characters are dropped one at a time until text plus "..." fits; if even "..." alone is
        // too wide, the result is just "...".
        while (length > 0 && font.stringWidth(text.substring(0, length) + "...") > width) {
            length--;
        }
        return text.substring(0, length) + "...";
    }

    /**
     * Menyisipkan nama ke daftar terurut: folder dulu, lalu nama tanpa membedakan huruf besar.
     */
    static void insertSorted(Vector names, String name) {
        int i = names.size();
        // The scan starts from the end, so names that arrive already sorted cost one comparison
        // each, and a name equal to one already present goes after it.
        while (i > 0 && compare((String) names.elementAt(i - 1), name) > 0) {
            i--;
        }
        names.insertElementAt(name, i);
    }

    private static int compare(String a, String b) {
        boolean folderA = a.endsWith("/"), folderB = b.endsWith("/");
        if (folderA != folderB) {
            // Folder status decides first, so "z/" sorts before "a.txt"; otherwise the order
            // ignores case, so "B" follows "a".
            return folderA ? -1 : 1;
        }
        return a.toLowerCase().compareTo(b.toLowerCase());
    }

    public static Date toDate(long time) {
        return new Date(time);
    }

    /**
     * Format memakai dd, MM, yyyy, HH, mm dan ss; tanggal dan waktu dipisah spasi.
     */
    public static String formatDate(Date date, String dateFormat, String timeFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return format(calendar, dateFormat) + " " + format(calendar, timeFormat);
    }

    private static String format(Calendar calendar, String pattern) {
        StringBuffer text = new StringBuffer();
        int i = 0;
        while (i < pattern.length()) {
            if (pattern.startsWith("yyyy", i)) {
                text.append(calendar.get(Calendar.YEAR));
                i += 4;
                continue;
            }
            int field = -1, offset = 0;
            if (pattern.startsWith("dd", i)) {
                field = Calendar.DAY_OF_MONTH;
            } else if (pattern.startsWith("MM", i)) {
                field = Calendar.MONTH;
                // Calendar months start at 0, so the offset of 1 prints January as 01.
                offset = 1;
            } else if (pattern.startsWith("HH", i)) {
                field = Calendar.HOUR_OF_DAY;
            } else if (pattern.startsWith("mm", i)) {
                field = Calendar.MINUTE;
            } else if (pattern.startsWith("ss", i)) {
                field = Calendar.SECOND;
            }
            if (field == -1) {
                text.append(pattern.charAt(i++));
            } else {
                int value = calendar.get(field) + offset;
                // Two-digit fields are zero-padded, so 7 minutes prints as "07"; other pattern
                // characters, such as ":" in "HH:mm", are copied through unchanged.
                text.append(value < 10 ? "0" : "").append(value);
                i += 2;
            }
        }
        return text.toString();
    }
}
