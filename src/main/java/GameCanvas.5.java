import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public static int screenWidth;
    public static int screenHeight;
    private static int counter;
    /** 系统最小字体 */
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /** 字体高度 */
    public int fontHeight = font.getHeight();
    /** 字符宽度 */
    public int charWidth = font.stringWidth("中");
    private int scrollOffset;
    public int selectedItem;
    private Image roomOverlay;
    /**
     * Frames before the intro text shows, counted down by 30 per call.
     */
    public int dialogDelay = 90;
    private boolean flagD;
    private boolean introDone;
    private boolean busy;
    private boolean active;
    private int initG;
    private int initF;
    private Image background;
    private Image cellImage;
    private Image wallImage;
    public int chapter2;
    private Image pre1Image;
    private String gameOverText;
    private int textY;
    private String[] hintLines;
    private byte fadeLevel2;
    public int resultCode;
    private byte[] saveData;
    private String[] gameOverLines;
    public int hintCount;
    public int lineDoneCount;
    public int[] charCounts;
    /**
     * True while no finished page is waiting; typeText clears it when a page ends.
     */
    public boolean pageDone = true;
    public int sceneId;
    public Graphics graphics;
    public Sprite player;
    public Image hintImage;

    private Image backgroundImage;

    public void drawWipe(int wipeType) {
        graphics.setColor(0, 0, 0);
        for (int i = 0; i < 12; i++) {
            if (wipeType == 0) {
                // resultCode is the wipe progress, and this method draws one frame of it. For type
                // 0, strip i is 24 px apart from the next and its width is (24 - resultCode) + (9
                // - i) * 4, floored at 0. At resultCode 0, strip 0 is 60 wide and is gone at 60;
                // strip 11 starts 16 wide and is gone at 16. So the right-hand strips clear first.
                graphics.fillRect(i * 24, 0, (24 - resultCode) + (9 - i) * 4 < 0 ? 0 : (24 - resultCode) + (9 - i) * 4, screenHeight);
            }
            if (wipeType == 1) {
                graphics.fillRect(0, i * 32, screenWidth, (32 - resultCode) + (9 - i) * 4 < 0 ? 0 : (32 - resultCode) + (9 - i) * 4);
            }
            if (wipeType == 2) {
                graphics.fillRect(0, i * 32 + resultCode, screenWidth, (32 + i * 4) - resultCode < 0 ? 0 : (32 + i * 4) - resultCode);
            }
            if (wipeType == 3) {
                graphics.fillRect(i * 24 + resultCode, 0, (24 + 4 * i) - resultCode < 0 ? 0 : (24 + 4 * i) - resultCode, screenHeight);
            }
            /** 上下拉开 */
            if (wipeType == 4) {
                graphics.fillRect(0, 0, screenWidth, screenHeight / 2 - resultCode * 3);
                graphics.fillRect(0, screenHeight / 2 + resultCode * 3, screenWidth, screenHeight / 2 - resultCode * 3);
            }
            /** 中间矩形扩大 */
            if (wipeType == 6) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(screenWidth / 2 - resultCode, screenHeight / 2 - resultCode,
                        resultCode * 2, resultCode * 2);
            }
            /** 四角拉开 */
            if (wipeType == 5) {

                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0,
                        screenWidth / 2 - resultCode, screenHeight / 2 - resultCode);
                graphics.fillRect(screenWidth / 2 + resultCode, 0,
                        screenWidth / 2, screenHeight / 2 - resultCode);

                graphics.fillRect(0, screenHeight / 2 + resultCode,
                        screenWidth / 2 - resultCode, screenHeight / 2);

                graphics.fillRect(screenWidth / 2 + resultCode, screenHeight / 2 + resultCode,
                        screenWidth / 2, screenHeight / 2);
            }
            /** 中间矩形向两边拉开 */
            if (wipeType == 7) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth / 2 - resultCode * 3, screenHeight);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(screenWidth / 2 + resultCode * 3, 0, screenWidth / 2, screenHeight);
            }
            if (wipeType == 8) {
                graphics.fillRect(0, 0, screenWidth, screenHeight / 2 - resultCode * 2);
                graphics.fillRect(0, screenHeight / 2 + resultCode * 2, screenWidth, screenHeight / 2 - resultCode * 2);

                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth / 2 - resultCode * 2, screenHeight);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(screenWidth / 2 + resultCode * 2, 0, screenWidth / 2, screenHeight);
            }
            if (wipeType == 9) {
                graphics.fillRect(0, 0, screenWidth, resultCode);
                graphics.fillRect(0, screenHeight - resultCode, screenWidth, resultCode);
            }
        }
        if (resultCode < 140) {
            // Progress stops once it reaches 140, which takes 35 calls from 0. To run a wipe
            // again, a caller must set resultCode back to 0.
            resultCode += 4;
        }
    }


    private void drawStoryFrame() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        //本段文字输出完毕，切换到下一段
        if (!pageDone) {
            //fadeLevel2用来控制场景切换
            if (this.fadeLevel2 == 0) {
                // The stages run 0, then 4, then 5, then 9; 5 jumps by 4 to reach 9. Each step
                // clears charCounts, so the next call of typeText starts the new page at row 0.
                this.fadeLevel2 = 4;
                hintCount = 0;
            } else if (fadeLevel2 == 5) {
                this.fadeLevel2 += 4;
                hintCount = 0;
            } else {
                hintCount = 0;
                this.fadeLevel2++;
            }
            charCounts = null;
            pageDone = true;
            // Stage 9 ends the story: flagD is set and the images and text state are dropped, so a
            // later run loads them again.
            if (fadeLevel2 == 9) {
                flagD = true;
                //clear
                cellImage = null;
                pre1Image = null;
                roomOverlay = null;
                resultCode = 0;
                hintCount = 0;
                fadeLevel2 = 0;
                pageDone = true;
                charCounts = null;

                hintLines = null;

                scrollOffset = 0;
            }
        }
        // The frame is only drawn once textY is more than 7 font heights above the bottom edge;
        // until then the screen stays black.
        if (textY > screenHeight - 6 * fontHeight - fontHeight) {
            if (pre1Image == null) {
                if (fadeLevel2 == 0) {
                    pre1Image = loadImage("pre1");
                }
            }
            if (fadeLevel2 == 4) {
                if (roomOverlay == null) {
                }
            }
            if (fadeLevel2 == 5) {
                roomOverlay = null;
                if (pre1Image == null) {
                    resultCode = 0;
                }
            }
            if (pre1Image != null) {
                graphics.drawImage(pre1Image, (screenWidth - pre1Image.getWidth()) / 2, (screenHeight - pre1Image.getHeight()) / 2 - 10 - 10, 0);
            }

            // The marquee moves left 4 px per frame, starting at x = screenWidth + 80. It wraps
            // after the offset passes 350, at 352.
            scrollOffset += 4;
            if (scrollOffset > 350) {
                scrollOffset = 0;
            }
            graphics.setColor(255, 255, 255);
            graphics.setFont(font);
            graphics.drawString("右键跳过", screenWidth + 80 - scrollOffset, 10, 0);
            //绘画黑幕来淡入淡出图片
            if (fadeLevel2 == 0) {
                drawWipe(2);
            }
            if (fadeLevel2 == 1) {
                resultCode = 0;
            }
            if (fadeLevel2 == 4) {
                drawWipe(3);
            }
            if (fadeLevel2 == 5) {
                drawWipe(4);
            }
            switch (fadeLevel2) {
                case 0:
                    typeText("把奇怪和神秘混为一谈是错误的，最最平常的犯罪往往却是最神秘莫测的，因为它没有奇特之处作为推理判断的依据。——福尔摩斯", 0, 12, 11, screenHeight - fontHeight * 2 - 15, true, 30);
                    break;
                case 4:
                    // This page waits for its wipe: resultCode passes 50 after 13 frames at 4
                    // each.
                    if (resultCode > 50) {
                        typeText("福尔摩斯正在办公室惬意的抽着雪茄，刚刚投递到的一封电报引起了他的兴趣。", 0, 12, 11, screenHeight - fontHeight * 2 - 15, true, 15);
                    }
                    break;
                case 5:
                    typeText("一向高傲的警长雷斯垂德要来拜访自己，看来一定是又遇到什么难题了，福尔摩斯无奈的笑了笑。",
                            0, 12, 11, screenHeight - fontHeight * 2 - 15, true, 14);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 打字效果，但是是用的clip
     *
     * @param text                  打字文本
     * @param nextStoryInfoString   文本起始偏移
     * @param maxCharsPerLine       行的最大字数（判断加换行）
     * @param paintX                输出起点X坐标
     * @param paintY                输出起点Y坐标
     * @param isCheckForLineBreak   未使用
     * @param charDelay             延时多少时间
     */
    private void typeText(String text, int nextStoryInfoString, int maxCharsPerLine, int paintX, int paintY, boolean isCheckForLineBreak, int charDelay) {
        //文字总字数
        int textCountTotal = text.length();
        //行数/行字数（用于输出多行文字判断）
        int rows = textCountTotal / maxCharsPerLine;

        //字符串数组
        String word = "";
        String word2 = "";
        String[] words = {"", "", "", "", "", "", "", ""};

        //每行已输出的字符数
        if (charCounts == null) {
            // A null charCounts marks the start of a page; each slot counts the characters typed
            // on one row.
            charCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        }

        // One pass runs per row, rows + 1 in all, and each pass bumps selectedItem. The typing
        // delay therefore counts passes, not frames. For 60 characters at 12 per line, rows is 5,
        // so 6 passes run per call; with charDelay 30, a character appears about every 6th call.
        // charCounts has only 8 slots, so text must stay shorter than 8 * maxCharsPerLine
        // characters.
        for (int i = 0; i < rows + 1; i++) {
            //帧计数，超过延时则输出下一个字
            selectedItem++;
            // Row k grows only once row k - 1 holds maxCharsPerLine characters. After any row
            // grows, selectedItem is reset to 0, so the later checks in the same pass fail and at
            // most one character is added per pass.
            if (charCounts[0] < maxCharsPerLine && charCounts[0] < textCountTotal - 0 * maxCharsPerLine
                    && selectedItem > charDelay) {
                charCounts[0]++;
                selectedItem = 0;
            }

            if (charCounts[1] < maxCharsPerLine && charCounts[1] < textCountTotal - 1 * maxCharsPerLine
                    && selectedItem > charDelay && charCounts[0] == maxCharsPerLine) {
                charCounts[1]++;
                selectedItem = 0;
            }

            if (charCounts[2] < maxCharsPerLine && charCounts[2] < textCountTotal - 2 * maxCharsPerLine
                    && selectedItem > charDelay && charCounts[1] == maxCharsPerLine) {
                charCounts[2]++;
                selectedItem = 0;
            }

            if (charCounts[3] < maxCharsPerLine && charCounts[3] < textCountTotal - 3 * maxCharsPerLine
                    && selectedItem > charDelay && charCounts[2] == maxCharsPerLine) {
                charCounts[3]++;
                selectedItem = 0;
            }

            if (charCounts[4] < maxCharsPerLine && charCounts[4] < textCountTotal - 4 * maxCharsPerLine
                    && selectedItem > charDelay && charCounts[3] == maxCharsPerLine) {
                charCounts[4]++;
                selectedItem = 0;
            }

            if (charCounts[5] < maxCharsPerLine && charCounts[5] < textCountTotal - 5 * maxCharsPerLine
                    && selectedItem > charDelay && charCounts[4] == maxCharsPerLine) {
                charCounts[5]++;
                selectedItem = 0;
            }

            if (charCounts[6] < maxCharsPerLine && charCounts[6] < textCountTotal - 6 * maxCharsPerLine
                    && selectedItem > charDelay && charCounts[5] == maxCharsPerLine) {
                charCounts[6]++;
                selectedItem = 0;
            }

            if (charCounts[7] < maxCharsPerLine && charCounts[7] < textCountTotal - 7 * maxCharsPerLine
                    && selectedItem > charDelay && charCounts[6] == maxCharsPerLine) {
                charCounts[7]++;
                selectedItem = 0;
            }

            //刷新一行的文本并输出到graphics
            if (charCounts[i] <= maxCharsPerLine) {
                if (i == 0) {
                    // The end index leaves out nextStoryInfoString. The calls here pass 0, so each
                    // row is the slice from i * maxCharsPerLine to i * maxCharsPerLine +
                    // charCounts[i].
                    words[i] = text.substring(nextStoryInfoString + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[0] == maxCharsPerLine) {
                    if (i == 1) {
                        words[i] = text.substring(nextStoryInfoString + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[1] == maxCharsPerLine) {
                    if (i == 2) {
                        words[i] = text.substring(nextStoryInfoString + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[2] == maxCharsPerLine) {
                    if (i == 3) {
                        words[i] = text.substring(nextStoryInfoString + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[3] == maxCharsPerLine) {
                    if (i == 4) {
                        words[i] = text.substring(nextStoryInfoString + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[4] == maxCharsPerLine) {
                    if (i == 5) {
                        words[i] = text.substring(nextStoryInfoString + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[5] == maxCharsPerLine) {
                    if (i == 6) {
                        words[i] = text.substring(nextStoryInfoString + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[6] == maxCharsPerLine) {
                    if (i == 7) {
                        words[i] = text.substring(nextStoryInfoString + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            // The sum equals the text length only when every row is fully typed. From then on
            // lineDoneCount grows once per pass, not once per call. The end signal is pageDone =
            // false, which drawStoryFrame reads. Resetting resultCode here makes the next page
            // begin with a fresh wipe.
            if (charCounts[0] + charCounts[1] + charCounts[2] + charCounts[3] + charCounts[4] + charCounts[5] + charCounts[6] + charCounts[7] == textCountTotal) {
                //文字全部输出后再等待10帧结束本页
                lineDoneCount++;
                if (lineDoneCount > 9) {
                    pageDone = false;
                    lineDoneCount = 0;
                    resultCode = 0;
                    selectedItem = 0;
                }
            }
            // hintCount is the scroll in rows. Because the checks run in ascending order, the last
            // one that holds wins: it is the highest full row whose successor is not yet full.
            // Each row is drawn at (i - hintCount) line heights below paintY, and the clip below
            // keeps three lines. The visible rows are therefore hintCount to hintCount + 2.
            if (charCounts[1] == maxCharsPerLine && charCounts[2] != maxCharsPerLine) {
                hintCount = 1;
            }
            if (charCounts[2] == maxCharsPerLine && charCounts[3] != maxCharsPerLine) {
                hintCount = 2;
            }
            if (charCounts[3] == maxCharsPerLine && charCounts[4] != maxCharsPerLine) {
                hintCount = 3;
            }
            if (charCounts[4] == maxCharsPerLine && charCounts[5] != maxCharsPerLine) {
                hintCount = 4;
            }
            if (charCounts[5] == maxCharsPerLine && charCounts[6] != maxCharsPerLine) {
                hintCount = 5;
            }
            if (charCounts[6] == maxCharsPerLine && charCounts[7] != maxCharsPerLine) {
                hintCount = 6;
            }
            if (charCounts[7] == maxCharsPerLine) {
                hintCount = 7;
            }

            //限制绘制区域为三行文字
            graphics.setColor(255, 255, 255);
            graphics.setFont(font);
            graphics.setClip(0, paintY - 3, screenWidth, (fontHeight + 3) * 3);
            if (charCounts[i] < maxCharsPerLine && charCounts[i] != 0) {
                // charDelay / 3 is a divisor, so charDelay must be at least 3. The cursor runs
                // through three phases: none, an underline under the last typed character, and an
                // underline after it.
                if ((selectedItem / (charDelay / 3)) % 3 == 0) {
                    graphics.drawString(words[i], paintX, paintY - 3 + (i - hintCount) * (fontHeight + 3), 0);
                } else if ((selectedItem / (charDelay / 3)) % 3 == 1) {
                    graphics.drawString(words[i], paintX, paintY - 3 + (i - hintCount) * (fontHeight + 3), 0);
                    graphics.drawLine(paintX + font.stringWidth(words[i]) - font.stringWidth("中"),
                            paintY - 3 + (i - hintCount) * (fontHeight + 3) + fontHeight + 1,
                            paintX + font.stringWidth(words[i]) - font.stringWidth("中") + charWidth,
                            paintY - 3 + (i - hintCount) * (fontHeight + 3) + fontHeight + 1);
                    graphics.drawLine(paintX + font.stringWidth(words[i]) - font.stringWidth("中"),
                            paintY - 3 + (i - hintCount) * (fontHeight + 3) + fontHeight + 2,
                            paintX + font.stringWidth(words[i]) - font.stringWidth("中") + charWidth,
                            paintY - 3 + (i - hintCount) * (fontHeight + 3) + fontHeight + 2);
                } else if ((selectedItem / (charDelay / 3)) % 3 == 2) {
                    graphics.drawString(words[i], paintX, paintY - 3 + (i - hintCount) * (fontHeight + 3), 0);
                    graphics.drawLine(paintX + font.stringWidth(words[i]),
                            paintY - 3 + (i - hintCount) * (fontHeight + 3) + fontHeight + 1,
                            paintX + font.stringWidth(words[i]) + charWidth,
                            paintY - 3 + (i - hintCount) * (fontHeight + 3) + fontHeight + 1);
                    graphics.drawLine(paintX + font.stringWidth(words[i]),
                            paintY - 3 + (i - hintCount) * (fontHeight + 3) + fontHeight + 2,
                            paintX + font.stringWidth(words[i]) + charWidth,
                            paintY - 3 + (i - hintCount) * (fontHeight + 3) + fontHeight + 2);
                }
            } else {
                graphics.drawString(words[i], paintX, paintY - 3 + (i - hintCount) * (fontHeight + 3), 0);
            }
            // The clip is restored after every row, so drawing that follows typeText sees the
            // whole screen.
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }
    /**
     * Same typing as typeText, but it draws to the given Graphics with no clip. It also leaves
     * hintCount as it is, so the scroll follows whatever value the last call of typeText set.
     */
    public void drawTypedText(Graphics grap, String text, int nextStoryInfoString, int maxCharsPerLine, int paintX, int paintY, boolean isCheckForLineBreak, int charDelay) {
        int textCountTotal = text.length();
        int rows = textCountTotal / maxCharsPerLine;

        String word = "";
        String word2 = "";
        String[] words = {"", "", "", "", "", "", "", ""};

        if (charCounts == null) {
            charCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        }

        for (int i = 0; i < rows + 1; i++) {
            selectedItem++;
            if (charCounts[0] < maxCharsPerLine && charCounts[0] < textCountTotal - 0 * maxCharsPerLine
                    && selectedItem > charDelay) {
                charCounts[0]++;
                selectedItem = 0;
            }

            if (charCounts[1] < maxCharsPerLine && charCounts[1] < textCountTotal - 1 * maxCharsPerLine
                    && selectedItem > charDelay && charCounts[0] == maxCharsPerLine) {
                charCounts[1]++;
                selectedItem = 0;
            }

            if (charCounts[2] < maxCharsPerLine && charCounts[2] < textCountTotal - 2 * maxCharsPerLine
                    && selectedItem > charDelay && charCounts[1] == maxCharsPerLine) {
                charCounts[2]++;
                selectedItem = 0;
            }

            if (charCounts[3] < maxCharsPerLine && charCounts[3] < textCountTotal - 3 * maxCharsPerLine
                    && selectedItem > charDelay && charCounts[2] == maxCharsPerLine) {
                charCounts[3]++;
                selectedItem = 0;
            }

            if (charCounts[4] < maxCharsPerLine && charCounts[4] < textCountTotal - 4 * maxCharsPerLine
                    && selectedItem > charDelay && charCounts[3] == maxCharsPerLine) {
                charCounts[4]++;
                selectedItem = 0;
            }

            if (charCounts[5] < maxCharsPerLine && charCounts[5] < textCountTotal - 5 * maxCharsPerLine
                    && selectedItem > charDelay && charCounts[4] == maxCharsPerLine) {
                charCounts[5]++;
                selectedItem = 0;
            }

            if (charCounts[6] < maxCharsPerLine && charCounts[6] < textCountTotal - 6 * maxCharsPerLine
                    && selectedItem > charDelay && charCounts[5] == maxCharsPerLine) {
                charCounts[6]++;
                selectedItem = 0;
            }

            if (charCounts[7] < maxCharsPerLine && charCounts[7] < textCountTotal - 7 * maxCharsPerLine
                    && selectedItem > charDelay && charCounts[6] == maxCharsPerLine) {
                charCounts[7]++;
                selectedItem = 0;
            }

            if (charCounts[i] <= maxCharsPerLine) {
                if (i == 0) {
                    words[i] = text.substring(nextStoryInfoString + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[0] == maxCharsPerLine) {
                    if (i == 1) {
                        words[i] = text.substring(nextStoryInfoString + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[1] == maxCharsPerLine) {
                    if (i == 2) {
                        words[i] = text.substring(nextStoryInfoString + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[2] == maxCharsPerLine) {
                    if (i == 3) {
                        words[i] = text.substring(nextStoryInfoString + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[3] == maxCharsPerLine) {
                    if (i == 4) {
                        words[i] = text.substring(nextStoryInfoString + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[4] == maxCharsPerLine) {
                    if (i == 5) {
                        words[i] = text.substring(nextStoryInfoString + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[5] == maxCharsPerLine) {
                    if (i == 6) {
                        words[i] = text.substring(nextStoryInfoString + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[6] == maxCharsPerLine) {
                    if (i == 7) {
                        words[i] = text.substring(nextStoryInfoString + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[0] + charCounts[1] + charCounts[2] + charCounts[3] + charCounts[4] + charCounts[5] + charCounts[6] + charCounts[7] == textCountTotal) {
                lineDoneCount++;
                if (lineDoneCount > 9) {
                    pageDone = false;
                    lineDoneCount = 0;
                    resultCode = 0;
                    selectedItem = 0;
                }
            }
            grap.setColor(255, 255, 255);
            grap.setFont(font);
            if (charCounts[i] < maxCharsPerLine && charCounts[i] != 0) {
                // Here the blink period is a fixed 10 counts and the phase order differs: phase 0
                // underlines 2 px past the text, phase 1 shows no cursor, and phase 2 underlines
                // the last character.
                if (selectedItem / 10 % 3 == 0) {
                    grap.drawString(words[i], paintX, paintY - 3 + (i - hintCount) * (fontHeight + 3), 0);
                    grap.drawLine(paintX + font.stringWidth(words[i]) + 2, paintY - 3 + (i - hintCount) * (fontHeight + 3) + fontHeight + 1, paintX + font.stringWidth(words[i]) + 2 + charWidth, paintY - 3 + (i - hintCount) * (fontHeight + 3) + fontHeight + 1);
                    grap.drawLine(paintX + font.stringWidth(words[i]) + 2, paintY - 3 + (i - hintCount) * (fontHeight + 3) + fontHeight + 2, paintX + font.stringWidth(words[i]) + 2 + charWidth, paintY - 3 + (i - hintCount) * (fontHeight + 3) + fontHeight + 2);
                } else if (selectedItem / 10 % 3 == 1) {
                    grap.drawString(words[i], paintX, paintY - 3 + (i - hintCount) * (fontHeight + 3), 0);
                } else {
                    grap.drawString(words[i], paintX, paintY - 3 + (i - hintCount) * (fontHeight + 3), 0);
                    grap.drawLine(paintX + font.stringWidth(words[i]) - font.stringWidth("中"),
                            paintY - 3 + (i - hintCount) * (fontHeight + 3) + fontHeight + 1,
                            paintX + font.stringWidth(words[i]) - font.stringWidth("中") + charWidth,
                            paintY - 3 + (i - hintCount) * (fontHeight + 3) + fontHeight + 1);
                    grap.drawLine(paintX + font.stringWidth(words[i]) - font.stringWidth("中"),
                            paintY - 3 + (i - hintCount) * (fontHeight + 3) + fontHeight + 2,
                            paintX + font.stringWidth(words[i]) - font.stringWidth("中") + charWidth,
                            paintY - 3 + (i - hintCount) * (fontHeight + 3) + fontHeight + 2);
                }
            } else {
                grap.drawString(words[i], paintX, paintY - 3 + (i - hintCount) * (fontHeight + 3), 0);
            }
        }
    }



    private void drawIntroScene() {
        if (background == null) {
            background = loadImage("b2");
        }
        graphics.drawImage(background, 0, 0, 0);
        player.posX = 50;
        player.posY = 100;
        player.currentFrame = 12;
        player.paint(graphics);
        if (wallImage == null) {
            wallImage = loadImage("mantanzhang");
        }
        drawRegionTransformed(graphics, wallImage, 0, 0, 14, 38, 0, 30, 90, 0);
        drawRegionTransformed(graphics, wallImage, 0, 38, 16, 3, 0, 30, 128, 0);
        drawRegionTransformed(graphics, wallImage, 14, 0, 2, 25, 0, 43, 90, 0);
        if (hintImage == null) {
            // The portrait depends on the line index; indices in neither list leave hintImage
            // null.
            if (chapter2 == 0 || chapter2 == 1 || chapter2 == 4 || chapter2 == 5 || chapter2 == 8 || chapter2 == 9 || chapter2 == 10 || chapter2 == 12 || chapter2 == 13 || chapter2 == 16 || chapter2 == 17) {
                hintImage = loadImage("tanzhang");
            }
            if (chapter2 == 2 || chapter2 == 3 || chapter2 == 6 || chapter2 == 7 || chapter2 == 11 || chapter2 == 14 || chapter2 == 19) {
                hintImage = loadImage("fems");
            }
        }
        if (dialogDelay > 0) {
            // dialogDelay starts at 90 and falls by 30 per call, so the text shows from the third
            // call on.
            dialogDelay -= 30;
        }
        refresh();
        if (dialogDelay <= 0) {
            try {
                // The script is read and split only once; after that, the non-null saveData skips
                // the load. Lines are wrapped to screenWidth - 10. gameOverLines is indexed by
                // chapter2, so it needs at least 20 entries.
                if (saveData == null) {
                    saveData = readResource("mapbin/gamekaipian.bin", 0);
                    gameOverText = new String(saveData, "UTF-8");
                    gameOverLines = splitText(gameOverText, font, screenWidth - 10);
                }
            } catch (Exception e) {
                System.out.println("error");
            }
            showText(gameOverLines[chapter2]);
        }
        // After line 19 the intro resets and places the player by scene. Scene 3 uses the stored
        // initG and initF when they are positive, otherwise 20 and 55.
        if (chapter2 > 19) {
            chapter2 = 0;
            hintImage = null;
            if (sceneId == 3) {
                player.posX = initG > 0 ? initG : 20;
                player.posY = initF > 0 ? initF : 55;
            } else if (sceneId == 4) {
                player.posX = 30;
                player.posY = 80;
            }
            background = null;
            flagD = false;
            introDone = true;
        }
    }
}
