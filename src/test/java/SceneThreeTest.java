/*
 * Starts each test in the bedroom of scene 3 reached by a new game. The tests cover walking and
 * collision, the door dialogue with the way downstairs and back, picking up an item, the evidence
 * choice, clue checklist and quiz of the reasoning, the refusals before it, and the game over
 * after three wrong answers. The items helper reduces each item slot to its extra value, with 0
 * for an empty slot. Most tests reuse the harness's investigateSceneThree, which fixes the spots
 * and line counts of the scene's dialogues.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

public class SceneThreeTest {
    private GameHarness game;

    @Before
    public void startInTheBedroom() throws Exception {
        game = new GameHarness();
        game.newGameToBedroom();
    }

    private int[] items() throws Exception {
        Sprite[] items = (Sprite[]) game.get("items");
        int[] kinds = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            kinds[i] = items[i] == null ? 0 : items[i].extra;
        }
        return kinds;
    }

    @Test
    public void heroWalksIsBlockedByFurnitureAndStopsOnRelease() throws Exception {
        game.talk(18);
        // RIGHT is held over 3 frames: from the start at x 20 the hero reaches 35, 5 pixels a
        // frame, with an animation frame of at least 12.
        game.canvas.keyPressed(GameHarness.RIGHT);
        game.frames(3);
        assertEquals(35, game.canvas.player.posX);
        assertTrue(game.canvas.player.currentFrame >= 12);
        // After release 3 more frames leave x at 35, so movement stops with the key.
        game.canvas.keyReleased(GameHarness.RIGHT);
        game.frames(3);
        assertEquals(35, game.canvas.player.posX);
        // Walking up stops at y 35, and walking down from (80, 55) stops at 70. walk returns as
        // soon as a step leaves the position unchanged.
        game.walkTo(35, 20);
        assertEquals("the wall stops the hero", 35, game.canvas.player.posY);
        game.walkTo(80, 55);
        game.walkTo(80, 300);
        assertEquals("the table stops the hero", 70, game.canvas.player.posY);
    }

    @Test
    public void doorChainPlaysWithItsPortraitsAndOpensTheWayDownstairs() throws Exception {
        game.talk(18);
        game.walkTo(70, 45);
        game.press(GameHarness.KEY_5);
        game.frames(4);
        assertEquals(0x70a050, game.pixel(10, 240)); // Holmes
        game.talk(3);
        assertEquals(3, game.getInt("scriptLine"));
        assertEquals(0x5070a0, game.pixel(10, 240)); // the inspector at line 3
        // After the chain doorState is -1, and walking through to (215, 160) switches mode to 1,
        // the room downstairs.
        game.talk(4);
        assertEquals(-1, game.getInt("doorState"));
        game.walkTo(150, 55);
        game.walkTo(150, 160);
        game.walkTo(215, 160);
        assertEquals(1, game.getInt("mode"));
        game.talk(3);
        // Walking to x 11 along y 210, the left edge, switches mode back to 0.
        game.walkTo(101, 210);
        game.walkTo(11, 210);
        assertEquals("the left edge leads back up", 0, game.getInt("mode"));
    }

    @Test
    public void pickupShowsTheItemDialogAndKeepsTheItem() throws Exception {
        game.talk(18);
        game.inspect(80, 55, 2);
        // The pickup sets messageText and stores the item in slot 0 with extra 1.
        assertEquals("得到石灰粉末", game.get("messageText"));
        // the item's icon, 28 pixels left of the centred text as the canvas measures it
        int iconX = (240 - Font.getFont(0, 0, 8).stringWidth("得到石灰粉末")) / 2 - 28;
        // The icon is sampled 2 pixels in from its left edge, at the screen's middle row 160.
        assertEquals(0x909030, game.pixel(iconX + 2, 160));
        assertEquals(1, items()[0]);
        // Walking away clears the message to the empty string.
        game.walkTo(150, 55);
        assertEquals("", game.get("messageText"));
    }

    @Test
    public void reasoningLeadsOutOfTheSceneToTheOffice() throws Exception {
        game.investigateSceneThree();
        // Slots 0 to 2 hold the lime powder, the lighter and the cigarette case; choosing them
        // moves on to confirmPhase, the clue checklist.
        game.chooseEvidence(0, 1, 2);
        assertEquals(Boolean.TRUE, game.get("confirmPhase"));
        // Ticking exactly rows 0 to 2 opens the dialog; its 5 starts the four-question quiz.
        game.tickClues(0, 1, 2);
        assertEquals(Boolean.TRUE, game.get("dialogOpen"));
        game.press(GameHarness.KEY_5);
        // The right rows are 2, 1, 2 and 0; with no mistakes reasoningStage becomes 1.
        int[] right = {2, 1, 2, 0};
        for (int question = 0; question < 4; question++) {
            game.answer(right[question]);
        }
        assertEquals(1, game.getInt("reasoningStage"));
        assertEquals(0, game.canvas.reasoningMistakes);
        // The 24-line closing narration ends by fading out, and 40 frames later sceneId is 82, the
        // office.
        game.talk(24); // closing narration
        assertEquals(Boolean.TRUE, game.get("fadingOut"));
        game.frames(40);
        assertEquals(82, game.canvas.sceneId);
    }

    @Test
    public void thePaperIsRefusedAsEvidence() throws Exception {
        game.investigateSceneThree();
        // After the investigation the slots hold kinds 1 to 4 in pickup order: lime powder,
        // lighter, cigarette case, paper. Slots 4 and 5 stay empty.
        assertArrayEquals(new int[] {1, 2, 3, 4, 0, 0}, items());
        // Slot 3, the paper, in place of the case is refused with a message, and confirmPhase
        // stays false.
        game.chooseEvidence(0, 1, 3);
        assertEquals("证据不符，请重新选择！", game.get("dialogText"));
        assertEquals(Boolean.FALSE, game.get("confirmPhase"));
    }

    @Test
    public void theClueChecklistWantsExactlyTheFirstThreeRows() throws Exception {
        game.investigateSceneThree();
        game.chooseEvidence(0, 1, 2);
        // A fourth tick on row 3 fails, and so do only two ticks; each time the dialog stays
        // closed. The 5 press dismisses the first failure's message before the evidence is chosen
        // again.
        game.tickClues(0, 1, 2, 3);
        assertEquals(Boolean.FALSE, game.get("dialogOpen"));
        assertEquals("线索没搜集全或没有选对，请重新开始！", game.get("dialogText"));
        game.press(GameHarness.KEY_5);
        game.chooseEvidence(0, 1, 2);
        game.tickClues(0, 1);
        assertEquals(Boolean.FALSE, game.get("dialogOpen"));
    }

    @Test
    public void checklistIsRefusedBeforeTheStoryIsFound() throws Exception {
        // Only the three pickups are made, without the door, the case's story or the itemState
        // chain, so the checklist is refused even with the right ticks.
        game.talk(18);
        game.inspect(80, 55, 2);
        game.walkTo(150, 55);
        game.inspect(150, 160, 2);
        game.walkTo(150, 95);
        game.inspect(190, 95, 1);
        game.chooseEvidence(0, 1, 2);
        game.tickClues(0, 1, 2);
        assertEquals(Boolean.FALSE, game.get("dialogOpen"));
    }

    @Test
    public void leavingIsRefusedBeforeTheReasoning() throws Exception {
        game.talk(18);
        // 5 at (20, 35) first sets fadingOut. LEFT and then 5 clear it and leave the refusal text
        // below.
        game.walkTo(20, 35);
        game.press(GameHarness.KEY_5);
        assertEquals(Boolean.TRUE, game.get("fadingOut"));
        game.press(GameHarness.LEFT);
        game.press(GameHarness.KEY_5);
        assertEquals(Boolean.FALSE, game.get("fadingOut"));
        assertEquals("进行推理后才能离开！", game.get("currentText"));
        // The second row of the left-soft menu is refused the same way, and the scene stays 3.
        game.press(GameHarness.LEFT_SOFT);
        game.press(GameHarness.DOWN);
        game.press(GameHarness.KEY_5);
        assertEquals("先要进行推理才能回去！", game.get("currentText"));
        assertEquals(3, game.canvas.sceneId);
    }

    @Test
    public void threeWrongAnswersEndTheGameThenANewGameStartsClean() throws Exception {
        game.investigateSceneThree();
        // Each attempt picks the right evidence and clues but answers row 0 to the first question,
        // which is wrong, so the mistake count climbs 1, 2, 3.
        for (int attempt = 1; attempt <= 3; attempt++) {
            game.chooseEvidence(0, 1, 2);
            game.tickClues(0, 1, 2);
            game.press(GameHarness.KEY_5);
            game.answer(0);
            assertEquals("a wrong answer is counted", attempt, game.canvas.reasoningMistakes);
        }
        game.frames(30);
        assertEquals(0, game.pixel(200, 300)); // the black 完成度 page
        // percent is above 0 after a full investigation.
        assertTrue(game.getInt("percent") > 0);
        game.frames(70);
        // 70 frames later the menu is back and reasoningMistakes is reset to 0.
        assertEquals(1, game.canvas.screenState);
        assertEquals(0, game.canvas.reasoningMistakes);
        // FIRE starts a new game: itemState, itemsPickedUp and all six item slots are back to 0.
        // Replaying the office dialogue reaches scene 3 again with chapter 0.
        game.press(GameHarness.FIRE);
        assertEquals(2, game.canvas.screenState);
        assertEquals(0, game.getInt("itemState"));
        assertEquals(0, game.getInt("itemsPickedUp"));
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0}, items());
        game.press(GameHarness.RIGHT_SOFT);
        game.officeDialogueToBedroom();
        assertEquals(3, game.canvas.sceneId);
        assertEquals(0, game.getInt("chapter"));
    }
}
