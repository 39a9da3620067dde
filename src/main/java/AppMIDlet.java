/*
 * Starts the app: the AppContext browser is built only on the first startApp, and later calls
 * after a pause keep it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class AppMIDlet extends MIDlet
{
    private AppContext context;

    protected void startApp()
    {
        if (context == null)
            context = new AppContext(Display.getDisplay(this));
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
