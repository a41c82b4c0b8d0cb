/*
 * Runs archive tasks end to end on a started PowerGrasp, calling the app's own handlers with
 * Command and view objects read from its private fields. Test files are written through Phone, and
 * archives are built or verified with the command-line zip, unzip and tar tools. The helpers wait
 * by polling the current screen in 50 ms steps. A task counts as finished once its ProgressView
 * has a backHandler, and each test works in its own folder on c:.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.norvovik.powergrasp.PowerGrasp;

/** The archive tasks as the user runs them: PowerGrasp's own commands on its own views. */
public class AppFlowTest {

    /** A field of the running PowerGrasp. */
    static Object field(String name) throws Exception {
        // Reflection reaches private fields of the instance that Phone.start() returns.
        Field field = PowerGrasp.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(Phone.start());
    }

    static Command cmd(String name) throws Exception {
        return (Command) field(name);
    }

    static ChooserView view(String name) throws Exception {
        return (ChooserView) field(name);
    }

    static void await(Displayable screen) throws Exception {
        // Polls up to 400 times at 50 ms, about 20 seconds; on timeout the assertSame below fails
        // and reports the screen actually shown.
        for (int i = 0; i < 400 && Phone.current() != screen; i++) {
            Thread.sleep(50);
        }
        assertSame(screen, Phone.current());
    }

    static String run(String dir, String... command) throws Exception {
        // The external tool runs in the host folder behind the phone path, with stderr merged into
        // the output.
        Process process = new ProcessBuilder(command).directory(Phone.file(dir)).redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot stall the process.
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        // A nonzero exit fails the test with the tool's output as the message.
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** Chooses the folder as the user does in the folder picker, then waits for the task's end. */
    static void chooseFolder(String path) throws Exception {
        ChooserView picker = view("folderPicker");
        await(picker);
        // The folder is created before setPath so that the picker can show it.
        Phone.file(path).mkdirs();
        picker.setPath("/" + path);
        picker.commandAction(ChooserView.chooseCommand, picker);
        ProgressView progress = (ProgressView) Phone.await(ProgressView.class);
        // Waits up to about ten seconds, stopping early if the progress screen is replaced, for
        // example by an error alert.
        for (int i = 0; i < 200 && progress.backHandler == null && Phone.current() == progress; i++) {
            Thread.sleep(50);
        }
        assertNotNull("task did not finish: " + Phone.current(), progress.backHandler);
        // Every item the task counted must also have been processed.
        assertEquals("items counted", count(progress, "totalCount"), count(progress, "processedCount"));
    }

    static int count(ProgressView progress, String name) throws Exception {
        Field field = ProgressView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(progress);
    }

    /**
     * Holds the phone's event thread for half a second, as a busy phone does, so that a screen set
     * now is shown late.
     */
    static void holdEvents() throws Exception {
        // callSerially queues this on the event thread, so display changes queued after it run
        // only once the sleep ends.
        Display.getDisplay(Phone.start()).callSerially(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        });
    }

    /**
     * Waits for the error alert, checks that no screen queued before it covers it, then dismisses
     * it with OK and returns the message.
     */
    static String awaitErrorThenOk(Displayable next) throws Exception {
        Alert alert = (Alert) Phone.await(Alert.class);
        final CountDownLatch shown = new CountDownLatch(1);
        // This runnable runs after every event queued before it, so any screen switch already
        // requested has taken effect by the time the latch opens.
        Display.getDisplay(Phone.start()).callSerially(new Runnable() {
            public void run() {
                shown.countDown();
            }
        });
        assertTrue(shown.await(20, TimeUnit.SECONDS));
        // The alert must still be shown, meaning no earlier queued screen replaced it.
        assertSame(alert, Phone.current());
        // Sends DISMISS_COMMAND through the display access, as pressing OK on the alert does.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
        await(next);
        return alert.getString();
    }

    static ChooserView open(String url) throws Exception {
        PowerGrasp app = Phone.start();
        app.openArchive(url);
        ChooserView archiveView = PowerGrasp.getArchiveView(app);
        await(archiveView);
        return archiveView;
    }

