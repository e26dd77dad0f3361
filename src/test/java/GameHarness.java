import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

/**
 * Test helper: runs TheMIDlet in the headless MicroEmulator and drives its canvas frame by frame
 * through paint and keyPressed/keyReleased, as the phone does.
 */
public class GameHarness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public static final int KEY_5 = 53;

    public GameCanvas canvas;
    public Image screen;

    /** Starts the MIDlet once per JVM and gives it a new canvas, made current as startApp does. */
    public GameHarness() throws Exception {
        if (TheMIDlet.instance == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "TheMIDlet"});
            for (int i = 0; i < 100 && (TheMIDlet.display == null || TheMIDlet.display.getCurrent() == null); i++) {
                Thread.sleep(50);
            }
        } else {
            // The canvas of an earlier test stops its loop; its thread stays idle.
            new GameHarness(TheMIDlet.instance.canvas).runLoop(false);
            TheMIDlet.instance.canvas = new GameCanvas();
            TheMIDlet.instance.startApp();
            Thread.sleep(100); // the display's own first paint of the new canvas
        }
        canvas = TheMIDlet.instance.canvas;
        screen = Image.createImage(240, 320);
        runLoop(false);
    }

    /**
     * The game loop repaints through the display, which paints on its own thread; tests paint the
     * frames themselves and let the loop run only where its other work (music) is checked.
     */
    public void runLoop(boolean on) throws Exception {
        set("paused", Boolean.valueOf(!on));
    }

    /** Lets the loop run until the named player field is set, at most 20 s. */
    public Object awaitTrack(String name) throws Exception {
        runLoop(true);
        for (int i = 0; i < 200 && get(name) == null; i++) {
            Thread.sleep(100);
        }
        runLoop(false);
        return get(name);
    }

    private GameHarness(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.paint(screen.getGraphics());
        }
    }

    public void press(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        runLoop(false); // a new game sets the loop going again
        frames(1);
    }

    public int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    public Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    public int getInt(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    public void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    private static Field field(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Splash, sound prompt (answered with the given key), logo, then the main menu slid in. */
    public void toMenu(int soundKey) throws Exception {
        frames(30);
        press(soundKey);
        frames(16);
        press(FIRE);
        frames(25);
    }

    /** From the menu: row 0 starts a new game, the right soft key skips the prologue pages. */
    public void newGameToOfficeDialogue() throws Exception {
        toMenu(FIRE);
        press(FIRE);
        frames(2);
        press(RIGHT_SOFT);
    }

    /** The 20 lines of the office dialogue, then the scene-3 prologue until the bedroom opens. */
    public void officeDialogueToBedroom() throws Exception {
        for (int line = 0; line < 20; line++) {
            frames(3);
            press(KEY_5);
        }
        for (int i = 0; i < 300 && GameCanvas.sceneIntroPlaying; i++) {
            frames(1);
        }
        // the loop starts the scene's track and rewinds the prologue's frame counter
        runLoop(true);
        for (int i = 0; i < 100 && GameCanvas.frameCounter != 0; i++) {
            Thread.sleep(20);
        }
        runLoop(false);
        frames(20);
    }

    /** Walks along x, then along y, one step a frame, until there or blocked. */
    public void walkTo(int x, int y) throws Exception {
        walk(x, true);
        walk(y, false);
    }

    private void walk(int target, boolean alongX) throws Exception {
        for (int i = 0; i < 80; i++) {
            int from = alongX ? canvas.player.posX : canvas.player.posY;
            if (from == target) {
                return;
            }
            int key = alongX ? (from < target ? RIGHT : LEFT) : (from < target ? DOWN : UP);
            canvas.keyPressed(key);
            frames(1);
            canvas.keyReleased(key);
            if (from == (alongX ? canvas.player.posX : canvas.player.posY)) {
                return;
            }
        }
    }

    /** Advances a dialogue by the given number of lines with 5, letting each box slide in. */
    public void talk(int lines) throws Exception {
        for (int i = 0; i < lines; i++) {
            frames(4);
            press(KEY_5);
        }
        frames(4);
    }

    /** Presses 5 at a spot and reads its dialogue of the given length to the end. */
    public void inspect(int x, int y, int lines) throws Exception {
        walkTo(x, y);
        press(KEY_5);
        talk(lines);
    }

    /**
     * Scene 3 up to the reasoning: the opening talk, the four pickups, the door, the cigarette
     * case story, the itemState chain, then downstairs the entry talk and the passage chains.
     */
    public void investigateSceneThree() throws Exception {
        talk(18);
        inspect(80, 55, 2); // lime powder
        inspect(70, 45, 7); // the door
        walkTo(150, 55);
        inspect(150, 160, 2); // lighter
        walkTo(150, 95);
        inspect(190, 95, 1); // cigarette case
        talk(6); // its story
        talk(7);
        walkTo(150, 165);
        inspect(45, 165, 12); // itemState chain
        walkTo(150, 160);
        walkTo(215, 160); // through the open door
        talk(3); // entry talk downstairs
        walkTo(101, 130);
        walkTo(60, 85);
        inspect(108, 40, 2); // the paper
        walkTo(108, 45);
        walkTo(170, 45);
        talk(3);
        inspect(170, 35, 7); // the cold wind
        press(KEY_5);
        talk(4);
        press(KEY_5);
        talk(6);
    }

    /** Puts items 0, 1 and 2 into the three evidence slots from the reasoning menu's first row. */
    public void chooseEvidence(int first, int second, int third) throws Exception {
        press(LEFT_SOFT);
        press(KEY_5);
        int[] picks = {first, second, third};
        int cursor = 0;
        for (int slot = 0; slot < 3; slot++) {
            press(KEY_5);
            for (; cursor < picks[slot]; cursor++) {
                press(RIGHT);
            }
            for (; cursor > picks[slot]; cursor--) {
                press(LEFT);
            }
            press(KEY_5);
            press(RIGHT);
        }
        press(LEFT_SOFT);
    }

    /** Ticks the given rows of the clue checklist (opened with 5) and confirms with left soft. */
    public void tickClues(int... rows) throws Exception {
        press(KEY_5);
        int row = 0;
        for (int target : rows) {
            for (; row < target; row++) {
                press(DOWN);
            }
            press(KEY_5);
        }
        press(LEFT_SOFT);
    }

    /** Answers one quiz question: the cursor moves down to the row, then 5 twice. */
    public void answer(int row) throws Exception {
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(KEY_5);
        press(KEY_5);
    }

    /** A new game up to the bedroom of scene 3, its opening talk not yet read. */
    public void newGameToBedroom() throws Exception {
        newGameToOfficeDialogue();
        officeDialogueToBedroom();
    }

    /** A new game played through scene 3's reasoning, its narration and the closing bars. */
    public void playToTheOffice() throws Exception {
        newGameToBedroom();
        investigateSceneThree();
        chooseEvidence(0, 1, 2);
        tickClues(0, 1, 2);
        press(KEY_5);
        int[] right = {2, 1, 2, 0};
        for (int row : right) {
            answer(row);
        }
        talk(24);
        frames(40);
    }

    /** The office menu's first row, then scene 4's epilogue and its dialogue chains to the quiz. */
    public void officeToSceneFourQuiz() throws Exception {
        press(LEFT_SOFT);
        press(KEY_5);
        frames(200);
        talk(15);
        frames(20); // the wipe
        talk(41);
        talk(11);
        frames(10);
        talk(7);
        press(KEY_5);
    }
}
