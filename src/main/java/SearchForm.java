/*
 * Shows a search form whose four text fields and one checkbox are pre-filled from static criteria
 * in AppContext, and displays itself as soon as it is built. On the search command it writes the
 * edited values back into those statics and then calls owner.runSearch(). On cancel it returns to
 * the owner's screen and leaves the stored criteria unchanged.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SearchForm extends Form
        implements CommandListener
{
    /**
     * Parent screen, used for its display, as the screen to return to, and to start the search.
     */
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
        cancelCommand = new Command("Отмена", Command.BACK, 0);
        searchCommand = new Command("Найти", Command.OK, 0);
        owner = parent;
        addCommand(cancelCommand);
        addCommand(searchCommand);
        setCommandListener(this);
        // Fields start with the last search criteria kept in AppContext
        nameField = new TextField("Имя: ", AppContext.searchName, 255, TextField.ANY);
        append(nameField);
        titleField = new TextField("Название: ", AppContext.searchTitle, 255, TextField.ANY);
        append(titleField);
        artistField = new TextField("Исполнитель: ", AppContext.searchArtist, 255, TextField.ANY);
        append(artistField);
        albumField = new TextField("Альбом: ", AppContext.searchAlbum, 255, TextField.ANY);
        append(albumField);
        // searchInResults needs at least one element or the flag calls throw.
        optionsGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE,
            new String[]
            {
                "искать в результатах"
            }, null);
        append(optionsGroup);
        optionsGroup.setSelectedFlags(AppContext.searchInResults);
        // Construction alone puts this form on screen, so callers need only create it.
        parent.display().setCurrent(this);
    }

    public final void commandAction(Command command, Displayable d)
    {
        if (command == cancelCommand)
        {
            // Edits are discarded here, so the next form opens with the previously saved criteria.
            owner.display().setCurrent(owner);
            return;
        } else
        if (command == searchCommand)
        {
            // Every criterion is saved before runSearch, which is called without arguments.
            AppContext.searchName = nameField.getString();
            AppContext.searchTitle = titleField.getString();
            AppContext.searchArtist = artistField.getString();
            AppContext.searchAlbum = albumField.getString();
            // Fills the shared searchInResults array in place rather than replacing it.
            optionsGroup.getSelectedFlags(AppContext.searchInResults);
            owner.runSearch();
            return;
        } else
        {
            // Any other command is ignored.
            return;
        }
    }
}
