import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    // 画面宽度
    public static int screenWidth;
    private static int value;
	private static final Font menuFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private boolean paused = false;
	public Graphics graphics;
	public Player player;
	private int[] enemyHp;
	public int[] trapTimers;
	private int[] roomFlags;
	private int phase;
	private boolean talking;
	private String levelName = "";
	private int heroFrame;
	private boolean busy;
	private boolean trapFlag;
	public int mapSize;
	public int rounds;
	private int leverCount;
	private int leverState;
	private int switchCount;
	private int[] rewardCounts;
	private int crystalCount;
	public Image mapBuffer;
	private Image imgMoss;
	private Image imgVine;
	public Image imgBlink;
	/**
	 * Delay before dialogue text appears. Each call subtracts 30 while it is above 0, so 90 goes
	 * 60, 30, 0 and the text shows on the third call. Another state's box only gets this delay
	 * again if blinkTime is set back above 0 before that state starts.
	 */
	public int blinkTime = 90;
	private byte[] saveBytes;
	private String saveName;
	private int saveSlot;
	private String[] saveList;
	private int loadCount;
	public int loadFlag;
	private String slotName = "";
	private int bestScore;
	private int bestLevel;

	/**
	 * Draws the dialogue for the current scene each frame. The checks are independent ifs, so more
	 * than one state can draw in the same call. Most branches load a portrait into mapBuffer if it
	 * is null, count blinkTime down, draw the box, and once blinkTime reaches 0 show the line
	 * selected by loadFlag.
	 */
	private void updateDialogue(){
				if (imgVine == null) {
					imgVine = loadImage("headkuang");
				}
				if (imgBlink == null) {
					imgBlink = loadImage("yiwen");
				}
				if (loadCount == 0) {
					if (mapBuffer == null && (loadFlag == 3
							|| loadFlag == 4 || loadFlag == 8
							|| loadFlag == 12 || loadFlag == 14
							|| loadFlag == 17)) {
						// A portrait is picked by loadFlag only while mapBuffer is null. It then
						// stays for the following lines, so switching portraits mid-conversation
						// needs mapBuffer cleared.
						mapBuffer = loadImage("fems");
					}
					if (mapBuffer == null && (loadFlag == 0
							|| loadFlag == 1 || loadFlag == 2
							|| loadFlag == 5 || loadFlag == 6
							|| loadFlag == 9 || loadFlag == 10
							|| loadFlag == 11 || loadFlag == 13
							|| loadFlag == 15 || loadFlag == 16)) {
						mapBuffer = loadImage("tanzhang");
					}
					// Dialogue waits until rounds passes 50.
					if (rounds > 50) {
						if (this.blinkTime > 0) {
							this.blinkTime -= 30;
						}
						drawDialogBox();
					}
					if (rounds > 50 && blinkTime <= 0) {
						try {
							// The text is loaded only while saveBytes is null. Once any file is
							// cached, every later branch reuses the same saveList whatever file
							// name it passes, so saveBytes must be null before another text file
							// can load.
							if (saveBytes == null) {
								saveBytes = readResource("mapbin/r4diabin.bin",
										0);
								saveName = new String(saveBytes, "UTF-8");
								// Splits the file into lines that fit 10 pixels less than the
								// screen width in menuFont. loadFlag then indexes those lines
								// directly.
								saveList = splitText(saveName, menuFont, screenWidth - 10);
							}
						} catch (Exception e) {
							System.out.println(",,,");
						}
						showText(saveList[loadFlag]);
					}
				}
				if (loadCount > 0 && switchCount == 0) {
					if (leverCount == 0) {
						// Blink counter for the hint marker, paused while other states are active
						if (!trapFlag && !talking&&!paused) {
							// The counter advances only while no trap, talk or pause state is
							// active, so the marker's blink timing freezes during those states.
							saveSlot++;
						}
						// The counter wraps from 201 to 0. The marker shows only for values 61 to
						// 159, 99 of the 201 steps, so it blinks on for just under half the cycle.
						if (saveSlot > 200) {
							saveSlot = 0;
						}
						if (saveSlot > 60 && saveSlot < 160) {
							// A different marker is shown while the player stands near it
							if (player.x > 29 && player.x < 61
									&& player.y > 160 && player.y < 176) {
								drawRegionTransformed(
										graphics,
										imgMoss,
										0,
										0,
										14,
										12,
										0,
										48,
										156 + mapSize / 2 % 2, 1);
							} else {
								drawRegionTransformed(graphics, imgBlink, 0,
										0, 4, 9, 0, 49,
										158 + mapSize / 2 % 2,
										0);
							}
						}
					}
					if (leverCount == 1) {
						if (mapBuffer == null && (loadFlag == 0
								|| loadFlag == 1 || loadFlag == 5
								|| loadFlag == 8 || loadFlag == 11)) {
							mapBuffer = loadImage("fems");
						}
						if (mapBuffer == null && (loadFlag == 2
								|| loadFlag == 3 || loadFlag == 4
								|| loadFlag == 6 || loadFlag == 7
								|| loadFlag == 9 || loadFlag == 10)) {
							mapBuffer = loadImage("police");
						}
						if (this.blinkTime > 0) {
							this.blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							try {
								if (saveBytes == null) {
									saveBytes = readResource(
											"mapbin/r4jingcha.bin", 0);

									saveName = new String(saveBytes, "UTF-8");
									saveList = splitText(saveName, menuFont, screenWidth - 10);
								}
							} catch (Exception e) {
								System.out.println("错误");
							}
							showText(saveList[loadFlag]);
						}
					}
					if (leverCount == -2) {
						if (mapBuffer == null) {
							mapBuffer = loadImage("police");
						}
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							showText("当时的情况就是这样");
						}
					}
					if (roomFlags[1] == 1) {
						if (mapBuffer == null) {
							mapBuffer = loadImage("fems");
						}
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							// loadFlag values without a case show no text, but the box is still
							// drawn.
							switch (loadFlag) {
							case 0:
								showText("水管下面怎么有这么多白色粉末");
								break;
							case 1:
								showText("看上去好像石灰一样啊。");
								break;
							}
						}
					}
					if (roomFlags[1] == 3) {
						if (mapBuffer == null) {
							mapBuffer = loadImage("fems");
						}
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							showText("这么多白色粉末。");
						}
					}
					if (roomFlags[2] == 1) {
						if (mapBuffer == null) {
							mapBuffer = loadImage("fems");
						}
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							switch (loadFlag) {
							case 0:
								showText("这好像是个打火机啊...");
								break;
							case 1:
								showText("不过已经烧的面目全非了。");
								break;
							}
						}
					}
					if (roomFlags[3] == 1) {
						if (mapBuffer == null) {
							mapBuffer = loadImage("fems");
						}
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							showText("这怎么有个烟盒啊。");
						}
					}
					if (leverState == 1) {
						if (mapBuffer == null && (loadFlag == 0) || loadFlag == 1
								|| loadFlag == 2 || loadFlag == 4
								|| loadFlag == 5 || loadFlag == 6) {
							mapBuffer = loadImage("fems");
						}
						if (mapBuffer == null && (loadFlag == 3)) {
							mapBuffer = loadImage("tanzhang");
						}
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							try {
								if (saveBytes == null) {
									saveBytes = readResource(
											"mapbin/r4jingzi.bin", 0);

									saveName = new String(saveBytes, "UTF-8");
									saveList = splitText(saveName, menuFont, screenWidth - 10);
								}
							} catch (Exception e) {
								System.out.println("..");
							}
							showText(saveList[loadFlag]);
						}
					}
					if (trapTimers[10] == 1) {
						if (mapBuffer == null && (loadFlag == 0
								|| loadFlag == 1 || loadFlag == 4
								|| loadFlag == 5)) {
							mapBuffer = loadImage("fems");
						}
						if (mapBuffer == null && (loadFlag == 3
								|| loadFlag == 6)) {
							mapBuffer = loadImage("tanzhang");
						}
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							try {
								if (saveBytes == null) {
									saveBytes = readResource(
											"mapbin/r4yanhe.bin", 0);

									saveName = new String(saveBytes, "UTF-8");
									saveList = splitText(saveName, menuFont, screenWidth - 10);
								}
							} catch (Exception e) {
								System.out.println("错误");
							}
							showText(saveList[loadFlag]);
						}
					}
					// The wipe runs every call in this state, and the text follows only after
					// rounds passes 50.
					if (trapTimers[10] == -1) {
						drawWipe(4);
						if (rounds > 50) {
							if (mapBuffer == null && (loadFlag == 2
									|| loadFlag == 3 || loadFlag == 5)) {
								mapBuffer = loadImage("fems");
							}
							if (mapBuffer == null && (loadFlag == 0
									|| loadFlag == 1 || loadFlag == 4)) {
								mapBuffer = loadImage("tanzhang");
							}
							if (this.blinkTime > 0) {
								this.blinkTime -= 30;
							}
							drawDialogBox();
							if (blinkTime <= 0) {
								try {
									if (saveBytes == null) {
										saveBytes = readResource(
												"mapbin/r4siren.bin", 0);

										saveName = new String(saveBytes,
												"UTF-8");
										saveList = splitText(saveName, menuFont, screenWidth - 10);
									}
								} catch (Exception e) {
									
								}
								showText(saveList[loadFlag]);
							}
						}
					}
					if (trapTimers[11] == 1) {
						if (mapBuffer == null) {
							mapBuffer = loadImage("tanzhang");
						}
						if (this.blinkTime > 0) {
							this.blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							showText("你仔细查看现场吧");
						}
					}
				}
				if (loadCount > 0 && switchCount == 1) {
					if (rewardCounts[0] == 0) {
						if (mapBuffer == null && loadFlag == 2) {
							mapBuffer = loadImage("fems");
						}
						if (mapBuffer == null && (loadFlag == 0
								|| loadFlag == 1)) {
							mapBuffer = loadImage("tanzhang");
						}
						if (this.blinkTime > 0) {
							this.blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							switch (loadFlag) {
							case 0:
								showText("没想到啊，一个小小的行长。家里却能有这么");
								break;
							case 1:
								showText("多的财宝。");
								break;
							case 2:
								showText("权利和金钱是永远不分家的");
								break;
							}
						}
					}
					if (roomFlags[4] == 1) {

						if (mapBuffer == null) {
							mapBuffer = loadImage("fems");
						}
						if (this.blinkTime > 0) {
							this.blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							switch (loadFlag) {
							case 0:
								showText("保险箱打不开...");
								break;
							case 1:
								showText("从这张纸片上没发现密码");
								break;
							}
						}
					}
					if (roomFlags[5] == 1) {

						if (mapBuffer == null) {
							mapBuffer = loadImage("fems");
						}
						if (this.blinkTime > 0) {
							this.blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							try {
								if (saveBytes == null) {
									saveBytes = readResource("mapbin/r4mima.bin",
											0);

									saveName = new String(saveBytes, "UTF-8");
									saveList = splitText(saveName, menuFont, screenWidth - 10);
								}
							} catch (Exception e) {
								System.out.println("");
							}
							showText(saveList[loadFlag]);
						}
					}
					if (crystalCount == 1) {
						if (mapBuffer == null) {
							mapBuffer = loadImage("fems");
						}
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							showText("要输入三位密码");
						}
					}
					// No portrait is loaded here, so the box reuses whatever mapBuffer already
					// holds.
					if (crystalCount == -1) {
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							showText("不对，看来是我输入错了。");
						}
					}
					// blinkTime is not counted down in this state. The text appears only if an
					// earlier state already brought it to 0 or below.
					if (crystalCount == 2) {

						drawDialogBox();
						if (blinkTime <= 0) {
							showText("密码正确，打开了。");
						}
					}
					// Like state 2, this relies on blinkTime already being 0 or below.
					if (crystalCount == -2) {

						drawDialogBox();
						if (blinkTime <= 0) {
							showText("得到一个十字架。");
						}
					}
					if (rewardCounts[1] == 1) {
						if (mapBuffer == null) {
							mapBuffer = loadImage("tanzhang");
						}
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							showText("看来史密斯并不是个好官啊");
						}
					}
					if (rewardCounts[2] == 1) {
						if (mapBuffer == null) {
							mapBuffer = loadImage("police");
						}
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							showText("我头一次见过这么多珠宝");
						}
					}
					if (rewardCounts[3] == 1) {
						if (mapBuffer == null) {
							mapBuffer = loadImage("fems");
						}
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							showText("真是不少的珠宝啊");
						}
					}
					if (rewardCounts[4] == 1) {
						if (mapBuffer == null) {
							mapBuffer = loadImage("fems");
						}
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							switch (loadFlag) {
							case 0:
								showText("奇怪，这股凉风是从哪吹来的？");
								break;
							case 1:
								showText("好像附近还有什么秘密通道一样。");
								break;
							case 2:
								showText("我得仔细找找。");
								break;
							}
						}
					}
					if (rewardCounts[5] == 1) {
						if (mapBuffer == null && (loadFlag == 0
								|| loadFlag == 1)) {
							mapBuffer = loadImage("fems");
						}
						if (mapBuffer == null && (loadFlag == 2
								|| loadFlag == 3 || loadFlag == 4)) {
							mapBuffer = loadImage("tanzhang");
						}
						if (mapBuffer == null && (loadFlag == 6)) {
							mapBuffer = loadImage("police");
						}
						if (this.blinkTime > 0) {
							this.blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							try {
								if (saveBytes == null) {
									saveBytes = readResource("mapbin/r4midao.bin",
											0);

									saveName = new String(saveBytes, "UTF-8");
									saveList = splitText(saveName, menuFont, screenWidth - 10);
								}
							} catch (Exception e) {

							}
							showText(saveList[loadFlag]);
						}
					}
					if (rewardCounts[5] == -2) {
						if (mapBuffer == null && (loadFlag == 2
								|| loadFlag == 3)) {
							mapBuffer = loadImage("fems");
						}
						if (mapBuffer == null && (loadFlag == 0
								|| loadFlag == 1)) {
							mapBuffer = loadImage("tanzhang");
						}
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							switch (loadFlag) {
							case 0:
								showText("福尔摩斯先生，你真的认为这个通道里面有什");
								break;
							case 1:
								showText("么秘密吗。");
								break;
							case 2:
								showText("当然。可以说整个案子的关键可能就在这了。");
								break;
							case 3:
								showText("这条通道或许就是凶手出入的地方。");
								break;
							}
						}
					}
					if (rewardCounts[5] == -4) {
						if (mapBuffer == null && (loadFlag == 0
								|| loadFlag == 1 || loadFlag == 3
								|| loadFlag == 4)) {
							mapBuffer = loadImage("police");
						}
						if (mapBuffer == null && (loadFlag == 2)) {
							mapBuffer = loadImage("tanzhang");
						}
						if (mapBuffer == null && (loadFlag == 5)) {
							mapBuffer = loadImage("fems");
						}
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							switch (loadFlag) {
							case 0:
								showText("报告探长，密道里没有可疑的东西，不过密道");
								break;
							case 1:
								showText("通向酒吧老板家.");
								break;
							case 2:
								showText("什么？酒吧老板家你没搞错吧。");
								break;
							case 3:
								showText("没错，酒吧老板家和这里只隔个一条街.");
								break;
							case 4:
								showText("我去过那里。");
								break;
							case 5:
								showText("如果是这样，我想我明白一点了.");
								break;
							}
						}

					}
					if (rewardCounts[5] == -6) {
						if (mapBuffer == null) {
							mapBuffer = loadImage("fems");
						}
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
						if (blinkTime <= 0) {
							showText("真诡异的密道...");
						}
					}
				}
				if (slotName != "") {
					drawQuiz();
				}
				// Reasoning dialogue, indexed by enemyHp[3]
				if (bestScore == 1 && enemyHp[3] != -1) {
					if (mapBuffer == null && (enemyHp[3] == 0
							|| enemyHp[3] == 1 || enemyHp[3] == 6
							|| enemyHp[3] == 7 || enemyHp[3] == 10
							|| enemyHp[3] == 11 || enemyHp[3] == 15
							|| enemyHp[3] == 19 || enemyHp[3] == 22)) {
						mapBuffer = loadImage("tanzhang");
					}
					if (mapBuffer == null && (enemyHp[3] == 2
							|| enemyHp[3] == 3 || enemyHp[3] == 4
							|| enemyHp[3] == 8 || enemyHp[3] == 9
							|| enemyHp[3] == 12 || enemyHp[3] == 13
							|| enemyHp[3] == 16 || enemyHp[3] == 17
							|| enemyHp[3] == 20 || enemyHp[3] == 21
							|| enemyHp[3] == 23)) {
						mapBuffer = loadImage("fems");
					}
					if (enemyHp[3] >= 0) {
						if (blinkTime > 0) {
							blinkTime -= 30;
						}
						drawDialogBox();
					}
					if (blinkTime <= 0) {
						try {
							if (saveBytes == null) {
								saveBytes = readResource("mapbin/r4tuili.bin",
										0);

								saveName = new String(saveBytes, "UTF-8");
								saveList = splitText(saveName, menuFont, screenWidth - 10);
							}
						} catch (Exception e) {
							System.out.println("error");
						}
						// The line is chosen by enemyHp[3] rather than loadFlag.
						showText(saveList[enemyHp[3]]);
					}
				}

	}
	/**
	 * Draws the later scene's dialogue. This is a chain of states driven by trapTimers[12] to
	 * [14], each gated by rounds passing 50 after a wipe.
	 */
	private void updateLateScene() {
		// The opening dialogue runs only until trapTimers[12] leaves 0.
		if (rounds > 50 && trapTimers[12] == 0) {
			if (mapBuffer == null && (loadFlag == 0 || loadFlag == 1
					|| loadFlag == 2 || loadFlag == 5 || loadFlag == 6
					|| loadFlag == 9 || loadFlag == 10 || loadFlag == 11)) {
				mapBuffer = loadImage("tanzhang");
			}

			if (mapBuffer == null && (loadFlag == 3 || loadFlag == 4
					|| loadFlag == 7 || loadFlag == 8 || loadFlag == 14)) {
				mapBuffer = loadImage("fems");
			}
			if (mapBuffer == null && (loadFlag == 12 || loadFlag == 13)) {
				mapBuffer = loadImage("laoban");
			}
			if (this.blinkTime > 0) {
				this.blinkTime -= 30;
			}
			drawDialogBox();
			if (blinkTime <= 0) {
				try {
					if (saveBytes == null) {
						saveBytes = readResource("mapbin/r5kaibian.bin", 0);
						saveName = new String(saveBytes, "UTF-8");
						saveList = splitText(saveName, menuFont, screenWidth - 10);
					}
				} catch (Exception e) {
					System.out.println("错误");
				}
				showText(saveList[loadFlag]);
			}
		}
		// The wipe runs until rounds passes 50. Setting trapTimers[13] to 1 lets the next check
		// start its dialogue in this same call.
		if (trapTimers[12] == 1 && trapTimers[13] == 0) {
			drawWipe(4);
			if (rounds > 50) {
				trapTimers[13] = 1;
			}
		}
		// Portraits here are chosen from three images across loadFlag values up to 40. Values not
		// listed leave mapBuffer as it is.
		if (trapTimers[13] == 1) {
			if (mapBuffer == null && (loadFlag == 1 || loadFlag == 2
					|| loadFlag == 8 || loadFlag == 24 || loadFlag == 27
					|| loadFlag == 33)) {
				mapBuffer = loadImage("tanzhang");
			}
			if (mapBuffer == null && (loadFlag == 3 || loadFlag == 5
					|| loadFlag == 6 || loadFlag == 16 || loadFlag == 17
					|| loadFlag == 23 || loadFlag == 25 || loadFlag == 26
					|| loadFlag == 28 || loadFlag == 30 || loadFlag == 31
					|| loadFlag == 35 || loadFlag == 36 || loadFlag == 38)) {
				mapBuffer = loadImage("fems");
			}
			if (mapBuffer == null && (loadFlag == 0 || loadFlag == 4
					|| loadFlag == 9 || loadFlag == 10 || loadFlag == 11
					|| loadFlag == 20 || loadFlag == 21 || loadFlag == 22
					|| loadFlag == 29 || loadFlag == 34 || loadFlag == 37
					|| loadFlag == 40)) {
				mapBuffer = loadImage("laoban");
			}
			if (this.blinkTime > 0) {
				this.blinkTime -= 30;
			}
			drawDialogBox();
			if (blinkTime <= 0) {
				try {
					if (saveBytes == null) {
						saveBytes = readResource("mapbin/r5yugaohan.bin", 0);
						saveName = new String(saveBytes, "UTF-8");
						saveList = splitText(saveName, menuFont, screenWidth - 10);
					}
				} catch (Exception e) {
					System.out.println("错误");
				}
				showText(saveList[loadFlag]);
			}
		}
		// The wipe runs until rounds passes 50, then trapTimers[13] becomes -2, which stops the
		// wipe.
		if (trapTimers[13] == -1) {
			drawWipe(4);
			if (rounds > 50) {
				trapTimers[13] = -2;
			}
		}
		// Because the test is <= -1, it matches both -1 and -2. While trapTimers[13] is still -1,
		// this dialogue draws during the same call as the wipe.
		if (trapTimers[13] <= -1 && trapTimers[14] == 0) {
			if (mapBuffer == null && (loadFlag == 0 || loadFlag == 3
					|| loadFlag == 7 || loadFlag == 10)) {
				mapBuffer = loadImage("tanzhang");
			}
			if (mapBuffer == null && (loadFlag == 1 || loadFlag == 2
					|| loadFlag == 4 || loadFlag == 5 || loadFlag == 8
					|| loadFlag == 9)) {
				mapBuffer = loadImage("fems");
			}
			if (this.blinkTime > 0) {
				this.blinkTime -= 30;
			}
			drawDialogBox();
			if (blinkTime <= 0) {
				try {
					if (saveBytes == null) {
						saveBytes = readResource("mapbin/r5kai.bin", 0);
						saveName = new String(saveBytes, "UTF-8");
						saveList = splitText(saveName, menuFont, screenWidth - 10);
					}
				} catch (Exception e) {
					System.out.println("error");
				}
				showText(saveList[loadFlag]);
			}
		}
		if (trapTimers[14] == 1) {
			// The level name is cleared before the wipe starts.
			levelName = "";
			drawWipe(4);
			// mapBuffer is cleared when moving to state 2, so that state's "fems" portrait loads
			// instead of keeping the previous one.
			if (rounds > 50) {
				trapTimers[14] = 2;
				mapBuffer = null;
			}
		}
		if (trapTimers[14] == 2) {
			if (mapBuffer == null) {
				mapBuffer = loadImage("fems");
			}
			if (this.blinkTime > 0) {
				this.blinkTime -= 30;
			}
			drawDialogBox();
			if (blinkTime <= 0) {
				try {
					if (saveBytes == null) {
						saveBytes = readResource("mapbin/r5yugao.bin", 0);
						saveName = new String(saveBytes, "UTF-8");
						saveList = splitText(saveName, menuFont, screenWidth - 10);
					}
				} catch (Exception e) {
					System.out.println("error");
				}
				showText(saveList[loadFlag]);
			}
		}
		if (slotName != "") {
			drawQuiz();
		}
		// Reasoning dialogue, indexed by enemyHp[4]
		if (bestLevel == 1 && enemyHp[4] != -1) {
			if (mapBuffer == null) {
				mapBuffer = loadImage("fems");
			}
			// Only non-negative indices count down blinkTime and draw the box.
			if (enemyHp[4] >= 0) {
				if (this.blinkTime > 0) {
					this.blinkTime -= 30;
				}
				drawDialogBox();
			}
			if (blinkTime <= 0) {
				try {
					if (saveBytes == null) {
						saveBytes = readResource("mapbin/r5tuili.bin", 0);
						saveName = new String(saveBytes, "UTF-8");
						saveList = splitText(saveName, menuFont, screenWidth - 10);
					}
				} catch (Exception e) {
					System.out.println("error");
				}
				showText(saveList[enemyHp[4]]);
			}
		}

	}
}
