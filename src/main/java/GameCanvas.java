import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.rms.RecordStore;
import java.io.InputStream;

public class GameCanvas extends Canvas implements Runnable {
	public static int screenWidth, screenHeight;

	// UI布局
	private static int menuSpacing;

	// 按键码
	private static int keyUp, keyDown, keyLeft, keyRight, keyConfirm;
	private static int keyInfer; // 左软键
	private static int keyBack; // 右软键

	// 菜单属性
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
	String[] hintLines;
	public byte screenState;
	public int menuPhase;
	public int subState;
	public int textScroll;
	public static boolean canvasReady = false;
	private boolean pauseMenuOpen = false;
	public Graphics graphics;
	public static boolean running = true;

	private MidiPlayer musicTitleA, musicTitleB, musicGameA, musicGameB, musicSceneA;
	private MidiPlayer musicSceneB;

	private IntroScene introScene;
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
	private String actionMessage;
	private String detailText;
	private String statusText;
	private boolean busy4;
	public boolean canUseItems;
	private Image cachedBgImage;
	private Image pre1Image;
	private boolean introDone;
	private byte storyStage;
	private int savedPosX, savedPosY;
	private boolean introActive;
	// hideNotify 后置位，显示“5 键继续”并等待 5 键
	private boolean resumePromptShown;
	public int[] flags;
	public static int[] stageLocks;
	private int[] keyBuffer;
	private int[] stepCounts;
	private int[] flags2;
	private int[] mapTiles;
	private Image soundImage;
	private boolean pageFading;
	private int fadeStep;
	private boolean cluePanelOpen;
	private boolean inDialog;
	private int dialogStep;
	private boolean dialogOpen;
	private int roomCursor;
	private int stageIndex;
	private boolean manualOpen;
	private int moveCount;
	private int turnCount;
	private int hitCount;
	private int missCount;
	private Image cardImageA;
	private Image cardImageB;
	private Image manualPage4;
	private int cardCount;
	private int heroDir;
	private int moveTick;
	private int moveDelay;
	private int deathReasonIndex;
	private int deathCount;
	private int idleTick;
	private int keyState;
	private Image bgImage;
	private boolean introFlag;
	private Image anyKeyImage;
	private Image[] introFrames;
	private int menuSlideY;
	private Image helpImage;
	private Image arrowImage;

	public int wipeProgress;


	private Image cellImage;
	int scrollOffset;
	public int typeTick;

	public int lineDoneCount;


	public int[] mapData;

	public boolean pageDone = true;

	public int typeScroll;
	private int textY;
	private Image cornerImage;

	private int inventorySize;

	public static boolean sceneIntroPlaying;
	public static int frameCounter;
	public int animStep;


	private int blinkCount;
	public static boolean gameOver;
	public Image gameOverImage;
	public int percent;
	public int score;
	private int livesLeft;
	private int menuSelection = 1;
	private int hintTimer;
	private Image roomImage;
	private Image roomImageLow;
	private int roomX;
	private int roomY;
	private Image imgPillar;
	private Image doorImage;
	private Image waterImage;
	private Image curtainImage;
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
	private Image background;
	public Image portraitImage;
	public int[][] hitAreas;
	private Image inspectorImage;
	private Image bgImage2;
	private Image overlayImage2;
	private Image policemanImage;
	private Image cloudImage;
	private Image cacheImageC;
	private int moveCounter;
	private Image safeImage;
	private Image redPasswordImage;
	private int keyIndexA = -1;
	private int keyIndexB = -1;
	private int keyIndexC = -1;
	private int[][] digitRects;
	private Image digitsImage;
	private Sprite cursorSprite;
	private Image frameImage;
	private boolean animating = true;
	public int dialogDelay = 90;
	private int charIndex;
	private int charLimit;
	private int saveCount;
	private int chapter;
	private byte[] scriptData;


	private int loadVersion;
	private int manualRow;
	private String[] scriptLines;
	private int manualPage;
	public int pageCount;
	public int lineCount;
	public int revealCount;
	private boolean fadingOut;
	private int confirmTimer;

	private boolean active;
	private int failCount;
	private int clearFlag;
	private int clearTime;
	private int reasoningStage;
	private int quizState;
	private int deathTotal;
	public int penaltyA;
	public int penaltyB;
	public int penaltyC;
	public int reasoningMistakes;
	public int questionMistakes;
	public int penaltyF;
	private boolean checkFirst, checkSecond, checkThird, checkFourth,
			checkFifth;

	private int[] saveSlots;
    /** 暂停菜单光标 */
    public static int menuCursor = 0;
    public int sceneId;
    private int cursorIndex;
    private Image roomOverlay;
    private Image clueImage;
    private int listFocus;
    private boolean inInventory;
    private int gridCell;
    private int cursorRow;
    private boolean soundMenu;
    private boolean inReasoning;
    /**
     * 2 selects the upper entry of the reasoning menu and 3 the lower one. It is reset to 2 each
     * time that menu opens.
     */
    private int reasonStage = 2;
    private boolean roomListOpen;

    /** 推理答题界面是否打开 */
    private boolean answerPending;
    private String currentText = "";
    private int messageAge;

    /** 文本框消息 */
    private String messageText = "";
    private boolean storyPagesDone;
    private int cardState;
    private boolean inChallenge;
    private Image overlayImage;
    private int actionCounter;
    private int enemyDelay;
    private boolean answerScreenDrawn;
    private boolean clueOpen;
    private boolean aboutOpen;
    public int blinkTick;
    private int logoOffsetX;
    private Image arrowImage2;
    public int[] charCounts;
    private Image rightMenuImage;
    private Image frameImage2;
    private Image background2;
    public static boolean gameOverShowing;
    private int storyChapter;
    private boolean inEvent;
    private int itemState;
    private int selectRow;
    private int selectCol;
    private int inspectCount;
    public int scriptLine;
    private int clueCount;
    /**
     * -1 marks an empty answer slot. All four slots go back to -1 when the answer screen is closed
     * with back.
     */
    private int evidence0 = -1;
    private int evidence1 = -1;
    private int evidence2 = -1;
    private int slotD = -1;
    private boolean locked;
    private boolean confirmPhase;
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int itemCount;
    private int cursorCol;
    private Image kuangbackImage;
    private int animTick;
    private Image roomNamesImage;
	public int splashTimer;
	public int cursorPos;

	private int questionIndex;

	private int choiceCursor;

	private Image clueFrame;

	private int logoOffsetY;

	private Image menuLogoImage;

	private Image menuItemImage;

	private Sprite menuSprite;

	private int[] menuItemOffsetX;

	private int menuDelay;

	private int menuFrame;

	private int[] counters;

	private Image menuPointerImage;

	private int counter;

    private String scriptText;
    private Image shadowImage;
    private Image imgLava;
    private Image smokeImage;
    private Image imgCactus;
    private int countBJ;
    public int gameOverTimer;
    private Sprite exitSprite;
    private boolean choiceMade;
    private int endingFlag;
    private boolean introSkip;
    private Image cursorImage;
    private int lastPosX;
    private int lastPosY;
    private int creditsScroll;
    private int fadeLevel;
    public boolean playerAnswered;
    private int[] counts;
    private int itemsPickedUp;
    private int confirmChoice = 1;
    private int digitValue;
    private String dialogText = "";
    private int roomVariant;
   private Image decorImage;
   private boolean drawHud = true;
	private boolean talking;
	private String levelName = "";
	private boolean trapFlag;
	public int mapSize;
	private Image imgVine;
	public Image imgBlink;
	private int saveSlot;

    private int bossPhase;
    private int bossHp;
    Image backImage;
    private int frameX;
    private Image imgItem;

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
		screenState = -2;

		menuPhase = 0;

		subState = 0;

		textScroll = 0;

		running = true;
		paused = false;

