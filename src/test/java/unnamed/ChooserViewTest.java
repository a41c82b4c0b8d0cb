/*
 * Drives ChooserView as file browser, folder picker and file picker over a phone tree written once
 * in @BeforeClass. Tests move the highlight by writing the view's index field directly, then press
 * FIRE through keyPressed or call commandAction, as the device would. They then read back the
 * listed names, the path, the selection and the last call the Recorder listener received. Covered:
 * folder-first sorted listings, type icons, Back stepping up to the menu, fallback from a missing
 * path, folder-only listings and handing over marked files.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.norvovik.powergrasp.PowerGrasp;

/**
 * Shares one phone tree and one running app across all tests, so every test starts from whatever
 * screen the previous one left.
 */
public class ChooserViewTest {
    /** Records what a ChooserView hands to its listener. */
    static class Recorder implements ChooserListener {
        Command command;
        String[] items;

        /**
         * Keeps only the latest call, so assertions see the most recent command and items.
         */
        public void handleItemCommand(Displayable view, Command command, String[] items) {
            this.command = command;
            this.items = items;
        }

        /**
         * Closing is not recorded; no test here checks it.
         */
        public void onDisplayClosed(Displayable closed) { }
    }

    @BeforeClass
    public static void phone() throws Exception {
        // Written in reverse alphabetical order so the sorted listing checked later proves the
        // view sorts. "sub/x.txt" also creates the folder sub.
        String[] names = {"f.txt", "e.gz", "d.tar.gz", "c.rar", "b.tar", "a.zip", "sub/x.txt"};
        for (int i = 0; i < names.length; i++) {
            // One byte each; only the names and types matter here.
            Phone.write("c:/t/" + names[i], new byte[1]);
        }
        Phone.start();
    }

    private static void key(ChooserView view, int action) {
        // getKeyCode maps the game action to this device's key code, so the press goes through the
        // view's own key handling.
        view.keyPressed(view.getKeyCode(action));
    }

    /** Highlights the item with this name and presses FIRE (or runs the command). */
    private static void on(ChooserView view, String name, Command command) {
        // The name must be listed. Otherwise indexOf gives -1 and the action runs with no valid
        // item.
        view.index = view.names.indexOf(name);
        if (command == null) {
            key(view, Canvas.FIRE);
        } else {
            view.commandAction(command, view);
        }
    }

    @Test
    public void browserListsByTypeAndBackAtTopReturnsToMenu() throws Exception {
        PowerGrasp app = Phone.start();
        FileListView menu = (FileListView) Phone.await(FileListView.class);
        menu.keyPressed(menu.getKeyCode(Canvas.FIRE));
        ChooserView browser = (ChooserView) Phone.await(ChooserView.class);
        assertSame(PowerGrasp.getFileBrowser(app), browser);
        // The root shows the two roots that Phone creates under its temporary folder.
        assertEquals(Arrays.asList(new String[] {"c:/", "e:/"}), browser.names);
        assertTrue(browser.isRoot());
        on(browser, "c:/", null);
        on(browser, "t/", null);
        assertEquals("/c:/t/", browser.getPath());
        // Folders come first with a trailing slash, then files by name.
        assertEquals(Arrays.asList(new String[] {"sub/", "a.zip", "b.tar", "c.rar", "d.tar.gz", "e.gz", "f.txt"}),
                browser.names);
        // icons follow the type order zip, rar, tar, tar.gz, gz; a tar.gz is not shown as gz
        String[] byType = {"a.zip", "c.rar", "b.tar", "d.tar.gz", "e.gz"};
        for (int i = 0; i < byType.length; i++) {
            // Each type in types must have an icon.
            assertNotNull(browser.types[i].icon);
            // The file name is the failure message, so a mismatch names the file whose icon is
            // wrong.
            assertSame(byType[i], browser.types[i].icon, browser.iconOf(byType[i]));
        }
        // A plain text file matches no type and gets no icon.
        assertNull(browser.iconOf("f.txt"));
        // Three Backs: /c:/t/ to /c:/, /c:/ to the root, and at the root back to the menu.
        for (int i = 0; i < 3; i++) {
            browser.commandAction(ChooserView.backCommand, browser);
        }
        assertTrue(Phone.await(FileListView.class) instanceof FileListView);
    }

