/*
 * Lets the user walk the device file system and pick an image file for a TagEditor. Each move
 * rebuilds a List for currentPath through showDirectory. commandAction either changes currentPath
 * and rebuilds the list, or reports the chosen path, or null, back through
 * tagEditor.onFileSelected. currentPath always starts and ends with a slash, and "/" stands for
 * the list of file system roots.
 */
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class FileBrowser
    implements CommandListener
{
    private Display display;
    private TagEditor tagEditor;
    private List fileList;
    private String currentPath = "/";
    private Image folderIcon, artIcon;
    
    private Command cancelCommand =
        new Command("Cancel", Command.CANCEL, 0);

    private Command selectCommand =
        new Command("Select", Command.OK, 0);

    public FileBrowser(Display display, TagEditor tagEditor)
    {
        this.display = display;
        this.tagEditor = tagEditor;

        // A failing image leaves its icon null and skips the one after it; List entries then show
        // text only.
        try {
            folderIcon = Image.createImage("/folder_by_jsmith.png");
            artIcon = Image.createImage("/art_by_jsmith.png");
        } catch (IOException e) {}

        showDirectory();
    }

    private void showDirectory() {

        // A new List is built for each directory, so the command and listener setup is repeated
        // every time.
        fileList = new List(currentPath, List.IMPLICIT);

        fileList.addCommand(cancelCommand);
        fileList.setSelectCommand(selectCommand);
        fileList.setCommandListener(this);

        Enumeration e = null;

        if (currentPath.equals("/")) {
            try {
                e = FileSystemRegistry.listRoots();
            } catch (Exception ex) {}
        } else {
            try {
                FileConnection fc = (FileConnection)Connector.open(
                    "file://" + currentPath,
                    Connector.READ);
            
                try {
                    // The second argument includes hidden entries; the connection is closed in
                    // finally whether or not listing succeeds.
                    e = fc.list("*", true);
                } finally {
                    fc.close();
                }

                // Added only when listing did not throw and never at the root, so the parent entry
                // is missing when a directory cannot be opened.
                fileList.append("../", folderIcon);
            } catch (Exception ex) {
                e = null;
            }
        }

        if (e != null) {
            while (e.hasMoreElements()) {
            
                String toAdd = e.nextElement() + "";
            
                if (toAdd.endsWith("/")) {
                    // A directory entry "/E:/Music/" is reduced to its last segment plus the
                    // slash, "Music/".
                    String shortName = toAdd.substring(0, toAdd.length() - 1);
                    shortName = shortName.
                        substring(shortName.lastIndexOf('/') + 1) + "/";
                    fileList.append(shortName, folderIcon);
                } else {
                    toAdd =
                        toAdd.substring(toAdd.lastIndexOf('/') + 1);
                    String toAddLowered = toAdd.toLowerCase();
                    // Only files ending in .gif, .png or .jpg, in any letter case, are listed;
                    // other files are dropped.
                    if (toAddLowered.endsWith(".gif")
                        || toAddLowered.endsWith(".png")
                        || toAddLowered.endsWith(".jpg"))
                        fileList.append(toAdd, artIcon);
                }
            }
        }

        display.setCurrent(fileList);
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == cancelCommand) {
            tagEditor.onFileSelected(null);
            return;
        }

        if (c == selectCommand) {
        
            int selected = fileList.getSelectedIndex();

            if (selected != -1) {

                String selectedString = fileList.getString(selected);

                if (selectedString.equals("../")) {
                    // Going up from "/E:/Music/": dropping the final slash gives "/E:/Music",
                    // whose last slash is at index 4, so the new path is "/E:/". From "/E:/" the
                    // same steps give "/", the roots list.
                    currentPath = currentPath.substring(
                        0, currentPath.length() - 1);
                
                    int lastSlashAt = currentPath.lastIndexOf('/');

                    currentPath =
                        currentPath.substring(0, lastSlashAt + 1);

                    showDirectory();
                    return;
                }
              
                if (selectedString.endsWith("/")) {
                    // Selecting root "E:/" while at "/" gives "/E:/".
                    currentPath += fileList.getString(selected);
                
                    showDirectory();
                    return;
                }

                // The full path, such as "/E:/cover.jpg", goes to the editor, which also switches
                // the display back to itself.
                tagEditor.onFileSelected(currentPath + selectedString);
            }
        }
    }
}
