/*
 * Sets up the app: the constructor records the single instance, builds the game canvas and fetches
 * the Display, and startApp shows the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TheMIDlet extends MIDlet {
    public static TheMIDlet instance;
    public GameCanvas canvas;
    public static Display display;

    public TheMIDlet() {
        instance = this;
        canvas = new GameCanvas();
        display = Display.getDisplay(this);
    }

    public void startApp() {
        display.setCurrent(canvas);
    }

    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * GameCanvas.running is cleared before notifyDestroyed. instance is nulled last, so a second
     * call throws NullPointerException.
     */
    public static void exit() {
        GameCanvas.running = false;
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
