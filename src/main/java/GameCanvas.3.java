import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public static int screenWidth, screenHeight;
    private static int sharedState;
    public static final int MODE_COUNT = 2;
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private String[] hintLines;
    public int scrollOffset2;
    public Graphics graphics;
    private String detailText;
    private boolean flag;
    private int manualIndex;
    private boolean flagA;
    private int pauseCursor;
    private int itemCount;
    private boolean flagC;
    private Image cardImageA;
    private Image cardImageB;
    private Image manualPage4;
    private int cardState;
    private int manualRow;
    private Image overlayImage;
    private int actionCounter;
    private int cursorCol;
    private Image kuangbackImage;
    public int animTick2;
    private int animTick;
    public Image helpImage;
    private Image arrowImage;
    private Image frameImage;
    private Image cacheImageA;
    public int dialogDelay = 90;
    private boolean fadeIn;
    private boolean fadingOut;

    /**
     * Each holds -1 for an empty slot, or an index into the sprites array passed to
     * drawAnswerScreen.
     */
    private int evidence0 = -1, evidence1 = -1, evidence2 = -1;  // confirmed evidence
    private boolean locked;


    /**
     * Draws the framed room panel while flagA is set: a filled body, a tiled border, itemCount + 1
     * rows and an animated cursor arrow at pauseCursor. Images are loaded on first use and kept in
     * their fields.
     */
    private void drawRoomPanel() {
        if (flagA) {
            // Showing the room panel drops the help image reference.
            helpImage = null;
            if (cacheImageA == null) cacheImageA = loadImage("roomzi");
            if (frameImage == null) frameImage = loadImage("headkuang");


            graphics.setColor(59, 57, 34);
            // The body is 100 by 122 pixels, centered horizontally and raised 20 pixels above the
            // vertical center.
            graphics.fillRect(screenWidth / 2 - 50, screenHeight / 2 - 50 - 20, 100, 122);
            // frame edges: top, bottom, left, right
            for (int i = 0; i < 9; i++) {
                // Nine 10-pixel tiles span the top and bottom edges; the sides advance 11 pixels
                // per tile.
                drawRegionTransformed(graphics, frameImage, 22, 0, 10, 8, 0, screenWidth / 2 - 58 + 22 + i * 10, (screenHeight / 2 - 58) - 20, 0);
                drawRegionTransformed(graphics, frameImage, 22, 46, 10, 8, 0, screenWidth / 2 - 58 + 22 + i * 10, (screenHeight / 2 - 60 + 100 + 11), 0);
                drawRegionTransformed(graphics, frameImage, 0, 20, 8, 12, 0, screenWidth / 2 - 58, (screenHeight / 2 - 58) - 20 + 20 + i * 11, 0);
                drawRegionTransformed(graphics, frameImage, 46, 20, 8, 12, 0, screenWidth / 2 - 58 + 100 + 5, (screenHeight / 2 - 58) - 20 + 20 + i * 11, 0);
            }


            // frame corners
            drawRegionTransformed(graphics, frameImage, 0, 0, 22, 20, 0, screenWidth / 2 - 58, screenHeight / 2 - 58 - 20, 0);
            drawRegionTransformed(graphics, frameImage, 0, 34, 22, 20, 0, screenWidth / 2 - 58, (screenHeight / 2 - 60 + 100), 0);

            drawRegionTransformed(graphics, frameImage, 32, 0, 22, 20, 0, screenWidth / 2 - 58 + 100 - 8, screenHeight / 2 - 58 - 20, 0);
            drawRegionTransformed(graphics, frameImage, 32, 34, 22, 20, 0, screenWidth / 2 - 58 + 100 - 8, (screenHeight / 2 - 60 + 100), 0);

            // Draws itemCount + 1 rows, each a 15-pixel strip of roomzi placed at 15-pixel steps;
            // the fifth strip is 16 pixels tall. Values outside 0..4 draw no rows.
            switch (itemCount) {
                case 0:
                    drawRegionTransformed(graphics, cacheImageA, 0, 0, 70, 15, 0, (screenWidth - 100) / 2 + 22, (screenHeight - 130) / 2 + 15, 0);
                    break;
                case 1:
                    drawRegionTransformed(graphics, cacheImageA, 0, 0, 70, 15, 0, (screenWidth - 100) / 2 + 22, (screenHeight - 130) / 2 + 15, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 15, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 15, 0);
                    break;
                case 2:
                    drawRegionTransformed(graphics, cacheImageA, 0, 0, 70, 15, 0, (screenWidth - 100) / 2 + 22, (screenHeight - 130) / 2 + 15, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 15, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 15, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 30, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 30, 0);
                    break;
                case 3:
                    drawRegionTransformed(graphics, cacheImageA, 0, 0, 70, 15, 0, (screenWidth - 100) / 2 + 22, (screenHeight - 130) / 2 + 15, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 15, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 15, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 30, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 30, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 45, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 45, 0);
                    break;
                case 4:
                    drawRegionTransformed(graphics, cacheImageA, 0, 0, 70, 15, 0, (screenWidth - 100) / 2 + 22, (screenHeight - 130) / 2 + 15, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 15, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 15, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 30, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 30, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 45, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 45, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 60, 70, 16, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 60, 0);
                    break;
                default:
                    break;
            }
            if (arrowImage == null) arrowImage = loadImage("down");
            // The cursor steps 16 pixels per pauseCursor, e.g. pauseCursor 2 puts the arrow 32
            // pixels below the first row.
            drawRegionTransformed(graphics, arrowImage, 0, 0, 13, 12, 0, (screenWidth - 100) / 2 + 6, ((screenHeight - 130) / 2 + 16) + pauseCursor * 16, 0);
            animTick++;
            // Each chevron phase lasts 4 frames, so the cycle is 16 frames. Phases 0, 1 and 2
            // stack one, two and three chevrons upward (y +2, -2, -6), and phase 3 shows the bare
            // arrow.
            if ((animTick / 4) % 4 == 0)
                drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, ((screenWidth - 100) / 2 + 6) + 1, ((screenHeight - 130) / 2 + 16) + pauseCursor * 16 + 2, 0);
            if ((animTick / 4) % 4 == 1) {
                drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, ((screenWidth - 100) / 2 + 6) + 1, ((screenHeight - 130) / 2 + 16) + pauseCursor * 16 + 2, 0);
                drawRegionTransformed(graphics, arrowImage, 13, 5, 6, 3, 0, ((screenWidth - 100) / 2 + 6) + 1, ((screenHeight - 130) / 2 + 16) + pauseCursor * 16 - 2, 0);
            }
            if ((animTick / 4) % 4 == 2) {
                drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, ((screenWidth - 100) / 2 + 6) + 1, ((screenHeight - 130) / 2 + 16) + pauseCursor * 16 + 2, 0);
                drawRegionTransformed(graphics, arrowImage, 13, 5, 6, 3, 0, ((screenWidth - 100) / 2 + 6) + 1, ((screenHeight - 130) / 2 + 16) + pauseCursor * 16 - 2, 0);
                drawRegionTransformed(graphics, arrowImage, 13, 1, 6, 3, 0, ((screenWidth - 100) / 2 + 6) + 1, ((screenHeight - 130) / 2 + 16) + pauseCursor * 16 - 6, 0);
            }


        }
    }

    /**
     * 绘制电子说明书。
     */
    private void drawManual() {
        if (flagC) {

            // cardState advances once per call and drives the manual's page sequence.
            cardState++;
            if (cardState > 100) {
                // Wrapping back to 15 instead of 0 keeps cardState above 7, so the steps tied to
                // values below 5 and to 7 run only on the first pass, and page 4 stays in use.
                cardState = 15;
            }
            if (arrowImage == null) {
                arrowImage = loadImage("down");
            }
            // At step 7 the first-page images are released and page 4 takes over.
            if (cardState == 7) {
                cardImageA = null;
                cardImageB = null;
                if (manualPage4 == null) manualPage4 = loadImage("shouce4");
            }
            if (cardImageA == null) {

                // shouce1 is loaded only while cardState is below 5. Once it is dropped at 7 it is
                // not loaded again, because cardState never falls back below 15.
                if (cardState < 5)
                    cardImageA = loadImage("shouce1");

            }
            if (cardImageA != null) {
                graphics.drawImage(cardImageA, (screenWidth - cardImageA.getWidth()) / 2 + 40, (screenHeight - cardImageA.getHeight()) / 2 - 6, 0);
                if (cardImageB != null)
                    graphics.drawImage(cardImageB, (screenWidth - cardImageA.getWidth()) / 2 + 40 + 40, (screenHeight - cardImageA.getHeight()) / 2 - 6 + 55 + 5, 0);

            }
            if (manualPage4 != null) {
                graphics.drawImage(manualPage4, (screenWidth - manualPage4.getWidth()) / 2, (screenHeight - manualPage4.getHeight()) / 2 - 6, 0);

            }


            // manualPage4 is used below without a null check; it is loaded when cardState reaches
            // 7, which always happens before any value above 7.
            if (cardState > 7) {
                graphics.setColor(83, 53, 33);
                graphics.setFont(font);
                // The clip height is one 15-pixel row per visible entry, e.g. itemCount 2 gives
                // 45. The clip is not restored before returning, so later drawing on this Graphics
                // stays clipped.
                graphics.setClip(47, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15, 70, (itemCount + 1) * 15);
                if (cacheImageA == null) {
                    cacheImageA = loadImage("roomzi");
                }
                if (itemCount == 0) {
                    drawRegionTransformed(graphics, cacheImageA, 0, 0, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15, 0);
                }
                if (itemCount == 1) {
                    drawRegionTransformed(graphics, cacheImageA, 0, 0, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 15, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 15, 0);
                }
                if (itemCount == 2) {
                    drawRegionTransformed(graphics, cacheImageA, 0, 0, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 15, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 15, 0);
                    // From the third row on, the strips are inset: row three shows only the right
                    // 43 pixels shifted by 11, and rows four and five shift by 2.
                    drawRegionTransformed(graphics, cacheImageA, 27, 30, 43, 15, 0, 48 + 11, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 30, 0);
                }
                if (itemCount == 3) {
                    drawRegionTransformed(graphics, cacheImageA, 0, 0, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 15, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 15, 0);
                    drawRegionTransformed(graphics, cacheImageA, 27, 30, 43, 15, 0, 48 + 11, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 30, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 45, 70, 15, 0, 48 + 2, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 45, 0);
                }
                if (itemCount == 4) {
                    drawRegionTransformed(graphics, cacheImageA, 0, 0, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 15, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 15, 0);
                    drawRegionTransformed(graphics, cacheImageA, 27, 30, 43, 15, 0, 48 + 11, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 30, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 45, 70, 15, 0, 48 + 2, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 45, 0);
                    drawRegionTransformed(graphics, cacheImageA, 0, 60, 70, 16, 0, 48 + 2, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 60, 0);
                }


                // The base arrow steps 16 pixels per manualRow, while its chevrons step 14.
                drawRegionTransformed(graphics, arrowImage, 0, 0, 13, 12, 0, 45, ((screenHeight - manualPage4.getHeight()) / 2 - 6 + 15) + manualRow * 16, 0);
                animTick++;
                if ((animTick / 4) % 4 == 0)
                    drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, 46, ((screenHeight - manualPage4.getHeight()) / 2 - 6 + 15) + 2 + manualRow * 14, 0);
                if ((animTick / 4) % 4 == 1) {
                    drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, 46, ((screenHeight - manualPage4.getHeight()) / 2 - 6 + 15) + 2 + manualRow * 14, 0);
                    drawRegionTransformed(graphics, arrowImage, 13, 5, 6, 3, 0, 46, ((screenHeight - manualPage4.getHeight()) / 2 - 6 + 15) - 2 + manualRow * 14, 0);
                }
                if ((animTick / 4) % 4 == 2) {
                    drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, 46, ((screenHeight - manualPage4.getHeight()) / 2 - 6 + 15) + 2 + manualRow * 14, 0);
                    drawRegionTransformed(graphics, arrowImage, 13, 5, 6, 3, 0, 46, ((screenHeight - manualPage4.getHeight()) / 2 - 6 + 15) - 2 + manualRow * 14, 0);
                    drawRegionTransformed(graphics, arrowImage, 13, 1, 6, 3, 0, 46, ((screenHeight - manualPage4.getHeight()) / 2 - 6 + 15) - 6 + manualRow * 14, 0);
                }
                if (!flag) {
                }


            }
        }
    }

    /**
     * Draws the answer page with the three evidence slots.
     *
     * @param sprites
     */
    private void drawAnswerScreen(Sprite[] sprites) {
        actionCounter++;
        // actionCounter cycles through 0..200.
        if (actionCounter > 200) {
            actionCounter = 0;
        }
        if (overlayImage == null) {
            overlayImage = loadImage("dati");
        }
        // The panel is 212 pixels wide and centered: the left 106-pixel half is the image, and the
        // right half is the same region drawn with transform 1.
        graphics.drawImage(overlayImage, (screenWidth - 212) / 2, 10, 0);
        drawRegionTransformed(graphics, overlayImage, 0, 0, 106, 157, 0, (screenWidth - 212) / 2 + 106, 10, 1);
        if (kuangbackImage == null) {
            kuangbackImage = loadImage("kuangback");
        }
        // Three 39-pixel slots make up the 117-pixel box; the right slot reuses the left 39 pixels
        // with transform 1.
        graphics.drawImage(kuangbackImage, (screenWidth - 117) / 2, 80, 0);
        drawRegionTransformed(graphics, kuangbackImage, 0, 0, 39, 39, 0, (screenWidth - 117) / 2 + 78, 80, 1);
        // blinking slot cursor
        if ((animTick2 / 6) % 2 == 0)
            drawRegionTransformed(graphics, kuangbackImage, 78, 0, 29, 39, 0, (screenWidth - 117) / 2 + 5 + cursorCol * 39, 80, 0);

        graphics.setColor(0, 0, 0);
        graphics.setFont(font);
        graphics.drawString("推 理", 25, 132, 0);
        // Label positions are fixed pixels, not derived from screenWidth; the right label ends at
        // x = 214.
        graphics.drawString("取 消", 214 - font.stringWidth("取 消"), 132, 0);


        // -1 marks an empty slot; any other value must be a valid index into sprites.
        if (evidence0 != -1 && sprites[evidence0] != null) {
            // Centers the sprite in the 36-pixel interior of its 39-pixel slot by the width of its
            // first frame, e.g. width 20 gives an offset of 8. Setting posX and posY moves the
            // sprite object itself.
            sprites[evidence0].posX = ((screenWidth - 117) / 2) + (36 - sprites[evidence0].frameRects[0][2]) / 2;
            sprites[evidence0].posY = 80 + 10;
            sprites[evidence0].paint(graphics);
        }
        if (evidence1 != -1 && sprites[evidence1] != null) {
            sprites[evidence1].posX = ((screenWidth - 117) / 2) + (36 - sprites[evidence1].frameRects[0][2]) / 2 + 39;
            sprites[evidence1].posY = 80 + 10;
            sprites[evidence1].paint(graphics);
        }
        if (evidence2 != -1 && sprites[evidence2] != null) {
            sprites[evidence2].posX = ((screenWidth - 117) / 2) + (36 - sprites[evidence2].frameRects[0][2]) / 2 + 39 * 2;
            sprites[evidence2].posY = 80 + 10;
            sprites[evidence2].paint(graphics);
        }

        // The wrapped hint is built once and cached, so a later change to screenWidth does not
        // re-wrap it while hintLines stays set.
        if (hintLines == null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("      把您找到的证据放到下面的方框里，来进行推理.");
            stringBuffer.append("\n");
            hintLines = splitText(stringBuffer.toString(), screenWidth - 35, font);
        }
        /**
         * 绘制文字
         */
        scrollOffset2 = drawTextLinesBlack(hintLines, 10 + 8, 10 + 5, scrollOffset2, 6, font);
        // Drawn last, so the evidence layer sits above the slots and the hint text.
        if (locked) {
            drawEvidence(sprites);
        }
    }


    /**
     * Draws the "dati" page background.
     */
    private void drawDatiPage() {
        if (overlayImage == null) {
            overlayImage = loadImage("dati");
        }
        // Same panel as in drawAnswerScreen, placed 10 pixels lower at y = 20.
        graphics.drawImage(overlayImage, (screenWidth - 212) / 2, 20, 0);
        drawRegionTransformed(graphics, overlayImage, 0, 0, 106, 157, 0, (screenWidth - 212) / 2 + 106, 20, 1);


    }

}
