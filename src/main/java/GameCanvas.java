import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	public static int screenWidth, screenHeight;

	// UI布局
	private static int menuSpacing;

	// 按键码
	private static int keyUp, keyDown, keyLeft, keyRight, keyConfirm;
	private static int keyInfer; // 左软键
	private static int keyBack; // 右软键

	// 菜单属性
	private static final byte stateSplash = 0;
	private static final byte stateMenu = 1;
	private static final byte stateHelp = 3, stateGame = 2;
	private static final byte stateOver = 4;

	public static final int optionStart = 0;
	public static final int MODE_COUNT = 2;
	public static final int optionHelp = 3;
	public static final int optionExit = 1;
	public static int currentLevel = 0;
	private static final int defaultIndex = 0;

	// 字体与菜单
	private static final Font menuFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public int fontHeight = menuFont.getHeight();

	/**
	 * This is the width of one CJK character in the menu font.
	 */
	public int charWidth = menuFont.stringWidth("中");
	private int menuIndex = defaultIndex;
	private Image splashImage, flashImage, backgroundImage;
	private Thread gameThread;
	private boolean paused;
	private String[] hintLines;
	public byte state;
	public int menuPhase;
	public int subMenuState;
	public int scrollOffset2;
	public static boolean canvasReady = false;
	private boolean busy3 = false;
	public Graphics graphics;
	public static boolean running = true;

	private MidiPlayer musicTitleA, musicTitleB, musicGameA, musicGameB, hud;
	private MidiPlayer musicOverB;

	private IntroScene engine;
	public int startLives;

	public Sprite player;

	private int[] bonusCounts;
	private int[] itemIds;
	private int[] pendingTalk;
	private Sprite[] itemsRoom0;
	private Sprite[] itemsRoom1;
	private Sprite[] itemsRoom2;
	private Sprite[] items;
	private Sprite[] itemsRoom4;
	private int roomIndex;
	private Sprite focusSprite;
	private String actionMessage;
	private String detailText;
	private String statusText;
	private boolean busy4;
	public boolean canUseItems;
	private Image cachedBgImage;
	private Image pre1Image;
	private boolean introDone;
	private byte fadeLevel2;
	private int initG, initF;
	private boolean introActive;
	// hideNotify 后置位，显示“5 键继续”并等待 5 键
	private boolean menuDrawn;
	public int[] flags;
	public static int[] stageLocks;
	private int[] keyBuffer;
	private int[] stepCounts;
	private int[] flags2;
	private int[] mapTiles;
	private Image soundImage;
	private boolean flag;
	private int phase;
	private boolean finished;
	private Image promptImage;
	private int scrollXOffset;
	private boolean flashFlag;
	private boolean inDialog;
	private int dialogStep;
	private int dialogLine;
	private boolean dialogOpen;
	private boolean choiceOpen;
	private int choiceCount = 2;
	private boolean hintVisible;
	private int pauseCursor;
	private int stageIndex;
	private boolean stageCleared;
	private boolean flagC;
	private String inputText = "";
	private int inputLength;
	private String answerText = "";
	private int moveCount;
	private int turnCount;
	private int hitCount;
	private int missCount;
	private boolean cardFlipped;
	private boolean cardMatched;
	private Image cardImageA;
	private Image cardImageB;
	private Image manualPage4;
	private int cardIndex;
	private int cardCount;
	private int heroDir;
	private int moveTick;
	private int moveDelay;
	private int deathReasonIndex;
	private int deathCount;
	private int idleTick;
	private boolean codeAccepted;
	private int codeCursor;
	private Image lockImage;
	private int lockX;
	private int lockY;
	private Image keyImage;
	private boolean keyTaken;
	private Image noteImage;
	private boolean noteRead;
	private boolean noteShown;
	private int keyState;
	public int stepTotal;
	private int drawerIndex;
	private Image bgImage;
	private int introFrame;
	private int introTimer;
	private boolean introSkipped;
	private boolean introFlag;
	private Image anyKeyImage;
	private Image[] introFrames;
	private Image menuBgImage;
	private Image menuTitleImage;
	private Sprite menuCursor;
	private int[] menuOffsets;
	private int menuSlideY;
	private int menuSlideSpeed;
	private Image helpImage;
	private Image aboutImage;
	private int helpPage;
	private int[] helpOffsets;
	private Image arrowImage;

	public int resultCode;

	private String caption = "你落入了一个女孩子的房间，利用房间中";
	public Image imgFloor;

	private Image cellImage;
	private int scrollOffset;
	public int selectedItem;

	public int lineDoneCount;
	public int mapRows;

	public int mapCols;

	public int[] mapData;

	public boolean pageDone = true;

	public int hintCount;
	private int textY;
	private Image cornerImage;

	private int inventorySize;
	private Image itemImage;
	private Image itemSelImage;
	private Image boxImage;
	private Image frameTopImage;
	private Image frameBottomImage;
	private Image buttonImage;

	public static boolean debugMode;
	public Image imgBullet;
	public static int frameCounter;
	public int animStep;

	public Image imgStar;

	public boolean showHelp;
	private int blinkCount;
	public static boolean gameOver;
	public Image gameOverImage;
	public int percent;
	public int score;
	private int livesLeft;
	private Sprite pointerSprite;
	private Image pointerImage;
	private int menuSelection = 1;
	private Image potionImage;
	private int potionCount;
	private boolean potionUsed;
	private boolean potionReady;
	private int hintTimer;
	private Image roomImage;
	private Image roomImageLow;
	private int roomX;
	private int roomY;
	private Image imgPillar;
	private Image doorImage;
	private Image waterImage;
	private Image curtainImage;
	private int curtainY;
	private int doorState;
	private Image toolImage;
	private int mode;
	private int scrollY;
	private int stepCount;
	private int[] roomFlags;
	private Image cursorImage2;
	private Image shelfImage;
	private int blockedFlag;
	private int codeDigit1, codeDigit2, codeDigit3;

	public int alarmLevel;
	public int mpMax;
	public int hpCur;
	private int shakeX;
	private int shakeY;
	private int shakeDir = 1;
	private Image background;
	public Image hintImage;
	public int[][] hitAreas;
	private Image wallImage;
	private Image bgImage2;
	private Image overlayImage2;
	private Image lampImage;
	private Image cloudImage;
	private Image cacheImageC;
	private Image moonImage;
	private int moveCounter;
	private Image cachedImage1;
	private Image cachedImage2;
	private int choiceIndex;
	private int keyIndexA = -1;
	private int keyIndexB = -1;
	private int keyIndexC = -1;
	private int[][] digitRects;
	private Image cachedImage3;
	private Sprite cursorSprite;
	private Image frameImage;
	private boolean animating = true;
	public Image questionImage;
	public int dialogDelay = 90;
	private int charIndex;
	private int charLimit;
	private int saveCount;
	private int chapter;
	private byte[] saveData;

	private String saveName;

	private int busyState;
	private int loadVersion;
	private int manualRow;
	private String[] gameOverLines;
	private int manualPage;
	public int pageCount;
	public int lineCount;
	public int revealCount;
	private boolean fadingOut;
	private int confirmTimer;

	private boolean loadFlag;
	private int answerStage;
	private int answerTries;
	private int answerSlot1 = -1;
	private int answerSlot2 = -1;
	private int answerSlot3 = -1;
	private int answerSlot4 = -1;
	private String answerCode = "";
	private int failCount;
	private int clearFlag;
	private int clearTime;
	private int reasoningStage;
	private int quizState;
	private int deathTotal;
	private int penaltyIndex;
	public int penaltyA;
	public int penaltyB;
	public int penaltyC;
	public int failCount2;
	public int penaltyE;
	public int penaltyF;
	private boolean shaking;
	private int shakeTimer;
	private boolean endingShown;
	private boolean endingReached;
	private boolean checkFirst, checkSecond, checkThird, checkFourth,
			checkFifth;
	private Image endingImage;
	private int endingStep;
	private Image endingBgImage;

	private int[] hintOffsets;

	public GameCanvas() {
		try {
			// 设为全屏模式
			setFullScreenMode(true);

			// The layout works from this fixed 240x320 size, not from the size the device reports.
			screenWidth = 240;
			screenHeight = 320;
			menuSpacing = 8;

			// 动态获取方向键和确认键的键码
			keyUp = getKeyCode(UP);
			keyDown = getKeyCode(DOWN);
			keyLeft = getKeyCode(LEFT);
			keyRight = getKeyCode(RIGHT);

			keyConfirm = getKeyCode(FIRE);// 中心确认键码

			// Soft-key codes are hard-coded because MIDP defines no game action for them. Devices
			// that use other codes will not see these keys.
			keyInfer = -6;// 左软键
			keyBack = -7; // 右软键

			initFields();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initFields() {
		// -2 makes the first paint draw the splash. paint also handles the states -1, 0, 1 and 2.
		state = -2;

		menuPhase = 0;

		subMenuState = 0;

		scrollOffset2 = 0;

		running = true;
		paused = false;

		// The game loop starts as soon as the canvas is built, before it is shown.
		startThread();
	}

	protected void hideNotify() {
		// Indices 0..5 cover all six players, so nothing keeps playing while the canvas is hidden.
		// menuDrawn then makes paint show the prompt.
		for (int i = 0; i <= 5; i++) {
			soundTrack(i);
		}
		menuDrawn = true;
	}

	private void drawPausePrompt() {
		if (menuDrawn) {
			graphics.setColor(0, 0, 0);
			// A black band about one font line high sits just above the vertical centre, with the
			// text centred across it.
			graphics.fillRect(0, screenHeight / 2 - fontHeight, screenWidth,
					fontHeight + 10);
			graphics.setColor(255, 255, 255);
			graphics.setFont(menuFont);
			graphics.drawString("5 键继续",
					screenWidth / 2 - menuFont.stringWidth("5 键继续") / 2,
					screenHeight / 2 - fontHeight + 5, 0);
		}
	}

	private void initHero() {
		try {
			if (this.player == null) {
				// 18 frames are laid out as 3 rows of 6, at y 0, 41 and 82 and x 0, 14, 28, 42, 56
				// and 70. Each frame is 14x41, except the last column, which is 15 wide.
				this.player = new Sprite(loadImage("hero"), 18);

				this.player.frameRects[0][0] = 0;
				this.player.frameRects[0][1] = 0;
				this.player.frameRects[0][2] = 14;
				this.player.frameRects[0][3] = 41;

				this.player.frameRects[1][0] = 14;
				this.player.frameRects[1][1] = 0;
				this.player.frameRects[1][2] = 14;
				this.player.frameRects[1][3] = 41;

				this.player.frameRects[2][0] = 28;
				this.player.frameRects[2][1] = 0;
				this.player.frameRects[2][2] = 14;
				this.player.frameRects[2][3] = 41;

				this.player.frameRects[3][0] = 42;
				this.player.frameRects[3][1] = 0;
				this.player.frameRects[3][2] = 14;
				this.player.frameRects[3][3] = 41;

				this.player.frameRects[4][0] = 56;
				this.player.frameRects[4][1] = 0;
				this.player.frameRects[4][2] = 14;
				this.player.frameRects[4][3] = 41;

				this.player.frameRects[5][0] = 70;
				this.player.frameRects[5][1] = 0;
				this.player.frameRects[5][2] = 15;
				this.player.frameRects[5][3] = 41;

				this.player.frameRects[6][0] = 0;
				this.player.frameRects[6][1] = 41;
				this.player.frameRects[6][2] = 14;
				this.player.frameRects[6][3] = 41;

				this.player.frameRects[7][0] = 14;
				this.player.frameRects[7][1] = 41;
				this.player.frameRects[7][2] = 14;
				this.player.frameRects[7][3] = 41;

				this.player.frameRects[8][0] = 28;
				this.player.frameRects[8][1] = 41;
				this.player.frameRects[8][2] = 14;
				this.player.frameRects[8][3] = 41;

				this.player.frameRects[9][0] = 42;
				this.player.frameRects[9][1] = 41;
				this.player.frameRects[9][2] = 14;
				this.player.frameRects[9][3] = 41;

				this.player.frameRects[10][0] = 56;
				this.player.frameRects[10][1] = 41;
				this.player.frameRects[10][2] = 14;
				this.player.frameRects[10][3] = 41;

				this.player.frameRects[11][0] = 70;
				this.player.frameRects[11][1] = 41;
				this.player.frameRects[11][2] = 15;
				this.player.frameRects[11][3] = 41;

				this.player.frameRects[12][0] = 0;
				this.player.frameRects[12][1] = 82;
				this.player.frameRects[12][2] = 14;
				this.player.frameRects[12][3] = 41;

				this.player.frameRects[13][0] = 14;
				this.player.frameRects[13][1] = 82;
				this.player.frameRects[13][2] = 14;
				this.player.frameRects[13][3] = 41;

				this.player.frameRects[14][0] = 28;
				this.player.frameRects[14][1] = 82;
				this.player.frameRects[14][2] = 14;
				this.player.frameRects[14][3] = 41;

				this.player.frameRects[15][0] = 42;
				this.player.frameRects[15][1] = 82;
				this.player.frameRects[15][2] = 14;
				this.player.frameRects[15][3] = 41;

				this.player.frameRects[16][0] = 56;
				this.player.frameRects[16][1] = 82;
				this.player.frameRects[16][2] = 14;
				this.player.frameRects[16][3] = 41;

				this.player.frameRects[17][0] = 70;
				this.player.frameRects[17][1] = 82;
				this.player.frameRects[17][2] = 15;
				this.player.frameRects[17][3] = 41;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The position is set outside the null check, so a reused hero also starts at (80,110).
		player.posX = 80;
		player.posY = 110;

	}

	private void startGame() {
		initHero();

		this.paused = false;
		this.menuPhase = 0;
		busy3 = false;
		keyState = -1;
		startLives = 3;
		introActive = false;
		gameOver = false;
		moveCounter = 0;

		keyIndexA = -1;
		keyIndexB = -1;
		keyIndexC = -1;
		blockedFlag = 0;
		codeDigit1 = -1;
		codeDigit2 = -1;
		codeDigit3 = -1;
		// This copies startLives, so it must come after startLives is set to 3.
		livesLeft = startLives;
		stageIndex = 0;
		pauseCursor = 0;
		// Every per-game array is reallocated here, so state left from an earlier game never
		// carries over.
		this.bonusCounts = new int[7];
		this.itemIds = new int[20];
		this.itemsRoom0 = new Sprite[20];
		this.itemsRoom1 = new Sprite[6];
		this.itemsRoom2 = new Sprite[6];
		this.items = new Sprite[6];
		this.itemsRoom4 = new Sprite[9];
		// 12 / 2 gives 6 slots.
		this.keyBuffer = new int[12 / 2];
		this.stepCounts = new int[12 / 2];
		this.flags2 = new int[6];
		this.mapTiles = new int[9];
		this.flags = new int[25];
		this.pendingTalk = new int[10];
		this.roomFlags = new int[6];
		stageLocks = new int[7];
		this.hintOffsets = new int[45];
		this.actionMessage = "";
		this.detailText = "";
		this.statusText = "";
		currentLevel = 0;
		this.busy4 = false;
		this.introDone = false;
		debugMode = true;
		this.fadeLevel2 = 0;
		this.canUseItems = false;
		// With the fixed height this is 320 - 10 = 310.
		this.textY = screenHeight - 10;
		this.resultCode = 0;

		try {
			// The scene is built once and kept across games. A failure here is silently ignored
			// and leaves engine null.
			if (this.engine == null) {
				this.engine = new IntroScene();

			}
		} catch (Exception e) {
		}
	}

	public void startThread() {
		// The null check keeps repeated calls from starting a second loop thread.
		if (null == gameThread) {
			gameThread = new Thread(this);
			gameThread.start();
		}

	}

	public void loadTrack(int index) {
		try {
			// Players are created lazily and only while music is on. A second call for the same
			// index reuses the existing player.
			if (MidiPlayer.musicEnabled) {
				switch (index) {
				// Indices 0 and 1 both load "music1", 2 and 3 load "music2", and 4 and 5 load
				// "music4". Each index holds its own separate player instance.
				case 0:
					if (musicTitleA == null) {
						musicTitleA = new MidiPlayer("music1");

					}
					break;
				case 1:
					if (musicTitleB == null) {
						musicTitleB = new MidiPlayer("music1");

					}
					break;
				case 2:
					if (musicGameA == null) {
						musicGameA = new MidiPlayer("music2");

						break;
					}
					break;
				case 3:
					if (musicGameB == null) {
						musicGameB = new MidiPlayer("music2");

					}
					break;
				case 4:
					if (hud == null) {
						hud = new MidiPlayer("music4");

					}
					break;
				case 5:
					if (musicOverB == null) {
						musicOverB = new MidiPlayer("music4");
					}
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This does nothing for an index whose player has not been created by loadTrack, or while
	 * music is off.
	 */
	public void playTrack(int index) {
		try {
			switch (index) {
			case 0:
				if (musicTitleA != null && MidiPlayer.musicEnabled) {
					musicTitleA.play();

				}
				break;
			case 1:
				if (musicTitleB != null && MidiPlayer.musicEnabled) {
					musicTitleB.play();

				}
				break;
			case 2:
				if (musicGameA != null && MidiPlayer.musicEnabled) {
					musicGameA.play();

				}
				break;
			case 3:
				if (musicGameB != null && MidiPlayer.musicEnabled) {
					musicGameB.play();

				}
				break;
			case 4:
				if (hud != null && MidiPlayer.musicEnabled) {
					hud.play();

				}
				break;
			case 5:
				if (musicOverB != null && MidiPlayer.musicEnabled) {
					musicOverB.play();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void releaseTrack(int index) {
		// This acts only when music is switched off. soundTrack releases a player no matter what
		// the setting is.
		if (!MidiPlayer.musicEnabled) {
			switch (index) {
			case 0:
				if (musicTitleA != null) {
					musicTitleA.release();
					musicTitleA = null;
				}
				break;
			case 1:
				if (musicTitleB != null) {
					musicTitleB.release();
					musicTitleB = null;
				}
				break;
			case 2:
				if (musicGameA != null) {
					musicGameA.release();
					musicGameA = null;
				}
				break;
			case 3:
				if (musicGameB != null) {
					musicGameB.release();
					musicGameB = null;
				}
				break;
			case 4:
				if (hud != null) {
					hud.release();
					hud = null;
				}
				break;
			case 5:
				if (musicOverB != null) {
					musicOverB.release();
					musicOverB = null;
				}
				break;
			}

		}
	}

	/**
	 * This releases and nulls one player unconditionally. Indices outside 0..5 do nothing.
	 */
	public void soundTrack(int index) {
		switch (index) {
		case 0:
			if (musicTitleA != null) {
				musicTitleA.release();
				musicTitleA = null;
			}
			break;

		case 1:
			if (musicTitleB != null) {
				musicTitleB.release();
				musicTitleB = null;
			}
			break;

		case 2:
			if (musicGameA != null) {
				musicGameA.release();
				musicGameA = null;
			}
			break;
		case 3:
			if (musicGameB != null) {
				musicGameB.release();
				musicGameB = null;
			}
			break;
		case 4:
			if (hud != null) {
				hud.release();
				hud = null;
			}
			break;
		case 5:
			if (musicOverB != null) {
				musicOverB.release();
				musicOverB = null;
			}
			break;
		}
	}

	/**
	 * This drops the references to per-game images and objects, releases all six players, and then
	 * asks for a collection.
	 */
	public void resetState() {
		this.menuDrawn = false;
		this.itemsRoom0 = null;
		moveCount = 0;
		turnCount = 0;
		hitCount = 0;
		missCount = 0;
		this.itemsRoom1 = null;
		this.itemsRoom2 = null;
		this.items = null;
		this.itemsRoom4 = null;
		this.initG = 0;
		this.initF = 0;
		alarmLevel = 0;
		cardCount = 0;
		hpCur = 0;
		loadVersion = 0;
		manualRow = 0;
		manualPage = 0;
		pageCount = 0;
		lineCount = 0;
		blinkCount = 0;
		score = 0;
		mpMax = 0;
		roomX = 0;
		roomY = 0;
		cachedBgImage = null;
		pre1Image = null;
		mapData = null;
		hintCount = 0;
		pageDone = true;
		selectedItem = 0;
		animating = true;
		animStep = 0;
		background = null;
		// clearBackground runs before player is nulled.
		clearBackground();
		player = null;
		hintLines = null;
		fadingOut = false;
		confirmTimer = 0;
		hintImage = null;
		revealCount = 0;
		stageLocks = null;
		dialogStep = 0;
		charIndex = 0;
		charLimit = 0;
		saveCount = 0;
		chapter = 0;
		saveData = null;
		gameOverLines = null;
		failCount = 0;
		penaltyA = 0;
		clearFlag = 0;
		penaltyB = 0;
		clearTime = 0;
		penaltyC = 0;
		reasoningStage = 0;
		failCount2 = 0;
		quizState = 0;
		penaltyE = 0;
		deathTotal = 0;
		penaltyF = 0;
		heroDir = 0;
		moveTick = 0;
		moveDelay = 0;
		deathReasonIndex = 0;
		deathCount = 0;
		idleTick = 0;
		cachedImage1 = null;
		cursorSprite = null;
		cachedImage3 = null;
		cachedImage2 = null;
		digitRects = (int[][]) null;
		bgImage2 = null;
		overlayImage2 = null;
		cacheImageC = null;
		roomImage = null;
		roomImageLow = null;
		imgPillar = null;
		doorImage = null;
		waterImage = null;
		curtainImage = null;
		toolImage = null;
		mode = 0;
		doorState = 0;
		stepCount = 0;
		cursorImage2 = null;
		shelfImage = null;
		scrollY = 0;

		for (int i = 0; i <= 5; i++) {
			soundTrack(i);
		}

		System.gc();
	}

	public void paint(Graphics graphics) {
		this.graphics = graphics;
		try {
			switch (state) {
			case -2:
				drawSplash();
				break;
			case -1:
				drawSoundLogo();
				break;
			case 0:
				drawLogo();
				drawPausePrompt();
				break;
			case 1:
				drawMenu2();
				drawPausePrompt();
				break;
			case 2:
				drawGameScene();
				drawPausePrompt();
				break;
			}
			// This is set only when the frame drew without an exception.
			canvasReady = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A collection is requested after every frame.
		System.gc();
	}

	private void drawSoundLogo() {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (soundImage == null) {
			soundImage = loadImage("isound");
		}

		graphics.setClip((screenWidth - 117) / 2,
				(screenHeight - 29) / 2 - 30, 117, 29);
		graphics.drawImage(soundImage, (screenWidth - 117) / 2,
				(screenHeight - 29) / 2 - 30, 0);

		// Each reset of the clip keeps the next draw, and later painting, from being cut to the
		// previous piece.
		graphics.setClip(0, 0, screenWidth, screenHeight);

		graphics.setClip(6, screenHeight - 30, 18, 29);
		// soundImage is used as a strip. With the origin at -111 and the clip at x 6..23, this
		// shows columns 117..134 of the strip in the bottom-left corner.
		graphics.drawImage(soundImage, -111, screenHeight - 30, 0);
		graphics.setClip(0, 0, screenWidth, screenHeight);

		graphics.setClip(screenWidth - 18 - 6, screenHeight - 30, 18, 29);
		// The origin is 240 - 135 = 81 and the clip is at x 216..233, so columns 135..152 show in
		// the bottom-right corner. The strip must be at least 153 pixels wide.
		graphics.drawImage(soundImage, screenWidth - 18 - 6 - 111 - 24,
				screenHeight - 30, 0);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	private void handleTitleKey(int key) {
		if (key == keyConfirm || key == keyInfer) {
			// The choice made on this screen sets MidiPlayer.musicEnabled, which gates every later
			// loadTrack and playTrack.
			MidiPlayer.musicEnabled = true;

			state = 0;
			soundImage = null;// 释放启动板图片

		} else if (key == keyBack) {
			MidiPlayer.musicEnabled = false;

			soundImage = null;// 释放启动板图片

			state = 0;
		}

	}

	public void keyPressed(int keyCode) {
		try {
			// Keys are dropped until paint has finished without throwing, and again after a new
			// game is started, because that sets canvasReady to false.
			if (canvasReady) {
				switch (state) {
				case -1:
					handleTitleKey(keyCode);

					break;

				case 0:
					// While menuDrawn is set, only key code 53 (KEY_NUM5) is taken, and it only
					// clears the flag. Every other key is ignored until then.
					if (!this.menuDrawn) {
						handleIntroKey(keyCode);
						break;
					}
					if (keyCode == 53) {
						this.menuDrawn = false;
					}

					break;

				case 1:
					if (!this.menuDrawn) {
						// Menu keys are accepted only once menuSlideY has moved past screenHeight.
						// Earlier presses are dropped.
						if ((menuSlideY > screenHeight)) {
							handleMenuKey(keyCode);
							break;
						}
						break;
					}
					if (keyCode == 53) {
						this.menuDrawn = false;
					}
					break;

				case 2:
					if (!this.menuDrawn) {
						handleKey(keyCode);
						break;
					}
					if (keyCode == 53) {
						this.menuDrawn = false;
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleIntroKey(int key) {
		if (introFlag) {
			this.bgImage = null;
			anyKeyImage = null;
			introFrames = null;

			state = 1;
		}

	}

	private void handleMenuKey(int key) {
		// 上下逻辑
		if (key == keyUp || key == Canvas.KEY_NUM2) {
			if (subMenuState == 2 || subMenuState == 1) {
				// The scroll offset is not bounded here.
				scrollOffset2--;

			} else if (subMenuState == 3) {
				// In the settings submenu, up and down both just toggle music.
				MidiPlayer.musicEnabled = !MidiPlayer.musicEnabled;

			} else if (subMenuState == 0) {
				// The menu has 5 entries, indices 0..4, and wraps in both directions. Up from 0
				// goes to 4, and down from 4 goes to 0.
				menuIndex--;
				if (menuIndex < 0)
					menuIndex = 5 - 1;
			}
		}

		// 左右逻辑
		if (key == keyRight || key == Canvas.KEY_NUM6) {
			if (subMenuState == 0) {
			}
		}
		if (key == keyDown || key == Canvas.KEY_NUM8) {
			if (subMenuState == 2 || subMenuState == 1) {
				scrollOffset2++;

			} else if (subMenuState == 3) {
				MidiPlayer.musicEnabled = !MidiPlayer.musicEnabled;

			} else if (subMenuState == 0) {
				menuIndex = (menuIndex + 1) % 5;
			}
		}
		if (key == keyLeft || key == Canvas.KEY_NUM4) {
			if (subMenuState == 0) {
			}
		}

		// 确认逻辑 (5键、确认键或左软键)
		if (key == keyConfirm || key == Canvas.KEY_NUM5 || key == keyInfer) {
			if (menuIndex == 0) {
				// The game scene is reset before switching to state 2. startGame then rebuilds the
				// hero and all per-game data.
				drawGameSceneReset();
				canvasReady = false;

				state = 2;
				startGame();
			} else if (menuIndex == 1) {
				if (subMenuState == 0) {
					subMenuState = 1;
					return;
				}
				if (subMenuState == 0) {
					hintLines = null;

				}
			} else if (menuIndex == 3) {
				if (subMenuState == 0) {
					subMenuState = 3;
					return;
				}
				if (subMenuState == 0) {
					hintLines = null;

				}
			} else if (menuIndex == 2) {
				if (subMenuState == 0) {
					subMenuState = 2;
					return;
				}
				if (subMenuState == 0) {
					hintLines = null;

				}
			} else if (menuIndex == 4) { // 结束游戏
				// Clearing running stops the loop before the MIDlet exits.
				running = false;
				if (musicTitleA != null) {
					musicTitleA.release();

				}
				TheMIDlet.exit();
			}

		}

		// 返回逻辑
		if (key == keyConfirm || key == Canvas.KEY_NUM5 || key == keyBack) {
			// Confirm and 5 also act as back here. A confirm that opens a submenu returns early,
			// so this block never closes it on the same press. A confirm pressed inside a submenu
			// falls through to here and closes it.
			if (menuIndex == 3 && subMenuState == 3) {
				subMenuState = 0;
				hintLines = null;
				scrollOffset2 = 0;
			}
			if ((menuIndex == 2 || menuIndex == 1)
					&& (subMenuState == 2 || subMenuState == 1)) {
				subMenuState = 0;
				hintLines = null;
				scrollOffset2 = 0;
			}
		}
	}

	private void updateFade() {
		if (flag) {
			this.phase++;
			// phase goes up once per call. The third call takes it to 3 and ends the fade, and
			// phase is then back at 0.
			if (this.phase > 2) {
				cardImageA = null;
				if (manualPage4 != null) {
					// This draws with the Graphics captured in the last paint, so updateFade is
					// only valid while paint is running.
					graphics.drawImage(manualPage4,
							(screenWidth - 174) / 2,
							(screenHeight - 110) / 2 - 6, 0);

				}

				// All fade flags are cleared together, and finished tells other code that the fade
				// has completed.
				this.flag = false;
				flagC = false;
				this.phase = 0;
				this.finished = true;
				phase = 0;
			}
		}
	}

}
