/*
 * Text box of up to 128 characters where a new entry name is typed, with OK and cancel commands
 * delivered to the given listener. validate accepts or rejects a name, and sanitize repairs one by
 * replacing bad characters.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Kotak teks untuk nama entri baru, dengan aturan nama yang sah.
 */
public final class NameValidator extends TextBox {
    public static final Command okCommand = new Command("Ok", Command.OK, 1);
    private static final Command cancelCommand = new Command("Batal", Command.CANCEL, 2);
    private static final String forbidden = "/\\:*?\"<>|";

    public NameValidator(String title, CommandListener listener) {
        super(title, null, 128, TextField.ANY);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(listener);
    }

    public String getValue() {
        return getString();
    }

    /**
     * Nama tanpa spasi di tepi, atau null bila kosong, "." atau "..", atau berisi karakter
     * terlarang.
     */
    public static String validate(String name) {
        if (name == null) {
            return null;
        }
        name = name.trim();
        if (name.length() == 0 || name.equals(".") || name.equals("..")) {
            return null;
        }
        for (int i = 0; i < name.length(); i++) {
            // Control characters below space are rejected along with the forbidden set. For
            // example, "a:b" fails, while "  notes " passes as "notes".
            if (forbidden.indexOf(name.charAt(i)) != -1 || name.charAt(i) < ' ') {
                return null;
            }
        }
        return name;
    }

    /**
     * Mengganti karakter terlarang dengan "_"; null tetap null.
     */
    public static String sanitize(String name) {
        if (name == null) {
            return null;
        }
        // Unlike validate, this never rejects: " a:b " becomes "a_b", and an empty or ".." name
        // comes back unchanged.
        StringBuffer clean = new StringBuffer(name.trim());
        for (int i = 0; i < clean.length(); i++) {
            if (forbidden.indexOf(clean.charAt(i)) != -1 || clean.charAt(i) < ' ') {
                clean.setCharAt(i, '_');
            }
        }
        return clean.toString();
    }
}
