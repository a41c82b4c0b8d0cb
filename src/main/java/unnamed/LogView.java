/*
 * Settings form for the application log: it picks the log level, shows the log on a text screen
 * and saves the log to a file path. The level lives in the AppLog singleton and the path in this
 * form. BaseForm stores both as a UTF string followed by one level byte. The four choice entries
 * map, in order, to levels -1, 0, 1 and 2. The item buttons open the log viewer or start a save
 * thread, and the viewer's back command returns here.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class LogView extends BaseForm
        implements ItemCommandListener {

    private AppLog logger = AppLog.getInstance();
    private String logPath;
    /**
     * Default path given by the caller; when it is null, resetDefaults uses a fixed path on drive
     * c.
     */
    private final String initialPath;

    private ChoiceGroup levelChoice = 
            new ChoiceGroup("Tingkat", ChoiceGroup.EXCLUSIVE,
            new String[]{"Berhenti", "ERROR", "INFO", "FINE"}, null);
    TextField pathField =
            new TextField("Way to preserve the log\n", null, 100, TextField.URL);
    private StringItem saveItem =
            new StringItem(null, "Simpan log\n", Item.BUTTON);
    private StringItem viewItem =
            new StringItem(null, "Lihat log", Item.BUTTON);
    

    Alert savedAlert = new Alert("Selesai", "Menyimpan log  sukses", null, AlertType.INFO);

    private Command selectCommand = new Command("Pilih", Command.ITEM, 0);
    private Command backCommand = new Command("Balik", Command.BACK, 0);

    public LogView(Display disp, Displayable prev, String initialPath) {
        super("Atur log", disp, prev, "LoggingSettings");
        this.initialPath = initialPath;
        viewItem.setDefaultCommand(selectCommand);
        viewItem.setItemCommandListener(this);
        saveItem.setDefaultCommand(selectCommand);
        saveItem.setItemCommandListener(this);
        
        append(levelChoice);
        append(viewItem);
        append(pathField);
        append(saveItem);
        
        // Loaded only after every item is appended, because loadSettings ends by calling
        // updateFields, which writes into levelChoice and pathField.
        loadSettings();
    }

    public final void resetDefaults() {
        logPath = initialPath != null ? initialPath : "file:///c:/other/appliaction.log";
    }

    public final void updateFields() {
        int logIndex = 0;
        // The index is the level plus one, e.g. level 1 selects INFO at index 2; any other level
        // leaves index 0, the stop entry.
        switch (logger.getLogLevel()) {
            case -1:
                logIndex = 0;
                break;
            case 0:
                logIndex = 1;
                break;
            case 1:
                logIndex = 2;
                break;
            case 2:
                logIndex = 3;
                break;
        }
        levelChoice.setSelectedIndex(logIndex, true);
        pathField.setString(logPath);
    }

    public final void applyFields() {
        // Inverse mapping, index minus one; e.g. INFO at index 2 sets level 1.
        switch (levelChoice.getSelectedIndex()) {
            case 0:
                logger.setLogLevel(-1);
                break;
            case 1:
                logger.setLogLevel(0);
                break;
            case 2:
                logger.setLogLevel(1);
                break;
            case 3:
                logger.setLogLevel(2);
                break;
        }
        logPath = pathField.getString();
    }

    public final void loadState(byte[] buff) {
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buff));
            logPath = dis.readUTF();
            // The read order must match serialize: path first, then the level byte. readByte is
            // signed, so a stored -1 comes back as -1.
            int level = dis.readByte();
            AppLog.getInstance().setLogLevel(level);
            dis.close();
        } catch (IOException e) {
            AppLog.getInstance().error(e.getMessage());
            e.printStackTrace();
        }
    }

    public final byte[] serialize() {
        // Stays null if writing fails.
        byte[] buff = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(logPath);
            int level = AppLog.getInstance().getLogLevel();
            dos.writeByte(level);
            dos.close();
            baos.close();
            buff = baos.toByteArray();
        } catch (IOException e) {
            AppLog.getInstance().error(e.getMessage());
            e.printStackTrace();
        }
        return buff;
    }

    public final void commandAction(Command c, Item item) {
        if(item == viewItem) 
        {
            // Each view builds a new TextSink filled with the current log, and this form handles
            // its back command.
            TextSink sink = new TextSink("Konsol");
            sink.addCommand(backCommand);
            sink.setCommandListener(this);
            AppLog.getInstance().writeTo(sink);
            display.setCurrent(sink);
        } 
        else if (item == saveItem) 
        {
            // The save runs on its own thread, so this handler returns at once; the thread shows
            // its result.
            new LogSaveThread(this,this).start();
        }

    }

    public final void commandAction(Command c, Displayable d) {
        // Back from the log viewer returns to this form. Every other command goes to BaseForm,
        // which ignores events that don't come from the form itself.
        if (d instanceof TextSink && c == backCommand) {
            display.setCurrent(this);
        } else {
            super.commandAction(c, d);
        }
    }
}
