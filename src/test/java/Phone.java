import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real AppMIDlet once in headless MicroEmulator; its tests work the screens as a user does
public abstract class Phone
{
    static AppContext app;

    // The main screen at "/"
    static void start() throws Exception
    {
        if (app == null) {
            Headless.main(new String[] { "--rms", "memory", "--impl", "org.microemu.cldc.file.FileSystem",
                "--appclassloader", "system", "AppMIDlet" });
            app = shown(AppContext.class);
        }
        app.display().setCurrent(app);
        shown(AppContext.class);
        while (entries().contains("../"))
            open("../");
    }

    // An empty folder c/name for the test's files; enter shows it
    static File folder(String name) throws Exception
    {
        File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/" + name);
        if (dir.exists())
            Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        dir.mkdirs();
        return dir;
    }

    static void enter(String name) throws Exception
    {
        start();
        open("c/");
        open(name + "/");
    }

    // The screen shown once the screens set so far have taken effect; it must be of this type
    static <T> T shown(Class<T> type) throws Exception
    {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        CountDownLatch done = new CountDownLatch(1);
        display.callSerially(done::countDown);
        done.await();
        return type.cast(display.getCurrent());
    }

    static Object field(Object owner, String name) throws Exception
    {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static Vector<?> entries() throws Exception
    {
        return (Vector<?>) field(app, "entries");
    }

    static void command(Object screen, String name) throws Exception
    {
        ((CommandListener) screen).commandAction((Command) field(screen, name), null);
    }

    // UP to the top, DOWN to the entry
    static void select(String entry) throws Exception
    {
        for (int i = entries().size(); i > 0; --i)
            app.keyPressed(-1);
        for (int i = entries().indexOf(entry); i > 0; --i)
            app.keyPressed(-2);
    }

    static void open(String entry) throws Exception
    {
        select(entry);
        app.keyPressed(-5);
    }
}
