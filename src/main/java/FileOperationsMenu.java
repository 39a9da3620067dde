/*
 * Shows a five-entry file menu as soon as it is constructed and reports the chosen entry's index
 * to the owning AppContext. Indices follow append order: 0 rename, 1 cut, 2 copy, 3 paste, 4
 * delete. Reordering the appends therefore changes what performFileOperation receives.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class FileOperationsMenu
    extends List implements CommandListener
{
    private AppContext owner;
    private Image renameIcon, cutIcon, copyIcon, pasteIcon, deleteIcon;

    private Command selectCommand =
        new Command("Select", Command.OK, 0);
    /**
     * Despite its label this is a CANCEL-type command; it only returns to the owner.
     */
    private Command okCommand =
        new Command("Ok", Command.CANCEL, 0);

    public FileOperationsMenu(AppContext owner)
    {
        super("File", List.IMPLICIT);

        this.owner = owner;
        
        try {
            renameIcon = Image.createImage("/rename_by_jsmith.png");
            cutIcon = Image.createImage("/cut_by_jsmith.png");
            copyIcon = Image.createImage("/copy_by_jsmith.png");
            pasteIcon = Image.createImage("/paste_by_jsmith.png");
            deleteIcon = Image.createImage("/delete_by_jsmith.png");
        } catch (IOException e) {}

        this.append("Rename file", renameIcon);
        this.append("Cut", cutIcon);
        this.append("Copy", copyIcon);
        this.append("Paste", pasteIcon);
        this.append("Delete", deleteIcon);
        
        this.setSelectCommand(selectCommand);
        this.addCommand(okCommand);
        this.setCommandListener(this);

        owner.display().setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d)
    {
        // Both commands first hand the display back to the owner, so performFileOperation runs
        // with the owner already visible.
        owner.display().setCurrent(owner);

        if (c == selectCommand) {
            owner.performFileOperation(
                this.getSelectedIndex());
        }
    }
}
