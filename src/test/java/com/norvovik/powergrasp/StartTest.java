package com.norvovik.powergrasp;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.FileListView;
import unnamed.Phone;
import unnamed.SettingsForm;

public class StartTest {
    @Test
    public void startShowsMainMenu() throws Exception {
        PowerGrasp app = Phone.start();
        assertTrue(Phone.await(FileListView.class) instanceof FileListView);
        FileListView menu = (FileListView) Phone.current();
        assertEquals(0, menu.selectedIndex);
        // four items: DOWN walks 1, 2, 3 and wraps to 0
        int down = menu.getKeyCode(Canvas.DOWN);
        for (int i = 1; i <= 4; i++) {
            menu.keyPressed(down);
            assertEquals(i % 4, menu.selectedIndex);
        }
        menu.keyPressed(down);
        menu.keyPressed(down);
        menu.keyPressed(menu.getKeyCode(Canvas.FIRE));
        assertTrue(Phone.await(SettingsForm.class) instanceof SettingsForm);
    }
}
