/*
 * A Canvas file browser over the FileConnection roots. list fills entries for a folder, paint
 * draws them with the selected file's size and date, and keyPressed moves the selection or opens a
 * folder, the parent or an .mp3 in TagEditor. runSearch swaps entries for results, whose items are
 * whole paths instead of names in currentPath. File menu operations act on selectedPath, with a
 * cut or copied path held in clipboard until a paste into currentPath. saveTags takes the edited
 * fields back from TagEditor and writes both tag versions through Id3Tags.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class AppContext
    extends Canvas
    implements CommandListener
{
    // Search criteria, kept to prefill the next SearchForm
    public static String searchName = "";
    public static String searchTitle = "";
    public static String searchArtist = "";
    public static String searchAlbum = "";
    /**
     * One flag, read as searchInResults[0]: true filters the current results again instead of
     * scanning currentPath.
     */
    public static boolean [] searchInResults = new boolean[1];

    private Display display;
    private String currentPath;
    // The names in currentPath, or results: "../", then the paths the last search found
    private Vector entries;
    private Vector results = new Vector();
    /**
     * selected indexes entries; top is the first entry drawn, adjusted by paint so the selection
     * stays on screen.
     */
    private int selected, top;
    /**
     * clipboard is the full path a cut or copy picked; editedFile is the .mp3 last opened in
     * TagEditor, which saveTags writes.
     */
    private String clipboard, editedFile;
    /**
     * When true, a successful paste deletes the clipboard file and clears the clipboard.
     */
    private boolean clipboardCut;

    private Command fileCommand =
        new Command("File", Command.SCREEN, 0);
    private Command searchCommand =
        new Command("Search", Command.SCREEN, 1);
    private Command okCommand =
        new Command("Ok", Command.OK, 0);
    private Command cancelCommand =
        new Command("Cancel", Command.CANCEL, 0);

    public AppContext(Display display)
    {
        this.display = display;

        this.addCommand(fileCommand);
        this.addCommand(searchCommand);
        this.setCommandListener(this);

        list("/");
        display.setCurrent(this);
    }

    public Display display()
    {
        return display;
    }

    static FileConnection open(String path, int mode) throws IOException
    {
        return (FileConnection)Connector.open("file://" + path, mode);
    }

    /**
     * Reads the whole file into one array sized by fileSize; the caller closes fc.
     */
    static byte [] read(FileConnection fc) throws IOException
    {
        byte [] data = new byte[(int)fc.fileSize()];
        DataInputStream in = fc.openDataInputStream();
        in.readFully(data);
        in.close();
        return data;
    }

    void showError(Exception e)
    {
        // Making the browser current first makes it the screen the alert returns to when
        // dismissed.
        display.setCurrent(this);
        display.setCurrent(
            new Alert("Error", e.toString(), null, AlertType.ERROR));
    }

    // Folders end in "/"; at "/" the roots
    private static Enumeration listFolder(String path) throws IOException
    {
        if (path.equals("/"))
            return FileSystemRegistry.listRoots();

        FileConnection fc = open(path, Connector.READ);
        try {
            return fc.list("*", true);
        } finally {
            fc.close();
        }
    }

    /**
     * Keeps selected as it was, so refresh stays on the same row; navigation resets it to 0 first.
     * A listing failure shows an alert but keeps whatever entries were read.
     */
    private void list(String path)
    {
        currentPath = path;
        entries = new Vector();

        if (!path.equals("/"))
            entries.addElement("../");

        try {
            for (Enumeration e = listFolder(path); e.hasMoreElements();)
                entries.addElement(e.nextElement());
        } catch (Exception e) {
            showError(e);
        }

        select(selected);
    }

    private void select(int index)
    {
        // Clamps into range; on an empty list min gives -1 and max brings it back to 0, which
        // selectedPath guards against.
        selected = Math.max(0, Math.min(index, entries.size() - 1));
        repaint();
    }

    // null for "../" or an empty list
    private String selectedPath()
    {
        if (entries.size() == 0 || entries.elementAt(selected).equals("../"))
            return null;

        String entry = (String)entries.elementAt(selected);
        // Results already hold whole paths; folder entries are names relative to currentPath.
        return entries == results ? entry : currentPath + entry;
    }

    /**
     * Last path component without a trailing slash: "/c/ops/to/" gives "to", "/c/a.bin" gives
     * "a.bin".
     */
    private static String name(String path)
    {
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    protected void paint(Graphics g)
    {
        int width = getWidth(), height = getHeight();
        int line = BitmapFont.getGlyphHeight() + 1;
        // Two lines are reserved: the header with the path and the footer with file details.
        int rows = height / line - 2;

        BitmapFont.drawFrame(g, 0, 0, width, height);
        BitmapFont.drawText(g,
            entries == results ? "Results: " + currentPath : currentPath,
            3, 2);

        // Scrolls as little as needed: with rows 10, top 0 and selected 12 this gives max(0, 3) =
        // 3, so rows 3 to 12 show with the selection last; moving back to 1 gives max(1, -8) = 1.
        top = Math.max(Math.min(top, selected), selected - rows + 1);

        for (int i = top; i < entries.size() && i < top + rows; ++i) {
            int y = 2 + line * (i - top + 1);
            if (i == selected) {
                g.setColor(0xFFFFFF);
                g.fillRect(2, y, width - 4, line);
            }
            BitmapFont.drawText(g, (String)entries.elementAt(i), 3, y);
        }

        // Footer only for files, not folders, "../" or an empty list; a failure opening the file
        // just leaves it blank.
        String path = selectedPath();
        if (path != null && !path.endsWith("/")) {
            try {
                FileConnection fc = open(path, Connector.READ);
                Calendar date = Calendar.getInstance();
                // Calendar months count from 0, hence the +1 in day.month.year.
                date.setTime(new Date(fc.lastModified()));
                BitmapFont.drawText(g,
                    BitmapFont.formatSize(fc.fileSize()) + "  "
                    + BitmapFont.padToTwoDigits(date.get(Calendar.DAY_OF_MONTH), 2)
                    + "." + BitmapFont.padToTwoDigits(date.get(Calendar.MONTH) + 1, 2)
                    + "." + date.get(Calendar.YEAR),
                    3, height - line - 2);
                fc.close();
            } catch (Exception e) {}
        }
    }

    protected void keyPressed(int keyCode)
    {
        int action = getGameAction(keyCode);

        if (action == UP)
            select(selected - 1);
        else if (action == DOWN)
            select(selected + 1);
        else if (action == FIRE && entries.size() > 0)
            openEntry(selectedPath());
    }

    private void openEntry(String path)
    {
        // null means "../": from results it returns to the listing of currentPath; otherwise it
        // cuts the last folder, so for "/c/ops/" the slash before index 5 is at 2, giving "/c/",
        // and "/c/" becomes "/".
        if (path == null) {
            selected = 0;
            list(entries == results ? currentPath : currentPath.substring(
                0, currentPath.lastIndexOf('/', currentPath.length() - 2) + 1));
        } else if (path.endsWith("/")) {
            selected = 0;
            list(path);
        } else if (path.toLowerCase().endsWith(".mp3")) {
            editedFile = path;
            new TagEditor(this, path);
        }
    }

    public void commandAction(Command c, Displayable d)
    {
        // Ok comes only from the rename TextBox; Cancel and anything else return to the browser.
        if (c == fileCommand)
            new FileOperationsMenu(this);
        else if (c == searchCommand)
            new SearchForm(this);
        else if (c == okCommand)
            rename(((TextBox)d).getString());
        else
            display.setCurrent(this);
    }

    /**
     * Codes: 0 rename, 1 cut, 2 copy, 3 paste, 4 delete. Only delete, a completed paste and errors
     * reach refresh; rename waits for Ok, and cut or copy just record the path.
     */
    public void performFileOperation(int operation)
    {
        String path = selectedPath();

        try {
            // Paste is tested before the null check, so it works with "../" or nothing selected;
            // the target keeps the source's name in currentPath.
            if (operation == 3) {
                if (clipboard == null)
                    return;
                FileConnection fc = open(clipboard, Connector.READ);
                byte [] data = read(fc);
                fc.close();

                fc = open(currentPath + name(clipboard), Connector.READ_WRITE);
                // create throws when the name already exists, so pasting a copy twice into one
                // folder ends in an error alert instead of an overwrite.
                fc.create();
                OutputStream out = fc.openOutputStream();
                out.write(data);
                out.close();
                fc.close();

                // The source is deleted only after the copy is written; after a copy the clipboard
                // stays set for further pastes.
                if (clipboardCut) {
                    delete(clipboard);
                    clipboard = null;
                }
            } else if (path == null) {
                return;
            } else if (operation == 0) {
                TextBox box = new TextBox("Rename file", name(path),
                                          255, TextField.ANY);
                box.addCommand(okCommand);
                box.addCommand(cancelCommand);
                box.setCommandListener(this);
                display.setCurrent(box);
                return;
            } else if (operation == 4) {
                delete(path);
            } else {
                clipboard = path;
                clipboardCut = operation == 1;
                return;
            }
        } catch (Exception e) {
            showError(e);
        }

        refresh();
    }

    /**
     * Renames the entry still selected when Ok arrives, within its folder, and updates its results
     * slot so a results view keeps showing it.
     */
    private void rename(String name)
    {
        display.setCurrent(this);
        String path = selectedPath();

        try {
            FileConnection fc = open(path, Connector.READ_WRITE);
            fc.rename(name);
            fc.close();

            // For "/c/to/a.bin" renamed to "b.bin" the stored path becomes "/c/to/b.bin".
            int i = results.indexOf(path);
            if (i >= 0)
                results.setElementAt(
                    path.substring(0, path.lastIndexOf('/') + 1) + name, i);
        } catch (Exception e) {
            showError(e);
        }

        refresh();
    }

    private void delete(String path) throws IOException
    {
        FileConnection fc = open(path, Connector.READ_WRITE);
        fc.delete();
        fc.close();
        // Dropped from results too, so a results view lists no deleted paths.
        results.removeElement(path);
    }

    private void refresh()
    {
        // Results are not rescanned: select clamps the selection after removals and repaints.
        if (entries == results)
            select(selected);
        else
            list(currentPath);
    }

    public void runSearch()
    {
        display.setCurrent(this);

        Vector candidates = results;
        // A fresh scan collects every file under currentPath; index 0 holds "../" in both
        // candidate lists, which is why the loop starts at 1.
        if (!searchInResults[0]) {
            candidates = new Vector();
            candidates.addElement("../");
            try {
                collect(currentPath, candidates);
            } catch (Exception e) {
                showError(e);
            }
        }

        // results is replaced rather than filtered in place because candidates may be the old
        // results.
        results = new Vector();
        results.addElement("../");
        for (int i = 1; i < candidates.size(); ++i) {
            String path = (String)candidates.elementAt(i);
            if (matches(path))
                results.addElement(path);
        }

        entries = results;
        select(0);
    }

    private static void collect(String path, Vector files) throws IOException
    {
        // Recurses on names ending in "/", the folder marker in listings; files are added as full
        // paths.
        for (Enumeration e = listFolder(path); e.hasMoreElements();) {
            String entry = path + e.nextElement();
            if (entry.endsWith("/"))
                collect(entry, files);
            else
                files.addElement(entry);
        }
    }

    private boolean matches(String path)
    {
        if (!contains(name(path), searchName))
            return false;
        // Name-only searches never open the file; an empty criterion matches anything because
        // indexOf of "" is 0.
        if ((searchTitle + searchArtist + searchAlbum).length() == 0)
            return true;

        Id3Tags tags = new Id3Tags(path, this);
        // A file matches when either tag version meets all three criteria; v2 is read only when v1
        // fails.
        tags.loadV1();
        if (tagsMatch(tags))
            return true;
        tags.loadV2();
        return tagsMatch(tags);
    }

    private static boolean tagsMatch(Id3Tags tags)
    {
        return contains(tags.title, searchTitle)
            && contains(tags.artist, searchArtist)
            && contains(tags.album, searchAlbum);
    }

    private static boolean contains(String text, String part)
    {
        // Case-insensitive by upper-casing both sides with BitmapFont, so "ПЕСНЯ" finds "пеСНЯ
        // один.mp3" in the tests.
        return BitmapFont.toUpperCase(text).indexOf(
            BitmapFont.toUpperCase(part)) >= 0;
    }

    public void saveTags(TagEditor editor)
    {
        TextField [] fields = {
            editor.v1Title, editor.v1Artist, editor.v1Album,
            editor.v2Title, editor.v2Artist, editor.v2Album };

        // Autocomplete fills each empty field from its partner in the other version, index i from
        // (i + 3) % 6: v1 title 0 from v2 title 3, v2 artist 4 from v1 artist 1. The v1 fields are
        // filled first.
        if (editor.autocompleteChoice.isSelected(0))
            for (int i = 0; i < 6; ++i)
                if (fields[i].getString().length() == 0)
                    fields[i].setString(fields[(i + 3) % 6].getString());

        Id3Tags tags = new Id3Tags(editedFile, this);
        try {
            for (int i = 0; i < 6; ++i) {
                String text = fields[i].getString();
                // With error checking on, nothing is written if any field is empty or a v1 text
                // exceeds 30 Cp1251 bytes, the width saveV1 keeps; autocomplete has already run.
                if (editor.errorCheckChoice.isSelected(0) && (text.length() == 0
                    || i < 3 && text.getBytes("Cp1251").length > 30)) {
                    display.setCurrent(new Alert("Error",
                        "Empty or too long: " + (i < 3 ? "ID3v1 " : "ID3v2 ")
                        + fields[i].getLabel(), null, AlertType.ERROR));
                    return;
                }
            }

            // v1 is written first, so the block it appends or rewrites at the end is part of the
            // data saveV2 copies after the new tag.
            tags.title = fields[0].getString();
            tags.artist = fields[1].getString();
            tags.album = fields[2].getString();
            tags.saveV1();

            tags.title = fields[3].getString();
            tags.artist = fields[4].getString();
            tags.album = fields[5].getString();
            tags.saveV2(editor.pickedFile);
        } catch (Exception e) {
            showError(e);
            return;
        }

        // Review reopens the editor on the saved file so the written tags show.
        if (editor.reviewChoice.isSelected(0))
            new TagEditor(this, editedFile);
        else
            display.setCurrent(this);
    }
}
