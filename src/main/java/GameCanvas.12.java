import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Main game canvas: text boxes, answer screens, the tool bar and the
// saved progress record.
public class GameCanvas extends Canvas implements Runnable
{
    // members
    // ------------------------------------------------------------------------
    //
    public static int    screenWidth;
    public static int    screenHeight;
    private static int   keyUp;
    private static int   keyDown;                   // extra key code accepted by handleKey()
    

    public static final int MODE_COUNT = 2;
    
    // font used for all text
    private static final Font font = Font.getFont( Font.FACE_SYSTEM,
                Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public int fontHeight = font.getHeight();
    /**
     * Width of one full-width character, used as the side margin in the wrap limits.
     */
    public int charWidth = font.stringWidth("中");
    private boolean busy3 = false;
    public Graphics graphics;




    private IntroScene engine;
   
    
    public int sceneId;             // current scene id
    


    private int[] bonusCounts;
    private int[] itemIds;
    private int[] pendingTalk;
    private Sprite[] enemySprites;
    private Sprite[] itemsRoom1;
    private Sprite[] itemsRoom2;
    private Sprite[] items;
    private int cursorIndex;                   // tool-bar cursor index


    public int[] flags;
    private int[] keyBuffer;
    private int[] stepCounts;
    private int[] flags2;


    private int elseValue;
    private boolean locked;            // blocks key handling
    private String currentText = "";

    private int bossPhase;
    private int bossHp;
    private int itemCount2;
    private int deathReasonIndex;            // current question index in scene 3
    private int countBG;                     // current question index in scene 4
    private boolean inChallenge;
    private int choiceCursor;
    private Image sceneImage;
    private boolean busy2;
    private boolean confirmOpen;
    private String introText = "你落入了一个女孩子的房间，利用房间中";
    private Image backImage;
    private int chapter3;
    private Image background2;
    private Image overlayImage;
    private int frameX;
    private int itemState;
    private int doorState;
    private int[] roomFlags;
    public Image hintImage;
    private Image imgItem;
    private Image overlayImage2;
    private boolean animating = true;
    public int dialogDelay = 90;
    private int inspectCount;
    private int charIndex;
    private int charLimit;
    private int fadeLevel;
    private byte[] dataBuffer;
    private int counter;
    private int saveCount;
    private int loadCount;
    private boolean menuActive;
    private int failCount;
    private int clearFlag;
    private int clearTime;
    private int toolFlag4;
    private int quizState;
    /**
     * Save slots packed by packState, written by saveProgress and read back by loadProgress and
     * unpackState.
     */
    private int[] hintOffsets;


    // object methods
    // ------------------------------------------------------------------------

    private void drawAnswerResult()
    {
        if ((menuActive) && (sceneId == 3))
        {
            drawDatiPage();
            if (((deathReasonIndex == 0) || (deathReasonIndex == 2)))
            {
                if (choiceCursor == 2)
                {
                    drawCorrectHint();
                }
                else
                {
                    drawWrongAnswer();
                }
            }
            if (deathReasonIndex == 1)
            {
                if (choiceCursor == 1)
                {
                    drawCorrectHint();
                }
                else
                {
                    drawWrongAnswer();
                }
            }
            if (deathReasonIndex == 3)
            {
                if (choiceCursor == 0)
                {
                    graphics.setFont(font);
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("祝贺你全部答对了.", 15, 17 + fontHeight, 0);
                    graphics.drawString("5 键返回", screenWidth - font.stringWidth("5 键返回") - 30, 140 - fontHeight - 3, 0);
                }
                else
                {
                    drawWrongAnswer();
                }
            }
        }
        if ((menuActive) && (sceneId == 4))
        {
            drawDatiPage();
            if (countBG == 0)
            {
                if (choiceCursor == 1)
                {
                    drawCorrectHint();
                }
                else
                {
                    drawWrongAnswer();
                }
            }
            if (countBG == 1)
            {
                if (choiceCursor == 2)
                {
                    drawCorrectHint();
                }
                else
                {
                    drawWrongAnswer();
                }
            }
            if (countBG == 2)
            {
                if (choiceCursor == 1)
                {
                    graphics.setFont(font);
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("祝贺你全部答对了.", 15, 17 + fontHeight, 0);
                    graphics.drawString("5 键返回", screenWidth - font.stringWidth("5 键返回") - 30, 140 - fontHeight - 3, 0);
                }
                else
                {
                    drawWrongAnswer();
                }
            }
        }
    }

    private void drawWrongAnswer()
    {
        graphics.setFont(font);
        graphics.setColor(0, 0, 0);
        graphics.drawString("你选择的有误，扣除一次", 20, 25, 0);
        graphics.drawString("推理机会。", 20, 25 + fontHeight, 0);
        graphics.drawString("请仔细查看各种线索和道", 20, 25 + fontHeight * 2, 0);
        graphics.drawString("具重新推断正确答案。", 20, 25 + fontHeight * 3, 0);
        graphics.drawString("5 键返回", screenWidth - font.stringWidth("5 键继续") - 30, 140 - fontHeight - 3, 0);
    }

    private void drawCorrectHint()
    {
        graphics.setFont(font);
        graphics.setColor(0, 0, 0);
        graphics.drawString("真相往往只有一个，", 20, 25, 0);
        graphics.drawString("祝贺你挑战成功。", 20, 27 + fontHeight, 0);
        graphics.drawString("请继续下面的问题。", 20, 29 + fontHeight * 2, 0);
        graphics.drawString("5 键继续", screenWidth - font.stringWidth("5 键继续") - 25, 140 - fontHeight - 3, 0);
    }

    // ------------------------------------------------------------------------

    private void handleKey(int keyId)
    {
        if ((animating) || (locked))
        {
            return;
        }
        if ((busy3) || (confirmOpen))
        {
            return;
        }
        if ((keyId != 53) && (keyId != 56) && (keyId != keyDown))
        {
            return;
        }
        // inspectCount stops at 5. From the fourth accepted press on, each of charIndex, charLimit
        // and fadeLevel that lies in 1-3 moves up by one, stopping at 4. A counter still at 0
        // never starts from here.
        if (inspectCount < 5)
        {
            inspectCount++;
        }
        if ((inspectCount > 3) && (charIndex >= 1) && (charIndex < 4))
        {
            charIndex++;
        }
        if ((inspectCount > 3) && (charLimit >= 1) && (charLimit < 4))
        {
            charLimit++;
        }
        if ((inspectCount > 3) && (fadeLevel >= 1) && (fadeLevel < 4))
        {
            fadeLevel++;
        }
    }

    // ------------------------------------------------------------------------
    
    private void drawBottomText(String text)
    {
        if (text.length() == 0)
        {
            return;
        }
        graphics.setFont(font);
        String line1 = "";
        String line2 = "";
        int idx = 0;
        try
        {
            while (true)
            {
                line1 = text.substring(0, idx + 1);
                if ((font.stringWidth(line1) > screenWidth - 2 * charWidth - 10) || (idx >= text.length() - 1))
                {
                    break;
                }
                if (text.charAt(idx) == '\n')
                {
                    break;
                }
                idx++;
            }
            String remaining = text.substring(idx + 1, text.length());
            idx = 0;
            if (remaining.length() > 0)
            {
                while (true)
                {
                    line2 = remaining.substring(0, idx + 1);
                    if ((font.stringWidth(line2) > screenWidth - 2 * charWidth - 10) || (idx >= remaining.length() - 1))
                    {
                        break;
                    }
                    if (remaining.charAt(idx) == '\n')
                    {
                        break;
                    }
                    idx++;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        drawBottomBox();
        graphics.setColor(0, 0, 0);
        graphics.drawString(line1, 12, screenHeight - 59 + 8, 0);
        graphics.drawString(line2, 12, screenHeight - 59 + 8 + fontHeight + 2, 0);
    }

    /**
     * Same two-line split, but the text starts at x 70, so the limit is screenWidth - 74 -
     * charWidth: 154 pixels for a width of 240 with 12-pixel characters.
     */
    public void drawSpeechLines(String text)
    {
        if (text.length() == 0)
        {
            return;
        }
        graphics.setFont(font);
        String line1 = "";
        String line2 = "";
        int idx = 0;
        try
        {
            while (true)
            {
                line1 = text.substring(0, idx + 1);
                if ((font.stringWidth(line1) > screenWidth - 8 - 36 - 15 - charWidth - 15
                    ) || (idx >= text.length() - 1))
                {
                    break;
                }
                if (text.charAt(idx) == '\n')
                {
                    break;
                }
                idx++;
            }
            String remaining = text.substring(idx + 1, text.length());
            idx = 0;
            if (remaining.length() > 0)
            {
                while (true)
                {
                    line2 = remaining.substring(0, idx + 1);
                    if ((font.stringWidth(line2) > screenWidth - 8 - 36 - 15 - charWidth - 15
                        ) || (idx >= remaining.length() - 1))
                    {
                        break;
                    }
                    if (remaining.charAt(idx) == '\n')
                    {
                        break;
                    }
                    idx++;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        graphics.setColor(0, 0, 0);
        graphics.drawString(line1, 70, screenHeight - 53 + 7, 0);
        graphics.drawString(line2, 70, screenHeight - 53 + 7 + fontHeight + 2, 0);
    }

    public Image helpImage;
    private void drawBottomBox()
    {
        if (helpImage == null)
        {
            helpImage = loadImage("kuang8");
        }
        graphics.drawImage(helpImage, 0, screenHeight - 59, 0);
    }

    public void drawDialogFrame()
    {
        if (helpImage == null)
        {
            helpImage = loadImage("kuang8");
        }
        // dialogDelay pushes the frame below its resting place; at the initial 90 it starts 90
        // pixels lower, and at 0 it sits on the bottom edge.
        graphics.drawImage(helpImage, 0, screenHeight - 59 + dialogDelay, 0);
        if (hintImage != null)
        {
            // The hint image sits 33 pixels above the frame and 20 pixels to the left of it.
            graphics.drawImage(hintImage, -20, screenHeight - 92 + dialogDelay, 0);
        }
    }

    private void drawCenteredBox(String text)
    {
        if (text.length() == 0)
        {
            return;
        }
        graphics.setFont(font);
        String line1 = "";
        String line2 = "";
        int idx = 0;
        try
        {
            while (true)
            {
                line1 = text.substring(0, idx + 1);
                if ((font.stringWidth(line1) > screenWidth - 2 * charWidth) || (idx >= text.length() - 1))
                {
                    break;
                }
                if (text.charAt(idx) == '\n')
                {
                    break;
                }
                idx++;
            }
            String remaining = text.substring(idx + 1, text.length());
            idx = 0;
            if (remaining.length() > 0)
            {
                while (true)
                {
                    line2 = remaining.substring(0, idx + 1);
                    if ((font.stringWidth(line2) > screenWidth - 2 * charWidth) || (idx >= remaining.length() - 1))
                    {
                        break;
                    }
                    if (remaining.charAt(idx) == '\n')
                    {
                        break;
                    }
                    idx++;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Draws only while no hint image is set, and only the first line, centred horizontally in
        // a box placed near mid-screen.
        if (hintImage == null)
        {
            if (helpImage == null)
            {
                helpImage = loadImage("kuang8");
            }
            graphics.drawImage(helpImage, 0, (screenHeight - 45) / 2, 0);
            graphics.setColor(0, 0, 0);
            graphics.drawString(line1, (screenWidth - font.stringWidth(line1)) / 2, (screenHeight - 45) / 2 + helpImage.getHeight() / 2 - fontHeight / 2 - 2, 0);
        }
    }

    private void drawItemDialog(String text)
    {
        if (text.length() == 0)
        {
            return;
        }
        graphics.setFont(font);
        String line1 = "";
        String line2 = "";
        int idx = 0;
        try
        {
            while (true)
            {
                line1 = text.substring(0, idx + 1);
                if ((font.stringWidth(line1) > screenWidth - 2 * charWidth) || (idx >= text.length() - 1))
                {
                    break;
                }
                if (text.charAt(idx) == '\n')
                {
                    break;
                }
                idx++;
            }
            String remaining = text.substring(idx + 1, text.length());
            idx = 0;
            if (remaining.length() > 0)
            {
                while (true)
                {
                    line2 = remaining.substring(0, idx + 1);
                    if ((font.stringWidth(line2) > screenWidth - 2 * charWidth) || (idx >= remaining.length() - 1))
                    {
                        break;
                    }
                    if (remaining.charAt(idx) == '\n')
                    {
                        break;
                    }
                    idx++;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (helpImage == null)
        {
            helpImage = loadImage("kuang8");
        }
        graphics.drawImage(helpImage, 0, (screenHeight - 45) / 2, 0);
        // In scene 3 the icon of the last item, items[itemCount2 - 1], is drawn 28 pixels left of
        // the centred text, so itemCount2 must be at least 1 there.
        if ((sceneId == 3) && (items[itemCount2 - 1] != null))
        {
            items[itemCount2 - 1].posX = (screenWidth - font.stringWidth(line1)) / 2 - 28;
            items[itemCount2 - 1].posY = screenHeight / 2 - helpImage.getHeight() / 2 + (helpImage.getHeight() - items[itemCount2 - 1].frameRects[0][3]) / 2;
            items[itemCount2 - 1].paint(graphics);
        }
        graphics.setColor(0, 0, 0);
        graphics.drawString(line1, (screenWidth - font.stringWidth(line1)) / 2, screenHeight / 2 - helpImage.getHeight() / 2 + 1 + 9 + 8, 0);
        graphics.drawString(line2, 25, screenHeight / 2 - helpImage.getHeight() / 2 + 18 + fontHeight, 0);
    }

    private void drawTopDialog(String text)
    {
        if (text.length() == 0)
        {
            return;
        }
        graphics.setFont(font);
        String line1 = "";
        String line2 = "";
        int idx = 0;
        try
        {
            while (true)
            {
                line1 = text.substring(0, idx + 1);
                if ((font.stringWidth(line1) > screenWidth - 2 * charWidth) || (idx >= text.length() - 1))
                {
                    break;
                }
                if (text.charAt(idx) == '\n')
                {
                    break;
                }
                idx++;
            }
            String remaining = text.substring(idx + 1, text.length());
            idx = 0;
            if (remaining.length() > 0)
            {
                while (true)
                {
                    line2 = remaining.substring(0, idx + 1);
                    if ((font.stringWidth(line2) > screenWidth - 2 * charWidth) || (idx >= remaining.length() - 1))
                    {
                        break;
                    }
                    if (remaining.charAt(idx) == '\n')
                    {
                        break;
                    }
                    idx++;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (helpImage == null)
        {
            helpImage = loadImage("kuang8");
        }
        graphics.drawImage(helpImage, 0, 0, 0);
        graphics.setColor(0, 0, 0);
        graphics.drawString(line1, 7, 13, 0);
        graphics.drawString(line2, 7, 9 + fontHeight + 5, 0);
    }

    /**
     * Greedy wrap by summed character widths. The character that pushes the width past maxWidth is
     * left for the next line. A '\n' ends a line and is dropped. Empty text gives one empty line,
     * and a trailing '\n' adds no extra line. For example, with 12-pixel characters and maxWidth
     * 30, "abcd" gives "ab" and "cd".
     */
    public String[] splitLines(String text, int maxWidth, Font f)
    {
        String[] lines = (String[])null;
        Vector lineVector = new Vector();
        int lineCount = 0;
        int len = text.length();
        int currentWidth = 0;
        int lineWidth = 0;
        boolean newLine = false;
        int pos = 0;
        do
        {
            lineWidth = 0;
            int start = pos;
            newLine = false;
            for (; pos < len; pos++)
            {
                if (text.charAt(pos) == '\n')
                {
                    pos++;
                    newLine = true;
                    break;
                }
                lineWidth += f.stringWidth("" + text.charAt(pos));
                if (lineWidth > maxWidth)
                {
                    break;
                }
            }
            lineCount++;
            if (newLine)
            {
                lineVector.addElement(text.substring(start, pos - 1));
            }
            else
            {
                lineVector.addElement(text.substring(start, pos));
            }
        }
        while (pos < len);
        lines = new String[lineCount];
        lineVector.copyInto(lines);
        return lines;
    }

    /**
     * Puts a one-frame sprite cut from image into the first empty slot of enemySprites. If every
     * slot is taken, nothing changes, not even bonusCounts. kind must be a valid index into
     * bonusCounts.
     */
    private void addSprite(Image image, int kind, int tag, int frameX, int frameY, int frameW, int frameH)
    {
        int slot = 0;
        while (slot < enemySprites.length)
        {
            if (enemySprites[slot] != null)
            {
                slot++;
                continue;
            }
            // The tag is stored before the sprite is built, so it stays even if construction
            // throws.
            bonusCounts[kind] = tag;
            try
            {
                enemySprites[slot] = new Sprite(image, 1);
                enemySprites[slot].extra = kind;
                enemySprites[slot].frameRects[0][0] = frameX;
                enemySprites[slot].frameRects[0][1] = frameY;
                enemySprites[slot].frameRects[0][2] = frameW;
                enemySprites[slot].frameRects[0][3] = frameH;
                // Centres the frame vertically on y = 130; a 26-pixel-high frame gets posY 117.
                enemySprites[slot].posY = 130 - enemySprites[slot].frameRects[0][3] / 2;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;
        }
    }

    /**
     * Same as addSprite, but the target list and its tag array are passed in.
     */
    private void addSpriteTo(Sprite[] list, int[] flags, Image image, int kind, int tag, int frameX, int frameY, int frameW, int frameH)
    {
        int slot = 0;
        while (slot < list.length)
        {
            if (list[slot] != null)
            {
                slot++;
                continue;
            }
            flags[kind] = tag;
            try
            {
                list[slot] = new Sprite(image, 1);
                list[slot].extra = kind;
                list[slot].frameRects[0][0] = frameX;
                list[slot].frameRects[0][1] = frameY;
                list[slot].frameRects[0][2] = frameW;
                list[slot].frameRects[0][3] = frameH;
                list[slot].posY = 130 - list[slot].frameRects[0][3] / 2;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;
        }
    }

    private Image cursorImage;
    /**
     * Draws the tool bar: the selected item centred, plus up to two neighbours on each side.
     * Neighbour centres sit 76 and 152 pixels from the screen centre (55 + 21 and 110 + 42). items
     * must have at least one element, and cursorIndex must be -1 or a valid index.
     */
    private void drawToolBar(Sprite[] items)
    {
        for (int i = 0; i < items.length; i++)
        {
            if (items[i] != null)
            {
                items[i].posY = screenHeight - 59 + 15;
            }
        }
        // A cursor on an emptied slot is cleared first and then moved to slot 0 if that slot holds
        // an item. When the bar is empty it stays at -1 and only the background is drawn.
        if ((cursorIndex != -1) && (items[cursorIndex] == null))
        {
            cursorIndex = -1;
        }
        if ((cursorIndex == -1) && (items[0] != null))
        {
            cursorIndex = 0;
        }
        if (cursorImage == null)
        {
            cursorImage = loadImage("toolback");
        }
        // The background is drawn in two pieces, 158 and 82 pixels wide, starting at x 0 and x
        // 158; the second piece uses transform 1.
        drawRegionTransformed(graphics, cursorImage, 0, 0, 158, 65, 0, 0, screenHeight - 65, 0);
        drawRegionTransformed(graphics, cursorImage, 0, 0, 82, 65, 0, 158, screenHeight - 65, 1);
        if (cursorIndex != -1)
        {
            items[cursorIndex].posX = screenWidth / 2 - items[cursorIndex].frameRects[0][2] / 2;
            items[cursorIndex].paint(graphics);
            if ((cursorIndex > 0) && (items[cursorIndex - 1] != null))
            {
                items[cursorIndex - 1].posX = screenWidth / 2 - 55 - 21 - items[cursorIndex - 1].frameRects[0][2] / 2;
                items[cursorIndex - 1].paint(graphics);
            }
            if ((cursorIndex > 1) && (items[cursorIndex - 2] != null))
            {
                items[cursorIndex - 2].posX = screenWidth / 2 - 110 - 42 - items[cursorIndex - 2].frameRects[0][2] / 2;
                items[cursorIndex - 2].paint(graphics);
            }
            if ((cursorIndex < items.length - 1) && (items[cursorIndex + 1] != null))
            {
                items[cursorIndex + 1].posX = screenWidth / 2 + 55 + 21 - items[cursorIndex + 1].frameRects[0][2] / 2;
                items[cursorIndex + 1].paint(graphics);
            }
            if ((cursorIndex < items.length - 2) && (items[cursorIndex + 2] != null))
            {
                items[cursorIndex + 2].posX = screenWidth / 2 + 110 + 42 - items[cursorIndex + 2].frameRects[0][2] / 2;
                items[cursorIndex + 2].paint(graphics);
            }
            // The 61x41 cursor frame is centred over the selected item.
            drawRegionTransformed(graphics, cursorImage, 158, 5, 61, 41, 0, (screenWidth - 61) / 2, screenHeight - 65 + 10, 0);
        }
    }

    private void clearKey(int keyId)
    {
    }

    // saving / loading
    // ------------------------------------------------------------------------

    /**
     * Reads the saved progress record into hintOffsets.
     */
    private void loadProgress()
    {
        byte[] buf = null;
        try
        {
            RecordStore rs = RecordStore.openRecordStore("datafemsRs1", true);
            if (rs.getNumRecords() == 0)
            {
                rs.closeRecordStore();
                return;
            }
            // Reads only record id 1, the one saveProgress maintains.
            buf = rs.getRecord( 1 );
            rs.closeRecordStore();
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            DataInputStream dais = new DataInputStream(bais);
            // Reads exactly hintOffsets.length big-endian ints. A shorter record ends in an
            // EOFException, which is caught, so the slots read before it keep their new values and
            // the rest keep their old ones. With no record at all, hintOffsets is left unchanged.
            for( int i=0 ; i < hintOffsets.length ; i++ )
            {
                hintOffsets[i] = dais.readInt();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    } // loadProgress()

    // ------------------------------------------------------------------------

    private void packStateA()
    {
        hintOffsets[0] = flags[0];
        hintOffsets[1] = itemIds[5];
        hintOffsets[2] = itemIds[6];
        hintOffsets[3] = itemIds[7];
        hintOffsets[4] = bonusCounts[1];
        hintOffsets[5] = bonusCounts[2];
        hintOffsets[6] = bonusCounts[3];
        hintOffsets[7] = bonusCounts[4];
        hintOffsets[8] = bonusCounts[5];
        hintOffsets[9] = failCount;
        hintOffsets[10] = pendingTalk[0];
    }

    private void packStateB()
    {
        hintOffsets[11] = counter;
        hintOffsets[12] = keyBuffer[1];
        hintOffsets[13] = flags[4];
        hintOffsets[14] = itemIds[8];
        hintOffsets[15] = keyBuffer[2];
        hintOffsets[16] = itemIds[9];
        hintOffsets[17] = itemIds[12];
        hintOffsets[18] = clearFlag;
        hintOffsets[19] = pendingTalk[1];
    }

    private void packStateC()
    {
        hintOffsets[20] = saveCount;
        hintOffsets[21] = flags[5];
        hintOffsets[22] = flags[7];
        hintOffsets[23] = flags[8];
        hintOffsets[24] = frameX;
        hintOffsets[25] = clearTime;
        hintOffsets[26] = pendingTalk[2];
    }

    private void packStateD()
    {
        hintOffsets[27] = loadCount;
        hintOffsets[28] = itemState;
        hintOffsets[29] = doorState;
        hintOffsets[30] = flags[10];
        hintOffsets[31] = roomFlags[0];
        hintOffsets[32] = roomFlags[4];
        hintOffsets[33] = roomFlags[5];
        hintOffsets[34] = toolFlag4;
        hintOffsets[35] = pendingTalk[3];
    }

    /**
     * Writes the save slots cumulatively by chapter: chapter3 0 fills slots 0-10, 1 adds 11-19, 2
     * adds 20-26, 3 adds 27-35 and 4 adds 36-41. Slots above the current chapter keep whatever
     * they held. For example, chapter3 = 2 fills slots 0-26, leaves 27-41 untouched and sets slot
     * 42 to 3. hintOffsets must hold at least 43 ints.
     */
    private void packState()
    {
        if (chapter3 == 0)
        {
            packStateA();
        }
        if (chapter3 == 1)
        {
            packStateA();
            packStateB();
        }
        if (chapter3 == 2)
        {
            packStateA();
            packStateB();
            packStateC();
        }
        if (chapter3 == 3)
        {
            packStateA();
            packStateB();
            packStateC();
            packStateD();
        }
        if (chapter3 == 4)
        {
            packStateA();
            packStateB();
            packStateC();
            packStateD();
            hintOffsets[36] = flags[12];
            hintOffsets[37] = flags[13];
            hintOffsets[38] = flags[14];
            hintOffsets[39] = quizState;
            hintOffsets[40] = pendingTalk[4];
            hintOffsets[41] = pendingTalk[5];
        }
        // Slot 42 is the scene to resume in, chapter3 + 1. Once it holds 5, packState never lowers
        // it. A chapter3 outside 0-4 writes no slots but still sets slot 42 here.
        if (hintOffsets[42] != 5)
        {
            hintOffsets[42] = chapter3 + 1;
        }
    }

    /**
     * Restores every slot whatever chapter was saved. Each assignment must come before the sprite
     * rebuild it affects, because the rebuilds below also write into the same arrays.
     */
    private void unpackState()
    {
        flags[0] = hintOffsets[0];
        itemIds[5] = hintOffsets[1];
        itemIds[6] = hintOffsets[2];
        itemIds[7] = hintOffsets[3];
        bonusCounts[1] = hintOffsets[4];
        bonusCounts[2] = hintOffsets[5];
        bonusCounts[3] = hintOffsets[6];
        bonusCounts[4] = hintOffsets[7];
        bonusCounts[5] = hintOffsets[8];
        failCount = hintOffsets[9];
        pendingTalk[0] = hintOffsets[10];
        if (imgItem == null)
        {
            imgItem = loadImage("tool1");
        }
        if (overlayImage2 == null)
        {
            overlayImage2 = loadImage("tool11");
        }
        // addSprite writes its tag, 2, into bonusCounts[1..5], replacing the values restored from
        // slots 4-8 just above.
        if (failCount == 1)
        {
            addSprite(imgItem, 1, 2, 47, 0, 15, 26);
            addSprite(imgItem, 2, 2, 62, 0, 25, 25);
            addSprite(imgItem, 3, 2, 14, 3, 18, 23);
            addSprite(imgItem, 4, 2, 0, 4, 14, 22);
            addSprite(imgItem, 5, 2, 32, 10, 15, 16);
            bossPhase = 5;
        }
        counter = hintOffsets[11];
        flags[4] = hintOffsets[13];
        itemIds[8] = hintOffsets[14];
        itemIds[9] = hintOffsets[16];
        itemIds[12] = hintOffsets[17];
        clearFlag = hintOffsets[18];
        pendingTalk[1] = hintOffsets[19];
        if (background2 == null)
        {
            background2 = loadImage("tool2");
        }
        if (overlayImage == null)
        {
            overlayImage = loadImage("tool22");
        }
        // addSpriteTo sets keyBuffer[1..4] to tags 1, 2, 1, 1. The saved slots 12 and 15 are
        // assigned after this block, so keyBuffer[1] and keyBuffer[2] end up holding the saved
        // values, not these tags.
        if (clearFlag == 1)
        {
            addSpriteTo(itemsRoom1, keyBuffer, background2, 1, 1, 14, 0, 18, 20);
            addSpriteTo(itemsRoom1, keyBuffer, background2, 2, 2, 0, 0, 14, 20);
            addSpriteTo(itemsRoom1, keyBuffer, background2, 3, 1, 32, 0, 12, 20);
            addSpriteTo(itemsRoom1, keyBuffer, background2, 4, 1, 44, 0, 17, 20);
        }
        keyBuffer[1] = hintOffsets[12];
        keyBuffer[2] = hintOffsets[15];
        saveCount = hintOffsets[20];
        flags[5] = hintOffsets[21];
        flags[7] = hintOffsets[22];
        flags[8] = hintOffsets[23];
        frameX = hintOffsets[24];
        clearTime = hintOffsets[25];
        pendingTalk[2] = hintOffsets[26];
        // addSpriteTo first sets stepCounts[1..3] to 2. stepCounts[4] gets no sprite and is set to
        // -2 afterwards.
        if (clearTime == 1)
        {
            addSpriteTo(itemsRoom2, stepCounts, loadImage("tool3"), 1, 2, 0, 2, 19, 17);
            addSpriteTo(itemsRoom2, stepCounts, loadImage("tool3"), 2, 2, 19, 2, 11, 17);
            addSpriteTo(itemsRoom2, stepCounts, loadImage("tool3"), 3, 2, 30, 0, 13, 19);
            bossHp = 3;
            stepCounts[4] = -2;
        }
        loadCount = hintOffsets[27];
        itemState = hintOffsets[28];
        doorState = hintOffsets[29];
        flags[10] = hintOffsets[30];
        roomFlags[0] = hintOffsets[31];
        roomFlags[4] = hintOffsets[32];
        roomFlags[5] = hintOffsets[33];
        toolFlag4 = hintOffsets[34];
        pendingTalk[3] = hintOffsets[35];
        if (toolFlag4 == 1)
        {
            addSpriteTo(items, flags2, loadImage("tool4"), 1, 2, 47, 10, 25, 18);
            addSpriteTo(items, flags2, loadImage("tool4"), 2, 2, 26, 4, 19, 24);
            addSpriteTo(items, flags2, loadImage("tool4"), 3, 2, 0, 0, 23, 26);
            addSpriteTo(items, flags2, loadImage("room4bigzhi"), 4, 2, 0, 0, 25, 16);
            itemCount2 = 4;
        }
        flags[12] = hintOffsets[36];
        flags[13] = hintOffsets[37];
        flags[14] = hintOffsets[38];
        quizState = hintOffsets[39];
        pendingTalk[4] = hintOffsets[40];
        pendingTalk[5] = hintOffsets[41];
        // Resumes in the scene that packState stored in slot 42.
        sceneId = hintOffsets[42];
    }

    /**
     * Writes hintOffsets to the saved progress record.
     */
    private void saveProgress()
    {
        byte[] buf = null;
        try
        {
            RecordStore rs = RecordStore.openRecordStore("datafemsRs1", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);
            // Each slot takes 4 bytes, so 43 slots make a 172-byte record.
            for( int i=0 ; i < hintOffsets.length ; i++ )
            {
                daos.writeInt(hintOffsets[i]);
            }
            buf = baos.toByteArray();
            // The first save adds the record; every later save overwrites record 1 in place, so
            // the store only ever holds one record.
            if (rs.getNumRecords() == 0)
            {
                rs.addRecord(buf, 0, buf.length);
            }
            else
            {
                rs.setRecord(1, buf, 0, buf.length);
            }
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    } // saveProgress()

    // ------------------------------------------------------------------------


} // class GameCanvas
