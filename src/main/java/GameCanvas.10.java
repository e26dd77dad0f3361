import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
   public static int screenWidth;
   public static int screenHeight;
   private static int keyUp;
   private static int keyDown;
   public static final int DEFAULT_MODE = 2;
   /**
    * Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
    */
   private static final Font font = Font.getFont(0, 0, 8);
   public int fontHeight = GameCanvas.font.getHeight();
   private String[] messageLines;
   public int cursorPos;
   public Graphics graphics;
   private GameMidlet midlet;
   public int sceneId;
   public Sprite player;
   private int[] pendingTalk;
   public int[] flags;
   private int inspectCount;
   private boolean answerPending;
   private String currentText = "";
   private int questionIndex;
   private boolean inChallenge;
   private int spawnCount;
   private Image overlayImage;
   private boolean busy;
   private boolean clueOpen;
   private int[] counters;
   public int resultCode;
   private Image shadowImage;
   public static int frameCounter;
   public static boolean globalFlag;
   public int gameOverTimer;
   private Image extraImage;
   private Image backgroundImage;
   private Image roomImage;
   private Image doorImage;
   private Image waterImage;
   private Image curtainImage;
   private Image cursorImage2;
   private Image decorImage;
   private int blockedFlag;
   private int codeDigit1;
   private int codeDigit2;
   private int codeDigit3;
   private int selectRow;
   private int selectCol;
   private int confirmChoice = 1;
   private Image background;
   public Image hintImage;
   public int[][] hitAreas;
   private Image bgImage2;
   private Image overlayImage2;
   private Image wallImage;
   private Image cacheImageC;
   private Image cachedImage1;
   private Image cachedImage2;
   private int digitValue;
   private int[][] digitRects;
   private Image cachedImage3;
   private Sprite cursorSprite;
   private boolean drawHud = true;
   public int dialogDelay = 90;
   private int stepCounter;
   private int fadeLevel;
   private byte[] saveData;
   private String[] gameOverLines;
   public int dialogStep;
   private boolean fadingOut;
   private int confirmTimer;
   private boolean active;
   private int answerState;
   private String dialogText = "";
   private int quizState;
   public int penaltyCount;
   private boolean dialogOpen;
   private boolean confirmPhase;


   /**
    * Releases other rooms' images before loading this room's images lazily, so only one room's
    * images are held at a time.
    */
   private void drawScene() {
      this.drawHud = false;
      this.fadeLevel = 4;
      this.releaseRoomImages();
      this.releaseRoom2Images();
      this.init();
      this.releaseCommonImages();
      if(this.background == null) {
         this.background = this.loadImage("b2");
      }

      this.graphics.drawImage(this.background, 0, 0, 0);
      // The wall is drawn while flags[14] is 0. Ending the third dialogue chain sets it to 1 and
      // drops wallImage.
      if(this.flags[14] == 0) {
         if(this.wallImage == null) {
            this.wallImage = this.loadImage("mantanzhang");
         }

         drawRegionTransformed(this.graphics, this.wallImage, 0, 0, 14, 38, 0, 45, 110, 0);
         drawRegionTransformed(this.graphics, this.wallImage, 0, 38, 16, 3, 0, 45, 148, 0);
         drawRegionTransformed(this.graphics, this.wallImage, 14, 0, 2, 25, 0, 58, 110, 0);
      }

      if(this.shadowImage == null) {
         this.shadowImage = this.loadImage("yingzi");
      }

      // The shadow and image show only between the first and second dialogue chains; ending the
      // second chain sets flags[13] to -1.
      if(this.flags[12] == 1 && this.flags[13] >= 0) {
         if(this.cacheImageC == null) {
            this.cacheImageC = this.loadImage("hzjb");
         }

         this.graphics.drawImage(this.shadowImage, 97, 181, 0);
         // Clips to a 17x42 window so only part of the image shows. The full-screen clip is
         // restored right after, otherwise later drawing would be cut.
         this.graphics.setClip(100, 145, 17, 42);
         this.graphics.drawImage(this.cacheImageC, 84, 145, 0);
         this.graphics.setClip(0, 0, screenWidth, screenHeight);
      }

      if(this.hitAreas == null) {
         // Rows are x, y, width, height. The array is built only once, so the entries using
         // screenWidth and screenHeight keep the size seen on the first call.
         this.hitAreas = new int[][]{{10, 60, 31, 32}, {135, 60, 13, 14}, {10, 128, 12, 6}, {10, 162, 12, 4}, {10, 186, 14, 32}, {10, 243, 28, 17}, {198, 62, 32, 48}, {108, 118, 12, 4}, {93, 130, 47, 26}, {216, 242, 14, 4}, {54, 252, 14, 6}, {75, 252, 13, 6}, {215, 164, 15, 50}, {230, 0, 6, screenHeight}, {41, 60, 157, 6}, {0, 0, 10, screenHeight}, {0, 285, screenWidth, 5}};
      }

      // Undo the player's last move when it runs into a blocked area
      for(int index = 0; index < this.hitAreas.length; ++index) {
         if(this.player.collidesWithRect(this.hitAreas[index][0], this.hitAreas[index][1], this.hitAreas[index][2], this.hitAreas[index][3])) {
            int dx = this.player.velocityX;
            int dy = this.player.velocityY;
            // Stepping back by the last velocity restores the position from before the move.
            // Zeroing velocity afterwards means a second overlapping area subtracts 0, so the
            // player moves back at most once per frame.
            this.player.posX -= dx;
            this.player.posY -= dy;
            this.player.velocityX = 0;
            this.player.velocityY = 0;
         }
      }

   }

   /**
    * Key handler for this room. 53, 56 and 50 are the MIDP codes for keys 5, 8 and 2. Story keys
    * are ignored while any overlay or the challenge is open.
    */
   private void handleKey3(int code) {
      int startX = this.player.posX;
      int startY = this.player.posY;
      if(!busy && !this.confirmPhase && !clueOpen && !dialogOpen  && !this.inChallenge) {
         if(this.flags[12] == 0 && (code == 53 || code == keyDown || code == 56)) {
            ++this.dialogStep;
            // At these steps the dialogue restarts its 90-tick delay and drops hintImage.
            if(this.dialogStep == 3 || this.dialogStep == 5 || this.dialogStep == 7 || this.dialogStep == 9 || this.dialogStep == 12 || this.dialogStep == 14) {
               this.dialogDelay = 90;
               this.hintImage = null;
            }

            if(this.dialogStep > 14) {
               this.dialogDelay = 90;
               this.hintImage = null;
               this.dialogStep = 0;
               this.flags[12] = 1;
               this.resultCode = 0;
               this.saveData = null;
               this.gameOverLines = null;
               // The return keeps one key press from also advancing the next chain, whose guard
               // may now be true.
               return;
            }
         }

         // This chain also needs resultCode above 50, and that value is not raised in this
         // handler.
         if(this.flags[12] == 1 && this.flags[13] == 1 && this.resultCode > 50 && (code == 53 || code == keyDown || code == 56)) {
            ++this.dialogStep;
            if(this.dialogStep == 1 || this.dialogStep == 3 || this.dialogStep == 4 || this.dialogStep == 5 || this.dialogStep == 8 || this.dialogStep == 9 || this.dialogStep == 16 || this.dialogStep == 20 || this.dialogStep == 23 || this.dialogStep == 24 || this.dialogStep == 25 || this.dialogStep == 27 || this.dialogStep == 28 || this.dialogStep == 29 || this.dialogStep == 30 || this.dialogStep == 33 || this.dialogStep == 34 || this.dialogStep == 35 || this.dialogStep == 37 || this.dialogStep == 38 || this.dialogStep == 40) {
               this.dialogDelay = 90;
               this.hintImage = null;
            }

            if(this.dialogStep > 40) {
               this.dialogDelay = 90;
               this.hintImage = null;
               this.dialogStep = 0;
               this.resultCode = 0;
               this.cacheImageC = null;
               this.flags[13] = -1;
               this.saveData = null;
               this.gameOverLines = null;
               return;
            }
         }

         if(this.flags[13] <= -1 && this.flags[14] == 0 && (code == 53 || code == keyDown || code == 56)) {
            ++this.dialogStep;
            if(this.dialogStep == 1 || this.dialogStep == 3 || this.dialogStep == 4 || this.dialogStep == 7 || this.dialogStep == 8 || this.dialogStep == 10) {
               this.dialogDelay = 90;
               this.hintImage = null;
            }

            if(this.dialogStep > 10) {
               this.dialogDelay = 90;
               this.hintImage = null;
               this.dialogStep = 0;
               this.flags[14] = 1;
               this.wallImage = null;
               this.resultCode = 0;
               this.saveData = null;
               this.gameOverLines = null;
               return;
            }
         }

         if(this.flags[14] == 2 && (code == 53 || code == keyDown || code == 56)) {
            ++this.dialogStep;
            if(this.dialogStep > 6) {
               this.dialogDelay = 90;
               this.hintImage = null;
               this.dialogStep = 0;
               this.flags[14] = 3;
               this.dialogText = "进入案情推理过程\n 5 键 继续";
               this.currentText = "";
               this.saveData = null;
               this.gameOverLines = null;
               return;
            }
         }

         // Only key 5 enters the challenge; 8 and down are ignored at this stage.
         if(this.flags[14] == 3 && code == 53) {
            this.messageLines = null;
            this.currentText = "";
            this.dialogText = "";
            this.inChallenge = true;
            this.flags[14] = 4;
            return;
         }
      }

      // Three questions, each with choices 0..2 held in spawnCount. Up or 2 and down or 8 move the
      // choice within that range, the first 5 locks it and a second 5 checks it. The right answers
      // are 1, 2 and 1.
      if(this.inChallenge) {
         if(this.questionIndex == 0 && !this.active) {
            if((code == keyDown || code == 56) && this.spawnCount < 2) {
               ++this.spawnCount;
            }

            if((code == keyUp || code == 50) && this.spawnCount > 0) {
               --this.spawnCount;
            }

            // Returning here matters: active is now true, so the check block below would otherwise
            // judge the same press.
            if(code == 53) {
               this.active = true;
               return;
            }
         }

         if(code == 53 && this.active && this.questionIndex == 0) {
            if(this.spawnCount == 1) {
               ++this.questionIndex;
               this.messageLines = null;
               this.active = false;
               this.spawnCount = 0;
            } else {
               ++this.penaltyCount;
               this.messageLines = null;
               this.active = false;
               this.spawnCount = 0;
               // penaltyCount is never reset here, so three wrong answers in total, across all
               // questions, close the challenge with flags[14] left at 4.
               if(this.penaltyCount >= 3) {
                  this.inChallenge = false;
                  this.overlayImage = null;
               }
            }

            return;
         }

         if(this.questionIndex == 1 && !this.active) {
            if((code == keyDown || code == 56) && this.spawnCount < 2) {
               ++this.spawnCount;
            }

            if((code == keyUp || code == 50) && this.spawnCount > 0) {
               --this.spawnCount;
            }

            if(code == 53) {
               this.active = true;
               return;
            }
         }

         if(code == 53 && this.active && this.questionIndex == 1) {
            if(this.spawnCount == 2) {
               ++this.questionIndex;
               this.messageLines = null;
               this.active = false;
               this.spawnCount = 0;
            } else {
               ++this.penaltyCount;
               this.messageLines = null;
               this.active = false;
               this.spawnCount = 0;
               if(this.penaltyCount >= 3) {
                  this.inChallenge = false;
                  this.overlayImage = null;
               }
            }

            return;
         }

         if(this.questionIndex == 2 && !this.active) {
            if((code == keyDown || code == 56) && this.spawnCount < 2) {
               ++this.spawnCount;
            }

            if((code == keyUp || code == 50) && this.spawnCount > 0) {
               --this.spawnCount;
            }

            if(code == 53) {
               this.active = true;
               return;
            }
         }

         if(code == 53 && this.active && this.questionIndex == 2) {
            if(this.spawnCount == 1) {
               this.inChallenge = false;
               this.answerPending = false;
               this.active = false;
               this.messageLines = null;
               this.answerState = 0;
               this.spawnCount = 0;
               // quizState 1 enables the closing dialogue handled below.
               this.quizState = 1;
               this.overlayImage = null;
            } else {
               ++this.penaltyCount;
               this.messageLines = null;
               this.active = false;
               this.spawnCount = 0;
               if(this.penaltyCount >= 3) {
                  this.inChallenge = false;
                  this.overlayImage = null;
               }
            }

            return;
         }
      }

      // pendingTalk[4] counts closing-dialogue steps, and -1 marks it finished. After step 11 the
      // fade starts from a zero-sized panel, and the player is placed at (50, 50).
      if(this.quizState == 1 && this.pendingTalk[4] != -1 && (code == 53 || code == keyDown || code == 56)) {
         ++this.pendingTalk[4];
         if(this.pendingTalk[4] > 11) {
            this.pendingTalk[4] = -1;
            this.hintImage = null;
            this.dialogDelay = 90;
            this.saveData = null;
            this.gameOverLines = null;
            this.fadingOut = true;
            this.confirmTimer = 1;
            this.selectRow = 0;
            this.selectCol = 0;
            this.player.posX = 50;
            this.player.posY = 50;
            this.currentText = "";
         }
      }

   }

   /**
    * Drives two overlays off fadingOut: a confirm panel while confirmTimer is 0, and closing black
    * bars while confirmTimer is above 0. selectRow and selectCol are reused here as the panel's
    * width and half-height.
    */
   private void drawFadeTransition() {
      if(this.fadingOut) {
         if(this.confirmTimer == 0) {
            if(this.selectRow < screenWidth) {
               this.selectRow += 40;
            }

            this.graphics.setColor(231, 220, 214);
            this.graphics.drawLine(0, screenHeight / 2 - 10, this.selectRow, screenHeight / 2 - 10);
            // The panel only gains height once its width reaches 176. selectCol then goes 0, 8,
            // 16, 24 and stops, because 24 is the first value not below 20.
            if(this.selectRow >= 176) {
               this.graphics.fillRect(0, screenHeight / 2 - 10, this.selectRow, this.selectCol + 5);
               this.graphics.fillRect(0, screenHeight / 2 - 10 - this.selectCol, this.selectRow, this.selectCol);
               if(this.selectCol < 20) {
                  this.selectCol += 8;
               } else {
                  this.graphics.setColor(0, 0, 0);
                  this.graphics.drawRect(0, screenHeight / 2 - 10 - 20 - 4, this.selectRow, 53);
                  this.graphics.drawRect(3, screenHeight / 2 - 10 - 20 - 4 + 3, this.selectRow - 6, 47);
               }
            }

            this.graphics.setColor(0, 0, 0);
            this.graphics.setFont(font);
            // The text waits for selectCol > 23, which is first true at 24. That is the same call
            // in which growth stops and the black frame appears.
            if(this.selectRow > 150 && this.selectCol > 23) {
               this.graphics.drawString("离开房间？", (screenWidth - font.stringWidth("离开方间？")) / 2, screenHeight / 2 - 35 + 8, 0);
               // confirmChoice 0 paints the first option red; any other value paints the second.
               // It starts at 1.
               if(this.confirmChoice == 0) {
                  this.graphics.setColor(251, 14, 31);
                  // Both halves start from x centred on the whole "是 / 否" width. The second half
                  // is shifted by the first half's width, so the pair stays centred whichever half
                  // is red.
                  this.graphics.drawString("是", (screenWidth - font.stringWidth("是 / 否")) / 2, screenHeight / 2 - 35 + 9 + this.fontHeight, 0);
                  this.graphics.setColor(0, 0, 0);
                  this.graphics.drawString(" / 否", (screenWidth - font.stringWidth("是 / 否")) / 2 + font.stringWidth("是"), screenHeight / 2 - 35 + 9 + this.fontHeight, 0);
               } else {
                  this.graphics.setColor(0, 0, 0);
                  this.graphics.drawString("是 /", (screenWidth - font.stringWidth("是 / 否")) / 2, screenHeight / 2 - 35 + 9 + this.fontHeight, 0);
                  this.graphics.setColor(251, 14, 31);
                  this.graphics.drawString("否", (screenWidth - font.stringWidth("是 / 否")) / 2 + font.stringWidth("是 / "), screenHeight / 2 - 35 + 9 + this.fontHeight, 0);
               }
            }
         }

         if(this.confirmTimer > 0) {
            // The bars grow 20 px per call on each edge. At confirmTimer 6 each bar is 120 px
            // tall, and the next call switches to scene 82.
            if(this.confirmTimer < 6) {
               ++this.confirmTimer;
            } else {
               this.confirmTimer = 0;
               this.fadingOut = false;
               this.sceneId = 82;
               this.background = null;
               this.clearBackground();
            }

            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, screenWidth, this.confirmTimer * 20);
            this.graphics.fillRect(0, screenHeight - this.confirmTimer * 20, screenWidth, this.confirmTimer * 20);
         }
      }

   }

   private void drawPasswordRoom() {
      if(blockedFlag >= 1) {
         if(this.digitRects == null) {
            // Each entry is x, y, width, height of one glyph in the "num" strip. The widths
            // differ, so the x offsets are not a multiple of a fixed step.
            this.digitRects = new int[][]{{0, 0, 4, 8}, {4, 0, 5, 8}, {9, 0, 4, 8}, {13, 0, 5, 8}, {18, 0, 4, 8}, {22, 0, 4, 8}, {26, 0, 4, 8}, {30, 0, 4, 8}, {34, 0, 4, 8}, {38, 0, 4, 8}};
         }

         if(this.cachedImage1 == null) {
            this.cachedImage1 = this.loadImage("room1baoxiangui1");
         }

         if(this.cachedImage3 == null) {
            this.cachedImage3 = this.loadImage("num");
         }

         if(this.cachedImage2 == null) {
            this.cachedImage2 = this.loadImage("redpassword");
         }

         try {
            if(this.cursorSprite == null) {
               this.cursorSprite = new Sprite(this.loadImage("room1bashou"), 3);
               this.cursorSprite.frameRects[0][0] = 0;
               this.cursorSprite.frameRects[0][1] = 0;
               this.cursorSprite.frameRects[0][2] = 19;
               this.cursorSprite.frameRects[0][3] = 16;
               this.cursorSprite.frameRects[1][0] = 19;
               this.cursorSprite.frameRects[1][1] = 0;
               this.cursorSprite.frameRects[1][2] = 17;
               this.cursorSprite.frameRects[1][3] = 16;
               this.cursorSprite.frameRects[2][0] = 36;
               this.cursorSprite.frameRects[2][1] = 0;
               this.cursorSprite.frameRects[2][2] = 10;
               this.cursorSprite.frameRects[2][3] = 16;
               this.cursorSprite.posX = (screenWidth - 67) / 2 + 42;
               this.cursorSprite.posY = 86;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.graphics.drawImage(this.cachedImage1, (screenWidth - 67) / 2, 20, 0);
         this.cursorSprite.paint(this.graphics);
         // Values 0..9 each draw one red mark at their own spot; anything else draws nothing.
         switch(this.digitValue) {
            case 0:
               drawRegionTransformed(this.graphics, this.cachedImage2, 11, 0, 4, 6, 0, (screenWidth - 67) / 2 + 12 + 11, 82, 0);
               break;
            case 1:
               drawRegionTransformed(this.graphics, this.cachedImage2, 17, 0, 4, 7, 0, (screenWidth - 67) / 2 + 12 + 17, 82, 0);
               break;
            case 2:
               drawRegionTransformed(this.graphics, this.cachedImage2, 20, 8, 6, 6, 0, (screenWidth - 67) / 2 + 12 + 20, 90, 0);
               break;
            case 3:
               drawRegionTransformed(this.graphics, this.cachedImage2, 20, 14, 6, 6, 0, (screenWidth - 67) / 2 + 12 + 20, 96, 0);
               break;
            case 4:
               drawRegionTransformed(this.graphics, this.cachedImage2, 16, 20, 6, 6, 0, (screenWidth - 67) / 2 + 12 + 16, 102, 0);
               break;
            case 5:
               drawRegionTransformed(this.graphics, this.cachedImage2, 11, 20, 5, 7, 0, (screenWidth - 67) / 2 + 12 + 11, 102, 0);
               break;
            case 6:
               drawRegionTransformed(this.graphics, this.cachedImage2, 4, 19, 6, 6, 0, (screenWidth - 67) / 2 + 12 + 4, 101, 0);
               break;
            case 7:
               drawRegionTransformed(this.graphics, this.cachedImage2, 0, 15, 5, 5, 0, (screenWidth - 67) / 2 + 12 + 0, 97, 0);
               break;
            case 8:
               drawRegionTransformed(this.graphics, this.cachedImage2, 0, 8, 6, 6, 0, (screenWidth - 67) / 2 + 12 + 0, 90, 0);
               break;
            case 9:
               drawRegionTransformed(this.graphics, this.cachedImage2, 4, 0, 5, 8, 0, (screenWidth - 67) / 2 + 12 + 4, 82, 0);
               break;
            default:
               break;
         }

         // Digit 0 sits in the last slot of the number strip, 1..9 in the slots before it
         if(this.codeDigit1 != -1) {
            // -1 means the slot is empty. The three slots sit 9 px apart at offsets 14, 23 and 32,
            // and any value outside -1..9 would index past digitRects.
            if(this.codeDigit1 == 0) {
               drawRegionTransformed(this.graphics, this.cachedImage3, this.digitRects[9][0], this.digitRects[9][1], this.digitRects[9][2], this.digitRects[9][3], 0, (screenWidth - 67) / 2 + 14, 66, 0);
            } else {
               drawRegionTransformed(this.graphics, this.cachedImage3, this.digitRects[this.codeDigit1 - 1][0], this.digitRects[this.codeDigit1 - 1][1], this.digitRects[this.codeDigit1 - 1][2], this.digitRects[this.codeDigit1 - 1][3], 0, (screenWidth - 67) / 2 + 14, 66, 0);
            }
         }

         if(this.codeDigit2 != -1) {
            if(this.codeDigit2 == 0) {
               drawRegionTransformed(this.graphics, this.cachedImage3, this.digitRects[9][0], this.digitRects[9][1], this.digitRects[9][2], this.digitRects[9][3], 0, (screenWidth - 67) / 2 + 23, 66, 0);
            } else {
               drawRegionTransformed(this.graphics, this.cachedImage3, this.digitRects[this.codeDigit2 - 1][0], this.digitRects[this.codeDigit2 - 1][1], this.digitRects[this.codeDigit2 - 1][2], this.digitRects[this.codeDigit2 - 1][3], 0, (screenWidth - 67) / 2 + 23, 66, 0);
            }
         }

         if(this.codeDigit3 != -1) {
            if(this.codeDigit3 == 0) {
               drawRegionTransformed(this.graphics, this.cachedImage3, this.digitRects[9][0], this.digitRects[9][1], this.digitRects[9][2], this.digitRects[9][3], 0, (screenWidth - 67) / 2 + 32, 66, 0);
            } else {
               drawRegionTransformed(this.graphics, this.cachedImage3, this.digitRects[this.codeDigit3 - 1][0], this.digitRects[this.codeDigit3 - 1][1], this.digitRects[this.codeDigit3 - 1][2], this.digitRects[this.codeDigit3 - 1][3], 0, (screenWidth - 67) / 2 + 32, 66, 0);
            }
         }
      }

      if(blockedFlag == 2) {
         // extra / 3 == 0 holds only while extra is 0..2. Starting from extra 0 and frame 0, the
         // handle reaches frame 2 within two calls and then stays there.
         ++this.cursorSprite.extra;
         if(this.cursorSprite.extra / 3 == 0 && this.cursorSprite.currentFrame < 2) {
            ++this.cursorSprite.currentFrame;
         }

         if(this.cursorSprite.currentFrame == 2 && this.cursorSprite.extra > 10) {
            // blockedFlag -2 fails both the >= 1 and == 2 tests, so the panel stops being drawn.
            blockedFlag = -2;
         }
      }

   }

   private void releaseRoomImages() {
      this.bgImage2 = null;
      this.overlayImage2 = null;
   }

   private void releaseRoom2Images() {
      this.backgroundImage = null;
      this.roomImage = null;
   }

   private void init() {
   }

   private void releaseCommonImages() {
      this.doorImage = null;
      this.curtainImage = null;
      this.waterImage = null;
      this.cursorImage2 = null;
      this.decorImage = null;
   }

   /**
    * The panel is 212 px wide and centred. Its right half is filled from the left 106x157 region
    * of the same image, drawn with transform 1.
    */
   private void drawQuiz() {
      if(this.overlayImage == null) {
         this.overlayImage = this.loadImage("dati");
      }

      this.graphics.drawImage(this.overlayImage, (screenWidth - 212) / 2, 20, 0);
      drawRegionTransformed(this.graphics, this.overlayImage, 0, 0, 106, 157, 0, (screenWidth - 212) / 2 + 106, 20, 1);
      this.graphics.setColor(0, 0, 0);
      if(this.messageLines == null) {
         // The text is split only when messageLines is null. Callers null it whenever dialogText
         // changes so that the new text gets re-split.
         this.messageLines = splitText(this.dialogText, screenWidth - 30, font);
      }

      // The returned position is stored and passed back on the next call, so the text continues
      // from where it stopped.
      this.cursorPos = drawTextLinesBlack(this.messageLines, 15, 75, this.cursorPos, 5, font);
   }
}
