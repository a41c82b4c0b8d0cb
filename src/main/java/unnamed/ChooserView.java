package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Penjelajah folder telepon (akar, folder, file) atau isi arsip yang terbuka, dengan tanda, pilihan
 * folder dan perintah untuk item yang disorot atau ditandai.
 */
public final class ChooserView extends BaseCanvas implements CommandListener {
    public static final Command deleteCommand = new Command("Hapus", Command.ITEM, 2);
    public static final Command markCommand = new Command("Tandai", Command.ITEM, 2);
    public static final Command chooseCommand = new Command("Pilih di sini", Command.OK, 1);
    public static final Command selectCommand = new Command("Pilih", Command.ITEM, 1);
    public static final Command confirmCommand = new Command("Ok", Command.OK, 1);
    static final Command backCommand = new Command("Balik", Command.BACK, 0);

    private final String[] filters;
    private final ChooserListener listener;
    private boolean markFolders;
    private final boolean namedSelect;
    /**
     * Perintah yang memilih folder saat ini (chooseCommand/confirmCommand), null bila bukan
     * pemilih folder.
     */
    private final Command here;
    /**
     * Perintah tombol lunak: yang diberikan, lalu tambahan milik tampilan ini, terakhir Balik.
     */
    private final Command[] keys;
    private final boolean[] enabled;
    /**
     * Perintah yang sedang terpasang; hanya perubahan yang memanggil addCommand/removeCommand.
     */
    private final boolean[] shown;
    private final Hashtable commandFilters = new Hashtable();
    private Command defaultCommand;
    private Display display;
    ArchiveType[] types;
    private FileStore archive;
    private String header;
    String path = "/";
    /**
     * Nama item di folder saat ini, folder dulu; nama folder berakhir "/".
     */
    Vector names = new Vector();
    int index;
    private int top;
    private final Hashtable marks = new Hashtable();
    private String[] chosen = new String[0];
    private boolean browseAnimation, menuAnimation;
    /**
     * Arah geser daftar: 1 masuk folder, -1 keluar.
     */
    private int slide;
    private CommandMenu menu;
    private Command[] menuItems;
    private int menuIndex;
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Rows are at least 18 pixels high; e.g. a 12-pixel font still gives 16 + 2.
     */
    private final int rowHeight = Math.max(font.getHeight(), 16) + 2;

    /**
     * @param title judul tampilan, boleh null
     * @param filters ekstensi file yang ditampilkan (FileFilters); kosong: hanya folder, dan
     *            tampilan menjadi pemilih folder dengan confirmCommand; null untuk arsip
     * @param listener menerima item terpilih (path tanpa "file://") dan penutupan di akar
     * @param commands perintah tombol lunak untuk item (CommandMenu membuka menunya), boleh null
     * @param multiSelect item boleh ditandai (markCommand, ditambahkan bila tak ada di commands)
     * @param markFolders folder juga boleh ditandai dan dipilih (lihat setFolderMode)
     * @param selectKey tombol lunak yang menyerahkan pilihan: selectCommand, atau perintah
     *            bawaan bila setDefaultCommand memberinya
     * @param namedSelect pilihan (tombol pilih, FIRE pada file) diserahkan dengan perintah itu
     *            sendiri (selectCommand, chooseCommand, confirmCommand), bukan List.SELECT_COMMAND
     */
    public ChooserView(String title, String[] filters, ChooserListener listener, Command[] commands,
            boolean multiSelect, boolean markFolders, boolean selectKey, boolean namedSelect) {
        // An empty filter array makes a folder-only view whose extra key is confirmCommand.
        this(title, filters, listener, commands, multiSelect, markFolders, selectKey, namedSelect,
                filters != null && filters.length == 0 ? confirmCommand : null, null);
    }

    /**
     * Pemilih folder: chooseCommand memilih folder saat ini, selectCommand folder yang disorot.
     */
    public ChooserView(String title, String[] filters, ChooserListener listener, Display display) {
        // No extra commands and no marking; the select key and named select are on.
        this(title, filters, listener, null, false, false, true, true, chooseCommand, display);
    }

