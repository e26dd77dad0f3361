import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that paints the game one frame at a time.
 */
public class GameCanvas extends Canvas implements Runnable {
    public static int screenWidth;
    public static int screenHeight;
    private static int keyUp = 0;
    public static int currentLevel = 0;
    private static final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Line height of the small system font, used to space the game-over text.
     */
    public int fontHeight = menuFont.getHeight();
    private Image panelImage;
    public byte endState = 0;
    public int subState = 0;
    public static boolean canvasReady = false;
    private boolean paused = false;
    public Graphics graphics;
    private Image arrowImage;
    private MidiPlayer hud;
    private IntroScene engine;
    public int sceneId;
    public Sprite player;
    private int cursorIndex;
    private String actionMessage;
    private String detailText;
    private boolean introDone;
    public int[] flags;
    /**
     * Indexed by sceneId on each chapter change; an entry of 0 turns on debugMode for that scene.
     */
    public static int[] stageLocks;
    private int phase;
    private boolean finished;
    private int scrollX;
    private int elseValue;
    private int cursorRow;
    private boolean redrawPending;
    private boolean inReasoning;
    private int reasonStage = 2;
    private boolean flagA;
    private int itemCount;
    private Image background2;
    private boolean answerPending;
    private Image background;
    private Image roomImage;
    private Image imgLava;
    private Image smokeImage;
    private Image imgCactus;
    private boolean flagC;
    private String currentText = "";
    private String messageText = "";
    private boolean flagD;
    private boolean flagE;
    private int counterP;
    private int countBG;
    private Image kuangbackImage;
    private boolean inChallenge;
    private Image overlayImage;
    private Image frameImage2;
    private boolean busy;
    private Image unusedImage;
    private Image clueFrame;
    private boolean clueOpen;
    private boolean confirmOpen;
    private int keyState;
    public int animTick2;
    private int animTick;
    private Image altImage;
    private int[] counters;
    public int resultCode;
    private String caption = "你落入了一个女孩子的房间，利用房间中";

    public static boolean debugMode;
    public Image helpImage;
    private int countBJ;
    public static boolean busy2;
    public Image gameOverImage;
    public int percent;
    public int gameOverTimer;
    private int chapter3;
    private Sprite heroSprite;
    private Image cachedBgImage;
    private int menuSelection = 1;
    private Image cursorImage2;
    private Image cacheImageA;
    private boolean inEvent;
    private int hintTimer;
    private int mode;
    private int selectRow;
    private boolean choiceMade;
    public Image hintImage;
    private Sprite cursorSprite;
    private byte[] saveData;
    public int dialogDelay = 90;
    private int blinkCounter;
    private int saveVersion;
    private String[] gameOverLines;
    public int chapter2;
    private boolean menuFlag;
    private int confirmTimer;
    private boolean active;
    private int endingFlag;
    public int penaltyA;
    public int penaltyB;
    public int penaltyC;
    public int failCount2;
    public int penaltyE;
    public int penaltyF;
    private boolean introSkip;
    private Image cursorImage;
    /**
     * Zeroed when the save choice completes; entry 42 decides whether scene 4 can open.
     */
    private int[] hintOffsets;