    @Test
    public void folderChoosersRecordTheChoice() {
        Recorder recorder = new Recorder();
        // No Display is given; the picker is only loaded and driven, never shown.
        ChooserView picker = new ChooserView("Simpan ke", FileFilters.getFilters(), recorder, (Display) null);
        // A folder that does not exist makes load fall back to /c:/.
        picker.setPath("/c:/missing/");
        picker.load();
        assertEquals("/c:/", picker.getPath());
        picker.setPath("/");
        picker.load();
        // Choosing at the root selects nothing, yet the listener is still called with
        // chooseCommand.
        picker.commandAction(ChooserView.chooseCommand, picker);
        assertEquals(0, picker.getSelectedCount());
        assertSame(ChooserView.chooseCommand, recorder.command);
        picker.setPath("/c:/t/");
        picker.load();
        // Back keeps the folder just left highlighted; its selection name has no slash.
        picker.commandAction(ChooserView.backCommand, picker);
        assertEquals("/c:/", picker.getPath());
        assertEquals("t", picker.getSelectionName());
        on(picker, "t/", null);
        // Select on a file adds nothing in this folder picker, so the count stays 0.
        on(picker, "f.txt", ChooserView.selectCommand);
        assertEquals(0, picker.getSelectedCount());
        // Selecting a folder records its full path.
        on(picker, "sub/", ChooserView.selectCommand);
        assertEquals("/c:/t/sub/", picker.getSelectedPath());
        // Choose then gives a single selection, the current folder /c:/t/, not sub/.
        picker.commandAction(ChooserView.chooseCommand, picker);
        assertEquals(1, picker.getSelectedCount());
        assertEquals("/c:/t/", picker.getSelectedPath());

        // folders only: no files listed, "Ok" chooses the current folder
        ChooserView folders = new ChooserView("Pilih Folder", FileFilters.getDefault(), recorder, null,
                false, false, true, true);
        folders.setPath("/c:/t/");
        folders.load();
        // This constructor lists only folders, so a.zip to f.txt are left out.
        assertEquals(Arrays.asList(new String[] {"sub/"}), folders.names);
        // Ok hands over the current folder, as the listener's command and the selected path show.
        folders.commandAction(ChooserView.confirmCommand, folders);
        assertSame(ChooserView.confirmCommand, recorder.command);
        assertEquals("/c:/t/", folders.getSelectedPath());
    }

    @Test
    public void filePickerHandsMarkedFiles() {
        Recorder recorder = new Recorder();
        ChooserView picker = new ChooserView("Pilih File", FileFilters.getFilters(), recorder, null,
                true, true, true, false);
        // With folder mode off, marking a folder is ignored, which is why sub/ is missing from the
        // items below.
        picker.setFolderMode(false);
        picker.setPath("/c:/t/");
        picker.load();
        // Marks are given in the order sub/, f.txt, a.zip, but the items come back in listing
        // order.
        on(picker, "sub/", ChooserView.markCommand);
        on(picker, "f.txt", ChooserView.markCommand);
        on(picker, "a.zip", ChooserView.markCommand);
        // FIRE on an unmarked file hands over the marked files, not the highlighted b.tar.
        on(picker, "b.tar", null);
        assertSame(List.SELECT_COMMAND, recorder.command);
        assertEquals(Arrays.asList(new String[] {"/c:/t/a.zip", "/c:/t/f.txt"}), Arrays.asList(recorder.items));
        // with folder mode on, an unmarked highlighted folder is handed as it is
        picker.setFolderMode(true);
        // With folder mode on and nothing marked under the highlight, the highlighted folder
        // itself is handed over as the first item.
        on(picker, "sub/", ChooserView.selectCommand);
        assertEquals("/c:/t/sub/", recorder.items[0]);
    }
}
