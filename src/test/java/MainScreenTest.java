/*
 * Checks browsing from the roots into a folder and back up, and that painting draws the first
 * entry.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MainScreenTest extends Phone
{
    @Test
    public void startListsRootsBrowsesAFolderAndBackAndPaints() throws Exception
    {
        File dir = folder("main");
        new File(dir, "sub").mkdir();
        new File(dir, "é.txt").createNewFile();
        start();
        assertEquals(Collections.list(FileSystemRegistry.listRoots()), entries());

        enter("main");
        assertEquals("../", entries().get(0));
        assertEquals(new HashSet<>(Arrays.asList("../", "é.txt", "sub/")), new HashSet<>(entries()));
        Image image = Image.createImage(app.getWidth(), app.getHeight());
        app.paint(image.getGraphics());
        // Samples a row just below the header, as wide as "../", and expects at least one black
        // pixel.
        int [] row = new int[BitmapFont.measureWidth("../")];
        image.getRGB(row, 0, row.length, 3, BitmapFont.getGlyphHeight() + 10, row.length, 1);
        assertTrue(Arrays.stream(row).anyMatch(p -> (p & 0xFFFFFF) == 0));
        open("../");
        // Two climbs from c/main reach the roots, which have no "../".
        open("../");
        assertFalse(entries().contains("../"));
    }
}