    private ChooserView(String title, String[] filters, ChooserListener listener, Command[] commands,
            boolean multiSelect, boolean markFolders, boolean selectKey, boolean namedSelect,
            Command here, Display display) {
        setTitle(title);
        this.filters = filters;
        this.listener = listener;
        this.markFolders = markFolders;
        this.namedSelect = namedSelect;
        this.here = here;
        this.display = display;
        Vector list = new Vector();
        // Key order is the given commands, markCommand if missing, selectCommand, here, then
        // backCommand; setCommandEnabled(int) relies on the given commands keeping their
        // positions.
        for (int i = 0; commands != null && i < commands.length; i++) {
            list.addElement(commands[i]);
        }
        if (multiSelect && !list.contains(markCommand)) {
            list.addElement(markCommand);
        }
        if (selectKey) {
            list.addElement(selectCommand);
        }
        if (here != null) {
            list.addElement(here);
        }
        list.addElement(backCommand);
        keys = new Command[list.size()];
        list.copyInto(keys);
        enabled = new boolean[keys.length];
        shown = new boolean[keys.length];
        for (int i = 0; i < keys.length; i++) {
            enabled[i] = true;
        }
        // The view is its own listener; BaseCanvas records it too.
        super.setCommandListener(this);
        refreshCommands();
    }

