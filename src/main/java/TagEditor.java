/*
 * Presents ID3v1 and ID3v2 title, artist and album fields for one file, loaded through Id3Tags
 * when the form is built, plus three unchecked option boxes. Commands copy values between the two
 * tag versions, clear them, return to the owner, or hand the whole form to owner.saveTags. Another
 * command opens a FileBrowser, whose result comes back through onFileSelected into pickedFile. The
 * fields are public so the owner can read them directly.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class TagEditor
    extends Form
    implements CommandListener
{
    private Command cancelCommand =
        new Command("Cancel", Command.CANCEL, 0);
    private Command acceptCommand =
        new Command("Accept", Command.OK, 0);
    private Command id3v1ToV2Command =
        new Command("ID3v1->ID3v2", Command.OK, 1);
    private Command id3v2ToV1Command =
        new Command("ID3v2->ID3v1", Command.OK, 1);
    private Command clearCommand =
        new Command("Clear", Command.OK, 1);
    private Command albumArtCommand =
        new Command("Album art!!", Command.OK, 1);
    public TextField v1Title, v1Artist, v1Album,
                     v2Title, v2Artist, v2Album;
    public ChoiceGroup autocompleteChoice,
                       reviewChoice, errorCheckChoice;
    private AppContext owner;
    /**
     * Stays null until the browser returns; a cancelled browse also sets it to null.
     */
    public String pickedFile = null;

    public TagEditor(AppContext owner, String file)
    {
        super("Edit tags");
        
        this.owner = owner;

        this.addCommand(cancelCommand);
        this.addCommand(acceptCommand);
        this.addCommand(id3v1ToV2Command);
        this.addCommand(id3v2ToV1Command);
        this.addCommand(clearCommand);
        this.addCommand(albumArtCommand);
    
        this.setCommandListener(this);

        // loadV1 and loadV2 fill the same title, artist and album fields. Each set of TextFields
        // must therefore be built right after its own load, before the next load replaces the
        // values.
        Id3Tags id3tags = new Id3Tags(file, owner);

        id3tags.loadV1();

        this.append("ID3v1");
        // Each field accepts up to 250 characters of any input.
        this.append(v1Title = new TextField("Tittle :",
            id3tags.title, 250,
            TextField.ANY));
        this.append(v1Artist = new TextField("Artist :",
            id3tags.artist, 250,
            TextField.ANY));
        this.append(v1Album = new TextField("Album :",
            id3tags.album, 250,
            TextField.ANY));

        id3tags.loadV2();
        
        this.append("ID3v2");
        this.append(v2Title = new TextField("Tittle :",
            id3tags.title, 250,
            TextField.ANY));
        this.append(v2Artist = new TextField("Artist :",
            id3tags.artist, 250,
            TextField.ANY));
        this.append(v2Album = new TextField("Album :",
            id3tags.album, 250,
            TextField.ANY));

        // Each option is a single-item MULTIPLE group, so it acts as one checkbox; every flag
        // starts false.
        this.append(autocompleteChoice =
            new ChoiceGroup("",
                ChoiceGroup.MULTIPLE,
                new String [] { "Autocomplete" },
                null));
        autocompleteChoice.setSelectedFlags(
            new boolean [] { false });

        this.append(reviewChoice =
            new ChoiceGroup("",
                ChoiceGroup.MULTIPLE,
                new String [] { "Review" },
                null));
        reviewChoice.setSelectedFlags(
            new boolean [] { false });

        this.append(errorCheckChoice =
            new ChoiceGroup("",
                ChoiceGroup.MULTIPLE,
                new String [] {
                    "Check for error or incomplete" },
                null));
        errorCheckChoice.setSelectedFlags(
            new boolean [] { false });
    
        owner.display().setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == cancelCommand) {
            // Cancel discards edits by switching back to the owner without saving.
            owner.display().setCurrent(owner);
            return;
        } else if (c == id3v1ToV2Command) {
            // The copy replaces each target field with the whole source string, including an empty
            // one.
            v2Title.setString(v1Title.getString());
            v2Artist.setString(v1Artist.getString());
            v2Album.setString(v1Album.getString());
            return;
        } else if (c == id3v2ToV1Command) {
            v1Title.setString(v2Title.getString());
            v1Artist.setString(v2Artist.getString());
            v1Album.setString(v2Album.getString());
            return;
        } else if (c == clearCommand) {
            v1Title.setString("");
            v1Artist.setString("");
            v1Album.setString("");

            v2Title.setString("");
            v2Artist.setString("");
            v2Album.setString("");
            return;
        } else if (c == acceptCommand) {
            // The owner receives this form, with its fields and pickedFile; the display is not
            // changed here.
            owner.saveTags(this);            
            return;
        } else if (c == albumArtCommand) {
            // The browser makes itself the current screen, and control returns through
            // onFileSelected.
            new FileBrowser(owner.display(), this);
            return;
        }
    }

    /**
     * Called by FileBrowser with a full path, or with null on cancel; it restores this form and
     * records the choice.
     */
    public final void onFileSelected(String file)
    {
        owner.display().setCurrent(this);
        pickedFile = file;
    }
}
