/*
 * Opens the pause menu with the right soft key in the bedroom of scene 3, after the 18-line
 * opening talk. One test walks the four rows: 0 resumes, 1 opens sound, 2 opens about, and right
 * soft on row 3 ends the game. Another checks the arrow wrap and that blinking stops while paused.
 * A third hides the canvas behind a Form, as an incoming call would, then checks the music is
 * released and only 5 clears the resume prompt.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

public class PauseTest {
    private GameHarness game;

    @Before
    public void startInTheBedroom() throws Exception {
        game = new GameHarness();
        game.newGameToBedroom();
        game.talk(18);
    }

    /**
     * Unboxes a Boolean field of the canvas read by reflection.
     */
    private boolean flag(String name) throws Exception {
        return ((Boolean) game.get(name)).booleanValue();
    }

    @Test
    public void pauseMenuRowsResumeOpenSoundAndAboutAndEndTheGame() throws Exception {
        game.press(GameHarness.RIGHT_SOFT);
        assertTrue(flag("pauseMenuOpen"));
        game.press(GameHarness.DOWN);
        game.press(GameHarness.FIRE);
        assertTrue(flag("soundMenu"));
        game.press(GameHarness.UP);
        assertFalse(MidiPlayer.musicEnabled);
        game.press(GameHarness.RIGHT_SOFT);
        // Right soft in the sound and about screens goes back to the pause menu, not to play.
        assertTrue("back returns to the pause menu", flag("pauseMenuOpen"));
        game.press(GameHarness.DOWN);
        game.press(GameHarness.FIRE);
        assertTrue(flag("aboutOpen"));
        game.press(GameHarness.DOWN);
        assertEquals(1, game.canvas.textScroll);
        game.press(GameHarness.RIGHT_SOFT);
        assertTrue(flag("pauseMenuOpen"));
        // The cursor is still on row 2, so two DOWNs wrap through row 3 to row 0.
        game.press(GameHarness.DOWN);
        game.press(GameHarness.DOWN);
        game.press(GameHarness.FIRE);
        assertFalse("row 0 resumes", flag("pauseMenuOpen"));
        assertEquals(2, game.canvas.screenState);
        // The cursor was left on row 0, so UP wraps to row 3, where the right soft key ends the
        // game.
        game.press(GameHarness.RIGHT_SOFT);
        game.press(GameHarness.UP);
        game.press(GameHarness.RIGHT_SOFT);
        assertEquals("row 3 ends the game", 1, game.canvas.screenState);
        game.frames(1);
        assertEquals(0x6080a0, game.pixel(70, 90)); // the main menu
    }

    @Test
    public void arrowWrapsAndBlinkingStopsWhilePaused() throws Exception {
        game.press(GameHarness.RIGHT_SOFT);
        game.press(GameHarness.UP);
        assertEquals(3, GameCanvas.menuCursor);
        game.press(GameHarness.DOWN);
        assertEquals(0, GameCanvas.menuCursor);
        // blinkTick is read, then the loop runs for 300 ms; an unchanged value shows the open
        // pause menu stops the blink counter.
        int tick = game.canvas.blinkTick;
        game.runLoop(true);
        Thread.sleep(300);
        game.runLoop(false);
        assertEquals(tick, game.canvas.blinkTick);
    }

    @Test
    public void interruptionReleasesMusicAndWaitsForFive() throws Exception {
        MidiPlayer.musicEnabled = true;
        // Music is forced on and track 4 loaded, so a scene track is playing when the canvas is
        // hidden.
        game.canvas.loadTrack(4);
        // Showing another screen and then the canvas again makes the display hide and show it; the
        // sleeps let the display thread deliver both changes.
        TheMIDlet.display.setCurrent(new Form("call"));
        Thread.sleep(200);
        TheMIDlet.display.setCurrent(game.canvas);
        Thread.sleep(200);
        assertNull(game.get("musicSceneA"));
        game.frames(1);
        assertEquals(0, game.pixel(5, 160 - 4)); // the prompt's band
        // Right soft and FIRE are both ignored while the resume prompt is up.
        game.press(GameHarness.RIGHT_SOFT);
        game.press(GameHarness.FIRE);
        assertFalse("keys other than 5 are ignored", flag("pauseMenuOpen"));
        assertTrue(flag("resumePromptShown"));
        game.press(GameHarness.KEY_5);
        assertFalse(flag("resumePromptShown"));
        game.press(GameHarness.RIGHT_SOFT);
        assertTrue("play goes on", flag("pauseMenuOpen"));
    }
}
