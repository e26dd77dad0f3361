import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the rooms, the ending and the credits. Each draw method loads its images on first use and
 * keeps them in fields. Some fields, such as background, hitAreas and wallImage, are shared
 * between rooms, so they are nulled on a room change to force a reload.
 */
public class GameCanvas extends Canvas implements Runnable {
    public static int screenWidth;
    public static int screenHeight;

    private static int keyUp;
    private static int keyDown;
    private static int keyLeftSoft;
    private static int keyReturn;

    public static final int MODE_COUNT = 2;
    public static int menuCursor = 0;

    /**
     * Face 0, style 0 and size 8 are the MIDP constants FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
     */
    private static final Font font = Font.getFont(0, 0, 8); // getFont(0,0,size)
    private String[] hintLines;

    public byte endState;
    public int subState;
    public int scrollOffset2;
    public static  boolean paused2;
    public Graphics graphics;
    private IntroScene engine;
    public Sprite player;

    private int cursorIndex;
    private int lastPosX;
    private int lastPosY;
    private int[] flags2;
    private int elseValue;
    private String currentText = "";
    private Image overlayImage;
    private boolean busy;

    public int animTick2;
    private int animTick;
    public Image helpImage;
    private Image shadowImage;
    private Sprite exitSprite;
    private Image cachedBgImage;
    private int menuSelection = 1;
    private Image smokeImage;
    private int creditsScroll;
    private boolean inEvent;
    private boolean choiceMade;
    private int hintTimer;
    private Image roomImage;
    private Image doorImage;
    private Image waterImage;
    private Image curtainImage;
    private int doorState;
    private Image toolImage;
    private int mode;
    private int scrollY;
    private int stepCount;
    private int[] roomFlags;
    private Image cursorImage2;
    private Image shelfImage;
    private Image background;
    public Image mapBuffer;
    public int[][] hitAreas;
    private Image cacheImageA;
    private Image wallImage;
    private Image lampImage;
    private Image cacheImageC;
    private Image cloudImage;
    private boolean animating = true;
    public int dialogDelay = 90;
    private int inspectCount;
    private int fadeLevel;
    private byte[] saveData;
    private String gameOverText;
    private int blinkCounter;
    private String[] gameOverLines;
    public int chapter2;
    private int confirmTimer;
    private boolean active;
    private int endingFlag;