    /**
     * Draws the centred framed box with two menu rows and an animated arrow beside the row chosen
     * by reasonStage. Images are loaded on first use and kept in their fields.
     */
    private void drawDialogBox() {
        graphics.setColor(59, 57, 34);
        graphics.fillRect(screenWidth / 2 - 50, screenHeight / 2 - 50, 100, 102);
        if (unusedImage == null) {
        }
        if (arrowImage == null) {
            arrowImage = loadImage("down");
        }
        if (frameImage2 == null) {
            frameImage2 = loadImage("headkuang");
        }
        int gap = 20;
        for (int row = 0; row < 7; row++) {
            // Edges are tiled first and the corners drawn afterwards, so the corners cover the
            // tile ends. Seven tiles of 10 px across and 11 px down fill the frame.
            drawRegionTransformed(graphics, frameImage2, 22, 0, 10, 8, 0, screenWidth/2-58+22+row*10, screenHeight/2-58, 0);
            drawRegionTransformed(graphics, frameImage2, 22, 46, 10, 8, 0, screenWidth/2-58+22+row*10, screenHeight/2-60+100+11, 0);
            drawRegionTransformed(graphics, frameImage2, 0, 20, 8, 12, 0, screenWidth/2-58, screenHeight/2-58+20+row*11, 0);
            drawRegionTransformed(graphics, frameImage2, 46, 20, 8, 12, 0, screenWidth/2-58+100+5, screenHeight/2-58+20+row*11, 0);
        }
        drawRegionTransformed(graphics, frameImage2, 0, 0, 22, 20, 0, screenWidth/2-58, screenHeight/2-58, 0);
        drawRegionTransformed(graphics, frameImage2, 0, 34, 22, 20, 0, screenWidth/2-58, screenHeight/2-60+100, 0);
        drawRegionTransformed(graphics, frameImage2, 32, 0, 22, 20, 0, screenWidth/2-58+100-8, screenHeight/2-58, 0);
        drawRegionTransformed(graphics, frameImage2, 32, 34, 22, 20, 0, screenWidth/2-58+100-8, screenHeight/2-60+100, 0);
        if (background2 == null) {
            background2 = loadImage("shouce");
        }
        drawRegionTransformed(graphics, background2, 0, 26, 53, 13, 0, (screenWidth-53)/2, screenHeight/2-30+26+16-8-gap, 0);
        drawRegionTransformed(graphics, background2, 0, 39, 53, 13, 0, (screenWidth-53)/2, screenHeight/2-30+39+16+8-8-gap, 0);
        // The arrow row follows reasonStage at 22 px per step; gap lifts the whole menu content by
        // 20 px.
        drawRegionTransformed(graphics, arrowImage, 0, 0, 13, 12, 0, screenWidth/2-26-18, screenHeight/2-30-8+reasonStage*22-gap, 0);
        // A phase lasts 4 calls and the whole cycle 16. Phase 3 draws no segment, so the arrow
        // blinks off once per cycle.
        animTick++;
        // 光标旁的箭头动画，逐帧增加显示的段数
        if (animTick / 4 % 4 == 0) {
            drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, screenWidth/2-26-18+1, screenHeight/2-30-8+reasonStage*22+2-gap, 0);
        }
        if (animTick / 4 % 4 == 1) {
            drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, screenWidth/2-26-18+1, screenHeight/2-30-8+reasonStage*22+2-gap, 0);
            drawRegionTransformed(graphics, arrowImage, 13, 5, 6, 3, 0, screenWidth/2-26-18+1, screenHeight/2-30-8+reasonStage*22-2-gap, 0);
        }
        if (animTick / 4 % 4 == 2) {
            drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, screenWidth/2-26-18+1, screenHeight/2-30-8+reasonStage*22+2-gap, 0);
            drawRegionTransformed(graphics, arrowImage, 13, 5, 6, 3, 0, screenWidth/2-26-18+1, screenHeight/2-30-8+reasonStage*22-2-gap, 0);
            drawRegionTransformed(graphics, arrowImage, 13, 1, 6, 3, 0, screenWidth/2-26-18+1, screenHeight/2-30-8+reasonStage*22-6-gap, 0);
        }
    }

    /**
     * Redraws parts of the scene-82 background at their own coordinates, on top of the player
     * drawn before. Furniture therefore hides the player while its posY lies in each band. The
     * bands overlap, so several pieces can be redrawn in one frame.
     */
    private void drawStageDecor() {
        if (sceneId == 82 && !choiceMade) {
            if (player.posY > 130 && player.posY < 146) {
                drawRegionTransformed(graphics, background, 10, 179, 14, 13, 0, 10, 179, 0);
            }
            if (player.posY > 70 && player.posY < 86) {
                drawRegionTransformed(graphics, background, 10, 120, 12, 13, 0, 10, 120, 0);
                drawRegionTransformed(graphics, background, 10, 110, 2, 20, 0, 10, 110, 0);
            }
            if (player.posY > 100 && player.posY < 121) {
                drawRegionTransformed(graphics, background, 10, 154, 12, 13, 0, 10, 154, 0);
                drawRegionTransformed(graphics, background, 10, 144, 2, 20, 0, 10, 144, 0);
            }
            if (player.posY > 175 && player.posY < 201) {
                drawRegionTransformed(graphics, background, 10, 233, 29, 11, 0, 10, 233, 0);
                drawRegionTransformed(graphics, background, 12, 228, 6, 20, 0, 12, 228, 0);
                drawRegionTransformed(graphics, background, 18, 219, 10, 25, 0, 18, 219, 0);
                drawRegionTransformed(graphics, background, 28, 222, 3, 25, 0, 28, 222, 0);
            }
            // Smoke grows in steps of animTick/8: one puff for steps 0 and 1, two for 2 and 3,
            // three for 4 and 5, and none for 6 and 7. A full cycle is 64 ticks.
            if (player.posY > 165 && player.posY < 201) {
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
            }
            if (player.posY > 190 && player.posY < 211) {
                drawRegionTransformed(graphics, background, 54, 240, 14, 16, 0, 54, 240, 0);
                drawRegionTransformed(graphics, background, 75, 240, 13, 16, 0, 75, 240, 0);
            }
            if (player.posY > 75 && player.posY < 86) {
                drawRegionTransformed(graphics, background, 93, 120, 47, 37, 0, 93, 120, 0);
            }
            if (player.posY > 55 && player.posY < 76) {
                drawRegionTransformed(graphics, background, 108, 106, 13, 34, 0, 108, 106, 0);
            }
            if (player.posY > 100 && player.posY < 121) {
                drawRegionTransformed(graphics, background, 215, 149, 15, 19, 0, 215, 149, 0);
            }
            if (player.posY > 180 && player.posY < 201) {
                drawRegionTransformed(graphics, background, 216, 226, 14, 18, 0, 216, 226, 0);
            }
            if (player.posY > 205) {
                drawRegionTransformed(graphics, background, 0, 253, screenWidth, screenHeight - 253, 0, 0, 253, 0);
            }
        }
    }

    /**
     * Latches busy2 once any failure counter reaches 3. It then runs the game-over screen frame by
     * frame until it resets the round and sets endState to 1.
     */
    private void updateGameOver() {
        // 任一失误计数达到3次即进入游戏结束画面
        if (penaltyA >= 3 || penaltyB >= 3 || penaltyC >= 3 || failCount2 >= 3 || penaltyE >= 3 || penaltyF >= 3) {
            busy2 = true;
        }
        if (busy2) {
            // Cleared so no dialogue is drawn over the game-over screen, since renderFrame draws
            // currentText after this call.
            currentText = "";
            if (gameOverImage == null) {
                gameOverImage = loadImage("gameoverimg");
            }
            gameOverTimer++;
            // The image blinks, shown for 4 ticks of animTick2 and hidden for 4; animTick2 is not
            // advanced here.
            if (animTick2 / 4 % 2 == 0) {
                graphics.drawImage(gameOverImage, screenWidth/2-gameOverImage.getWidth()/2, screenHeight/2-gameOverImage.getHeight()/2, 0);
            }
            if (gameOverTimer > 25) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.setFont(menuFont);
                graphics.drawString("完成度:", 60, 30, 0);
                graphics.drawString(new StringBuffer().append("").append(String.valueOf(percent)).toString(), 60+menuFont.stringWidth("完成度")+5, 40+fontHeight, 0);
                graphics.drawString("%", 60+menuFont.stringWidth("完成度")+5+20, 40+fontHeight, 0);
                graphics.drawString("侦探级别:", 60, 100, 0);
                // Each scene counts the shown percentage up to its own cap: 1 per frame below
                // scene 2, and 2 per frame from there. The caps are even, so the 2-step lands on
                // them exactly. Other scene ids show no rank and leave the percentage unchanged.
                switch (sceneId) {
                    case 0: {
                        if (percent < 20) {
                            percent++;
                        }
                        graphics.drawString("初学乍练", 60+menuFont.stringWidth("完成"), 120+fontHeight, 0);
                    } break;
                    case 1: {
                        if (percent < 40) {
                            percent++;
                        }
                        graphics.drawString("初窥门径", 60+menuFont.stringWidth("完成"), 120+fontHeight, 0);
                    } break;
                    case 2: {
                        if (percent < 60) {
                            percent += 2;
                        }
                        graphics.drawString("略有小成", 60+menuFont.stringWidth("完成"), 120+fontHeight, 0);
                    } break;
                    case 3: {
                        if (percent < 80) {
                            percent += 2;
                        }
                        graphics.drawString("心领神会", 60+menuFont.stringWidth("完成"), 120+fontHeight, 0);
                    } break;
                    case 4: {
                        if (percent < 88) {
                            percent += 2;
                        }
                        graphics.drawString("炉火纯青", 60+menuFont.stringWidth("完成"), 120+fontHeight, 0);
                    } break;
                    case 5: {
                        if (percent < 96) {
                            percent += 2;
                        }
                        graphics.drawString("融会贯通", 60+menuFont.stringWidth("完成"), 120+fontHeight, 0);
                    } break;
                }
            }
            // The screen closes after 80 plus 5 per scene id frames, e.g. 95 for scene 3. The
            // count-up starts at frame 26, so every cap below is reached before it closes; scene 5
            // needs 48 of its 80 frames.
            if (gameOverTimer > 80 + sceneId * 5) {
                gameOverTimer = 0;
                percent = 0;
                // Dropping the image makes the next game over load it again.
                gameOverImage = null;
                // If any failure counter is still 3 or more on the next call, the check at the top
                // sets busy2 again.
                busy2 = false;
                resetRound();
                canvasReady = false;
                endState = 1; subState = 0;
            }
        }
    }

    /**
     * Paints one frame. Until introDone it draws only the intro layers; after that it draws the
     * scene, the overlays and the scene-82 menu. The game-over screen and text boxes follow in
     * both cases.
     */
    private void renderFrame() {
        if (!introDone) {
            drawIntroLayer(0);
            if (!flagD) drawStoryFrame();
            if (flagD) drawIntroScene();
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            updateIdle();
            // itemCount climbs by one per frame toward sceneId and never passes 4. Scenes 82 and 4
            // leave it alone, and scene 5 sets it to 4 at once. With sceneId 3 and itemCount 0, it
            // reaches 3 on the third frame.
            if (sceneId > itemCount && sceneId != 82 && sceneId != 4) {
                itemCount++;
                if (sceneId == 5) {
                    itemCount = 4;
                }
                if (itemCount > 4) {
                    itemCount = 4;
                }
            }
            // While hintImage is set, the interaction state is cleared every frame.
            if (hintImage != null) {
                busy = false;
                introSkip = false;
                clueOpen = false;
                inReasoning = false;
                flagA = false;
                flagC = false;
                finished = false;
                elseValue = 0;
                cursorIndex = 0;
                scrollX = 0;
                cursorRow = 0;
                answerPending = false;
            }
            if (!inChallenge && !busy) {
                cursorImage = null;
            }
            // debugMode is set on entering a scene whose stageLocks entry is 0. While it is set,
            // the engine paints the prologue or epilogue instead of the room, and the player is
            // not drawn.
            if (sceneId == 3) {
                if (debugMode) {
                    currentText = "";
                    engine.paintPrologue(graphics);
                }
                if (!debugMode) {
                    if (mode == 0) {
                        drawBedroom();
                    } else {
                        drawDownstairs();
                    }
                }
            } else {
                if (sceneId == 4) {
                    if (debugMode) {
                        currentText = "";
                        engine.paintEpilogue(graphics);
                    }
                    if (!debugMode) {
                        drawScene();
                    }
                }
            }
            if (!debugMode) {
                drawPlayer();
            }
            if (sceneId == 3) {
                drawPasswordRoom();
            }
            if (!debugMode) {
                drawRoomScene();
            }
            if (sceneId == 3 && !debugMode) {
                drawWipe(2);
            }
            if (sceneId == 4 && !debugMode && flags[12] == 0) {
                drawWipe(7);
            }
            if (sceneId == 3 && !debugMode) {
                updateDialogue();
            }
            if (sceneId == 4 && !debugMode) {
                updateLateScene();
            }
            if (inReasoning) {
                drawDialogBox();
            }
            // Overlays are drawn after the room and the player so they sit on top; the pause menu
            // and fade transition come last.
            drawRoomPanel();
            drawManual();
            drawBoxes();
            paintPuzzle();
            drawDialogs();
            updateHud();
            if (paused) {
                drawMenu();
            }
            drawFadeTransition();
            if (sceneId == 82) {
                if (endingFlag < 2) {
                    drawMenuScene();
                    drawPlayer();
                    if (!inEvent && endingFlag == 0) {
                        if (hintTimer > 30) {
                            if (hintTimer < 60) {
                                graphics.drawImage(helpImage, 0, 0, 0);
                                drawHintText(" 左软键打开功能菜单");
                            }
                        }
                    }
                    drawStageDecor();
                    drawRoomTitle();
                }
                if (inEvent) {
                    graphics.setColor(67, 67, 90);
                    graphics.fillRect(screenWidth/2-50, screenHeight/2-40, 100, 80);
                    graphics.setColor(204, 201, 191);
                    graphics.drawRect(screenWidth/2-50, screenHeight/2-40, 100, 80);
                    graphics.drawRect(screenWidth/2-50+1, screenHeight/2-40+1, 98, 78);
                    drawRegionTransformed(graphics, cachedBgImage, 0, 13, 53, 13, 0, (screenWidth-53)/2, screenHeight/2-40+15+18-20, 0);
                    drawRegionTransformed(graphics, cachedBgImage, 0, 26, 53, 13, 0, (screenWidth-53)/2, screenHeight/2-40+15+36-20, 0);
                    if (arrowImage == null) {
                        arrowImage = loadImage("down");
                    }
                    // The arrow moves 18 px per step of menuSelection, so values 1 and 2 line up
                    // with the two rows drawn above.
                    drawRegionTransformed(graphics, arrowImage, 0, 0, 13, 12, 0, (screenWidth-53)/2-15, screenHeight/2-40+15+18*menuSelection-20, 0);
                }
                if (choiceMade) {
                    hintTimer++;
                    if (menuSelection == 0) {
                        graphics.setColor(67, 67, 90);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.setColor(255, 255, 255);
                        graphics.setFont(menuFont);
                        graphics.drawString("存储中", screenWidth/2-menuFont.stringWidth("存储中")/2, screenHeight/2-fontHeight-6, 0);
                        graphics.setColor(255, 255, 255);
                        graphics.drawRect(screenWidth/2-50, screenHeight/2, 100, 8);
                        graphics.setColor(242, 159, 249);
                        // The bar fills 4 px per frame inside the 100 px outline and stops at its
                        // 98 px interior. For example, frame 10 gives 40 px, and frame 25 onward
                        // gives 98.
                        graphics.fillRect(screenWidth/2-50+1, screenHeight/2+1, hintTimer * 4 > 100 ? 98 : hintTimer * 4, 6);
                        // Equality makes the reset and save reload run exactly once, on frame 18,
                        // while the bar is still filling.
                        if (hintTimer == 18) {
                            resetState();
                            // hintOffsets must hold at least 43 entries, as index 42 is read at
                            // the chapter 3 check.
                            for (int slot = 0; slot < hintOffsets.length; slot++) {
                                hintOffsets[slot] = 0;
                            }
                            clearSaveData();
                            reloadSaves();
                        }
                        if (hintTimer > 30) {
                            choiceMade = false;
                            hintTimer = 0;
                        }
                    }
                    if (menuSelection == 1 || menuSelection == 2) {
                        if (hintTimer > 25) {
                            choiceMade = false;
                            hintTimer = 0;
                            player.visible = true;
                            heroSprite = null;
                            // Each branch zeroes confirmTimer, so the later chapter checks fail in
                            // the same frame. Without that, one confirmation would run through
                            // every following chapter at once.
                            if (chapter3 == 0 && confirmTimer == 20) {
                                sceneId = 1;
                                // Clearing background makes the new scene load its own; each scene
                                // sets its own spawn position.
                                background = null;
                                player.posX = 102;
                                player.posY = 180;
                                hintImage = null;
                                chapter2 = 0;
                                confirmTimer = 0;
                                chapter3 = 1;
                                resultCode = 0;
                                clearBackground();
                                if (stageLocks[sceneId] == 0) {
                                    debugMode = true;
                                }
                            }
                            if (chapter3 == 1 && confirmTimer == 20) {
                                sceneId = 2;
                                background = null;
                                player.posX = 120;
                                player.posY = 130;
                                hintImage = null;
                                chapter2 = 0;
                                confirmTimer = 0;
                                chapter3 = 2;
                                resultCode = 0;
                                clearBackground();
                                if (stageLocks[sceneId] == 0) {
                                    debugMode = true;
                                }
                            }
                            if (chapter3 == 2 && confirmTimer == 20) {
                                sceneId = 3;
                                background = null;
                                player.posX = 20;
                                player.posY = 55;
                                hintImage = null;
                                chapter2 = 0;
                                confirmTimer = 0;
                                chapter3 = 3;
                                resultCode = 0;
                                clearBackground();
                                if (stageLocks[sceneId] == 0) {
                                    debugMode = true;
                                }
                            }
                            if (chapter3 == 3 && confirmTimer == 20) {
                                resetState();
                                // Scene 4 opens only when countBG, penaltyE and countBJ are 0 and
                                // hintOffsets[42] is not 5. Otherwise endingFlag 2 stops the menu
                                // scene from being drawn and the scene images are released.
                                if (countBG == 0 && penaltyE == 0 && hintOffsets[42] != 5 && countBJ == 0) {
                                    sceneId = 4;
                                    keyState = -1;
                                    player.currentFrame = 0;
                                    background = null;
                                    player.posX = 30;
                                    player.posY = 80;
                                    hintImage = null;
                                    chapter2 = 0;
                                    confirmTimer = 0;
                                    chapter3 = 4;
                                    resultCode = 0;
                                    clearBackground();
                                    if (stageLocks[sceneId] == 0) {
                                        debugMode = true;
                                    }
                                } else {
                                    chapter2 = 0;
                                    hintImage = null;
                                    dialogDelay = 90;
                                    endingFlag = 2;
                                    background = null;
                                    saveData = null;
                                    gameOverLines = null;
                                    imgLava = null;
                                    cacheImageA = null;
                                    imgCactus = null;
                                }
                            }
                            if (chapter3 == 4 && confirmTimer == 20) {
                                chapter2 = 0;
                                hintImage = null;
                                dialogDelay = 90;
                                endingFlag = 2;
                                background = null;
                                saveData = null;
                                gameOverLines = null;
                                imgLava = null;
                                cacheImageA = null;
                                imgCactus = null;
                            }
                        }
                    }
                }
            }
            drawCredits();
        }
        // Runs in both branches and after all scene layers, so the game-over image lies over them.
        updateGameOver();
        if (currentText.length() > 0 && !paused) {
            drawCurrentText(currentText);
        }
        if (messageText.length() > 0 && !paused) {
            drawMessageText(messageText);
        }
        // actionMessage and detailText have no initial value and must be set before the first
        // frame, unlike the two strings above.
        if (actionMessage.length() > 0 && !paused) {
            drawActionMessage(actionMessage);
        }
        if (detailText.length() > 0 && !paused) {
            drawDetailText(detailText);
        }
        if (flagE && resultCode > 90) {
        }
        if (redrawPending) updateOverlay();
        if (confirmOpen) {
            updateExtras();
        }
    }
}
