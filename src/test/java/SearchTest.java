/*
 * Runs name and tag searches through SearchForm over a folder with a nested text file and two
 * tagged .mp3 files.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SearchTest extends Phone
{
    /**
     * Sets whether to search within results, fills name and artist, submits, and returns the new
     * entries as text.
     */
    static String search(String name, String artist, boolean inResults) throws Exception
    {
        AppContext.searchInResults[0] = inResults;
        command(app, "searchCommand");
        SearchForm form = shown(SearchForm.class);
        ((TextField) field(form, "nameField")).setString(name);
        ((TextField) field(form, "artistField")).setString(artist);
        command(form, "searchCommand");
        return entries().toString();
    }

    @Test
    public void searchesNamesAndTagsBelowTheFolderAndInResults() throws Exception
    {
        File dir = folder("search");
        new File(dir, "sub").mkdir();
        new File(dir, "sub/Песня Два.txt").createNewFile();
        // mp3 writes song.mp3 each time, so the first is renamed before the second is made.
        TagEditorTest.mp3(dir, "", "TPE1", "Beatles").renameTo(new File(dir, "пеСНЯ один.mp3"));
        TagEditorTest.mp3(dir, "", "TPE1", "Queen");
        enter("search");

        // A case-insensitive Cyrillic match in the subfolder and at the top: two paths plus "../".
        assertEquals(3, search("ПЕСНЯ", "", false).split(",").length);
        // Within those results only the .mp3 name contains MP3.
        assertEquals("[../, /c/search/пеСНЯ один.mp3]", search("MP3", "", true));
        // queen is found only in the v2 TPE1 frame, since neither file has a v1 block.
        assertEquals("[../, /c/search/song.mp3]", search("", "queen", false));
    }
}
