import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas. It draws the clue/manual panels and routes each key press to whichever menu or
 * panel is open.
 */
public class GameCanvas extends Canvas implements Runnable {
    /** 屏幕宽度 */
    public static int screenWidth;
    /** 屏幕高度 */
    public static int screenHeight;
    /** 按键映射：上 */
    private static int keyUp;
    /** 按键映射：下 */
    private static int keyDown;
    /** 按键映射：左 */
    private static int keyLeft;
    /** 按键映射：右 */
    private static int keyRight;
    /** 按键映射：确认 */
    private static int keyConfirm;
    /** 按键映射：推理 */
    private static int keyInfer;
    /** 按键映射：返回/菜单 */
    private static int keyBack;
    /** 暂停菜单光标 */
    public static int menuCursor = 0;

    /** 对话/物品显示的文本行 */
    private String[] messageLines;
    public byte endState;
    public int subState;
    public int scrollOffset2;
    public static boolean canvasReady = false;
    private boolean busy3 = false;
    public Graphics graphics;
    private GameMidlet midlet;
    public int sceneId;

    /** 当前场景中的玩家角色 */
    public Sprite player;
    private Sprite[] itemsRoom0;
    private Sprite[] itemsRoom1;
    private Sprite[] itemsRoom2;
    private Sprite[] items;
    private Sprite[] itemsRoom4;
    private int cursorIndex;
    private String actionMessage;
    private String detailText;
    private boolean busy4;
    public boolean canUseItems;
    private Image pre1Image;
    private Image roomOverlay;
    private boolean introDone;
    private int initG;
    private int initF;
    private boolean menuDrawn;
    private int[] flags2;
    private boolean flag;
    private boolean finished;
    private Image clueImage;
    private int scrollX;
    private boolean inInventory;
    private boolean inDialog;
    private int elseValue;
    private int cursorRow;
    private boolean soundMenu;
    private boolean inReasoning;
    /**
     * 2 selects the upper entry of the reasoning menu and 3 the lower one. It is reset to 2 each
     * time that menu opens.
     */
    private int reasonStage = 2;
    private boolean flagA;
    private int pauseCursor;
    private int stageIndex;

    /** 推理答题界面是否打开 */
    private boolean answerPending;
    private boolean flagC;
    private String currentText = "";
    private int counter2;

    /** 文本框消息 */
    private String messageText = "";
    private boolean flagD;
    private Image cardImageA;
    private Image cardImageB;
    private Image manualPage4;
    private int cardState;
    private int manualRow;
    private boolean inChallenge;
    private Image overlayImage;
    private int actionCounter;
    private int enemyDelay;
    private boolean busy;
    private boolean clueOpen;
    private boolean confirmOpen;
    public int animTick2;
    private int logoOffsetX;
    private Image arrowImage2;
    public int resultCode;
    private Image cellImage;
    private int scrollOffset;
    public int selectedItem;
    public int[] charCounts;
    public boolean pageDone = true;
    public int hintCount;
    private int inventorySize;
    private Image iconA;
    private Image frameImage2;
    private Image background2;
    public static boolean debugMode;
    public static boolean busy2;
    private int chapter3;
    private boolean inEvent;
    private int itemState;
    private int doorState;
    private int[] roomFlags;
    private Image cursorImage2;
    private int selectRow;
    private int selectCol;
    public Image hintImage;
    private boolean animating = true;
    public int dialogDelay = 90;
    private int inspectCount;
    private byte[] saveData;
    private int blinkCounter;
    private String[] gameOverLines;
    public int chapter2;
    public int answerState;
    private boolean fadingOut;
    private int confirmTimer;
    private boolean active;
    private int stepIndex;
    private int clueCount;
    /**
     * -1 marks an empty answer slot. All four slots go back to -1 when the answer screen is closed
     * with back.
     */
    private int slotA = -1;
    private int slotB = -1;
    private int slotC = -1;
    private int slotD = -1;
    private int failCount;
    private int reasoningStage;
    public int goldCount;
    private boolean locked;
    private boolean dialogOpen;
    private boolean confirmPhase;

