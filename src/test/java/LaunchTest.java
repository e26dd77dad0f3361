/*
 * Follows the launch frame by frame, sampling pixels at fixed frame counts. screenState goes from
 * the sound prompt (-1) to the logo (0) to the menu (1).
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class LaunchTest {

    @Test
    public void launchShowsSplashSoundPromptLogoThenMenu() throws Exception {
        GameHarness game = new GameHarness();
        // The harness makes its new canvas the display's current screen, as startApp does.
        assertSame(game.canvas, Display.getDisplay(TheMIDlet.instance).getCurrent());
        game.frames(1);
        assertEquals(0xffffff, game.pixel(2, 2));
        assertEquals(0xc08040, game.pixel(120, 160)); // flash
        game.frames(14);
        assertEquals(0x4080c0, game.pixel(120, 160)); // sp
        game.frames(15);
        assertEquals(-1, game.canvas.screenState);
        assertEquals(0x406080, game.pixel(120, 115)); // isound
        game.press(GameHarness.FIRE);
        // FIRE at the sound prompt turns music on.
        assertTrue(MidiPlayer.musicEnabled);
        assertEquals(0, game.canvas.screenState);
        game.frames(16);
        assertEquals(0x804020, game.pixel(120, 160)); // the logo's halves and middle are in
        game.press(GameHarness.FIRE);
        assertEquals(1, game.canvas.screenState);
        game.frames(25);
        assertEquals(0x6080a0, game.pixel(70, 90)); // first menu row
        // awaitTrack lets the loop run, because only the loop loads music, and polls for the
        // player for up to 20 s.
        assertNotNull("title track loaded on the menu", game.awaitTrack("musicTitleA"));
    }
}
