/*
 * Wraps the menu pointer up to its last row and checks that FIRE there clears TheMIDlet.instance
 * and GameCanvas.running.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

    @Test
    public void lastMenuRowExitsTheMidlet() throws Exception {
        GameHarness game = new GameHarness();
        game.toMenu(GameHarness.FIRE);
        game.press(GameHarness.UP);
        game.press(GameHarness.FIRE);
        assertNull(TheMIDlet.instance);
        assertFalse(GameCanvas.running);
    }
}
