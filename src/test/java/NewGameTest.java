/*
 * Follows a new game from the menu through the prologue pages and the office dialogue to the
 * bedroom of scene 3. Starting frees the menu image and stops the title track. The tests check
 * that only the right soft key skips the prologue, that each dialogue line shows its speaker's
 * portrait, and that the last line places the player.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameShowsPrologueThenOfficeDialogueThenBedroom() throws Exception {
        GameHarness game = new GameHarness();
        game.toMenu(GameHarness.FIRE);
        game.press(GameHarness.FIRE);
        assertEquals(2, game.canvas.screenState);
        assertNull("menu images freed", game.get("menuLogoImage"));
        assertNull("title track stopped", game.get("musicTitleA"));
        game.frames(40);
        assertEquals(0x607080, game.pixel(120, 140)); // first prologue page
        game.press(GameHarness.RIGHT_SOFT);
        game.frames(3);
        assertEquals(0x705030, game.pixel(200, 100)); // the office
        // Reading the 20 lines and waiting out the scene prologue ends with sceneId 3 and
        // stageLocks[3] set to 1.
        game.officeDialogueToBedroom();
        assertEquals(3, game.canvas.sceneId);
        assertFalse(GameCanvas.sceneIntroPlaying);
        assertEquals(1, GameCanvas.stageLocks[3]);
        game.frames(20); // the wipe opens
        assertEquals(0x506070, game.pixel(120, 160)); // the bedroom
    }

    @Test
    public void onlyTheRightSoftKeySkipsThePrologue() throws Exception {
        GameHarness game = new GameHarness();
        game.toMenu(GameHarness.FIRE);
        game.press(GameHarness.FIRE);
        game.frames(5);
        // FIRE, 5 and left soft are each pressed during the prologue, and none of them sets
        // storyPagesDone.
        game.press(GameHarness.FIRE);
        game.press(GameHarness.KEY_5);
        game.press(GameHarness.LEFT_SOFT);
        assertEquals(Boolean.FALSE, game.get("storyPagesDone"));
        game.press(GameHarness.RIGHT_SOFT);
        assertEquals(Boolean.TRUE, game.get("storyPagesDone"));
    }

    @Test
    public void portraitsChangeAtTheirLinesAndTheLastLinePlacesThePlayer() throws Exception {
        GameHarness game = new GameHarness();
        game.newGameToOfficeDialogue();
        int inspector = 0x5070a0, holmes = 0x70a050;
        // The portrait colour expected at (10, 240) for each of the 20 lines. Each line is sampled
        // 3 frames after the previous 5 press, so its box has slid in.
        int[] expected = {inspector, inspector, holmes, holmes, inspector, inspector, holmes, holmes, inspector,
            inspector, inspector, holmes, inspector, inspector, holmes, holmes, inspector, inspector, inspector, holmes};
        for (int line = 0; line < 20; line++) {
            game.frames(3);
            assertEquals("line " + line, expected[line], game.pixel(10, 240));
            game.press(GameHarness.KEY_5);
        }
        assertEquals(Boolean.TRUE, game.get("introDone"));
        // After the last line the hero stands at (20, 55), the start position the scene-3 tests
        // walk from.
        assertEquals(20, game.canvas.player.posX);
        assertEquals(55, game.canvas.player.posY);
    }
}
