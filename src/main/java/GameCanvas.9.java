import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    private static int keyUp;
    private static int keyDown;
    private static int keyLeft;
    private static int keyRight;
    private static int keyInfer;
    private static int keyBack;
    private String[] messageLines;
    public Sprite player;
    private int[] enemyHp;
    private Sprite[] items;
    private int cursorIndex;
    private String actionMessage;
    public boolean playerAnswered;
    private boolean introActive;
    public int[] flags;
    private int[] flags2;
    private int[] counts;
    private Image clueImage;
    private int cursorRow;
    private boolean answerPending;
    private String currentText = "";
    private int counter2;
    private int itemCount2;
    private String messageText = "";
    private int deathReasonIndex;
    private Image overlayImage;
    private int choiceCursor;
    private boolean inChallenge;
    private int actionCounter;
    private int cursorCol;
    private boolean busy;
    private Image clueFrame;
    private boolean clueOpen;
    public int resultCode;
    private int itemState;
    private int doorState;
    private int mode;
    private int scrollY;
    private int[] roomFlags;
    private int blockedFlag;
    private int codeDigit1;
    private int codeDigit2;
    private int codeDigit3;
    public int alarmLevel;
    private int selectRow;
    private int selectCol;
    private int confirmChoice = 1;
    public Image hintImage;
    private Image cachedImage1;
    private Image cachedImage2;
    private int digitValue;
    private int[][] digitRects;
    private Image cachedImage3;
    private Sprite cursorSprite;
    public int dialogDelay = 90;
    private byte[] saveData;
    private String[] gameOverLines;
    private int chapter;
    public int chapter2;
    private boolean fadingOut;
    private int confirmTimer;
    private boolean active;
    private int answerState;
    private int evidence0 = -1;
    private int evidence1 = -1;
    private int evidence2 = -1;
    private String dialogText = "";
    private int reasoningStage;
    private int quizState;
    private int roomVariant;
    private int endingFlag;
    public int failCount2;
    private boolean locked;
    private boolean dialogOpen;
    private boolean confirmPhase;
    private boolean checkFirst;
    private boolean checkSecond;
    private boolean checkThird;
    private boolean checkFourth;
    private boolean checkFifth;
    /**
     * Handles one key press for the whole screen. Branches run top to bottom and many return
     * early, so the first mode that claims a press consumes it, and the order below is the
     * priority. Keys 50, 52, 53, 54 and 56 are the MIDP Canvas codes for number keys 2, 4, 5, 6
     * and 8. So 5 confirms, and 2/4/6/8 mirror the mapped direction keys.
     */
    private void handleKey4(int keyCode) {
        // ===== 物品栏操作 =====
        if (busy) {
            if (!locked) {
                // 光标左移
                if (keyCode == 52 || keyCode == keyLeft) {
                    // The slot cursor is clamped to 0..2, one position per evidence slot.
                    if (actionCounter > 0) {
                        --actionCounter;
                    }
                }
                // 光标右移
                if (keyCode == 54 || keyCode == keyRight) {
                    if (actionCounter < 2) {
                        ++actionCounter;
                    }
                }
                // 确认键：锁定当前操作
                if (keyCode == 53) {
                    // Return here so the same press is not also read by the locked branch below as
                    // a placement.
                    locked = true;
                    return;
                }
            }

            // ===== 证据槽交互（locked模式）=====
            if (locked) {
                // 左移光标
                if (keyCode == 52 || keyCode == keyLeft) {
                    if (cursorIndex > 0) {
                        --cursorIndex;
                    }
                }
                // 右移光标
                if (keyCode == 54 || keyCode == keyRight) {
                    // The cursor moves right only onto an occupied inventory entry, so it never
                    // stops on an empty one.
                    if (items[cursorIndex + 1] != null) {
                        ++cursorIndex;
                    }
                }
                // 确认：将物品放入对应证据槽
                if (keyCode == 53) {
                    // Unlock first, so placement always returns to slot selection, even when the
                    // placement is refused.
                    locked = false;
                    // -1 means no item is under the cursor, so nothing is placed.
                    if (cursorIndex == -1) {
                        return;
                    }
                    switch (actionCounter) {
                        case 0: {
                            // 放入第1槽（不能和另两槽重复）
                            if (evidence1 != cursorIndex && evidence2 != cursorIndex) {
                                evidence0 = cursorIndex;
                            }
                            break;
                        }
                        case 1: {
                            if (evidence0 != cursorIndex && evidence2 != cursorIndex) {
                                evidence1 = cursorIndex;
                            }
                            break;
                        }
                        case 2: {
                            if (evidence0 != cursorIndex && evidence1 != cursorIndex) {
                                evidence2 = cursorIndex;
                            }
                            break;
                        }
                    }
                }
            }
            if (keyCode == keyInfer) {
                // 三槽都填满才能推理
                if (evidence0 != -1 && evidence1 != -1 && evidence2 != -1) {
                    // kind=4 的物品不能作为证据：证据错误重选
                    if (items[evidence0].kind == 4 || items[evidence1].kind == 4 || items[evidence2].kind == 4) {
                        messageLines = null;
                        busy = false;
                        answerPending = false;
                        dialogText = "\u8bc1\u636e\u4e0d\u7b26\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\uff01";
                        evidence0 = -1;
                        evidence1 = -1;
                        evidence2 = -1;
                        actionCounter = 0;
                        locked = false;
                        cursorIndex = 0;
                        cursorCol = 0;
                        return;
                    }
                    // 证据正确：退出证据界面，进入下一步
                    busy = false;
                    answerPending = false;
                    confirmPhase = true;
                    messageLines = null;
                    evidence0 = -1;
                    evidence1 = -1;
                    evidence2 = -1;
                    actionCounter = 0;
                    locked = false;
                    cursorIndex = 0;
                    return;
                }
                // 证据未选满，提示重选
                messageLines = null;
                busy = false;
                answerPending = false;
                dialogText = "\u8bc1\u636e\u4e0d\u8db3\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\uff01";
                evidence0 = -1;
                evidence1 = -1;
                evidence2 = -1;
                actionCounter = 0;
                locked = false;
                cursorIndex = 0;
                cursorCol = 0;
                return;
            }
        }

        // ===== 通用对话关闭 =====
        if (dialogText != "") {
            // While a message is shown, any key only closes it and the press is not passed on.
            messageLines = null;
            overlayImage = null;
            dialogText = "";
            return;
        }

        // ===== 确认后进入线索勾选 =====
        if (confirmPhase && keyCode == 53) {
            // Opening the checklist consumes the press, so it does not also toggle row 0.
            clueOpen = true;
            confirmPhase = false;
            return;
        }
        // 推理线索选择（5个选项，勾选型）
        if (clueOpen) {
            // 光标上下移动（0~4）
            if ((keyCode == keyDown || keyCode == 56) && cursorRow < 4) ++cursorRow;
            if ((keyCode == keyUp   || keyCode == 50) && cursorRow > 0)  --cursorRow;
            // 切换勾选状态
            if (keyCode == 53) {
                switch (cursorRow) {
                    case 0: checkFirst  = !checkFirst;  break;
                    case 1: checkSecond = !checkSecond; break;
                    case 2: checkThird  = !checkThird;  break;
                    case 3: checkFourth = !checkFourth; break;
                    case 4: checkFifth  = !checkFifth;  break;
                }
            }
            // 取消：清除所有勾选，关闭推理界面
            if (keyCode == keyBack) {
                checkFirst = checkSecond = checkThird = checkFourth = checkFifth = false;
                cursorRow = 0;
                clueFrame = null; clueImage = null; overlayImage = null;
                confirmPhase = false; clueOpen = false; messageLines = null;
            }
            if (keyCode == keyInfer) {
                // Success needs an exact pattern: rows 0-2 ticked and rows 3-4 unticked. It also
                // needs story state reached elsewhere: itemState at -1 (the map 0 itemState chain
                // finished), flags2[1] at 2 and roomFlags[5] at -4 or later. Any other combination
                // clears every tick and starts over.
                if (!(checkFirst && checkSecond && checkThird && !checkFourth && !checkFifth && itemState == -1 && flags2[1] == 2 && roomFlags[5] <= -4)) {
                    cursorRow = 0; clueFrame = null; clueImage = null; messageLines = null;
                    checkFirst = checkSecond = checkThird = checkFourth = checkFifth = false;
                    confirmPhase = false; clueOpen = false;
                    dialogText = "\u7ebf\u7d22\u6ca1\u641c\u96c6\u5168\u6216\u6ca1\u6709\u9009\u5bf9\uff0c\u8bf7\u91cd\u65b0\u5f00\u59cb\uff01";
                } else {
                    // 推理成功
                    cursorRow = 0; clueFrame = null; clueImage = null;
                    confirmPhase = false; clueOpen = false; messageLines = null;
                    checkFirst = checkSecond = checkThird = checkFourth = checkFifth = false;
                    dialogOpen = true;
                }
            }
        }
        // Reached only after a successful inference; the next 5 starts the question sequence.
        if (dialogOpen && keyCode == 53) {
            dialogOpen = false;
            inChallenge = true;
            messageLines = null;
            return;
        }
        // ===== 连续选择题（deathReasonIndex 为当前题号）=====
        if (inChallenge) {
            // Each question takes two presses of 5. The first arms it (active) and returns, and
            // the second commits the current cursor row. The correct rows are 2, 1, 2 and 0 for
            // questions 0 to 3.
            if (deathReasonIndex == 0 && !active) {
                // 光标上下移动：3个选项
                if ((keyCode == keyDown || keyCode == 56) && choiceCursor < 2) ++choiceCursor;
                if ((keyCode == keyUp || keyCode == 50) && choiceCursor > 0) --choiceCursor;
                if (keyCode == 53) {
                    active = true;
                    return;
                }
            }
            if (keyCode == 53 && active && deathReasonIndex == 0) {
                if (choiceCursor == 2) {
                    // 答对 → 进入下一题
                    deathReasonIndex = 1;
                    messageLines = null;
                    active = false;
                    choiceCursor = 0;
                } else if (choiceCursor == 1) {
                    // 答错 → 失败次数加一，退出选择
                    ++failCount2;
                    messageLines = null;
                    active = false;
                    choiceCursor = 0;
                    // A wrong answer leaves the sequence but keeps deathReasonIndex. A later
                    // attempt therefore resumes at the same question, but only after passing the
                    // clue check again.
                    inChallenge = false;
                    overlayImage = null;
                } else {
                    ++failCount2;
                    messageLines = null;
                    active = false;
                    choiceCursor = 0;
                    inChallenge = false;
                    overlayImage = null;
                }
                return;
            }

            if (deathReasonIndex == 1 && !active) {
                // 光标上下移动：3个选项
                if ((keyCode == keyDown || keyCode == 56) && choiceCursor < 2) ++choiceCursor;
                if ((keyCode == keyUp || keyCode == 50) && choiceCursor > 0) --choiceCursor;
                if (keyCode == 53) {
                    active = true;
                    messageLines = null;
                    return;
                }
            }
            if (keyCode == 53 && active && deathReasonIndex == 1) {
                if (choiceCursor == 1) {
                    deathReasonIndex = 2;
                    messageLines = null;
                    active = false;
                    choiceCursor = 0;
                } else {
                    ++failCount2;
                    messageLines = null;
                    active = false;
                    choiceCursor = 0;
                    inChallenge = false;
                    overlayImage = null;
                }
                return;
            }
            if (deathReasonIndex == 2 && !active) {
                // 光标上下移动：3个选项
                if ((keyCode == keyDown || keyCode == 56) && choiceCursor < 2) ++choiceCursor;
                if ((keyCode == keyUp || keyCode == 50) && choiceCursor > 0) --choiceCursor;
                if (keyCode == 53) {
                    active = true;
                    messageLines = null;
                    return;
                }
            }
            if (keyCode == 53 && active && deathReasonIndex == 2) {
                if (choiceCursor == 2) {
                    deathReasonIndex = 3;
                    messageLines = null;
                    active = false;
                    choiceCursor = 0;
                } else {
                    ++failCount2;
                    messageLines = null;
                    active = false;
                    choiceCursor = 0;
                    inChallenge = false;
                    overlayImage = null;
                }
                return;
            }
            if (deathReasonIndex == 3 && !active) {
                // 光标上下移动：3个选项
                if ((keyCode == keyDown || keyCode == 56) && choiceCursor < 2) ++choiceCursor;
                if ((keyCode == keyUp || keyCode == 50) && choiceCursor > 0) --choiceCursor;
                if (keyCode == 53) {
                    active = true;
                    messageLines = null;
                    return;
                }
            }
            if (keyCode == 53 && active && deathReasonIndex == 3) {
                if (choiceCursor == 0) {
                    // The last correct answer sets reasoningStage to 1, which unlocks leaving, and
                    // starts the closing narration through introActive.
                    inChallenge = false;
                    answerPending = false;
                    messageLines = null;
                    answerState = 0;
                    active = false;
                    choiceCursor = 0;
                    reasoningStage = 1;
                    introActive = true;
                    overlayImage = null;
                } else {
                    ++failCount2;
                    messageLines = null;
                    active = false;
                    choiceCursor = 0;
                    inChallenge = false;
                    overlayImage = null;
                }
                return;
            }
        }

        // ===== 推进剧情（enemyHp[3]!=-1 时全局推进，与地图无关）=====
        if (reasoningStage == 1 && enemyHp[3] != -1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
            ++enemyHp[3];
            // 到这些步骤时清除提示图
            if (enemyHp[3] == 2 || enemyHp[3] == 6 || enemyHp[3] == 8
                    || enemyHp[3] == 10 || enemyHp[3] == 12 || enemyHp[3] == 15
                    || enemyHp[3] == 16 || enemyHp[3] == 19 || enemyHp[3] == 20
                    || enemyHp[3] == 22 || enemyHp[3] == 23) {
                hintImage = null;
                dialogDelay = 90;
            }
            // After step 23 the counter is parked at -1, so this block never runs again. The exit
            // sequence then starts with the player reset to (50, 50).
            if (enemyHp[3] > 23) {
                hintImage = null;
                dialogDelay = 90;
                enemyHp[3] = -1;
                saveData = null;
                gameOverLines = null;
                introActive = false;
                fadingOut = true;
                confirmTimer = 1;
                selectRow = 0;
                selectCol = 0;
                player.posX = 50;
                player.posY = 50;
                currentText = "";
            }
            return;
        }

        int x = player.posX;
        int y = player.posY;

        // ===== 开场剧情推进（chapter==0）=====
        if (chapter == 0 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
            ++chapter2;
            if (chapter2 == 3 || chapter2 == 5 || chapter2 == 8
                    || chapter2 == 9 || chapter2 == 12 || chapter2 == 13
                    || chapter2 == 14 || chapter2 == 15 || chapter2 == 17) {
                hintImage = null;
                dialogDelay = 90;
            }
            // Eighteen advance presses (chapter2 reaching 18) end the opening and unlock map 0.
            // Earlier presses do not return and fall through to the handling below.
            if (chapter2 > 17) {
                chapter2 = 0;
                hintImage = null;
                dialogDelay = 90;
                chapter = 1;
                saveData = null;
                gameOverLines = null;
                return;
            }
        }

        // ===== 地图0：石灰粉末 =====
        if (!busy && !confirmPhase && !clueOpen && !dialogOpen && !inChallenge && mode == 0 && chapter > 0 && !introActive) {
            if (x > 60 && x < 145 && y > 48 && y < 85) {
                // Pickup pattern: 5 at the spot shows the item text (state 1). Two further advance
                // presses (chapter2 passing 1) add the item and show the pickup message.
                if (flags2[1] == 0 && keyCode == 53) { flags2[1] = 1; return; }
                if (flags2[1] == 1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                    ++chapter2;
                    if (chapter2 > 1) {
                        chapter2 = 0;
                        hintImage = null;
                        dialogDelay = 90;
                        addItem(items, flags2, loadImage("tool4"), 1, 2, 47, 10, 25, 18);
                        messageText = "\u5f97\u5230\u77f3\u7070\u7c89\u672b";
                        ++itemCount2;
                        return;
                    }
                }
                // States 2 and 3 toggle a re-read after pickup. The close step below is outside
                // the area test, so it works wherever the player stands.
                if (flags2[1] == 2 && keyCode == 53) { flags2[1] = 3; return; }
            }
            if (flags2[1] == 3 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                flags2[1] = 2;
                hintImage = null;
                dialogDelay = 90;
            }

            // ===== 地图0：打火机 =====
            if (x > 148 && x < 185 && y > 155 && y < 185 && flags2[2] == 0 && keyCode == 53) {
                flags2[2] = 1; return;
            }
            if (flags2[2] == 1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                ++chapter2;
                if (chapter2 > 1) {
                    chapter2 = 0;
                    hintImage = null;
                    dialogDelay = 90;
                    addItem(items, flags2, loadImage("tool4"), 2, 2, 26, 4, 19, 24);
                    messageText = "\u5f97\u5230\u6253\u706b\u673a";
                    ++itemCount2;
                    return;
                }
            }

            // ===== 地图0：铁烟盒（门开前后位置不同）=====
            if (x > 180 && x < 220 && y > 125 && y < 142 && doorState == 0) {
                if (flags2[3] == 0 && keyCode == 53) { flags2[3] = 1; return; }
                // Unlike the other pickups, one advance press adds it, with no chapter2 steps.
                if (flags2[3] == 1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                    hintImage = null;
                    dialogDelay = 90;
                    addItem(items, flags2, loadImage("tool4"), 3, 2, 0, 0, 23, 26);
                    messageText = "\u5f97\u5230\u94c1\u7684\u70df\u76d2";
                    ++itemCount2;
                }
                // Starts the follow-up narration once, and only after the pickup message has been
                // cleared, so the two texts do not overlap.
                if (messageText == "" && flags[10] == 0 && flags2[3] == 2) {
                    flags[10] = 1;
                    hintImage = loadImage("fems");
                }
            }
            if (x > 180 && x < 220 && y > 90 && y < 96 && doorState == -1) {
                if (flags2[3] == 0 && keyCode == 53) { flags2[3] = 1; return; }
                if (flags2[3] == 1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                    hintImage = null;
                    dialogDelay = 90;
                    addItem(items, flags2, loadImage("tool4"), 3, 2, 0, 0, 23, 26);
                    messageText = "\u5f97\u5230\u94c1\u7684\u70df\u76d2";
                    ++itemCount2;
                }
                if (messageText == "" && flags[10] == 0 && flags2[3] == 2) {
                    flags[10] = 1;
                    hintImage = loadImage("fems");
                }
            }

            // ===== 地图0：门（doorState）=====
            if (x > 60 && x < 86 && y > 18 && y < 46 && doorState == 0 && keyCode == 53) {
                doorState = 1;
                return;
            }
            if (doorState == 1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                ++chapter2;
                if (chapter2 == 3 || chapter2 == 4) {
                    hintImage = null;
                    dialogDelay = 90;
                }
                if (chapter2 > 6) {
                    chapter2 = 0;
                    hintImage = null;
                    dialogDelay = 90;
                    doorState = -1;
                    saveData = null;
                    gameOverLines = null;
                    scrollY = 0;
                }
            }

            // ===== 地图0：itemState 交互点 =====
            if (x > 29 && x < 61 && y > 160 && y < 176) {
                // Twelve advance presses end this chain at itemState -1, a state the clue check
                // requires. Afterwards -1 and -2 toggle a re-read.
                if (itemState == 0 && keyCode == 53) { itemState = 1; return; }
                if (itemState == 1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                    ++chapter2;
                    if (chapter2 == 2 || chapter2 == 5 || chapter2 == 6
                            || chapter2 == 8 || chapter2 == 9 || chapter2 == 11) {
                        hintImage = null;
                        dialogDelay = 90;
                    }
                    if (chapter2 > 11) {
                        chapter2 = 0;
                        hintImage = null;
                        dialogDelay = 90;
                        itemState = -1;
                        saveData = null;
                        gameOverLines = null;
                        return;
                    }
                }
                if (itemState == -1 && keyCode == 53) { itemState = -2; return; }
                if (itemState == -2 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                    itemState = -1;
                    hintImage = null;
                    dialogDelay = 90;
                }
            }

            // ===== 取得烟盒后的剧情（flags[10]）=====
            if (chapter > 0 && flags[10] == 1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                ++chapter2;
                if (chapter2 == 3 || chapter2 == 4 || chapter2 == 5) {
                    hintImage = null;
                    dialogDelay = 90;
                }
                if (chapter2 > 5) {
                    chapter2 = 0;
                    hintImage = null;
                    dialogDelay = 90;
                    flags[10] = -1;
                    resultCode = 0;
                    hintImage = loadImage("tanzhang");
                    saveData = null;
                    gameOverLines = null;
                    return;
                }
            }
            if (flags[10] == -1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                ++chapter2;
                if (chapter2 == 2 || chapter2 == 4 || chapter2 == 5) {
                    hintImage = null;
                    dialogDelay = 90;
                }
                if (chapter2 > 6) {
                    chapter2 = 0;
                    hintImage = null;
                    dialogDelay = 90;
                    flags[10] = -2;
                    saveData = null;
                    gameOverLines = null;
                    return;
                }
            }

            // ===== 地图0：flags[11] 交互点 =====
            if (x > 154 && x < 186 && y > 110 && y < 126 && flags[11] == 0 && keyCode == 53) {
                flags[11] = 1;
                return;
            }
            if (flags[11] == 1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                flags[11] = 0;
                hintImage = null;
                dialogDelay = 90;
                return;
            }

            // 离开当前地图
            if (keyCode == 53 && x > 9 && x < 35 && y < 40 && !fadingOut) {
                playerAnswered = false;
                actionMessage = "";
                currentText = "";
                fadingOut = true;
                return;
            }
        }

        // ===== 地图1（mode==1）交互点处理 =====
        if (!busy && !confirmPhase && !clueOpen && !dialogOpen && !inChallenge && mode == 1 && !introActive) {
            // 进入地图后的剧情
            if (roomFlags[0] == 0 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                ++chapter2;
                if (chapter2 == 2) { hintImage = null; dialogDelay = 90; }
                if (chapter2 > 2) {
                    chapter2 = 0; hintImage = null; dialogDelay = 90;
                    roomFlags[0] = -1;
                }
            }
            // 调查点 roomFlags[1]
            if (x >= 36 && x < 67 && y > 109 && y < 121) {
                if (keyCode == 53 && roomFlags[1] == 0) { roomFlags[1] = 1; return; }
                if (roomFlags[1] == 1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                    roomFlags[1] = 0; hintImage = null; dialogDelay = 90;
                }
            }
            // 调查点 roomFlags[2]
            if (x >= 85 && x < 112 && y > 74 && y < 86) {
                if (keyCode == 53 && roomFlags[2] == 0) { roomFlags[2] = 1; return; }
                if (roomFlags[2] == 1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                    roomFlags[2] = 0; hintImage = null; dialogDelay = 90;
                }
            }
            // 调查点 roomFlags[3]
            if (x > 9 && x < 94 && y > 54 && y < 92) {
                if (keyCode == 53 && roomFlags[3] == 0) { roomFlags[3] = 1; return; }
                if (roomFlags[3] == 1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                    roomFlags[3] = 0; hintImage = null; dialogDelay = 90;
                }
            }
            // 纸片
            if (x > 104 && x < 112 && y > 29 && y < 46 && roomFlags[4] != 1) {
                if (keyCode == 53 && flags2[4] == 0) { flags2[4] = 1; return; }
                if (flags2[4] == 1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                    ++chapter2;
                    if (chapter2 > 1) {
                        chapter2 = 0; hintImage = null; dialogDelay = 90;
                        addItem(items, flags2, loadImage("room4bigzhi"), 4, 2, 0, 0, 25, 16);
                        messageText = "\u5f97\u5230\u4e00\u5f20\u7eb8\u7247";
                        ++itemCount2;
                    }
                }
            }
            // ===== alarmLevel==-1 时的剧情与密码输入 =====
            if (alarmLevel == -1) {
                if (flags2[5] == 0) { flags2[5] = 1; hintImage = loadImage("fems"); return; }
                if (flags2[5] == 1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                    ++chapter2;
                    if (chapter2 > 4) {
                        chapter2 = 0; hintImage = null; dialogDelay = 90;
                        flags2[5] = 2; saveData = null; gameOverLines = null;
                        return;
                    }
                }
                // 三位密码（与纸片同一位置）
                if (x > 104 && x < 112 && y > 29 && y < 46 && roomFlags[4] != 1) {
                    // 触发密码输入
                    if (keyCode == 53 && codeDigit1 == -1 && blockedFlag == 0 && flags2[5] == 2) { blockedFlag = 1; hintImage = loadImage("fems"); return; }
                    // Digits wrap, so right from 9 gives 0 and left from 0 gives 9. They change
                    // only while the third digit is still empty.
                    if (blockedFlag == 1 && codeDigit3 == -1 && (keyCode == keyRight || keyCode == 54)) {
                        if (digitValue < 9) ++digitValue; else digitValue = 0;
                    }
                    if (blockedFlag == 1 && codeDigit3 == -1 && (keyCode == keyLeft || keyCode == 52)) {
                        if (digitValue > 0) --digitValue; else digitValue = 9;
                    }
                    // Each 5 stores digitValue into the first empty digit and returns, and the
                    // fourth press checks the full code: 8, 2, 6 in order. digitValue is not reset
                    // between digits, so each digit starts from the last value.
                    if (blockedFlag == 1 && keyCode == 53) {
                        if (codeDigit1 == -1) { codeDigit1 = digitValue; return; }
                        if (codeDigit2 == -1) { codeDigit2 = digitValue; return; }
                        if (codeDigit3 == -1) { codeDigit3 = digitValue; return; }
                        if (codeDigit1 == 8 && codeDigit2 == 2 && codeDigit3 == 6) { blockedFlag = 2; }
                        else { blockedFlag = -1; codeDigit1 = codeDigit2 = codeDigit3 = -1; return; }
                    }
                    // A wrong code has already cleared all three digits. The next advance press
                    // closes the pad and drops its cached images.
                    if (blockedFlag == -1 && (keyCode == 53 || keyCode == 56 || keyCode == keyDown)) { blockedFlag = 0; hintImage = null; dialogDelay = 90;
                        digitRects = null; cachedImage2 = cachedImage1 = cachedImage3 = null; cursorSprite = null; }
                    if (blockedFlag == -2 && (keyCode == 53 || keyCode == 56 || keyCode == keyDown)) {
                        ++chapter2;
                        if (chapter2 > 0) { chapter2 = 0; blockedFlag = 0; hintImage = null; dialogDelay = 90;
                            addItem(items, flags2, loadImage("shizijia"), 5, 4, 15, 0, 14, 26);
                            ++itemCount2;
                            digitRects = null; cachedImage2 = cachedImage1 = cachedImage3 = null; cursorSprite = null;
                        }
                    }
                }
            }
            // 调查点 roomFlags[4]
            if (x > 150 && y < 60 && roomFlags[4] == 0) { roomFlags[4] = 1; return; }
            if (roomFlags[4] == 1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                ++chapter2; if (chapter2 > 2) { chapter2 = 0; hintImage = null; dialogDelay = 90; roomFlags[4] = -1; }
            }
            // ===== roomFlags[5] 剧情链 =====
            if (x > 154 && y < 40 && roomFlags[5] == 0 && roomFlags[4] == -1) { roomFlags[5] = 1; return; }
            if (roomFlags[5] == 1 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                ++chapter2;
                if (chapter2 == 2 || chapter2 == 6) { hintImage = null; dialogDelay = 90; }
                if (chapter2 > 6) { chapter2 = 0; hintImage = null; dialogDelay = 90; roomFlags[5] = -1; resultCode = 0; saveData = null; gameOverLines = null; return; }
            }
            if (roomFlags[5] == -1) { roomFlags[5] = -2; return; }
            if (roomFlags[5] == -2 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                ++chapter2; if (chapter2 == 2) { hintImage = null; dialogDelay = 90; }
                if (chapter2 > 3) { chapter2 = 0; hintImage = null; dialogDelay = 90; roomFlags[5] = -3; resultCode = 0; hintImage = loadImage("police"); }
            }
            if (roomFlags[5] == -3) { roomFlags[5] = -4; return; }
            if (roomFlags[5] == -4 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) {
                ++chapter2; if (chapter2 == 2 || chapter2 == 3 || chapter2 == 5) { hintImage = null; dialogDelay = 90; }
                if (chapter2 > 5) { chapter2 = 0; hintImage = null; dialogDelay = 90; roomFlags[5] = -5; return; }
            }
            // 剧情结束后可再次对话
            if (x > 111 && y < 26) {
                if (roomFlags[5] == -5 && keyCode == 53) { roomFlags[5] = -6; return; }
                if (roomFlags[5] == -6 && (keyCode == 53 || keyCode == keyDown || keyCode == 56)) { roomFlags[5] = -5; hintImage = null; dialogDelay = 90; }
            }
        }

        // ===== 结束条件检测（quizState==1）=====
        if (quizState == 1 && roomVariant == 1 && flags2[5] == 4
                && counts[4] == 2 && counts[5] == 2 && counts[6] == 2
                && enemyHp[6] == -1 && enemyHp[7] == -1) {
            // This is tested after every key that reaches here, in either map. quizState picks
            // which three counts entries must all be 2, and success starts the exit with the
            // player reset to (50, 50).
            endingFlag = 1;
            fadingOut = true;
            confirmTimer = 1;
            selectRow = 0;
            selectCol = 0;
            player.posX = 50;
            player.posY = 50;
            currentText = "";
        }

        // ===== 结束条件检测（quizState==0）=====
        if (quizState == 0 && roomVariant == 1 && flags2[5] == 4
                && counts[5] == 2 && counts[6] == 2 && counts[7] == 2
                && enemyHp[6] == -1 && enemyHp[7] == -1) {
            endingFlag = 1;
            fadingOut = true;
            confirmTimer = 1;
            selectRow = 0;
            selectCol = 0;
            player.posX = 50;
            player.posY = 50;
            currentText = "";
        }

        // ===== 离开地图确认 =====
        if (fadingOut && confirmTimer == 0) {
            if (keyCode == 52 || keyCode == keyLeft) confirmChoice = 0;
            if (keyCode == 54 || keyCode == keyRight) confirmChoice = 1;
            // 选"否"(confirmChoice=1) → 取消，回到地图
            if (confirmChoice == 1 && (keyCode == keyInfer || keyCode == 53)) {
                fadingOut = false;
                selectRow = 0; selectCol = 0; confirmChoice = 1;
                currentText = "";
                return;
            }
            // 选"是"(confirmChoice=0) → 确认离开
            if (confirmChoice == 0 && (keyCode == keyInfer || keyCode == 53)) {
                // Leaving is refused until the question sequence has set reasoningStage to 1; the
                // player stays on the map with a message.
                if (reasoningStage == 0) {
                    fadingOut = false;
                    selectRow = 0; selectCol = 0; confirmChoice = 1;
                    currentText = "\u8fdb\u884c\u63a8\u7406\u540e\u624d\u80fd\u79bb\u5f00\uff01";
                } else if (reasoningStage == 1) {
                    // 已完成推理，允许离开
                    confirmTimer = 1;
                    selectRow = 0; selectCol = 0;
                    player.posX = 50; player.posY = 50;
                    currentText = "";
                }
            }
        }
    }
}
