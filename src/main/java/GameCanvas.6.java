import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    public static int screenWidth;       // 屏幕宽度
    public static int screenHeight;      // 屏幕高度
    private static int keyUp;
    private static int keyRight;
    public static final int MODE_COUNT = 2;
    public static int menuCursor = 0;
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private String[] hintLines; // 按宽度分割后的文本行
    public int scrollOffset2;
    public Graphics graphics;
    private MidiPlayer hud;
    private IntroScene engine;
    public int sceneId;                  // 场景编号
    public Actor player;
    private int actionCounter;
    private int keyState;                // 方向状态
    private int animTick; // 动画帧计数
    private Image bgImage;
    private Image menuLogoImage;
    private Image menuItemImage;
    private Actor menuSprite;
    private Image altImage;
    private Image arrowImage2;
    public int[] charCounts;
    private Image cornerImage;
    private int inventorySize;
    private Image shadowImage;
    private Image arrowImage;
    private Image iconA;
    private Image frameImage2;
    public static boolean debugMode;
    private Image roomImage;
    private Image doorImage;
    private int doorState;
    private int mode;
    private int[] roomFlags;
    private int blockedFlag;
    private Image background;
    private Image cacheImageA;
    private Image wallImage;
    private Image lampImage;
    private Actor cursorSprite;
    private boolean active;
    private int[] hintOffsets;
    private void drawHelpScreen() {
        try{
            drawFrame();

            // hintLines is shared with drawAboutScreen and is built only while it is null. It has
            // to be cleared when switching between help and about, or the previous screen's lines
            // are shown. releaseImages clears it.
            if(hintLines == null){
                String str = "[游戏名称]\n福尔摩斯之最后的审判\n";
                str += "[内容简介]\n消失的凶器，神秘的线索，隐藏在影子里的杀人凶手。一团团迷云，一件件悬案。正义与邪恶的较量，生命与时间的争夺。体验福尔摩斯的冥想，感受案发现场的悬疑和惊怵。搅动你的脑汁，真相就在眼前。\n";
                str += "[操作说明]\n";
                str += "2键或上:向上移动\n";
                str += "8键或下:向下移动\n";
                str += "4键或左:向左移动\n";
                str += "6键或右:向右移动\n";
                str += "5键:确认\n";
                str += "[玩法介绍]\n";
                str += "游戏时按 5 号键可以对话和拾取道具。当所有证据和线索收集全后可以进行推理。每关推理只有三次机会，否则游戏失败。\n";
                // The wrap width fits the 23-px text inset. On a 240-px-wide screen lines are at
                // most 207 px wide and end by x 230.
                hintLines = splitText(str, screenWidth - 33, font);
            }
        }catch(Exception e){
            // A failure in drawFrame or splitText is printed and drawing continues.
            e.printStackTrace();
        }
        graphics.setFont(font);
        graphics.setColor(255, 255, 255);
        graphics.drawString("帮助信息", screenWidth/2 - font.stringWidth("帮助信息")/2, 28, 0);

        // The clip shows only the top 16×14 pixels of the arrow image at the bottom-right. It is
        // reset to the full screen afterwards so later text is not cut off.
        graphics.setClip(screenWidth - 16 - 3, screenHeight - arrowImage2.getHeight() - 3, 16, 14);
        graphics.drawImage(arrowImage2, screenWidth - 16 - 3, screenHeight - arrowImage2.getHeight() - 3, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);

        this.scrollOffset2 = drawTextLinesWhite(hintLines, 23,50, this.scrollOffset2,10, font);
    }


    private void drawAboutScreen() {

        try {
            drawFrame();
            if(hintLines == null){
                String str = "[关于信息]\n";
                str += "示例游戏工作室\n";
                str += "[客服电话]\n0000000000\n";
                str += "[客服邮箱]\nservice@studio.example\n";

                hintLines = splitText(str, screenWidth - 33, font);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        graphics.setFont(font);
        graphics.setColor(255, 255, 255);
        graphics.drawString("关于信息", screenWidth/2 - font.stringWidth("关于信息")/2, 28, 0);

        graphics.setClip(screenWidth - 16 - 3, screenHeight - arrowImage2.getHeight() - 3, 16, 14);
        graphics.drawImage(arrowImage2, screenWidth - 16 - 3, screenHeight - arrowImage2.getHeight() - 3, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);

        this.scrollOffset2 = drawTextLinesWhite(hintLines, 23,50, this.scrollOffset2,10, font);
    }


    /**
     * Draws the bordered backdrop shared by the help, about and sound screens. It lazily loads
     * cornerImage and arrowImage2, which the callers draw right after, so it must run before they
     * touch arrowImage2.
     */
    private void drawFrame() {
        if (cornerImage == null) cornerImage = this.loadImage("corner");

        if (arrowImage2 == null) arrowImage2 = loadImage("jiantou2");

        // 背景
        graphics.setColor(214, 138, 70);
        // Fills go from the outside in, each later fill overwriting the centre of the previous
        // one. Reordering them hides the outer bands.
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        //剩余空余填充颜色
        graphics.setColor(102, 130, 164);
        graphics.fillRect(4, 4, screenWidth - 4*2, screenHeight - 4*2);

        // 边框
        graphics.setColor(99, 3, 44);   // 深紫色
        graphics.drawRect(15, 20, screenWidth - 15*2, screenHeight - 20*2);
        graphics.setColor(241, 203, 121);  // 浅黄色
        // drawRect spans width+1 pixels, so this fill covers exactly the inside of the rectangle
        // at (15,20): x 16 to screenWidth-16 and y 21 to screenHeight-21.
        graphics.fillRect(16, 21, screenWidth - 31, screenHeight - 41);
        graphics.setColor(214, 138, 70);
        graphics.fillRect(19, 24, screenWidth - 37, screenHeight - 24*2);

        graphics.setColor(99, 3, 44);   // 深紫色
        graphics.drawRect(18, 23, screenWidth - 18*2, screenHeight - 23*2);

        graphics.setColor(150, 88, 15);
        graphics.drawRect(19, 24, screenWidth - 19*2, screenHeight - 24*2);

        graphics.setColor(99, 3, 44);   // 深紫色
        graphics.drawRect(0, 0, screenWidth, screenHeight);
        graphics.drawRect(4, 4, screenWidth - 4*2, screenHeight - 4*2);

        // 四角装饰
        graphics.drawImage(cornerImage, 0, screenHeight - cornerImage.getHeight(), 0);
        drawRegionTransformed(graphics, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 0, screenWidth - cornerImage.getWidth() + 1, screenHeight - cornerImage.getHeight(), 1);
        drawRegionTransformed(graphics, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 180, screenWidth - cornerImage.getWidth(), 0 , 2);
        drawRegionTransformed(graphics, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 90, 0, 0, 3);
    }


    private void drawSoundSettings() {
        drawFrame();
        if(arrowImage == null) arrowImage = loadImage("down");

        graphics.setFont(font);
        graphics.setColor(255, 255, 255);
        graphics.drawString("声音设置", screenWidth / 2 - font.stringWidth("声音设置") / 2, 32, 0);

        graphics.setColor(255, 255, 255);
        // Labels sit at screenHeight/2-18 and +8. The selected arrow is drawn at -14 and +10, 4 px
        // and 2 px below its label.
        graphics.drawString("打开声音", (screenWidth - font.stringWidth("打开声音"))/2, (screenHeight)/2 - 18, 0);
        graphics.drawString("关闭声音", (screenWidth - font.stringWidth("打开声音"))/2, (screenHeight)/2 + 8, 0);
        // drawMenu also advances animTick, so the arrow phase carries over between the two
        // screens.
        animTick++; // 动画帧计数

        if(MidiPlayer.musicEnabled){  // 开启声音
            drawRegionTransformed(graphics,arrowImage, 0, 0, 13, 12, 0, (screenWidth - font.stringWidth("打开声音"))/2 - 16, (screenHeight)/2 - 14, 0);

            // animTick/4%4 gives a 16-tick cycle. Phases 0, 1 and 2 add one, two and three 3-px
            // bars stacked 4 px apart upward, and phase 3 shows the arrow alone. For example,
            // animTick 9 is phase 2, so three bars.
            if ((animTick / 4) % 4 == 0) {
                drawRegionTransformed(graphics,arrowImage, 13, 9, 6, 3, 0, (screenWidth - font.stringWidth("打开声音"))/2 - 16 + 1, (screenHeight)/2 - 14 + 2, 0);
            }
            if ((animTick / 4) % 4 == 1) {
                drawRegionTransformed(graphics,arrowImage, 13, 9, 6, 3, 0, (screenWidth - font.stringWidth("打开声音"))/2 - 16 + 1, (screenHeight)/2 - 14 + 2, 0);
                drawRegionTransformed(graphics,arrowImage, 13, 5, 6, 3, 0, (screenWidth - font.stringWidth("打开声音"))/2 - 16 + 1, (screenHeight)/2 - 14 - 2, 0);
            }
            if ((animTick / 4) % 4 == 2) {
                drawRegionTransformed(graphics,arrowImage, 13, 9, 6, 3, 0, (screenWidth - font.stringWidth("打开声音"))/2 - 16 + 1, (screenHeight)/2 - 14 + 2, 0);
                drawRegionTransformed(graphics,arrowImage, 13, 5, 6, 3, 0, (screenWidth - font.stringWidth("打开声音"))/2 - 16 + 1, (screenHeight)/2 - 14 - 2, 0);
                drawRegionTransformed(graphics,arrowImage, 13, 1, 6, 3, 0, (screenWidth - font.stringWidth("打开声音"))/2 - 16 + 1, (screenHeight)/2 - 14 - 6, 0);
            }
        } else { // 关闭声音
            drawRegionTransformed(graphics,arrowImage, 0, 0, 13, 12, 0, (screenWidth - font.stringWidth("关闭声音"))/2 - 16, (screenHeight)/2 + 10, 0);

            if ((animTick / 4) % 4 == 0) {
                drawRegionTransformed(graphics,arrowImage, 13, 9, 6, 3, 0, (screenWidth - font.stringWidth("打开声音"))/2 - 16 + 1, (screenHeight)/2 + 10 + 2, 0);
            }
            if ((animTick / 4) % 4 == 1) {
                drawRegionTransformed(graphics,arrowImage, 13, 9, 6, 3, 0, (screenWidth - font.stringWidth("打开声音"))/2 - 16 + 1, (screenHeight)/2 + 10 + 2, 0);
                drawRegionTransformed(graphics,arrowImage, 13, 5, 6, 3, 0, (screenWidth - font.stringWidth("打开声音"))/2 - 16 + 1, (screenHeight)/2 + 10 - 2, 0);
            }
            if ((animTick / 4) % 4 == 2) {
                drawRegionTransformed(graphics,arrowImage, 13, 9, 6, 3, 0, (screenWidth - font.stringWidth("打开声音"))/2 - 16 + 1, (screenHeight)/2 + 10 + 2, 0);
                drawRegionTransformed(graphics,arrowImage, 13, 5, 6, 3, 0, (screenWidth - font.stringWidth("打开声音"))/2 - 16 + 1, (screenHeight)/2 + 10 - 2, 0);
                drawRegionTransformed(graphics,arrowImage, 13, 1, 6, 3, 0, (screenWidth - font.stringWidth("打开声音"))/2 - 16 + 1, (screenHeight)/2 + 10 - 6, 0);
            }

            this.drawCursor(0);
            // drawCursor is called with 0, plus 4 in scene 3, only while sound is off.
            if( this.sceneId == 3 ){
                this.drawCursor(4);
            }
        }

        graphics.setClip(screenWidth - 16 - 3, screenHeight - arrowImage2.getHeight() - 3, 16, 14);
        graphics.drawImage(arrowImage2, screenWidth - 16 - 3, screenHeight - arrowImage2.getHeight() - 3, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /** 在屏幕上显示一段文字，分行，返回在文字行数组中的偏移量
     * @param scroll int  滚动行数
     * @param colNum int  显示行数
     */
    private int drawTextLinesWhite(String[] lines, int x, int y, int scroll, int colNum, Font textFont) {
        int index = scroll;    //  当前行在文字行数组中的索引
        int linePadding = 2; // 垂直方向空隙

        graphics.setFont(textFont);
        // The offset is clamped to 0..lines.length-3 and returned, so the caller stores the
        // clamped value and scrolling past either end never piles up. With 20 lines and scroll 25
        // the result is 17, and only lines 17 to 19 are drawn before the loop breaks.
        if (index <= 0) index = 0;
        if (index >= lines.length - 1 - 2) index = lines.length - 1 - 2;

        graphics.setColor(255, 255, 255);
        for (int i = 0; i < colNum; i++) {
            if (i + index < lines.length) {
                // Rows are spaced by the class font's height plus 2, whatever textFont is passed.
                graphics.drawString(lines[i + index], x, y + i * (font.getHeight()+ linePadding), 0);
            } else {
                break;
            }
        }
        return index;
    }
    /** 在屏幕上显示一段文字，分行，返回在文字行数组中的偏移量
     * @param scroll int  滚动行数
     * @param colNum int  显示行数
     */
    private int drawTextLinesBlack(String[] lines, int x, int y, int scroll, int colNum, Font textFont) {
        int index = scroll;    //  当前行在文字行数组中的索引
        int linePadding = 2; // 垂直方向空隙

        // inventorySize records the largest allowed offset, lines.length-1. Unlike
        // drawTextLinesWhite, this lets the last line scroll up to sit alone at the top.
        this.inventorySize = lines.length - 1;

        graphics.setFont(textFont);
        if (index <= 0) index = 0;
        if (index >= lines.length - 1) index = lines.length - 1;

        graphics.setColor(0, 0, 0);
        for (int i = 0; i < colNum; i++) {
            if (i + index < lines.length) {
                graphics.drawString(lines[i + index], x, y + i * (font.getHeight()+ linePadding), 0);
            } else {
                break;
            }
        }
        return index;
    }
    /** 在屏幕上显示一段文字，分行，返回在文字行数组中的偏移量
     * @param scroll int  滚动行数
     * @param colNum int  显示行数
     */
    public int drawTextLines(String[] lines, int x, int y, int scroll, int colNum, Font textFont) {
        int index = scroll;    //  当前行在文字行数组中的索引
        int linePadding = 2; // 垂直方向空隙

        // inventorySize records the largest allowed offset, lines.length-1. The last line may
        // scroll to the top alone.
        this.inventorySize = lines.length - 1;

        graphics.setFont(textFont);
        if (index <= 0) index = 0;
        if (index >= lines.length - 1) index = lines.length - 1;

        graphics.setColor(255, 255, 255);
        for (int i = 0; i < colNum; i++) {
            if (i + index < lines.length) {
                graphics.drawString(lines[i + index], x, y + i * (font.getHeight()+ linePadding), 0);
            } else {
                break;
            }
        }
        return index;
    }

    /**
     * 释放图片
     */
    public void releaseImages() {
        // Drops only these references; frame, corner, shadow, room and cursor images stay cached.
        // Clearing hintLines makes the next help or about screen wrap its text again. System.gc()
        // only requests a collection.
        hintLines = null;
        bgImage = null;
        arrowImage2 = null;
        menuSprite = null;
        altImage = null;
        menuLogoImage = null;
        menuItemImage = null;

        this.soundTrack(0);

        System.gc();
    }



    /**
     *  主角播放下一动画
     */
    private void updatePlayerFrame() {
        // 按方向选取动画帧区间
        if (keyState == 0) player.currentFrame = ( player.currentFrame + 1 ) % 6;
        // Taking (currentFrame+1)%6 and adding a base keeps the frame inside that direction's
        // six-frame block even when currentFrame still carries another base. With keyState 1 and
        // frame 11, 12%6+6 gives 6; coming from keyState 0 at frame 3 gives 10. keyState 3 shares
        // frames 12 to 17 with 2, and -1 leaves the frame unchanged before advance().
        if (keyState == 1) player.currentFrame = ( player.currentFrame + 1 ) % 6 + 6;
        if (keyState == 2) player.currentFrame = ( player.currentFrame + 1 ) % 6 + 12;
        if (keyState == 3) player.currentFrame = ( player.currentFrame + 1 ) % 6 + 12;
        if (keyState == -1) {}

        player.advance();
    }


    /**
     *  主角绘制
     */
    private void drawPlayer() {
        if(shadowImage == null) shadowImage = loadImage("yingzi");

        if( player.visible ){
            // visible gates only the shadow here. The shadow sits 2 px left of the player's x and
            // 35 px below its y.
            graphics.drawImage(shadowImage, player.posX-2, player.posY + 35, 0);
        }

        // keyState 3 is drawn through paintFrame with 3; every other state uses paint.
        if (keyState == 0 || keyState == 1 || keyState == 2 || keyState == -1) {
            player.paint(graphics);
        } else {
            player.paintFrame(graphics, 3);
        }

        if(this.sceneId == 3 && this.mode == 0){
            if(cacheImageA == null) cacheImageA = loadImage("roomzi");

            // Only a 70×15 window of roomzi appears. With the image placed at y -35, the clip rows
            // 10 to 24 expose image rows 45 to 59 and columns 0 to 69.
            graphics.setClip(5, 10, 70, 15);
            graphics.drawImage(cacheImageA, 5, -35, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }


    /**
     * 绘制场景：按主角纵坐标重绘应遮挡主角的前景部分
     */
    private void drawRoomScene() {

        // Runs as an overlay after the player is drawn. Each block copies a patch of background
        // back onto the same coordinates it came from, so scenery in front of the player covers
        // the sprite only while posY is inside that object's window.
        if(this.sceneId == 3){
            if(this.mode == 0){
                // background is loaded only while null, so it keeps whichever room image was
                // loaded first; it must be cleared when mode changes between 0 and 1. wallImage,
                // lampImage and doorImage are not loaded here and must already be set.
                if(background == null) background = loadImage("room4");

                if( player.posY > 75 && player.posY < 116 ){
                    drawRegionTransformed(graphics, wallImage, 0,0,14,38, 0, 170,120, 0);
                    drawRegionTransformed(graphics, wallImage, 0,38,16,3, 0, 170,154, 0);
                    drawRegionTransformed(graphics, wallImage, 14, 0, 2, 25, 0 , 183, 120, 0);
                }

                if( player.posY > 125 && player.posY < 166 ){
                    drawRegionTransformed(graphics, lampImage, 0,0,20,41, 0, 40, 170, 0);
                }

                if( player.posY > 105 && player.posY < 121){
                    drawRegionTransformed(graphics,background, 10,154,12,12,0, 10, 154, 0);
                }

                if(player.posY > 55 && player.posY < 72){
                    drawRegionTransformed(graphics,background, 62,103,36,17,0, 62, 103, 0);
                }

                if(player.posY > 175 && player.posY < 206){
                    drawRegionTransformed(graphics,background, 22,222,13,26,0, 22, 222, 0);
                }

                if(player.posY > 178 && player.posY < 201){
                    drawRegionTransformed(graphics,background, 57,223,59,25,0, 57, 223, 0);
                }

                // With doorState 0 the door is redrawn at y 163 for posY 116 to 140. With -1 it is
                // redrawn at y 118 for posY 71 to 95.
                if( player.posY > 115 && player.posY < 141 && doorState == 0 ){
                    graphics.drawImage(doorImage,198, 163, 0);
                }

                if(doorState == -1){
                    if( player.posY > 70 && player.posY < 96 ){
                        graphics.drawImage(doorImage,198, 118, 0);
                    }
                }

                if(	player.posY > 190 && player.posY < 212){
                    drawRegionTransformed(graphics, background,131, 240, 17, 14,0, 131, 240, 0);
                    drawRegionTransformed(graphics, background,159, 242, 12, 14,0, 159, 242, 0);
                    drawRegionTransformed(graphics, background,175, 242, 12, 22,0, 175, 242, 0);
                }

                // Once posY passes 205, the whole strip from y 254 to the bottom of the screen is
                // repainted over the player.
                if(	player.posY > 205 ){
                    drawRegionTransformed(graphics,background, 0, 254,screenWidth,screenHeight - 254,0,0,254, 0);
                }

            } else if( mode == 1 ){
                // 加载房间背景图
                if(background == null) background = loadImage("room4down");

                if(player.posY > 75 && player.posY < 111 ){
                    drawRegionTransformed(graphics, wallImage, 0,0,14,38, 0, 50,115, 0);
                    drawRegionTransformed(graphics, wallImage, 0,38,16,3, 0, 50,153, 0);
                    drawRegionTransformed(graphics, wallImage, 14, 0, 2, 25, 0, 63, 115, 0 );
                }

                if( player.posY > 35 && player.posY < 76 ){
                    // The lamp overlay is skipped when roomFlags[5] is -1, -2 or -3, or when
                    // blockedFlag is nonzero.
                    if(roomFlags[5] != -1 && roomFlags[5] != -2 && roomFlags[5] != -3 && this.blockedFlag == 0) {
                        drawRegionTransformed(graphics, lampImage, 0,0,20,41, 0, 90, 80, 0);
                    }
                }

                if( player.posY > 100 && player.posY < 121 ){
                    drawRegionTransformed(graphics, background, 216,150,10,14,0,216,150,0);
                }

                if( player.posY > 165 && player.posY < 176 ){
                    drawRegionTransformed(graphics, background, 212,206,18,18,0,212,206,0);
                }

                if( player.posY > 175 && player.posY < 191 ){
                    drawRegionTransformed(graphics, background, 197,223,18,18,0,197,223,0);
                }

                if(player.posY > 210 && player.posY < 226 ){
                    drawRegionTransformed(graphics,background, 212,260,14,14,0,212,260,0);
                }

                if(player.posY > 235 && player.posY < 252 ){
                    drawRegionTransformed(graphics,background, 194,284,14,14,0,194,284,0);
                }

                if(player.posY > 245 && player.posY < 262 ) {
                    drawRegionTransformed(graphics, background, 131, 295, 14, 14, 0, 131, 295, 0);
                }

                if(player.posY > 140 && player.posY < 156 ){
                    drawRegionTransformed(graphics, background, 10, 192, 26, 16,0,10,192,0);
                }


                // Once posY passes 270, everything from y 310 down is repainted over the player.
                if(player.posY > 270){
                    drawRegionTransformed(graphics,background, 0, 310,screenWidth,screenHeight-310,0,0,310, 0);
                }
            }
        }

        if(this.sceneId == 4) {
        }
    }

    /**
     * Draws the in-game menu: a 100×102 panel centred on screen, a frame tiled from headkuang,
     * four items from rightmenu and the animated arrow.
     */
    private void drawMenu() {
        if(arrowImage == null) arrowImage = loadImage("down");
        if(iconA == null) iconA = loadImage("rightmenu");
        if(frameImage2 == null) frameImage2 = loadImage("headkuang");

        graphics.setColor(59, 57, 34);
        graphics.fillRect(screenWidth/2 - 50, screenHeight/2 - 50, 100, 100 + 2);

        //绘制菜单边框
        for(int i = 0; i < 7; i++){
            // Seven 10-px tiles per horizontal edge and seven 11-px tiles per vertical edge fill
            // the gaps between the 22×20 corner pieces drawn after the loop.
            drawRegionTransformed(graphics, frameImage2, 22, 0, 10, 8, 0, screenWidth/2 - 58 + 22 + i * 10, screenHeight/2 - 58, 0);
            drawRegionTransformed(graphics, frameImage2, 22, 46, 10, 8, 0, screenWidth/2 - 58 + 22 + i * 10, screenHeight/2 - 60 + 100 + 11, 0);
            drawRegionTransformed(graphics, frameImage2, 0, 20, 8, 12, 0, screenWidth/2 - 58, screenHeight/2 - 58 + 20 + i * 11, 0);
            drawRegionTransformed(graphics, frameImage2, 46, 20, 8, 12, 0, screenWidth/2 - 58 + 100 + 5, screenHeight/2 - 58 + 20 + i * 11, 0);
        }
        drawRegionTransformed(graphics, frameImage2, 0, 0, 22, 20,  0, screenWidth/2 - 58, screenHeight/2 - 58, 0);
        drawRegionTransformed(graphics, frameImage2, 0, 34, 22, 20, 0, screenWidth/2 - 58, screenHeight/2 - 60 + 100, 0);
        drawRegionTransformed(graphics, frameImage2, 32, 0, 22, 20, 0, screenWidth/2 - 58 + 100 - 8, screenHeight/2 - 58, 0);
        drawRegionTransformed(graphics, frameImage2, 32, 34, 22, 20,0, screenWidth/2 - 58 + 100 - 8, screenHeight/2 - 60 + 100, 0);

        // 菜单项
        drawRegionTransformed(graphics, iconA, 0, 0, 53, 13, 0, (screenWidth - 53)/2, (screenHeight - 60)/2, 0);
        // Items are 13-px strips cut from rightmenu at source rows 0, 13, 26 and 39, placed 0, 16,
        // 32 and 48 px below (screenHeight-60)/2.
        drawRegionTransformed(graphics,iconA, 0, 13, 53, 13 ,0, (screenWidth - 53)/2, (screenHeight - 60)/2 + 16, 0);
        drawRegionTransformed(graphics, iconA, 0, 13 + 13, 53, 13 ,0, (screenWidth - 53)/2, (screenHeight - 60)/2 + 26 + 6, 0);
        drawRegionTransformed(graphics, iconA, 0, 39, 53, 13 ,0, (screenWidth - 53)/2, (screenHeight - 60)/2 + 39 + 9, 0);

        //绘制菜单光标
        drawRegionTransformed(graphics,arrowImage, 0, 0, 13, 12, 0, (screenWidth - 57)/2 - 16 + 2, (screenHeight - 68)/2 + 3 + menuCursor * 17, 0);

        // The cursor y is (screenHeight-68)/2+3 plus 17 per menuCursor step. On a 320-px-tall
        // screen, menuCursor 2 gives 163, beside the third item at 162.
        animTick++;
        if ((animTick / 4) % 4 == 0) {
            drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, (screenWidth - 57)/2 - 16 + 2 + 1, (screenHeight - 68)/2 + 3 + menuCursor * 17 + 2, 0);
        }
        if ((animTick / 4) % 4 == 1) {
            drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, (screenWidth - 57)/2 - 16 + 2 + 1, (screenHeight - 68)/2 + 3 + menuCursor * 17 + 2, 0);
            drawRegionTransformed(graphics,arrowImage, 13, 5, 6, 3, 0, (screenWidth - 57)/2 - 16 + 2 + 1, (screenHeight - 68)/2 + 3 + menuCursor * 17 - 2, 0);
        }
        if ((animTick / 4) % 4 == 2) {
            drawRegionTransformed(graphics,arrowImage, 13, 9, 6, 3, 0, (screenWidth - 57)/2 - 16 + 2 + 1, (screenHeight - 68)/2 + 3 + menuCursor * 17 + 2, 0);
            drawRegionTransformed(graphics,arrowImage, 13, 5, 6, 3, 0, (screenWidth - 57)/2 - 16 + 2 + 1, (screenHeight - 68)/2 + 3 + menuCursor * 17 - 2, 0);
            drawRegionTransformed(graphics,arrowImage, 13, 1, 6, 3, 0, (screenWidth - 57)/2 - 16 + 2 + 1, (screenHeight - 68)/2 + 3 + menuCursor * 17 - 6, 0);
        }
    }

}
