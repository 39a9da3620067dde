import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class TagEditorTest extends Phone
{
    static final byte [] AUDIO = { (byte) 0xFF, (byte) 0xFB, 0, 1, 2, 3 };

    // Writes song.mp3: an ID3v2.3 tag of short UTF-8 text frames (id, text, ...), the audio, then v1
    static File mp3(File dir, String v1, String... frames) throws Exception
    {
        String tag = "";
        for (int i = 0; i < frames.length; i += 2) {
            String text = new String(frames[i + 1].getBytes("UTF-8"), "ISO-8859-1");
            tag += frames[i] + "\0\0\0" + (char) (text.length() + 1) + "\0\0\3" + text;
        }
        tag = "ID3\3\0\0\0\0" + (char) (tag.length() >> 7) + (char) (tag.length() & 127) + tag;
        File mp3 = new File(dir, "song.mp3");
        Files.write(mp3.toPath(), (tag + new String(AUDIO, "ISO-8859-1")).getBytes("ISO-8859-1"));
        Files.write(mp3.toPath(), v1.getBytes("Cp1251"), StandardOpenOption.APPEND);
        return mp3;
    }

    // Opens song.mp3 from the main screen: the editor's six fields
    static String openSong(String folder) throws Exception
    {
        enter(folder);
        open("song.mp3");
        TagEditor e = shown(TagEditor.class);
        return Stream.of(e.v1Title, e.v1Artist, e.v1Album, e.v2Title, e.v2Artist, e.v2Album)
            .map(TextField::getString).collect(Collectors.toList()).toString();
    }

    @Test
    public void showsBothTagsAndAcceptWritesThemWithThePickedArt() throws Exception
    {
        File dir = folder("tags");
        String v1 = String.format("TAG%-30s%-30s%-30s1999%30s", "Title1", "Artist1", "Album1", "x") + "\u0011";
        File mp3 = mp3(dir, v1, "TIT2", "Title2", "TPE1", "Artist2", "TALB", "Album2", "TYER", "1999");
        Files.write(new File(dir, "cover.png").toPath(), new byte [] { 7, 8, 9 });
        assertEquals("[Title1, Artist1, Album1, Title2, Artist2, Album2]", openSong("tags"));

        TagEditor editor = shown(TagEditor.class);
        editor.v1Title.setString("Привет");
        editor.v2Artist.setString("Ёлка");
        FileBrowser browser = new FileBrowser(app.display(), editor);
        for (String name : new String [] { "c/", "tags/", "cover.png" }) {
            List list = (List) field(browser, "fileList");
            for (int i = 0; i < list.size(); ++i)
                list.setSelectedIndex(i, list.getString(i).equals(name));
            command(browser, "selectCommand");
        }
        command(editor, "acceptCommand");
        assertEquals("[Привет, Artist1, Album1, Title2, Ёлка, Album2]", openSong("tags"));

        byte [] data = Files.readAllBytes(mp3.toPath());
        assertArrayEquals(AUDIO, Arrays.copyOfRange(data, data.length - 128 - AUDIO.length, data.length - 128));
        assertEquals(v1.substring(93), new String(data, data.length - 35, 35));
        String tag = new String(data, "ISO-8859-1");
        assertTrue(tag.contains("TYER") && !tag.contains("Artist2"));
        assertTrue(tag.contains("APIC\0\0\0\u0010\0\0\0image/png\0\3\0\7\u0008\u0009"));
    }

    @Test
    public void untaggedFileOpensEmptyAndIsCheckedAndAutocompleted() throws Exception
    {
        File mp3 = new File(folder("bare"), "song.mp3");
        Files.write(mp3.toPath(), AUDIO);
        assertEquals("[, , , , , ]", openSong("bare"));

        TagEditor editor = shown(TagEditor.class);
        editor.v1Title.setString("T");
        editor.v1Artist.setString("A");
        editor.v1Album.setString("B");
        editor.errorCheckChoice.setSelectedIndex(0, true);
        command(editor, "acceptCommand");
        shown(Alert.class);
        assertArrayEquals(AUDIO, Files.readAllBytes(mp3.toPath()));

        editor.autocompleteChoice.setSelectedIndex(0, true);
        command(editor, "acceptCommand");
        assertEquals("[T, A, B, T, A, B]", openSong("bare"));
    }
}
