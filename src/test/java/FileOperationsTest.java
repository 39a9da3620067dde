/*
 * Drives the File menu as a user would on a folder holding a file and a non-empty subfolder: copy
 * and paste, a clashing second paste, rename, cut and paste back up, a paste with an empty
 * clipboard, a failing delete of the folder and a delete of the file, checking the disk after each
 * step.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class FileOperationsTest extends Phone
{
    static final byte [] DATA = { 1, 2, 3 };

    // Chooses Rename file 0, Cut 1, Copy 2, Paste 3 or Delete 4 from the "File" menu
    static void menu(int operation) throws Exception
    {
        command(app, "fileCommand");
        FileOperationsMenu menu = shown(FileOperationsMenu.class);
        menu.setSelectedIndex(operation, true);
        command(menu, "selectCommand");
    }

    static byte [] read(File dir, String name) throws Exception
    {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    @Test
    public void copyPasteRenameCutPasteAndDelete() throws Exception
    {
        File dir = folder("ops");
        new File(dir, "to").mkdir();
        new File(dir, "to/x").createNewFile();
        Files.write(new File(dir, "a.bin").toPath(), DATA);
        enter("ops");
        select("a.bin");
        menu(2);
        open("to/");
        menu(3);
        assertArrayEquals(DATA, read(dir, "to/a.bin"));
        // The copy's clipboard is still set and to/a.bin now exists, so this paste must end in an
        // alert.
        menu(3);
        shown(Alert.class);

        select("a.bin");
        menu(0);
        TextBox box = shown(TextBox.class);
        assertEquals("a.bin", box.getString());
        box.setString("b.bin");
        app.commandAction((Command) field(app, "okCommand"), box);
        assertTrue(entries().contains("b.bin"));
        select("b.bin");
        menu(1);
        open("../");
        menu(3);
        assertArrayEquals(DATA, read(dir, "b.bin"));
        // The cut removed the file from to/, leaving only x.
        assertArrayEquals(new String [] { "x" }, new File(dir, "to").list());
        assertNull(field(app, "clipboard"));
        // Paste with a cleared clipboard does nothing.
        menu(3);

        select("to/");
        // to/ still holds x, so deleting it fails with an alert.
        menu(4);
        shown(Alert.class);
        select("b.bin");
        menu(4);
        assertEquals(new HashSet<>(Arrays.asList("a.bin", "to")), new HashSet<>(Arrays.asList(dir.list())));
    }
}
