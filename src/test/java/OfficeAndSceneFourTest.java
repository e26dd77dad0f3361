/*
 * Starts each test from the office reached after scene 3 (sceneId 82), using a full play-through
 * in the @Before method. The tests cover the office menu's two rows, the scene-4 epilogue and its
 * first portrait, and the quiz. Right answers lead back to the office and then through the credits
 * to the menu. Three wrong answers end the game.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class OfficeAndSceneFourTest {
    private GameHarness game;

    @Before
    public void playToTheOffice() throws Exception {
        game = new GameHarness();
        game.playToTheOffice();
        // sceneId 82 is the office that scene 3's closing fade leads to.
        assertEquals(82, game.canvas.sceneId);
    }

    @Test
    public void officeMenuOpensSceneFourWithItsEpilogue() throws Exception {
        game.frames(1);
        assertEquals(0xe0d8b0, game.pixel(120, 30)); // the hint window "左软键打开功能菜单"
        // Left soft opens the office menu as an event; 5 picks its first row, which starts scene 4
        // with its epilogue.
        game.press(GameHarness.LEFT_SOFT);
        assertEquals(Boolean.TRUE, game.get("inEvent"));
        game.press(GameHarness.KEY_5);
        game.frames(30);
        assertEquals(4, game.canvas.sceneId);
        assertTrue(GameCanvas.sceneIntroPlaying);
        assertNotNull("the scene-4 path keeps the player", game.canvas.player);
        game.frames(140);
        assertEquals(1, GameCanvas.stageLocks[4]);
        assertFalse(GameCanvas.sceneIntroPlaying);
        game.frames(3);
        assertEquals(0x5070a0, game.pixel(10, 240)); // r5kaibian opens with the inspector
    }

    @Test
    public void officeMenuChoiceStaysOnItsTwoRows() throws Exception {
        game.press(GameHarness.LEFT_SOFT);
        // UP from row 1 stays at 1 and two DOWNs stop at 2, so the selection is clamped to rows 1
        // and 2 instead of wrapping.
        game.press(GameHarness.UP);
        assertEquals(1, game.getInt("menuSelection"));
        game.press(GameHarness.DOWN);
        game.press(GameHarness.DOWN);
        assertEquals(2, game.getInt("menuSelection"));
        // Right soft closes the office menu and clears inEvent.
        game.press(GameHarness.RIGHT_SOFT);
        assertEquals(Boolean.FALSE, game.get("inEvent"));
    }

    @Test
    public void sceneFourQuizLeadsBackToTheOfficeThenTheCreditsToTheMenu() throws Exception {
        game.officeToSceneFourQuiz();
        assertEquals(Boolean.TRUE, game.get("inChallenge"));
        // The right rows for the three scene-4 questions; answer moves the cursor down from row 0
        // and then presses 5 twice.
        int[] right = {1, 2, 1};
        for (int row : right) {
            game.answer(row);
        }
        assertEquals(1, game.getInt("quizState"));
        assertEquals(0, game.canvas.questionMistakes);
        game.talk(12); // closing narration
        game.frames(40);
        assertEquals(82, game.canvas.sceneId);
        game.frames(40);
        game.press(GameHarness.LEFT_SOFT);
        game.press(GameHarness.KEY_5);
        game.frames(30);
        // The office menu's first row on this later visit shows the ending with endingFlag 2,
        // whose text ends with the two lines checked below.
        assertEquals(2, game.getInt("endingFlag"));
        String[] lines = (String[]) game.get("hintLines");
        assertEquals("-----福尔摩斯", lines[lines.length - 2]);
        assertEquals("未完待续", lines[lines.length - 1]);
        // After the credits the menu is back, and FIRE there starts a fresh game in scene 3 with
        // questionIndex reset to 0.
        game.frames(140);
        assertEquals(1, game.canvas.screenState);
        game.press(GameHarness.FIRE);
        assertEquals(3, game.canvas.sceneId);
        assertEquals(0, game.getInt("questionIndex"));
    }

    @Test
    public void threeWrongSceneFourAnswersEndTheGame() throws Exception {
        game.officeToSceneFourQuiz();
        game.answer(0);
        // Row 0 is wrong for the first question; the first mistake keeps the quiz open, and the
        // third closes it.
        assertEquals("a wrong answer is counted", 1, game.canvas.questionMistakes);
        assertEquals(Boolean.TRUE, game.get("inChallenge"));
        game.answer(0);
        game.answer(0);
        assertEquals(Boolean.FALSE, game.get("inChallenge"));
        game.frames(30);
        assertEquals(0, game.pixel(200, 300)); // the black 完成度 page
        game.frames(80);
        assertEquals(1, game.canvas.screenState);
    }
}
