/*
 * Runs the GZIP flows end to end through the app's own command handlers. A random 70000-byte file
 * is chosen after Back on the name form, gzipped into a new folder, and the result is checked for
 * its header name and modification time and by the system gzip tool. A .gz made by gzip -9 is then
 * picked in the file browser and un-gzipped to another folder. A .gz file that holds plain text
 * must show an error and leave its target folder empty.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.Random;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;

import com.norvovik.powergrasp.PowerGrasp;

/** GZIP a file from the name form, and un-gzip a .gz chosen in the file browser. */
public class GzipFlowTest {

    @Test
    public void gzipFromNameFormThenUngzip() throws Exception {
        PowerGrasp app = Phone.start();
        byte[] data = new byte[70000];
        new Random(1).nextBytes(data);
        // Random bytes barely compress; the text prefix gives the start a little repetition.
        System.arraycopy("teks teks teks ".getBytes(), 0, data, 0, 15);
        Phone.write("c:/g/a.bin", data);

        SaveNameForm form = new SaveNameForm(app);
        // As this test drives it, Back on the name form leads to the file picker.
        app.commandAction(SaveNameForm.backCommand, form);
        AppFlowTest.await(AppFlowTest.view("filePicker"));
        // Hands over the file path as the picker's SELECT would.
        app.handleItemCommand(AppFlowTest.view("filePicker"), List.SELECT_COMMAND, new String[] {"/c:/g/a.bin"});
        AppFlowTest.chooseFolder("c:/g/out/");
        byte[] gz = Files.readAllBytes(Phone.file("c:/g/out/a.bin.gz").toPath());
        // After the ten-byte gzip header comes the stored name, here the five bytes of "a.bin".
        assertEquals("a.bin", new String(gz, 10, 5));
        // Bytes 4 to 7 of the gzip header hold the modification time in seconds, little-endian; it
        // must be within two minutes of now.
        long mtime = (gz[4] & 0xff) | (gz[5] & 0xff) << 8 | (gz[6] & 0xff) << 16 | (long) (gz[7] & 0xff) << 24;
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - mtime) < 120);
        // gzip -t checks the file, then -d restores a.bin, which must equal the input.
        AppFlowTest.run("c:/g/out", "gzip", "-t", "a.bin.gz");
        AppFlowTest.run("c:/g/out", "gzip", "-d", "a.bin.gz");
        assertArrayEquals(data, Files.readAllBytes(Phone.file("c:/g/out/a.bin").toPath()));

        Phone.write("c:/g/b.bin", data);
        // gzip -9 replaces b.bin with b.bin.gz.
        AppFlowTest.run("c:/g", "gzip", "-9", "b.bin");
        // Selecting a .gz in the browser starts un-gzip, which then asks for a target folder.
        app.handleItemCommand(PowerGrasp.getFileBrowser(app), List.SELECT_COMMAND, new String[] {"/c:/g/b.bin.gz"});
        AppFlowTest.chooseFolder("c:/g/un/");
        assertArrayEquals(data, Files.readAllBytes(Phone.file("c:/g/un/b.bin").toPath()));
    }

    @Test
    public void notGzipDataShowsErrorAndLeavesNoOutput() throws Exception {
        PowerGrasp app = Phone.start();
        Phone.write("c:/g/c.gz", "bukan gzip".getBytes());
        Phone.file("c:/g/bad/").mkdirs();
        // The .gz name alone sends the file down the un-gzip path, although its content is not
        // gzip.
        app.handleItemCommand(PowerGrasp.getFileBrowser(app), List.SELECT_COMMAND, new String[] {"/c:/g/c.gz"});
        ChooserView picker = AppFlowTest.view("folderPicker");
        AppFlowTest.await(picker);
        picker.setPath("/c:/g/bad/");
        AppFlowTest.holdEvents();
        app.handleItemCommand(picker, ChooserView.chooseCommand, new String[0]);
        // The error is shown over the file list view; the app's message text is matched as it
        // stands.
        String error = AppFlowTest.awaitErrorThenOk((Displayable) AppFlowTest.field("fileListView"));
        assertTrue(error.contains("Stream contains unindetified data"));
        // The target folder was made empty beforehand and must stay empty.
        assertEquals(0, Phone.file("c:/g/bad/").list().length);
    }
}