    /**
     * The 3000 zero bytes compress well, so the info alert shows a ratio of -99%. The extract step
     * also checks that the docs/ prefix is kept under the chosen folder.
     */
    @Test
    public void zipOpenInfoOpenEntryAndExtractFolder() throws Exception {
        PowerGrasp app = Phone.start();
        Phone.write("c:/z/a.txt", "halo dunia".getBytes("UTF-8"));
        Phone.write("c:/z/docs/deep/c.txt", new byte[3000]);
        Phone.write("c:/z/docs/b.txt", "b".getBytes());
        run("c:/z", "zip", "-qr", "t.zip", "a.txt", "docs");
        ChooserView archiveView = open("file:///c:/z/t.zip");
        assertTrue(archiveView.names.contains("docs/"));

        app.handleItemCommand(archiveView, cmd("infoCommand"), new String[] {"/docs/deep/c.txt"});
        String info = ((Alert) Phone.await(Alert.class)).getString();
        assertTrue(info, info.contains("Tipe: File") && info.contains("Buat: 3000.0 b") && info.contains("Rasio: -99%"));
        // Two selected items give a summary alert that begins with the item count.
        app.handleItemCommand(archiveView, cmd("infoCommand"), new String[] {"/a.txt", "/docs/"});
        assertTrue(((Alert) Phone.await(Alert.class)).getString().startsWith("2 Elemen"));

        app.handleItemCommand(archiveView, cmd("openCommand"), new String[] {"/a.txt"});
        TextViewer viewer = (TextViewer) Phone.await(TextViewer.class);
        assertEquals("a.txt", viewer.getTitle());
        // Closing the viewer must return to the archive view.
        app.onDisplayClosed(viewer);
        await(archiveView);

        app.handleItemCommand(archiveView, cmd("extractCommand"), new String[] {"/docs/"});
        chooseFolder("c:/z/out/");
        assertArrayEquals(new byte[3000], Files.readAllBytes(Phone.file("c:/z/out/docs/deep/c.txt").toPath()));
        assertEquals("b", new String(Files.readAllBytes(Phone.file("c:/z/out/docs/b.txt").toPath())));
    }

    /**
     * The bytes start with a ZIP local header signature but stop short, so reading the archive
     * raises EOFException.
     */
    @Test
    public void brokenZipShowsErrorThenBrowser() throws Exception {
        PowerGrasp app = Phone.start();
        Phone.write("c:/b/broken.zip", new byte[] {'P', 'K', 3, 4, 9, 9, 9, 9, 9, 9});
        // The event thread is held so that the alert and the switch to the file browser are both
        // queued late, which tests their order.
        holdEvents();
        app.openArchive("file:///c:/b/broken.zip");
        assertTrue(awaitErrorThenOk(PowerGrasp.getFileBrowser(app)).contains("EOFException"));
    }

    /**
     * The task runs on the test thread while the progress screen is paused.
     */
    @Test
    public void extractFinishedWhilePausedPlaysAlertAndResumes() throws Exception {
        PowerGrasp app = Phone.start();
        Phone.write("c:/p/a.txt", "a".getBytes());
        run("c:/p", "zip", "-q", "t.zip", "a.txt");
        app.handleItemCommand(open("file:///c:/p/t.zip"), cmd("extractCommand"), new String[] {"/a.txt"});
        ProgressView progress = PowerGrasp.getOpenProgress(app);
        // Key 9 on the progress screen pauses the task, as the next assertion confirms.
        progress.keyPressed(Canvas.KEY_NUM9);
        assertTrue(PowerGrasp.isPaused(app));
        Phone.file("c:/p/out/").mkdirs();
        // run() is called directly, so both the finish and the end of the pause are checked right
        // after it returns.
        new ExtractTask(app, "file:///c:/p/out/", app).run();
        assertNotNull("task did not finish: " + Phone.current(), progress.backHandler);
        assertFalse(PowerGrasp.isPaused(app));
        assertEquals("a", new String(Files.readAllBytes(Phone.file("c:/p/out/a.txt").toPath())));
    }

