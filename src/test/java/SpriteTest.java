/*
 * Checks that Sprite.paintFrame draws the current frame of a two-frame strip at the sprite's
 * position in each rotated mode.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest {

    @Test
    public void rotatedPaintShowsTheCurrentFrameAtThePosition() throws Exception {
        GameHarness game = new GameHarness(); // the device that images need
        // A 20x10 strip of two 10x10 frames, red on the left and green on the right, so frame 1 is
        // green.
        Image strip = Image.createImage(20, 10);
        Graphics g = strip.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 10, 10);
        g.setColor(0x00ff00);
        g.fillRect(10, 0, 10, 10);
        Sprite sprite = new Sprite(strip, 2);
        sprite.currentFrame = 1;
        sprite.posX = 50;
        sprite.posY = 50;
        int[] modes = {Sprite.MODE_ROT90, Sprite.MODE_ROT180, Sprite.MODE_ROT270};
        for (int mode : modes) {
            // The screen is cleared before each mode so an earlier paint can't pass the check; the
            // square frame at (50, 50) covers (55, 55) whatever the rotation.
            game.screen.getGraphics().fillRect(0, 0, 240, 320);
            sprite.paintFrame(game.screen.getGraphics(), mode);
            assertEquals("mode " + mode, 0x00ff00, game.pixel(55, 55));
        }
    }
}
