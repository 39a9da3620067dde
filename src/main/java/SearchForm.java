import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SearchForm extends Form
        implements CommandListener
{
    private AppContext owner;
    private Command cancelCommand;
    private Command searchCommand;
    private TextField nameField;
    private TextField titleField;
    private TextField artistField;
    private TextField albumField;
    private ChoiceGroup optionsGroup;

    public SearchForm(AppContext parent)
    {
        super("Поиск");
        // Types 2 and 4 are Command.BACK and Command.OK, so the device places them as back and
        // confirm actions.
        cancelCommand = new Command("Отмена", 2, 0);
        searchCommand = new Command("Найти", 4, 0);
        owner = parent;
        addCommand(cancelCommand);
        addCommand(searchCommand);
        setCommandListener(this);
        // Fields start with the last search criteria kept in AppContext
        nameField = new TextField("Имя: ", parent.searchName, 255, 0);
        append(nameField);
        titleField = new TextField("Название: ", parent.searchTitle, 255, 0);
        append(titleField);
        artistField = new TextField("Исполнитель: ", parent.searchArtist, 255, 0);
        append(artistField);
        albumField = new TextField("Альбом: ", parent.searchAlbum, 255, 0);
        append(albumField);
        // Type 2 is ChoiceGroup.MULTIPLE, an independent checkbox; searchInResults needs at least
        // one element or the flag calls throw.
        optionsGroup = new ChoiceGroup("", 2,
            new String[]
            {
                "искать в результатах"
            }, null);
        append(optionsGroup);
        optionsGroup.setSelectedFlags(parent.searchInResults);
        // Constructing the form also shows it.
        parent.display().setCurrent(this);
    }

    public final void commandAction(Command command, Displayable d)
    {
        if (command == cancelCommand)
        {
            owner.display().setCurrent(owner);
            return;
        } else
        if (command == searchCommand)
        {
            // Criteria are stored before runSearch so it reads the new values; they also prefill
            // the next form within the 255-character field limit.
            AppContext.searchName = nameField.getString();
            AppContext.searchTitle = titleField.getString();
            AppContext.searchArtist = artistField.getString();
            AppContext.searchAlbum = albumField.getString();
            // Writes into the existing searchInResults array in place.
            optionsGroup.getSelectedFlags(AppContext.searchInResults);
            owner.runSearch();
            return;
        } else
        {
            return;
        }
    }
}