    public void setTypes(ArchiveType[] types) {
        this.types = types;
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    public void initialize(Display display) {
        this.display = display;
    }

    /**
     * Perintah untuk FIRE pada file; menggantikan selectCommand pada tombol pilih.
     */
    public void setDefaultCommand(Command command) {
        // selectCommand or the previous default is replaced in place, so the key keeps its index.
        // Setting shown to false makes refreshCommands add the new one.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == selectCommand || keys[i] == defaultCommand) {
                removeCommand(keys[i]);
                shown[i] = false;
                keys[i] = command;
            }
        }
        defaultCommand = command;
        refreshCommands();
    }

    /**
     * Menampilkan atau menyembunyikan perintah, di tombol lunak maupun di dalam CommandMenu.
     */
    public void setCommandEnabled(Command command, boolean on) {
        // Commands inside a CommandMenu are matched as well, so a disabled one is left out when
        // the menu opens.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == command) {
                enabled[i] = on;
            } else if (keys[i] instanceof CommandMenu) {
                CommandMenu commandMenu = (CommandMenu) keys[i];
                for (int j = 0; j < commandMenu.commands.length; j++) {
                    if (commandMenu.commands[j] == command) {
                        commandMenu.enabled[j] = on;
                    }
                }
            }
        }
        refreshCommands();
    }

    /**
     * Menurut posisi di array perintah yang diberikan ke konstruktor.
     */
    public void setCommandEnabled(int index, boolean on) {
        enabled[index] = on;
        refreshCommands();
    }

    /**
     * Perintah hanya ditawarkan bila filter mengizinkannya untuk nama item yang disorot.
     */
    public void setCommandFilter(Command command, CommandFilter filter) {
        commandFilters.put(command, filter);
        refreshCommands();
    }

    /**
     * Apakah folder boleh ditandai dan dipilih (menambah folder ke arsip) atau hanya file.
     */
    public void setFolderMode(boolean folderMode) {
        // Marks are dropped because old marks may not be allowed in the new mode.
        markFolders = folderMode;
        marks.clear();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        // Highlight, scroll and marks are reset; load() refills names.
        this.path = path;
        names = new Vector();
        index = 0;
        top = 0;
        marks.clear();
    }

    /**
     * Benar hanya saat menampilkan akar-akar telepon.
     */
    public boolean isRoot() {
        return archive == null && path.equals("/");
    }

    /**
     * Jumlah item yang diserahkan oleh pilihan terakhir (0 bila tak ada yang bisa dipilih).
     */
    public int getSelectedCount() {
        return chosen.length;
    }

    /**
     * Item pertama dari pilihan terakhir, atau "/" (akar, yang tak diterima pemanggil) bila
     * kosong.
     */
    public String getSelectedPath() {
        return chosen.length > 0 ? chosen[0] : "/";
    }

    public void clearSelection() {
        marks.clear();
        repaint();
    }

    public String getSelectionName() {
        String name = current();
        // A folder's trailing "/" is removed; e.g. "Music/" gives "Music".
        return name != null && name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }

    public void setInfo(String text) {
        Alert alert = new Alert("Info", text, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        // When dismissed, the alert returns to this view.
        display.setCurrent(alert, this);
    }

    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Menampilkan isi arsip ini mulai dari akarnya.
     */
    public void setArchive(FileStore archive) {
        this.archive = archive;
        setPath("/");
    }

    public String getDateFormat() {
        return "dd.MM.yyyy";
    }

    public String getTimeFormat() {
        return "HH:mm";
    }

    public void setBrowseAnimation(boolean on) {
        browseAnimation = on;
    }

    public void setMenuAnimation(boolean on) {
        menuAnimation = on;
    }

    protected void showNotify() {
        // The folder is reread each time the view is shown, so changes made elsewhere appear.
        load();
    }

    /**
     * Membaca ulang isi folder saat ini; bila gagal, kesalahan ditampilkan dan folder induknya
     * dibaca.
     */
    void load() {
        Vector list = new Vector();
        FileConnection connection = null;
        try {
            Enumeration entries;
            if (archive != null) {
                entries = archive.listEntries(path);
            } else if (path.equals("/")) {
                // At "/" outside an archive, the device's file system roots are listed.
                entries = FileSystemRegistry.listRoots();
            } else {
                connection = (FileConnection) Connector.open("file://" + path, Connector.READ);
                entries = connection.list();
            }
            while (entries.hasMoreElements()) {
                String name = (String) entries.nextElement();
                // Folders always appear; files appear only if the filters accept them. Archive
                // entries are not filtered.
                if (archive == null && !name.endsWith("/") && !FileFilters.accept(filters, name)) {
                    continue;
                }
                FileNames.insertSorted(list, name);
            }
        } catch (Exception e) {
            showError(e);
            // folder yang tak terbaca: kembali ke induknya
            if (!path.equals("/")) {
                path = parentOf(path);
                load();
                // return skips the assignment below, because the nested load has already set
                // names.
                return;
            }
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                // sudah dibaca
            }
        }
        names = list;
        // Keeps index inside the new list; an empty list gives 0.
        index = Math.max(0, Math.min(index, names.size() - 1));
        moveTo(index);
    }

    private void showError(Exception e) {
        AppLog.getInstance().error(e.toString());
        if (display != null) {
            display.setCurrent(new Alert("Kesalahan", e.toString(), null, AlertType.ERROR), this);
        }
    }

    /**
     * Nama item yang disorot, null bila folder kosong.
     */
    private String current() {
        return index < names.size() ? (String) names.elementAt(index) : null;
    }

    private void moveTo(int i) {
        index = i;
        // Rows below the title line, at least 1; e.g. height 160 and rowHeight 18 give (160 - 18)
        // / 18 = 7.
        int rows = Math.max(1, (getHeight() - rowHeight) / rowHeight);
        // top moves only as far as needed to keep index visible.
        if (index < top) {
            top = index;
        } else if (index >= top + rows) {
            top = index - rows + 1;
        }
        refreshCommands();
        repaint();
    }

    private boolean allowed(Command command) {
        CommandFilter filter = (CommandFilter) commandFilters.get(command);
        // A filtered command needs a highlighted item and the filter's consent.
        return filter == null || current() != null && filter.isCommandAllowed(command, current());
    }

    private void refreshCommands() {
        for (int i = 0; i < keys.length; i++) {
            boolean on = enabled[i] && allowed(keys[i]);
            if (on != shown[i]) {
                shown[i] = on;
                if (on) {
                    addCommand(keys[i]);
                } else {
                    removeCommand(keys[i]);
                }
            }
        }
    }

    private boolean markable(String name) {
        // Nothing is markable in the root list; folders are markable only when markFolders is set.
        return name != null && !isRoot() && (markFolders || !name.endsWith("/"));
    }

    /**
     * Path item yang ditandai (urut daftar), atau item yang disorot bila tak ada tanda.
     */
    private String[] selectedItems() {
        Vector items = new Vector();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            // Marks take priority. With no marks, the highlighted item counts if it is markable;
            // e.g. "/e/Music/" + "a.mp3".
            if (marks.containsKey(name) || marks.isEmpty() && i == index && markable(name)) {
                items.addElement(path + name);
            }
        }
        String[] result = new String[items.size()];
        items.copyInto(result);
        return result;
    }

    private void changeFolder(String newPath, int direction) {
        String from = path;
        setPath(newPath);
        load();
        if (direction < 0) {
            // kembali ke folder asal: sorot folder yang baru ditinggalkan
            int i = names.indexOf(from.substring(newPath.length()));
            moveTo(Math.max(i, 0));
        }
        slide = direction;
        if (browseAnimation) {
            animate();
        }
    }

    private static String parentOf(String folder) {
        // Finds the "/" before the trailing one: "/e/a/" gives "/e/", and "/e/" gives "/".
        return folder.substring(0, folder.lastIndexOf('/', folder.length() - 2) + 1);
    }

    private void back() {
        // Back at "/" closes the view, inside an archive as well.
        if (path.equals("/")) {
            listener.onDisplayClosed(this);
        } else {
            changeFolder(parentOf(path), -1);
        }
    }

    /**
     * Dengan Display, perintah dijalankan lewat callSerially: menu perintah MicroEmulator
     * menampilkan tampilan ini lagi lewat antrean, yang bila tidak akan menutup Alert yang baru
     * dipasang oleh perintah (Info, "Tak dapat memilih di luar folder").
     */
    public void commandAction(final Command command, Displayable displayable) {
        if (display != null) {
            display.callSerially(new Runnable() {
                public void run() {
                    handleCommand(command);
                }
            });
        } else {
            handleCommand(command);
        }
    }

    private void handleCommand(Command command) {
        // Any command closes an open menu; Back does nothing more.
        if (menu != null) {
            menu = null;
            repaint();
            if (command == backCommand) {
                return;
            }
        }
        if (command == backCommand) {
            back();
        } else if (command instanceof CommandMenu) {
            openMenu((CommandMenu) command);
        } else {
            run(command);
        }
    }

    private void openMenu(CommandMenu commandMenu) {
        Vector list = new Vector();
        for (int i = 0; i < commandMenu.commands.length; i++) {
            if (commandMenu.enabled[i] && allowed(commandMenu.commands[i])) {
                list.addElement(commandMenu.commands[i]);
            }
        }
        if (list.isEmpty()) {
            return;
        }
        menuItems = new Command[list.size()];
        list.copyInto(menuItems);
        menuIndex = 0;
        menu = commandMenu;
        slide = 0;
        if (menuAnimation) {
            animate();
        } else {
            repaint();
        }
    }

    private void run(Command command) {
        // A command the filter rejects for the highlighted item does nothing.
        if (!allowed(command)) {
            return;
        }
        if (command == markCommand) {
            String name = current();
            if (markable(name)) {
                // Toggles the mark: an existing mark is removed, otherwise one is added.
                if (marks.remove(name) == null) {
                    marks.put(name, name);
                }
                repaint();
            }
        } else if (command == deleteCommand && archive != null) {
            String[] items = selectedItems();
            try {
                // Deletion stops at the first failure; either way marks are cleared and the list
                // is reread.
                for (int i = 0; i < items.length; i++) {
                    archive.deleteFile(items[i]);
                }
            } catch (Exception e) {
                showError(e);
            }
            marks.clear();
            load();
        } else if (command == selectCommand || command == here) {
            select(command);
        } else {
            listener.handleItemCommand(this, command, selectedItems());
            // perubahan arsip oleh pendengar (mis. Masukan) langsung terlihat
            if (isShown()) {
                load();
            }
        }
    }

    /**
     * Menyerahkan pilihan. Pemilih folder mencatat folder saat ini (here) atau folder yang disorot;
     * tampilan lain menyerahkan item terpilih.
     */
    private void select(Command command) {
        String[] items;
        if (here != null) {
            String name = current();
            // here gives the current folder, or none at the root. selectCommand gives the
            // highlighted item only if it is a folder.
            String folder = command == here ? (isRoot() ? null : path)
                    : (name != null && name.endsWith("/") ? path + name : null);
            items = folder == null ? new String[0] : new String[] {folder};
        } else {
            items = selectedItems();
            // With nothing selected, the previous choice stays and the listener is not called.
            if (items.length == 0) {
                return;
            }
        }
        chosen = items;
        listener.handleItemCommand(this, namedSelect ? command : List.SELECT_COMMAND, items);
    }

    public void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (menu != null) {
            if (action == UP || action == DOWN) {
                // openMenu never opens an empty menu, so the modulo is never by zero. Adding
                // length - 1 moves up with wraparound; e.g. 3 items, index 0, UP gives 2.
                menuIndex = (menuIndex + (action == UP ? menuItems.length - 1 : 1)) % menuItems.length;
                repaint();
            } else if (action == FIRE) {
                Command command = menuItems[menuIndex];
                menu = null;
                repaint();
                run(command);
            }
        } else if ((action == UP || action == DOWN) && !names.isEmpty()) {
            // Same wraparound as in the menu; e.g. 4 names at index 3 with DOWN gives 0.
            moveTo((index + (action == UP ? names.size() - 1 : 1)) % names.size());
        } else if (action == FIRE && current() != null) {
            String name = current();
            // FIRE on a folder enters it. On a file it runs the default command, or else selects.
            if (name.endsWith("/")) {
                changeFolder(path + name, 1);
            } else if (defaultCommand != null) {
                run(defaultCommand);
            } else {
                select(selectCommand);
            }
        }
    }

    protected void keyRepeated(int keyCode) {
        int action = getGameAction(keyCode);
        // Only UP and DOWN repeat; a held FIRE acts once.
        if (action == UP || action == DOWN) {
            keyPressed(keyCode);
        }
    }

    /**
     * Ikon jenis arsip pertama (urut setTypes) yang cocok dengan nama file, atau null.
     */
    Image iconOf(String name) {
        for (int i = 0; types != null && i < types.length; i++) {
            if (types[i].matchesFile(name)) {
                return types[i].icon;
            }
        }
        return null;
    }

    protected void paint(Graphics g) {
        int width = getWidth(), height = getHeight();
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setFont(font);
        g.setColor(Theme.textColor);
        // header replaces the title; a title gets ": " before the path.
        String title = header != null ? header : getTitle() != null ? getTitle() + ": " : "";
        g.drawString(FileNames.fitToWidth(title + path, font, width - 4),
                2, 0, Graphics.TOP | Graphics.LEFT);
        g.drawLine(0, rowHeight - 1, width, rowHeight - 1);
        // Slides the list by up to a full width as frame falls from FRAMES to 0; e.g. width 176
        // and frame 2 give 176 * 2 / 5 = 70 pixels.
        int shift = slide * width * frame / FRAMES;
        if (names.isEmpty()) {
            g.drawString("(kosong)", width / 2 + shift, rowHeight + 2,
                    Graphics.TOP | Graphics.HCENTER);
        }
        // Drawing starts at top and stops at the bottom of the screen.
        for (int i = top, y = rowHeight; i < names.size() && y < height; i++, y += rowHeight) {
            String name = (String) names.elementAt(i);
            if (i == index) {
                g.setColor(Theme.highlightColor);
                g.fillRect(shift, y, width, rowHeight);
            }
            int x = shift + 2;
            Image icon = name.endsWith("/") ? null : iconOf(name);
            g.setColor(Theme.markColor);
            if (icon != null) {
                g.drawImage(icon, x, y + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            } else if (name.endsWith("/")) {
                g.fillRect(x + 1, y + rowHeight / 2 - 5, 14, 10);
            }
            x += 18;
            // Marked rows keep markColor for their text.
            if (!marks.containsKey(name)) {
                g.setColor(Theme.textColor);
            }
            g.drawString(FileNames.fitToWidth(name, font, width - x - 2 + shift), x, y + 1,
                    Graphics.TOP | Graphics.LEFT);
        }
        if (menu != null) {
            int menuWidth = font.stringWidth(menu.getLabel());
            for (int i = 0; i < menuItems.length; i++) {
                menuWidth = Math.max(menuWidth, font.stringWidth(menuItems[i].getLabel()));
            }
            menuWidth += 8;
            int menuHeight = (menuItems.length + 1) * rowHeight + 4;
            // The menu slides up from the bottom: fully below the screen at frame FRAMES, fully
            // shown at 0.
            int y = height - menuHeight + menuHeight * frame / FRAMES;
            g.setColor(0x202020);
            g.fillRect(0, y, menuWidth, menuHeight);
            g.setColor(Theme.highlightColor);
            // Row 0 holds the menu label, so item i is drawn in row i + 1.
            g.fillRect(0, y + (menuIndex + 1) * rowHeight + 2, menuWidth, rowHeight);
            g.setColor(Theme.textColor);
            g.drawRect(0, y, menuWidth - 1, menuHeight - 1);
            g.drawString(menu.getLabel(), 4, y + 2, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < menuItems.length; i++) {
                g.drawString(menuItems[i].getLabel(), 4, y + (i + 1) * rowHeight + 3,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
