package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * STUB: to be written.
 */
public final class ChooserView extends BaseCanvas {
    public static final Command deleteCommand = new Command("Hapus", Command.ITEM, 2);
    public static final Command markCommand = new Command("Tandai", Command.ITEM, 2);
    public static final Command chooseCommand = new Command("Pilih di sini", Command.OK, 1);
    public static final Command selectCommand = new Command("Pilih", Command.ITEM, 1);
    public static final Command confirmCommand = new Command("Ok", Command.OK, 1);

    public ChooserView(String title, String[] filters, SettingsStore listener, Command[] commands,
            boolean multiSelect, boolean selectFolders, boolean b3, boolean b4) { }
    public ChooserView(String title, String[] filters, SettingsStore listener, Display display) { }
    public void setTypes(ArchiveType[] types) { }
    public void setDisplay(Display display) { }
    public void initialize(Display display) { }
    public void setDefaultCommand(Command command) { }
    public void setCommandEnabled(Command command, boolean enabled) { }
    public void setCommandEnabled(int index, boolean enabled) { }
    public void setCommandFilter(Command command, CommandFilter filter) { }
    public void setFolderMode(boolean folderMode) { }
    public String getPath() { return "/"; }
    public void setPath(String path) { }
    public boolean isRoot() { return true; }
    public int getSelectedCount() { return 0; }
    public String getSelectedPath() { return null; }
    public void clearSelection() { }
    public String getSelectionName() { return null; }
    public void setInfo(String text) { }
    public void setHeader(String header) { }
    public void setArchive(FileStore archive) { }
    public String getDateFormat() { return "dd.MM.yyyy"; }
    public String getTimeFormat() { return "HH:mm"; }
    public void setBrowseAnimation(boolean on) { }
    public void setMenuAnimation(boolean on) { }
    protected void paint(Graphics g) { }
}