		// The game loop starts as soon as the canvas is built, before it is shown.
		startThread();
	}

	protected void hideNotify() {
		// Indices 0..5 cover all six players, so nothing keeps playing while the canvas is hidden.
		// resumePromptShown then makes paint show the prompt.
		for (int i = 0; i <= 5; i++) {
			stopTrack(i);
		}
		resumePromptShown = true;
	}

	private void drawPausePrompt() {
		if (resumePromptShown) {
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
		pauseMenuOpen = false;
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
		roomCursor = 0;
		// Every per-game array is reallocated here, so screenState left from an earlier game never
		// carries over.
		this.bonusCounts = new int[7];
		this.itemIds = new int[20];
		this.itemsRoom0 = new Sprite[20];
		this.itemsRoom1 = new Sprite[6];
		this.itemsRoom2 = new Sprite[6];
		this.items = new Sprite[6];
		this.itemsRoom4 = new Sprite[9];
		this.keyBuffer = new int[6];
		this.stepCounts = new int[6];
		this.flags2 = new int[6];
		this.mapTiles = new int[9];
		this.flags = new int[25];
		this.pendingTalk = new int[10];
		this.roomFlags = new int[6];
		stageLocks = new int[7];
		this.saveSlots = new int[45];
		this.actionMessage = "";
		this.detailText = "";
		this.statusText = "";
		currentLevel = 0;
		this.busy4 = false;
		this.introDone = false;
		sceneIntroPlaying = true;
		// The story of this game starts with the case of scene 3, with none of an earlier game's
		// progress in it.
		sceneId = 3;
		storyChapter = 3;
		scriptLine = 0;
		itemState = 0;
		itemsPickedUp = 0;
		inspectCount = 0;
		questionIndex = 0;
		this.storyStage = 0;
		this.canUseItems = false;
		// With the fixed height this is 320 - 10 = 310.
		this.textY = screenHeight - 10;
		this.wipeProgress = 0;

		try {
			// The scene is built once and kept across games. A failure here is silently ignored
			// and leaves introScene null.
			if (this.introScene == null) {
				this.introScene = new IntroScene();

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
					if (musicSceneA == null) {
						musicSceneA = new MidiPlayer("music4");

					}
					break;
				case 5:
					if (musicSceneB == null) {
						musicSceneB = new MidiPlayer("music4");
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
				if (musicSceneA != null && MidiPlayer.musicEnabled) {
					musicSceneA.play();

				}
				break;
			case 5:
				if (musicSceneB != null && MidiPlayer.musicEnabled) {
					musicSceneB.play();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void releaseTrack(int index) {
		// This acts only when music is switched off. stopTrack releases a player no matter what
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
				if (musicSceneA != null) {
					musicSceneA.release();
					musicSceneA = null;
				}
				break;
			case 5:
				if (musicSceneB != null) {
					musicSceneB.release();
					musicSceneB = null;
				}
				break;
			}

		}
	}

	/**
	 * This releases and nulls one player unconditionally. Indices outside 0..5 do nothing.
	 */
	public void stopTrack(int index) {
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
			if (musicSceneA != null) {
				musicSceneA.release();
				musicSceneA = null;
			}
			break;
		case 5:
			if (musicSceneB != null) {
				musicSceneB.release();
				musicSceneB = null;
			}
			break;
		}
	}

	/**
	 * This drops the references to per-game images and objects, releases all six players, and then
	 * asks for a collection.
	 */
	public void resetState() {
		this.resumePromptShown = false;
		this.itemsRoom0 = null;
		moveCount = 0;
		turnCount = 0;
		hitCount = 0;
		missCount = 0;
		this.itemsRoom1 = null;
		this.itemsRoom2 = null;
		this.items = null;
		this.itemsRoom4 = null;
		this.savedPosX = 0;
		this.savedPosY = 0;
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
		typeScroll = 0;
		pageDone = true;
		typeTick = 0;
		animating = true;
		animStep = 0;
		background = null;
		// clearBackground runs before player is nulled.
		clearBackground();
		player = null;
		hintLines = null;
		fadingOut = false;
		confirmTimer = 0;
		portraitImage = null;
		revealCount = 0;
		stageLocks = null;
		dialogStep = 0;
		charIndex = 0;
		charLimit = 0;
		saveCount = 0;
		chapter = 0;
		scriptData = null;
		scriptLines = null;
		failCount = 0;
		penaltyA = 0;
		clearFlag = 0;
		penaltyB = 0;
		clearTime = 0;
		penaltyC = 0;
		reasoningStage = 0;
		reasoningMistakes = 0;
		quizState = 0;
		questionMistakes = 0;
		deathTotal = 0;
		penaltyF = 0;
		heroDir = 0;
		moveTick = 0;
		moveDelay = 0;
		deathReasonIndex = 0;
		deathCount = 0;
		idleTick = 0;
		safeImage = null;
		cursorSprite = null;
		digitsImage = null;
		redPasswordImage = null;
		digitRects = null;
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
			stopTrack(i);
		}

		System.gc();
	}

	public void paint(Graphics graphics) {
		this.graphics = graphics;
		try {
			switch (screenState) {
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
				drawMainMenu();
				drawPausePrompt();
				break;
			case 2:
				renderFrame();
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

			screenState = 0;
			soundImage = null;// 释放启动板图片

		} else if (key == keyBack) {
			MidiPlayer.musicEnabled = false;

			soundImage = null;// 释放启动板图片

			screenState = 0;
		}

	}

	public void keyPressed(int keyCode) {
		try {
			// Keys are dropped until paint has finished without throwing, and again after a new
			// game is started, because that sets canvasReady to false.
			if (canvasReady) {
				switch (screenState) {
				case -1:
					handleTitleKey(keyCode);

					break;

				case 0:
					// While resumePromptShown is set, only KEY_NUM5 is taken, and it only
					// clears the flag. Every other key is ignored until then.
					if (!this.resumePromptShown) {
						handleIntroKey(keyCode);
						break;
					}
					if (keyCode == KEY_NUM5) {
						this.resumePromptShown = false;
					}

					break;

				case 1:
					if (!this.resumePromptShown) {
						// Menu keys are accepted only once menuSlideY has moved past screenHeight.
						// Earlier presses are dropped.
						if ((menuSlideY > screenHeight)) {
							handleMenuKey(keyCode);
							break;
						}
						break;
					}
					if (keyCode == KEY_NUM5) {
						this.resumePromptShown = false;
					}
					break;

				case 2:
					if (!this.resumePromptShown) {
						handleKey(keyCode);
						break;
					}
					if (keyCode == KEY_NUM5) {
						this.resumePromptShown = false;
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

			screenState = 1;
		}

	}

	private void handleMenuKey(int key) {
		// 上下逻辑
		if (key == keyUp || key == Canvas.KEY_NUM2) {
			if (subState == 2 || subState == 1) {
				// The scroll offset is not bounded here.
				textScroll--;

			} else if (subState == 3) {
				// In the settings submenu, up and down both just toggle music.
				MidiPlayer.musicEnabled = !MidiPlayer.musicEnabled;

			} else if (subState == 0) {
				// The menu has 5 entries, indices 0..4, and wraps in both directions. Up from 0
				// goes to 4, and down from 4 goes to 0.
				menuIndex--;
				if (menuIndex < 0)
					menuIndex = 5 - 1;
			}
		}

		if (key == keyDown || key == Canvas.KEY_NUM8) {
			if (subState == 2 || subState == 1) {
				textScroll++;

			} else if (subState == 3) {
				MidiPlayer.musicEnabled = !MidiPlayer.musicEnabled;

			} else if (subState == 0) {
				menuIndex = (menuIndex + 1) % 5;
			}
		}

		// 确认逻辑 (5键、确认键或左软键)
		if (key == keyConfirm || key == Canvas.KEY_NUM5 || key == keyInfer) {
			if (menuIndex == 0) {
				// The game scene is reset before switching to screenState 2. startGame then rebuilds the
				// hero and all per-game data.
				releaseImages();
				canvasReady = false;

				screenState = 2;
				startGame();
			} else if (menuIndex == 1) {
				if (subState == 0) {
					subState = 1;
					return;
				}
				if (subState == 0) {
					hintLines = null;

				}
			} else if (menuIndex == 3) {
				if (subState == 0) {
					subState = 3;
					return;
				}
				if (subState == 0) {
					hintLines = null;

				}
			} else if (menuIndex == 2) {
				if (subState == 0) {
					subState = 2;
					return;
				}
				if (subState == 0) {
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
			if (menuIndex == 3 && subState == 3) {
				subState = 0;
				hintLines = null;
				textScroll = 0;
			}
			if ((menuIndex == 2 || menuIndex == 1)
					&& (subState == 2 || subState == 1)) {
				subState = 0;
				hintLines = null;
				textScroll = 0;
			}
		}
	}

	private void updateFade() {
		if (pageFading) {
			this.fadeStep++;
			// fadeStep goes up once per call. The third call takes it to 3 and ends the fade, and
			// fadeStep is then back at 0.
			if (this.fadeStep > 2) {
				cardImageA = null;
				if (manualPage4 != null) {
					// This draws with the Graphics captured in the last paint, so updateFade is
					// only valid while paint is running.
					graphics.drawImage(manualPage4,
							(screenWidth - 174) / 2,
							(screenHeight - 110) / 2 - 6, 0);

				}

				// All fade flags are cleared together, and cluePanelOpen tells other code that the fade
				// has completed.
				this.pageFading = false;
				manualOpen = false;
				this.fadeStep = 0;
				this.cluePanelOpen = true;
				fadeStep = 0;
			}
		}
	}

    /**
     * Draws the item grid and clue list of manual row 3 (the items array). The panel is 174x110,
     * centred, and lifted 6 px: on a 240x320 screen its origin is (33, 99).
     */
    private void paintPuzzle() {
        if (!cluePanelOpen || manualRow != 3) {
            return;
        }

        // 绘制背景
        if (manualPage4 != null) {
            graphics.drawImage(manualPage4, (GameCanvas.screenWidth - 174) / 2,
                    (GameCanvas.screenHeight - 110) / 2 - 6, 0);
        }


        if (this.listFocus == 0) {
            // The highlight colour flips every 4 ticks of blinkTick, so it blinks.
            if ((this.blinkTick) / 4 % 2 == 0) {
                graphics.setColor(40, 109, 249);
            } else {
                graphics.setColor(225, 32, 82);
            }
            // gridCell is the grid cell: row gridCell/2, column gridCell%2. Cells are 33 px
            // apart horizontally and 29 px vertically, and the box is 27x26. With origin (33, 99),
            // cell 3 is boxed at (86, 143).
            if (gridCell <= 1 && cursorIndex >= 0 && this.items[cursorIndex] != null)
                graphics.drawRect((GameCanvas.screenWidth - 174) / 2 + 20 + (gridCell % 2) * 33, (GameCanvas.screenHeight - 110) / 2 - 6 + 15, 27, 26);
            if (gridCell > 1 && gridCell <= 3)
                graphics.drawRect((GameCanvas.screenWidth - 174) / 2 + 20 + ((gridCell - 2) % 2) * 33, (GameCanvas.screenHeight - 110) / 2 - 6 + 15 + 29, 27, 26);
            if (gridCell > 3 && gridCell <= 5)
                graphics.drawRect((GameCanvas.screenWidth - 174) / 2 + 20 + ((gridCell - 4) % 2) * 33, (GameCanvas.screenHeight - 110) / 2 - 6 + 15 + 29 * 2, 27, 26);
        }
        // 绘制道具
        if (this.items[0] == null) {
            // With no first item there is nothing to select in the grid, so focus is forced onto
            // the clue list.
            this.listFocus = 1;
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
        if (cursorIndex != -1 && this.listFocus == 0  && this.items[cursorIndex] != null) {
            // Only grid focus (listFocus 0) names the selected item. List focus overwrites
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

        if (this.listFocus == 1) {
            if ((this.blinkTick) / 4 % 2 == 0) {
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
     * Keys for the manual list (manualOpen) and the per-row grid/clue panels (cluePanelOpen). Manual row N
     * uses its own item array: 0, 1, 2, items for 3, and 4.
     */
    private void handleClueKey(int keyCode) {
        if (manualOpen) {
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
                this.pageFading = true;
            }
            // Leaving the manual list also releases its images.
            if (keyCode == keyBack) {
                this.manualOpen = false;
                cardState = 0;
                cardImageA = null;
                cardImageB = null;
                manualPage4 = null;
            }
        }
        // The five blocks below differ only in the array and the down-key bound. cursorIndex and
        // gridCell always move together.
        if (cluePanelOpen && manualRow == 0) {
            if (keyCode == KEY_NUM4 || keyCode == this.keyLeft) {
                if (this.cursorIndex > 0 && this.listFocus == 0) {
                    this.cursorIndex--;
                    this.gridCell--;
                }
                if (this.listFocus == 1) {
                    this.listFocus = 0;
                }
            }
            if (keyCode == KEY_NUM6 || keyCode == this.keyRight) {
                // Moving right past the last filled cell moves focus to the clue list. Left from
                // the list returns to the grid.
                if (this.itemsRoom0[this.cursorIndex + 1] != null) {
                    this.cursorIndex++;
                    this.gridCell++;
                } else {
                    this.listFocus = 1;
                }
            }
            if (keyCode == KEY_NUM2 || keyCode == this.keyUp) {
                // gridCell > 1 means the cursor is not on the top row, so one row up is two cells
                // back.
                if (this.gridCell > 1 && this.listFocus == 0) {
                    if (this.itemsRoom0[cursorIndex - 2] != null) {
                        this.cursorIndex -= 2;
                        this.gridCell -= 2;
                    }
                }
                if (this.listFocus == 1) {
                    if (this.cursorRow > 0) {
                        this.cursorRow--;
                    }
                }
            }
            if (keyCode == KEY_NUM8 || keyCode == this.keyDown) {
                if (this.itemsRoom0[this.cursorIndex + 2] != null) {
                    // Row 0 allows a down move to index 6. The other rows stop at 4, i.e. three
                    // grid rows.
                    if (this.cursorIndex + 2 < 7 && this.listFocus == 0) {
                        this.cursorIndex += 2;
                        this.gridCell += 2;
                    }
                }
                if (this.listFocus == 1) {
                    // The clue list has five lines, 0..4.
                    if (this.cursorRow < 4) {
                        this.cursorRow++;
                    }
                }
            }
            // Back returns to the manual list with a fresh cursor and drops the clue image. The
            // return keeps the inventory block from seeing this same key.
            if (keyCode == keyBack) {
                hintLines = null;
                cluePanelOpen = false;
                manualOpen = true;
                this.gridCell = 0;
                this.cursorIndex = 0;
                this.listFocus = 0;
                this.cursorRow = 0;
                this.clueImage = null;
                return;
            }
        }
        if (cluePanelOpen && manualRow == 1) {
            if (keyCode == KEY_NUM4 || keyCode == this.keyLeft) {
                if (this.cursorIndex > 0 && this.listFocus == 0) {
                    this.cursorIndex--;
                    this.gridCell--;
                }
                if (this.listFocus == 1) {
                    this.listFocus = 0;
                }
            }
            if (keyCode == KEY_NUM6 || keyCode == this.keyRight) {
                if (this.itemsRoom1[this.cursorIndex + 1] != null) {
                    this.cursorIndex++;
                    this.gridCell++;
                } else {
                    this.listFocus = 1;
                }
            }
            if (keyCode == KEY_NUM2 || keyCode == this.keyUp) {
                if (this.gridCell > 1 && this.listFocus == 0) {
                    if (this.itemsRoom1[cursorIndex - 2] != null) {
                        this.cursorIndex -= 2;
                        this.gridCell -= 2;
                    }
                }
                if (this.listFocus == 1) {
                    if (this.cursorRow > 0) {
                        this.cursorRow--;
                    }
                }
            }
            if (keyCode == KEY_NUM8 || keyCode == this.keyDown) {
                if (this.listFocus == 0 && this.itemsRoom1[this.cursorIndex + 2] != null) {
                    if (this.cursorIndex + 2 < 5) {
                        this.cursorIndex += 2;
                        this.gridCell += 2;
                    }
                }
                if (this.listFocus == 1) {
                    if (this.cursorRow < 4) {
                        this.cursorRow++;
                    }
                }
            }
            if (keyCode == keyBack) {
                hintLines = null;
                cluePanelOpen = false;
                manualOpen = true;
                this.gridCell = 0;
                this.cursorIndex = 0;
                this.listFocus = 0;
                this.cursorRow = 0;
                this.clueImage = null;
                return;
            }
        }

        if (cluePanelOpen && manualRow == 2) {
            if (keyCode == KEY_NUM4 || keyCode == this.keyLeft) {
                if (this.cursorIndex > 0 && this.listFocus == 0) {
                    this.cursorIndex--;
                    this.gridCell--;
                }
                if (this.listFocus == 1) {
                    this.listFocus = 0;
                }
            }
            if (keyCode == KEY_NUM6 || keyCode == this.keyRight) {
                if (this.itemsRoom2[this.cursorIndex + 1] != null) {
                    this.cursorIndex++;
                    this.gridCell++;
                } else {
                    this.listFocus = 1;
                }
            }
            if (keyCode == KEY_NUM2 || keyCode == this.keyUp) {
                if (this.gridCell > 1 && this.listFocus == 0) {
                    if (this.itemsRoom2[cursorIndex - 2] != null) {
                        this.cursorIndex -= 2;
                        this.gridCell -= 2;
                    }
                }
                if (this.listFocus == 1) {
                    if (this.cursorRow > 0) {
                        this.cursorRow--;
                    }
                }
            }
            if (keyCode == KEY_NUM8 || keyCode == this.keyDown) {
                if (this.listFocus == 0 && this.itemsRoom2[this.cursorIndex + 2] != null) {
                    if (this.cursorIndex + 2 < 5) {
                        this.cursorIndex += 2;
                        this.gridCell += 2;
                    }
                }
                if (this.listFocus == 1) {
                    if (this.cursorRow < 4) {
                        this.cursorRow++;
                    }
                }
            }
            if (keyCode == keyBack) {
                hintLines = null;
                cluePanelOpen = false;
                manualOpen = true;
                this.gridCell = 0;
                this.cursorIndex = 0;
                this.listFocus = 0;
                this.cursorRow = 0;
                this.clueImage = null;
                return;
            }
        }

        if (cluePanelOpen && manualRow == 3) {
            if (keyCode == KEY_NUM4 || keyCode == this.keyLeft) {
                if (this.cursorIndex > 0 && this.listFocus == 0) {
                    this.cursorIndex--;
                    this.gridCell--;
                }
                if (this.listFocus == 1) {
                    this.listFocus = 0;
                }
            }
            if (keyCode == KEY_NUM6 || keyCode == this.keyRight) {
                if (this.items[this.cursorIndex + 1] != null) {
                    this.cursorIndex++;
                    this.gridCell++;
                } else {
                    this.listFocus = 1;
                }
            }
            if (keyCode == KEY_NUM2 || keyCode == this.keyUp) {
                if (this.gridCell > 1 && this.listFocus == 0) {
                    if (this.items[cursorIndex - 2] != null) {
                        this.cursorIndex -= 2;
                        this.gridCell -= 2;
                    }
                }
                if (this.listFocus == 1) {
                    if (this.cursorRow > 0) {
                        this.cursorRow--;
                    }
                }
            }
            if (keyCode == KEY_NUM8 || keyCode == this.keyDown) {
                if (this.listFocus == 0 && this.cursorIndex + 2 < 5) {
                    if (this.items[this.cursorIndex + 2] != null) {
                        this.cursorIndex += 2;
                        this.gridCell += 2;
                    }
                }
                if (this.listFocus == 1) {
                    if (this.cursorRow < 4) {
                        this.cursorRow++;
                    }
                }
            }
            if (keyCode == keyBack) {
                hintLines = null;
                cluePanelOpen = false;
                manualOpen = true;
                this.gridCell = 0;
                this.cursorIndex = 0;
                this.listFocus = 0;
                this.cursorRow = 0;
                this.clueImage = null;
                return;
            }
        }

        if (cluePanelOpen && manualRow == 4) {
            if (keyCode == KEY_NUM4 || keyCode == this.keyLeft) {
                if (this.cursorIndex > 0 && this.listFocus == 0) {
                    this.cursorIndex--;
                    this.gridCell--;
                }
                if (this.listFocus == 1) {
                    this.listFocus = 0;
                }
            }
            if (keyCode == KEY_NUM6 || keyCode == this.keyRight) {
                if (this.itemsRoom4[this.cursorIndex + 1] != null) {
                    this.cursorIndex++;
                    this.gridCell++;
                } else {
                    this.listFocus = 1;
                }
            }
            if (keyCode == KEY_NUM2 || keyCode == this.keyUp) {
                if (this.gridCell > 1 && this.listFocus == 0) {
                    if (this.itemsRoom4[cursorIndex - 2] != null) {
                        this.cursorIndex -= 2;
                        this.gridCell -= 2;
                    }
                }
                if (this.listFocus == 1) {
                    if (this.cursorRow > 0) {
                        this.cursorRow--;
                    }
                }
            }
            if (keyCode == KEY_NUM8 || keyCode == this.keyDown) {
                if (this.listFocus == 0 && this.itemsRoom4[this.cursorIndex + 2] != null) {
                    if (this.cursorIndex + 2 < 5) {
                        this.cursorIndex += 2;
                        this.gridCell += 2;
                    }
                }
                if (this.listFocus == 1) {
                    if (this.cursorRow < 4) {
                        this.cursorRow++;
                    }
                }
            }
            if (keyCode == keyBack) {
                hintLines = null;
                cluePanelOpen = false;
                manualOpen = true;
                this.gridCell = 0;
                this.cursorIndex = 0;
                this.listFocus = 0;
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
                textScroll = 0;
                hintLines = null;
            }
            if ((keyCode == KEY_NUM6 || keyCode == this.keyRight)) {
                if (this.itemsRoom0[this.cursorIndex + 1] != null) {
                    this.cursorIndex++;
                    textScroll = 0;
                    hintLines = null;
                }
            }
            if ((keyCode == KEY_NUM2 || keyCode == this.keyUp) && textScroll > 0) {
                textScroll--;
            }
            if ((keyCode == KEY_NUM8 || keyCode == this.keyDown)) {
                // Scrolling starts at 4 entries. With inventorySize 6, textScroll ranges over
                // 0..3.
                if (this.inventorySize >= 4 && textScroll < this.inventorySize - 3) {
                    textScroll++;
                }
            }
            // Closing the inventory goes back to the clue panel (cluePanelOpen), not to the scene.
            if (keyCode == keyBack) {
                inInventory = false;
                hintLines = null;
                textScroll = 0;
                cluePanelOpen = true;
                this.actionCounter = 0;
            }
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
            // resources. Later presses only advance scriptLine.
            if (keyCode == this.keyBack && !this.storyPagesDone) {
                this.storyPagesDone = true;
                pre1Image = null;
                roomOverlay = null;
                wipeProgress = 0;
                hintLines = null;
                cellImage = null;
                charCounts = null;
                typeScroll = 0;
                pageDone = true;
                typeTick = 0;
                scrollOffset = 0;
                return;
            }
            if (this.storyPagesDone) {
                if (keyCode == keyConfirm || keyCode == KEY_NUM5 || keyCode == this.keyDown || keyCode == KEY_NUM8) {
                    scriptLine++;
                    // At these steps the cached hint image is dropped and the 90-count delay
                    // restarts.
                    if (scriptLine == 2 || scriptLine == 4 || scriptLine == 6 || scriptLine == 8
                            || scriptLine == 11 || scriptLine == 12 || scriptLine == 14
                            || scriptLine == 16 || scriptLine == 19) {
                        portraitImage = null;
                        dialogDelay = 90;
                    }
                    // Past step 19 the intro data is released as well.
                    if (scriptLine > 19) {
                        portraitImage = null;
                        dialogDelay = 90;
                        scriptData = null;
                        scriptLines = null;
                    }
                }
            }
        }

        //======================游戏中按键处理=============================
        if (introDone && !sceneIntroPlaying) {
            // With no menu open, confirm acts as 5. So below, keyConfirm is only ever seen while a
            // menu is open, and the pause menu opens only from back.
            if(keyCode == keyConfirm && !pauseMenuOpen && !aboutOpen && !soundMenu) {
                keyCode = KEY_NUM5;
            }

            if(keyCode == keyBack || keyCode == keyConfirm) {
                // Closing the sound or confirm screen returns to the pause menu, not to the game.
                if(aboutOpen || soundMenu) {
                    pauseMenuOpen = true;
                    aboutOpen = false;
                    soundMenu = false;
                    textScroll = 0;
                    hintLines = null;
                    return;
                }

                // 没有打开其他界面时，打开暂停菜单
                if(introDone && !aboutOpen && !soundMenu) {
                    // The pause menu opens only when no other panel, overlay, fade or special
                    // scene is active.
                    if(!busy4 && !inReasoning && !roomListOpen && !manualOpen && !inInventory && !cluePanelOpen
                            && !inDialog && overlayImage == null && !fadingOut && sceneId != 82 && !sceneIntroPlaying
                            && scriptLine != 1 && !gameOverShowing && !pauseMenuOpen) {
                        pauseMenuOpen = true;
                        aboutOpen = false;
                        soundMenu = false;
                        return;
                    }
                }
            }

            if(pauseMenuOpen) {
                if (keyCode == keyBack || keyCode == keyConfirm) {
                    // Entries: 0 resumes and drops the menu images, 1 opens sound, 2 opens the
                    // confirm screen, 3 calls startGame and sets screenState 1.
                    if (this.menuCursor == 0) {
                        pauseMenuOpen = false;
                        resumePromptShown = false;
                        arrowImage2 = null;
                        rightMenuImage = null;
                        frameImage2 = null;
                        return;
                    } else if (this.menuCursor == 1) {
                        soundMenu = true;
                        pauseMenuOpen = false;
                        return;
                    } else if (this.menuCursor == 2) {
                        aboutOpen = true;
                        pauseMenuOpen = false;
                        return;
                    } else if (this.menuCursor == 3) {
                        startGame();
                        GameCanvas.canvasReady = false;
                        this.screenState = 1;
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
            if (aboutOpen) {
                // 上
                if (keyCode == Canvas.KEY_NUM2 || keyCode == this.keyUp) {
                    textScroll--;
                }
                // 下
                if (keyCode == Canvas.KEY_NUM8 || keyCode == this.keyDown) {
                    textScroll++;
                }
            }

            // These texts are cleared on every key, so a message lasts only until the next press
            // unless set again below.
            currentText = "";
            this.detailText = "";
            actionMessage = "";
            // The challenge screen takes every key while it is active and no menu is open.
            if (busy4 && !pauseMenuOpen && !aboutOpen && !soundMenu) {
                this.clearKey(keyCode);
            } else {
                // A non-empty actionMessage also blocks mapKeyToAction for this press.
                if (keyCode == KEY_NUM5 && canUseItems && !roomListOpen && !inReasoning) {
                    actionMessage = "无效使用！";
                } else {
                    actionMessage = "";
                }
                // 没有打开其他界面时，打开推理菜单
                if (keyCode == keyInfer && !pauseMenuOpen && !aboutOpen && !soundMenu && !inReasoning
                        && !fadingOut && sceneId != 82 && sceneId != 4 && portraitImage == null
                        && !roomListOpen && !answerScreenDrawn && !confirmPhase && !clueOpen && !dialogOpen
                        && !inChallenge && !manualOpen && !inInventory && !cluePanelOpen && !inDialog
                        && messageText == "" && overlayImage == null && scriptLine != 1 && !gameOverShowing) {
                    // The return keeps the same infer press from also confirming an entry in the
                    // reasoning block below.
                    inReasoning = true;
                    reasonStage = 2;
                    return;
                }

                this.handleAction(keyCode);
                // The generic "nothing found" line appears only after more than 4 inspections,
                // with every panel closed and no other message pending.
                if (!this.roomListOpen && !this.inReasoning && !this.manualOpen &&
                        !this.inInventory && !this.cluePanelOpen && !this.inDialog &&
                        !this.answerPending && !this.confirmPhase && !this.clueOpen && !this.dialogOpen
                        && !this.inChallenge && clueCount == 0 && this.portraitImage == null
                        && sceneId != 82 && sceneId != 4 && messageAge == 0 && messageText == ""
                        && scriptLine != 1 && inspectCount > 4 && !fadingOut && !gameOverShowing
                        && (keyCode == KEY_NUM5)) {
                    currentText = "没有什么特殊发现！";
                    messageAge = 1;
                }
                // Cleared only after the check above, so a message set by handleAction suppresses
                // the generic line for this press.
                messageText = "";
                // messageAge goes 1 to 2 on the press that shows currentText. That press returns at
                // once, and the next press resets it to 0. The message therefore survives exactly
                // one press.
                if (pauseMenuOpen || aboutOpen || soundMenu || inReasoning || roomListOpen) {
                    if (messageAge == 1 && currentText != "") {
                        messageAge = 2;
                        return;
                    }
                    if (messageAge >= 1) {
                        currentText = "";
                        messageAge = 0;
                    }
                } else {
                    // Movement is ignored while any panel, event, fade or action message is
                    // active.
                    if (!this.animating && !this.fadingOut && !this.answerPending && !this.inChallenge &&
                            !this.manualOpen && !this.cluePanelOpen && !this.inInventory && !this.inDialog &&
                            !this.inEvent && portraitImage == null && actionMessage == "" &&
                            !this.clueOpen && sceneId != 4 && !gameOverShowing) {
                        this.mapKeyToAction(keyCode);
                    }
                    this.handleClueKey(keyCode);
                    // Scene-specific key handlers. Scene 3 is skipped while the clue, manual,
                    // inventory or dialog views are open.
                    if (sceneId == 3) {
                        if (!this.manualOpen && !this.cluePanelOpen && !this.inInventory && !this.inDialog && !gameOverShowing) {
                            this.handleSceneThreeKey(keyCode);
                        }
                    } else if (sceneId == 4) {
                        this.handleSceneFourKey(keyCode);
                    }
                    if (sceneId == 82) {
                        this.handleOfficeKey(keyCode);
                    }
                    if (messageAge == 1 && currentText != "") {
                        messageAge = 2;
                        return;
                    }
                    if (messageAge >= 1) {
                        currentText = "";
                        messageAge = 0;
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
                    if (this.reasonStage == 2 && sceneId == 3 && this.reasoningStage == 0 && this.reasoningMistakes < 3) {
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
                    if (this.reasonStage == 2 && this.reasoningMistakes >= 3 && sceneId == 3) {
                        this.inReasoning = false;
                        currentText = "失误太多不能再推理！";
                    }
                    if (this.reasonStage == 3 && sceneId == 0 && this.failCount == 0) {
                        this.inReasoning = false;
                        currentText = "还不能返回！";
                        messageAge = 1;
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
                        messageAge = 1;
                    }
                    return;
                }
            }
            if (this.roomListOpen) {
                // The room list runs from 0 to stageIndex.
                if ((keyCode == KEY_NUM8 || keyCode == this.keyDown) && this.roomCursor < this.stageIndex) {
                    this.roomCursor++;
                }
                if ((keyCode == KEY_NUM2 || keyCode == this.keyUp) && this.roomCursor > 0) {
                    this.roomCursor--;
                }
                if (keyCode == KEY_NUM5 || keyCode == this.keyInfer) {
                    if (sceneId == 5) {
                        // List entry 4 stands for scene 5. From scene 5, choosing it just closes
                        // the list.
                        if (this.roomCursor == 4) {
                            this.roomListOpen = false;
                        } else {
                            sceneId = this.roomCursor;
                            this.storyChapter = this.roomCursor;
                            this.roomListOpen = false;
                            this.scriptLine = 0;
                            this.portraitImage = null;
                            if (sceneId == 3) {
                                // Scene 3 restores the saved position, falling back to (20, 55)
                                // when a saved coordinate is not positive.
                                this.player.posX = this.savedPosX > 0 ? this.savedPosX : 20;
                                this.player.posY = this.savedPosY > 0 ? this.savedPosY : 55;
                            }
                            this.clearBackground();
                            this.wipeProgress = 0;
                        }
                    } else if (sceneId < 5) {
                        if (sceneId == this.roomCursor) {
                            this.roomListOpen = false;
                        } else {
                            sceneId = this.roomCursor;
                            this.storyChapter = this.roomCursor;
                            // From scenes 0-4, entry 4 maps to scene 5. Picking the current scene
                            // only closes the list.
                            if (this.roomCursor == 4) {
                                sceneId = 5;
                                this.storyChapter = 5;
                            }
                            this.roomListOpen = false;
                            this.scriptLine = 0;
                            this.portraitImage = null;
                            if (sceneId == 3) {
                                this.player.posX = this.savedPosX > 0 ? this.savedPosX : 20;
                                this.player.posY = this.savedPosY > 0 ? this.savedPosY : 55;
                            } else if (sceneId == 4) {
                                this.player.posX = 30;
                                this.player.posY = 80;
                            }
                            this.clearBackground();
                            this.wipeProgress = 0;
                        }
                    }
                }
                if (keyCode == this.keyBack) {
                    this.roomListOpen = false;
                }
            }

            // Closing the answer screen clears all four slots and the selection state, so the next
            // opening starts empty.
            if (this.answerPending && keyCode == this.keyBack) {
                this.answerPending = false;
                this.answerScreenDrawn = false;
                overlayImage = null;
                this.hintLines = null;
                this.evidence0 = -1;
                evidence1 = -1;
                evidence2 = -1;
                slotD = -1;
                this.enemyDelay = 0;
                this.locked = false;
                cursorIndex = 0;
                this.actionCounter = 0;
            }
        }
    }


    /**
     * Draws the framed room panel while roomListOpen is set: a filled body, a tiled border, itemCount + 1
     * rows and an animated cursor arrow at roomCursor. Images are loaded on first use and kept in
     * their fields.
     */
    private void drawRoomPanel() {
        if (roomListOpen) {
            // Showing the room panel drops the help image reference.
            helpImage = null;
            if (roomNamesImage == null) roomNamesImage = loadImage("roomzi");
            if (frameImage == null) frameImage = loadImage("headkuang");


            graphics.setColor(59, 57, 34);
            // The body is 100 by 122 pixels, centered horizontally and raised 20 pixels above the
            // vertical center.
            graphics.fillRect(screenWidth / 2 - 50, screenHeight / 2 - 50 - 20, 100, 122);
            // frame edges: top, bottom, left, right
            for (int i = 0; i < 9; i++) {
                // Nine 10-pixel tiles span the top and bottom edges; the sides advance 11 pixels
                // per tile.
                drawRegionTransformed(graphics, frameImage, 22, 0, 10, 8, 0, screenWidth / 2 - 58 + 22 + i * 10, (screenHeight / 2 - 58) - 20, 0);
                drawRegionTransformed(graphics, frameImage, 22, 46, 10, 8, 0, screenWidth / 2 - 58 + 22 + i * 10, (screenHeight / 2 - 60 + 100 + 11), 0);
                drawRegionTransformed(graphics, frameImage, 0, 20, 8, 12, 0, screenWidth / 2 - 58, (screenHeight / 2 - 58) - 20 + 20 + i * 11, 0);
                drawRegionTransformed(graphics, frameImage, 46, 20, 8, 12, 0, screenWidth / 2 - 58 + 100 + 5, (screenHeight / 2 - 58) - 20 + 20 + i * 11, 0);
            }


            // frame corners
            drawRegionTransformed(graphics, frameImage, 0, 0, 22, 20, 0, screenWidth / 2 - 58, screenHeight / 2 - 58 - 20, 0);
            drawRegionTransformed(graphics, frameImage, 0, 34, 22, 20, 0, screenWidth / 2 - 58, (screenHeight / 2 - 60 + 100), 0);

            drawRegionTransformed(graphics, frameImage, 32, 0, 22, 20, 0, screenWidth / 2 - 58 + 100 - 8, screenHeight / 2 - 58 - 20, 0);
            drawRegionTransformed(graphics, frameImage, 32, 34, 22, 20, 0, screenWidth / 2 - 58 + 100 - 8, (screenHeight / 2 - 60 + 100), 0);

            // Draws itemCount + 1 rows, each a 15-pixel strip of roomzi placed at 15-pixel steps;
            // the fifth strip is 16 pixels tall. Values outside 0..4 draw no rows.
            switch (itemCount) {
                case 0:
                    drawRegionTransformed(graphics, roomNamesImage, 0, 0, 70, 15, 0, (screenWidth - 100) / 2 + 22, (screenHeight - 130) / 2 + 15, 0);
                    break;
                case 1:
                    drawRegionTransformed(graphics, roomNamesImage, 0, 0, 70, 15, 0, (screenWidth - 100) / 2 + 22, (screenHeight - 130) / 2 + 15, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 15, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 15, 0);
                    break;
                case 2:
                    drawRegionTransformed(graphics, roomNamesImage, 0, 0, 70, 15, 0, (screenWidth - 100) / 2 + 22, (screenHeight - 130) / 2 + 15, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 15, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 15, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 30, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 30, 0);
                    break;
                case 3:
                    drawRegionTransformed(graphics, roomNamesImage, 0, 0, 70, 15, 0, (screenWidth - 100) / 2 + 22, (screenHeight - 130) / 2 + 15, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 15, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 15, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 30, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 30, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 45, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 45, 0);
                    break;
                case 4:
                    drawRegionTransformed(graphics, roomNamesImage, 0, 0, 70, 15, 0, (screenWidth - 100) / 2 + 22, (screenHeight - 130) / 2 + 15, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 15, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 15, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 30, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 30, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 45, 70, 15, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 45, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 60, 70, 16, 0, (screenWidth - 100) / 2 + 22, ((screenHeight - 130) / 2 + 15) + 60, 0);
                    break;
                default:
                    break;
            }
            if (arrowImage == null) arrowImage = loadImage("down");
            // The cursor steps 16 pixels per roomCursor, e.g. roomCursor 2 puts the arrow 32
            // pixels below the first row.
            drawRegionTransformed(graphics, arrowImage, 0, 0, 13, 12, 0, (screenWidth - 100) / 2 + 6, ((screenHeight - 130) / 2 + 16) + roomCursor * 16, 0);
            animTick++;
            // Each chevron phase lasts 4 frames, so the cycle is 16 frames. Phases 0, 1 and 2
            // stack one, two and three chevrons upward (y +2, -2, -6), and phase 3 shows the bare
            // arrow.
            if ((animTick / 4) % 4 == 0)
                drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, ((screenWidth - 100) / 2 + 6) + 1, ((screenHeight - 130) / 2 + 16) + roomCursor * 16 + 2, 0);
            if ((animTick / 4) % 4 == 1) {
                drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, ((screenWidth - 100) / 2 + 6) + 1, ((screenHeight - 130) / 2 + 16) + roomCursor * 16 + 2, 0);
                drawRegionTransformed(graphics, arrowImage, 13, 5, 6, 3, 0, ((screenWidth - 100) / 2 + 6) + 1, ((screenHeight - 130) / 2 + 16) + roomCursor * 16 - 2, 0);
            }
            if ((animTick / 4) % 4 == 2) {
                drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, ((screenWidth - 100) / 2 + 6) + 1, ((screenHeight - 130) / 2 + 16) + roomCursor * 16 + 2, 0);
                drawRegionTransformed(graphics, arrowImage, 13, 5, 6, 3, 0, ((screenWidth - 100) / 2 + 6) + 1, ((screenHeight - 130) / 2 + 16) + roomCursor * 16 - 2, 0);
                drawRegionTransformed(graphics, arrowImage, 13, 1, 6, 3, 0, ((screenWidth - 100) / 2 + 6) + 1, ((screenHeight - 130) / 2 + 16) + roomCursor * 16 - 6, 0);
            }


        }
    }

    /**
     * 绘制电子说明书。
     */
    private void drawManual() {
        if (manualOpen) {

            // cardState advances once per call and drives the manual's page sequence.
            cardState++;
            if (cardState > 100) {
                // Wrapping back to 15 instead of 0 keeps cardState above 7, so the steps tied to
                // values below 5 and to 7 run only on the first pass, and page 4 stays in use.
                cardState = 15;
            }
            if (arrowImage == null) {
                arrowImage = loadImage("down");
            }
            // At step 7 the first-page images are released and page 4 takes over.
            if (cardState == 7) {
                cardImageA = null;
                cardImageB = null;
                if (manualPage4 == null) manualPage4 = loadImage("shouce4");
            }
            if (cardImageA == null) {

                // shouce1 is loaded only while cardState is below 5. Once it is dropped at 7 it is
                // not loaded again, because cardState never falls back below 15.
                if (cardState < 5)
                    cardImageA = loadImage("shouce1");

            }
            if (cardImageA != null) {
                graphics.drawImage(cardImageA, (screenWidth - cardImageA.getWidth()) / 2 + 40, (screenHeight - cardImageA.getHeight()) / 2 - 6, 0);
                if (cardImageB != null)
                    graphics.drawImage(cardImageB, (screenWidth - cardImageA.getWidth()) / 2 + 40 + 40, (screenHeight - cardImageA.getHeight()) / 2 - 6 + 55 + 5, 0);

            }
            if (manualPage4 != null) {
                graphics.drawImage(manualPage4, (screenWidth - manualPage4.getWidth()) / 2, (screenHeight - manualPage4.getHeight()) / 2 - 6, 0);

            }


            // manualPage4 is used below without a null check; it is loaded when cardState reaches
            // 7, which always happens before any value above 7.
            if (cardState > 7) {
                graphics.setColor(83, 53, 33);
                graphics.setFont(font);
                // The clip height is one 15-pixel row per visible entry, e.g. itemCount 2 gives
                // 45. The clip is not restored before returning, so later drawing on this Graphics
                // stays clipped.
                graphics.setClip(47, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15, 70, (itemCount + 1) * 15);
                if (roomNamesImage == null) {
                    roomNamesImage = loadImage("roomzi");
                }
                if (itemCount == 0) {
                    drawRegionTransformed(graphics, roomNamesImage, 0, 0, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15, 0);
                }
                if (itemCount == 1) {
                    drawRegionTransformed(graphics, roomNamesImage, 0, 0, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 15, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 15, 0);
                }
                if (itemCount == 2) {
                    drawRegionTransformed(graphics, roomNamesImage, 0, 0, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 15, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 15, 0);
                    // From the third row on, the strips are inset: row three shows only the right
                    // 43 pixels shifted by 11, and rows four and five shift by 2.
                    drawRegionTransformed(graphics, roomNamesImage, 27, 30, 43, 15, 0, 48 + 11, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 30, 0);
                }
                if (itemCount == 3) {
                    drawRegionTransformed(graphics, roomNamesImage, 0, 0, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 15, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 15, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 27, 30, 43, 15, 0, 48 + 11, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 30, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 45, 70, 15, 0, 48 + 2, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 45, 0);
                }
                if (itemCount == 4) {
                    drawRegionTransformed(graphics, roomNamesImage, 0, 0, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 15, 70, 15, 0, 48, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 15, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 27, 30, 43, 15, 0, 48 + 11, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 30, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 45, 70, 15, 0, 48 + 2, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 45, 0);
                    drawRegionTransformed(graphics, roomNamesImage, 0, 60, 70, 16, 0, 48 + 2, (screenHeight - manualPage4.getHeight()) / 2 - 6 + 15 + 60, 0);
                }


                // The base arrow and its chevrons step 16 pixels per manualRow.
                drawRegionTransformed(graphics, arrowImage, 0, 0, 13, 12, 0, 45, ((screenHeight - manualPage4.getHeight()) / 2 - 6 + 15) + manualRow * 16, 0);
                animTick++;
                if ((animTick / 4) % 4 == 0)
                    drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, 46, ((screenHeight - manualPage4.getHeight()) / 2 - 6 + 15) + 2 + manualRow * 16, 0);
                if ((animTick / 4) % 4 == 1) {
                    drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, 46, ((screenHeight - manualPage4.getHeight()) / 2 - 6 + 15) + 2 + manualRow * 16, 0);
                    drawRegionTransformed(graphics, arrowImage, 13, 5, 6, 3, 0, 46, ((screenHeight - manualPage4.getHeight()) / 2 - 6 + 15) - 2 + manualRow * 16, 0);
                }
                if ((animTick / 4) % 4 == 2) {
                    drawRegionTransformed(graphics, arrowImage, 13, 9, 6, 3, 0, 46, ((screenHeight - manualPage4.getHeight()) / 2 - 6 + 15) + 2 + manualRow * 16, 0);
                    drawRegionTransformed(graphics, arrowImage, 13, 5, 6, 3, 0, 46, ((screenHeight - manualPage4.getHeight()) / 2 - 6 + 15) - 2 + manualRow * 16, 0);
                    drawRegionTransformed(graphics, arrowImage, 13, 1, 6, 3, 0, 46, ((screenHeight - manualPage4.getHeight()) / 2 - 6 + 15) - 6 + manualRow * 16, 0);
                }


            }
        }
    }

    /**
     * Draws the answer page with the three evidence slots.
     *
     * @param sprites
     */
    private void drawAnswerScreen(Sprite[] sprites) {
        cursorCol++;
        // cursorCol cycles through 0..200.
        if (cursorCol > 200) {
            cursorCol = 0;
        }
        if (overlayImage == null) {
            overlayImage = loadImage("dati");
        }
        // The panel is 212 pixels wide and centered: the left 106-pixel half is the image, and the
        // right half is the same region drawn with transform 1.
        graphics.drawImage(overlayImage, (screenWidth - 212) / 2, 10, 0);
        drawRegionTransformed(graphics, overlayImage, 0, 0, 106, 157, 0, (screenWidth - 212) / 2 + 106, 10, 1);
        if (kuangbackImage == null) {
            kuangbackImage = loadImage("kuangback");
        }
        // Three 39-pixel slots make up the 117-pixel box; the right slot reuses the left 39 pixels
        // with transform 1.
        graphics.drawImage(kuangbackImage, (screenWidth - 117) / 2, 80, 0);
        drawRegionTransformed(graphics, kuangbackImage, 0, 0, 39, 39, 0, (screenWidth - 117) / 2 + 78, 80, 1);
        // blinking slot cursor
        if ((blinkTick / 6) % 2 == 0)
            drawRegionTransformed(graphics, kuangbackImage, 78, 0, 29, 39, 0, (screenWidth - 117) / 2 + 5 + actionCounter * 39, 80, 0);

        graphics.setColor(0, 0, 0);
        graphics.setFont(font);
        graphics.drawString("推 理", 25, 132, 0);
        // Label positions are fixed pixels, not derived from screenWidth; the right label ends at
        // x = 214.
        graphics.drawString("取 消", 214 - font.stringWidth("取 消"), 132, 0);


        // -1 marks an empty slot; any other value must be a valid index into sprites.
        if (evidence0 != -1 && sprites[evidence0] != null) {
            // Centers the sprite in the 36-pixel interior of its 39-pixel slot by the width of its
            // first frame, e.g. width 20 gives an offset of 8. Setting posX and posY moves the
            // sprite object itself.
            sprites[evidence0].posX = ((screenWidth - 117) / 2) + (36 - sprites[evidence0].frameRects[0][2]) / 2;
            sprites[evidence0].posY = 80 + 10;
            sprites[evidence0].paint(graphics);
        }
        if (evidence1 != -1 && sprites[evidence1] != null) {
            sprites[evidence1].posX = ((screenWidth - 117) / 2) + (36 - sprites[evidence1].frameRects[0][2]) / 2 + 39;
            sprites[evidence1].posY = 80 + 10;
            sprites[evidence1].paint(graphics);
        }
        if (evidence2 != -1 && sprites[evidence2] != null) {
            sprites[evidence2].posX = ((screenWidth - 117) / 2) + (36 - sprites[evidence2].frameRects[0][2]) / 2 + 39 * 2;
            sprites[evidence2].posY = 80 + 10;
            sprites[evidence2].paint(graphics);
        }

        // The wrapped hint is built once and cached, so a later change to screenWidth does not
        // re-wrap it while hintLines stays set.
        if (hintLines == null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("      把您找到的证据放到下面的方框里，来进行推理.");
            stringBuffer.append("\n");
            hintLines = splitLines(stringBuffer.toString(), screenWidth - 35, font);
        }
        /**
         * 绘制文字
         */
        textScroll = drawTextLinesBlack(hintLines, 10 + 8, 10 + 5, textScroll, 6, font);
        // Drawn last, so the evidence layer sits above the slots and the hint text.
        if (locked) {
            drawToolBar(sprites);
        }
    }


    /**
     * Draws the "dati" page background.
     */
    private void drawDatiPage() {
        if (overlayImage == null) {
            overlayImage = loadImage("dati");
        }
        // Same panel as in drawAnswerScreen, placed 10 pixels lower at y = 20.
        graphics.drawImage(overlayImage, (screenWidth - 212) / 2, 20, 0);
        drawRegionTransformed(graphics, overlayImage, 0, 0, 106, 157, 0, (screenWidth - 212) / 2 + 106, 20, 1);


    }

	private void drawDialogs() {
		// answerPending only ever turns answerScreenDrawn on here. The answer screen stays up until other
		// code clears answerScreenDrawn.
		if (answerPending) {
			answerScreenDrawn = true;
		}
		if (answerScreenDrawn) {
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
			// Blink rule used across screens: blinkTick / 4 alternates every 4 ticks, so ticks 0-3
			// are on and 4-7 are off, about 240 ms each at 60 ms per frame.
			if ((blinkTick / 4) % 2 == 0) {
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
			if (questionIndex == 0) {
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
			if (questionIndex == 1) {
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
			if (questionIndex == 2) {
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

	private void drawSoundOverlay() {
		if (soundMenu) {
			drawSoundSettings();
		}
	}

	private void drawAboutOverlay() {
		if (aboutOpen) {
			drawAboutScreen();
		}
	}

	private void updateIdle() {
		// The player frame only advances while neither busy4 nor pauseMenuOpen is set.
		if (!busy4 && !pauseMenuOpen) {
			updatePlayerFrame();
		}
	}

	private void mapKeyToAction(int keyCode) {
		if (player == null) {
			return;
		}
		// Each direction matches either its mapped key or the number key. Only one axis moves at
		// a time: the other velocity is zeroed.
		if ((keyCode == keyUp) || (keyCode == KEY_NUM2)) {
			// keyState records the held direction as 0 down, 1 up, 2 left, 3 right. keyReleased
			// reads it to pick the standing frame.
			keyState = 1;
			player.velocityY = -5;
			player.velocityX = 0;
			return;
		}
		if ((keyCode == keyLeft) || (keyCode == KEY_NUM4)) {
			keyState = 2;
			player.velocityX = -5;
			player.velocityY = 0;
			return;
		}
		if ((keyCode == keyDown) || (keyCode == KEY_NUM8)) {
			keyState = 0;
			player.velocityY = 5;
			player.velocityX = 0;
			return;
		}
		if ((keyCode == keyRight) || (keyCode == KEY_NUM6)) {
			keyState = 3;
			player.velocityX = 5;
			player.velocityY = 0;
			return;
		}
	}

	public void keyReleased(int keyCode) {
		if (!canvasReady) {
			return;
		}
		if (player == null) {
			return;
		}
		// Releases only matter while canvasReady is set and screenState is 2. Otherwise the player keeps
		// its velocity.
		switch (screenState) {
		case 2:
			// 松开方向键时停下并切换到对应朝向的站立帧
			if (keyState == 0) {
				keyState = -1;
				player.currentFrame = 0;
			}
			if (keyState == 1) {
				keyState = -1;
				player.currentFrame = 6;
			}
			if (keyState == 2) {
				keyState = -1;
				player.currentFrame = 12;
			}
			if (keyState == 3) {
				keyState = 4;
				player.currentFrame = 12;
			}
			player.velocityX = 0;
			player.velocityY = 0;
			break;
		default:
			break;
		}
	}

	public void run() {
		while (running) {
			long frameStart = System.currentTimeMillis();
			if (!paused) {
				// blinkTick drives every blink below, so it freezes while the about screen, sound
				// settings or pauseMenuOpen is up. Blinking prompts stop there instead of carrying on
				// behind the overlay.
				if (!aboutOpen && !soundMenu && !pauseMenuOpen) {
					blinkTick++;
				}
				if (blinkTick > 3000) {
					blinkTick = 0;
				}
				if (animTick > 2000) {
					animTick = 0;
				}
				repaint();
				serviceRepaints();
				if (screenState == 0 && !aboutOpen && !soundMenu && !resumePromptShown) {
					loadTrack(0);
					playTrack(0);
				}
				if (screenState == 1 && subState == 0 && !aboutOpen && !soundMenu
						&& !resumePromptShown) {
					loadTrack(0);
					playTrack(0);
				}
				// After frameCounter reaches 150 in scene 3, tracks 1, 2, 3 and 5 are stopped
				// together and, with no menu up, track 4 starts. The counter is reset to 0 so this
				// repeats only after another 150.
				if (screenState == 2 && sceneId == 3 && frameCounter >= 150) {
					stopTrack(1);
					stopTrack(2);
					stopTrack(3);
					stopTrack(5);
					if (!aboutOpen && !soundMenu && !pauseMenuOpen && !resumePromptShown) {
						loadTrack(4);
						playTrack(4);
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
		// splash image, and tick 28 frees both images and moves on to the next screenState.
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
			screenState++;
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
			}
			introFlag = true;
		}
		graphics.setColor(0, 0, 0);
		graphics.setFont(font);
		if ((blinkTick / 4) % 2 == 0 && introFlag) {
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
			menuSprite.currentFrame = i;
			menuSprite.posX = (screenWidth - 70) / 2 + menuItemOffsetX[i] - (i + 1) * 2;
			menuSprite.posY = 78 + i * 36 + screenHeight - menuSlideY;
			menuSprite.paint(graphics);
		}
	}

	private void drawMainMenu() {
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
					menuSprite.frameRects[0][0] = 0;
					menuSprite.frameRects[0][1] = 0;
					menuSprite.frameRects[0][2] = 70;
					menuSprite.frameRects[0][3] = 21;
					menuSprite.frameRects[1][0] = 0;
					menuSprite.frameRects[1][1] = 21;
					menuSprite.frameRects[1][2] = 70;
					menuSprite.frameRects[1][3] = 20;
					menuSprite.frameRects[2][0] = 0;
					menuSprite.frameRects[2][1] = 60;
					menuSprite.frameRects[2][2] = 70;
					menuSprite.frameRects[2][3] = 19;
					menuSprite.frameRects[3][0] = 0;
					menuSprite.frameRects[3][1] = 41;
					menuSprite.frameRects[3][2] = 70;
					menuSprite.frameRects[3][3] = 19;
					menuSprite.frameRects[4][0] = 0;
					menuSprite.frameRects[4][1] = 79;
					menuSprite.frameRects[4][2] = 70;
					menuSprite.frameRects[4][3] = 20;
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
					menuSprite.currentFrame = i;
					menuSprite.posX = (screenWidth - 70) / 2 + menuItemOffsetX[i] - (i + 1) * 2;
					menuSprite.posY = 78 + i * 36 + screenHeight - menuSlideY;
					menuSprite.paint(graphics);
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

    public void drawWipe(int wipeType) {
        graphics.setColor(0, 0, 0);
        for (int i = 0; i < 12; i++) {
            if (wipeType == 0) {
                // wipeProgress is the wipe progress, and this method draws one frame of it. For type
                // 0, strip i is 24 px apart from the next and its width is (24 - wipeProgress) + (9
                // - i) * 4, floored at 0. At wipeProgress 0, strip 0 is 60 wide and is gone at 60;
                // strip 11 starts 16 wide and is gone at 16. So the right-hand strips clear first.
                graphics.fillRect(i * 24, 0, (24 - wipeProgress) + (9 - i) * 4 < 0 ? 0 : (24 - wipeProgress) + (9 - i) * 4, screenHeight);
            }
            if (wipeType == 1) {
                graphics.fillRect(0, i * 32, screenWidth, (32 - wipeProgress) + (9 - i) * 4 < 0 ? 0 : (32 - wipeProgress) + (9 - i) * 4);
            }
            if (wipeType == 2) {
                graphics.fillRect(0, i * 32 + wipeProgress, screenWidth, (32 + i * 4) - wipeProgress < 0 ? 0 : (32 + i * 4) - wipeProgress);
            }
            if (wipeType == 3) {
                graphics.fillRect(i * 24 + wipeProgress, 0, (24 + 4 * i) - wipeProgress < 0 ? 0 : (24 + 4 * i) - wipeProgress, screenHeight);
            }
            /** 上下拉开 */
            if (wipeType == 4) {
                graphics.fillRect(0, 0, screenWidth, screenHeight / 2 - wipeProgress * 3);
                graphics.fillRect(0, screenHeight / 2 + wipeProgress * 3, screenWidth, screenHeight / 2 - wipeProgress * 3);
            }
            /** 中间矩形扩大 */
            if (wipeType == 6) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(screenWidth / 2 - wipeProgress, screenHeight / 2 - wipeProgress,
                        wipeProgress * 2, wipeProgress * 2);
            }
            /** 四角拉开 */
            if (wipeType == 5) {

                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0,
                        screenWidth / 2 - wipeProgress, screenHeight / 2 - wipeProgress);
                graphics.fillRect(screenWidth / 2 + wipeProgress, 0,
                        screenWidth / 2, screenHeight / 2 - wipeProgress);

                graphics.fillRect(0, screenHeight / 2 + wipeProgress,
                        screenWidth / 2 - wipeProgress, screenHeight / 2);

                graphics.fillRect(screenWidth / 2 + wipeProgress, screenHeight / 2 + wipeProgress,
                        screenWidth / 2, screenHeight / 2);
            }
            /** 中间矩形向两边拉开 */
            if (wipeType == 7) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth / 2 - wipeProgress * 3, screenHeight);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(screenWidth / 2 + wipeProgress * 3, 0, screenWidth / 2, screenHeight);
            }
            if (wipeType == 8) {
                graphics.fillRect(0, 0, screenWidth, screenHeight / 2 - wipeProgress * 2);
                graphics.fillRect(0, screenHeight / 2 + wipeProgress * 2, screenWidth, screenHeight / 2 - wipeProgress * 2);

                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth / 2 - wipeProgress * 2, screenHeight);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(screenWidth / 2 + wipeProgress * 2, 0, screenWidth / 2, screenHeight);
            }
            if (wipeType == 9) {
                graphics.fillRect(0, 0, screenWidth, wipeProgress);
                graphics.fillRect(0, screenHeight - wipeProgress, screenWidth, wipeProgress);
            }
        }
        if (wipeProgress < 140) {
            // Progress stops once it reaches 140, which takes 35 calls from 0. To run a wipe
            // again, a caller must set wipeProgress back to 0.
            wipeProgress += 4;
        }
    }


    private void drawStoryFrame() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        //本段文字输出完毕，切换到下一段
        if (!pageDone) {
            //storyStage用来控制场景切换
            if (this.storyStage == 0) {
                // The stages run 0, then 4, then 5, then 9; 5 jumps by 4 to reach 9. Each step
                // clears charCounts, so the next call of typeText starts the new page at row 0.
                this.storyStage = 4;
                typeScroll = 0;
            } else if (storyStage == 5) {
                this.storyStage += 4;
                typeScroll = 0;
            } else {
                typeScroll = 0;
                this.storyStage++;
            }
            charCounts = null;
            pageDone = true;
            // Stage 9 ends the story: storyPagesDone is set and the images and text state are dropped, so a
            // later run loads them again.
            if (storyStage == 9) {
                storyPagesDone = true;
                //clear
                cellImage = null;
                pre1Image = null;
                roomOverlay = null;
                wipeProgress = 0;
                typeScroll = 0;
                storyStage = 0;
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
                if (storyStage == 0) {
                    pre1Image = loadImage("pre1");
                }
            }
            if (storyStage == 5) {
                roomOverlay = null;
                if (pre1Image == null) {
                    wipeProgress = 0;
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
            if (storyStage == 0) {
                drawWipe(2);
            }
            if (storyStage == 1) {
                wipeProgress = 0;
            }
            if (storyStage == 4) {
                drawWipe(3);
            }
            if (storyStage == 5) {
                drawWipe(4);
            }
            switch (storyStage) {
                case 0:
                    typeText("把奇怪和神秘混为一谈是错误的，最最平常的犯罪往往却是最神秘莫测的，因为它没有奇特之处作为推理判断的依据。——福尔摩斯", 0, 12, 11, screenHeight - fontHeight * 2 - 15, true, 30);
                    break;
                case 4:
                    // This page waits for its wipe: wipeProgress passes 50 after 13 frames at 4
                    // each.
                    if (wipeProgress > 50) {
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
     * @param textOffset   文本起始偏移
     * @param maxCharsPerLine       行的最大字数（判断加换行）
     * @param paintX                输出起点X坐标
     * @param paintY                输出起点Y坐标
     * @param isCheckForLineBreak   未使用
     * @param charDelay             延时多少时间
     */
    private void typeText(String text, int textOffset, int maxCharsPerLine, int paintX, int paintY, boolean isCheckForLineBreak, int charDelay) {
        //文字总字数
        int textCountTotal = text.length();
        //行数/行字数（用于输出多行文字判断）
        int rows = textCountTotal / maxCharsPerLine;

        //字符串数组
        String[] words = {"", "", "", "", "", "", "", ""};

        //每行已输出的字符数
        if (charCounts == null) {
            // A null charCounts marks the start of a page; each slot counts the characters typed
            // on one row.
            charCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        }

        // One pass runs per row, rows + 1 in all, and each pass bumps typeTick. The typing
        // delay therefore counts passes, not frames. For 60 characters at 12 per line, rows is 5,
        // so 6 passes run per call; with charDelay 30, a character appears about every 6th call.
        // charCounts has only 8 slots, so text must stay shorter than 8 * maxCharsPerLine
        // characters.
        for (int i = 0; i < rows + 1; i++) {
            //帧计数，超过延时则输出下一个字
            typeTick++;
            // Row k grows only once row k - 1 holds maxCharsPerLine characters. After any row
            // grows, typeTick is reset to 0, so the later checks in the same pass fail and at
            // most one character is added per pass.
            if (charCounts[0] < maxCharsPerLine && charCounts[0] < textCountTotal - 0 * maxCharsPerLine
                    && typeTick > charDelay) {
                charCounts[0]++;
                typeTick = 0;
            }

            if (charCounts[1] < maxCharsPerLine && charCounts[1] < textCountTotal - 1 * maxCharsPerLine
                    && typeTick > charDelay && charCounts[0] == maxCharsPerLine) {
                charCounts[1]++;
                typeTick = 0;
            }

            if (charCounts[2] < maxCharsPerLine && charCounts[2] < textCountTotal - 2 * maxCharsPerLine
                    && typeTick > charDelay && charCounts[1] == maxCharsPerLine) {
                charCounts[2]++;
                typeTick = 0;
            }

            if (charCounts[3] < maxCharsPerLine && charCounts[3] < textCountTotal - 3 * maxCharsPerLine
                    && typeTick > charDelay && charCounts[2] == maxCharsPerLine) {
                charCounts[3]++;
                typeTick = 0;
            }

            if (charCounts[4] < maxCharsPerLine && charCounts[4] < textCountTotal - 4 * maxCharsPerLine
                    && typeTick > charDelay && charCounts[3] == maxCharsPerLine) {
                charCounts[4]++;
                typeTick = 0;
            }

            if (charCounts[5] < maxCharsPerLine && charCounts[5] < textCountTotal - 5 * maxCharsPerLine
                    && typeTick > charDelay && charCounts[4] == maxCharsPerLine) {
                charCounts[5]++;
                typeTick = 0;
            }

            if (charCounts[6] < maxCharsPerLine && charCounts[6] < textCountTotal - 6 * maxCharsPerLine
                    && typeTick > charDelay && charCounts[5] == maxCharsPerLine) {
                charCounts[6]++;
                typeTick = 0;
            }

            if (charCounts[7] < maxCharsPerLine && charCounts[7] < textCountTotal - 7 * maxCharsPerLine
                    && typeTick > charDelay && charCounts[6] == maxCharsPerLine) {
                charCounts[7]++;
                typeTick = 0;
            }

            //刷新一行的文本并输出到graphics
            if (charCounts[i] <= maxCharsPerLine) {
                if (i == 0) {
                    // The end index leaves out textOffset. The calls here pass 0, so each
                    // row is the slice from i * maxCharsPerLine to i * maxCharsPerLine +
                    // charCounts[i].
                    words[i] = text.substring(textOffset + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[0] == maxCharsPerLine) {
                    if (i == 1) {
                        words[i] = text.substring(textOffset + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[1] == maxCharsPerLine) {
                    if (i == 2) {
                        words[i] = text.substring(textOffset + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[2] == maxCharsPerLine) {
                    if (i == 3) {
                        words[i] = text.substring(textOffset + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[3] == maxCharsPerLine) {
                    if (i == 4) {
                        words[i] = text.substring(textOffset + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[4] == maxCharsPerLine) {
                    if (i == 5) {
                        words[i] = text.substring(textOffset + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[5] == maxCharsPerLine) {
                    if (i == 6) {
                        words[i] = text.substring(textOffset + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[6] == maxCharsPerLine) {
                    if (i == 7) {
                        words[i] = text.substring(textOffset + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            // The sum equals the text length only when every row is fully typed. From then on
            // lineDoneCount grows once per pass, not once per call. The end signal is pageDone =
            // false, which drawStoryFrame reads. Resetting wipeProgress here makes the next page
            // begin with a fresh wipe.
            if (charCounts[0] + charCounts[1] + charCounts[2] + charCounts[3] + charCounts[4] + charCounts[5] + charCounts[6] + charCounts[7] == textCountTotal) {
                //文字全部输出后再等待10帧结束本页
                lineDoneCount++;
                if (lineDoneCount > 9) {
                    pageDone = false;
                    lineDoneCount = 0;
                    wipeProgress = 0;
                    typeTick = 0;
                }
            }
            // typeScroll is the scroll in rows. Because the checks run in ascending order, the last
            // one that holds wins: it is the highest full row whose successor is not yet full.
            // Each row is drawn at (i - typeScroll) line heights below paintY, and the clip below
            // keeps three lines. The visible rows are therefore typeScroll to typeScroll + 2.
            if (charCounts[1] == maxCharsPerLine && charCounts[2] != maxCharsPerLine) {
                typeScroll = 1;
            }
            if (charCounts[2] == maxCharsPerLine && charCounts[3] != maxCharsPerLine) {
                typeScroll = 2;
            }
            if (charCounts[3] == maxCharsPerLine && charCounts[4] != maxCharsPerLine) {
                typeScroll = 3;
            }
            if (charCounts[4] == maxCharsPerLine && charCounts[5] != maxCharsPerLine) {
                typeScroll = 4;
            }
            if (charCounts[5] == maxCharsPerLine && charCounts[6] != maxCharsPerLine) {
                typeScroll = 5;
            }
            if (charCounts[6] == maxCharsPerLine && charCounts[7] != maxCharsPerLine) {
                typeScroll = 6;
            }
            if (charCounts[7] == maxCharsPerLine) {
                typeScroll = 7;
            }

            //限制绘制区域为三行文字
            graphics.setColor(255, 255, 255);
            graphics.setFont(font);
            graphics.setClip(0, paintY - 3, screenWidth, (fontHeight + 3) * 3);
            if (charCounts[i] < maxCharsPerLine && charCounts[i] != 0) {
                // charDelay / 3 is a divisor, so charDelay must be at least 3. The cursor runs
                // through three phases: none, an underline under the last typed character, and an
                // underline after it.
                if ((typeTick / (charDelay / 3)) % 3 == 0) {
                    graphics.drawString(words[i], paintX, paintY - 3 + (i - typeScroll) * (fontHeight + 3), 0);
                } else if ((typeTick / (charDelay / 3)) % 3 == 1) {
                    graphics.drawString(words[i], paintX, paintY - 3 + (i - typeScroll) * (fontHeight + 3), 0);
                    graphics.drawLine(paintX + font.stringWidth(words[i]) - font.stringWidth("中"),
                            paintY - 3 + (i - typeScroll) * (fontHeight + 3) + fontHeight + 1,
                            paintX + font.stringWidth(words[i]) - font.stringWidth("中") + charWidth,
                            paintY - 3 + (i - typeScroll) * (fontHeight + 3) + fontHeight + 1);
                    graphics.drawLine(paintX + font.stringWidth(words[i]) - font.stringWidth("中"),
                            paintY - 3 + (i - typeScroll) * (fontHeight + 3) + fontHeight + 2,
                            paintX + font.stringWidth(words[i]) - font.stringWidth("中") + charWidth,
                            paintY - 3 + (i - typeScroll) * (fontHeight + 3) + fontHeight + 2);
                } else if ((typeTick / (charDelay / 3)) % 3 == 2) {
                    graphics.drawString(words[i], paintX, paintY - 3 + (i - typeScroll) * (fontHeight + 3), 0);
                    graphics.drawLine(paintX + font.stringWidth(words[i]),
                            paintY - 3 + (i - typeScroll) * (fontHeight + 3) + fontHeight + 1,
                            paintX + font.stringWidth(words[i]) + charWidth,
                            paintY - 3 + (i - typeScroll) * (fontHeight + 3) + fontHeight + 1);
                    graphics.drawLine(paintX + font.stringWidth(words[i]),
                            paintY - 3 + (i - typeScroll) * (fontHeight + 3) + fontHeight + 2,
                            paintX + font.stringWidth(words[i]) + charWidth,
                            paintY - 3 + (i - typeScroll) * (fontHeight + 3) + fontHeight + 2);
                }
            } else {
                graphics.drawString(words[i], paintX, paintY - 3 + (i - typeScroll) * (fontHeight + 3), 0);
            }
            // The clip is restored after every row, so drawing that follows typeText sees the
            // whole screen.
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }
    /**
     * Same typing as typeText, but it draws to the given Graphics with no clip. It also leaves
     * typeScroll as it is, so the scroll follows whatever value the last call of typeText set.
     */
    public void drawTypedText(Graphics g, String text, int textOffset, int maxCharsPerLine, int paintX, int paintY, boolean isCheckForLineBreak, int charDelay) {
        int textCountTotal = text.length();
        int rows = textCountTotal / maxCharsPerLine;

        String[] words = {"", "", "", "", "", "", "", ""};

        if (charCounts == null) {
            charCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        }

        for (int i = 0; i < rows + 1; i++) {
            typeTick++;
            if (charCounts[0] < maxCharsPerLine && charCounts[0] < textCountTotal - 0 * maxCharsPerLine
                    && typeTick > charDelay) {
                charCounts[0]++;
                typeTick = 0;
            }

            if (charCounts[1] < maxCharsPerLine && charCounts[1] < textCountTotal - 1 * maxCharsPerLine
                    && typeTick > charDelay && charCounts[0] == maxCharsPerLine) {
                charCounts[1]++;
                typeTick = 0;
            }

            if (charCounts[2] < maxCharsPerLine && charCounts[2] < textCountTotal - 2 * maxCharsPerLine
                    && typeTick > charDelay && charCounts[1] == maxCharsPerLine) {
                charCounts[2]++;
                typeTick = 0;
            }

            if (charCounts[3] < maxCharsPerLine && charCounts[3] < textCountTotal - 3 * maxCharsPerLine
                    && typeTick > charDelay && charCounts[2] == maxCharsPerLine) {
                charCounts[3]++;
                typeTick = 0;
            }

            if (charCounts[4] < maxCharsPerLine && charCounts[4] < textCountTotal - 4 * maxCharsPerLine
                    && typeTick > charDelay && charCounts[3] == maxCharsPerLine) {
                charCounts[4]++;
                typeTick = 0;
            }

            if (charCounts[5] < maxCharsPerLine && charCounts[5] < textCountTotal - 5 * maxCharsPerLine
                    && typeTick > charDelay && charCounts[4] == maxCharsPerLine) {
                charCounts[5]++;
                typeTick = 0;
            }

            if (charCounts[6] < maxCharsPerLine && charCounts[6] < textCountTotal - 6 * maxCharsPerLine
                    && typeTick > charDelay && charCounts[5] == maxCharsPerLine) {
                charCounts[6]++;
                typeTick = 0;
            }

            if (charCounts[7] < maxCharsPerLine && charCounts[7] < textCountTotal - 7 * maxCharsPerLine
                    && typeTick > charDelay && charCounts[6] == maxCharsPerLine) {
                charCounts[7]++;
                typeTick = 0;
            }

            if (charCounts[i] <= maxCharsPerLine) {
                if (i == 0) {
                    words[i] = text.substring(textOffset + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[0] == maxCharsPerLine) {
                    if (i == 1) {
                        words[i] = text.substring(textOffset + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[1] == maxCharsPerLine) {
                    if (i == 2) {
                        words[i] = text.substring(textOffset + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[2] == maxCharsPerLine) {
                    if (i == 3) {
                        words[i] = text.substring(textOffset + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[3] == maxCharsPerLine) {
                    if (i == 4) {
                        words[i] = text.substring(textOffset + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[4] == maxCharsPerLine) {
                    if (i == 5) {
                        words[i] = text.substring(textOffset + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[5] == maxCharsPerLine) {
                    if (i == 6) {
                        words[i] = text.substring(textOffset + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[i] <= textCountTotal - i * maxCharsPerLine) {
                if (charCounts[6] == maxCharsPerLine) {
                    if (i == 7) {
                        words[i] = text.substring(textOffset + i * maxCharsPerLine, i * maxCharsPerLine + charCounts[i]);
                    }
                }
            }
            if (charCounts[0] + charCounts[1] + charCounts[2] + charCounts[3] + charCounts[4] + charCounts[5] + charCounts[6] + charCounts[7] == textCountTotal) {
                lineDoneCount++;
                if (lineDoneCount > 9) {
                    pageDone = false;
                    lineDoneCount = 0;
                    wipeProgress = 0;
                    typeTick = 0;
                }
            }
            g.setColor(255, 255, 255);
            g.setFont(font);
            if (charCounts[i] < maxCharsPerLine && charCounts[i] != 0) {
                // Here the blink period is a fixed 10 counts and the phase order differs: phase 0
                // underlines 2 px past the text, phase 1 shows no cursor, and phase 2 underlines
                // the last character.
                if (typeTick / 10 % 3 == 0) {
                    g.drawString(words[i], paintX, paintY - 3 + (i - typeScroll) * (fontHeight + 3), 0);
                    g.drawLine(paintX + font.stringWidth(words[i]) + 2, paintY - 3 + (i - typeScroll) * (fontHeight + 3) + fontHeight + 1, paintX + font.stringWidth(words[i]) + 2 + charWidth, paintY - 3 + (i - typeScroll) * (fontHeight + 3) + fontHeight + 1);
                    g.drawLine(paintX + font.stringWidth(words[i]) + 2, paintY - 3 + (i - typeScroll) * (fontHeight + 3) + fontHeight + 2, paintX + font.stringWidth(words[i]) + 2 + charWidth, paintY - 3 + (i - typeScroll) * (fontHeight + 3) + fontHeight + 2);
                } else if (typeTick / 10 % 3 == 1) {
                    g.drawString(words[i], paintX, paintY - 3 + (i - typeScroll) * (fontHeight + 3), 0);
                } else {
                    g.drawString(words[i], paintX, paintY - 3 + (i - typeScroll) * (fontHeight + 3), 0);
                    g.drawLine(paintX + font.stringWidth(words[i]) - font.stringWidth("中"),
                            paintY - 3 + (i - typeScroll) * (fontHeight + 3) + fontHeight + 1,
                            paintX + font.stringWidth(words[i]) - font.stringWidth("中") + charWidth,
                            paintY - 3 + (i - typeScroll) * (fontHeight + 3) + fontHeight + 1);
                    g.drawLine(paintX + font.stringWidth(words[i]) - font.stringWidth("中"),
                            paintY - 3 + (i - typeScroll) * (fontHeight + 3) + fontHeight + 2,
                            paintX + font.stringWidth(words[i]) - font.stringWidth("中") + charWidth,
                            paintY - 3 + (i - typeScroll) * (fontHeight + 3) + fontHeight + 2);
                }
            } else {
                g.drawString(words[i], paintX, paintY - 3 + (i - typeScroll) * (fontHeight + 3), 0);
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
        if (inspectorImage == null) {
            inspectorImage = loadImage("mantanzhang");
        }
        drawRegionTransformed(graphics, inspectorImage, 0, 0, 14, 38, 0, 30, 90, 0);
        drawRegionTransformed(graphics, inspectorImage, 0, 38, 16, 3, 0, 30, 128, 0);
        drawRegionTransformed(graphics, inspectorImage, 14, 0, 2, 25, 0, 43, 90, 0);
        if (portraitImage == null) {
            // The portrait depends on the line index; indices in neither list leave portraitImage
            // null.
            if (scriptLine == 0 || scriptLine == 1 || scriptLine == 4 || scriptLine == 5 || scriptLine == 8 || scriptLine == 9 || scriptLine == 10 || scriptLine == 12 || scriptLine == 13 || scriptLine == 16 || scriptLine == 17) {
                portraitImage = loadImage("tanzhang");
            }
            if (scriptLine == 2 || scriptLine == 3 || scriptLine == 6 || scriptLine == 7 || scriptLine == 11 || scriptLine == 14 || scriptLine == 19) {
                portraitImage = loadImage("fems");
            }
        }
        if (dialogDelay > 0) {
            // dialogDelay starts at 90 and falls by 30 per call, so the text shows from the third
            // call on.
            dialogDelay -= 30;
        }
        drawDialogFrame();
        if (dialogDelay <= 0) {
            try {
                // The script is read and split only once; after that, the non-null scriptData skips
                // the load. Lines are wrapped to screenWidth - 10. scriptLines is indexed by
                // scriptLine, so it needs at least 20 entries.
                if (scriptData == null) {
                    scriptData = readResource("mapbin/gamekaipian.bin", 0);
                    scriptText = new String(scriptData, "UTF-8");
                    scriptLines = splitText(scriptText, font, screenWidth - 10);
                }
            } catch (Exception e) {
                System.out.println("error");
            }
            drawSpeechLines(scriptLines[scriptLine]);
        }
        // After line 19 the intro resets and places the player by scene. Scene 3 uses the stored
        // savedPosX and savedPosY when they are positive, otherwise 20 and 55.
        if (scriptLine > 19) {
            scriptLine = 0;
            portraitImage = null;
            if (sceneId == 3) {
                player.posX = savedPosX > 0 ? savedPosX : 20;
                player.posY = savedPosY > 0 ? savedPosY : 55;
            } else if (sceneId == 4) {
                player.posX = 30;
                player.posY = 80;
            }
            background = null;
            storyPagesDone = false;
            introDone = true;
        }
    }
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
                hintLines = splitLines(str, screenWidth - 33, font);
            }
        }catch(Exception e){
            // A failure in drawFrame or splitLines is printed and drawing continues.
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

        this.textScroll = drawTextLinesWhite(hintLines, 23,50, this.textScroll,10, font);
    }


    private void drawAboutScreen() {

        try {
            drawFrame();
            if(hintLines == null){
                String str = "[关于信息]\n";
                str += "示例游戏工作室\n";
                str += "[客服电话]\n0000000000\n";
                str += "[客服邮箱]\nservice@studio.example\n";

                hintLines = splitLines(str, screenWidth - 33, font);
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

        this.textScroll = drawTextLinesWhite(hintLines, 23,50, this.textScroll,10, font);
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
        // drawPauseMenu also advances animTick, so the arrow phase carries over between the two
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

            this.releaseTrack(0);
            // releaseTrack is called with 0, plus 4 in scene 3, only while sound is off.
            if( this.sceneId == 3 ){
                this.releaseTrack(4);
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
        menuLogoImage = null;
        menuItemImage = null;

        this.stopTrack(0);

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
            if(roomNamesImage == null) roomNamesImage = loadImage("roomzi");

            // Only a 70×15 window of roomzi appears. With the image placed at y -35, the clip rows
            // 10 to 24 expose image rows 45 to 59 and columns 0 to 69.
            graphics.setClip(5, 10, 70, 15);
            graphics.drawImage(roomNamesImage, 5, -35, 0);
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
                // loaded first; it must be cleared when mode changes between 0 and 1. inspectorImage,
                // policemanImage and doorImage are not loaded here and must already be set.
                if(background == null) background = loadImage("room4");

                if( player.posY > 75 && player.posY < 116 ){
                    drawRegionTransformed(graphics, inspectorImage, 0,0,14,38, 0, 170,120, 0);
                    drawRegionTransformed(graphics, inspectorImage, 0,38,16,3, 0, 170,154, 0);
                    drawRegionTransformed(graphics, inspectorImage, 14, 0, 2, 25, 0 , 183, 120, 0);
                }

                if( player.posY > 125 && player.posY < 166 ){
                    drawRegionTransformed(graphics, policemanImage, 0,0,20,41, 0, 40, 170, 0);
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
                    drawRegionTransformed(graphics, inspectorImage, 0,0,14,38, 0, 50,115, 0);
                    drawRegionTransformed(graphics, inspectorImage, 0,38,16,3, 0, 50,153, 0);
                    drawRegionTransformed(graphics, inspectorImage, 14, 0, 2, 25, 0, 63, 115, 0 );
                }

                if( player.posY > 35 && player.posY < 76 ){
                    // The lamp overlay is skipped when roomFlags[5] is -1, -2 or -3, or when
                    // blockedFlag is nonzero.
                    if(roomFlags[5] != -1 && roomFlags[5] != -2 && roomFlags[5] != -3 && this.blockedFlag == 0) {
                        drawRegionTransformed(graphics, policemanImage, 0,0,20,41, 0, 90, 80, 0);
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

    }

    /**
     * Draws the in-game menu: a 100×102 panel centred on screen, a frame tiled from headkuang,
     * four items from rightmenu and the animated arrow.
     */
    private void drawPauseMenu() {
        if(arrowImage == null) arrowImage = loadImage("down");
        if(rightMenuImage == null) rightMenuImage = loadImage("rightmenu");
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
        drawRegionTransformed(graphics, rightMenuImage, 0, 0, 53, 13, 0, (screenWidth - 53)/2, (screenHeight - 60)/2, 0);
        // Items are 13-px strips cut from rightmenu at source rows 0, 13, 26 and 39, placed 0, 16,
        // 32 and 48 px below (screenHeight-60)/2.
        drawRegionTransformed(graphics,rightMenuImage, 0, 13, 53, 13 ,0, (screenWidth - 53)/2, (screenHeight - 60)/2 + 16, 0);
        drawRegionTransformed(graphics, rightMenuImage, 0, 13 + 13, 53, 13 ,0, (screenWidth - 53)/2, (screenHeight - 60)/2 + 26 + 6, 0);
        drawRegionTransformed(graphics, rightMenuImage, 0, 39, 53, 13 ,0, (screenWidth - 53)/2, (screenHeight - 60)/2 + 39 + 9, 0);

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

    /**
     * Draws the centred framed box with two menu rows and an animated arrow beside the row chosen
     * by reasonStage. Images are loaded on first use and kept in their fields.
     */
    private void drawReasoningMenu() {
        graphics.setColor(59, 57, 34);
        graphics.fillRect(screenWidth / 2 - 50, screenHeight / 2 - 50, 100, 102);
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
     * Latches gameOverShowing once any failure counter reaches 3. It then runs the game-over screen frame by
     * frame until it resets the round and sets screenState to 1.
     */
    private void updateGameOver() {
        // 任一失误计数达到3次即进入游戏结束画面
        if (penaltyA >= 3 || penaltyB >= 3 || penaltyC >= 3 || reasoningMistakes >= 3 || questionMistakes >= 3 || penaltyF >= 3) {
            gameOverShowing = true;
        }
        if (gameOverShowing) {
            // Cleared so no dialogue is drawn over the game-over screen, since renderFrame draws
            // currentText after this call.
            currentText = "";
            if (gameOverImage == null) {
                gameOverImage = loadImage("gameoverimg");
            }
            gameOverTimer++;
            // The image blinks, shown for 4 ticks of blinkTick and hidden for 4; blinkTick is not
            // advanced here.
            if (blinkTick / 4 % 2 == 0) {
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
                // sets gameOverShowing again.
                gameOverShowing = false;
                resetState();
                canvasReady = false;
                screenState = 1; subState = 0;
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
            if (!storyPagesDone) drawStoryFrame();
            if (storyPagesDone) drawIntroScene();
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
            // While portraitImage is set, the interaction state is cleared every frame.
            if (portraitImage != null) {
                answerScreenDrawn = false;
                introSkip = false;
                clueOpen = false;
                inReasoning = false;
                roomListOpen = false;
                manualOpen = false;
                cluePanelOpen = false;
                gridCell = 0;
                cursorIndex = 0;
                listFocus = 0;
                cursorRow = 0;
                answerPending = false;
            }
            if (!inChallenge && !answerScreenDrawn) {
                cursorImage = null;
            }
            // sceneIntroPlaying is set on entering a scene whose stageLocks entry is 0. While it is set,
            // introScene paints the prologue or epilogue instead of the room, and the player is
            // not drawn.
            if (sceneId == 3) {
                if (sceneIntroPlaying) {
                    currentText = "";
                    introScene.paintPrologue(graphics);
                }
                if (!sceneIntroPlaying) {
                    if (mode == 0) {
                        drawBedroom();
                    } else {
                        drawDownstairs();
                    }
                }
            } else {
                if (sceneId == 4) {
                    if (sceneIntroPlaying) {
                        currentText = "";
                        introScene.paintEpilogue(graphics);
                    }
                    if (!sceneIntroPlaying) {
                        drawScene();
                    }
                }
            }
            if (!sceneIntroPlaying) {
                drawPlayer();
            }
            if (sceneId == 3) {
                drawPasswordRoom();
            }
            if (!sceneIntroPlaying) {
                drawRoomScene();
            }
            if (sceneId == 3 && !sceneIntroPlaying) {
                drawWipe(2);
            }
            if (sceneId == 4 && !sceneIntroPlaying && flags[12] == 0) {
                drawWipe(7);
            }
            if (sceneId == 3 && !sceneIntroPlaying) {
                updateDialogue();
            }
            if (sceneId == 4 && !sceneIntroPlaying) {
                updateLateScene();
            }
            if (inReasoning) {
                drawReasoningMenu();
            }
            // Overlays are drawn after the room and the player so they sit on top; the pause menu
            // and fade transition come last.
            drawRoomPanel();
            drawManual();
            updateFade();
            paintPuzzle();
            drawDialogs();
            drawAnswerResult();
            if (pauseMenuOpen) {
                drawPauseMenu();
            }
            drawFadeTransition();
            if (sceneId == 82) {
                if (endingFlag < 2) {
                    drawOfficeScene();
                    drawPlayer();
                    if (!inEvent && endingFlag == 0) {
                        if (hintTimer > 30) {
                            if (hintTimer < 60) {
                                graphics.drawImage(helpImage, 0, 0, 0);
                                drawTopDialog(" 左软键打开功能菜单");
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
                        graphics.fillRect(screenWidth/2-50+1, screenHeight/2+1, hintTimer * 4 > 98 ? 98 : hintTimer * 4, 6);
                        // Equality makes the reset and save reload run exactly once, on frame 18,
                        // while the bar is still filling.
                        if (hintTimer == 18) {
                            resetState();
                            // saveSlots must hold at least 43 entries, as index 42 is read at
                            // the chapter 3 check.
                            for (int slot = 0; slot < saveSlots.length; slot++) {
                                saveSlots[slot] = 0;
                            }
                            saveProgress();
                            loadProgress();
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
                            exitSprite = null;
                            // Each branch zeroes confirmTimer, so the later chapter checks fail in
                            // the same frame. Without that, one confirmation would run through
                            // every following chapter at once.
                            if (storyChapter == 0 && confirmTimer == 20) {
                                sceneId = 1;
                                // Clearing background makes the new scene load its own; each scene
                                // sets its own spawn position.
                                background = null;
                                player.posX = 102;
                                player.posY = 180;
                                portraitImage = null;
                                scriptLine = 0;
                                confirmTimer = 0;
                                storyChapter = 1;
                                wipeProgress = 0;
                                clearBackground();
                                if (stageLocks[sceneId] == 0) {
                                    sceneIntroPlaying = true;
                                }
                            }
                            if (storyChapter == 1 && confirmTimer == 20) {
                                sceneId = 2;
                                background = null;
                                player.posX = 120;
                                player.posY = 130;
                                portraitImage = null;
                                scriptLine = 0;
                                confirmTimer = 0;
                                storyChapter = 2;
                                wipeProgress = 0;
                                clearBackground();
                                if (stageLocks[sceneId] == 0) {
                                    sceneIntroPlaying = true;
                                }
                            }
                            if (storyChapter == 2 && confirmTimer == 20) {
                                sceneId = 3;
                                background = null;
                                player.posX = 20;
                                player.posY = 55;
                                portraitImage = null;
                                scriptLine = 0;
                                confirmTimer = 0;
                                storyChapter = 3;
                                wipeProgress = 0;
                                clearBackground();
                                if (stageLocks[sceneId] == 0) {
                                    sceneIntroPlaying = true;
                                }
                            }
                            if (storyChapter == 3 && confirmTimer == 20) {
                                packState();
                                // Scene 4 opens only when questionIndex, questionMistakes and countBJ are 0 and
                                // saveSlots[42] is not 5. Otherwise endingFlag 2 stops the menu
                                // scene from being drawn and the scene images are released.
                                if (questionIndex == 0 && questionMistakes == 0 && saveSlots[42] != 5 && countBJ == 0) {
                                    sceneId = 4;
                                    keyState = -1;
                                    player.currentFrame = 0;
                                    background = null;
                                    player.posX = 30;
                                    player.posY = 80;
                                    portraitImage = null;
                                    scriptLine = 0;
                                    confirmTimer = 0;
                                    storyChapter = 4;
                                    wipeProgress = 0;
                                    clearBackground();
                                    if (stageLocks[sceneId] == 0) {
                                        sceneIntroPlaying = true;
                                    }
                                } else {
                                    scriptLine = 0;
                                    portraitImage = null;
                                    dialogDelay = 90;
                                    endingFlag = 2;
                                    background = null;
                                    scriptData = null;
                                    scriptLines = null;
                                    imgLava = null;
                                    roomNamesImage = null;
                                    imgCactus = null;
                                }
                            }
                            if (storyChapter == 4 && confirmTimer == 20) {
                                scriptLine = 0;
                                portraitImage = null;
                                dialogDelay = 90;
                                endingFlag = 2;
                                background = null;
                                scriptData = null;
                                scriptLines = null;
                                imgLava = null;
                                roomNamesImage = null;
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
        if (currentText.length() > 0 && !pauseMenuOpen) {
            drawCenteredBox(currentText);
        }
        if (messageText.length() > 0 && !pauseMenuOpen) {
            drawItemDialog(messageText);
        }
        // actionMessage and detailText have no initial value and must be set before the first
        // frame, unlike the two strings above.
        if (actionMessage.length() > 0 && !pauseMenuOpen) {
            drawTopDialog(actionMessage);
        }
        if (detailText.length() > 0 && !pauseMenuOpen) {
            drawBottomText(detailText);
        }
        if (soundMenu) drawSoundOverlay();
        if (aboutOpen) {
            drawAboutOverlay();
        }
    }

    private void drawOfficeScene() {
        currentText = "";
        if (background == null) {                //基础背景
            background = loadImage("b2");
            // Outside the ending, the portrait is dropped on the first background load so the
            // ending loads it fresh.
            if(endingFlag ==0) portraitImage = null;
        }

        graphics.drawImage(background, 0, 0, 0);
        if (smokeImage == null) {             //烟动画
            smokeImage = loadImage("b2yan");
        }
        animTick++;
        // Each phase of animTick / 8 % 8 lasts 8 frames. Phases 0-1 draw one puff, 2-3 two, 4-5
        // three and 6-7 none, repeating every 64 frames.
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

        if (cachedBgImage == null) {
            cachedBgImage = loadImage("b2caidan");
        }

        if (!inEvent&&(endingFlag==0)) {        //提示
            hintTimer++;
            // The hint shows on ticks 31 to 59 of each 151-tick cycle. Opening the menu or
            // entering the ending resets the count.
            if (hintTimer > 30 && hintTimer < 60) {
                graphics.drawImage(helpImage, 0, 0, 0);
                drawTopDialog(" 左软键打开功能菜单");
            }
            if (hintTimer > 150) {
                hintTimer = 0;
            }
        } else {
            hintTimer = 0;
        }

        try {
            if (exitSprite == null) {             //主角动画
                // Six frames given as x, y, width, height within the heroman image.
                exitSprite = new Sprite(loadImage("heroman"), 6);
                exitSprite.frameRects[0][0] = 0;
                exitSprite.frameRects[0][1] = 0;
                exitSprite.frameRects[0][2] = 9;
                exitSprite.frameRects[0][3] = 20;

                exitSprite.frameRects[1][0] = 9;
                exitSprite.frameRects[1][1] = 0;
                exitSprite.frameRects[1][2] = 11;
                exitSprite.frameRects[1][3] = 20;

                exitSprite.frameRects[2][0] = 0;
                exitSprite.frameRects[2][1] = 20;
                exitSprite.frameRects[2][2] = 19;
                exitSprite.frameRects[2][3] = 24;

                exitSprite.frameRects[3][0] = 19;
                exitSprite.frameRects[3][1] = 20;
                exitSprite.frameRects[3][2] = 19;
                exitSprite.frameRects[3][3] = 24;

                exitSprite.frameRects[4][0] = 38;
                exitSprite.frameRects[4][1] = 0;
                exitSprite.frameRects[4][2] = 18;
                exitSprite.frameRects[4][3] = 44;

                exitSprite.frameRects[5][0] = 56;
                exitSprite.frameRects[5][1] = 0;
                exitSprite.frameRects[5][2] = 14;
                exitSprite.frameRects[5][3] = 44;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // extra 1 shows frame 0 at 210, 66; extra 2 alternates frames 2 and 3 every 10 ticks of
        // blinkTick.
        if (exitSprite.extra == 1) {
            exitSprite.currentFrame = 0;
            exitSprite.posX = 210;
            exitSprite.posY = 66;
            exitSprite.paint(graphics);
        }
        if (exitSprite.extra == 2) {
            exitSprite.currentFrame = (2 + blinkTick / 10 % 2);
            exitSprite.posX = 106;
            exitSprite.posY = 97;
            exitSprite.paint(graphics);
        }
        if (hitAreas == null) {               //遮罩
            // Rectangles are x, y, width, height. The array is built once and cached, and some
            // entries depend on the screen size, so it must be nulled whenever the room changes.
            hitAreas = new int[][]{{10, 60, 31, 32}, {135, 60, 13, 14}, {10, 128, 12, 6}, {10, 162, 12, 4}, {10, 186, 14, 32}, {10, 243, 28, 17},
                    {198, 62, 32, 48}, {108, 118, 12, 4}, {93, 130, 47, 26}, {216, 242, 14, 4}, {54, 252, 14, 6}, {75, 252, 13, 6},
                    {215, 164, 15, 50}, {230, 0, 6, screenHeight}, {41, 60, 157, 6}, {0, 0, 10, screenHeight}, {0, 285, screenWidth, 5}};
        }
        for (int i = 0; i < hitAreas.length; i++) {
            // Blocking undoes this frame's move by subtracting the velocity and zeroing it. This
            // assumes the velocity was already added to the position this frame.
            if (player.collidesWithRect(hitAreas[i][0], hitAreas[i][1], hitAreas[i][2], hitAreas[i][3])) {
                player.posX -= player.velocityX;
                player.posY -= player.velocityY;
                player.velocityX = 0;
                player.velocityY = 0;
            }

        }
        if (endingFlag == 1) {
            if (inspectorImage == null) {
                inspectorImage = loadImage("mantanzhang");
            }
            drawRegionTransformed(graphics, inspectorImage, 0, 0, 14, 38, 0, 120, 140, 1);
            drawRegionTransformed(graphics, inspectorImage, 0, 38, 16, 3, 0, 120, 178, 1);

            // The portrait loads only while portraitImage is null, so a chapter that handleOfficeKey does
            // not clear keeps the previous portrait.
            if (portraitImage == null && (scriptLine == 0 || scriptLine == 3 || scriptLine == 6 || scriptLine == 9 || scriptLine == 13 || scriptLine == 18 || scriptLine == 23 || scriptLine == 25 || scriptLine == 26 || scriptLine == 30 || scriptLine == 31 || scriptLine == 34 || scriptLine == 38 || scriptLine == 39 || scriptLine == 41)) {

                portraitImage = loadImage("tanzhang");
            }
            if (portraitImage == null && (scriptLine == 1 || scriptLine == 4 || scriptLine == 8 || scriptLine == 11 || scriptLine == 12 || scriptLine == 14 || scriptLine == 15 || scriptLine == 21 || scriptLine == 22 || scriptLine == 24 || scriptLine == 27 || scriptLine == 28 || scriptLine == 32 || scriptLine == 33 || scriptLine == 35 || scriptLine == 36 || scriptLine == 40 || scriptLine == 42 || scriptLine == 43)) {
                portraitImage = loadImage("fems");
            }
            if (dialogDelay > 0) {
                // Counts 90, 60, 30, 0, so the text first shows on the third frame after a reset.
                dialogDelay -= 30;
            }

            drawDialogFrame();
            if (dialogDelay <= 0) {
                try {
                    if (scriptData == null) {
                        scriptData = readResource("mapbin/gameover.bin", 0);
                        scriptText = new String(scriptData, "UTF-8");
                        // Wrapped to the screen width minus 10 px.
                        scriptLines = splitText(scriptText, font, screenWidth - 10);
                    }
                } catch (Exception e) {
                    System.out.println("error");
                }
                // scriptLines is indexed by chapter, one wrapped line per chapter, so the
                // wrapped text must yield at least 46 lines to cover chapters 0 to 45.
                drawSpeechLines(scriptLines[scriptLine]);
            }

        }
    }

    private void drawRoomTitle() {
        graphics.setFont(font);
        graphics.setColor(0, 0, 0);
        // Two black bars open from the middle by 10 px each per tick; at confirmTimer 5 the gap is
        // 100 px tall. Once a bar's height reaches zero or below, fillRect draws nothing.
        graphics.fillRect(0, 0, screenWidth, screenHeight / 2 - confirmTimer * 10);
        graphics.fillRect(0, screenHeight / 2 + confirmTimer * 10, screenWidth, screenHeight / 2 - confirmTimer * 10);
        // The title hides from tick 9 on, and the count stops at 20.
        if (confirmTimer < 9) {
            graphics.setColor(255, 255, 255);
            graphics.drawString("贝克街221号B室", (screenWidth - font.stringWidth("贝克街221号B室")) / 2, screenHeight / 2, 0);
        }
        if (confirmTimer < 20) {
            confirmTimer++;
        }
    }

    private void drawCredits() {
        if (endingFlag == 2) {
            // Cleared on every credits frame so the ending images are not held.
            cacheImageC = null;
            roomNamesImage = null;
            inspectorImage = null;
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // At 2 px per frame, the credits end once the count passes 250, after 126 frames.
            creditsScroll += 2;

            if (hintLines == null) {
                String line1 = "如果我生命的旅程到今夜为止，我也可以问心无愧地视死如归。";
                String line2 = "由于我的存在，伦敦的空气得以清新。在我办的一千多件案子里，我相信，我从未把我的力量用错了地方。\n";
                String line3 = "-----福尔摩斯\n";
                String line4 = "未完待续";
                // Wrapped to the screen width minus 16 px and drawn from x 8, leaving an 8 px
                // margin on each side.
                hintLines = splitLines(line1 + line2 + line3 + line4, screenWidth - 16, font);
            }
            // The clip keeps the scrolling text out of the top 15 px.
            graphics.setClip(0, 15, screenWidth, screenHeight - 15);
            textScroll = drawTextLines(hintLines, 8, screenHeight + 10 - creditsScroll, textScroll, 15, font);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (creditsScroll > 250) {
                creditsScroll = 0;
                endingFlag = 0;
                background = null;
                hintLines = null;
                // Returns to screenState 1 with canvasReady cleared. hintLines and background are nulled
                // so they are rebuilt next time.
                resetState();
                canvasReady = false;
                screenState = 1;
                subState = 0;
            }
        }

    }

    private void clearBackground() {
        // Both are cached per room; nulling them makes the next room's draw load its own
        // background and hit areas.
        hitAreas = null;
        background = null;
    }

    private void handleOfficeKey(int keyCode) {
        // Once a menu choice is made, every key is ignored here.
        if (choiceMade) return;
        // Returning here keeps the press that opens the menu from also being taken as a selection
        // below.
        if ((keyCode == keyInfer) && !inEvent &&(endingFlag==0)) {
            inEvent = true;
            return;
        }
        if (keyCode == keyBack) {
            inEvent = false;
        }
        if (inEvent) {
            // The number keys 8 and 2 act as down and up. menuSelection stays within 1 to 2.
            if (((keyCode == keyDown) || (keyCode == KEY_NUM8)) && menuSelection < 2) {
                menuSelection++;
            }
            if (((keyCode == keyUp) || (keyCode == KEY_NUM2)) && menuSelection > 1) {
                menuSelection--;
            }
            // The number key 5 selects like the left soft key.
            if ((keyCode == KEY_NUM5) || (keyCode == keyInfer)) {
                switch (menuSelection) {
                    case 1:
                        inEvent = false;
                        exitSprite.extra = 1;
                        player.visible = false;
                        choiceMade = true;
                        break;
                    case 2:
                        inEvent = false;
                        exitSprite.extra = 2;
                        player.visible = false;
                        choiceMade = true;
                        break;
                }
            }

        }
        if (endingFlag == 1) {


            // In the ending, 5, 8 or down advances to the next chapter.
            if ((keyCode == KEY_NUM5) || (keyCode == KEY_NUM8) || (keyCode == keyDown)) {
                scriptLine++;
                // Chapters listed here drop the portrait so it reloads. Each one must also appear
                // in one of the two load lists in drawOfficeScene, or portraitImage stays null for that
                // chapter. Setting dialogDelay back to 90 hides the new text for three frames.
                if (scriptLine == 1 || scriptLine == 3 || scriptLine == 4 || scriptLine == 6 || scriptLine == 8 || scriptLine == 9 || scriptLine == 11 || scriptLine == 13 || scriptLine == 14 || scriptLine == 18 || scriptLine == 21 || scriptLine == 23 || scriptLine == 24 || scriptLine == 25 || scriptLine == 27 || scriptLine == 30 || scriptLine == 32 || scriptLine == 34 || scriptLine == 35 || scriptLine == 38 || scriptLine == 40 || scriptLine == 41 || scriptLine == 42) {
                    portraitImage = null;
                    dialogDelay = 90;
                }

                // After chapter 45 the ending's text and images are dropped, and endingFlag 2
                // starts the credits.
                if (scriptLine > 45) {
                    {
                        scriptLine = 0;
                        portraitImage = null;
                        dialogDelay = 90;
                        endingFlag = 2;
                        background = null;
                        scriptData = null;
                        scriptLines = null;
                        cacheImageC = null;
                        roomNamesImage = null;
                        inspectorImage = null;
                    }
                }
            }
        }
    }

    private void drawBedroom() {
        animating = false;
        fadeLevel = 4;
        if (background == null) {
            background = loadImage("room4");
        }
        graphics.drawImage(background, 0, 0 + scrollY, 0);
        if (cloudImage == null) {
            cloudImage = loadImage("yundia");
        }
        if (doorImage == null) {
            doorImage = loadImage("room4chuang");
        }
        if (doorState == 0) {
            graphics.drawImage(doorImage, 198, 163, 0);
            // While closed, the door blocks the player.
            if (player.collidesWithRect(198, 184, 32, 38)) {
                player.posX -= player.velocityX;
                player.posY -= player.velocityY;
                player.velocityX = 0;
                player.velocityY = 0;
            }
        }
        if (doorState <= 1 && (scriptLine < 1) && doorState != -1) {
            graphics.drawImage(doorImage, 198, 163, 0);

        }

        if ((doorState == 1)&& (scriptLine >= 1)) {
            // The door rises 5 px per step and stops at y 118, which it reaches after 9 steps.
            // stepCount only grows while scriptLine > 1.
            graphics.drawImage(doorImage, 198, ((163 - (stepCount * 5)) > 118 ? (163 - (stepCount * 5)) : 118), 0);
        }

        // With doorState -1 the door stays raised at 118, and three rectangles block around it.
        if (doorState == -1) {
            graphics.drawImage(doorImage, 198, 118, 0);
            if (player.collidesWithRect(198, 138, 32, 39)) {
                player.posX -= player.velocityX;
                player.posY -= player.velocityY;
                player.velocityX = 0;
                player.velocityY = 0;

            }
            if (player.collidesWithRect(200, 186, 30, 6)) {
                player.posX -= player.velocityX;
                player.posY -= player.velocityY;
                player.velocityX = 0;
                player.velocityY = 0;
            }
            if (player.collidesWithRect(200, 216, 30, 6)) {
                player.posX -= player.velocityX;
                player.posY -= player.velocityY;
                player.velocityX = 0;
                player.velocityY = 0;
            }
        }

        if (curtainImage == null) {
            curtainImage = loadImage("room4jinzi");
        }
        if (doorState == 0) {
            drawRegionTransformed(graphics, curtainImage, 0, 0, 14, 15, 0, 70, 26, 0);
        } else {

            if (scriptLine <= 1) {
                drawRegionTransformed(graphics, curtainImage, 0, 0, 14, 15, 0, 70, 26, 0);
            }

            if (scriptLine > 1) {
                drawRegionTransformed(graphics, curtainImage, 14, 0, 14, 15, 0, 70, 26, 0);
                stepCount++;
                // For the first 5 steps scrollY flips between 8 and 4 to shake the room, then
                // settles at 0.
                if (stepCount < 6) {
                    if (scrollY <= 6) {
                        scrollY = 8;
                    } else {
                        scrollY = 4;
                    }
                } else {
                    scrollY = 0;
                }
            }

        }
        if (waterImage == null) {               //动画
            waterImage = loadImage("room4shui");
        }
        // Three water frames, each held for 3 ticks of blinkTick.
        if (blinkTick / 3 % 3 == 0) {
            drawRegionTransformed(graphics, waterImage, 0, 0, 9, 7, 0, 70, 58, 0);
        } else {
            if (blinkTick / 3 % 3 == 1) {
                drawRegionTransformed(graphics, waterImage, 9, 0, 9, 7, 0, 70, 58, 0);
            } else {
                if (blinkTick / 3 % 3 == 2) {
                    drawRegionTransformed(graphics, waterImage, 18, 0, 9, 7, 0, 70, 58, 0);
                }
            }
        }

        if (flags2[2] == 0) {
            if (toolImage == null) {
                toolImage = loadImage("tool44");
            }
            drawRegionTransformed(graphics, toolImage, 12, 0, 8, 9, 0, 174, 204, 0);
        }

        if (roomNamesImage == null) {
            roomNamesImage = loadImage("roomzi");
        }
        // The clip shows a 70x15 window; with the image drawn at y -35, that window holds image
        // rows 45 to 59.
        graphics.setClip(5, 10, 70, 15);
        graphics.drawImage(roomNamesImage, 5, -35, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);

        if (inspectorImage == null) {
            inspectorImage = loadImage("mantanzhang");
        }


        if (shadowImage == null) {           //gamemapshadow
            shadowImage = loadImage("yingzi");
        }
        graphics.drawImage(shadowImage, 168, 155, 0);
        drawRegionTransformed(graphics, inspectorImage, 0, 0, 14, 38, 0, 170, 120, 0);
        drawRegionTransformed(graphics, inspectorImage, 0, 38, 16, 3, 0, 170, 154, 0);
        drawRegionTransformed(graphics, inspectorImage, 14, 0, 2, 25, 0, 183, 120, 0);

        if (policemanImage == null) {
            policemanImage = loadImage("manpolice");
        }
        graphics.drawImage(shadowImage, 40, 205, 0);
        drawRegionTransformed(graphics, policemanImage, 0, 0, 20, 41, 0, 40, 170, 0);

        if (hitAreas == null) {        //遮罩
            hitAreas = new int[][]{{10, 40, 38, 30}, {10, 164, 11, 66}, {52, 40, 178, 41},
                    {62, 114, 36, 22}, {22, 246, 13, 4}, {56, 244, 60, 26}, {172, 158, 13, 3}, {45, 208, 13, 3}, {131, 254, 56, 4}, {9, 285, screenWidth, 8},
                    {0, 0, 7, screenHeight}, {22, 0, 115, 47}, {230, 0, 5, screenHeight},};
        }
        for (int i = 0; i < hitAreas.length; i++) {
            if (player.collidesWithRect(hitAreas[i][0], hitAreas[i][1], hitAreas[i][2], hitAreas[i][3])) {
                player.posX -= player.velocityX;
                player.posY -= player.velocityY;
                player.velocityX = 0;
                player.velocityY = 0;
            }

        }

        if (mode==0){
            if (doorState == -1) {
                // Walking right through the open door moves to the downstairs room. Position 101,
                // 210 matches the spawn set in drawDownstairs, and nulling background and hitAreas
                // makes that room load its own.
                if (player.posX > 210 && player.posY > 154 && player.posY < 176) {
                    mode=1;
                    background = null;
                    hitAreas = null;
                    player.posX = 101;
                    player.posY = 210;
                }
            }
        }
        // Position is recorded after all blocking, so it is this frame's final position.
        lastPosX = player.posX;
        lastPosY = player.posY;
    }

    private void drawDownstairs() {
        animating = false;
        fadeLevel = 4;
        if (background == null) {
            background = loadImage("room4down");
            // Position is set only when the background loads, so entering this room must null
            // background first.
            player.posX = 101;
            player.posY = 210;

        }
        graphics.drawImage(background, 0, 0, 0);
        if (cursorImage2 == null) {
            cursorImage2 = loadImage("room4mifire");
        }
        // The two fires swap frames every 2 ticks so they flicker out of step.
        if ((blinkTick / 2) % 2 == 0) {
            drawRegionTransformed(graphics, cursorImage2, 0, 0, 6, 8, 0, 39, 30, 0);
            drawRegionTransformed(graphics, cursorImage2, 6, 0, 6, 8, 0, 115, 30, 0);
        } else {
            drawRegionTransformed(graphics, cursorImage2, 6, 0, 6, 8, 0, 39, 30, 0);
            drawRegionTransformed(graphics, cursorImage2, 0, 0, 6, 8, 0, 115, 30, 0);
        }
        if (shelfImage == null) {
            shelfImage = loadImage("room4szhi");
        }
        if (flags2[4] == 0) {
            graphics.drawImage(shelfImage, 94, 62, 0);
        }


        if (inspectorImage == null) {
            inspectorImage = loadImage("mantanzhang");
        }

        if (shadowImage == null) {   //gamemapshadow
            shadowImage = loadImage("yingzi");
        }
        graphics.drawImage(shadowImage, 50, 150, 0);
        drawRegionTransformed(graphics, inspectorImage, 0, 0, 14, 38, 0, 50, 115, 0);
        drawRegionTransformed(graphics, inspectorImage, 0, 38, 16, 3, 0, 50, 153, 0);
        drawRegionTransformed(graphics, inspectorImage, 14, 0, 2, 25, 0, 63, 115, 0);

        if (policemanImage == null) {
            policemanImage = loadImage("manpolice");
        }
        // A roomFlags[5] of -1, -2 or -3 hides the figure and its shadow.
        if (roomFlags[5] == -1 ||
                roomFlags[5] == -2 ||
                roomFlags[5] == -3) {
        } else {
            graphics.drawImage(shadowImage, 90, 115, 0);
            drawRegionTransformed(graphics, policemanImage, 0, 0, 20, 41, 0, 90, 80, 0);
        }

        if (hitAreas == null) {        //遮罩
            hitAreas = new int[][]{
                    {18, 70, 85, 26}, {18, 100, 30, 24}, {132, 58, 10, 18}, {142, 58, 23, 22},
                    {53, 153, 13, 3}, {96, 118, 13, 3}, {214, 161, 16, 3}, {212, 168, 18, 24}, {212, 218, 18, 25}, {198, 235, 18, 8},
                    {10, 296, 14, 14}, {24, 275, 17, 21}, {132, 304, 15, 4}, {194, 295, 18, 3}, {212, 270, 18, 43}, {230, 0, 30, 320},
                    {9, 335, screenWidth, 8}, {0, 300, 8, 40}, {0, 55, screenWidth, 17}, {0, 0, 10, screenHeight}, {10, 198, 40, 6}, {50, 210, 34, 3}, {10, 254, 40, 3}, {45, 260, 5, 8}, {10, 270, 72, 5}
            };
        }
        for (int i = 0; i < hitAreas.length; i++) {
            if (player.collidesWithRect(hitAreas[i][0], hitAreas[i][1], hitAreas[i][2], hitAreas[i][3])) {
                player.posX -= player.velocityX;
                player.posY -= player.velocityY;
                player.velocityX = 0;
                player.velocityY = 0;
            }

        }

        // Walking out on the left returns to the bedroom at 180, 170.
        if (player.posX < 22 && player.posY > 164 && player.posY < 220) {
            mode=0;
            background = null;
            hitAreas = null;
            player.posX = 180;
            player.posY = 170;
        }
        lastPosX = player.posX;
        lastPosY = player.posY;
    }
    /**
     * Handles one key press for the whole screen. Branches run top to bottom and many return
     * early, so the first mode that claims a press consumes it, and the order below is the
     * priority. The number key 5 confirms, and 2/4/6/8 mirror the mapped direction keys.
     */
    private void handleSceneThreeKey(int keyCode) {
        // ===== 物品栏操作 =====
        if (answerScreenDrawn) {
            if (!locked) {
                // 光标左移
                if (keyCode == KEY_NUM4 || keyCode == keyLeft) {
                    // The slot cursor is clamped to 0..2, one position per evidence slot.
                    if (actionCounter > 0) {
                        --actionCounter;
                    }
                }
                // 光标右移
                if (keyCode == KEY_NUM6 || keyCode == keyRight) {
                    if (actionCounter < 2) {
                        ++actionCounter;
                    }
                }
                // 确认键：锁定当前操作
                if (keyCode == KEY_NUM5) {
                    // Return here so the same press is not also read by the locked branch below as
                    // a placement.
                    locked = true;
                    return;
                }
            }

            // ===== 证据槽交互（locked模式）=====
            if (locked) {
                // 左移光标
                if (keyCode == KEY_NUM4 || keyCode == keyLeft) {
                    if (cursorIndex > 0) {
                        --cursorIndex;
                    }
                }
                // 右移光标
                if (keyCode == KEY_NUM6 || keyCode == keyRight) {
                    // The cursor moves right only onto an occupied inventory entry, so it never
                    // stops on an empty one.
                    if (items[cursorIndex + 1] != null) {
                        ++cursorIndex;
                    }
                }
                // 确认：将物品放入对应证据槽
                if (keyCode == KEY_NUM5) {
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
                    if (items[evidence0].extra == 4 || items[evidence1].extra == 4 || items[evidence2].extra == 4) {
                        hintLines = null;
                        answerScreenDrawn = false;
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
                    answerScreenDrawn = false;
                    answerPending = false;
                    confirmPhase = true;
                    hintLines = null;
                    evidence0 = -1;
                    evidence1 = -1;
                    evidence2 = -1;
                    actionCounter = 0;
                    locked = false;
                    cursorIndex = 0;
                    return;
                }
                // 证据未选满，提示重选
                hintLines = null;
                answerScreenDrawn = false;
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
            hintLines = null;
            overlayImage = null;
            dialogText = "";
            return;
        }

        // ===== 确认后进入线索勾选 =====
        if (confirmPhase && keyCode == KEY_NUM5) {
            // Opening the checklist consumes the press, so it does not also toggle row 0.
            clueOpen = true;
            confirmPhase = false;
            return;
        }
        // 推理线索选择（5个选项，勾选型）
        if (clueOpen) {
            // 光标上下移动（0~4）
            if ((keyCode == keyDown || keyCode == KEY_NUM8) && cursorRow < 4) ++cursorRow;
            if ((keyCode == keyUp   || keyCode == KEY_NUM2) && cursorRow > 0)  --cursorRow;
            // 切换勾选状态
            if (keyCode == KEY_NUM5) {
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
                confirmPhase = false; clueOpen = false; hintLines = null;
            }
            if (keyCode == keyInfer) {
                // Success needs an exact pattern: rows 0-2 ticked and rows 3-4 unticked. It also
                // needs story state reached elsewhere: itemState at -1 (the map 0 itemState chain
                // finished), flags2[1] at 2 and roomFlags[5] at -4 or later. Any other combination
                // clears every tick and starts over.
                if (!(checkFirst && checkSecond && checkThird && !checkFourth && !checkFifth && itemState == -1 && flags2[1] == 2 && roomFlags[5] <= -4)) {
                    cursorRow = 0; clueFrame = null; clueImage = null; hintLines = null;
                    checkFirst = checkSecond = checkThird = checkFourth = checkFifth = false;
                    confirmPhase = false; clueOpen = false;
                    dialogText = "\u7ebf\u7d22\u6ca1\u641c\u96c6\u5168\u6216\u6ca1\u6709\u9009\u5bf9\uff0c\u8bf7\u91cd\u65b0\u5f00\u59cb\uff01";
                } else {
                    // 推理成功
                    cursorRow = 0; clueFrame = null; clueImage = null;
                    confirmPhase = false; clueOpen = false; hintLines = null;
                    checkFirst = checkSecond = checkThird = checkFourth = checkFifth = false;
                    dialogOpen = true;
                }
            }
        }
        // Reached only after a successful inference; the next 5 starts the question sequence.
        if (dialogOpen && keyCode == KEY_NUM5) {
            dialogOpen = false;
            inChallenge = true;
            hintLines = null;
            return;
        }
        // ===== 连续选择题（deathReasonIndex 为当前题号）=====
        if (inChallenge) {
            // Each question takes two presses of 5. The first arms it (active) and returns, and
            // the second commits the current cursor row. The correct rows are 2, 1, 2 and 0 for
            // questions 0 to 3.
            if (deathReasonIndex == 0 && !active) {
                // 光标上下移动：3个选项
                if ((keyCode == keyDown || keyCode == KEY_NUM8) && choiceCursor < 2) ++choiceCursor;
                if ((keyCode == keyUp || keyCode == KEY_NUM2) && choiceCursor > 0) --choiceCursor;
                if (keyCode == KEY_NUM5) {
                    active = true;
                    return;
                }
            }
            if (keyCode == KEY_NUM5 && active && deathReasonIndex == 0) {
                if (choiceCursor == 2) {
                    // 答对 → 进入下一题
                    deathReasonIndex = 1;
                    hintLines = null;
                    active = false;
                    choiceCursor = 0;
                } else if (choiceCursor == 1) {
                    // 答错 → 失败次数加一，退出选择
                    ++reasoningMistakes;
                    hintLines = null;
                    active = false;
                    choiceCursor = 0;
                    // A wrong answer leaves the sequence but keeps deathReasonIndex. A later
                    // attempt therefore resumes at the same question, but only after passing the
                    // clue check again.
                    inChallenge = false;
                    overlayImage = null;
                } else {
                    ++reasoningMistakes;
                    hintLines = null;
                    active = false;
                    choiceCursor = 0;
                    inChallenge = false;
                    overlayImage = null;
                }
                return;
            }

            if (deathReasonIndex == 1 && !active) {
                // 光标上下移动：3个选项
                if ((keyCode == keyDown || keyCode == KEY_NUM8) && choiceCursor < 2) ++choiceCursor;
                if ((keyCode == keyUp || keyCode == KEY_NUM2) && choiceCursor > 0) --choiceCursor;
                if (keyCode == KEY_NUM5) {
                    active = true;
                    hintLines = null;
                    return;
                }
            }
            if (keyCode == KEY_NUM5 && active && deathReasonIndex == 1) {
                if (choiceCursor == 1) {
                    deathReasonIndex = 2;
                    hintLines = null;
                    active = false;
                    choiceCursor = 0;
                } else {
                    ++reasoningMistakes;
                    hintLines = null;
                    active = false;
                    choiceCursor = 0;
                    inChallenge = false;
                    overlayImage = null;
                }
                return;
            }
            if (deathReasonIndex == 2 && !active) {
                // 光标上下移动：3个选项
                if ((keyCode == keyDown || keyCode == KEY_NUM8) && choiceCursor < 2) ++choiceCursor;
                if ((keyCode == keyUp || keyCode == KEY_NUM2) && choiceCursor > 0) --choiceCursor;
                if (keyCode == KEY_NUM5) {
                    active = true;
                    hintLines = null;
                    return;
                }
            }
            if (keyCode == KEY_NUM5 && active && deathReasonIndex == 2) {
                if (choiceCursor == 2) {
                    deathReasonIndex = 3;
                    hintLines = null;
                    active = false;
                    choiceCursor = 0;
                } else {
                    ++reasoningMistakes;
                    hintLines = null;
                    active = false;
                    choiceCursor = 0;
                    inChallenge = false;
                    overlayImage = null;
                }
                return;
            }
            if (deathReasonIndex == 3 && !active) {
                // 光标上下移动：3个选项
                if ((keyCode == keyDown || keyCode == KEY_NUM8) && choiceCursor < 2) ++choiceCursor;
                if ((keyCode == keyUp || keyCode == KEY_NUM2) && choiceCursor > 0) --choiceCursor;
                if (keyCode == KEY_NUM5) {
                    active = true;
                    hintLines = null;
                    return;
                }
            }
            if (keyCode == KEY_NUM5 && active && deathReasonIndex == 3) {
                if (choiceCursor == 0) {
                    // The last correct answer sets reasoningStage to 1, which unlocks leaving, and
                    // starts the closing narration through introActive.
                    inChallenge = false;
                    answerPending = false;
                    hintLines = null;
                    scriptLine = 0;
                    active = false;
                    choiceCursor = 0;
                    reasoningStage = 1;
                    introActive = true;
                    overlayImage = null;
                } else {
                    ++reasoningMistakes;
                    hintLines = null;
                    active = false;
                    choiceCursor = 0;
                    inChallenge = false;
                    overlayImage = null;
                }
                return;
            }
        }

        // ===== 推进剧情（pendingTalk[3]!=-1 时全局推进，与地图无关）=====
        if (reasoningStage == 1 && pendingTalk[3] != -1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
            ++pendingTalk[3];
            // 到这些步骤时清除提示图
            if (pendingTalk[3] == 2 || pendingTalk[3] == 6 || pendingTalk[3] == 8
                    || pendingTalk[3] == 10 || pendingTalk[3] == 12 || pendingTalk[3] == 15
                    || pendingTalk[3] == 16 || pendingTalk[3] == 19 || pendingTalk[3] == 20
                    || pendingTalk[3] == 22 || pendingTalk[3] == 23) {
                portraitImage = null;
                dialogDelay = 90;
            }
            // After step 23 the counter is parked at -1, so this block never runs again. The exit
            // sequence then starts with the player reset to (50, 50).
            if (pendingTalk[3] > 23) {
                portraitImage = null;
                dialogDelay = 90;
                pendingTalk[3] = -1;
                scriptData = null;
                scriptLines = null;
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
        if (chapter == 0 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
            ++scriptLine;
            if (scriptLine == 3 || scriptLine == 5 || scriptLine == 8
                    || scriptLine == 9 || scriptLine == 12 || scriptLine == 13
                    || scriptLine == 14 || scriptLine == 15 || scriptLine == 17) {
                portraitImage = null;
                dialogDelay = 90;
            }
            // Eighteen advance presses (scriptLine reaching 18) end the opening and unlock map 0.
            // Earlier presses do not return and fall through to the handling below.
            if (scriptLine > 17) {
                scriptLine = 0;
                portraitImage = null;
                dialogDelay = 90;
                chapter = 1;
                scriptData = null;
                scriptLines = null;
                return;
            }
        }

        // ===== 地图0：石灰粉末 =====
        if (!answerScreenDrawn && !confirmPhase && !clueOpen && !dialogOpen && !inChallenge && mode == 0 && chapter > 0 && !introActive) {
            if (x > 60 && x < 145 && y > 48 && y < 85) {
                // Pickup pattern: 5 at the spot shows the item text (state 1). Two further advance
                // presses (scriptLine passing 1) add the item and show the pickup message.
                if (flags2[1] == 0 && keyCode == KEY_NUM5) { flags2[1] = 1; return; }
                if (flags2[1] == 1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                    ++scriptLine;
                    if (scriptLine > 1) {
                        scriptLine = 0;
                        portraitImage = null;
                        dialogDelay = 90;
                        addSpriteTo(items, flags2, loadImage("tool4"), 1, 2, 47, 10, 25, 18);
                        messageText = "\u5f97\u5230\u77f3\u7070\u7c89\u672b";
                        ++itemsPickedUp;
                        return;
                    }
                }
                // States 2 and 3 toggle a re-read after pickup. The close step below is outside
                // the area test, so it works wherever the player stands.
                if (flags2[1] == 2 && keyCode == KEY_NUM5) { flags2[1] = 3; return; }
            }
            if (flags2[1] == 3 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                flags2[1] = 2;
                portraitImage = null;
                dialogDelay = 90;
            }

            // ===== 地图0：打火机 =====
            if (x > 148 && x < 185 && y > 155 && y < 185 && flags2[2] == 0 && keyCode == KEY_NUM5) {
                flags2[2] = 1; return;
            }
            if (flags2[2] == 1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                ++scriptLine;
                if (scriptLine > 1) {
                    scriptLine = 0;
                    portraitImage = null;
                    dialogDelay = 90;
                    addSpriteTo(items, flags2, loadImage("tool4"), 2, 2, 26, 4, 19, 24);
                    messageText = "\u5f97\u5230\u6253\u706b\u673a";
                    ++itemsPickedUp;
                    return;
                }
            }

            // ===== 地图0：铁烟盒（门开前后位置不同）=====
            if (x > 180 && x < 220 && y > 125 && y < 142 && doorState == 0) {
                if (flags2[3] == 0 && keyCode == KEY_NUM5) { flags2[3] = 1; return; }
                // Unlike the other pickups, one advance press adds it, with no scriptLine steps.
                if (flags2[3] == 1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                    portraitImage = null;
                    dialogDelay = 90;
                    addSpriteTo(items, flags2, loadImage("tool4"), 3, 2, 0, 0, 23, 26);
                    messageText = "\u5f97\u5230\u94c1\u7684\u70df\u76d2";
                    ++itemsPickedUp;
                }
                // Starts the follow-up narration once, and only after the pickup message has been
                // cleared, so the two texts do not overlap.
                if (messageText == "" && flags[10] == 0 && flags2[3] == 2) {
                    flags[10] = 1;
                    portraitImage = loadImage("fems");
                }
            }
            if (x > 180 && x < 220 && y > 90 && y < 96 && doorState == -1) {
                if (flags2[3] == 0 && keyCode == KEY_NUM5) { flags2[3] = 1; return; }
                if (flags2[3] == 1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                    portraitImage = null;
                    dialogDelay = 90;
                    addSpriteTo(items, flags2, loadImage("tool4"), 3, 2, 0, 0, 23, 26);
                    messageText = "\u5f97\u5230\u94c1\u7684\u70df\u76d2";
                    ++itemsPickedUp;
                }
                if (messageText == "" && flags[10] == 0 && flags2[3] == 2) {
                    flags[10] = 1;
                    portraitImage = loadImage("fems");
                }
            }

            // ===== 地图0：门（doorState）=====
            if (x > 60 && x < 86 && y > 18 && y < 46 && doorState == 0 && keyCode == KEY_NUM5) {
                doorState = 1;
                return;
            }
            if (doorState == 1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                ++scriptLine;
                if (scriptLine == 3 || scriptLine == 4) {
                    portraitImage = null;
                    dialogDelay = 90;
                }
                if (scriptLine > 6) {
                    scriptLine = 0;
                    portraitImage = null;
                    dialogDelay = 90;
                    doorState = -1;
                    scriptData = null;
                    scriptLines = null;
                    scrollY = 0;
                }
            }

            // ===== 地图0：itemState 交互点 =====
            if (x > 29 && x < 61 && y > 160 && y < 176) {
                // Twelve advance presses end this chain at itemState -1, a state the clue check
                // requires. Afterwards -1 and -2 toggle a re-read.
                if (itemState == 0 && keyCode == KEY_NUM5) { itemState = 1; return; }
                if (itemState == 1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                    ++scriptLine;
                    if (scriptLine == 2 || scriptLine == 5 || scriptLine == 6
                            || scriptLine == 8 || scriptLine == 9 || scriptLine == 11) {
                        portraitImage = null;
                        dialogDelay = 90;
                    }
                    if (scriptLine > 11) {
                        scriptLine = 0;
                        portraitImage = null;
                        dialogDelay = 90;
                        itemState = -1;
                        scriptData = null;
                        scriptLines = null;
                        return;
                    }
                }
                if (itemState == -1 && keyCode == KEY_NUM5) { itemState = -2; return; }
                if (itemState == -2 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                    itemState = -1;
                    portraitImage = null;
                    dialogDelay = 90;
                }
            }

            // ===== 取得烟盒后的剧情（flags[10]）=====
            if (chapter > 0 && flags[10] == 1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                ++scriptLine;
                if (scriptLine == 3 || scriptLine == 4 || scriptLine == 5) {
                    portraitImage = null;
                    dialogDelay = 90;
                }
                if (scriptLine > 5) {
                    scriptLine = 0;
                    portraitImage = null;
                    dialogDelay = 90;
                    flags[10] = -1;
                    wipeProgress = 0;
                    portraitImage = loadImage("tanzhang");
                    scriptData = null;
                    scriptLines = null;
                    return;
                }
            }
            if (flags[10] == -1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                ++scriptLine;
                if (scriptLine == 2 || scriptLine == 4 || scriptLine == 5) {
                    portraitImage = null;
                    dialogDelay = 90;
                }
                if (scriptLine > 6) {
                    scriptLine = 0;
                    portraitImage = null;
                    dialogDelay = 90;
                    flags[10] = -2;
                    scriptData = null;
                    scriptLines = null;
                    return;
                }
            }

            // ===== 地图0：flags[11] 交互点 =====
            if (x > 154 && x < 186 && y > 110 && y < 126 && flags[11] == 0 && keyCode == KEY_NUM5) {
                flags[11] = 1;
                return;
            }
            if (flags[11] == 1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                flags[11] = 0;
                portraitImage = null;
                dialogDelay = 90;
                return;
            }

            // 离开当前地图
            if (keyCode == KEY_NUM5 && x > 9 && x < 35 && y < 40 && !fadingOut) {
                playerAnswered = false;
                actionMessage = "";
                currentText = "";
                fadingOut = true;
                return;
            }
        }

        // ===== 地图1（mode==1）交互点处理 =====
        if (!answerScreenDrawn && !confirmPhase && !clueOpen && !dialogOpen && !inChallenge && mode == 1 && !introActive) {
            // 进入地图后的剧情
            if (roomFlags[0] == 0 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                ++scriptLine;
                if (scriptLine == 2) { portraitImage = null; dialogDelay = 90; }
                if (scriptLine > 2) {
                    scriptLine = 0; portraitImage = null; dialogDelay = 90;
                    roomFlags[0] = -1;
                }
            }
            // 调查点 roomFlags[1]
            if (x >= 36 && x < 67 && y > 109 && y < 121) {
                if (keyCode == KEY_NUM5 && roomFlags[1] == 0) { roomFlags[1] = 1; return; }
                if (roomFlags[1] == 1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                    roomFlags[1] = 0; portraitImage = null; dialogDelay = 90;
                }
            }
            // 调查点 roomFlags[2]
            if (x >= 85 && x < 112 && y > 74 && y < 86) {
                if (keyCode == KEY_NUM5 && roomFlags[2] == 0) { roomFlags[2] = 1; return; }
                if (roomFlags[2] == 1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                    roomFlags[2] = 0; portraitImage = null; dialogDelay = 90;
                }
            }
            // 调查点 roomFlags[3]
            if (x > 9 && x < 94 && y > 54 && y < 92) {
                if (keyCode == KEY_NUM5 && roomFlags[3] == 0) { roomFlags[3] = 1; return; }
                if (roomFlags[3] == 1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                    roomFlags[3] = 0; portraitImage = null; dialogDelay = 90;
                }
            }
            // 纸片
            if (x > 104 && x < 112 && y > 29 && y < 46 && roomFlags[4] != 1) {
                if (keyCode == KEY_NUM5 && flags2[4] == 0) { flags2[4] = 1; return; }
                if (flags2[4] == 1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                    ++scriptLine;
                    if (scriptLine > 1) {
                        scriptLine = 0; portraitImage = null; dialogDelay = 90;
                        addSpriteTo(items, flags2, loadImage("room4bigzhi"), 4, 2, 0, 0, 25, 16);
                        messageText = "\u5f97\u5230\u4e00\u5f20\u7eb8\u7247";
                        ++itemsPickedUp;
                    }
                }
            }
            // ===== alarmLevel==-1 时的剧情与密码输入 =====
            if (alarmLevel == -1) {
                if (flags2[5] == 0) { flags2[5] = 1; portraitImage = loadImage("fems"); return; }
                if (flags2[5] == 1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                    ++scriptLine;
                    if (scriptLine > 4) {
                        scriptLine = 0; portraitImage = null; dialogDelay = 90;
                        flags2[5] = 2; scriptData = null; scriptLines = null;
                        return;
                    }
                }
                // 三位密码（与纸片同一位置）
                if (x > 104 && x < 112 && y > 29 && y < 46 && roomFlags[4] != 1) {
                    // 触发密码输入
                    if (keyCode == KEY_NUM5 && codeDigit1 == -1 && blockedFlag == 0 && flags2[5] == 2) { blockedFlag = 1; portraitImage = loadImage("fems"); return; }
                    // Digits wrap, so right from 9 gives 0 and left from 0 gives 9. They change
                    // only while the third digit is still empty.
                    if (blockedFlag == 1 && codeDigit3 == -1 && (keyCode == keyRight || keyCode == KEY_NUM6)) {
                        if (digitValue < 9) ++digitValue; else digitValue = 0;
                    }
                    if (blockedFlag == 1 && codeDigit3 == -1 && (keyCode == keyLeft || keyCode == KEY_NUM4)) {
                        if (digitValue > 0) --digitValue; else digitValue = 9;
                    }
                    // Each 5 stores digitValue into the first empty digit and returns, and the
                    // fourth press checks the full code: 8, 2, 6 in order. digitValue is not reset
                    // between digits, so each digit starts from the last value.
                    if (blockedFlag == 1 && keyCode == KEY_NUM5) {
                        if (codeDigit1 == -1) { codeDigit1 = digitValue; return; }
                        if (codeDigit2 == -1) { codeDigit2 = digitValue; return; }
                        if (codeDigit3 == -1) { codeDigit3 = digitValue; return; }
                        if (codeDigit1 == 8 && codeDigit2 == 2 && codeDigit3 == 6) { blockedFlag = 2; }
                        else { blockedFlag = -1; codeDigit1 = codeDigit2 = codeDigit3 = -1; return; }
                    }
                    // A wrong code has already cleared all three digits. The next advance press
                    // closes the pad and drops its cached images.
                    if (blockedFlag == -1 && (keyCode == KEY_NUM5 || keyCode == KEY_NUM8 || keyCode == keyDown)) { blockedFlag = 0; portraitImage = null; dialogDelay = 90;
                        digitRects = null; redPasswordImage = safeImage = digitsImage = null; cursorSprite = null; }
                    if (blockedFlag == -2 && (keyCode == KEY_NUM5 || keyCode == KEY_NUM8 || keyCode == keyDown)) {
                        ++scriptLine;
                        if (scriptLine > 0) { scriptLine = 0; blockedFlag = 0; portraitImage = null; dialogDelay = 90;
                            addSpriteTo(items, flags2, loadImage("shizijia"), 5, 4, 15, 0, 14, 26);
                            ++itemsPickedUp;
                            digitRects = null; redPasswordImage = safeImage = digitsImage = null; cursorSprite = null;
                        }
                    }
                }
            }
            // 调查点 roomFlags[4]
            if (x > 150 && y < 60 && roomFlags[4] == 0) { roomFlags[4] = 1; return; }
            if (roomFlags[4] == 1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                ++scriptLine; if (scriptLine > 2) { scriptLine = 0; portraitImage = null; dialogDelay = 90; roomFlags[4] = -1; }
            }
            // ===== roomFlags[5] 剧情链 =====
            if (x > 154 && y < 40 && roomFlags[5] == 0 && roomFlags[4] == -1) { roomFlags[5] = 1; return; }
            if (roomFlags[5] == 1 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                ++scriptLine;
                if (scriptLine == 2 || scriptLine == 6) { portraitImage = null; dialogDelay = 90; }
                if (scriptLine > 6) { scriptLine = 0; portraitImage = null; dialogDelay = 90; roomFlags[5] = -1; wipeProgress = 0; scriptData = null; scriptLines = null; return; }
            }
            if (roomFlags[5] == -1) { roomFlags[5] = -2; return; }
            if (roomFlags[5] == -2 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                ++scriptLine; if (scriptLine == 2) { portraitImage = null; dialogDelay = 90; }
                if (scriptLine > 3) { scriptLine = 0; portraitImage = null; dialogDelay = 90; roomFlags[5] = -3; wipeProgress = 0; portraitImage = loadImage("police"); }
            }
            if (roomFlags[5] == -3) { roomFlags[5] = -4; return; }
            if (roomFlags[5] == -4 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) {
                ++scriptLine; if (scriptLine == 2 || scriptLine == 3 || scriptLine == 5) { portraitImage = null; dialogDelay = 90; }
                if (scriptLine > 5) { scriptLine = 0; portraitImage = null; dialogDelay = 90; roomFlags[5] = -5; return; }
            }
            // 剧情结束后可再次对话
            if (x > 111 && y < 26) {
                if (roomFlags[5] == -5 && keyCode == KEY_NUM5) { roomFlags[5] = -6; return; }
                if (roomFlags[5] == -6 && (keyCode == KEY_NUM5 || keyCode == keyDown || keyCode == KEY_NUM8)) { roomFlags[5] = -5; portraitImage = null; dialogDelay = 90; }
            }
        }

        // ===== 结束条件检测（quizState==1）=====
        if (quizState == 1 && roomVariant == 1 && flags2[5] == 4
                && counts[4] == 2 && counts[5] == 2 && counts[6] == 2
                && pendingTalk[6] == -1 && pendingTalk[7] == -1) {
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
                && pendingTalk[6] == -1 && pendingTalk[7] == -1) {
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
            if (keyCode == KEY_NUM4 || keyCode == keyLeft) confirmChoice = 0;
            if (keyCode == KEY_NUM6 || keyCode == keyRight) confirmChoice = 1;
            // 选"否"(confirmChoice=1) → 取消，回到地图
            if (confirmChoice == 1 && (keyCode == keyInfer || keyCode == KEY_NUM5)) {
                fadingOut = false;
                selectRow = 0; selectCol = 0; confirmChoice = 1;
                currentText = "";
                return;
            }
            // 选"是"(confirmChoice=0) → 确认离开
            if (confirmChoice == 0 && (keyCode == keyInfer || keyCode == KEY_NUM5)) {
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
      // drops inspectorImage.
      if(this.flags[14] == 0) {
         if(this.inspectorImage == null) {
            this.inspectorImage = this.loadImage("mantanzhang");
         }

         drawRegionTransformed(this.graphics, this.inspectorImage, 0, 0, 14, 38, 0, 45, 110, 0);
         drawRegionTransformed(this.graphics, this.inspectorImage, 0, 38, 16, 3, 0, 45, 148, 0);
         drawRegionTransformed(this.graphics, this.inspectorImage, 14, 0, 2, 25, 0, 58, 110, 0);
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
            // Stepping back by the last velocity restores the position from before the move.
            // Zeroing velocity afterwards means a second overlapping area subtracts 0, so the
            // player moves back at most once per frame.
            this.player.posX -= this.player.velocityX;
            this.player.posY -= this.player.velocityY;
            this.player.velocityX = 0;
            this.player.velocityY = 0;
         }
      }

   }

   /**
    * Key handler for this room. Story keys are ignored while any overlay or the challenge is
    * open.
    */
   private void handleSceneFourKey(int code) {
      if(!answerScreenDrawn && !this.confirmPhase && !clueOpen && !dialogOpen  && !this.inChallenge) {
         if(this.flags[12] == 0 && (code == KEY_NUM5 || code == keyDown || code == KEY_NUM8)) {
            ++this.scriptLine;
            // At these steps the dialogue restarts its 90-tick delay and drops portraitImage.
            if(this.scriptLine == 3 || this.scriptLine == 5 || this.scriptLine == 7 || this.scriptLine == 9 || this.scriptLine == 12 || this.scriptLine == 14) {
               this.dialogDelay = 90;
               this.portraitImage = null;
            }

            if(this.scriptLine > 14) {
               this.dialogDelay = 90;
               this.portraitImage = null;
               this.scriptLine = 0;
               this.flags[12] = 1;
               this.wipeProgress = 0;
               this.scriptData = null;
               this.scriptLines = null;
               // The return keeps one key press from also advancing the next chain, whose guard
               // may now be true.
               return;
            }
         }

         // This chain also needs wipeProgress above 50, and that value is not raised in this
         // handler.
         if(this.flags[12] == 1 && this.flags[13] == 1 && this.wipeProgress > 50 && (code == KEY_NUM5 || code == keyDown || code == KEY_NUM8)) {
            ++this.scriptLine;
            if(this.scriptLine == 1 || this.scriptLine == 3 || this.scriptLine == 4 || this.scriptLine == 5 || this.scriptLine == 8 || this.scriptLine == 9 || this.scriptLine == 16 || this.scriptLine == 20 || this.scriptLine == 23 || this.scriptLine == 24 || this.scriptLine == 25 || this.scriptLine == 27 || this.scriptLine == 28 || this.scriptLine == 29 || this.scriptLine == 30 || this.scriptLine == 33 || this.scriptLine == 34 || this.scriptLine == 35 || this.scriptLine == 37 || this.scriptLine == 38 || this.scriptLine == 40) {
               this.dialogDelay = 90;
               this.portraitImage = null;
            }

            if(this.scriptLine > 40) {
               this.dialogDelay = 90;
               this.portraitImage = null;
               this.scriptLine = 0;
               this.wipeProgress = 0;
               this.cacheImageC = null;
               this.flags[13] = -1;
               this.scriptData = null;
               this.scriptLines = null;
               return;
            }
         }

         if(this.flags[13] <= -1 && this.flags[14] == 0 && (code == KEY_NUM5 || code == keyDown || code == KEY_NUM8)) {
            ++this.scriptLine;
            if(this.scriptLine == 1 || this.scriptLine == 3 || this.scriptLine == 4 || this.scriptLine == 7 || this.scriptLine == 8 || this.scriptLine == 10) {
               this.dialogDelay = 90;
               this.portraitImage = null;
            }

            if(this.scriptLine > 10) {
               this.dialogDelay = 90;
               this.portraitImage = null;
               this.scriptLine = 0;
               this.flags[14] = 1;
               this.inspectorImage = null;
               this.wipeProgress = 0;
               this.scriptData = null;
               this.scriptLines = null;
               return;
            }
         }

         if(this.flags[14] == 2 && (code == KEY_NUM5 || code == keyDown || code == KEY_NUM8)) {
            ++this.scriptLine;
            if(this.scriptLine > 6) {
               this.dialogDelay = 90;
               this.portraitImage = null;
               this.scriptLine = 0;
               this.flags[14] = 3;
               this.dialogText = "进入案情推理过程\n 5 键 继续";
               this.currentText = "";
               this.scriptData = null;
               this.scriptLines = null;
               return;
            }
         }

         // Only key 5 enters the challenge; 8 and down are ignored at this stage.
         if(this.flags[14] == 3 && code == KEY_NUM5) {
            this.hintLines = null;
            this.currentText = "";
            this.dialogText = "";
            this.inChallenge = true;
            this.flags[14] = 4;
            return;
         }
      }

      // Three questions, each with choices 0..2 held in choiceCursor. Up or 2 and down or 8 move the
      // choice within that range, the first 5 locks it and a second 5 checks it. The right answers
      // are 1, 2 and 1.
      if(this.inChallenge) {
         if(this.questionIndex == 0 && !this.active) {
            if((code == keyDown || code == KEY_NUM8) && this.choiceCursor < 2) {
               ++this.choiceCursor;
            }

            if((code == keyUp || code == KEY_NUM2) && this.choiceCursor > 0) {
               --this.choiceCursor;
            }

            // Returning here matters: active is now true, so the check block below would otherwise
            // judge the same press.
            if(code == KEY_NUM5) {
               this.active = true;
               return;
            }
         }

         if(code == KEY_NUM5 && this.active && this.questionIndex == 0) {
            if(this.choiceCursor == 1) {
               ++this.questionIndex;
               this.hintLines = null;
               this.active = false;
               this.choiceCursor = 0;
            } else {
               ++this.questionMistakes;
               this.hintLines = null;
               this.active = false;
               this.choiceCursor = 0;
               // questionMistakes is never reset here, so three wrong answers in total, across all
               // questions, close the challenge with flags[14] left at 4.
               if(this.questionMistakes >= 3) {
                  this.inChallenge = false;
                  this.overlayImage = null;
               }
            }

            return;
         }

         if(this.questionIndex == 1 && !this.active) {
            if((code == keyDown || code == KEY_NUM8) && this.choiceCursor < 2) {
               ++this.choiceCursor;
            }

            if((code == keyUp || code == KEY_NUM2) && this.choiceCursor > 0) {
               --this.choiceCursor;
            }

            if(code == KEY_NUM5) {
               this.active = true;
               return;
            }
         }

         if(code == KEY_NUM5 && this.active && this.questionIndex == 1) {
            if(this.choiceCursor == 2) {
               ++this.questionIndex;
               this.hintLines = null;
               this.active = false;
               this.choiceCursor = 0;
            } else {
               ++this.questionMistakes;
               this.hintLines = null;
               this.active = false;
               this.choiceCursor = 0;
               if(this.questionMistakes >= 3) {
                  this.inChallenge = false;
                  this.overlayImage = null;
               }
            }

            return;
         }

         if(this.questionIndex == 2 && !this.active) {
            if((code == keyDown || code == KEY_NUM8) && this.choiceCursor < 2) {
               ++this.choiceCursor;
            }

            if((code == keyUp || code == KEY_NUM2) && this.choiceCursor > 0) {
               --this.choiceCursor;
            }

            if(code == KEY_NUM5) {
               this.active = true;
               return;
            }
         }

         if(code == KEY_NUM5 && this.active && this.questionIndex == 2) {
            if(this.choiceCursor == 1) {
               this.inChallenge = false;
               this.answerPending = false;
               this.active = false;
               this.hintLines = null;
               this.scriptLine = 0;
               this.choiceCursor = 0;
               // quizState 1 enables the closing dialogue handled below.
               this.quizState = 1;
               this.overlayImage = null;
            } else {
               ++this.questionMistakes;
               this.hintLines = null;
               this.active = false;
               this.choiceCursor = 0;
               if(this.questionMistakes >= 3) {
                  this.inChallenge = false;
                  this.overlayImage = null;
               }
            }

            return;
         }
      }

      // pendingTalk[4] counts closing-dialogue steps, and -1 marks it finished. After step 11 the
      // fade starts from a zero-sized panel, and the player is placed at (50, 50).
      if(this.quizState == 1 && this.pendingTalk[4] != -1 && (code == KEY_NUM5 || code == keyDown || code == KEY_NUM8)) {
         ++this.pendingTalk[4];
         if(this.pendingTalk[4] > 11) {
            this.pendingTalk[4] = -1;
            this.portraitImage = null;
            this.dialogDelay = 90;
            this.scriptData = null;
            this.scriptLines = null;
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

         if(this.safeImage == null) {
            this.safeImage = this.loadImage("room1baoxiangui1");
         }

         if(this.digitsImage == null) {
            this.digitsImage = this.loadImage("num");
         }

         if(this.redPasswordImage == null) {
            this.redPasswordImage = this.loadImage("redpassword");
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

         this.graphics.drawImage(this.safeImage, (screenWidth - 67) / 2, 20, 0);
         this.cursorSprite.paint(this.graphics);
         // Values 0..9 each draw one red mark at their own spot; anything else draws nothing.
         switch(this.digitValue) {
            case 0:
               drawRegionTransformed(this.graphics, this.redPasswordImage, 11, 0, 4, 6, 0, (screenWidth - 67) / 2 + 12 + 11, 82, 0);
               break;
            case 1:
               drawRegionTransformed(this.graphics, this.redPasswordImage, 17, 0, 4, 7, 0, (screenWidth - 67) / 2 + 12 + 17, 82, 0);
               break;
            case 2:
               drawRegionTransformed(this.graphics, this.redPasswordImage, 20, 8, 6, 6, 0, (screenWidth - 67) / 2 + 12 + 20, 90, 0);
               break;
            case 3:
               drawRegionTransformed(this.graphics, this.redPasswordImage, 20, 14, 6, 6, 0, (screenWidth - 67) / 2 + 12 + 20, 96, 0);
               break;
            case 4:
               drawRegionTransformed(this.graphics, this.redPasswordImage, 16, 20, 6, 6, 0, (screenWidth - 67) / 2 + 12 + 16, 102, 0);
               break;
            case 5:
               drawRegionTransformed(this.graphics, this.redPasswordImage, 11, 20, 5, 7, 0, (screenWidth - 67) / 2 + 12 + 11, 102, 0);
               break;
            case 6:
               drawRegionTransformed(this.graphics, this.redPasswordImage, 4, 19, 6, 6, 0, (screenWidth - 67) / 2 + 12 + 4, 101, 0);
               break;
            case 7:
               drawRegionTransformed(this.graphics, this.redPasswordImage, 0, 15, 5, 5, 0, (screenWidth - 67) / 2 + 12 + 0, 97, 0);
               break;
            case 8:
               drawRegionTransformed(this.graphics, this.redPasswordImage, 0, 8, 6, 6, 0, (screenWidth - 67) / 2 + 12 + 0, 90, 0);
               break;
            case 9:
               drawRegionTransformed(this.graphics, this.redPasswordImage, 4, 0, 5, 8, 0, (screenWidth - 67) / 2 + 12 + 4, 82, 0);
               break;
            default:
               break;
         }

         // Digit 0 sits in the last slot of the number strip, 1..9 in the slots before it
         if(this.codeDigit1 != -1) {
            // -1 means the slot is empty. The three slots sit 9 px apart at offsets 14, 23 and 32,
            // and any value outside -1..9 would index past digitRects.
            if(this.codeDigit1 == 0) {
               drawRegionTransformed(this.graphics, this.digitsImage, this.digitRects[9][0], this.digitRects[9][1], this.digitRects[9][2], this.digitRects[9][3], 0, (screenWidth - 67) / 2 + 14, 66, 0);
            } else {
               drawRegionTransformed(this.graphics, this.digitsImage, this.digitRects[this.codeDigit1 - 1][0], this.digitRects[this.codeDigit1 - 1][1], this.digitRects[this.codeDigit1 - 1][2], this.digitRects[this.codeDigit1 - 1][3], 0, (screenWidth - 67) / 2 + 14, 66, 0);
            }
         }

         if(this.codeDigit2 != -1) {
            if(this.codeDigit2 == 0) {
               drawRegionTransformed(this.graphics, this.digitsImage, this.digitRects[9][0], this.digitRects[9][1], this.digitRects[9][2], this.digitRects[9][3], 0, (screenWidth - 67) / 2 + 23, 66, 0);
            } else {
               drawRegionTransformed(this.graphics, this.digitsImage, this.digitRects[this.codeDigit2 - 1][0], this.digitRects[this.codeDigit2 - 1][1], this.digitRects[this.codeDigit2 - 1][2], this.digitRects[this.codeDigit2 - 1][3], 0, (screenWidth - 67) / 2 + 23, 66, 0);
            }
         }

         if(this.codeDigit3 != -1) {
            if(this.codeDigit3 == 0) {
               drawRegionTransformed(this.graphics, this.digitsImage, this.digitRects[9][0], this.digitRects[9][1], this.digitRects[9][2], this.digitRects[9][3], 0, (screenWidth - 67) / 2 + 32, 66, 0);
            } else {
               drawRegionTransformed(this.graphics, this.digitsImage, this.digitRects[this.codeDigit3 - 1][0], this.digitRects[this.codeDigit3 - 1][1], this.digitRects[this.codeDigit3 - 1][2], this.digitRects[this.codeDigit3 - 1][3], 0, (screenWidth - 67) / 2 + 32, 66, 0);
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
      if(this.hintLines == null) {
         // The text is split only when hintLines is null. Callers null it whenever dialogText
         // changes so that the new text gets re-split.
         this.hintLines = splitLines(this.dialogText, screenWidth - 30, font);
      }

      // The returned position is stored and passed back on the next call, so the text continues
      // from where it stopped.
      this.cursorPos = drawTextLinesBlack(this.hintLines, 15, 75, this.cursorPos, 5, font);
   }

	/**
	 * Draws the dialogue for the current scene each frame. The checks are independent ifs, so more
	 * than one state can draw in the same call. Most branches load a portrait into portraitImage if it
	 * is null, count dialogDelay down, draw the box, and once dialogDelay reaches 0 show the line
	 * selected by scriptLine.
	 */
	private void updateDialogue(){
				if (imgVine == null) {
					imgVine = loadImage("headkuang");
				}
				if (imgBlink == null) {
					imgBlink = loadImage("yiwen");
				}
				if (chapter == 0) {
					if (portraitImage == null && (scriptLine == 3
							|| scriptLine == 4 || scriptLine == 8
							|| scriptLine == 12 || scriptLine == 14
							|| scriptLine == 17)) {
						// A portrait is picked by scriptLine only while portraitImage is null. It then
						// stays for the following lines, so switching portraits mid-conversation
						// needs portraitImage cleared.
						portraitImage = loadImage("fems");
					}
					if (portraitImage == null && (scriptLine == 0
							|| scriptLine == 1 || scriptLine == 2
							|| scriptLine == 5 || scriptLine == 6
							|| scriptLine == 9 || scriptLine == 10
							|| scriptLine == 11 || scriptLine == 13
							|| scriptLine == 15 || scriptLine == 16)) {
						portraitImage = loadImage("tanzhang");
					}
					// Dialogue waits until wipeProgress passes 50.
					if (wipeProgress > 50) {
						if (this.dialogDelay > 0) {
							this.dialogDelay -= 30;
						}
						drawDialogFrame();
					}
					if (wipeProgress > 50 && dialogDelay <= 0) {
						try {
							// The text is loaded only while scriptData is null. Once any file is
							// cached, every later branch reuses the same scriptLines whatever file
							// name it passes, so scriptData must be null before another text file
							// can load.
							if (scriptData == null) {
								scriptData = readResource("mapbin/r4diabin.bin",
										0);
								scriptText = new String(scriptData, "UTF-8");
								// Splits the file into lines that fit 10 pixels less than the
								// screen width in menuFont. scriptLine then indexes those lines
								// directly.
								scriptLines = splitText(scriptText, menuFont, screenWidth - 10);
							}
						} catch (Exception e) {
							System.out.println(",,,");
						}
						drawSpeechLines(scriptLines[scriptLine]);
					}
				}
				if (chapter > 0 && mode == 0) {
					if (itemState == 0) {
						// Blink counter for the hint marker, pauseMenuOpen while other states are active
						if (!trapFlag && !talking&&!pauseMenuOpen) {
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
							if (player.posX > 29 && player.posX < 61
									&& player.posY > 160 && player.posY < 176) {
								drawRegionTransformed(
										graphics,
										cloudImage,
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
					if (itemState == 1) {
						if (portraitImage == null && (scriptLine == 0
								|| scriptLine == 1 || scriptLine == 5
								|| scriptLine == 8 || scriptLine == 11)) {
							portraitImage = loadImage("fems");
						}
						if (portraitImage == null && (scriptLine == 2
								|| scriptLine == 3 || scriptLine == 4
								|| scriptLine == 6 || scriptLine == 7
								|| scriptLine == 9 || scriptLine == 10)) {
							portraitImage = loadImage("police");
						}
						if (this.dialogDelay > 0) {
							this.dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							try {
								if (scriptData == null) {
									scriptData = readResource(
											"mapbin/r4jingcha.bin", 0);

									scriptText = new String(scriptData, "UTF-8");
									scriptLines = splitText(scriptText, menuFont, screenWidth - 10);
								}
							} catch (Exception e) {
								System.out.println("错误");
							}
							drawSpeechLines(scriptLines[scriptLine]);
						}
					}
					if (itemState == -2) {
						if (portraitImage == null) {
							portraitImage = loadImage("police");
						}
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							drawSpeechLines("当时的情况就是这样");
						}
					}
					if (flags2[1] == 1) {
						if (portraitImage == null) {
							portraitImage = loadImage("fems");
						}
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							// scriptLine values without a case show no text, but the box is still
							// drawn.
							switch (scriptLine) {
							case 0:
								drawSpeechLines("水管下面怎么有这么多白色粉末");
								break;
							case 1:
								drawSpeechLines("看上去好像石灰一样啊。");
								break;
							}
						}
					}
					if (flags2[1] == 3) {
						if (portraitImage == null) {
							portraitImage = loadImage("fems");
						}
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							drawSpeechLines("这么多白色粉末。");
						}
					}
					if (flags2[2] == 1) {
						if (portraitImage == null) {
							portraitImage = loadImage("fems");
						}
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							switch (scriptLine) {
							case 0:
								drawSpeechLines("这好像是个打火机啊...");
								break;
							case 1:
								drawSpeechLines("不过已经烧的面目全非了。");
								break;
							}
						}
					}
					if (flags2[3] == 1) {
						if (portraitImage == null) {
							portraitImage = loadImage("fems");
						}
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							drawSpeechLines("这怎么有个烟盒啊。");
						}
					}
					if (doorState == 1) {
						if (portraitImage == null && (scriptLine == 0) || scriptLine == 1
								|| scriptLine == 2 || scriptLine == 4
								|| scriptLine == 5 || scriptLine == 6) {
							portraitImage = loadImage("fems");
						}
						if (portraitImage == null && (scriptLine == 3)) {
							portraitImage = loadImage("tanzhang");
						}
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							try {
								if (scriptData == null) {
									scriptData = readResource(
											"mapbin/r4jingzi.bin", 0);

									scriptText = new String(scriptData, "UTF-8");
									scriptLines = splitText(scriptText, menuFont, screenWidth - 10);
								}
							} catch (Exception e) {
								System.out.println("..");
							}
							drawSpeechLines(scriptLines[scriptLine]);
						}
					}
					if (flags[10] == 1) {
						if (portraitImage == null && (scriptLine == 0
								|| scriptLine == 1 || scriptLine == 4
								|| scriptLine == 5)) {
							portraitImage = loadImage("fems");
						}
						if (portraitImage == null && (scriptLine == 3
								|| scriptLine == 6)) {
							portraitImage = loadImage("tanzhang");
						}
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							try {
								if (scriptData == null) {
									scriptData = readResource(
											"mapbin/r4yanhe.bin", 0);

									scriptText = new String(scriptData, "UTF-8");
									scriptLines = splitText(scriptText, menuFont, screenWidth - 10);
								}
							} catch (Exception e) {
								System.out.println("错误");
							}
							drawSpeechLines(scriptLines[scriptLine]);
						}
					}
					// The wipe runs every call in this state, and the text follows only after
					// wipeProgress passes 50.
					if (flags[10] == -1) {
						drawWipe(4);
						if (wipeProgress > 50) {
							if (portraitImage == null && (scriptLine == 2
									|| scriptLine == 3 || scriptLine == 5)) {
								portraitImage = loadImage("fems");
							}
							if (portraitImage == null && (scriptLine == 0
									|| scriptLine == 1 || scriptLine == 4)) {
								portraitImage = loadImage("tanzhang");
							}
							if (this.dialogDelay > 0) {
								this.dialogDelay -= 30;
							}
							drawDialogFrame();
							if (dialogDelay <= 0) {
								try {
									if (scriptData == null) {
										scriptData = readResource(
												"mapbin/r4siren.bin", 0);

										scriptText = new String(scriptData,
												"UTF-8");
										scriptLines = splitText(scriptText, menuFont, screenWidth - 10);
									}
								} catch (Exception e) {
									
								}
								drawSpeechLines(scriptLines[scriptLine]);
							}
						}
					}
					if (flags[11] == 1) {
						if (portraitImage == null) {
							portraitImage = loadImage("tanzhang");
						}
						if (this.dialogDelay > 0) {
							this.dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							drawSpeechLines("你仔细查看现场吧");
						}
					}
				}
				if (chapter > 0 && mode == 1) {
					if (roomFlags[0] == 0) {
						if (portraitImage == null && scriptLine == 2) {
							portraitImage = loadImage("fems");
						}
						if (portraitImage == null && (scriptLine == 0
								|| scriptLine == 1)) {
							portraitImage = loadImage("tanzhang");
						}
						if (this.dialogDelay > 0) {
							this.dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							switch (scriptLine) {
							case 0:
								drawSpeechLines("没想到啊，一个小小的行长。家里却能有这么");
								break;
							case 1:
								drawSpeechLines("多的财宝。");
								break;
							case 2:
								drawSpeechLines("权利和金钱是永远不分家的");
								break;
							}
						}
					}
					if (flags2[4] == 1) {

						if (portraitImage == null) {
							portraitImage = loadImage("fems");
						}
						if (this.dialogDelay > 0) {
							this.dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							switch (scriptLine) {
							case 0:
								drawSpeechLines("保险箱打不开...");
								break;
							case 1:
								drawSpeechLines("从这张纸片上没发现密码");
								break;
							}
						}
					}
					if (flags2[5] == 1) {

						if (portraitImage == null) {
							portraitImage = loadImage("fems");
						}
						if (this.dialogDelay > 0) {
							this.dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							try {
								if (scriptData == null) {
									scriptData = readResource("mapbin/r4mima.bin",
											0);

									scriptText = new String(scriptData, "UTF-8");
									scriptLines = splitText(scriptText, menuFont, screenWidth - 10);
								}
							} catch (Exception e) {
								System.out.println("");
							}
							drawSpeechLines(scriptLines[scriptLine]);
						}
					}
					if (blockedFlag == 1) {
						if (portraitImage == null) {
							portraitImage = loadImage("fems");
						}
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							drawSpeechLines("要输入三位密码");
						}
					}
					// No portrait is loaded here, so the box reuses whatever portraitImage already
					// holds.
					if (blockedFlag == -1) {
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							drawSpeechLines("不对，看来是我输入错了。");
						}
					}
					// dialogDelay is not counted down in this state. The text appears only if an
					// earlier state already brought it to 0 or below.
					if (blockedFlag == 2) {

						drawDialogFrame();
						if (dialogDelay <= 0) {
							drawSpeechLines("密码正确，打开了。");
						}
					}
					// Like state 2, this relies on dialogDelay already being 0 or below.
					if (blockedFlag == -2) {

						drawDialogFrame();
						if (dialogDelay <= 0) {
							drawSpeechLines("得到一个十字架。");
						}
					}
					if (roomFlags[1] == 1) {
						if (portraitImage == null) {
							portraitImage = loadImage("tanzhang");
						}
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							drawSpeechLines("看来史密斯并不是个好官啊");
						}
					}
					if (roomFlags[2] == 1) {
						if (portraitImage == null) {
							portraitImage = loadImage("police");
						}
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							drawSpeechLines("我头一次见过这么多珠宝");
						}
					}
					if (roomFlags[3] == 1) {
						if (portraitImage == null) {
							portraitImage = loadImage("fems");
						}
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							drawSpeechLines("真是不少的珠宝啊");
						}
					}
					if (roomFlags[4] == 1) {
						if (portraitImage == null) {
							portraitImage = loadImage("fems");
						}
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							switch (scriptLine) {
							case 0:
								drawSpeechLines("奇怪，这股凉风是从哪吹来的？");
								break;
							case 1:
								drawSpeechLines("好像附近还有什么秘密通道一样。");
								break;
							case 2:
								drawSpeechLines("我得仔细找找。");
								break;
							}
						}
					}
					if (roomFlags[5] == 1) {
						if (portraitImage == null && (scriptLine == 0
								|| scriptLine == 1)) {
							portraitImage = loadImage("fems");
						}
						if (portraitImage == null && (scriptLine == 2
								|| scriptLine == 3 || scriptLine == 4)) {
							portraitImage = loadImage("tanzhang");
						}
						if (portraitImage == null && (scriptLine == 6)) {
							portraitImage = loadImage("police");
						}
						if (this.dialogDelay > 0) {
							this.dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							try {
								if (scriptData == null) {
									scriptData = readResource("mapbin/r4midao.bin",
											0);

									scriptText = new String(scriptData, "UTF-8");
									scriptLines = splitText(scriptText, menuFont, screenWidth - 10);
								}
							} catch (Exception e) {

							}
							drawSpeechLines(scriptLines[scriptLine]);
						}
					}
					if (roomFlags[5] == -2) {
						if (portraitImage == null && (scriptLine == 2
								|| scriptLine == 3)) {
							portraitImage = loadImage("fems");
						}
						if (portraitImage == null && (scriptLine == 0
								|| scriptLine == 1)) {
							portraitImage = loadImage("tanzhang");
						}
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							switch (scriptLine) {
							case 0:
								drawSpeechLines("福尔摩斯先生，你真的认为这个通道里面有什");
								break;
							case 1:
								drawSpeechLines("么秘密吗。");
								break;
							case 2:
								drawSpeechLines("当然。可以说整个案子的关键可能就在这了。");
								break;
							case 3:
								drawSpeechLines("这条通道或许就是凶手出入的地方。");
								break;
							}
						}
					}
					if (roomFlags[5] == -4) {
						if (portraitImage == null && (scriptLine == 0
								|| scriptLine == 1 || scriptLine == 3
								|| scriptLine == 4)) {
							portraitImage = loadImage("police");
						}
						if (portraitImage == null && (scriptLine == 2)) {
							portraitImage = loadImage("tanzhang");
						}
						if (portraitImage == null && (scriptLine == 5)) {
							portraitImage = loadImage("fems");
						}
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							switch (scriptLine) {
							case 0:
								drawSpeechLines("报告探长，密道里没有可疑的东西，不过密道");
								break;
							case 1:
								drawSpeechLines("通向酒吧老板家.");
								break;
							case 2:
								drawSpeechLines("什么？酒吧老板家你没搞错吧。");
								break;
							case 3:
								drawSpeechLines("没错，酒吧老板家和这里只隔个一条街.");
								break;
							case 4:
								drawSpeechLines("我去过那里。");
								break;
							case 5:
								drawSpeechLines("如果是这样，我想我明白一点了.");
								break;
							}
						}

					}
					if (roomFlags[5] == -6) {
						if (portraitImage == null) {
							portraitImage = loadImage("fems");
						}
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
						if (dialogDelay <= 0) {
							drawSpeechLines("真诡异的密道...");
						}
					}
				}
				if (dialogText != "") {
					drawQuiz();
				}
				// Reasoning dialogue, indexed by pendingTalk[3]
				if (reasoningStage == 1 && pendingTalk[3] != -1) {
					if (portraitImage == null && (pendingTalk[3] == 0
							|| pendingTalk[3] == 1 || pendingTalk[3] == 6
							|| pendingTalk[3] == 7 || pendingTalk[3] == 10
							|| pendingTalk[3] == 11 || pendingTalk[3] == 15
							|| pendingTalk[3] == 19 || pendingTalk[3] == 22)) {
						portraitImage = loadImage("tanzhang");
					}
					if (portraitImage == null && (pendingTalk[3] == 2
							|| pendingTalk[3] == 3 || pendingTalk[3] == 4
							|| pendingTalk[3] == 8 || pendingTalk[3] == 9
							|| pendingTalk[3] == 12 || pendingTalk[3] == 13
							|| pendingTalk[3] == 16 || pendingTalk[3] == 17
							|| pendingTalk[3] == 20 || pendingTalk[3] == 21
							|| pendingTalk[3] == 23)) {
						portraitImage = loadImage("fems");
					}
					if (pendingTalk[3] >= 0) {
						if (dialogDelay > 0) {
							dialogDelay -= 30;
						}
						drawDialogFrame();
					}
					if (dialogDelay <= 0) {
						try {
							if (scriptData == null) {
								scriptData = readResource("mapbin/r4tuili.bin",
										0);

								scriptText = new String(scriptData, "UTF-8");
								scriptLines = splitText(scriptText, menuFont, screenWidth - 10);
							}
						} catch (Exception e) {
							System.out.println("error");
						}
						// The line is chosen by pendingTalk[3] rather than scriptLine.
						drawSpeechLines(scriptLines[pendingTalk[3]]);
					}
				}

	}
	/**
	 * Draws the later scene's dialogue. This is a chain of states driven by flags[12] to
	 * [14], each gated by wipeProgress passing 50 after a wipe.
	 */
	private void updateLateScene() {
		// The opening dialogue runs only until flags[12] leaves 0.
		if (wipeProgress > 50 && flags[12] == 0) {
			if (portraitImage == null && (scriptLine == 0 || scriptLine == 1
					|| scriptLine == 2 || scriptLine == 5 || scriptLine == 6
					|| scriptLine == 9 || scriptLine == 10 || scriptLine == 11)) {
				portraitImage = loadImage("tanzhang");
			}

			if (portraitImage == null && (scriptLine == 3 || scriptLine == 4
					|| scriptLine == 7 || scriptLine == 8 || scriptLine == 14)) {
				portraitImage = loadImage("fems");
			}
			if (portraitImage == null && (scriptLine == 12 || scriptLine == 13)) {
				portraitImage = loadImage("laoban");
			}
			if (this.dialogDelay > 0) {
				this.dialogDelay -= 30;
			}
			drawDialogFrame();
			if (dialogDelay <= 0) {
				try {
					if (scriptData == null) {
						scriptData = readResource("mapbin/r5kaibian.bin", 0);
						scriptText = new String(scriptData, "UTF-8");
						scriptLines = splitText(scriptText, menuFont, screenWidth - 10);
					}
				} catch (Exception e) {
					System.out.println("错误");
				}
				drawSpeechLines(scriptLines[scriptLine]);
			}
		}
		// The wipe runs until wipeProgress passes 50. Setting flags[13] to 1 lets the next check
		// start its dialogue in this same call.
		if (flags[12] == 1 && flags[13] == 0) {
			drawWipe(4);
			if (wipeProgress > 50) {
				flags[13] = 1;
			}
		}
		// Portraits here are chosen from three images across scriptLine values up to 40. Values not
		// listed leave portraitImage as it is.
		if (flags[13] == 1) {
			if (portraitImage == null && (scriptLine == 1 || scriptLine == 2
					|| scriptLine == 8 || scriptLine == 24 || scriptLine == 27
					|| scriptLine == 33)) {
				portraitImage = loadImage("tanzhang");
			}
			if (portraitImage == null && (scriptLine == 3 || scriptLine == 5
					|| scriptLine == 6 || scriptLine == 16 || scriptLine == 17
					|| scriptLine == 23 || scriptLine == 25 || scriptLine == 26
					|| scriptLine == 28 || scriptLine == 30 || scriptLine == 31
					|| scriptLine == 35 || scriptLine == 36 || scriptLine == 38)) {
				portraitImage = loadImage("fems");
			}
			if (portraitImage == null && (scriptLine == 0 || scriptLine == 4
					|| scriptLine == 9 || scriptLine == 10 || scriptLine == 11
					|| scriptLine == 20 || scriptLine == 21 || scriptLine == 22
					|| scriptLine == 29 || scriptLine == 34 || scriptLine == 37
					|| scriptLine == 40)) {
				portraitImage = loadImage("laoban");
			}
			if (this.dialogDelay > 0) {
				this.dialogDelay -= 30;
			}
			drawDialogFrame();
			if (dialogDelay <= 0) {
				try {
					if (scriptData == null) {
						scriptData = readResource("mapbin/r5yugaohan.bin", 0);
						scriptText = new String(scriptData, "UTF-8");
						scriptLines = splitText(scriptText, menuFont, screenWidth - 10);
					}
				} catch (Exception e) {
					System.out.println("错误");
				}
				drawSpeechLines(scriptLines[scriptLine]);
			}
		}
		// The wipe runs until wipeProgress passes 50, then flags[13] becomes -2, which stops the
		// wipe.
		if (flags[13] == -1) {
			drawWipe(4);
			if (wipeProgress > 50) {
				flags[13] = -2;
			}
		}
		// Because the test is <= -1, it matches both -1 and -2. While flags[13] is still -1,
		// this dialogue draws during the same call as the wipe.
		if (flags[13] <= -1 && flags[14] == 0) {
			if (portraitImage == null && (scriptLine == 0 || scriptLine == 3
					|| scriptLine == 7 || scriptLine == 10)) {
				portraitImage = loadImage("tanzhang");
			}
			if (portraitImage == null && (scriptLine == 1 || scriptLine == 2
					|| scriptLine == 4 || scriptLine == 5 || scriptLine == 8
					|| scriptLine == 9)) {
				portraitImage = loadImage("fems");
			}
			if (this.dialogDelay > 0) {
				this.dialogDelay -= 30;
			}
			drawDialogFrame();
			if (dialogDelay <= 0) {
				try {
					if (scriptData == null) {
						scriptData = readResource("mapbin/r5kai.bin", 0);
						scriptText = new String(scriptData, "UTF-8");
						scriptLines = splitText(scriptText, menuFont, screenWidth - 10);
					}
				} catch (Exception e) {
					System.out.println("error");
				}
				drawSpeechLines(scriptLines[scriptLine]);
			}
		}
		if (flags[14] == 1) {
			// The level name is cleared before the wipe starts.
			levelName = "";
			drawWipe(4);
			// portraitImage is cleared when moving to state 2, so that state's "fems" portrait loads
			// instead of keeping the previous one.
			if (wipeProgress > 50) {
				flags[14] = 2;
				portraitImage = null;
			}
		}
		if (flags[14] == 2) {
			if (portraitImage == null) {
				portraitImage = loadImage("fems");
			}
			if (this.dialogDelay > 0) {
				this.dialogDelay -= 30;
			}
			drawDialogFrame();
			if (dialogDelay <= 0) {
				try {
					if (scriptData == null) {
						scriptData = readResource("mapbin/r5yugao.bin", 0);
						scriptText = new String(scriptData, "UTF-8");
						scriptLines = splitText(scriptText, menuFont, screenWidth - 10);
					}
				} catch (Exception e) {
					System.out.println("error");
				}
				drawSpeechLines(scriptLines[scriptLine]);
			}
		}
		if (dialogText != "") {
			drawQuiz();
		}
		// Reasoning dialogue, indexed by pendingTalk[4]
		if (quizState == 1 && pendingTalk[4] != -1) {
			if (portraitImage == null) {
				portraitImage = loadImage("fems");
			}
			// Only non-negative indices count down dialogDelay and draw the box.
			if (pendingTalk[4] >= 0) {
				if (this.dialogDelay > 0) {
					this.dialogDelay -= 30;
				}
				drawDialogFrame();
			}
			if (dialogDelay <= 0) {
				try {
					if (scriptData == null) {
						scriptData = readResource("mapbin/r5tuili.bin", 0);
						scriptText = new String(scriptData, "UTF-8");
						scriptLines = splitText(scriptText, menuFont, screenWidth - 10);
					}
				} catch (Exception e) {
					System.out.println("error");
				}
				drawSpeechLines(scriptLines[pendingTalk[4]]);
			}
		}

	}


    // object methods
    // ------------------------------------------------------------------------

    private void drawAnswerResult()
    {
        if ((active) && (sceneId == 3))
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
        if ((active) && (sceneId == 4))
        {
            drawDatiPage();
            if (questionIndex == 0)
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
            if (questionIndex == 1)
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
            if (questionIndex == 2)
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

    private void handleAction(int keyId)
    {
        if ((animating) || (locked))
        {
            return;
        }
        if ((pauseMenuOpen) || (aboutOpen))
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
        if (portraitImage != null)
        {
            // The hint image sits 33 pixels above the frame and 20 pixels to the left of it.
            graphics.drawImage(portraitImage, -20, screenHeight - 92 + dialogDelay, 0);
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
        if (portraitImage == null)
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
        // In scene 3 the icon of the last item, items[itemsPickedUp - 1], is drawn 28 pixels left of
        // the centred text, so itemsPickedUp must be at least 1 there.
        if ((sceneId == 3) && (items[itemsPickedUp - 1] != null))
        {
            items[itemsPickedUp - 1].posX = (screenWidth - font.stringWidth(line1)) / 2 - 28;
            items[itemsPickedUp - 1].posY = screenHeight / 2 - helpImage.getHeight() / 2 + (helpImage.getHeight() - items[itemsPickedUp - 1].frameRects[0][3]) / 2;
            items[itemsPickedUp - 1].paint(graphics);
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
        String[] lines = null;
        Vector lineVector = new Vector();
        int lineCount = 0;
        int len = text.length();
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
     * Puts a one-frame sprite cut from image into the first empty slot of itemsRoom0. If every
     * slot is taken, nothing changes, not even bonusCounts. kind must be a valid index into
     * bonusCounts.
     */
    private void addSprite(Image image, int kind, int tag, int frameX, int frameY, int frameW, int frameH)
    {
        int slot = 0;
        while (slot < itemsRoom0.length)
        {
            if (itemsRoom0[slot] != null)
            {
                slot++;
                continue;
            }
            // The tag is stored before the sprite is built, so it stays even if construction
            // throws.
            bonusCounts[kind] = tag;
            try
            {
                itemsRoom0[slot] = new Sprite(image, 1);
                itemsRoom0[slot].extra = kind;
                itemsRoom0[slot].frameRects[0][0] = frameX;
                itemsRoom0[slot].frameRects[0][1] = frameY;
                itemsRoom0[slot].frameRects[0][2] = frameW;
                itemsRoom0[slot].frameRects[0][3] = frameH;
                // Centres the frame vertically on y = 130; a 26-pixel-high frame gets posY 117.
                itemsRoom0[slot].posY = 130 - itemsRoom0[slot].frameRects[0][3] / 2;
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
     * Reads the saved progress record into saveSlots.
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
            // Reads exactly saveSlots.length big-endian ints. A shorter record ends in an
            // EOFException, which is caught, so the slots read before it keep their new values and
            // the rest keep their old ones. With no record at all, saveSlots is left unchanged.
            for( int i=0 ; i < saveSlots.length ; i++ )
            {
                saveSlots[i] = dais.readInt();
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
        saveSlots[0] = flags[0];
        saveSlots[1] = itemIds[5];
        saveSlots[2] = itemIds[6];
        saveSlots[3] = itemIds[7];
        saveSlots[4] = bonusCounts[1];
        saveSlots[5] = bonusCounts[2];
        saveSlots[6] = bonusCounts[3];
        saveSlots[7] = bonusCounts[4];
        saveSlots[8] = bonusCounts[5];
        saveSlots[9] = failCount;
        saveSlots[10] = pendingTalk[0];
    }

    private void packStateB()
    {
        saveSlots[11] = counter;
        saveSlots[12] = keyBuffer[1];
        saveSlots[13] = flags[4];
        saveSlots[14] = itemIds[8];
        saveSlots[15] = keyBuffer[2];
        saveSlots[16] = itemIds[9];
        saveSlots[17] = itemIds[12];
        saveSlots[18] = clearFlag;
        saveSlots[19] = pendingTalk[1];
    }

    private void packStateC()
    {
        saveSlots[20] = saveCount;
        saveSlots[21] = flags[5];
        saveSlots[22] = flags[7];
        saveSlots[23] = flags[8];
        saveSlots[24] = frameX;
        saveSlots[25] = clearTime;
        saveSlots[26] = pendingTalk[2];
    }

    private void packStateD()
    {
        saveSlots[27] = chapter;
        saveSlots[28] = itemState;
        saveSlots[29] = doorState;
        saveSlots[30] = flags[10];
        saveSlots[31] = roomFlags[0];
        saveSlots[32] = roomFlags[4];
        saveSlots[33] = roomFlags[5];
        saveSlots[34] = reasoningStage;
        saveSlots[35] = pendingTalk[3];
    }

    /**
     * Writes the save slots cumulatively by chapter: storyChapter 0 fills slots 0-10, 1 adds 11-19, 2
     * adds 20-26, 3 adds 27-35 and 4 adds 36-41. Slots above the current chapter keep whatever
     * they held. For example, storyChapter = 2 fills slots 0-26, leaves 27-41 untouched and sets slot
     * 42 to 3. saveSlots must hold at least 43 ints.
     */
    private void packState()
    {
        if (storyChapter == 0)
        {
            packStateA();
        }
        if (storyChapter == 1)
        {
            packStateA();
            packStateB();
        }
        if (storyChapter == 2)
        {
            packStateA();
            packStateB();
            packStateC();
        }
        if (storyChapter == 3)
        {
            packStateA();
            packStateB();
            packStateC();
            packStateD();
        }
        if (storyChapter == 4)
        {
            packStateA();
            packStateB();
            packStateC();
            packStateD();
            saveSlots[36] = flags[12];
            saveSlots[37] = flags[13];
            saveSlots[38] = flags[14];
            saveSlots[39] = quizState;
            saveSlots[40] = pendingTalk[4];
            saveSlots[41] = pendingTalk[5];
        }
        // Slot 42 is the scene to resume in, storyChapter + 1. Once it holds 5, packState never lowers
        // it. A storyChapter outside 0-4 writes no slots but still sets slot 42 here.
        if (saveSlots[42] != 5)
        {
            saveSlots[42] = storyChapter + 1;
        }
    }

    /**
     * Restores every slot whatever chapter was saved. Each flag that picks a sprite rebuild is
     * restored before it, and each value that the rebuild also writes is restored after it.
     */
    private void unpackState()
    {
        flags[0] = saveSlots[0];
        itemIds[5] = saveSlots[1];
        itemIds[6] = saveSlots[2];
        itemIds[7] = saveSlots[3];
        failCount = saveSlots[9];
        pendingTalk[0] = saveSlots[10];
        if (imgItem == null)
        {
            imgItem = loadImage("tool1");
        }
        if (overlayImage2 == null)
        {
            overlayImage2 = loadImage("tool11");
        }
        // addSprite writes its tag, 2, into bonusCounts[1..5]. The saved slots 4-8 are assigned
        // after this block, so bonusCounts[1..5] end up holding the saved values.
        if (failCount == 1)
        {
            addSprite(imgItem, 1, 2, 47, 0, 15, 26);
            addSprite(imgItem, 2, 2, 62, 0, 25, 25);
            addSprite(imgItem, 3, 2, 14, 3, 18, 23);
            addSprite(imgItem, 4, 2, 0, 4, 14, 22);
            addSprite(imgItem, 5, 2, 32, 10, 15, 16);
            bossPhase = 5;
        }
        bonusCounts[1] = saveSlots[4];
        bonusCounts[2] = saveSlots[5];
        bonusCounts[3] = saveSlots[6];
        bonusCounts[4] = saveSlots[7];
        bonusCounts[5] = saveSlots[8];
        counter = saveSlots[11];
        flags[4] = saveSlots[13];
        itemIds[8] = saveSlots[14];
        itemIds[9] = saveSlots[16];
        itemIds[12] = saveSlots[17];
        clearFlag = saveSlots[18];
        pendingTalk[1] = saveSlots[19];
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
        keyBuffer[1] = saveSlots[12];
        keyBuffer[2] = saveSlots[15];
        saveCount = saveSlots[20];
        flags[5] = saveSlots[21];
        flags[7] = saveSlots[22];
        flags[8] = saveSlots[23];
        frameX = saveSlots[24];
        clearTime = saveSlots[25];
        pendingTalk[2] = saveSlots[26];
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
        chapter = saveSlots[27];
        itemState = saveSlots[28];
        doorState = saveSlots[29];
        flags[10] = saveSlots[30];
        roomFlags[0] = saveSlots[31];
        roomFlags[4] = saveSlots[32];
        roomFlags[5] = saveSlots[33];
        reasoningStage = saveSlots[34];
        pendingTalk[3] = saveSlots[35];
        if (reasoningStage == 1)
        {
            addSpriteTo(items, flags2, loadImage("tool4"), 1, 2, 47, 10, 25, 18);
            addSpriteTo(items, flags2, loadImage("tool4"), 2, 2, 26, 4, 19, 24);
            addSpriteTo(items, flags2, loadImage("tool4"), 3, 2, 0, 0, 23, 26);
            addSpriteTo(items, flags2, loadImage("room4bigzhi"), 4, 2, 0, 0, 25, 16);
            itemsPickedUp = 4;
        }
        flags[12] = saveSlots[36];
        flags[13] = saveSlots[37];
        flags[14] = saveSlots[38];
        quizState = saveSlots[39];
        pendingTalk[4] = saveSlots[40];
        pendingTalk[5] = saveSlots[41];
        // Resumes in the scene that packState stored in slot 42.
        sceneId = saveSlots[42];
    }

    /**
     * Writes saveSlots to the saved progress record.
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
            for( int i=0 ; i < saveSlots.length ; i++ )
            {
                daos.writeInt(saveSlots[i]);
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
    }

  // Reads a length-prefixed (big-endian int) block of bytes starting at seekPos in a resource file.
  private byte[] readResource(String fileName, int seekPos) {
    InputStream inputStream = null;
    try {
      inputStream = getClass().getResourceAsStream("/" + fileName);
      inputStream.skip(seekPos);
      // The block length is the next four bytes, most significant first, so bytes 00 00 01 2C give
      // a 300-byte array.
      byte[] byteArray = new byte[(((inputStream.read() & 0xff) << 24) | ((inputStream.read() & 0xff) << 16)
          | ((inputStream.read() & 0xff) << 8) | (inputStream.read() & 0xff))];
      new DataInputStream(inputStream).readFully(byteArray);
      inputStream.close();
      inputStream = null;
      System.gc();
      return byteArray;
    } catch (Exception e) {
      // Any failure, including a missing resource, returns null.
      inputStream = null;
      e.printStackTrace();
      System.gc();
      return null;
    }
  }

  // Splits the text into lines at each '|' character.
  public String[] splitText(String str, Font textFont, int maxWidth) {
    if (str == null) {
      return null;
    }
    int beg = 0;
    Vector v = new Vector();
    // A trailing '|' adds no empty last line, but adjacent bars do: "a||b|" gives "a", "", "b". An
    // empty string gives an empty array.
    for (int i = 0; beg < str.length() && i <= str.length(); i++) {
      if (beg >= 0 && i < str.length() && str.charAt(i) == '|') {
        v.addElement(str.substring(beg, i));
        beg = i + 1;
      }

    } // for
    if (beg < str.length()) {
      v.addElement(str.substring(beg, str.length()));
    }
    String[] sArr = new String[v.size()];
    for (int i = 0; i < v.size(); i++) {
      sArr[i] = (String) (v.elementAt(i));
    }
    return sArr;
  }

  // Maps the game's transform codes to MIDP Sprite transforms.
  public void drawRegionTransformed(Graphics gr, Image src, int x_src, int y_src, int width_src, int height_src,
      int anchor, int x_dest, int y_dest, int transfType) {
    // Codes 1, 2 and 3 select the mirror, the 180-degree rotation and the mirrored 180-degree
    // rotation. Any other code draws nothing. Anchor 0 puts the top-left corner at the
    // destination.
    switch (transfType) {
    case 0: {
      gr.drawRegion(src, x_src, y_src, width_src, height_src, 0, x_dest, y_dest, 0);
      break;
    }
    case 1: {
      gr.drawRegion(src, x_src, y_src, width_src, height_src, 2, x_dest, y_dest, 0);
      break;
    }
    case 2: {
      gr.drawRegion(src, x_src, y_src, width_src, height_src, 3, x_dest, y_dest, 0);
      break;
    }
    case 3: {
      gr.drawRegion(src, x_src, y_src, width_src, height_src, 1, x_dest, y_dest, 0);
    }
    }
  }

}
