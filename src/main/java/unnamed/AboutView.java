package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * STUB: to be written.
 */
public final class AboutView extends Form {
    public String jadUrl;
    public String siteUrl;
    public final Command updateCommand = new Command("Cek update", Command.SCREEN, 1);
    public final Command siteCommand = new Command("Situs", Command.SCREEN, 2);

    public AboutView(MIDlet midlet, Displayable back, String text) {
        super("Tentang");
    }
}
