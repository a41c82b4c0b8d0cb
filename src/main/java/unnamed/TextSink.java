package unnamed;

import javax.microedition.lcdui.Form;

/**
 * Layar konsol yang menampung teks log lewat append(String).
 */
public final class TextSink extends Form {
    public TextSink(String title) {
        // Starts with no items; text is added later through Form.append.
        super(title);
    }
}