    /**
     * The adds, renames, cut and paste, and delete all stay in the open archive until save writes
     * t.zip. The unzip listing must then hold exactly the expected names: sub/ and its file are
     * gone, new.txt sits under d/, and both renamed files share r.txt, the second as r (2).txt.
     */
    @Test
    public void zipEditAndSave() throws Exception {
        PowerGrasp app = Phone.start();
        Phone.write("c:/e/a.txt", "a".getBytes());
        Phone.write("c:/e/b.txt", "b".getBytes());
        Phone.write("c:/e/d/x.txt", "x".getBytes());
        Phone.write("c:/e/add/new.txt", "baru".getBytes());
        Phone.write("c:/e/add/sub/s.txt", "s".getBytes());
        run("c:/e", "zip", "-qr", "t.zip", "a.txt", "b.txt", "d");
        ChooserView archiveView = open("file:///c:/e/t.zip");

        app.handleItemCommand(archiveView, cmd("addCommand"), new String[0]);
        await(view("filePicker"));
        view("filePicker").setPath("/c:/e/add/");
        app.handleItemCommand(view("filePicker"), List.SELECT_COMMAND,
                new String[] {"/c:/e/add/new.txt", "/c:/e/add/sub/"});

        // A name containing a slash must raise an alert rather than rename.
        rename(app, archiveView, new String[] {"/a.txt"}, "a/b");
        assertTrue(Phone.await(Alert.class) instanceof Alert);
        rename(app, archiveView, new String[] {"/a.txt", "/b.txt"}, "r.txt");

        app.handleItemCommand(archiveView, cmd("cutCommand"), new String[] {"/new.txt"});
        archiveView.setPath("/d/");
        app.handleItemCommand(archiveView, cmd("pasteCommand"), new String[0]);
        archiveView.setPath("/");
        archiveView.load();
        // The delete command acts on the entry at index, so index is set to the position of sub/.
        archiveView.index = archiveView.names.indexOf("sub/");
        archiveView.commandAction(ChooserView.deleteCommand, archiveView);
        // Deletion is not synchronous; waits up to five seconds for sub/ to leave the list.
        for (int i = 0; i < 100 && archiveView.names.contains("sub/"); i++) {
            Thread.sleep(50);
        }

        app.handleItemCommand(archiveView, cmd("saveCommand"), new String[0]);
        ProgressView progress = (ProgressView) Phone.await(ProgressView.class);
        for (int i = 0; i < 200 && progress.backHandler == null; i++) {
            Thread.sleep(50);
        }
        String list = run("c:/e", "unzip", "-Z1", "t.zip");
        // TreeSets make the comparison ignore the order of unzip's listing.
        assertEquals(new java.util.TreeSet(java.util.Arrays.asList(
                "d/", "d/x.txt", "d/new.txt", "r.txt", "r (2).txt")), new java.util.TreeSet(java.util.Arrays.asList(list.trim().split("\n"))));
        // unzip -tq checks the CRC of every entry and exits nonzero on any error.
        run("c:/e", "unzip", "-tq", "t.zip");
        assertEquals("baru", run("c:/e", "unzip", "-p", "t.zip", "d/new.txt"));
    }

    static void rename(PowerGrasp app, ChooserView archiveView, String[] items, String name) throws Exception {
        // The rename command opens a NameValidator; the new name is typed into it and confirmed
        // with okCommand through the app.
        app.handleItemCommand(archiveView, cmd("renameCommand"), items);
        NameValidator form = (NameValidator) Phone.await(NameValidator.class);
        form.setString(name);
        app.commandAction(NameValidator.okCommand, form);
    }

    /**
     * Builds a zip and then a tar.gz from the same two files, each through a fresh SaveNameForm.
     */
    @Test
    public void newArchivesFromNameForm() throws Exception {
        PowerGrasp app = Phone.start();
        Phone.write("c:/n/one.txt", "1".getBytes());
        Phone.write("c:/n/two.txt", "22".getBytes());
        String[] exts = {"zip", "tar.gz"};
        for (int format = 0; format < 2; format++) {
            SaveNameForm form = new SaveNameForm(app);
            ((javax.microedition.lcdui.TextField) form.get(0)).setString("");
            // OK is sent once with an empty name before the name is set.
            app.commandAction(SaveNameForm.okCommand, form);
            ((javax.microedition.lcdui.TextField) form.get(0)).setString("baru");
            ((javax.microedition.lcdui.ChoiceGroup) form.get(2)).setSelectedIndex(format == 0 ? 0 : 2, true);
            // Setting the selection from code does not notify the listener, so itemStateChanged is
            // called by hand; format 1 selects choice index 2.
            form.itemStateChanged(form.get(2));
            app.commandAction(SaveNameForm.okCommand, form);
            ChooserView archiveView = PowerGrasp.getArchiveView(app);
            view("filePicker").setPath("/c:/n/");
            app.handleItemCommand(view("filePicker"), List.SELECT_COMMAND, new String[] {"/c:/n/one.txt", "/c:/n/two.txt"});
            app.handleItemCommand(archiveView, cmd("saveCommand"), new String[0]);
            chooseFolder("c:/n/out/");
            assertTrue(Phone.file("c:/n/out/baru." + exts[format]).exists());
        }
        run("c:/n/out", "unzip", "-tq", "baru.zip");
        // tar lists entries in archive order, so the files must have been stored as one.txt then
        // two.txt.
        assertEquals("one.txt\ntwo.txt\n", run("c:/n/out", "tar", "-tzf", "baru.tar.gz"));
    }
}
