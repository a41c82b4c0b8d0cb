/*
 * Starts the app through Phone and checks that its first screen is a FileListView the emulator has
 * already painted. It also checks that DOWN moves the selection around four entries and wraps, and
 * that FIRE on the entry at index 2 opens a SettingsForm.
 */
package com.norvovik.powergrasp;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import unnamed.FileListView;
import unnamed.Phone;
import unnamed.SettingsForm;

public class StartTest {
    @Test
    public void startShowsMainMenu() throws Exception {
        PowerGrasp app = Phone.start();
        assertTrue(Phone.await(FileListView.class) instanceof FileListView);
        FileListView menu = (FileListView) Phone.current();
        // painted without a key press: the emulator drops a paint made before startApp
        J2SEDeviceDisplay screen = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        // Polls up to 100 times at 50 ms, about five seconds, until the emulator has a display
        // image.
        for (int i = 0; i < 100 && screen.getDisplayImage() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(screen.getDisplayImage());
        assertEquals(0, menu.selectedIndex);
        // four items: DOWN walks 1, 2, 3 and wraps to 0
        int down = menu.getKeyCode(Canvas.DOWN);
        for (int i = 1; i <= 4; i++) {
            menu.keyPressed(down);
            assertEquals(i % 4, menu.selectedIndex);
        }
        // The loop ends back at index 0, so two more presses select index 2 before FIRE.
        menu.keyPressed(down);
        menu.keyPressed(down);
        menu.keyPressed(menu.getKeyCode(Canvas.FIRE));
        assertTrue(Phone.await(SettingsForm.class) instanceof SettingsForm);
    }
}
