import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	public static int screenWidth;
	public static int screenHeight;
	private static int menuSpacing;

	private static int keyUp;
	private static int keyDown;
	private static int keyLeft;
	private static int keyRight;

	public static final int MODE_COUNT = 2;

	private static final Font font = Font.getFont(0, 0, 8);
	public int fontHeight = font.getHeight();
	public int charWidth = font.stringWidth("中");
	

	/**
	 * Row of the main menu, 0 to 4. The pointer y is derived from it in drawMenu.
	 */
	private int menuIndex = 0;// 菜单索引

	/** 切换画面效果 */
	private Image splashImage;
	private Image flashImage;

	/** 主线程暂停标识 */
	private boolean paused;

	private String[] hintLines;

	public byte endState;
	public int splashTimer;
	public int subState;
	public int cursorPos;
	public static boolean paused2 = false;


	private boolean busy3 = false;

	public Graphics graphics;

	public static boolean running = true;

	private IntroScene engine;

	public int sceneId;
	
	public Sprite player;
	private Sprite[] itemsRoom0;
	private Sprite[] itemsRoom1;
	private Sprite[] itemsRoom2;
	private Sprite[] items;
	private Sprite[] itemsRoom4;

	private boolean busy4;
	private byte fadeLevel2;

	private boolean menuDrawn;

	private Image clueImage;

	private int scrollX;

	private int elseValue;

	private int cursorRow;

	private boolean soundOpen;

	private boolean answerPending;

	private int deathReasonIndex;

	private int countBG;

	private boolean inChallenge;

	private int choiceCursor;

	private Image overlayImage;

	private boolean itemFlag;

	private Image clueFrame;

	private boolean clueOpen;

	private boolean confirmOpen;

	private int keyState;

	public int animTick2;

	private int animTick;

	private Image bgImage;

	private int logoOffsetX;

	private int logoOffsetY;

	private boolean logoDone;

	private boolean promptVisible;

	private Image anyKeyImage;

	private Image menuLogoImage;

	private Image menuItemImage;

	private Sprite menuSprite;

	private int[] menuItemOffsetX;

	private int menuSlideY;

	private int menuDelay;

	private Image altImage;

	private Image arrowImage2;

	private int menuFrame;

	private int[] counters;

	private Image menuPointerImage;

	public int[] charCounts;

	private Image arrowImage;

	public static int frameCounter;

	private Image roomImage;

	private int selectRow;

	private Image bgImage2;

	private Sprite cursorSprite;

	public int dialogDelay = 90;

	private int inspectCount;

	private int counter;

	private boolean active;

	private boolean dialogOpen;

	private boolean confirmPhase;

	private boolean checkFirst;

	private boolean checkSecond;

	private boolean checkThird;

	private boolean checkFourth;

	private boolean checkFifth;

	private Image unusedImageX;

	private int[] hintOffsets;

	private void drawDialogs() {
		// answerPending only ever turns itemFlag on here. The answer screen stays up until other
		// code clears itemFlag.
		if (answerPending) {
			itemFlag = true;
		}
		if (itemFlag) {
			// sceneId 4 has no case, and scene 5 uses itemsRoom4, so the array name does not
			// follow the scene number.
			switch (sceneId) {
			case 0:
				drawAnswerScreen(itemsRoom0);
				break;
			case 1:
				drawAnswerScreen(itemsRoom1);
				break;
			case 2:
				drawAnswerScreen(itemsRoom2);
				break;
			case 3:
				drawAnswerScreen(items);
				break;
			case 5:
				drawAnswerScreen(itemsRoom4);
				break;
			}
		}
		if (confirmPhase) {
			if (overlayImage == null) {
				overlayImage = loadImage("dati");
			}
			// The 212 px panel is the image drawn at the left edge plus its 106x157 left part
			// drawn again 106 px further right with transform 1.
			graphics.drawImage(overlayImage, (screenWidth - 212) / 2, 20, 0);
			drawRegionTransformed(graphics, overlayImage, 0, 0, 106, 157, 0,
					(screenWidth - 212) / 2 + 106, 20, 1);
			// hintLines is one shared cache for every dialog and question. It is only rebuilt when
			// null, so whatever switches to another text must set it back to null first.
			if (hintLines == null) {
				hintLines = splitLines("证据选择正确。请找出你选它们合理的依据\n\n5 键继续",
						screenWidth - 25, font);
			}
			cursorPos = drawTextLinesBlack(hintLines, 18, 30, cursorPos, 7,
					font);
		}
		if (clueOpen) {
			if (overlayImage == null) {
				overlayImage = loadImage("dati");
			}
			graphics.drawImage(overlayImage, (screenWidth - 212) / 2, 20, 0);
			drawRegionTransformed(graphics, overlayImage, 0, 0, 106, 157, 0,
					(screenWidth - 212) / 2 + 106, 20, 1);
			if (clueImage == null) {
				clueImage = loadImage("xiansuo" + sceneId);
			}
			graphics.drawImage(clueImage,
					(screenWidth - 211) / 2 + 50 + 30, 35, 0);
			graphics.setColor(0, 0, 0);
			graphics.setFont(font);
			graphics.drawString("推 理", 25, 160 - fontHeight - 5, 0);
			graphics.drawString("取 消", screenWidth - charWidth - 50,
					160 - fontHeight - 5, 0);
			// Blink rule used across screens: animTick2 / 4 alternates every 4 ticks, so ticks 0-3
			// are on and 4-7 are off, about 240 ms each at 60 ms per frame.
			if ((animTick2 / 4) % 2 == 0) {
				graphics.setColor(40, 109, 249);
			} else {
				graphics.setColor(0, 0, 0);
			}
			// The underline sits under clue row cursorRow, 15 px apart, with rows from 2 on
			// shifted 2 px lower. Row 0 gives y 48, row 1 gives 63 and row 2 gives 80.
			if (cursorRow < 2) {
				graphics.drawLine(
						(screenWidth - 211) / 2 + 50 + 30, 48 + cursorRow * 15,
						(screenWidth - 211) / 2 + 50 + 30 + 67, 48 + cursorRow
								* 15);
			} else {
				graphics.drawLine(
						(screenWidth - 211) / 2 + 50 + 30, 50 + cursorRow * 15,
						(screenWidth - 211) / 2 + 50 + 30 + 67, 50 + cursorRow
								* 15);
			}
			if (clueFrame == null) {
				clueFrame = loadImage("xiansuokuang");
			}
			// Five empty check boxes are drawn 16 px apart at y 35, 51, 67, 83 and 99. The ticks
			// below must use the same y values.
			for (int i = 0; i < 5; i++) {
				drawRegionTransformed(graphics, clueFrame, 0, 0, 9, 9, 0,
						(screenWidth - 211) / 2 + 30 + 30, 35 + 16 * i, 0);
			}
			if (checkFirst) {
				drawRegionTransformed(graphics, clueFrame, 9, 0, 7, 9, 0,
						(screenWidth - 211) / 2 + 30 + 30 + 2, 35, 0);
			}
			if (checkSecond) {
				drawRegionTransformed(graphics, clueFrame, 9, 0, 7, 9, 0,
						(screenWidth - 211) / 2 + 30 + 30 + 2, 51, 0);
			}
			if (checkThird) {
				drawRegionTransformed(graphics, clueFrame, 9, 0, 7, 9, 0,
						(screenWidth - 211) / 2 + 30 + 30 + 2, 67, 0);
			}
			if (checkFourth) {
				drawRegionTransformed(graphics, clueFrame, 9, 0, 7, 9, 0,
						(screenWidth - 211) / 2 + 30 + 30 + 2, 83, 0);
			}
			if (checkFifth) {
				drawRegionTransformed(graphics, clueFrame, 9, 0, 7, 9, 0,
						(screenWidth - 211) / 2 + 30 + 30 + 2, 99, 0);
			}
		}
		if (dialogOpen) {
			if (overlayImage == null) {
				overlayImage = loadImage("dati");
			}
			graphics.drawImage(overlayImage, (screenWidth - 212) / 2, 20, 0);
			drawRegionTransformed(graphics, overlayImage, 0, 0, 106, 157, 0,
					(screenWidth - 212) / 2 + 106, 20, 1);
			if (hintLines == null) {
				hintLines = splitLines("太棒了。下面开始推理挑战吧。"
						+ "每起案件只有3次推理机会，请仔细选择答案，祝你挑战成功。" + "\n5 键继续\n",
						screenWidth - 35, font);
			}
			cursorPos = drawTextLinesBlack(hintLines, 20, 30, cursorPos, 7,
					font);
		}
		if (inChallenge && (!active) && sceneId == 3) {
			drawDatiPage();
			if (deathReasonIndex == 0) {
				if (hintLines == null) {
					String text = "1.被害者的死亡原因" + "\n";
					text = text + "     1.大火致死" + "\n";
					text = text + "     2.灰尘窒息而死" + "\n";
					text = text + "     3.其他原因死亡" + "\n";
					hintLines = splitLines(text, screenWidth - 25, font);
				}
				cursorPos = drawTextLinesBlack(hintLines, 25, 25, cursorPos, 7,
						font);
				if (arrowImage == null) {
					arrowImage = loadImage("down");
				}
				// Arrow y is 25 plus one row per title line plus choiceCursor rows, with a row
				// being fontHeight + 2. For fontHeight 12 and choiceCursor 1: 25 + 14 + 14 = 53.
				drawRegionTransformed(graphics, arrowImage, 0, 0, 13, 12, 0,
						25, 25 + (fontHeight + 2) * 1
								+ (fontHeight + 2) * choiceCursor, 0);
			}
			if (deathReasonIndex == 1) {
				if (hintLines == null) {
					String text = "2.死者的被害时间" + "\n";
					text = text + "     1.火灾后" + "\n";
					text = text + "     2.火灾前" + "\n";
					text = text + "     3.警察听到楼梯声音之前" + "\n";
					hintLines = splitLines(text, screenWidth - 30, font);
				}
				cursorPos = drawTextLinesBlack(hintLines, 25, 25, cursorPos, 7,
						font);
				if (arrowImage == null) {
					arrowImage = loadImage("down");
				}
				drawRegionTransformed(graphics, arrowImage, 0, 0, 13, 12, 0,
						25, 25 + (fontHeight + 2) * 1
								+ (fontHeight + 2) * choiceCursor, 0);
			}
			if (deathReasonIndex == 2) {
				if (hintLines == null) {
					String text = "3.起火的原因" + "\n";
					text = text + "     1.抽烟引起" + "\n";
					text = text + "     2.死者引起" + "\n";
					text = text + "     3.生石灰和水引起" + "\n";
					hintLines = splitLines(text, screenWidth - 25, font);
				}
				cursorPos = drawTextLinesBlack(hintLines, 25, 25, cursorPos, 7,
						font);
				if (arrowImage == null) {
					arrowImage = loadImage("down");
				}
				drawRegionTransformed(graphics, arrowImage, 0, 0, 13, 12, 0,
						25, 25 + (fontHeight + 2) * 1
								+ (fontHeight + 2) * choiceCursor, 0);
			}
			if (deathReasonIndex == 3) {
				if (hintLines == null) {
					String text = "4.你认为有可能的凶手" + "\n" + "是谁" + "\n";
					text = text + "     1.酒吧老板" + "\n";
					text = text + "     2.律师的秘书" + "\n";
					text = text + "     3.幕后的黑手" + "\n";
					hintLines = splitLines(text, screenWidth - 30, font);
				}
				cursorPos = drawTextLinesBlack(hintLines, 25, 25, cursorPos, 7,
						font);
				if (arrowImage == null) {
					arrowImage = loadImage("down");
				}
				// The title of this question is split across two lines, so the arrow skips two
				// rows instead of one.
				drawRegionTransformed(graphics, arrowImage, 0, 0, 13, 12, 0,
						25, 25 + (fontHeight + 2) * 2
								+ (fontHeight + 2) * choiceCursor, 0);
			}
		}
		if (inChallenge && (!active) && sceneId == 4) {
			drawDatiPage();
			if (countBG == 0) {
				if (hintLines == null) {
					String text = "1.恐怖信上提示的日期是" + "\n";
					text = text + "     1.复活节那天" + "\n";
					text = text + "     2.星期天" + "\n";
					text = text + "     3.任何一天" + "\n";
					hintLines = splitLines(text, screenWidth - 30, font);
				}
				cursorPos = drawTextLinesBlack(hintLines, 25, 25, cursorPos, 7,
						font);
				if (arrowImage == null) {
					arrowImage = loadImage("down");
				}
				drawRegionTransformed(graphics, arrowImage, 0, 0, 13, 12, 0,
						25, 25 + (fontHeight + 2) * 1
								+ (fontHeight + 2) * choiceCursor, 0);
			}
			if (countBG == 1) {
				if (hintLines == null) {
					String text = "2.恐怖信上提示的时间是" + "\n";
					text = text + "     1.晚上12点" + "\n";
					text = text + "     2.下午6点" + "\n";
					text = text + "     3.中午12点" + "\n";
					hintLines = splitLines(text, screenWidth - 30, font);
				}
				cursorPos = drawTextLinesBlack(hintLines, 25, 25, cursorPos, 7,
						font);
				if (arrowImage == null) {
					arrowImage = loadImage("down");
				}
				drawRegionTransformed(graphics, arrowImage, 0, 0, 13, 12, 0,
						25, 25 + (fontHeight + 2) * 1
								+ (fontHeight + 2) * choiceCursor, 0);
			}
			if (countBG == 2) {
				if (hintLines == null) {
					String text = "3.恐怖信上提示的地" + "\n" + "点是" + "\n";
					text = text + "     1.泰格的家" + "\n";
					text = text + "     2.国王酒吧" + "\n";
					text = text + "     3.泰格的办公室" + "\n";
					hintLines = splitLines(text, screenWidth - 30, font);
				}
				cursorPos = drawTextLinesBlack(hintLines, 25, 25, cursorPos, 7,
						font);
				if (arrowImage == null) {
					arrowImage = loadImage("down");
				}
				// As for the two-line question in scene 3, this title takes two lines and the
				// arrow starts two rows down.
				drawRegionTransformed(graphics, arrowImage, 0, 0, 13, 12, 0,
						25, 25 + (fontHeight + 2) * 2
								+ (fontHeight + 2) * choiceCursor, 0);
			}
		}
	}

	private void updateOverlay() {
		if (soundOpen) {
			drawSoundSettings();
		}
	}

	private void updateExtras() {
		if (confirmOpen) {
			drawAboutScreen();
		}
	}

	private void updateIdle() {
		// The player frame only advances while neither busy4 nor busy3 is set.
		if (!busy4 && !busy3) {
			updatePlayerFrame();
		}
	}

	private void mapKeyToAction(int keyCode) {
		if (player == null) {
			return;
		}
		// Each direction matches either its mapped key or the number key (50, 52, 56, 54 are the
		// codes for 2, 4, 8, 6). Only one axis moves at a time: the other velocity is zeroed.
		if ((keyCode == keyUp) || (keyCode == 50)) {
			// keyState records the held direction as 0 down, 1 up, 2 left, 3 right. keyReleased
			// reads it to pick the standing frame.
			keyState = 1;
			player.velocityY = -5;
			player.velocityX = 0;
			return;
		}
		if ((keyCode == keyLeft) || (keyCode == 52)) {
			keyState = 2;
			player.velocityX = -5;
			player.velocityY = 0;
			return;
		}
		if ((keyCode == keyDown) || (keyCode == 56)) {
			keyState = 0;
			player.velocityY = 5;
			player.velocityX = 0;
			return;
		}
		if ((keyCode == keyRight) || (keyCode == 54)) {
			keyState = 3;
			player.velocityX = 5;
			player.velocityY = 0;
			return;
		}
	}

	public void keyReleased(int keyCode) {
		if (!paused2) {
			return;
		}
		if (player == null) {
			return;
		}
		// Releases only matter while paused2 is set and endState is 2. Otherwise the player keeps
		// its velocity.
		switch (endState) {
		case 2:
			// 松开方向键时停下并切换到对应朝向的站立帧
			if (keyState == 0) {
				keyState = -1;
				player.frame = 0;
			}
			if (keyState == 1) {
				keyState = -1;
				player.frame = 6;
			}
			if (keyState == 2) {
				keyState = -1;
				player.frame = 12;
			}
			if (keyState == 3) {
				keyState = 4;
				player.frame = 12;
			}
			player.velocityX = 0;
			player.velocityY = 0;
			break;
		default:
			break;
		}
	}

	public void run() {
		long start = 0L;
		long end = 0L;
		int count = 0;
		while (running) {
			long frameStart = System.currentTimeMillis();
			if (!paused) {
				// animTick2 drives every blink below, so it freezes while the about screen, sound
				// settings or busy3 is up. Blinking prompts stop there instead of carrying on
				// behind the overlay.
				if (!confirmOpen && !soundOpen && !busy3) {
					animTick2++;
				}
				if (animTick2 > 3000) {
					animTick2 = 0;
				}
				if (animTick > 2000) {
					animTick = 0;
				}
				repaint();
				serviceRepaints();
				if (endState == 0 && !confirmOpen && !soundOpen && !menuDrawn) {
					loadSound(0);
					playSound(0);
				}
				if (endState == 1 && subState == 0 && !confirmOpen && !soundOpen
						&& !menuDrawn) {
					loadSound(0);
					playSound(0);
				}
				// After frameCounter reaches 150 in scene 3, rooms 1, 2, 3 and 5 are refreshed
				// together. The counter is reset to 0 afterwards so this repeats only after
				// another 150.
				if (endState == 2 && sceneId == 3 && frameCounter >= 150) {
					refreshRoom(1);
					refreshRoom(2);
					refreshRoom(3);
					refreshRoom(5);
					if (!confirmOpen && !soundOpen && !busy3 && !menuDrawn) {
						loadSound(4);
						playSound(4);
					}
					frameCounter = 0;
				}
			}
			long frameEnd = System.currentTimeMillis();
			// 每帧约60毫秒
			try {
				// Frame pacing: sleep for whatever is left of a 60 ms budget, or not at all if
				// drawing already took longer. A 45 ms frame sleeps 15 ms, and a 70 ms frame
				// sleeps 0.
				Thread.sleep(60L - (frameEnd - frameStart) > 0L
						? 60L - (frameEnd - frameStart) : 0L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Image loadImage(String name) {
		try {
			// A name such as "dati" loads "/dati.png". Any failure, including a missing resource,
			// returns null instead of throwing.
			return Image.createImage("/" + name + ".png");
		} catch (Exception e) {
			return null;
		}
	}

	private void drawSplash() {
		if (null == splashImage) {
			splashImage = loadImage("sp");
		}
		if (null == flashImage) {
			flashImage = loadImage("flash");
		}
		splashTimer++;
		// splashTimer goes up before the test. Ticks 1-14 show the flash image, ticks 15-27 the
		// splash image, and tick 28 frees both images and moves on to the next endState.
		if (splashTimer < 15) {
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(flashImage,
					(screenWidth - flashImage.getWidth()) / 2,
					(screenHeight - flashImage.getHeight()) / 2, 0);
		} else if (splashTimer < 28) {
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(splashImage,
					(screenWidth - splashImage.getWidth()) / 2,
					(screenHeight - splashImage.getHeight()) / 2, 0);
		} else {
			splashTimer = 0;
			splashImage = null;
			flashImage = null;
			endState++;
		}
	}

	private void drawLogo() {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (bgImage == null) {
			bgImage = loadImage("LOGO");
		}
		if (anyKeyImage == null) {
			anyKeyImage = loadImage("anykey1");
		}
		// LOGO 左右两部分滑入
		if (logoOffsetX < screenWidth - 26) {
			logoOffsetX += 35;
			graphics.setClip(-80 + logoOffsetX, 0, screenWidth / 3, screenHeight);
			graphics.drawImage(bgImage, -80 + logoOffsetX - 58 - 22 - 60 - 20,
					(screenHeight - bgImage.getHeight()) / 2, 0);
			// setClip replaces the clip rather than narrowing it. The full-screen reset after each
			// strip keeps later drawing in the frame from being cut to that strip.
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setClip(screenWidth - logoOffsetX, 0, 80, screenHeight);
			graphics.drawImage(bgImage, screenWidth - logoOffsetX,
					(screenHeight - bgImage.getHeight()) / 2, 0);
			graphics.setClip(0, 0, screenWidth, screenHeight);
		} else {
			graphics.setClip(0, 0, 80, screenHeight);
			graphics.drawImage(bgImage, 0,
					(screenHeight - bgImage.getHeight()) / 2, 0);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setClip(screenWidth - 58 - 22, 0, 80, screenHeight);
			graphics.drawImage(bgImage, 0,
					(screenHeight - bgImage.getHeight()) / 2, 0);
			graphics.setClip(0, 0, screenWidth, screenHeight);
		}
		// 中间部分从上方落下
		if (logoOffsetX >= screenWidth - 26) {
			if (logoOffsetY < screenHeight - 28) {
				logoOffsetY += 50;
				graphics.setClip(80, -screenHeight + logoOffsetY, 80, screenHeight);
				graphics.drawImage(bgImage, 0, -screenHeight + logoOffsetY, 0);
				graphics.setClip(0, 0, screenWidth, screenHeight);
			} else {
				graphics.setClip(80, 0, 80, screenHeight);
				graphics.drawImage(bgImage, 0,
						(screenHeight - bgImage.getHeight()) / 2, 0);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				logoDone = true;
			}
			promptVisible = true;
		}
		if (logoDone) {
		}
		graphics.setColor(0, 0, 0);
		graphics.setFont(font);
		if ((animTick2 / 4) % 2 == 0 && promptVisible) {
			graphics.drawImage(anyKeyImage,
					(screenWidth - anyKeyImage.getWidth()) / 2, screenHeight - 30, 0);
		}
	}

	private void drawMenuItems() {
		for (int i = 0; i < 5; i++) {
			// 菜单项左右摆动
			if (menuItemOffsetX[i] < 2 * (i + 1) * 2 && counters[i] == 0) {
				if (menuFrame % 3 == 0) {
					menuItemOffsetX[i] += i + 1;
				}
			} else if (menuFrame % 3 == 0) {
				counters[i] = 1;
				menuItemOffsetX[i] -= i + 1;
				if (menuItemOffsetX[i] <= 0) {
					counters[i] = 0;
				}
			}
			drawRegionTransformed(graphics, menuItemImage, 0, 0, 115, 39, 0,
					(screenWidth - 115) / 2 + menuItemOffsetX[i] - (i + 1) * 2,
					68 + i * 36 + screenHeight - menuSlideY, 0);
			menuSprite.frame = i;
			menuSprite.x = (screenWidth - 70) / 2 + menuItemOffsetX[i] - (i + 1) * 2;
			menuSprite.y = 78 + i * 36 + screenHeight - menuSlideY;
			menuSprite.draw(graphics);
		}
	}

	private void drawMenu() {
		// subState picks the screen: 0 is the main menu, 1 about, 2 help and 3 sound settings.
		if (subState == 0) {
			if (menuLogoImage == null) {
				menuLogoImage = loadImage("LOGO");
			}
			graphics.drawImage(menuLogoImage,
					(screenWidth - menuLogoImage.getWidth()) / 2, 0, 0);
			if (counters == null) {
				counters = new int[] { 0, 0, 0, 0, 0 };
				menuItemOffsetX = new int[] { 0, 0, 0, 0, 0 };
			}
			if (menuPointerImage == null) {
				menuPointerImage = loadImage("yandou");
			}
			if (altImage == null) {
			}
			// menuDelay goes 0, 12, 24 over two frames before the slide starts. The rows then rise
			// 15 px per frame until menuSlideY is at least screenHeight.
			if (menuDelay < 16) {
				menuDelay += 12;
			} else if (menuSlideY < screenHeight) {
				menuSlideY += 15;
			}
			graphics.setColor(0, 0, 0);
			// Rows sit at 68 + 36 * i once menuSlideY equals screenHeight. Before that,
			// screenHeight - menuSlideY pushes them down from below the screen.
			graphics.fillRect(0, 68 + screenHeight - menuSlideY, screenWidth, 185);
			if (menuItemImage == null) {
				menuItemImage = loadImage("xzk");
			}
			for (int i = 0; i < 5; i++) {
				if (menuDelay >= 12 && menuSlideY < screenHeight) {
					drawRegionTransformed(graphics, menuItemImage, 0, 0, 115, 39, 0,
							(screenWidth - 115) / 2,
							68 + i * 36 + screenHeight - menuSlideY, 0);
				}
			}
			try {
				if (menuSprite == null) {
					// Each frames row is read as source x, y, width, height in the 70 px wide
					// strip. Frames 2 and 3 come from y 60 and 41, so the image order differs from
					// the menu order.
					menuSprite = new Sprite(loadImage("caidanzi"), 5);
					menuSprite.frames[0][0] = 0;
					menuSprite.frames[0][1] = 0;
					menuSprite.frames[0][2] = 70;
					menuSprite.frames[0][3] = 21;
					menuSprite.frames[1][0] = 0;
					menuSprite.frames[1][1] = 21;
					menuSprite.frames[1][2] = 70;
					menuSprite.frames[1][3] = 20;
					menuSprite.frames[2][0] = 0;
					menuSprite.frames[2][1] = 60;
					menuSprite.frames[2][2] = 70;
					menuSprite.frames[2][3] = 19;
					menuSprite.frames[3][0] = 0;
					menuSprite.frames[3][1] = 41;
					menuSprite.frames[3][2] = 70;
					menuSprite.frames[3][3] = 19;
					menuSprite.frames[4][0] = 0;
					menuSprite.frames[4][1] = 79;
					menuSprite.frames[4][2] = 70;
					menuSprite.frames[4][3] = 20;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			graphics.setFont(font);
			switch (menuIndex) {
			case 0:
				if (menuSlideY > screenHeight) {
					menuFrame++;
					drawMenuItems();
					// Pointer y is 74 + 36 * menuIndex, in line with the row at 68 + 36 * i. It is
					// drawn twice: with transform 1 at x 35, and as is at x 180.
					drawRegionTransformed(graphics, menuPointerImage, 0, 0, 19, 18, 0, 35, 74, 1);
					graphics.drawImage(menuPointerImage, 180, 74, 0);
				}
				break;
			case 1:
				if (menuSlideY > screenHeight) {
					menuFrame++;
					drawMenuItems();
					drawRegionTransformed(graphics, menuPointerImage, 0, 0, 19, 18, 0, 35, 110, 1);
					graphics.drawImage(menuPointerImage, 180, 110, 0);
				}
				break;
			case 2:
				if (menuSlideY > screenHeight) {
					menuFrame++;
					drawMenuItems();
					drawRegionTransformed(graphics, menuPointerImage, 0, 0, 19, 18, 0, 35, 146, 1);
					graphics.drawImage(menuPointerImage, 180, 146, 0);
				}
				break;
			case 3:
				if (menuSlideY > screenHeight) {
					menuFrame++;
					drawMenuItems();
					drawRegionTransformed(graphics, menuPointerImage, 0, 0, 19, 18, 0, 35, 182, 1);
					graphics.drawImage(menuPointerImage, 180, 182, 0);
				}
				break;
			case 4:
				if (menuSlideY > screenHeight) {
					menuFrame++;
					drawMenuItems();
					drawRegionTransformed(graphics, menuPointerImage, 0, 0, 19, 18, 0, 35, 218, 1);
					graphics.drawImage(menuPointerImage, 180, 218, 0);
				}
				break;
			default:
				break;
			}
			for (int i = 0; i < 5; i++) {
				if (menuSlideY < screenHeight) {
					menuSprite.frame = i;
					menuSprite.x = (screenWidth - 70) / 2 + menuItemOffsetX[i] - (i + 1) * 2;
					menuSprite.y = 78 + i * 36 + screenHeight - menuSlideY;
					menuSprite.draw(graphics);
				}
			}
		} else if (subState == 1) {
			drawAboutScreen();
		} else if (subState == 3) {
			drawSoundSettings();
		} else if (subState == 2) {
			drawHelpScreen();
		}
	}
}
