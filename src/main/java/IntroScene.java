/*
 * Plays two timed title cards on a black screen, each driven by the shared frameCounter. A title
 * slides in from the right and stops at the centre, then slides off to the left. After that a line
 * of story text goes to drawTypedText, and at the end the typing state is cleared,
 * sceneIntroPlaying is dropped and one entry of stageLocks is set. Both methods reuse the
 * inherited scrollOffset and typing fields, so they rely on being called once per frame.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class IntroScene extends GameCanvas {

    private Image image;
    /**
     * Every centring calculation measures strings with this shared small system font, so drawing
     * must use the same font for the text to land centred.
     */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public IntroScene() {
        super();
    }

    public void paintPrologue(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        frameCounter++;
        if (GameCanvas.frameCounter < 20) {
            scrollOffset++;
            g.setColor(255, 255, 255);
            g.setFont(font);
            // X is screenWidth plus the centred x, minus 20 px per frame, and is clamped so it
            // never goes left of centre. E.g. a 176 px screen and a 48 px title give a centre of
            // 64, a start of 220 at offset 1, and 60 at offset 9, which clamps to 64.
            g.drawString("地狱旅行", GameCanvas.screenWidth + (GameCanvas.screenWidth - font.stringWidth("地狱旅行")) / 2 - scrollOffset * 20 < (GameCanvas.screenWidth - font.stringWidth("地狱旅行")) / 2 ? (GameCanvas.screenWidth - font.stringWidth("地狱旅行")) / 2 : GameCanvas.screenWidth + (GameCanvas.screenWidth - font.stringWidth("地狱旅行")) / 2 - scrollOffset * 20, (GameCanvas.screenHeight - fontHeight) / 2, 0);
        } else if (GameCanvas.frameCounter < 30) {
            if (GameCanvas.frameCounter == 20) {
                // The offset restarts at the first frame of this phase so the exit slide begins at
                // the centre and not from the distance already travelled.
                scrollOffset = 0;
            }
            scrollOffset++;
            g.setColor(255, 255, 255);
            g.setFont(font);
            g.drawString("地狱旅行", (GameCanvas.screenWidth - font.stringWidth("地狱旅行")) / 2 - scrollOffset * 30, (GameCanvas.screenHeight - fontHeight) / 2, 0);
        } else if (GameCanvas.frameCounter >= 30 && GameCanvas.frameCounter < 40) {
            // Clears the hint, typing and selection state before the typed-text phase.
            hintLines = null;
            charCounts = null;
            typeScroll = 0;
            pageDone = true;
            typeTick = 0;
        } else if (GameCanvas.frameCounter < 150) {
            // This runs from frame 40 to 149, after frames 30 to 39 show only the black fill. The
            // x is the centring offset of a nine-character sample string rather than of the passed
            // text.
            drawTypedText(g, "火，能为黑暗中的人指明方向，能为寒冷中的人带来温暖，也能为罪恶中的人毁灭证据", 0, 9, (GameCanvas.screenWidth - font.stringWidth("酒鬼的死转眼间传遍")) / 2, 90, true, 12);
        }

        // This check sits outside the chain above, so the finishing step runs on every frame from
        // 150 on. It leaves frameCounter unchanged.
        if (GameCanvas.frameCounter >= 150) {
            GameCanvas.sceneIntroPlaying = false;
            backImage = null;
            GameCanvas.stageLocks[3] = 1;
            hintLines = null;
            typeScroll = 0;
            pageDone = true;
            typeTick = 0;
            scrollOffset = 0;
        }
    }

    public void paintEpilogue(Graphics g) {
        g.setColor(0 ,0 ,0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.frameCounter++;
        if (GameCanvas.frameCounter < 20) {
            scrollOffset++;
            g.setColor(255, 255, 255);
            g.setFont(font);
            g.drawString("末日启示", GameCanvas.screenWidth + (GameCanvas.screenWidth - font.stringWidth("末日启示")) / 2 - scrollOffset * 20 < (GameCanvas.screenWidth - font.stringWidth("末日启示")) / 2 ? (GameCanvas.screenWidth - font.stringWidth("末日启示")) / 2 : GameCanvas.screenWidth + (GameCanvas.screenWidth - font.stringWidth("末日启示")) / 2 - scrollOffset * 20, (GameCanvas.screenHeight - fontHeight) / 2, 0);
        } else if (GameCanvas.frameCounter < 30) {
            if (GameCanvas.frameCounter == 20) {
                scrollOffset = 0;
            }
            scrollOffset++;
            g.setColor(255, 255, 255);
            g.setFont(font);
            g.drawString("末日启示", (GameCanvas.screenWidth - font.stringWidth("末日启示")) / 2 - scrollOffset * 30, (GameCanvas.screenHeight - fontHeight) / 2, 0);
        } else if (GameCanvas.frameCounter == 30) {
            hintLines = null;
            charCounts = null;
            typeScroll = 0;
            pageDone = true;
            typeTick = 0;

        } else if (GameCanvas.frameCounter > 30 && GameCanvas.frameCounter < 140) {
            drawTypedText(g, "冷酷的死神再次挥舞起了黑色的镰刀，蔓延的恐惧不断袭向了罪恶的心头。", 0, 9, (GameCanvas.screenWidth - font.stringWidth("酒鬼的死转眼间传遍")) / 2, 90, true, 12);
        }
        // This end step also zeroes frameCounter and sets stageLocks[4].
        if (GameCanvas.frameCounter >= 140) {
            scrollOffset = 0;
            GameCanvas.frameCounter = 0;
            GameCanvas.sceneIntroPlaying = false;
            backImage = null;
            GameCanvas.stageLocks[4] = 1;
            hintLines = null;
            typeScroll = 0;
            pageDone = true;
            typeTick = 0;
        }
    }
}
