/*
 * Drives the main menu reached after the launch sequence: the about, help and sound screens, text
 * scrolling and wrapping, music off and on, pointer wrapping, keys dropped during the slide-in,
 * and the right soft key at the sound prompt. Each test builds a new harness and canvas. Static
 * fields such as MidiPlayer.musicEnabled and GameCanvas.canvasReady carry over between tests.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {

    @Test
    public void aboutHelpAndSoundScreensOpenAndClose() throws Exception {
        GameHarness game = new GameHarness();
        game.toMenu(GameHarness.FIRE);
        // Each screen closes with a different key: right soft for row 1, 5 for row 2 and FIRE for
        // row 3; subState must return to 0 after each.
        int[] closeKeys = {GameHarness.RIGHT_SOFT, GameHarness.KEY_5, GameHarness.FIRE};
        String[] screens = {"关于信息", "帮助信息", "声音设置"};
        for (int row = 1; row <= 3; row++) {
            game.press(GameHarness.DOWN);
            game.press(GameHarness.FIRE);
            assertEquals(row, game.canvas.subState);
            // canvasReady is cleared first, so only this one frame's paint can set it again.
            GameCanvas.canvasReady = false;
            game.frames(1);
            assertTrue(screens[row - 1] + " painted without an exception", GameCanvas.canvasReady);
            game.press(closeKeys[row - 1]);
            assertEquals(screens[row - 1], 0, game.canvas.subState);
        }
    }

    @Test
    public void aboutScrollsAndHelpWrapsByWidth() throws Exception {
        GameHarness game = new GameHarness();
        game.toMenu(GameHarness.FIRE);
        game.press(GameHarness.DOWN);
        game.press(GameHarness.FIRE);
        game.press(GameHarness.DOWN);
        assertEquals(1, game.canvas.textScroll);
        game.press(GameHarness.RIGHT_SOFT);
        game.press(GameHarness.DOWN);
        game.press(GameHarness.FIRE);
        String[] lines = (String[]) game.get("hintLines");
        assertTrue(lines.length > 10);
        for (int i = 0; i < lines.length; i++) {
            // Every wrapped help line must fit in 207 pixels, the 240-pixel screen less 33. It is
            // measured with the system face, plain style and small size, the MIDP constants 0, 0
            // and 8.
            assertTrue(lines[i], javax.microedition.lcdui.Font.getFont(0, 0, 8).stringWidth(lines[i]) <= 240 - 33);
        }
    }

    @Test
    public void musicOffInSoundSettingsReleasesTheTitleTrack() throws Exception {
        GameHarness game = new GameHarness();
        game.toMenu(GameHarness.FIRE);
        assertNotNull(game.awaitTrack("musicTitleA"));
        // Two UPs from row 0 wrap to row 4 and then reach row 3, the sound settings.
        game.press(GameHarness.UP);
        game.press(GameHarness.UP);
        game.press(GameHarness.FIRE);
        assertEquals(3, game.canvas.subState);
        // Inside sound settings UP turns music off and DOWN turns it on again; the next frame
        // after UP releases the title track.
        game.press(GameHarness.UP);
        assertFalse(MidiPlayer.musicEnabled);
        game.frames(1);
        assertNull(game.get("musicTitleA"));
        game.press(GameHarness.DOWN);
        assertTrue(MidiPlayer.musicEnabled);
    }

    @Test
    public void pointerWrapsBothWays() throws Exception {
        GameHarness game = new GameHarness();
        game.toMenu(GameHarness.FIRE);
        game.press(GameHarness.UP);
        assertEquals(4, game.getInt("menuIndex"));
        game.press(GameHarness.DOWN);
        assertEquals(0, game.getInt("menuIndex"));
        // The number keys move the pointer like DOWN and UP: 8 takes row 0 to 1, then 2 twice
        // takes it to 0 and wraps to 4.
        game.press(56); // 8
        game.press(50); // 2
        game.press(50);
        assertEquals(4, game.getInt("menuIndex"));
    }

    @Test
    public void keysBeforeTheSlideEndsAreDropped() throws Exception {
        GameHarness game = new GameHarness();
        game.frames(30);
        game.press(GameHarness.FIRE);
        game.frames(16);
        // This FIRE leaves the logo before the menu has slid in, so the DOWN right after it is
        // dropped; after 25 more frames DOWN counts.
        game.press(GameHarness.FIRE);
        game.press(GameHarness.DOWN);
        assertEquals(0, game.getInt("menuIndex"));
        game.frames(25);
        game.press(GameHarness.DOWN);
        assertEquals(1, game.getInt("menuIndex"));
    }

    @Test
    public void rightSoftAtTheSoundPromptTurnsMusicOff() throws Exception {
        GameHarness game = new GameHarness();
        game.frames(30);
        game.press(GameHarness.RIGHT_SOFT);
        assertFalse(MidiPlayer.musicEnabled);
        assertEquals(0, game.canvas.screenState);
        game.frames(16);
        game.press(GameHarness.FIRE);
        game.frames(25);
        // The loop runs for a second, long enough to have loaded the title track in the other test
        // had music been on.
        game.runLoop(true);
        Thread.sleep(1000);
        game.runLoop(false);
        assertNull(game.get("musicTitleA"));
    }
}
