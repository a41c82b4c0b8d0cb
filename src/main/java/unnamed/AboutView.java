/*
 * A form that shows a fixed text with a Back command, and that also answers an update-check
 * command and a site command. The constructor adds only Back, so the caller adds the other two
 * itself. The update check runs on a new thread: run calls checkUpdate and shows the resulting
 * Alert, then returns to this form once the Alert is dismissed. Failures from the check or from
 * platformRequest become an error Alert. jadUrl and siteUrl are read only when their command
 * fires, so they must be set before then.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * Layar "Tentang": teks program, cek versi baru dari JAD di jadUrl, dan tautan ke situs.
 */
public final class AboutView extends Form implements CommandListener, Runnable {
    public String jadUrl;
    public String siteUrl;
    public final Command updateCommand = new Command("Cek update", Command.SCREEN, 1);
    public final Command siteCommand = new Command("Situs", Command.SCREEN, 2);
    private final Command backCommand = new Command("Balik", Command.BACK, 0);
    private final MIDlet midlet;
    private final Displayable back;

    public AboutView(MIDlet midlet, Displayable back, String text) {
        super("Tentang");
        this.midlet = midlet;
        this.back = back;
        append(new StringItem(null, text));
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            Display.getDisplay(midlet).setCurrent(back);
        } else if (command == updateCommand) {
            // koneksi jaringan tidak boleh menahan thread UI
            new Thread(this).start();
        } else if (command == siteCommand) {
            try {
                midlet.platformRequest(siteUrl);
            } catch (ConnectionNotFoundException e) {
                Display.getDisplay(midlet).setCurrent(errorAlert(e), this);
            }
        }
    }

    public void run() {
        // setCurrent(alert, this) shows the Alert and comes back to this form when the user
        // dismisses it.
        Display.getDisplay(midlet).setCurrent(checkUpdate(), this);
    }

    /** Membaca JAD di jadUrl dan memberi jawabannya sebagai Alert. */
    Alert checkUpdate() {
        try {
            // A null result means there is no newer version; any exception, such as a network
            // failure, becomes an error Alert instead of escaping the background thread.
            String version = UpdateChecker.findNewerVersion(midlet, jadUrl);
            return new Alert("Update", version == null ? "Tidak ada versi baru"
                    : "Versi baru tersedia: " + version, null, AlertType.INFO);
        } catch (Exception e) {
            return errorAlert(e);
        }
    }

    private static Alert errorAlert(Exception e) {
        Alert alert = new Alert("Kesalahan", e.toString(), null, AlertType.ERROR);
        // FOREVER keeps the error on screen until the user dismisses it, instead of letting it
        // time out.
        alert.setTimeout(Alert.FOREVER);
        return alert;
    }
}