    /**
     * Draws the item grid and clue list of manual row 3 (the items array). The panel is 174x110,
     * centred, and lifted 6 px: on a 240x320 screen its origin is (33, 99).
     */
    private void paintPuzzle() {
        if (!finished || manualRow != 3) {
            return;
        }

        // 绘制背景
        if (manualPage4 != null) {
            graphics.drawImage(manualPage4, (GameCanvas.screenWidth - 174) / 2,
                    (GameCanvas.screenHeight - 110) / 2 - 6, 0);
        }


        if (this.scrollX == 0) {
            // The highlight colour flips every 4 ticks of animTick2, so it blinks.
            if ((this.animTick2) / 4 % 2 == 0) {
                graphics.setColor(40, 109, 249);
            } else {
                graphics.setColor(225, 32, 82);
            }
            // elseValue is the grid cell: row elseValue/2, column elseValue%2. Cells are 33 px
            // apart horizontally and 29 px vertically, and the box is 27x26. With origin (33, 99),
            // cell 3 is boxed at (86, 143).
            if (elseValue <= 1 && cursorIndex >= 0 && this.items[cursorIndex] != null)
                graphics.drawRect((GameCanvas.screenWidth - 174) / 2 + 20 + (elseValue % 2) * 33, (GameCanvas.screenHeight - 110) / 2 - 6 + 15, 27, 26);
            if (elseValue > 1 && elseValue <= 3)
                graphics.drawRect((GameCanvas.screenWidth - 174) / 2 + 20 + ((elseValue - 2) % 2) * 33, (GameCanvas.screenHeight - 110) / 2 - 6 + 15 + 29, 27, 26);
            if (elseValue > 3 && elseValue <= 5)
                graphics.drawRect((GameCanvas.screenWidth - 174) / 2 + 20 + ((elseValue - 4) % 2) * 33, (GameCanvas.screenHeight - 110) / 2 - 6 + 15 + 29 * 2, 27, 26);
        }
        // 绘制道具
        if (this.items[0] == null) {
            // With no first item there is nothing to select in the grid, so focus is forced onto
            // the clue list.
            this.scrollX = 1;
        }
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i] != null) {
                if (i < 2) {
                    // Centres each item in its 33 px cell using the width of its first frame. A 25
                    // px frame at index 3 lands at x = 33+19+4+33 = 89.
                    this.items[i].posX = (GameCanvas.screenWidth - 174) / 2 + 20 - 1  + (33 - this.items[i].frameRects[0][2]) / 2 + i * 33;
                    this.items[i].posY = (GameCanvas.screenHeight - 110) / 2 - 6 + 17;
                } else if (i > 1 && i < 4) {
                    this.items[i].posX = (GameCanvas.screenWidth - 174) / 2 + 20 - 1  + (33 - this.items[i].frameRects[0][2]) / 2 + (i - 2) * 33;
                    this.items[i].posY = (GameCanvas.screenHeight - 110) / 2 - 6 + 20 + 24 + 2;
                } else if (i > 3) {
                    this.items[i].posX = (GameCanvas.screenWidth - 174) / 2 + 20 - 1  + (33 - this.items[i].frameRects[0][2]) / 2 + (i - 4) * 33;
                    this.items[i].posY = (GameCanvas.screenHeight - 110) / 2 - 6 + 20 + 52 + 3;
                }
                this.items[i].paint(graphics);
            }
        }
        // 绘制线索文字
        if (cursorIndex != -1 && this.scrollX == 0  && this.items[cursorIndex] != null) {
            // Only grid focus (scrollX 0) names the selected item. List focus overwrites
            // detailText below instead.
            switch (this.items[cursorIndex].extra) {
                case 1:
                    detailText = "石灰粉末";
                    break;
                case 2:
                    detailText = "打火机";
                    break;
                case 3:
                    detailText = "铁的烟盒";
                    break;
                case 4:
                    detailText = "一张纸片";
                    break;
                case 5:
                    detailText = "十字架";
                    break;
            }
        }
        // 绘制线索条目
        if (clueImage == null) {
            // Loaded on first paint. Back in handleClueKey drops it again.
            clueImage = loadImage("xiansuo3");
        }
        graphics.drawImage(clueImage, (GameCanvas.screenWidth - 174) / 2 + 90, (GameCanvas.screenHeight - 110) / 2 + 15 - 6, 0);

        if (this.scrollX == 1) {
            if ((this.animTick2) / 4 % 2 == 0) {
                graphics.setColor(40, 109, 249);
            } else {
                graphics.setColor(0, 0, 0);
            }
            // List rows are 15 px apart. Rows 2 and later sit 2 px lower than rows 0-1, so their
            // underline uses -6 instead of -8. On a 320 px screen, row 0 is at y=77 and row 2 at
            // y=109.
            if (cursorRow < 2) {
                graphics.drawLine((GameCanvas.screenWidth - 174) / 2 + 90, (GameCanvas.screenHeight - 110) / 2 + 15 + 15 - 8 + cursorRow * 15, (GameCanvas.screenWidth - 174) / 2 + 90 + 67, (GameCanvas.screenHeight - 110) / 2 + 15 + 15  - 8 + cursorRow * 15);
            } else {
                graphics.drawLine((GameCanvas.screenWidth - 174) / 2 + 90, (GameCanvas.screenHeight - 110) / 2 + 15 + 15 - 6 + cursorRow * 15, (GameCanvas.screenWidth - 174) / 2 + 90 + 67, (GameCanvas.screenHeight - 110) / 2 + 15 + 15  - 6 + cursorRow * 15);
            }

            // A clue line shows text only once its game flag is reached, otherwise it is empty.
            switch (cursorRow) {
                case 0:
                    if (this.itemState == -1) {
                        detailText = "没有发现有人进出过房间。";
                    } else {
                        detailText = "";
                    }
                    break;
                case 1:
                    if (this.flags2[1] == 2) {
                        detailText = "水管下面有很多石灰粉末";
                    } else {
                        detailText = "";
                    }
                    break;
                case 2:
                    if (this.roomFlags[5] <= -4) {
                        detailText = "神秘通道通往酒吧老板家。";
                    } else {
                        detailText = "";
                    }
                    break;
                case 3:
                    if (this.flags2[4] == 2) {
                        detailText = "密室被的保险箱打不开";
                    } else {
                        detailText = "";
                    }
                    break;
                case 4:
                    if (this.doorState == -1) {
                        detailText = "触动镜子的机关发现床下密室。";
                    } else {
                        detailText = "";
                    }
                    break;
            }
        }


    }

    /**
     * Keys for the manual list (flagC) and the per-row grid/clue panels (finished). Manual row N
     * uses its own item array: 0, 1, 2, items for 3, and 4.
     */
    private void handleClueKey(int keyCode) {
        if (flagC) {
            if (keyCode == Canvas.KEY_NUM2 || keyCode == this.keyUp) {
                if (this.manualRow > 0) {
                    this.manualRow--;
                }
            }
            if (keyCode == Canvas.KEY_NUM8 || keyCode == this.keyDown) {
                // The manual list can go no further than stageIndex.
                if (this.manualRow < this.stageIndex) {
                    this.manualRow++;
                }
            }
            if (keyCode == Canvas.KEY_NUM5) {
                this.flag = true;
            }
            // Leaving the manual list also releases its images.
            if (keyCode == keyBack) {
                this.flagC = false;
                cardState = 0;
                cardImageA = null;
                cardImageB = null;
                manualPage4 = null;
            }
        }
        // The five blocks below differ only in the array and the down-key bound. cursorIndex and
        // elseValue always move together.
        if (finished && manualRow == 0) {
            if (keyCode == KEY_NUM4 || keyCode == this.keyLeft) {
                if (this.cursorIndex > 0 && this.scrollX == 0) {
                    this.cursorIndex--;
                    this.elseValue--;
                }
                if (this.scrollX == 1) {
                    this.scrollX = 0;
                }
            }
            if (keyCode == KEY_NUM6 || keyCode == this.keyRight) {
                // Moving right past the last filled cell moves focus to the clue list. Left from
                // the list returns to the grid.
                if (this.itemsRoom0[this.cursorIndex + 1] != null) {
                    this.cursorIndex++;
                    this.elseValue++;
                } else {
                    this.scrollX = 1;
                }
            }
            if (keyCode == KEY_NUM2 || keyCode == this.keyUp) {
                // elseValue > 1 means the cursor is not on the top row, so one row up is two cells
                // back.
                if (this.elseValue > 1 && this.scrollX == 0) {
                    if (this.itemsRoom0[cursorIndex - 2] != null) {
                        this.cursorIndex -= 2;
                        this.elseValue -= 2;
                    }
                }
                if (this.scrollX == 1) {
                    if (this.cursorRow > 0) {
                        this.cursorRow--;
                    }
                }
            }
            if (keyCode == KEY_NUM8 || keyCode == this.keyDown) {
                if (this.itemsRoom0[this.cursorIndex + 2] != null) {
                    // Row 0 allows a down move to index 6. The other rows stop at 4, i.e. three
                    // grid rows.
                    if (this.cursorIndex + 2 < 7 && this.scrollX == 0) {
                        this.cursorIndex += 2;
                        this.elseValue += 2;
                    }
                }
                if (this.scrollX == 1) {
                    // The clue list has five lines, 0..4.
                    if (this.cursorRow < 4) {
                        this.cursorRow++;
                    }
                }
            }
            // Back returns to the manual list with a fresh cursor and drops the clue image. The
            // return keeps the inventory block from seeing this same key.
            if (keyCode == keyBack) {
                messageLines = null;
                finished = false;
                flagC = true;
                this.elseValue = 0;
                this.cursorIndex = 0;
                this.scrollX = 0;
                this.cursorRow = 0;
                this.clueImage = null;
                return;
            }
        }
        if (finished && manualRow == 1) {
            if (keyCode == KEY_NUM4 || keyCode == this.keyLeft) {
                if (this.cursorIndex > 0 && this.scrollX == 0) {
                    this.cursorIndex--;
                    this.elseValue--;
                }
                if (this.scrollX == 1) {
                    this.scrollX = 0;
                }
            }
            if (keyCode == KEY_NUM6 || keyCode == this.keyRight) {
                if (this.itemsRoom1[this.cursorIndex + 1] != null) {
                    this.cursorIndex++;
                    this.elseValue++;
                } else {
                    this.scrollX = 1;
                }
            }
            if (keyCode == KEY_NUM2 || keyCode == this.keyUp) {
                if (this.elseValue > 1 && this.scrollX == 0) {
                    if (this.itemsRoom1[cursorIndex - 2] != null) {
                        this.cursorIndex -= 2;
                        this.elseValue -= 2;
                    }
                }
                if (this.scrollX == 1) {
                    if (this.cursorRow > 0) {
                        this.cursorRow--;
                    }
                }
            }
            if (keyCode == KEY_NUM8 || keyCode == this.keyDown) {
                if (this.scrollX == 0 && this.itemsRoom1[this.cursorIndex + 2] != null) {
                    if (this.cursorIndex + 2 < 5) {
                        this.cursorIndex += 2;
                        this.elseValue += 2;
                    }
                }
                if (this.scrollX == 1) {
                    if (this.cursorRow < 4) {
                        this.cursorRow++;
                    }
                }
            }
            if (keyCode == keyBack) {
                messageLines = null;
                finished = false;
                flagC = true;
                this.elseValue = 0;
                this.cursorIndex = 0;
                this.scrollX = 0;
                this.cursorRow = 0;
                this.clueImage = null;
                return;
            }
        }

        if (finished && manualRow == 2) {
            if (keyCode == KEY_NUM4 || keyCode == this.keyLeft) {
                if (this.cursorIndex > 0 && this.scrollX == 0) {
                    this.cursorIndex--;
                    this.elseValue--;
                }
                if (this.scrollX == 1) {
                    this.scrollX = 0;
                }
            }
            if (keyCode == KEY_NUM6 || keyCode == this.keyRight) {
                if (this.itemsRoom2[this.cursorIndex + 1] != null) {
                    this.cursorIndex++;
                    this.elseValue++;
                } else {
                    this.scrollX = 1;
                }
            }
            if (keyCode == KEY_NUM2 || keyCode == this.keyUp) {
                if (this.elseValue > 1 && this.scrollX == 0) {
                    if (this.itemsRoom2[cursorIndex - 2] != null) {
                        this.cursorIndex -= 2;
                        this.elseValue -= 2;
                    }
                }
                if (this.scrollX == 1) {
                    if (this.cursorRow > 0) {
                        this.cursorRow--;
                    }
                }
            }
            if (keyCode == KEY_NUM8 || keyCode == this.keyDown) {
                if (this.scrollX == 0 && this.itemsRoom2[this.cursorIndex + 2] != null) {
                    if (this.cursorIndex + 2 < 5) {
                        this.cursorIndex += 2;
                        this.elseValue += 2;
                    }
                }
                if (this.scrollX == 1) {
                    if (this.cursorRow < 4) {
                        this.cursorRow++;
                    }
                }
            }
            if (keyCode == keyBack) {
                messageLines = null;
                finished = false;
                flagC = true;
                this.elseValue = 0;
                this.cursorIndex = 0;
                this.scrollX = 0;
                this.cursorRow = 0;
                this.clueImage = null;
                return;
            }
        }

        if (finished && manualRow == 3) {
            if (keyCode == KEY_NUM4 || keyCode == this.keyLeft) {
                if (this.cursorIndex > 0 && this.scrollX == 0) {
                    this.cursorIndex--;
                    this.elseValue--;
                }
                if (this.scrollX == 1) {
                    this.scrollX = 0;
                }
            }
            if (keyCode == KEY_NUM6 || keyCode == this.keyRight) {
                if (this.items[this.cursorIndex + 1] != null) {
                    this.cursorIndex++;
                    this.elseValue++;
                } else {
                    this.scrollX = 1;
                }
            }
            if (keyCode == KEY_NUM2 || keyCode == this.keyUp) {
                if (this.elseValue > 1 && this.scrollX == 0) {
                    if (this.items[cursorIndex - 2] != null) {
                        this.cursorIndex -= 2;
                        this.elseValue -= 2;
                    }
                }
                if (this.scrollX == 1) {
                    if (this.cursorRow > 0) {
                        this.cursorRow--;
                    }
                }
            }
            if (keyCode == KEY_NUM8 || keyCode == this.keyDown) {
                if (this.scrollX == 0 && this.cursorIndex + 2 < 5) {
                    if (this.items[this.cursorIndex + 2] != null) {
                        this.cursorIndex += 2;
                        this.elseValue += 2;
                    }
                }
                if (this.scrollX == 1) {
                    if (this.cursorRow < 4) {
                        this.cursorRow++;
                    }
                }
            }
            if (keyCode == keyBack) {
                messageLines = null;
                finished = false;
                flagC = true;
                this.elseValue = 0;
                this.cursorIndex = 0;
                this.scrollX = 0;
                this.cursorRow = 0;
                this.clueImage = null;
                return;
            }
        }

        if (finished && manualRow == 4) {
            if (keyCode == KEY_NUM4 || keyCode == this.keyLeft) {
                if (this.cursorIndex > 0 && this.scrollX == 0) {
                    this.cursorIndex--;
                    this.elseValue--;
                }
                if (this.scrollX == 1) {
                    this.scrollX = 0;
                }
            }
            if (keyCode == KEY_NUM6 || keyCode == this.keyRight) {
                if (this.itemsRoom4[this.cursorIndex + 1] != null) {
                    this.cursorIndex++;
                    this.elseValue++;
                } else {
                    this.scrollX = 1;
                }
            }
            if (keyCode == KEY_NUM2 || keyCode == this.keyUp) {
                if (this.elseValue > 1 && this.scrollX == 0) {
                    if (this.itemsRoom4[cursorIndex - 2] != null) {
                        this.cursorIndex -= 2;
                        this.elseValue -= 2;
                    }
                }
                if (this.scrollX == 1) {
                    if (this.cursorRow > 0) {
                        this.cursorRow--;
                    }
                }
            }
            if (keyCode == KEY_NUM8 || keyCode == this.keyDown) {
                if (this.scrollX == 0 && this.itemsRoom4[this.cursorIndex + 2] != null) {
                    if (this.cursorIndex + 2 < 5) {
                        this.cursorIndex += 2;
                        this.elseValue += 2;
                    }
                }
                if (this.scrollX == 1) {
                    if (this.cursorRow < 4) {
                        this.cursorRow++;
                    }
                }
            }
            if (keyCode == keyBack) {
                messageLines = null;
                finished = false;
                flagC = true;
                this.elseValue = 0;
                this.cursorIndex = 0;
                this.scrollX = 0;
                this.cursorRow = 0;
                this.clueImage = null;
                return;
            }
        }


        // In the inventory, left/right change item and restart its text at the top. Up/down scroll
        // the text.
        if (inInventory) {
            if ((keyCode == KEY_NUM4 || keyCode == this.keyLeft) && this.cursorIndex > 0) {
                this.cursorIndex--;
                scrollOffset2 = 0;
                messageLines = null;
            }
            if ((keyCode == KEY_NUM6 || keyCode == this.keyRight)) {
                if (this.itemsRoom0[this.cursorIndex + 1] != null) {
                    this.cursorIndex++;
                    scrollOffset2 = 0;
                    messageLines = null;
                }
            }
            if ((keyCode == KEY_NUM2 || keyCode == this.keyUp) && scrollOffset2 > 0) {
                scrollOffset2--;
            }
            if ((keyCode == KEY_NUM8 || keyCode == this.keyDown)) {
                // Scrolling starts at 4 entries. With inventorySize 6, scrollOffset2 ranges over
                // 0..3.
                if (this.inventorySize >= 4 && scrollOffset2 < this.inventorySize - 3) {
                    scrollOffset2++;
                }
            }
            // Closing the inventory goes back to the clue panel (finished), not to the scene.
            if (keyCode == keyBack) {
                inInventory = false;
                messageLines = null;
                scrollOffset2 = 0;
                finished = true;
                this.actionCounter = 0;
            }
        }

        if (inDialog) {
        }
    }

    /**
     * 处理键盘
     * @param keyCode 按键码
     */
    private void handleKey(int keyCode) {

        // 开场介绍页按键
        if (!this.introDone) {
            // The first back press on the intro leaves the intro pages and releases their
            // resources. Later presses only advance answerState.
            if (keyCode == this.keyBack && !this.flagD) {
                this.flagD = true;
                pre1Image = null;
                roomOverlay = null;
                resultCode = 0;
                messageLines = null;
                cellImage = null;
                charCounts = null;
                hintCount = 0;
                pageDone = true;
                selectedItem = 0;
                scrollOffset = 0;
                return;
            }
            if (this.flagD) {
                if (keyCode == keyConfirm || keyCode == KEY_NUM5 || keyCode == this.keyDown || keyCode == KEY_NUM8) {
                    answerState++;
                    // At these steps the cached hint image is dropped and the 90-count delay
                    // restarts.
                    if (answerState == 2 || answerState == 4 || answerState == 6 || answerState == 8
                            || answerState == 11 || answerState == 12 || answerState == 14
                            || answerState == 16 || answerState == 19) {
                        hintImage = null;
                        dialogDelay = 90;
                    }
                    // Past step 19 the intro data is released as well.
                    if (answerState > 19) {
                        hintImage = null;
                        dialogDelay = 90;
                        saveData = null;
                        gameOverLines = null;
                    }
                }
            }
        }

        //======================游戏中按键处理=============================
        if (introDone && !debugMode) {
            // With no menu open, confirm acts as 5. So below, keyConfirm is only ever seen while a
            // menu is open, and the pause menu opens only from back.
            if(keyCode == keyConfirm && !busy3 && !confirmOpen && !soundMenu) {
                keyCode = KEY_NUM5;
            }

            if(keyCode == keyBack || keyCode == keyConfirm) {
                // Closing the sound or confirm screen returns to the pause menu, not to the game.
                if(confirmOpen || soundMenu) {
                    busy3 = true;
                    confirmOpen = false;
                    soundMenu = false;
                    scrollOffset2 = 0;
                    messageLines = null;
                    return;
                }

                // 没有打开其他界面时，打开暂停菜单
                if(introDone && !confirmOpen && !soundMenu) {
                    // The pause menu opens only when no other panel, overlay, fade or special
                    // scene is active.
                    if(!busy4 && !inReasoning && !flagA && !flagC && !inInventory && !finished
                            && !inDialog && overlayImage == null && !fadingOut && sceneId != 82 && !debugMode
                            && chapter2 != 1 && !busy2 && !busy3) {
                        busy3 = true;
                        confirmOpen = false;
                        soundMenu = false;
                        return;
                    }
                }
            }

            if(busy3) {
                if (keyCode == keyBack || keyCode == keyConfirm) {
                    // Entries: 0 resumes and drops the menu images, 1 opens sound, 2 opens the
                    // confirm screen, 3 calls startGame and sets endState 1.
                    if (this.menuCursor == 0) {
                        busy3 = false;
                        menuDrawn = false;
                        arrowImage2 = null;
                        iconA = null;
                        frameImage2 = null;
                        return;
                    } else if (this.menuCursor == 1) {
                        soundMenu = true;
                        busy3 = false;
                        return;
                    } else if (this.menuCursor == 2) {
                        confirmOpen = true;
                        busy3 = false;
                        return;
                    } else if (this.menuCursor == 3) {
                        startGame();
                        GameCanvas.canvasReady = false;
                        this.endState = 1;
                        this.subState = 0;
                        return;
                    }
                }
                // 上
                if (keyCode == Canvas.KEY_NUM2 || keyCode == this.keyUp) {
                    menuCursor--;
                    if(menuCursor < 0) {
                        menuCursor = 3;
                    }
                }
                // 下
                if (keyCode == Canvas.KEY_NUM8 || keyCode == this.keyDown) {
                    menuCursor++;
                    if(menuCursor > 3) {
                        menuCursor = 0;
                    }
                }
            }

            if(soundMenu) {
                // 上
                if (keyCode == Canvas.KEY_NUM2 || keyCode == this.keyUp) {
                    // Up and down both just toggle music on or off.
                    MidiPlayer.musicEnabled = !MidiPlayer.musicEnabled;
                }
                // 下
                if (keyCode == Canvas.KEY_NUM8 || keyCode == this.keyDown) {
                    MidiPlayer.musicEnabled = !MidiPlayer.musicEnabled;
                }
            }
            if (confirmOpen) {
                // 上
                if (keyCode == Canvas.KEY_NUM2 || keyCode == this.keyUp) {
                    scrollOffset2--;
                }
                // 下
                if (keyCode == Canvas.KEY_NUM8 || keyCode == this.keyDown) {
                    scrollOffset2++;
                }
            }

            // These texts are cleared on every key, so a message lasts only until the next press
            // unless set again below.
            currentText = "";
            this.detailText = "";
            actionMessage = "";
            // The challenge screen takes every key while it is active and no menu is open.
            if (busy4 && !busy3 && !confirmOpen && !soundMenu) {
                this.handleChallengeKey(keyCode);
            } else {
                // A non-empty actionMessage also blocks mapKeyToAction for this press.
                if (keyCode == KEY_NUM5 && canUseItems && !flagA && !inReasoning) {
                    actionMessage = "无效使用！";
                } else {
                    actionMessage = "";
                }
                // 没有打开其他界面时，打开推理菜单
                if (keyCode == keyInfer && !busy3 && !confirmOpen && !soundMenu && !inReasoning
                        && !fadingOut && sceneId != 82 && sceneId != 4 && hintImage == null
                        && !flagA && !busy && !confirmPhase && !clueOpen && !dialogOpen
                        && !inChallenge && !flagC && !inInventory && !finished && !inDialog
                        && messageText == "" && overlayImage == null && chapter2 != 1 && !busy2) {
                    // The return keeps the same infer press from also confirming an entry in the
                    // reasoning block below.
                    inReasoning = true;
                    reasonStage = 2;
                    return;
                }

                if (keyCode == keyConfirm) {
                }
                this.handleAction(keyCode);
                // The generic "nothing found" line appears only after more than 4 inspections,
                // with every panel closed and no other message pending.
                if (!this.flagA && !this.inReasoning && !this.flagC &&
                        !this.inInventory && !this.finished && !this.inDialog &&
                        !this.answerPending && !this.confirmPhase && !this.clueOpen && !this.dialogOpen
                        && !this.inChallenge && clueCount == 0 && this.hintImage == null
                        && sceneId != 82 && sceneId != 4 && counter2 == 0 && messageText == ""
                        && chapter2 != 1 && inspectCount > 4 && !fadingOut && !busy2
                        && (keyCode == KEY_NUM5)) {
                    currentText = "没有什么特殊发现！";
                    counter2 = 1;
                }
                // Cleared only after the check above, so a message set by handleAction suppresses
                // the generic line for this press.
                messageText = "";
                // counter2 goes 1 to 2 on the press that shows currentText. That press returns at
                // once, and the next press resets it to 0. The message therefore survives exactly
                // one press.
                if (busy3 || confirmOpen || soundMenu || inReasoning || flagA) {
                    if (counter2 == 1 && currentText != "") {
                        counter2 = 2;
                        return;
                    }
                    if (counter2 >= 1) {
                        currentText = "";
                        counter2 = 0;
                    }
                } else {
                    // Movement is ignored while any panel, event, fade or action message is
                    // active.
                    if (!this.animating && !this.fadingOut && !this.answerPending && !this.inChallenge &&
                            !this.flagC && !this.finished && !this.inInventory && !this.inDialog &&
                            !this.inEvent && hintImage == null && actionMessage == "" &&
                            !this.clueOpen && sceneId != 4 && !busy2) {
                        this.mapKeyToAction(keyCode);
                    }
                    this.handleClueKey(keyCode);
                    // Scene-specific key handlers. Scene 3 is skipped while the clue, manual,
                    // inventory or dialog views are open.
                    if (sceneId == 3) {
                        if (!this.flagC && !this.finished && !this.inInventory && !this.inDialog && !busy2) {
                            this.handleKey4(keyCode);
                        }
                    } else if (sceneId == 4) {
                        this.handleKey3(keyCode);
                    }
                    if (sceneId == 82) {
                        this.handleKey2(keyCode);
                    }
                    if (counter2 == 1 && currentText != "") {
                        counter2 = 2;
                        return;
                    }
                    if (counter2 >= 1) {
                        currentText = "";
                        counter2 = 0;
                    }
                }
            }

            // Confirm here is 5 or the infer key.
            if (this.inReasoning) {
                if (keyCode == this.keyBack) {
                    this.inReasoning = false;
                }
                // 上
                if ((keyCode == KEY_NUM2 || keyCode == this.keyUp) && this.reasonStage == 3) {
                    this.reasonStage = 2;
                }
                // 下
                if ((keyCode == KEY_NUM8 || keyCode == this.keyDown) && this.reasonStage == 2) {
                    this.reasonStage = 3;
                }
                if (keyCode == KEY_NUM5 || keyCode == this.keyInfer) {
                    // Opening the answer screen requires scene 3, no completed reasoning, and
                    // fewer than 3 mistakes.
                    if (this.reasonStage == 2 && sceneId == 3 && this.reasoningStage == 0 && this.goldCount < 3) {
                        this.inReasoning = false;
                        this.answerPending = true;
                        background2 = null;
                    }
                    if (this.reasonStage == 2 && this.reasoningStage > 0 && sceneId == 3) {
                        this.inReasoning = false;
                        currentText = "已经推理完成！";
                    }
                    // Runs after the "already done" check. When both apply, this message is the
                    // one left in currentText.
                    if (this.reasonStage == 2 && this.goldCount >= 3 && sceneId == 3) {
                        this.inReasoning = false;
                        currentText = "失误太多不能再推理！";
                    }
                    if (this.reasonStage == 3 && sceneId == 0 && this.failCount == 0) {
                        this.inReasoning = false;
                        currentText = "还不能返回！";
                        counter2 = 1;
                    }
                    // Returning from scene 3 needs reasoning done. It starts the fade with
                    // confirmTimer 1 and puts the player at (50, 50).
                    if (this.reasonStage == 3 && sceneId == 3 && this.reasoningStage > 0) {
                        this.inReasoning = false;
                        this.fadingOut = true;
                        this.confirmTimer = 1;
                        this.selectRow = 0;
                        this.selectCol = 0;
                        this.player.posX = 50;
                        this.player.posY = 50;
                        currentText = "";
                    } else if (this.reasonStage == 3 && sceneId == 3 && this.reasoningStage == 0) {
                        this.inReasoning = false;
                        currentText = "先要进行推理才能回去！";
                        counter2 = 1;
                    }
                    return;
                }
            }
            if (this.flagA) {
                // The room list runs from 0 to stageIndex.
                if ((keyCode == KEY_NUM8 || keyCode == this.keyDown) && this.pauseCursor < this.stageIndex) {
                    this.pauseCursor++;
                }
                if ((keyCode == KEY_NUM2 || keyCode == this.keyUp) && this.pauseCursor > 0) {
                    this.pauseCursor--;
                }
                if (keyCode == KEY_NUM5 || keyCode == this.keyInfer) {
                    if (sceneId == 5) {
                        // List entry 4 stands for scene 5. From scene 5, choosing it just closes
                        // the list.
                        if (this.pauseCursor == 4) {
                            this.flagA = false;
                        } else {
                            sceneId = this.pauseCursor;
                            this.chapter3 = this.pauseCursor;
                            this.flagA = false;
                            this.answerState = 0;
                            this.hintImage = null;
                            if (sceneId == 3) {
                                // Scene 3 restores the saved position, falling back to (20, 55)
                                // when a saved coordinate is not positive.
                                this.player.posX = this.initG > 0 ? this.initG : 20;
                                this.player.posY = this.initF > 0 ? this.initF : 55;
                            }
                            this.clearBackground();
                            this.resultCode = 0;
                        }
                    } else if (sceneId < 5) {
                        if (sceneId == this.pauseCursor) {
                            this.flagA = false;
                        } else {
                            sceneId = this.pauseCursor;
                            this.chapter3 = this.pauseCursor;
                            // From scenes 0-4, entry 4 maps to scene 5. Picking the current scene
                            // only closes the list.
                            if (this.pauseCursor == 4) {
                                sceneId = 5;
                                this.chapter3 = 5;
                            }
                            this.flagA = false;
                            this.answerState = 0;
                            this.hintImage = null;
                            if (sceneId == 3) {
                                this.player.posX = this.initG > 0 ? this.initG : 20;
                                this.player.posY = this.initF > 0 ? this.initF : 55;
                            } else if (sceneId == 4) {
                                this.player.posX = 30;
                                this.player.posY = 80;
                            }
                            this.clearBackground();
                            this.resultCode = 0;
                        }
                    }
                }
                if (keyCode == this.keyBack) {
                    this.flagA = false;
                }
            }

            // Closing the answer screen clears all four slots and the selection state, so the next
            // opening starts empty.
            if (this.answerPending && keyCode == this.keyBack) {
                this.answerPending = false;
                this.busy = false;
                overlayImage = null;
                this.messageLines = null;
                this.slotA = -1;
                slotB = -1;
                slotC = -1;
                slotD = -1;
                this.enemyDelay = 0;
                this.locked = false;
                cursorIndex = 0;
                this.actionCounter = 0;
            }
        }
    }
}