    private void drawMenuScene() {
        currentText = "";
        if (background == null) {                //基础背景
            background = loadImage("b2");
            // Outside the ending, the portrait is dropped on the first background load so the
            // ending loads it fresh.
            if(endingFlag ==0) mapBuffer = null;
        }

        graphics.drawImage(background, 0, 0, 0);
        if (smokeImage == null) {             //烟动画
            smokeImage = loadImage("b2yan");
        }
        animTick++;
        // Each phase of animTick / 8 % 8 lasts 8 frames. Phases 0-1 draw one puff, 2-3 two, 4-5
        // three and 6-7 none, repeating every 64 frames.
        if (animTick / 8 % 8 <= 1) {
            drawRegionTransformed(graphics, smokeImage, 0, 0, 3, 3, 0, 32, 220, 0);
        }
        if (animTick / 8 % 8 > 1 && animTick / 8 % 8 <= 3) {
            drawRegionTransformed(graphics, smokeImage, 0, 0, 3, 3, 0, 32, 220, 0);
            drawRegionTransformed(graphics, smokeImage, 3, 0, 4, 3, 0, 34, 216, 0);
        }
        if (animTick / 8 % 8 >= 4 && animTick / 8 % 8 < 6) {
            drawRegionTransformed(graphics, smokeImage, 0, 0, 3, 3, 0, 32, 220, 0);
            drawRegionTransformed(graphics, smokeImage, 3, 0, 4, 3, 0, 34, 216, 0);
            drawRegionTransformed(graphics, smokeImage, 7, 0, 5, 3, 0, 37, 212, 0);
        }

        if (cachedBgImage == null) {
            cachedBgImage = loadImage("b2caidan");
        }

        if (!inEvent&&(endingFlag==0)) {        //提示
            hintTimer++;
            // The hint shows on ticks 31 to 59 of each 151-tick cycle. Opening the menu or
            // entering the ending resets the count.
            if (hintTimer > 30 && hintTimer < 60) {
                graphics.drawImage(helpImage, 0, 0, 0);
                drawHint(" 左软键打开功能菜单");
            }
            if (hintTimer > 150) {
                hintTimer = 0;
            }
        } else {
            hintTimer = 0;
        }

        try {
            if (exitSprite == null) {             //主角动画
                // Six frames given as x, y, width, height within the heroman image.
                exitSprite = new Sprite(loadImage("heroman"), 6);
                exitSprite.frameRects[0][0] = 0;
                exitSprite.frameRects[0][1] = 0;
                exitSprite.frameRects[0][2] = 9;
                exitSprite.frameRects[0][3] = 20;

                exitSprite.frameRects[1][0] = 9;
                exitSprite.frameRects[1][1] = 0;
                exitSprite.frameRects[1][2] = 11;
                exitSprite.frameRects[1][3] = 20;

                exitSprite.frameRects[2][0] = 0;
                exitSprite.frameRects[2][1] = 20;
                exitSprite.frameRects[2][2] = 19;
                exitSprite.frameRects[2][3] = 24;

                exitSprite.frameRects[3][0] = 19;
                exitSprite.frameRects[3][1] = 20;
                exitSprite.frameRects[3][2] = 19;
                exitSprite.frameRects[3][3] = 24;

                exitSprite.frameRects[4][0] = 38;
                exitSprite.frameRects[4][1] = 0;
                exitSprite.frameRects[4][2] = 18;
                exitSprite.frameRects[4][3] = 44;

                exitSprite.frameRects[5][0] = 56;
                exitSprite.frameRects[5][1] = 0;
                exitSprite.frameRects[5][2] = 14;
                exitSprite.frameRects[5][3] = 44;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // extra 1 shows frame 0 at 210, 66; extra 2 alternates frames 2 and 3 every 10 ticks of
        // animTick2.
        if (exitSprite.extra == 1) {
            exitSprite.currentFrame = 0;
            exitSprite.posX = 210;
            exitSprite.posY = 66;
            exitSprite.paint(graphics);
        }
        if (exitSprite.extra == 2) {
            exitSprite.currentFrame = (2 + animTick2 / 10 % 2);
            exitSprite.posX = 106;
            exitSprite.posY = 97;
            exitSprite.paint(graphics);
        }
        if (hitAreas == null) {               //遮罩
            // Rectangles are x, y, width, height. The array is built once and cached, and some
            // entries depend on the screen size, so it must be nulled whenever the room changes.
            hitAreas = new int[][]{{10, 60, 31, 32}, {135, 60, 13, 14}, {10, 128, 12, 6}, {10, 162, 12, 4}, {10, 186, 14, 32}, {10, 243, 28, 17},
                    {198, 62, 32, 48}, {108, 118, 12, 4}, {93, 130, 47, 26}, {216, 242, 14, 4}, {54, 252, 14, 6}, {75, 252, 13, 6},
                    {215, 164, 15, 50}, {230, 0, 6, screenHeight}, {41, 60, 157, 6}, {0, 0, 10, screenHeight}, {0, 285, screenWidth, 5}};
        }
        for (int i = 0; i < hitAreas.length; i++) {
            // Blocking undoes this frame's move by subtracting the velocity and zeroing it. This
            // assumes the velocity was already added to the position this frame.
            if (player.collidesWithRect(hitAreas[i][0], hitAreas[i][1], hitAreas[i][2], hitAreas[i][3])) {
                int temp = player.velocityX;
                int temp2 = player.velocityY;
                player.posX -= temp;
                player.posY -= temp2;
                player.velocityX = 0;
                player.velocityY = 0;
            }

        }
        if (endingFlag == 1) {
            if (wallImage == null) {
                wallImage = loadImage("mantanzhang");
            }
            drawRegionTransformed(graphics, wallImage, 0, 0, 14, 38, 0, 120, 140, 1);
            drawRegionTransformed(graphics, wallImage, 0, 38, 16, 3, 0, 120, 178, 1);

            // The portrait loads only while mapBuffer is null, so a chapter that handleKey2 does
            // not clear keeps the previous portrait.
            if (mapBuffer == null && (chapter2 == 0 || chapter2 == 3 || chapter2 == 6 || chapter2 == 9 || chapter2 == 13 || chapter2 == 18 || chapter2 == 23 || chapter2 == 25 || chapter2 == 26 || chapter2 == 30 || chapter2 == 31 || chapter2 == 34 || chapter2 == 38 || chapter2 == 39 || chapter2 == 41)) {

                mapBuffer = loadImage("tanzhang");
            }
            if (mapBuffer == null && (chapter2 == 1 || chapter2 == 4 || chapter2 == 8 || chapter2 == 11 || chapter2 == 12 || chapter2 == 14 || chapter2 == 15 || chapter2 == 21 || chapter2 == 22 || chapter2 == 24 || chapter2 == 27 || chapter2 == 28 || chapter2 == 32 || chapter2 == 33 || chapter2 == 35 || chapter2 == 36 || chapter2 == 40 || chapter2 == 42 || chapter2 == 43)) {
                mapBuffer = loadImage("fems");
            }
            if (dialogDelay > 0) {
                // Counts 90, 60, 30, 0, so the text first shows on the third frame after a reset.
                dialogDelay -= 30;
            }

            updateBusy();
            if (dialogDelay <= 0) {
                try {
                    if (saveData == null) {
                        saveData = readResource("mapbin/gameover.bin", 0);
                        gameOverText = new String(saveData, "UTF-8");
                        // Wrapped to the screen width minus 10 px.
                        gameOverLines = wrapText(gameOverText, font, screenWidth - 10);
                    }
                } catch (Exception e) {
                    System.out.println("error");
                }
                // gameOverLines is indexed by chapter, one wrapped line per chapter, so the
                // wrapped text must yield at least 46 lines to cover chapters 0 to 45.
                showGameOver(gameOverLines[chapter2]);
            }

        }
    }

    private void drawRoomTitle() {
        graphics.setFont(font);
        graphics.setColor(0, 0, 0);
        // Two black bars open from the middle by 10 px each per tick; at confirmTimer 5 the gap is
        // 100 px tall. Once a bar's height reaches zero or below, fillRect draws nothing.
        graphics.fillRect(0, 0, screenWidth, screenHeight / 2 - confirmTimer * 10);
        graphics.fillRect(0, screenHeight / 2 + confirmTimer * 10, screenWidth, screenHeight / 2 - confirmTimer * 10);
        // The title hides from tick 9 on, and the count stops at 20.
        if (confirmTimer < 9) {
            graphics.setColor(255, 255, 255);
            graphics.drawString("贝克街221号B室", (screenWidth - font.stringWidth("贝克街221号B室")) / 2, screenHeight / 2, 0);
        }
        if (confirmTimer < 20) {
            confirmTimer++;
        }
    }

    private void drawCredits() {
        if (endingFlag == 2) {
            // Cleared on every credits frame so the ending images are not held.
            cacheImageC = null;
            cacheImageA = null;
            wallImage = null;
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // At 2 px per frame, the credits end once the count passes 250, after 126 frames.
            creditsScroll += 2;

            if (hintLines == null) {
                String line1 = "如果我生命的旅程到今夜为止，我也可以问心无愧地视死如归。";
                String line2 = "由于我的存在，伦敦的空气得以清新。在我办的一千多件案子里，我相信，我从未把我的力量用错了地方。\n";
                String line3 = "-----福尔摩斯";
                String line4 = "未完待续";
                // Wrapped to the screen width minus 16 px and drawn from x 8, leaving an 8 px
                // margin on each side.
                hintLines = splitText(line1 + line2 + line3 + line4, screenWidth - 16, font);
            }
            // The clip keeps the scrolling text out of the top 15 px.
            graphics.setClip(0, 15, screenWidth, screenHeight - 15);
            scrollOffset2 = drawTextLines(hintLines, 8, screenHeight + 10 - creditsScroll, scrollOffset2, 15, font);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (creditsScroll > 250) {
                creditsScroll = 0;
                endingFlag = 0;
                background = null;
                hintLines = null;
                // Returns to endState 1 with paused2 cleared. hintLines and background are nulled
                // so they are rebuilt next time.
                resetGame();
                paused2 = false;
                endState = 1;
                subState = 0;
            }
        }

    }

    private void clearBackground() {
        // Both are cached per room; nulling them makes the next room's draw load its own
        // background and hit areas.
        hitAreas = null;
        background = null;
    }

    private void handleKey2(int keyCode) {
        // Once a menu choice is made, every key is ignored here.
        if (choiceMade) return;
        // Returning here keeps the press that opens the menu from also being taken as a selection
        // below.
        if ((keyCode == keyLeftSoft) && !inEvent &&(endingFlag==0)) {
            inEvent = true;
            return;
        }
        if (keyCode == keyReturn) {
            inEvent = false;
        }
        if (inEvent) {
            // 56 and 50 are the number keys 8 and 2, used as down and up. menuSelection stays
            // within 1 to 2.
            if (((keyCode == keyDown) || (keyCode == 56)) && menuSelection < 2) {
                menuSelection++;
            }
            if (((keyCode == keyUp) || (keyCode == 50)) && menuSelection > 1) {
                menuSelection--;
            }
            // 53 is the number key 5, which selects like the left soft key.
            if ((keyCode == 53) || (keyCode == keyLeftSoft)) {
                switch (menuSelection) {
                    case 1:
                        inEvent = false;
                        exitSprite.extra = 1;
                        player.visible = false;
                        choiceMade = true;
                        break;
                    case 2:
                        inEvent = false;
                        exitSprite.extra = 2;
                        player.visible = false;
                        choiceMade = true;
                        break;
                }
            }

        }
        if (endingFlag == 1) {


            // In the ending, 5, 8 or down advances to the next chapter.
            if ((keyCode == 53) || (keyCode == 56) || (keyCode == keyDown)) {
                chapter2++;
                // Chapters listed here drop the portrait so it reloads. Each one must also appear
                // in one of the two load lists in drawMenuScene, or mapBuffer stays null for that
                // chapter. Setting dialogDelay back to 90 hides the new text for three frames.
                if (chapter2 == 1 || chapter2 == 3 || chapter2 == 4 || chapter2 == 6 || chapter2 == 8 || chapter2 == 9 || chapter2 == 11 || chapter2 == 13 || chapter2 == 14 || chapter2 == 18 || chapter2 == 21 || chapter2 == 23 || chapter2 == 24 || chapter2 == 25 || chapter2 == 27 || chapter2 == 30 || chapter2 == 32 || chapter2 == 34 || chapter2 == 35 || chapter2 == 38 || chapter2 == 40 || chapter2 == 41 || chapter2 == 42) {
                    mapBuffer = null;
                    dialogDelay = 90;
                }

                // After chapter 45 the ending's text and images are dropped, and endingFlag 2
                // starts the credits.
                if (chapter2 > 45) {
                    {
                        chapter2 = 0;
                        mapBuffer = null;
                        dialogDelay = 90;
                        endingFlag = 2;
                        background = null;
                        saveData = null;
                        gameOverLines = null;
                        cacheImageC = null;
                        cacheImageA = null;
                        wallImage = null;
                    }
                }
            }
        }
    }

    private void drawBedroom() {
        animating = false;
        fadeLevel = 4;
        if (background == null) {
            background = loadImage("room4");
        }
        graphics.drawImage(background, 0, 0 + scrollY, 0);
        if (cloudImage == null) {
            cloudImage = loadImage("yundia");
        }
        if (doorImage == null) {
            doorImage = loadImage("room4chuang");
        }
        if (doorState == 0) {
            graphics.drawImage(doorImage, 198, 163, 0);
            // While closed, the door blocks the player.
            if (player.collidesWithRect(198, 184, 32, 38)) {
                int temp = player.velocityX;
                int temp2 = player.velocityY;
                player.posX -= temp;
                player.posY -= temp2;
                player.velocityX = 0;
                player.velocityY = 0;
            }
        }
        if (doorState <= 1 && (chapter2 < 1) && doorState != -1) {
            graphics.drawImage(doorImage, 198, 163, 0);

        }

        if ((doorState == 1)&& (chapter2 >= 1)) {
            // The door rises 5 px per step and stops at y 118, which it reaches after 9 steps.
            // stepCount only grows while chapter2 > 1.
            graphics.drawImage(doorImage, 198, ((163 - (stepCount * 5)) > 118 ? (163 - (stepCount * 5)) : 118), 0);
        }

        // With doorState -1 the door stays raised at 118, and three rectangles block around it.
        if (doorState == -1) {
            graphics.drawImage(doorImage, 198, 118, 0);
            if (player.collidesWithRect(198, 138, 32, 39)) {
                int temp = player.velocityX;
                int temp2 = player.velocityY;
                player.posX -= temp;
                player.posY -= temp2;
                player.velocityX = 0;
                player.velocityY = 0;

            }
            if (player.collidesWithRect(200, 186, 30, 6)) {
                int temp = player.velocityX;
                int temp2 = player.velocityY;
                player.posX -= temp;
                player.posY -= temp2;
                player.velocityX = 0;
                player.velocityY = 0;
            }
            if (player.collidesWithRect(200, 216, 30, 6)) {
                int temp = player.velocityX;
                int temp2 = player.velocityY;
                player.posX -= temp;
                player.posY -= temp2;
                player.velocityX = 0;
                player.velocityY = 0;
            }
        }

        if (curtainImage == null) {
            curtainImage = loadImage("room4jinzi");
        }
        if (doorState == 0) {
            drawRegionTransformed(graphics, curtainImage, 0, 0, 14, 15, 0, 70, 26, 0);
        } else {

            if (chapter2 <= 1) {
                drawRegionTransformed(graphics, curtainImage, 0, 0, 14, 15, 0, 70, 26, 0);
            }

            if (chapter2 > 1) {
                drawRegionTransformed(graphics, curtainImage, 14, 0, 14, 15, 0, 70, 26, 0);
                stepCount++;
                // For the first 5 steps scrollY flips between 8 and 4 to shake the room, then
                // settles at 0.
                if (stepCount < 6) {
                    if (scrollY <= 6) {
                        scrollY = 8;
                    } else {
                        scrollY = 4;
                    }
                } else {
                    scrollY = 0;
                }
            }

        }
        if (waterImage == null) {               //动画
            waterImage = loadImage("room4shui");
        }
        // Three water frames, each held for 3 ticks of animTick2.
        if (animTick2 / 3 % 3 == 0) {
            drawRegionTransformed(graphics, waterImage, 0, 0, 9, 7, 0, 70, 58, 0);
        } else {
            if (animTick2 / 3 % 3 == 1) {
                drawRegionTransformed(graphics, waterImage, 9, 0, 9, 7, 0, 70, 58, 0);
            } else {
                if (animTick2 / 3 % 3 == 2) {
                    drawRegionTransformed(graphics, waterImage, 18, 0, 9, 7, 0, 70, 58, 0);
                }
            }
        }

        if (flags2[2] == 0) {
            if (toolImage == null) {
                toolImage = loadImage("tool44");
            }
            drawRegionTransformed(graphics, toolImage, 12, 0, 8, 9, 0, 174, 204, 0);
        }

        if (cacheImageA == null) {
            cacheImageA = loadImage("roomzi");
        }
        // The clip shows a 70x15 window; with the image drawn at y -35, that window holds image
        // rows 45 to 59.
        graphics.setClip(5, 10, 70, 15);
        graphics.drawImage(cacheImageA, 5, -35, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);

        if (wallImage == null) {
            wallImage = loadImage("mantanzhang");
        }


        if (shadowImage == null) {           //gamemapshadow
            shadowImage = loadImage("yingzi");
        }
        graphics.drawImage(shadowImage, 168, 155, 0);
        drawRegionTransformed(graphics, wallImage, 0, 0, 14, 38, 0, 170, 120, 0);
        drawRegionTransformed(graphics, wallImage, 0, 38, 16, 3, 0, 170, 154, 0);
        drawRegionTransformed(graphics, wallImage, 14, 0, 2, 25, 0, 183, 120, 0);

        if (lampImage == null) {
            lampImage = loadImage("manpolice");
        }
        graphics.drawImage(shadowImage, 40, 205, 0);
        drawRegionTransformed(graphics, lampImage, 0, 0, 20, 41, 0, 40, 170, 0);

        if (hitAreas == null) {        //遮罩
            hitAreas = new int[][]{{10, 40, 38, 30}, {10, 164, 11, 66}, {52, 40, 178, 41},
                    {62, 114, 36, 22}, {22, 246, 13, 4}, {56, 244, 60, 26}, {172, 158, 13, 3}, {45, 208, 13, 3}, {131, 254, 56, 4}, {9, 285, screenWidth, 8},
                    {0, 0, 7, screenHeight}, {22, 0, 115, 47}, {230, 0, 5, screenHeight},};
        }
        for (int i = 0; i < hitAreas.length; i++) {
            if (player.collidesWithRect(hitAreas[i][0], hitAreas[i][1], hitAreas[i][2], hitAreas[i][3])) {
                int temp = player.velocityX;
                int temp2 = player.velocityY;
                player.posX -= temp;
                player.posY -= temp2;
                player.velocityX = 0;
                player.velocityY = 0;
            }

        }

        if (mode==0){
            if (doorState == -1) {
                // Walking right through the open door moves to the downstairs room. Position 101,
                // 210 matches the spawn set in drawDownstairs, and nulling background and hitAreas
                // makes that room load its own.
                if (player.posX > 210 && player.posY > 154 && player.posY < 176) {
                    mode=1;
                    background = null;
                    hitAreas = null;
                    player.posX = 101;
                    player.posY = 210;
                }
            }
        }
        // Position is recorded after all blocking, so it is this frame's final position.
        lastPosX = player.posX;
        lastPosY = player.posY;
    }

    private void drawDownstairs() {
        animating = false;
        fadeLevel = 4;
        if (background == null) {
            background = loadImage("room4down");
            // Position is set only when the background loads, so entering this room must null
            // background first.
            player.posX = 101;
            player.posY = 210;

        }
        graphics.drawImage(background, 0, 0, 0);
        if (cursorImage2 == null) {
            cursorImage2 = loadImage("room4mifire");
        }
        // The two fires swap frames every 2 ticks so they flicker out of step.
        if ((animTick2 / 2) % 2 == 0) {
            drawRegionTransformed(graphics, cursorImage2, 0, 0, 6, 8, 0, 39, 30, 0);
            drawRegionTransformed(graphics, cursorImage2, 6, 0, 6, 8, 0, 115, 30, 0);
        } else {
            drawRegionTransformed(graphics, cursorImage2, 6, 0, 6, 8, 0, 39, 30, 0);
            drawRegionTransformed(graphics, cursorImage2, 0, 0, 6, 8, 0, 115, 30, 0);
        }
        if (shelfImage == null) {
            shelfImage = loadImage("room4szhi");
        }
        if (flags2[4] == 0) {
            graphics.drawImage(shelfImage, 94, 62, 0);
        }


        if (wallImage == null) {
            wallImage = loadImage("mantanzhang");
        }

        if (shadowImage == null) {   //gamemapshadow
            shadowImage = loadImage("yingzi");
        }
        graphics.drawImage(shadowImage, 50, 150, 0);
        drawRegionTransformed(graphics, wallImage, 0, 0, 14, 38, 0, 50, 115, 0);
        drawRegionTransformed(graphics, wallImage, 0, 38, 16, 3, 0, 50, 153, 0);
        drawRegionTransformed(graphics, wallImage, 14, 0, 2, 25, 0, 63, 115, 0);

        if (lampImage == null) {
            lampImage = loadImage("manpolice");
        }
        // A roomFlags[5] of -1, -2 or -3 hides the figure and its shadow.
        if (roomFlags[5] == -1 ||
                roomFlags[5] == -2 ||
                roomFlags[5] == -3) {
        } else {
            graphics.drawImage(shadowImage, 90, 115, 0);
            drawRegionTransformed(graphics, lampImage, 0, 0, 20, 41, 0, 90, 80, 0);
        }

        if (hitAreas == null) {        //遮罩
            hitAreas = new int[][]{
                    {18, 70, 85, 26}, {18, 100, 30, 24}, {132, 58, 10, 18}, {142, 58, 23, 22},
                    {53, 153, 13, 3}, {96, 118, 13, 3}, {214, 161, 16, 3}, {212, 168, 18, 24}, {212, 218, 18, 25}, {198, 235, 18, 8},
                    {10, 296, 14, 14}, {24, 275, 17, 21}, {132, 304, 15, 4}, {194, 295, 18, 3}, {212, 270, 18, 43}, {230, 0, 30, 320},
                    {9, 335, screenWidth, 8}, {0, 300, 8, 40}, {0, 55, screenWidth, 17}, {0, 0, 10, screenHeight}, {10, 198, 40, 6}, {50, 210, 34, 3}, {10, 254, 40, 3}, {45, 260, 5, 8}, {10, 270, 72, 5}
            };
        }
        for (int i = 0; i < hitAreas.length; i++) {
            if (player.collidesWithRect(hitAreas[i][0], hitAreas[i][1], hitAreas[i][2], hitAreas[i][3])) {
                int temp = player.velocityX;
                int temp2 = player.velocityY;
                player.posX -= temp;
                player.posY -= temp2;
                player.velocityX = 0;
                player.velocityY = 0;
            }

        }

        // Walking out on the left returns to the bedroom at 180, 170.
        if (player.posX < 22 && player.posY > 164 && player.posY < 220) {
            mode=0;
            background = null;
            hitAreas = null;
            player.posX = 180;
            player.posY = 170;
        }
        lastPosX = player.posX;
        lastPosY = player.posY;
    }
}
