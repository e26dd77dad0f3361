import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LaunchTest {

    /** Starts TheMIDlet once per JVM the way the phone does, in the headless emulator. */
    static GameCanvas start() throws Exception {
        if (TheMIDlet.instance == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "TheMIDlet"});
            for (int i = 0; i < 100 && (TheMIDlet.instance == null || TheMIDlet.display == null
                    || TheMIDlet.display.getCurrent() == null); i++) {
                Thread.sleep(50);
            }
        }
        return TheMIDlet.instance.canvas;
    }

    /** Paints one frame into a 240x320 image and returns it. */
    static Image frame(GameCanvas canvas) {
        Image screen = Image.createImage(240, 320);
        canvas.paint(screen.getGraphics());
        return screen;
    }

    static int pixel(Image screen, int x, int y) {
        int[] px = new int[1];
        screen.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xffffff;
    }

    @Test
    public void canvasBecomesCurrentAndPaintsTheSplash() throws Exception {
        GameCanvas canvas = start();
        assertSame(canvas, Display.getDisplay(TheMIDlet.instance).getCurrent());
        Image screen = frame(canvas);
        assertEquals(0xffffff, pixel(screen, 2, 2));
        assertEquals(0xc08040, pixel(screen, 120, 160));
        assertTrue(GameCanvas.canvasReady);
    }
}
