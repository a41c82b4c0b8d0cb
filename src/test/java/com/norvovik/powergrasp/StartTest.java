package com.norvovik.powergrasp;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.FileListView;
import unnamed.Phone;

public class StartTest {
    @Test
    public void startShowsMainMenu() throws Exception {
        PowerGrasp app = Phone.start();
        assertTrue(Phone.await(FileListView.class) instanceof FileListView);
        FileListView menu = (FileListView) Phone.current();
        assertEquals(0, menu.selectedIndex);
    }
}
