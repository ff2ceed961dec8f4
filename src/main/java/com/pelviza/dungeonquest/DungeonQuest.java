/*
 * Runs a tile-based dungeon platformer on libGDX with a main menu, a level picker, a score table,
 * an info screen and the game itself. The string status selects the screen: InitScreen rebuilds
 * that screen's actors, and render draws four stages every frame, then calls the draw method for
 * that screen. For a game, LoadLevel copies a level table into map, and InitMap turns special
 * cells into objects held in typed arrays and zeroes those cells. DrawMan, DrawEnemy and the other
 * Draw methods then step the man, enemies, lifts and bullets a few pixels per frame, and StopMan
 * decides what the cell the man has just reached does. The highest unlocked level and a ten-entry
 * score table persist in libGDX Preferences. Many fields (rect, img, obj, str, n, row, col) are
 * scratch values that any method may overwrite, so they hold nothing between calls.
 */
package com.pelviza.dungeonquest;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Registered behind a GestureDetector in an InputMultiplexer; every gesture callback returns
 * false, so events pass on to the InputProcessor methods below, which forward touches to the
 * stages.
 */
public class DungeonQuest implements ApplicationListener, InputProcessor,GestureDetector.GestureListener {	
		
	/**
	 * W and H are the backbuffer size in pixels, and fw by fh is the level grid in cells. The id
	 * fields are the tile codes stored in map; each is also a tile's index in tiles.png.
	 */
	int W,H,n,id,level,levelSaved,score,fw,fh,cell,idMan,idLadder,idDoor,idKey,idExit,idLiftH,idLiftV,countItems,numItems;		
	int scoreLevel;
	int idWall1,idWall2,idWall3,idWall4,idWall5,idWall6,idWall7,idWall8;
	int idDanger1,idDanger2,idDanger3,idDanger4,idDanger5,idDanger6,idDanger7,idDanger8;
	int idItem1,idItem2,idItem3,idItem4,idItem5,idItem6,idItem7,idItem8;
	int idEnemy1,idEnemy2,idEnemy3,idEnemy4; 
	int idGunTop,idGunRight,idGunLeft,idGunAuto;					
	/**
	 * Mostly scratch integers shared by the layout and tile-lookup code; row, col, xPos and yPos
	 * are recomputed before each texture lookup.
	 */
	int num,row,col,type,xPos,yPos,xStart,yStart,levelWidth,levelHeight,collectAll,rnd,c,k,countTime,countDrop;	
	int buttonWidth,buttonHeight,WC,HC,bw,bh;	
	int starsCount,maxLevel,countPeatExist;
	int colsLevels,rowsLevels;
	int mouseX,mouseY;
	/**
	 * ss scales sizes designed for 800x480; sx and sy are the pixel offsets of grid cell (0,0); dt
	 * is the frame time in seconds.
	 */
	float ss,sx,sy,cellSize,dt,xPos1,yPos1,xPos2,yPos2;
	float x1,x2,y1,y2,dist,distX,distY,xPosMan,yPosMan,fps;
	/**
	 * D2R and R2D convert degrees to radians and back. angleJoy holds the joystick angle in
	 * degrees from FindAngle, and jcx and jcy are the joystick's centre on screen.
	 */
	float D2R,R2D,angleJoy,jcx,jcy;
	boolean left,right,up,down; 
	boolean paused,splash,shoot,rotate,touched,joystick,mouseDown;
	boolean start,showSplash,playSoundLava,android,scoreSaved;
	boolean soundPlay,musicPlay;
	String str,status,splashStatus,message,gameFolder,playerName;
	String StringClose,StringCredits,StringEnterName,StringExit,StringHelp,StringLevel,StringLevels,StringLives,
		   StringMenu,StringNext,StringOptions,StringPlay,StringPlayer,StringScore,StringScores,StringTime;
	String StringAuthor,Lang;
	String[] masBonusText;
		
	Levels1 gameLevel1 = new Levels1();
	Levels2 gameLevel2 = new Levels2();	
	Levels3 gameLevel3 = new Levels3();	
	Levels4 gameLevel4 = new Levels4();	
	Levels5 gameLevel5 = new Levels5();	
		
	Actor actor;
	Group grp,grpSplash,grpGame,grpCtrl;
	Image img,btn,btnPause,btnSound,btnMusic,btnJoyBase,btnJoy,btnShoot,btnMenu;
	
	Music sndLava,sndLift;
	Sound sndMenu,sndCollect,sndDoor,sndKey,sndShoot,sndSplash;	
	
	BitmapFont font,fontSmall,fontBig;
	
	Label lbl,lblLevel,lblScore,lblItems,lblFPS;
	Label.LabelStyle style,styleSmall,styleBig; 
	
	Texture tex,imgTitle,imgBGMenu,imgBGOptions,imgLevel,imgTile,imgTileBG,imgJoystick,
			imgJoystickBase,imgGun,imgGunBase,imgBullet,imgMan,imgEnemy,imgLava,
			imgButtonMenu,imgButtonPause,imgButtonSound,imgButtonMusic,imgBShoot,imgButtonBG,imgSplash;
	TextureRegion rect,rect2; 
	
	ParticleEffect parEffect,parEffect2;
	ParticleEmitter parEmitter;
	
	GameObject obj,obj2,objEnemy,objBullet,objDanger,objItem,objMap,objGun,objLift,objTextScore,objKey;		
	Array<ParticleEffect> masPar = new Array<ParticleEffect>();
	/**
	 * Level grid, row-major with fw entries per row: the index is y * fw + x, and row 0 is the top
	 * row. InitMap zeroes the cells that become objects, so only static tiles remain.
	 */
	Array<Integer> map = new Array<Integer>();	
	Array<GameObject> masBullet = new Array<GameObject>();	
	Array<GameObject> masCrystals = new Array<GameObject>();	
	Array<GameObject> masDanger = new Array<GameObject>();
	Array<GameObject> masGun = new Array<GameObject>();
	Array<GameObject> masItem = new Array<GameObject>();
	Array<GameObject> masEnemy = new Array<GameObject>();
	Array<GameObject> masKey = new Array<GameObject>();
	Array<GameObject> masLift = new Array<GameObject>();
	/**
	 * One entry per grid cell, added in the same row-major order as map, so masMap.get(cell)
	 * returns the object for that cell.
	 */
	Array<GameObject> masMap = new Array<GameObject>();
	Array<GameObject> masScores = new Array<GameObject>();
	Array<GameObject> masTextScore = new Array<GameObject>();
	Array<String> masHelp = new Array<String>();
	Array<String> masMenu = new Array<String>();
	/**
	 * Created once and reused by every level, so InitMan must reset each of its flags.
	 */
	GameObject objMan = new GameObject();
	int[] masLevel;	
	Vector2 posPre = new Vector2();
	
	/**
	 * stage holds the HUD groups grpSplash and grpCtrl and keeps its own camera. stage2 and
	 * stageFar share cam, which DrawMan centres on the man, so the level scrolls beneath the HUD.
	 * stageBG holds the fixed background.
	 */
	Stage stage,stage2,stageFar,stageBG;
	SpriteBatch batch;
	OrthographicCamera cam;	
	Input input;
	GL20 gl;		
	InputProcessor inputProc;
	Preferences prefs;
	private IActivityRequestHandler myRequestHandler;
	Input.TextInputListener textListener;
	

	/**
	 * The handler is only used to show or hide ads, and only while android is true.
	 */
	public DungeonQuest(IActivityRequestHandler handler) {
        myRequestHandler = handler;
	}
	
	/**
	 * Sets the constants, screen metrics, stages, input routing, fonts and textures, then loads
	 * progress and builds the first screen, which is the menu.
	 */
	@Override
	public void create() {
				
		// 800x480 is the design resolution that ss scales from; fw and fh must match the cell
		// count of each level table, because LoadLevel copies fw * fh entries.
		WC = 800;	HC = 480;
		maxLevel = 50;
		colsLevels = 10; rowsLevels = 5;
		fw = 33; fh = 23;
		idMan = 1; idLadder = 2; idDoor = 3; idKey = 4; idExit = 5; idLiftH = 6; idLiftV = 7;
		idWall1 = 8; idWall2 = 9; idWall3 = 10; idWall4 = 11; idWall5 = 12; idWall6 = 13; idWall7 = 14; idWall8 = 15;
		idDanger1 = 16; idDanger2 = 17; idDanger3 = 18; idDanger4 = 19; idDanger5 = 20; idDanger6 = 21; idDanger7 = 22; idDanger8 = 23;
		idItem1 = 24; idItem2 = 25; idItem3 = 26; idItem4 = 27; idItem5 = 28; idItem6 = 29; idItem7 = 30; idItem8 = 31;
		idEnemy1 = 32; idEnemy2 = 33; idEnemy3 = 34; idEnemy4 = 35;
		idGunTop = 36; idGunRight = 37; idGunLeft = 38; idGunAuto = 39;
	
		countPeatExist = 300;
		starsCount = 256;
		// D2R is pi / 180 and R2D is 180 / pi.
		D2R = 0.017453292f; R2D = 57.29578f;
		status = "menu";
		angleJoy = 90;
		android = true;	soundPlay = true; 
		gameFolder = "dungeonquest";
		playerName = "PLAYER1";
		
		W = Gdx.graphics.getWidth();	H = Gdx.graphics.getHeight(); 	
		// The scale follows the width only; for example W = 1600 gives ss = 2, and every size
		// written as "n * ss" doubles.
		ss = (float)W / WC;			
		
		bw = (int)(ss * 56);
		bh = (int)(ss * 56);
		buttonWidth = (int)(128 * ss); 
		buttonHeight = (int)(40 * ss);		
		
		cellSize = 80 * ss;	
		// cellSize is rounded down to a multiple of 8, so the man's speed of 8 and the enemies'
		// speed of 4 divide a cell exactly and a step of countMoveMax moves ends on the next cell.
		// For example, ss = 1.35 gives 108, and 108 / 8 = 13.5, which truncates to 13 and gives
		// 104.
		cellSize = (int)(cellSize / 8) * 8;
		// Centres the 33 x 23 grid on the screen. At ss = 1 the grid is 2640 x 1840 pixels, so sx
		// = (800 - 2640) / 2 = -920 and sy = (480 - 1840) / 2 = -680; the grid is bigger than the
		// screen, which is why the camera follows the man.
		sx = (W - fw * cellSize) / 2;
		sy = (H - fh * cellSize) / 2;
		
		gl = Gdx.graphics.getGL20();
		
		batch = new SpriteBatch();
		cam = new OrthographicCamera(W,H);
		cam.position.set(W / 2,H / 2, 0);	
		// All four stages use a StretchViewport of the screen size. stage and stageBG keep their
		// own cameras and stay fixed, while stageFar and stage2 get cam, so the tiles and the game
		// group move with it.
		stage = new Stage(new StretchViewport(W, H));
		stageBG = new Stage(new StretchViewport(W, H));
        stageFar = new Stage(new StretchViewport(W, H));
        stageFar.getViewport().setCamera(cam);
		stage2 = new Stage(new StretchViewport(W, H));	
		stage2.getViewport().setCamera(cam);
		
		// The gesture detector gets events first; because its callbacks return false, this class
		// then receives every touch and key.
		InputMultiplexer multi =new InputMultiplexer();
		GestureDetector gesture = new GestureDetector(this);
		multi.addProcessor(gesture);
		multi.addProcessor(this);	
        input = Gdx.app.getInput();
        input.setInputProcessor(multi);
        // Catching the back key routes it to keyDown, which returns to the menu or exits.
        input.setCatchBackKey(true);

		prefs = Gdx.app.getPreferences(gameFolder);

		font = new BitmapFont(Gdx.files.internal("data/fnt/font.fnt"),false);
        fontSmall = new BitmapFont(Gdx.files.internal("data/fnt/font.fnt"),false);
        fontBig = new BitmapFont(Gdx.files.internal("data/fnt/font.fnt"),false);
        // The three fonts load the same file and differ only in scale; at ss = 1 they are 0.3, 0.2
        // and 0.5.
        font.getData().setScale(ss * 0.3f);
        fontSmall.getData().setScale(ss * 0.2f);
        fontBig.getData().setScale(ss * 0.5f);

		style = new Label.LabelStyle(font,font.getColor());
		styleBig = new Label.LabelStyle(fontBig,fontBig.getColor());
		styleSmall = new Label.LabelStyle(fontSmall,fontSmall.getColor());
		
		obj = new GameObject();
		
		grpCtrl = new Group();
		grpGame = new Group();
		grpSplash = new Group();
		
		imgBGMenu = LoadImage("bgMenu.jpg");
		imgBGOptions = LoadImage("bgOptions.jpg");		
		imgLevel = LoadImage("level.png");
		imgBShoot = LoadImage("ButtonShoot.png");		
		imgBullet = LoadImage("bullet.png");
		imgButtonBG = LoadImage("buttonBG.png");
		imgButtonMenu = LoadImage("ButtonMenu.png");
		imgButtonMusic = LoadImage("ButtonMusic.png");
		imgButtonPause = LoadImage("ButtonPause.png");
		imgButtonSound = LoadImage("ButtonSound.png");
		imgEnemy = LoadImage("enemy.png");
		imgGun = LoadImage("gun.png");
		imgGunBase = LoadImage("gunBase.png");
		imgLava = LoadImage("lava.png");
		imgTile = LoadImage("tiles.png");		
		imgTileBG = LoadImage("tilesBG.png");
		imgJoystick = LoadImage("joystick.png");
		imgJoystickBase = LoadImage("joystickBase.png");
		imgMan = LoadImage("man.png");
		imgSplash = LoadImage("splash.png");
		imgTitle = LoadImage("title.png");
		
		// Order matters: LoadInfo needs prefs and sets levelSaved for the level grid, Init fills
		// masMenu, which InitMenu reads, and InitScreen runs last to build the menu.
		LoadInfo();
		Init();
		InitAudio();
		InitScreen();
	}
		
	/**
	 * Loads from data/img and also leaves the texture in the tex field. Every texture except the
	 * two tile sheets gets linear filtering; the tile sheets keep the default filter.
	 */
	public Texture LoadImage(String str) {		
		tex = new Texture(Gdx.files.internal("data/img/" + str));	
		if(!str.equals("tiles.png")&&!str.equals("tilesBG.png")) tex.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
		return tex;
	}
		
	/**
	 * Frees the fonts, textures, sounds and music created in create and InitAudio.
	 */
	@Override
	public void dispose () {
		
		font.dispose();
		fontBig.dispose();
		fontSmall.dispose();
		imgBGMenu.dispose();
		imgBGOptions.dispose();
		imgLevel.dispose();
		imgBShoot.dispose();
		imgBullet.dispose();
		imgButtonBG.dispose();
		imgButtonMenu.dispose();
		imgButtonMusic.dispose();
		imgButtonPause.dispose();
		imgButtonSound.dispose();
		imgEnemy.dispose();
		imgGun.dispose();
		imgGunBase.dispose();
		imgLava.dispose();
		imgTile.dispose();
		imgTileBG.dispose();
		imgJoystick.dispose();
		imgJoystickBase.dispose();
		imgMan.dispose();
		imgSplash.dispose();
		imgTitle.dispose();

		sndLava.dispose();
		sndLift.dispose();
		sndCollect.dispose();
		sndDoor.dispose();
		sndKey.dispose();
		sndMenu.dispose();
		sndShoot.dispose();
		sndSplash.dispose();		
	}
	
	/**
	 * Lang is set just before the checks, so only the "en" branch runs. masHelp is appended to,
	 * not cleared.
	 */
	public void Init() {
						
		Lang = "en";			
		if(Lang.equals("en")) {							 
			StringAuthor = "Ivan Petrov";			
			StringClose = "CLOSE";
			StringCredits = "CREDITS";
			StringEnterName = "enter your name";
			StringExit = "EXIT";
			StringHelp = "HELP";
			StringLevel = "Level";
			StringLevels = "LEVELS";
			StringLives = "Lives";	
			StringMenu = "MENU";
			StringNext = "NEXT";
			StringOptions = "OPTIONS";
			StringPlay = "PLAY";
			StringPlayer = "Player";
			StringScore = "Score";
			StringScores = "SCORES";
			StringTime = "Time";			
			
			masHelp.add("Explore the dungeon and find the exit.");
			masHelp.add("Collect crystals and avoid the guard.");
			masHelp.add("Search for the keys to open the doors.");			
		}	
				
		if(Lang.equals("ru")) {							 
			StringAuthor = "Иван Петров";
			StringClose = "ЗАКРЫТЬ";
			StringCredits = "АВТОРЫ";
			StringEnterName = "введите ваше имя";
			StringExit = "ВЫХОД";
			StringHelp = "ПОМОЩЬ";
			StringLevel = "Уровень";
			StringLevels = "УРОВНИ";
			StringLives = "Жизни";	
			StringMenu = "МЕНЮ";
			StringNext = "ДАЛЬШЕ";
			StringOptions = "ОПЦИИ";
			StringPlay = "СТАРТ";
			StringPlayer = "Игрок";
			StringScore = "Очки";
			StringScores = "ОЧКИ";
			StringTime = "Время";	
			
			masHelp.add("");
			masHelp.add("");
			masHelp.add("");
			masHelp.add("");
		}
									
		// The index of each entry becomes the button name bMenu0, bMenu1 or bMenu2, which the
		// click listener in InitMenu maps to "levels", "scores" and "info".
		masMenu.clear();
		masMenu.add(StringPlay);
		masMenu.add(StringScores);
		masMenu.add("INFO");
	}
				
	/**
	 * Empties the three scrolling or HUD stages and the three groups, then repopulates them for
	 * status. stageBG is not cleared here; InitBGGame and InitBGTiles clear it themselves, while
	 * InitBG only adds to it.
	 */
	public void InitScreen() {
	
		stage.clear();
		stage2.clear();
        stageFar.clear();
		grpCtrl.clear();
		grpGame.clear();
		grpSplash.clear();
		// The splash and the pause end with the screen they were shown on.
		paused = false;
		splash = false;

		if(status.equals("menu")) {
            InitBG(imgBGMenu);
            InitTitle();
            InitMenu();
		}
		else {
			// A status other than "menu" or "game" gets a tiled background and falling crystals,
			// and then the content for "levels", "scores" or "info".
			if(status.equals("game")) InitScreenGame();
			else {
				InitBGTiles();
                InitCrystals();
				if(status.equals("levels")) InitLevels();
				if(status.equals("scores")) InitTextScores();
                if(status.equals("info")) InitTextHelp();
			}
		}
		
		// Every screen except the menu gets the top-right menu button.
		if(!status.equals("menu")) InitButtonMenu();

        // grpGame goes onto stage2, so it scrolls with cam. grpSplash stays attached to stage, so
        // ShowSplash can later add its panel to it. grpCtrl is added after grpSplash and therefore
        // draws over it.
        stage2.addActor(grpGame);
		stage.addActor(grpSplash);
		stage.addActor(grpCtrl);
	}
	
	/**
	 * Builds one level. LoadLevel fills map before InitBGGame reads map.get(0). InitMap sets
	 * xPosMan and numItems before InitMan and InitText read them. InitButtonPause must come before
	 * InitButtonSound, which is placed relative to btnPause.
	 */
	public void InitScreenGame() {
		
		masBullet.clear();		
		masKey.clear();	
		// Particle effects hold their own resources, so they are disposed before the list is
		// emptied.
		for(int i = 0; i < masPar.size; i++ ) masPar.get(i).dispose();
		masPar.clear();
		masTextScore.clear();
				
		LoadLevel();
        InitBGGame();
		InitMap();
		InitEnemy();
		InitMan();		
		InitText();		
		InitButtonPause();
		InitButtonSound();
		InitJoystick();
				
		StartUp();			
	}
	
	/**
	 * Empty hook, called after the whole level is built.
	 */
	public void StartUp() {
	}
		
	/**
	 * HUD labels across the top, spaced from lblLevel. At ss = 1 and W = 800: level at x 160,
	 * items at 310, score at 520.
	 */
	public void InitText() {
		
		float space = 150 * ss;
		
		lblLevel = new Label("Level: ",styleBig);
		lblLevel.setX(W / 2 - 240 * ss);
		lblLevel.setY(H - lblLevel.getHeight() - 4 * ss);
		grpCtrl.addActor(lblLevel);		 
						
		lblItems = new Label("Items: " + countItems + "/" + numItems,styleBig);
		lblItems.setX(lblLevel.getX() + space);
		lblItems.setY(lblLevel.getY());
		grpCtrl.addActor(lblItems);			
			
		lblScore = new Label("Score: ",styleBig);
		lblScore.setX(lblLevel.getX() + 2.4f * space);
		lblScore.setY(lblLevel.getY());		
		grpCtrl.addActor(lblScore);	
		
		lblFPS = new Label("",styleBig);
		lblFPS.setX(12 * ss);
		lblFPS.setY(H - 80 * ss);
	}
	
	/**
	 * Stacks the menu buttons centred on screen. With three entries at ss = 1: menuStartY = (480 -
	 * 3 * 72 + 8) / 2 = 136, so the buttons sit at y 280, 208 and 136, a block from 136 to 344
	 * centred on 240.
	 */
	public void InitMenu() {
		
		float menuWidth = 200 * ss;     
        float menuHeight = 64 * ss;     
        float menuSpace = 8 * ss;    
        float menuStartX = (W - menuWidth) / 2;
        float menuStartY = (int)((H - masMenu.size * (menuHeight + menuSpace) + menuSpace) / 2);
        
        for(n = 0; n < masMenu.size; n++) {
        	
    		// The menu buttons use the left half of buttonBG.png.
    		rect = new TextureRegion(imgButtonBG,0,0,imgButtonBG.getWidth() / 2,imgButtonBG.getHeight());
			rect2 = new TextureRegion(imgButtonBG,imgButtonBG.getWidth() / 2,0,imgButtonBG.getWidth() / 2,imgButtonBG.getHeight());				
			img = new Image(rect);			
			img.setName("bMenu" + n);			
			img.setWidth(menuWidth);
			img.setHeight(menuHeight);	
			img.setX(menuStartX);
			img.setY(H - (n * (menuHeight + menuSpace) + menuStartY + menuHeight));			
			
			img.addListener(new ClickListener() {
        		public void clicked(InputEvent event, float x, float y) {
        			
        			// One listener per button reads the clicked image's name to choose the next
        			// status, hides the ads on android, then rebuilds the screen.
        			str = event.getTarget().getName();
					if(soundPlay) sndMenu.play();
        			if(str.equals("bMenu0")) status = "levels";
        			if(str.equals("bMenu1")) status = "scores";
					if(str.equals("bMenu2")) status = "info";
					if(android) myRequestHandler.showAds(false);
					InitScreen();	
        		}
        	});
			grpCtrl.addActor(img);
			
			lbl = new Label(masMenu.get(n),styleBig);
			lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth()) / 2);
			lbl.setY(img.getY() + (img.getHeight() - lbl.getHeight()) / 2 + 2 * ss);	
			// The label sits on top of the image; disabling its touch lets the click reach the
			// image underneath, where the listener is.
			lbl.setTouchable(Touchable.disabled);
			grpCtrl.addActor(lbl);
        }										
	}			
		
	/**
	 * With no saved "level" key the game starts at 1; otherwise it starts at the highest level
	 * unlocked so far.
	 */
	public void LoadInfo() {

		if(prefs.contains("level")) levelSaved = prefs.getInteger("level");
		else levelSaved = 1;
		level = levelSaved;	
		LoadScores();
	}
	
	/**
	 * Rebuilds the ten-entry table from keys "scores1" to "scores10". libGDX
	 * Preferences.getInteger returns 0 for a missing key, so a fresh install shows ten zeros. The
	 * name is always "Player".
	 */
	public void LoadScores() {
		
		masScores.clear();

		for(int i = 1; i <= 10; i++ ) {			
			obj = new GameObject();
			obj.score = prefs.getInteger("scores" + i);
			obj.textPlace = Integer.toString(i);
			obj.textUser = "Player";
			obj.textScores = Integer.toString(obj.score);
			masScores.add(obj);
		}
	}
	
	/**
	 * Only ever raises the stored level, so replaying an earlier level does not lock later ones.
	 */
	public void SaveInfo() {
		
		if(level > levelSaved) {		
			levelSaved = level;	
			prefs.putInteger("level",levelSaved);
			prefs.flush();
		}
	}
		
	public void SaveScores() {
		
		// A run keeps one entry: the one it entered on an earlier level gives way to the new total.
		if(scoreSaved && masScores.removeValue(obj2,true)) masScores.add(new GameObject());
		// Inserts the run's score at the first slot whose score it meets or beats, then pops the
		// last entry to keep the size. For example, [500, 300, 0, ...] with score 400 inserts at
		// index 1, giving [500, 400, 300, ...]. A score of 0 never enters, and a tie places the
		// new score above the older one.
		for(int i = 0; i < masScores.size; i++) {			
			obj = masScores.get(i);
			if(score > 0 && score >= obj.score) {
				obj2 = new GameObject();
				obj2.score = score;
				obj2.textPlace = Integer.toString(i + 1);
				obj2.textUser = "Player";
				obj2.textScores = Integer.toString(score);	
				// obj2 keeps this entry so that the next save in the same run can find it by
				// identity and replace it.
				masScores.insert(i,obj2);
				masScores.pop();	
				scoreSaved = true;
				break;
			}							
		}
				
		// Only the numbers are stored; the key index follows each entry's current position.
		for(int i = 1; i <= masScores.size; i++) {			
			obj = masScores.get(i - 1);
			prefs.putInteger("scores" + i,obj.score);
		}
		prefs.flush();	
	}
		
	/**
	 * Three labels per row. Rows run down from (H + 8.5 line heights) / 2 in steps of one line
	 * height, so row 0 sits 4.25 line heights above the middle and row 9 sits 4.75 below.
	 */
	public void InitTextScores() {
				
		for(int i = 0; i < masScores.size; i++) {
			obj = masScores.get(i);
			
			Label lblNum = new Label(Integer.toString(i + 1) + ".",styleBig);
			lblNum.setX((W - W * 0.4f) / 2);	
			lblNum.setY((H + fontBig.getLineHeight() * 8.5f) / 2 - fontBig.getLineHeight() * i);		
			lblNum.setTouchable(Touchable.disabled);
			grpCtrl.addActor(lblNum);
			
			Label lblName = new Label(obj.textUser,styleBig);
			lblName.setX(lblNum.getX() + 60 * ss);	
			lblName.setY((H + fontBig.getLineHeight() * 8.5f) / 2 - fontBig.getLineHeight() * i);		
			lblName.setTouchable(Touchable.disabled);
			grpCtrl.addActor(lblName);
			
			Label lblScore = new Label(obj.textScores,styleBig);
			lblScore.setX(lblNum.getX() + 260 * ss);	
			lblScore.setY((H + fontBig.getLineHeight() * 8.5f) / 2 - fontBig.getLineHeight() * i);		
			lblScore.setTouchable(Touchable.disabled);
			grpCtrl.addActor(lblScore);
		}			
	}
	
	/**
	 * A 10 x 5 grid of 70 * ss tiles with no gaps. At ss = 1: levelStartX = (800 - 700) / 2 = 50
	 * and levelStartY = (480 - 210) / 2 = 135, so row 0 has its bottom at y 345 and row 4 at y 65,
	 * which centres the block from 65 to 415 on 240.
	 */
	public void InitLevels() {
		
		float levelWidth = 70 * ss;     
        float levelHeight = 70 * ss;     
        float levelSpaceX = 0 * ss;    
        float levelSpaceY = 0 * ss;
        float levelStartX = (W - colsLevels * (levelWidth + levelSpaceX) + levelSpaceX) / 2;
        float levelStartY = (H - (rowsLevels - 2) * (levelHeight + levelSpaceY) - levelSpaceY) / 2;
        
        n = 0;      
        for(int y = 0; y < rowsLevels; y++) {
        	for(int x = 0; x < colsLevels; x++) {
        		
        		// id is the 1-based level number. Levels up to levelSaved use the right half of
        		// level.png and show their number; the rest use the left half, show "X" and ignore
        		// touches.
        		id = colsLevels * y + x + 1;
        		
        		rect = new TextureRegion(imgLevel,0,0,64,64);
        		if(id <= levelSaved) 
        			rect = new TextureRegion(imgLevel,64,0,64,64);	
        		img = new Image(rect);
        		// The image name is the 0-based index (n equals id - 1 here); the listener parses
        		// it and adds 1 to get the level.
        		img.setName(String.valueOf(n));
        		img.setWidth(levelWidth);
        		img.setHeight(levelHeight);
        		img.setX(x * (levelWidth + levelSpaceX) + levelStartX);
        		img.setY(H - (y * (levelHeight + levelSpaceY) + levelStartY));	
        		
        		if(id > levelSaved) img.setTouchable(Touchable.disabled);
        		
        		img.addListener(new ClickListener() {
            		public void clicked(InputEvent event, float x, float y) {        			
            			str = event.getTarget().getName();           			
            			PlaySound(sndMenu);   
            			// Starting from the grid resets the score and clears scoreSaved, so the
            			// new run gets its own score-table entry instead of replacing the previous
            			// run's.
            			level = Integer.parseInt(str) + 1;         			
            			score = 0;
            			scoreSaved = false;
            			status = "game";  
            			InitScreen();	
            		}
            	});
            	grpCtrl.addActor(img);  
            	
            	if(id <= levelSaved) str = Integer.toString(n + 1);
            	else str = "X";
            	
            	lbl = new Label(str,styleBig);
            	lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth()) / 2);
            	lbl.setY(img.getY() + (img.getHeight() - lbl.getHeight()) / 2);	
            	lbl.setTouchable(Touchable.disabled);
				grpCtrl.addActor(lbl);  
            	
        		n++;
        	}
        }
	}
	
	/**
	 * Square button in the top-right corner.
	 */
	public void InitButtonMenu(){		
		
		rect = new TextureRegion(imgButtonMenu,0,0,64,64);
		img = new Image(rect);
		img.setWidth(bw);
		img.setHeight(bh);
		img.setX(W - img.getWidth() - ss * 4);
		img.setY(H - img.getHeight() - ss * 4);
		img.addListener(new ClickListener() {
    		public void clicked(InputEvent event, float x, float y) {        			
    			str = event.getTarget().getName();     			
				// Does nothing while a splash is up, so a finished level can only be left through
				// the splash's close button, which is what applies a win.
				if(!splash) {
					PlaySound(sndMenu);
					paused = false;
					ExitToMenu();
				}
    		}
    	});
		grpCtrl.addActor(img);  
	}
	
	/**
	 * The lava and lift loops are Music objects that would otherwise keep playing on the menu. Ads
	 * are shown again after the menu is rebuilt.
	 */
	public void ExitToMenu() {		
		
		sndLava.stop();
		sndLift.stop();
		status = "menu";
		InitScreen();
		if(android) myRequestHandler.showAds(true);
	}
	
	/**
	 * The sheet holds two 64-pixel frames: x 64 is drawn while running and x 0 while paused.
	 */
	public void InitButtonPause() {				
			
		rect = new TextureRegion(imgButtonPause,64,0,64,64);
		btnPause = new Image(rect);
		btnPause.setWidth(bw);
		btnPause.setHeight(bh);
		btnPause.setX(4 * ss);
		btnPause.setY(H - btnPause.getHeight() - ss * 4);
		btnPause.addListener(new ClickListener() {
    		public void clicked(InputEvent event, float x, float y) {        			
    			str = event.getTarget().getName();     			
    			if(!splash) {
    				img = (Image)event.getTarget();
    				PlaySound(sndMenu); 
    				// Pausing makes DrawScreenGame skip all updates except CheckControls.
    				paused = !paused;    				
        			rect = new TextureRegion(imgButtonPause,0,0,64,64);
        			rect2 = new TextureRegion(imgButtonPause,64,0,64,64);
        			if(paused) 
            			img.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));
        			else
        				img.setDrawable(new TextureRegionDrawable(new TextureRegion(rect2)));        			
    			}
    		}
    	});
		grpCtrl.addActor(btnPause);  	
	}    
	
	/**
	 * Toggles musicPlay and swaps between the two frames of ButtonMusic.png. It is placed below
	 * btnPause, which must already exist, and is ignored while paused or during a splash.
	 */
	public void InitButtonMusic() {				
		
    	if(musicPlay) rect = new TextureRegion(imgButtonMusic,0,0,64,64);
		else rect = new TextureRegion(imgButtonMusic,64,0,64,64);
		btnMusic = new Image(rect);
		btnMusic.setWidth(bw);
		btnMusic.setHeight(bh);
		btnMusic.setX(btnPause.getX());
		btnMusic.setY(btnPause.getY() - (btnPause.getWidth() + 4 * ss));
		grpCtrl.addActor(btnMusic);
		btnMusic.addListener(new ClickListener() {
    		public void clicked(InputEvent event, float x, float y) {        			
    			str = event.getTarget().getName();     			
    			if(!paused && !splash) {
    				img = (Image)event.getTarget();
    				PlaySound(sndMenu);  
    				musicPlay = !musicPlay;    				
        			rect = new TextureRegion(imgButtonMusic,0,0,64,64);
        			rect2 = new TextureRegion(imgButtonMusic,64,0,64,64);
        			if(musicPlay) 
            			img.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));
        			else
        				img.setDrawable(new TextureRegionDrawable(new TextureRegion(rect2)));
    			}
    		}
    	});   		
	}
		
	/**
	 * Placed one button width plus 8 * ss to the right of the pause button. Toggling soundPlay
	 * gates PlaySound and the starting of the lava and lift loops.
	 */
	public void InitButtonSound() {						
		
    	if(soundPlay) rect = new TextureRegion(imgButtonSound,0,0,64,64);
		else rect = new TextureRegion(imgButtonSound,64,0,64,64);
		btnSound = new Image(rect);
		btnSound.setWidth(bw);
		btnSound.setHeight(bh);
		btnSound.setX(btnPause.getX() + 1 * (btnPause.getWidth() + 8 * ss));
		btnSound.setY(btnPause.getY());
		grpCtrl.addActor(btnSound);
		btnSound.addListener(new ClickListener() {
    		public void clicked(InputEvent event, float x, float y) {        			
    			str = event.getTarget().getName();     			
    			if(!paused && !splash) {
    				img = (Image)event.getTarget();
    				PlaySound(sndMenu);  
    				soundPlay = !soundPlay;    				
        			rect = new TextureRegion(imgButtonSound,0,0,64,64);
        			rect2 = new TextureRegion(imgButtonSound,64,0,64,64);
        			if(soundPlay) 
            			img.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));
        			else
        				img.setDrawable(new TextureRegionDrawable(new TextureRegion(rect2)));
        		}
    		}
    	});    		
	}
	
	/**
	 * A base of 120 * ss at the lower left with a knob at 70% of its size. At ss = 1 the centre
	 * jcx, jcy is (76, 76), and ControlJoy measures every touch from that point.
	 */
	public void InitJoystick() {
		
		btnJoyBase = new Image(imgJoystickBase);
		btnJoyBase.setWidth(ss * 120);
		btnJoyBase.setHeight(ss * 120);
		btnJoyBase.setX(ss * 16);
		btnJoyBase.setY(ss * 16);
		grpCtrl.addActor(btnJoyBase);
		btnJoy = new Image(imgJoystick);
		btnJoy.setWidth(btnJoyBase.getWidth() * 0.7f);
		btnJoy.setHeight(btnJoyBase.getHeight() * 0.7f);
		btnJoy.setX(btnJoyBase.getX() + (btnJoyBase.getWidth() - btnJoy.getWidth()) / 2);
		btnJoy.setY(btnJoyBase.getY() + (btnJoyBase.getHeight() - btnJoy.getHeight()) / 2);
		grpCtrl.addActor(btnJoy);
		
		jcx = btnJoyBase.getX() + btnJoyBase.getWidth() / 2;
		jcy = btnJoyBase.getY() + btnJoyBase.getHeight() / 2;
	}
	
	public void InitAudio() {
		
		// Lava and lift are looping Music, so DrawDanger and CheckLift can start and stop them
		// from frame to frame; the others are one-shot Sounds.
		sndLava = NewMusicSound("lava.wav");	
		sndLava.setLooping(true);
		
		sndLift = NewMusicSound("lift.wav");	
		sndLift.setLooping(true);
		
		sndCollect = NewSound("collect.wav");
		sndDoor = NewSound("door.wav");
		sndKey = NewSound("key.wav");		
		sndMenu = NewSound("menu.wav");
		sndShoot = NewSound("shoot.wav");	
		sndSplash = NewSound("splash.wav");	
 	}
	
	/**
	 * Reads from data/ directly, unlike the two methods below, which read from data/snd/.
	 */
	public Music NewMusic(String file) {
		return Gdx.audio.newMusic(Gdx.files.getFileHandle("data/" + file,Files.FileType.Internal));
	}
	
	public Music NewMusicSound(String file) {
		return Gdx.audio.newMusic(Gdx.files.getFileHandle("data/snd/" + file,Files.FileType.Internal));
	}
	
	public Sound NewSound(String file) {
		return Gdx.audio.newSound(Gdx.files.getFileHandle("data/snd/" + file,Files.FileType.Internal));
	}
	
	/**
	 * Takes the 1024x768 region and fits it to the screen width while keeping 4:3. At W = 800 the
	 * height is 600, so with the image at y 0 its top 120 pixels fall above a 480-pixel screen.
	 */
	public void InitBG(Texture img) {
		rect = new TextureRegion(img,0,0,1024,768);
		actor = new Image(rect);
		actor.setWidth(W);
		actor.setHeight(W * 768 / 1024);
		stageBG.addActor(actor); 
	}
		
	/**
	 * Covers the fixed background with tilesBG tiles. The column in tilesBG.png comes from the
	 * tile code in map cell 0: code mod 8, times 64, with y fixed at 0. Two extra rows and columns
	 * cover the edges; at ss = 1 that makes 12 x 8 tiles. Row 0 is placed at y = H, so the rows
	 * run downward from the top edge.
	 */
	public void InitBGGame() {
		
		stageBG.clear();	
		
		n = 0;
		int w = (int)(W / cellSize) + 2;
		int h = (int)(H / cellSize) + 2;
		for(int y = 0; y < h; y++) {	
			for(int x = 0; x < w; x++) {	
				type = map.get(0);
               	row = type / 8;
               	col = type - row * 8;
               	xPos = col * 64;
               	yPos = row * 64;		
				rect = new TextureRegion(imgTileBG,xPos,0,64,64);
				img = new Image(rect);
				img.setWidth(cellSize);
				img.setHeight(cellSize);
	        	img.setX(x * cellSize);
	        	img.setY(H - y * cellSize);
	        	stageBG.addActor(img);
				n++;
			}		
		}		
	}			
	
	public void InitBGTiles() {
	
		stageBG.clear();		
		
		n = 0;
		// One random column from 0 to 4 of tilesBG.png is used for the whole screen and is chosen
		// again on each rebuild.
		rnd = (int)(Math.random() * 5);
		int w = (int)(W / cellSize) + 2;
		int h = (int)(H / cellSize) + 2;
		for(int y = 0; y < h; y++) {	
			for(int x = 0; x < w; x++) {
				rect = new TextureRegion(imgTileBG,rnd * 64,0,64,64);
				img = new Image(rect);
				img.setWidth(cellSize);
				img.setHeight(cellSize);
	        	img.setX(x * cellSize);
	        	img.setY(H - y * cellSize);
	        	stageBG.addActor(img);
				n++;
			}		
		}   		
	}		
	
	/**
	 * Stretches the 1024x128 title strip to the full width at 128 * ss high, along the top edge.
	 */
	public void InitTitle() {
		rect = new TextureRegion(imgTitle,0,0,1024,128);
		actor = new Image(rect);
		actor.setWidth(W);
		actor.setHeight(128 * ss);
		actor.setX((W - actor.getWidth()) / 2);
		actor.setY(H - actor.getHeight());
		grpCtrl.addActor(actor);
	}

	/**
	 * Chooses one of five tables of ten levels and copies fw * fh entries into map, so changes
	 * during play (taken keys, opened doors) leave the table as it was. A level outside 1 to 50
	 * matches no branch and leaves masLevel unchanged.
	 */
	public void LoadLevel() {
		
		// position of the level within its group of ten (1..10)
		int num = level - (int)((level - 0.5f) / 10) * 10;		
		// Worked values of num: level 10 gives (int)(9.5 / 10) = 0 and num 10; level 11 gives 1
		// and num 1; level 20 gives (int)1.95 = 1 and num 10.
		if(level <= 10) masLevel = gameLevel1.masLevels[num - 1];
		if(level > 10 && level <= 20) masLevel = gameLevel2.masLevels[num - 1];
		if(level > 20 && level <= 30) masLevel = gameLevel3.masLevels[num - 1];
		if(level > 30 && level <= 40) masLevel = gameLevel4.masLevels[num - 1];
		if(level > 40 && level <= 50) masLevel = gameLevel5.masLevels[num - 1];		
		map.clear();
		for(int i = 0; i < fw * fh; i++ ) 
			map.add(masLevel[i]);				
	}
	
	/**
	 * Scans map row by row, building one masMap entry per cell. Cells for the man, lifts, items,
	 * enemies, dangers and guns become objects in their own arrays and are zeroed in map, so later
	 * lookups see only the static tiles there.
	 */
	public void InitMap() {
		
		n = 0;		
		collectAll = 0;
		countItems = 0;
		numItems = 0;
		masBullet.clear();
		masDanger.clear();
		masGun.clear();
		masEnemy.clear();
		masItem.clear();	
		masLift.clear();	
		masMap.clear();	
		
		for(int y = 0; y < fh; y++) {	
			for(int x = 0; x < fw; x++) {				
				
				obj = new GameObject();					
				obj.name = "map" + n;
				obj.width = cellSize;
				obj.height = cellSize;
				obj.xp = x;
				obj.yp = y;
				// The same cell index that map and masMap use.
				obj.cell = obj.yp * fw + obj.xp;
				obj.x = sx + x * cellSize;
				// Rows count down from the top. At ss = 1 with H = 480 and sy = -680, row 0 has y
				// 1160 and row 22 has y 1160 - 1760 = -600.
				obj.y = H - (sy + y * cellSize);
				
				// Only the position is kept; InitMan places the man there, and the cell becomes
				// empty.
				if(map.get(n) == idMan) { 
					xPosMan = obj.x;
					yPosMan = obj.y;
					map.set(n,0);
				}
				
				if(map.get(n) == idLiftH || map.get(n) == idLiftV) {
					AddLift(map.get(n),x,y);
					map.set(n,0);
				}
				
				// numItems counts the items the level starts with, for the "Items: count/total"
				// HUD label.
				if(map.get(n) >= idItem1 && map.get(n) <= idItem8) {
					numItems++;
					AddItem(map.get(n),x,y);
					map.set(n,0);
				}
				
				if(map.get(n) >= idEnemy1 && map.get(n) <= idEnemy4) {
					AddEnemy(map.get(n),x,y);
					map.set(n,0);
				}
				
				if(map.get(n) >= idDanger1 && map.get(n) <= idDanger8) {
					AddDanger(map.get(n),x,y);
					map.set(n,0);
				}
				
				if(map.get(n) >= idGunTop && map.get(n) <= idGunAuto) {
					AddGun(map.get(n),x,y);
					map.set(n,0);
				}
								
				// After the zeroing above, type is the static tile code or 0.
				obj.type = map.get(n);
				InitBackBG(obj);
				
				//InitTiles on map
                // The tile id is also its index in tiles.png, 8 tiles of 64 px per row. For
                // example, id 13 gives row 1 and column 5, so the source is x 320, y 64.
                row = obj.type / 8;
                col = obj.type - row * 8;
                xPos = col * 64;
                yPos = row * 64;
				rect = new TextureRegion(imgTile,xPos,yPos,64,64);
				obj.img = new Image(rect);
        		obj.img.setName(obj.name);
        		obj.img.setWidth(obj.width);
        		obj.img.setHeight(obj.height);
        		obj.img.setX(obj.x);
        		obj.img.setY(obj.y); 
        		// Code 0 is empty and 1 has already been cleared, so only real tiles are drawn;
        		// the image is still built and stored for every cell.
        		if(obj.type > 1) grpGame.addActor(obj.img);
        		masMap.add(obj);
				
				n++;
			}		
		}			
	}
	
	/**
	 * Puts a tilesBG tile on stageFar behind every cell that is not a wall, using the column
	 * picked from map cell 0 as InitBGGame does. InitMap then replaces obj.img with the foreground
	 * image, so only stageFar keeps a reference to this one.
	 */
	public void InitBackBG(GameObject obj) {
		
		type = map.get(0);
       	row = type / 8;
       	col = type - row * 8;
       	xPos = col * 64;
       	yPos = row * 64;
		if(obj.type < idWall1 || obj.type > idWall8) {
			rect = new TextureRegion(imgTileBG,xPos,0,64,64);
			obj.img = new Image(rect);
    		obj.img.setName(obj.name);
    		obj.img.setWidth(obj.width);
    		obj.img.setHeight(obj.height);
    		obj.img.setX(obj.x);
    		obj.img.setY(obj.y);                		
			stageFar.addActor(obj.img);
		}		
	}
		
	public void InitEnemy() {
	}

	/**
	 * Puts the man at the start cell found by InitMap and resets every movement and animation
	 * flag.
	 */
	public void InitMan() {
		
		objMan.name = "imgMan";		
		objMan.x = xPosMan;
		objMan.y = yPosMan;	
		objMan.size = cellSize;
		objMan.width = cellSize;
		objMan.height = cellSize;	
		objMan.speed = 8f;
		objMan.countMove = 0;		
		// The number of 8-pixel steps per cell; at cellSize 80 that is 10 frames per cell.
		objMan.countMoveMax = (int)(cellSize / objMan.speed);
		objMan.frame = 0;
		objMan.frames = 10;
		objMan.countAni = 0;
		objMan.move = false;
		objMan.drop = false;
		objMan.dropEnd = false;
		objMan.killed = false;
		ClearMoves();
		objMan.dir = "right";				
		
		// SetMan leaves the right sprite frame in rect, which the new image is built from.
		SetMan();
		objMan.img = new Image(rect);
		objMan.img.setName(objMan.name);
		objMan.img.setWidth(objMan.width);
		objMan.img.setHeight(objMan.height);		
		objMan.img.setX(objMan.x);
		objMan.img.setY(objMan.y);		
		// A centred origin lets setScaleX(-1) in DrawMan mirror the sprite in place.
		objMan.img.setOriginX(objMan.img.getWidth() / 2);
		objMan.img.setOriginY(objMan.img.getHeight() / 2);	
		grpGame.addActor(objMan.img);		
	}	
	
	/**
	 * Picks the sprite-sheet row for the man's state: 1 for walking sideways, 2 for climbing, 0
	 * for idle or riding a lift, 3 for falling and 4 for landing. The column is the animation
	 * frame, in 80-pixel cells. When more than one direction flag is set, up or down overrides
	 * left or right.
	 */
	public void SetMan() {
		
		if(objMan.move) {
			if(left) objMan.type = 1;
			if(right) objMan.type = 1;
			if(up) objMan.type = 2;  
			if(down) objMan.type = 2; 
			if(objMan.liftHL || objMan.liftHR || objMan.liftV) objMan.type = 0;
		}
		else {
			if(objMan.drop) objMan.type = 3;
			else {
				if(objMan.dropEnd) objMan.type = 4;
				else objMan.type = 0;
			}
		}						
		rect = new TextureRegion(imgMan,objMan.frame * 80,objMan.type * 80,80,80);	
	}	
	
	/**
	 * Items read their frames from the row at y 192 of tiles.png, one column per item type
	 * counting from idItem1. id and name come from the list size at the time of adding.
	 */
	public void AddItem(int type,int xp,int yp) {
		
		objItem = new GameObject();
		
		objItem.name = "item" + masItem.size;
		objItem.id = masItem.size;						
		objItem.size = cellSize;
		objItem.width = cellSize;
		objItem.height = cellSize;	
		
		objItem.xp = xp;
		objItem.yp = yp;
		objItem.cell = fw * yp + xp;
		objItem.x = sx + xp * cellSize;
		objItem.y = H - (sy + yp * cellSize);

		objItem.type = type - idItem1;
		objItem.typeMap = type;
		objItem.count = 0;	
    	objItem.frame = 0;
    	objItem.frames = 8;
		
		rect = new TextureRegion(imgTile,objItem.type * 64,192,64,64);			
		objItem.img = new Image(rect);		
		objItem.img.setName(objItem.name);
		objItem.img.setWidth(objItem.width);
		objItem.img.setHeight(objItem.height);		
		objItem.img.setX(objItem.x);
		objItem.img.setY(objItem.y);	
		objItem.img.setOriginX(objItem.img.getWidth() / 2);
		objItem.img.setOriginY(objItem.img.getHeight() / 2);	
		grpGame.addActor(objItem.img);
	    
		masItem.add(objItem);
	}
	
	/**
	 * idDanger1 is animated from lava.png with 8 frames; every other danger is a still tile from
	 * tiles.png at its code's position, with frames 0, so DrawDanger skips its animation.
	 */
	public void AddDanger(int type,int xp,int yp) {
		
		objDanger = new GameObject();
		
		objDanger.name = "danger" + masDanger.size;
		objDanger.id = masDanger.size;						
		objDanger.size = cellSize;
		objDanger.width = cellSize;
		objDanger.height = cellSize;	
		
		objDanger.xp = xp;
		objDanger.yp = yp;
		objDanger.cell = fw * yp + xp;
		objDanger.x = sx + xp * cellSize;
		objDanger.y = H - (sy + yp * cellSize);

		objDanger.type = type - idDanger1;
		objDanger.typeMap = type;
		objDanger.count = 0;	
    	objDanger.frame = 0;
    	objDanger.frames = 0;
    	// A random animation rate from 2 to 5, so neighbouring dangers do not move in step.
    	objDanger.speedAni = (int)(Math.random() * 4 + 2);
		
		if(objDanger.typeMap == idDanger1) { 
			objDanger.frames = 8;
        	rect = new TextureRegion(imgLava,0,0,64,64);
		}
		else {					
			row = objDanger.typeMap / 8;
           	col = objDanger.typeMap - row * 8;
           	xPos = col * 64;
           	yPos = row * 64;
			rect = new TextureRegion(imgTile,xPos,yPos,64,64);
		}			
			
		objDanger.img = new Image(rect);		
		objDanger.img.setName(objDanger.name);
		objDanger.img.setWidth(objDanger.width);
		objDanger.img.setHeight(objDanger.height);		
		objDanger.img.setX(objDanger.x);
		objDanger.img.setY(objDanger.y);	
		objDanger.img.setOriginX(objDanger.img.getWidth() / 2);
		objDanger.img.setOriginY(objDanger.img.getHeight() / 2);	
		grpGame.addActor(objDanger.img);
	    
		masDanger.add(objDanger);
	}
	
	/**
	 * Keys are shown in the HUD group, not the world, so they stay on screen while the level
	 * scrolls; the icon is the idKey tile from row 0 of tiles.png.
	 */
	public void AddKey() {
		
		PlaySound(sndKey);
		InitPar(2,objMan.x + objMan.width / 2,objMan.y + objMan.height / 2);
		
		objKey = new GameObject();
		objKey.name = "key" + masKey.size;
		objKey.width = 48 * ss;
		objKey.height = 48 * ss;
		rect = new TextureRegion(imgTile,idKey * 64,0,64,64);
		objKey.img = new Image(rect);
		objKey.img.setName(objKey.name);
		objKey.img.setWidth(objKey.width);
		objKey.img.setHeight(objKey.height);
		grpCtrl.addActor(objKey.img);
		masKey.add(objKey);
		UpdatePosKey();
	}
	    
	/**
	 * Uses up the most recently added key; with no keys it does nothing, not even play a sound.
	 */
	public void RemoveKey() {
		
		if(masKey.size > 0) {
			
			PlaySound(sndDoor);
			InitPar(3,objMan.x + objMan.width / 2,objMan.y + objMan.height / 2);
			objKey = masKey.get(masKey.size - 1);
			grpCtrl.removeActor(objKey.img);
			masKey.removeIndex(masKey.size - 1);
			UpdatePosKey();
		}
	}
		
	/**
	 * Centres the key icons in a row near the bottom. With 3 keys at ss = 1: xStart = (800 - 144)
	 * / 2 = 328, so the keys sit at x 328, 376 and 424, and at y 24.
	 */
	public void UpdatePosKey() {
		
		xStart = (int)((W - 48 * masKey.size * ss) / 2);		
		for(int i = 0; i < masKey.size; i++ ) {						
			objKey = masKey.get(i);									
			objKey.x = xStart + i * objKey.width;
			objKey.y = objKey.height / 2;
			objKey.img.setX(objKey.x);
			objKey.img.setY(objKey.y);
		}
	}
	
	/**
	 * Enemies move 4 pixels per frame, so countMoveMax is cellSize / 4, or 20 frames at cellSize
	 * 80. Their grid position is not set here; DrawEnemy derives it from x and y every frame.
	 */
	public void AddEnemy(int type,int xp,int yp) {
		
		objEnemy = new GameObject();
		
		objEnemy.name = "enemy" + masEnemy.size;
		objEnemy.id = masEnemy.size;						
		objEnemy.size = cellSize;
		objEnemy.width = cellSize;
		objEnemy.height = cellSize;	
		
		objEnemy.x = sx + xp * cellSize;
		objEnemy.y = H - (sy + yp * cellSize);

		objEnemy.type = type - idEnemy1;
		objEnemy.typeMap = type;
		objEnemy.speed = 4;
		objEnemy.count = 0;		
		objEnemy.countMove = 0;		
		objEnemy.countMoveMax = (int)(cellSize / objEnemy.speed);
    	objEnemy.frame = 0;
    	objEnemy.frames = 8;	    	
    	objEnemy.dir = "right";
		
		AddEnemyPic(objEnemy);
	    
		masEnemy.add(objEnemy);
	}
		
	public void AddEnemyPic(GameObject obj) {
		SetEnemy(obj);
		obj.img = new Image(rect);
    	obj.img.setName(obj.name);
    	obj.img.setWidth(obj.width);
    	obj.img.setHeight(obj.height);		
    	obj.img.setX(obj.x);
    	obj.img.setY(obj.y);		
    	obj.img.setOriginX(obj.img.getWidth() / 2);
    	obj.img.setOriginY(obj.img.getHeight() / 2);
    	grpGame.addActor(obj.img);
	}
	
	/**
	 * 80-pixel frames: the column is the animation frame and the row is the enemy type.
	 */
	public void SetEnemy(GameObject obj) {
		rect = new TextureRegion(imgEnemy,obj.frame * 80,obj.type * 80,80,80);
	}
	
	/**
	 * The sprite is the tile at the lift's own code in tiles.png. Lifts do not move on their own;
	 * DrawLift moves a lift with the man while he stands on it.
	 */
	public void AddLift(int type,int xp,int yp) {
		
		objLift = new GameObject();
		
		objLift.name = "lift" + masLift.size;
		objLift.id = masLift.size;						
		objLift.size = cellSize;
		objLift.width = cellSize;
		objLift.height = cellSize;	
		
		objLift.x = sx + xp * cellSize;
		objLift.y = H - (sy + yp * cellSize);

		objLift.type = type - idLiftH;
		objLift.typeMap = type;		
		objLift.speed = 1;
		objLift.count = 0;		
		objLift.countMove = 0;		
		objLift.countMoveMax = (int)(cellSize / objLift.speed);
	    	
    	if(objLift.typeMap == idLiftH)  objLift.dir = "right"; 
    	if(objLift.typeMap == idLiftV) objLift.dir = "down"; 
		
    	row = objLift.typeMap / 8;
       	col = objLift.typeMap - row * 8;
       	xPos = col * 64;
       	yPos = row * 64;
		rect = new TextureRegion(imgTile,xPos,yPos,64,64);
		objLift.img = new Image(rect);		
		objLift.img.setName(objLift.name);
		objLift.img.setWidth(objLift.width);
		objLift.img.setHeight(objLift.height);		
		objLift.img.setX(objLift.x);
		objLift.img.setY(objLift.y);	
		grpGame.addActor(objLift.img);
	    
		masLift.add(objLift);
	}
		
	/**
	 * Builds a gun from two images: a base from gunBase.png, one column per gun type, and a barrel
	 * as a child object a quarter of a cell wide and half a cell tall. The barrel's origin is its
	 * top centre, so rotating it swings it around the point where it meets the base.
	 */
	public void AddGun(int type,int xp,int yp) {
		
		objGun = new GameObject();
		
		objGun.name = "imgGunBase";				
		objGun.type = type - idGunTop;
		objGun.typeMap = type;		
		objGun.width = cellSize;
		objGun.height = cellSize;		
		objGun.angle = 0;
		objGun.x = sx + xp * cellSize;
		objGun.y = H - (sy + yp * cellSize);					
		// Recomputed from the pixels, which gives back the xp and yp that were passed in; DrawGuns
		// and AddBullet compare these with the man's cell.
		objGun.xp = (int)((objGun.x - sx) / cellSize);	
		objGun.yp = (int)((H - sy - objGun.y) / cellSize);
		objGun.cell = objGun.yp * fw + objGun.xp;

		rect = new TextureRegion(imgGunBase,objGun.type * 64,0,64,64);
		objGun.img = new Image(rect);		
		objGun.img.setWidth(objGun.width);
		objGun.img.setHeight(objGun.height);		
		objGun.img.setX(objGun.x);
		objGun.img.setY(objGun.y);	
		objGun.img.setOriginX(objGun.img.getWidth() / 2);
		objGun.img.setOriginY(objGun.img.getHeight() / 2);
		grpGame.addActor(objGun.img);
		
		objGun.obj = new GameObject();
		objGun.obj.name = "imgGun";
		objGun.obj.width = objGun.height / 4;
		objGun.obj.height = objGun.width / 2;
		
		if(objGun.typeMap == idGunTop || objGun.typeMap == idGunAuto) {
			objGun.obj.x = objGun.x + (objGun.width - objGun.obj.width) / 2;
			objGun.obj.y = objGun.y + objGun.height - objGun.obj.height - 4 * ss;
		}
		if(objGun.typeMap == idGunLeft) {
			objGun.obj.x = objGun.x + objGun.width - objGun.obj.height / 2 + 6 * ss;
			objGun.obj.y = objGun.y + objGun.height / 2 - objGun.obj.height;
		}
		if(objGun.typeMap == idGunRight) {
			objGun.obj.x = objGun.x - 6 * ss;
			objGun.obj.y = objGun.y + objGun.height / 2 - objGun.obj.height;
		}
		
		rect = new TextureRegion(imgGun,0,0,32,64);
		objGun.obj.img = new Image(rect);		
		objGun.obj.img.setWidth(objGun.obj.width);
		objGun.obj.img.setHeight(objGun.obj.height);		
		objGun.obj.img.setX(objGun.obj.x);
		objGun.obj.img.setY(objGun.obj.y);	
		objGun.obj.img.setOriginX(objGun.obj.img.getWidth() / 2);
		objGun.obj.img.setOriginY(objGun.obj.height);
		// Side guns turn the barrel a quarter turn; the auto gun's barrel is tinted by halving its
		// green channel and is turned each frame by DrawGuns.
		if(objGun.typeMap == idGunLeft) objGun.obj.img.setRotation(-90f);
		if(objGun.typeMap == idGunRight) objGun.obj.img.setRotation(90f);
		if(objGun.typeMap == idGunAuto) objGun.obj.img.getColor().g = 0.5f;
		
		
		grpGame.addActor(objGun.obj.img);
	    
		masGun.add(objGun);		
	}
			
	/**
	 * Spawns one bullet from the gun with a unit direction vector; DrawBullets moves it 8 pixels
	 * per frame along that vector.
	 */
	public void AddBullet(GameObject objGun) {
		
		// The gun-to-man distance in whole cells, truncated. For example, a gap of 3 by 3 gives
		// sqrt(18) = 4.24, which truncates to 4, so the shot is heard.
		distX = Math.abs(objGun.xp - objMan.xp);
		distY = Math.abs(objGun.yp - objMan.yp);
		dist = (int)Math.sqrt(distX * distX + distY * distY);
				
		if(dist <= 4) PlaySound(sndShoot);
		
		objBullet = new GameObject();
				
		objBullet.name = "imgBullet";		
		objBullet.width = 10 * ss;
		objBullet.height = 10 * ss;
		objBullet.speed = 8;		
		
		// Angles in degrees: -90 moves down (vecY = -1), -180 moves left and 0 moves right.
		if(objGun.typeMap == idGunTop) {
			objBullet.angle = -90;
			objBullet.x = objGun.x + (objGun.width - objBullet.width) / 2;
			objBullet.y = objGun.y + objGun.width / 2 - objBullet.height;		
		}
		
		if(objGun.typeMap == idGunLeft) {
			objBullet.angle = -180;
			objBullet.x = objGun.x + objGun.width / 2 - objBullet.width;
			objBullet.y = objGun.y + (objGun.width - objBullet.height) / 2;	
		}
		
		if(objGun.typeMap == idGunRight) {
			objBullet.angle = 0;
			objBullet.x = objGun.x + objGun.width / 2;
			objBullet.y = objGun.y + (objGun.width - objBullet.height) / 2;	
		}
		
		if(objGun.typeMap == idGunAuto) {
			objBullet.angle = objGun.angle - 180;
			// The auto gun's bullet starts 1.2 barrel lengths from the top of the base, on the
			// man's side, and its angle is turned 180 degrees so it flies toward him.
			objBullet.x = (float)(objGun.x + (objGun.width - objBullet.width) / 2 - objGun.obj.height * 1.2f * Math.cos(objGun.angle * D2R));
			objBullet.y = (float)(objGun.y + objGun.height - objBullet.height / 2 - 4 * ss - objGun.obj.height * 1.2f * Math.sin(objGun.angle * D2R));	
		}
		
		objBullet.vecX = (float)Math.cos(objBullet.angle * D2R);
		objBullet.vecY = (float)Math.sin(objBullet.angle * D2R);
				
		objBullet.img = new Image(imgBullet);		
		objBullet.img.setWidth(objBullet.width);
		objBullet.img.setHeight(objBullet.height);		
		objBullet.img.setX(objBullet.x);
		objBullet.img.setY(objBullet.y);		
		grpGame.addActor(objBullet.img);
	    
		masBullet.add(objBullet);	
		
	}
	
	/**
	 * 64 decorative crystals with sizes from 16 to 48 * ss and falling speeds from 1 to 2 pixels
	 * per frame, each using a random one of the 8 crystal frames in tiles.png.
	 */
	public void InitCrystals() {
		
		masCrystals.clear();
		
		for(int i = 0; i < 64; i++ ) {
			obj = new GameObject();
			rnd = (int)(Math.random() * 32 * ss + 16 * ss);
			obj.size = rnd;
			obj.speed = 1f + (float)Math.random();
			obj.x = (float)(Math.random() * (W - 16 * ss) + 8 * ss);
			obj.y = (float)(Math.random() * (H - 16 * ss) + 8 * ss);		
			rnd = (int)(Math.random() * 8);
			rect = new TextureRegion(imgTile,rnd * 64,194,64,62);
			obj.img = new Image(rect);
			obj.img.setWidth(obj.size);
			obj.img.setHeight(obj.size);		
			obj.img.setX(obj.x);
			obj.img.setY(obj.y);	
			obj.img.setOriginX(obj.width / 2);
			obj.img.setOriginY(obj.height / 2);
			grpCtrl.addActor(obj.img);
			masCrystals.add(obj);				
		}
	}
		
	/**
	 * Loads effect file par<id> from data/par, with its images from the same folder, and starts it
	 * at x, y. DrawPar draws each effect in masPar until it is complete, then disposes it.
	 */
	public void InitPar(int id,float x,float y) {
		
		parEffect = new ParticleEffect();
		parEffect.load(Gdx.files.internal("data/par/par" + id),Gdx.files.internal("data/par"));
		parEffect.setDuration(100);
		parEffect.setPosition(x,y);
		parEffect.start();
		masPar.add(parEffect);
	}
	
	/**
	 * Runs once per frame. It derives the man's cell from his pixels, chooses moves only at a cell
	 * boundary, applies a fall or a step, and then refreshes the sprite and the camera.
	 */
	public void DrawMan() {
		
		// ShowSplash sets paused, so after this frame DrawScreenGame stops calling DrawMan and the
		// lose splash appears only once.
		if(objMan.killed) ShowSplash("lose");
		
		objMan.xp = (int)((objMan.x - sx) / cellSize);
		objMan.yp = (int)((H - sy - objMan.y) / cellSize);
		objMan.cell = objMan.yp * fw + objMan.xp;	
		
		// Skips every update when the man is on the first or last cell of the grid.
		if(objMan.cell > 0 && objMan.cell < fw * fh - 1) {			

			// Moves are chosen only when countMove is 0, that is, when the man stands exactly on a
			// cell.
			if(objMan.countMove == 0) {
				
				if(objMan.left && objMan.xp > 0) {
					left = true;
					if(objMan.drop) left = false;								
					if(map.get(objMan.cell - 1) >= idWall1 && map.get(objMan.cell - 1) <= idWall8) left = false;	
					// A door blocks sideways moves unless at least one key is held; StopMan then
					// spends the key on arrival.
					if(map.get(objMan.cell - 1) == idDoor && masKey.size == 0) left = false;	
				}
				if(objMan.right && objMan.xp < fw - 1) {
					right = true;
					if(objMan.drop) right = false;								
					if(map.get(objMan.cell + 1) >= idWall1 && map.get(objMan.cell + 1) <= idWall8) right = false;	
					if(map.get(objMan.cell + 1) == idDoor && masKey.size == 0) right = false;	
				}				
				// Climbing up needs a ladder in this cell and in the one above, or a vertical lift
				// underfoot with no wall above.
				if(objMan.up && objMan.yp > 0) {
					if(map.get(objMan.cell ) == idLadder && map.get(objMan.cell - fw) == idLadder) up = true;
					if(objMan.liftV && (map.get(objMan.cell - fw) < idWall1 || map.get(objMan.cell - fw) > idWall8)) up = true;
				}				
				// The limit yp < fh - 2 keeps the lookup two rows down inside the map. Going down
				// needs a ladder below, or a vertical lift with no wall in the row under the lift.
				if(objMan.down && objMan.yp < fh - 2) {		
					if(map.get(objMan.cell + fw) == idLadder) down = true;
					if(objMan.liftV && (map.get(objMan.cell + 2 * fw) < idWall1 || map.get(objMan.cell + 2 * fw) > idWall8)) down = true;
				}				
				
				if(left || right || up || down) objMan.move = true;		
				
				// Facing down on a ladder above an empty or item cell starts a fall instead of a
				// climb.
				if(objMan.dir == "down") {
					if(map.get(objMan.cell) == idLadder) {
						if(map.get(objMan.cell + fw) == 0 || map.get(objMan.cell + fw) >= idItem1 && map.get(objMan.cell + fw) <= idItem8) 
							objMan.drop = true;
					}						
				}
			}
			// The map object for the current cell supplies the grid-aligned y used to snap when a
			// fall ends.
			objMap = masMap.get(objMan.cell);
			
			if(objMan.drop) {
				
				countDrop++;
				objMan.y -= objMan.speed;
				// Falls 8 pixels per frame. The first landing rule stops once the man is more than
				// a cell's worth of frames into a fall and within one step of a wall cell's y.
				if(objMan.y - objMap.y <= objMan.speed && countDrop > cellSize && map.get(objMan.cell) >= idWall1 && map.get(objMan.cell) <= idWall8) {
					countDrop = 0;
					objMan.y = objMap.y;
					objMan.drop = false;
				}	
				// Landing on a wall below, when not on a ladder: snap to the cell, set dropEnd so
				// Animate plays the landing frames once, and let StopMan react to the cell.
				if(map.get(objMan.cell + fw) >= idWall1 && map.get(objMan.cell + fw) <= idWall8 && map.get(objMan.cell) != idLadder) {
					if(objMap.y - objMan.y <= objMan.speed) {
						countDrop = 0;
						objMan.y = objMap.y;
						objMan.drop = false;
						objMan.dropEnd = true;
						StopMan();
					}						
				}				
			}
						
			// Advances one step per frame until countMoveMax, then StopMan snaps to the grid. At
			// cellSize 80 that is 10 steps of 8 pixels, landing exactly on the next cell.
			if(left || right || up || down) {
				if(objMan.countMove < objMan.countMoveMax) {
					objMan.countMove++;
					if(left) objMan.x -= objMan.speed;
					if(right) objMan.x += objMan.speed;
					if(up) objMan.y += objMan.speed;
					if(down) objMan.y -= objMan.speed;
				}
				else  StopMan();
			}		
			
			// With speed 5 the frame advances every 6 calls, and the 10-frame cycle repeats.
			Animate(objMan,5);			
			SetMan();
    		objMan.img.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));
   			if(objMan.dir.equals("left")) objMan.img.setScaleX(-1);
   			if(objMan.dir.equals("right")) objMan.img.setScaleX(1);
    			
   			objMan.img.setX(objMan.x);
   			objMan.img.setY(objMan.y); 			
    		// Centres cam on the man's corner; stage2 and stageFar share cam, and the batch in
    		// render uses it too, so the world scrolls while the HUD stays fixed.
    		cam.position.x = objMan.x;
    		cam.position.y = objMan.y;			
		} 		
	}
	
	/**
	 * Clears and then recomputes the man's lift flags each time it is called, and starts or stops
	 * the lift loop to match.
	 */
	public void CheckLift() {
		
		objMan.liftHL = false;
		objMan.liftHR = false;
		objMan.liftV = false;
		
		for(int i = 0; i < masLift.size; i++ ) {			
			objLift = masLift.get(i);			
			objLift.xp = (int)((objLift.x - sx) / cellSize);
			objLift.yp = (int)((H - sy - objLift.y) / cellSize);
			objLift.cell = objLift.yp * fw + objLift.xp;
			objLift.man = false;	
			
			// The man rides a lift when he stands in the cell directly above it (the lift's cell
			// minus fw).
			if(objMan.cell == objLift.cell - fw) {
				
				// A horizontal lift allows travel toward each side whose neighbour cell beside the
				// lift is not a wall.
				if(objLift.typeMap == idLiftH) {
					if(map.get(objLift.cell - 1) < idWall1 || map.get(objLift.cell - 1) > idWall8)
						objMan.liftHL = true;					
					if(map.get(objLift.cell + 1) < idWall1 || map.get(objLift.cell + 1) > idWall8)
						objMan.liftHR = true;
				}
				if(objLift.typeMap == idLiftV) objMan.liftV = true;
				objLift.man = true;
			}
		}
		
		if(objMan.liftHL || objMan.liftHR || objMan.liftV) {
			if(!sndLift.isPlaying() && soundPlay) sndLift.play();
		}		
		else sndLift.stop();
	}
	
	/**
	 * Because masMap is indexed by cell, the tile image for the man's cell is found directly.
	 */
	public void RemoveTile() {
		map.set(objMan.cell,0);
		obj = masMap.get(objMan.cell);
		grpGame.removeActor(obj.img);
	}
	
	/**
	 * The floating label shows level * 10, the points an item gives, placed one cell above the
	 * item and roughly centred.
	 */
	public void AddTextScore(float x,float y) {
		
		objTextScore = new GameObject();		
		objTextScore.x = cellSize / 2 + x - 12 * ss;
		objTextScore.y = cellSize + y;		
		objTextScore.count = 0;	
		
		str = Integer.toString(level * 10);
		objTextScore.lbl = new Label(str,style);
		objTextScore.lbl.setX(objTextScore.x);
		objTextScore.lbl.setY(objTextScore.y);
		objTextScore.lbl.setTouchable(Touchable.disabled);
		grpGame.addActor(objTextScore.lbl);
		
		masTextScore.add(objTextScore);
	}
	
	/**
	 * Runs when a step or a fall ends. It snaps the man to his cell, refreshes the lift flags, and
	 * then acts on the cell's tile: falling if nothing below holds him, taking a key, opening a
	 * door with a key, or winning at the exit.
	 */
	public void StopMan() {		
		ClearMoves();
		objMan.countMove = 0;
		objMan.x = sx + objMan.xp * cellSize;
		objMan.y = H - (sy + objMan.yp * cellSize);	
		// Lift flags must be current before the fall check below, which is suppressed while a lift
		// is underfoot.
		CheckLift();
		if(map.get(objMan.cell) >= idDanger1 && map.get(objMan.cell) <= idDanger8) objMan.killed = true;
		// An empty cell with no wall below and no lift starts a fall on the next frame.
		if(map.get(objMan.cell) == 0) {
			if((map.get(objMan.cell + fw) < idWall1 || map.get(objMan.cell + fw) > idWall8) && 
							!objMan.liftHL && !objMan.liftHR && !objMan.liftV) objMan.drop = true;				
		}
		if(map.get(objMan.cell) == idKey) {
			AddKey();
			RemoveTile();
		}
		if(map.get(objMan.cell) == idDoor) {
			RemoveKey();
			RemoveTile();
		}	
		// Reaching the exit tile ends the level with the win splash.
		if(map.get(objMan.cell) == idExit) ShowSplash("win");
		SetMan();
		objMan.img.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));		
	}	
	
	/**
	 * Collects any item whose cell matches the man's: it plays a sound, bursts effect 1, counts
	 * the item, adds points and removes its image.
	 */
	public void DrawItems() {		
		
		for(int i = 0; i < masItem.size; i++ ) {
			objItem = masItem.get(i);
												
			if(objItem.cell == objMan.cell) {
				
				if(soundPlay) sndCollect.play();
				InitPar(1,objItem.x + objItem.width / 2,objItem.y + objItem.height / 2);
				countItems++;
				// Points per item grow with the level; for example level 7 gives 70.
				score += level * 10;					
					
				AddTextScore(objItem.x,objItem.y);
				grpGame.removeActor(objItem.img);	
				masItem.removeIndex(i);				
			}					
		}					
	}
	
	/**
	 * Animates the lava and decides each frame whether the lava loop should play. It also kills
	 * the man when he shares a cell with a danger.
	 */
	public void DrawDanger() {
		
		playSoundLava = false;	
		for(int i = 0; i < masDanger.size; i++ ) {
						
			objDanger = masDanger.get(i);		
			
			if(objDanger.frames > 0) {
				objDanger.Animate(objDanger.speedAni);
				rect = new TextureRegion(imgLava,objDanger.frame * 64,0,64,64);					
				objDanger.img.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));
			}	
			
			distX = Math.abs(objDanger.xp - objMan.xp);
			distY = Math.abs(objDanger.yp - objMan.yp);
			
			// The loop plays while the man is within 2 columns and 2 rows of any danger.
			if(distX < 3 && distY <= 2) playSoundLava = true;
			if(objDanger.cell == objMan.cell) objMan.killed = true;
			
		}			
		
		if(playSoundLava) {			
			if(!sndLava.isPlaying() && soundPlay) sndLava.play();
		}		
		else sndLava.stop();
	}
	
	/**
	 * Patrols each enemy a cell at a time at 4 pixels per frame: it snaps to the grid and may turn
	 * around at each boundary, and it kills the man on a shared cell. An enemy outside the checked
	 * range keeps its position and is not updated.
	 */
	public void DrawEnemy() {
		
		for(int i = 0; i < masEnemy.size; i++ ) {
						
			objEnemy = masEnemy.get(i);
			objEnemy.xp = (int)((objEnemy.x - sx) / cellSize);
			objEnemy.yp = (int)((H - sy - objEnemy.y) / cellSize);
			objEnemy.cell = objEnemy.yp * fw + objEnemy.xp;
			
			// The upper bound excludes the bottom row, so the lookups one row down in
			// CheckMoveEnemy stay inside the map.
			if(objEnemy.cell > 0 && objEnemy.cell < (fh - 1) * fw) {	
								
				if(objEnemy.cell == objMan.cell) objMan.killed = true;
				
				// At a cell boundary the enemy is snapped to its grid position before choosing a
				// direction.
				if(objEnemy.countMove == 0) {
					objEnemy.x = sx + objEnemy.xp * cellSize;
					objEnemy.y = H - (sy + objEnemy.yp * cellSize);	
					CheckMoveEnemy(objEnemy);
				}
								
				if(objEnemy.countMove < objEnemy.countMoveMax) {
					objEnemy.countMove++;
					if(objEnemy.dir == "left") objEnemy.x -= objEnemy.speed;
					if(objEnemy.dir == "right") objEnemy.x += objEnemy.speed;		
					if(objEnemy.dir == "up") objEnemy.y += objEnemy.speed;
					if(objEnemy.dir == "down") objEnemy.y -= objEnemy.speed;
				}
				else objEnemy.countMove = 0;
				
				// With speed 3 the enemy's frame advances every 4 calls.
				Animate(objEnemy,3);			
				
				SetEnemy(objEnemy);
	    		objEnemy.img.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));
	   			if(objEnemy.dir.equals("left")) objEnemy.img.setScaleX(-1);
	   			if(objEnemy.dir.equals("right")) objEnemy.img.setScaleX(1); 			
			}
			objEnemy.img.setX(objEnemy.x);
			objEnemy.img.setY(objEnemy.y);
		}			
	}
		
	/**
	 * An enemy turns around when the cell ahead is a wall or the cell diagonally below ahead is
	 * not a wall, that is, at the edge of its floor. For example, heading right with no wall at
	 * cell + fw + 1 switches it to "left".
	 */
	public void CheckMoveEnemy(GameObject objEnemy) {
		
		if(objEnemy.dir.equals("left") && objEnemy.xp > 0 && 
				(map.get(objEnemy.cell - 1) >= idWall1 && map.get(objEnemy.cell - 1) <= idWall8 ||
				map.get(objEnemy.cell + fw - 1) < idWall1 || map.get(objEnemy.cell + fw - 1) > idWall8)) 
			objEnemy.dir = "right";
		if(objEnemy.dir.equals("right") && objEnemy.xp < fw - 1 && 
				(map.get(objEnemy.cell + 1) >= idWall1 && map.get(objEnemy.cell + 1) <= idWall8 ||
				map.get(objEnemy.cell + fw + 1) < idWall1 || map.get(objEnemy.cell + fw + 1) > idWall8)) 
			objEnemy.dir = "left";
	}
	
	/**
	 * A lift that CheckLift marked as carrying the man copies his x when he moves toward an open
	 * side; a vertical lift stays one cell below him.
	 */
	public void DrawLift() {
		
		for(int i = 0; i < masLift.size; i++ ) {			
			objLift = masLift.get(i);			
			objLift.xp = (int)((objLift.x - sx) / cellSize);
			objLift.yp = (int)((H - sy - objLift.y) / cellSize);
			objLift.cell = objLift.yp * fw + objLift.xp;
			if(objLift.man) {
				if(objMan.dir.equals("left") && objMan.liftHL) objLift.x = objMan.x;
				if(objMan.dir.equals("right") && objMan.liftHR) objLift.x = objMan.x;
				if(objMan.liftV) objLift.y = objMan.y - cellSize;
				objLift.img.setX(objLift.x);
				objLift.img.setY(objLift.y);
			}
		}
	}
		
	/**
	 * Fire timers add up dt in seconds: top guns fire every 3 s and side guns every 4 s. The auto
	 * gun fires every 2 s, and only while the man is within 3 cells in both directions and below
	 * it.
	 */
	public void DrawGuns() {
		
		for(int i = 0; i < masGun.size; i++ ) {				
			objGun = masGun.get(i);	
			objGun.timeShoot = objGun.timeShoot + dt;			
			if(objGun.typeMap == idGunTop && objGun.timeShoot >= 3) {				
				objGun.timeShoot = 0;
				AddBullet(objGun);
			}
																		
			if(objGun.typeMap == idGunLeft || objGun.typeMap == idGunRight) {					
				if(objGun.timeShoot >= 4) {					
					objGun.timeShoot = 0;
					AddBullet(objGun);
				}
			}
			
			if(objGun.typeMap == idGunAuto) {
				if(Math.abs((objMan.xp - objGun.xp)) <= 3 && Math.abs((objMan.yp - objGun.yp)) <= 3 && objMan.yp > objGun.yp) {				
					xPos1 = objMan.x + objMan.width / 2;
					yPos1 = objMan.y + objMan.height / 2; 
					xPos2 = objGun.x + objGun.width / 2;
					yPos2 = objGun.y + objGun.height / 2;
					// The angle points from the man to the gun. If the man is straight below, the
					// angle is 90, so the barrel rotation is 0 and the bullet angle is -90, which
					// is straight down.
					objGun.angle = FindAngle(xPos1,yPos1,xPos2,yPos2);
					objGun.obj.img.setRotation(objGun.angle - 90) ;
					if(objGun.timeShoot >= 2) {					
						objGun.timeShoot = 0;
						AddBullet(objGun);
					}
				}
				else { 
					objGun.angle = 0;
					objGun.obj.img.setRotation(objGun.angle);
				}
			}
		}			
	}		
			
	/**
	 * Walks the list backwards so that removeIndex does not shift entries that are still to be
	 * visited.
	 */
	public void DrawBullets() {
			
		for(int i = masBullet.size - 1; i >= 0; i-- ) {			
			objBullet = masBullet.get(i);
			objBullet.x = objBullet.x + objBullet.speed * objBullet.vecX;
			objBullet.y = objBullet.y + objBullet.speed * objBullet.vecY;
								
			objBullet.xp = (int)((objBullet.x - sx) / cellSize);
			// Adding cellSize maps a point to the row whose tile contains it. At ss = 1, where H -
			// sy = 1160, a bullet at y 1100 gives (60 + 80) / 80 = 1, the row whose tile spans y
			// 1080 to 1160.
			objBullet.yp = (int)((H - sy - objBullet.y + cellSize) / cellSize);
			objBullet.cell = objBullet.yp * fw + objBullet.xp;
			
			// A hit is a bullet corner within a third of a cell of the man's centre on both axes.
			if(Math.abs((objMan.x + objMan.width / 2) - objBullet.x) < (cellSize / 3) && 
			   Math.abs((objMan.y + objMan.height / 2) - objBullet.y) < (cellSize / 3)) {				
				objMan.killed = true;
				objBullet.remove = true;
			}
			
			objBullet.img.setX(objBullet.x);
			objBullet.img.setY(objBullet.y);
						
			// Walls stop bullets only while the bullet's cell lies inside the map.
			if(objBullet.cell > 0 && objBullet.cell < fw * fh - 1) {
				if(map.get(objBullet.cell) >= idWall1 && map.get(objBullet.cell) <= idWall8) 
					objBullet.remove = true;
			}				
			
			if(objBullet.remove) {
				grpGame.removeActor(objBullet.img);	
				masBullet.removeIndex(i);
			}
				
		}			
	}
			
	/**
	 * Moves the decorative crystals down; once one is fully below the screen, it returns to the
	 * top at a random x.
	 */
	public void DrawCrystals() {
			
		for(int i = 0; i < masCrystals.size; i++ ) {			
			obj = masCrystals.get(i);		
			obj.y -= obj.speed;
			if(obj.y < -obj.size) {
				obj.x = (float)(Math.random() * (W - 16) + 8); 
				obj.y = H + obj.size;
			}
			obj.img.setX(obj.x);
			obj.img.setY(obj.y);		   		
		}		
	}
		
	/**
	 * Draws into the batch opened in render with cam's projection, so effects appear at world
	 * positions.
	 */
	public void DrawPar() {	
		
		for(int i = 0; i < masPar.size; i++ ) {
			parEffect = masPar.get(i);
			if(!parEffect.isComplete()) parEffect.draw(batch,dt);
			else {
				parEffect.dispose();
				masPar.removeIndex(i);
			}
		}
	}	
		
	/**
	 * Each label rises 0.5 pixels and keeps 95% of its alpha per frame, and is removed after
	 * cellSize frames. At 80 frames it has risen 40 pixels with alpha 0.95^80, about 0.017.
	 */
	public void DrawTextScore() {
		
		for(int i = 0; i < masTextScore.size; i++ ) {					
			obj = masTextScore.get(i);					
			obj.y = (float)(obj.y + 0.5);
			obj.count++;			
			obj.lbl.getColor().a *= 0.95f;
			obj.lbl.setY(obj.y);			
			if(obj.count >= cellSize) {
				grpGame.removeActor(obj.lbl);
				masTextScore.removeIndex(i);
			}
		}
	}
		
	/**
	 * The frame advances once every speed + 1 calls and wraps to 0 after the last frame. Finishing
	 * a cycle also ends a landing by clearing dropEnd and move.
	 */
	public void Animate(GameObject obj,int speed) {		
		
		if(obj.countAni < speed) obj.countAni++;
		else {			
			obj.countAni = 0;
			if(obj.frame < obj.frames - 1) obj.frame++;
			else {
				obj.frame = 0;
				if(obj.dropEnd) {
					obj.dropEnd = false;
					obj.move = false;
				}
			}
		}
	}
		
	/**
	 * Clears both the moves taken this step and the moves requested through the joystick.
	 */
	public void ClearMoves() {		
		left = false;
		right = false;
		up = false;
		down = false;			
		objMan.left = false;
		objMan.right = false;
		objMan.up = false;
		objMan.down = false;				
	}
	
	/**
	 * Empties the given cell in map and removes that cell's tile image from the game group.
	 */
	public void DeleteCell(int cell) {
		map.set(cell,0);
		objMap = masMap.get(cell);
		grpGame.removeActor(objMap.img);
	}
	
	/**
	 * Empties the man's cell and removes, by name, the tile whose cell matches, together with its
	 * masMap entry.
	 */
	public void RemoveItem() {
		map.set(objMan.cell,0);
		for(int i = 0; i < masMap.size; i++ ) {
			objMap = masMap.get(i);		
			if(objMap.cell == objMan.cell) {				
				grpGame.removeActor(grpGame.findActor(objMap.name));
				masMap.removeIndex(i);
			}				
		}
	}
	
	/**
	 * Draws back to front: background, far tiles, game world, then HUD. The batch is then opened
	 * with cam's projection for the per-screen draw methods. status selects which draw method
	 * runs.
	 */
	@Override
	public void render() {	
		
		dt = Gdx.graphics.getDeltaTime();
        gl = Gdx.graphics.getGL20();
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		stageBG.act(dt);
		stageBG.draw();

            stageFar.act(dt);
            stageFar.draw();

		stage2.act(dt);
		stage2.draw();	
		stage.act(dt); 	
		stage.draw();
		batch.getProjectionMatrix().set(cam.combined);					
		batch.begin();
		// The crystals are actors in grpCtrl; only their positions change here, and stage draws
		// them on the next frame.
		if(status != "menu" && status != "game") {
			DrawCrystals();	
         }
			
		if(status == "menu") DrawScreenMenu();
		else {					
			if(status == "levels") DrawScreenLevels();
			else {
				if(status == "game") DrawScreenGame();
				else {
					if(status == "scores") DrawScreenScore();
					else {
						if(status == "options") DrawScreenOptions();
						else {
							if(status == "help") DrawScreenHelp();
							else {
								if(status == "credits") DrawScreenCredits();
							}
						}
					}
				}
			}
		}
								
		batch.end();		
	}
	
	public void DrawScreenMenu() {    
		
	}
	
	public void DrawScreenLevels() {    
		
	}
	
	/**
	 * Reads the controls every frame, but advances the game only while neither the pause nor a
	 * splash is on. DrawMan runs first so that the man's cell is current for the collision checks
	 * that follow.
	 */
	public void DrawScreenGame() {
        CheckControls();
        if(!paused && !splash) {
            CheckMultiTouch();
            DrawMan();
            DrawEnemy();
            DrawItems();
            DrawDanger();
            DrawLift();
            DrawGuns();
            DrawBullets();
            DrawPar();
            DrawTextScore();
            DrawText();
        }
	}
	
	/**
	 * Rewrites the HUD labels from the counters each frame.
	 */
	public void DrawText() {
		lblItems.setText("Items: " + countItems + "/" + numItems);
		lblLevel.setText("Level: " + Integer.toString(level));
		lblScore.setText("Score: " + Integer.toString(score));
	}
	
	public void DrawScreenScore() {    
	
	}
		
	public void DrawScreenOptions() {    
		
	}
	
	public void DrawScreenHelp() {    
		
	}
	
	public void DrawScreenCredits() {    
		
	}
		
	/**
	 * Centres each help line horizontally, two label heights apart, and lifts the block by half
	 * its text height; the credits are added after.
	 */
	public void InitTextHelp() {
		
		for(int i = 0; i < masHelp.size; i++ ) {					
			str = masHelp.get(i);			
			yStart = (int)(masHelp.size * fontBig.getLineHeight() / 2);	
			lbl = new Label(str,styleBig);
			lbl.setX((W - lbl.getWidth()) / 2);
			lbl.setY(yStart + (H - lbl.getHeight() - i * lbl.getHeight() * 2) / 2);
			lbl.setTouchable(Touchable.disabled);
			grpCtrl.addActor(lbl);
		}
		
		InitTextCredits();
	}
	
	/**
	 * Places the credit lines with the same spacing as the help lines, but near the bottom of the
	 * screen, since H is not added to their y.
	 */
	public void InitTextCredits() {
			
		Array<String> masCredits = new Array<String>();
		masCredits.add("Ivan Petrov (c) 2018");
		masCredits.add("www.devstudio.example");
		
		for(int i = 0; i < masCredits.size; i++ ) {					
			str = masCredits.get(i);				
			yStart = (int)(masCredits.size * fontBig.getLineHeight() / 2);	
			lbl = new Label(str,styleBig);
			lbl.setX((W - lbl.getWidth()) / 2);
			lbl.setY(yStart + (lbl.getHeight() - i * lbl.getHeight() * 2) / 2);
			lbl.setTouchable(Touchable.disabled);
			grpCtrl.addActor(lbl);
		}			
	}
	
	/**
	 * Counts the door tiles left in map; when none remain it shows the win splash.
	 */
	public void CheckEnd() {
	
		c = 0;		
		for(int i = 0; i < fw * fh; i++ ) {
			if(map.get(i) == idDoor) c++;
		}
		
		if(c == 0) {
			showSplash = true;				
			ShowSplash("win");
		}
	}
	
	/**
	 * The minus and plus keys step the level within 1 to maxLevel and rebuild the game.
	 * isKeyPressed is true on every frame a key is held, so each such frame steps again.
	 */
	public void CheckControls() {
		
		mouseX = input.getX();
		mouseY = input.getY();

		if(input.isKeyPressed(Input.Keys.MINUS) && level > 1)  {
			level--;
			InitScreen();
		}
		if(input.isKeyPressed(Input.Keys.PLUS) && level < maxLevel)  {
			level++;
			InitScreen();
		}
	
		// Remembers where a touch began and tracks whether a touch is in progress.
		if(input.justTouched()) {				
			posPre.x = mouseX;	
			posPre.y = mouseY;	
			touched = true;						
		}
		
		if(!input.isTouched() && touched) { 					
			touched = false;
		}		
	}
	
	/**
	 * Counts up to five pointers. With none, the joystick is released; for one or two, a touch in
	 * the left half of the screen drives the joystick. The y value is flipped because input y runs
	 * from the top.
	 */
	public void CheckMultiTouch() {
		
		int countTouch = 0;
		
		for(int i = 0; i < 5; i++ ) {
			if(input.isTouched(i)) countTouch++;
		}
		
		if(countTouch == 0) StopJoy();
	
		if(countTouch == 1) {
			x1 = input.getX(0);
			y1 = input.getY(0);			
			if(x1 < W / 2) ControlJoy(x1,H - y1);
			TouchButtonShoot(x1,H - y1);
		}
	
		if(countTouch == 2) {
			x1 = input.getX(0);
			y1 = input.getY(0);
			x2 = input.getX(1);
			y2 = input.getY(1);	
			if(x1 < W / 2) ControlJoy(x1,H - y1);
			if(x2 < W / 2) ControlJoy(x2,H - y2);
			TouchButtonShoot(x1,H - y1);
			TouchButtonShoot(x2,H - y2);
		}
	}
	
	public void TouchButtonShoot(float x,float y) {		
		
	}
	
	/**
	 * A touch engages the joystick only if it starts within 32 * ss of the centre; after that it
	 * keeps following the touch. The knob moves toward the touch, capped at 32 * ss. Past 8 * ss
	 * it sets the facing by quadrant, and past 30 * ss it also requests a move.
	 */
	public void ControlJoy(float x,float y) {
				
		dist = (int)Math.sqrt((x - jcx) * (x - jcx) + (y - jcy) * (y - jcy));
		
		if(dist < ss * 32) joystick = true;
		
		if(joystick) {
			
			if(dist > ss * 32) dist = ss * 32;
		
			// Quadrants: right is (-45, 45], up is (45, 135], down is (-135, -45], and left covers
			// the rest. For example, a touch 40 pixels straight above the centre at ss = 1 gives
			// angle 90, a distance capped at 32, and so up is requested.
			angleJoy = FindAngle(jcx,jcy,x,y);
			
			btnJoy.setX(jcx - btnJoy.getWidth() / 2 + (float)(dist * Math.cos(angleJoy * D2R)));
			btnJoy.setY(jcy - btnJoy.getHeight() / 2 + (float)(dist * Math.sin(angleJoy * D2R)));
						
			objMan.left = false;
			objMan.right = false;
			objMan.up = false;
			objMan.down = false;
			
			if(dist > 8 * ss) {		
				if(angleJoy > -135 && angleJoy <= -45) objMan.dir = "down";
				if(angleJoy > 135 || angleJoy <= -135) objMan.dir = "left";		
				if(angleJoy > 45 && angleJoy <= 135) objMan.dir = "up";		
				if(angleJoy > -45 && angleJoy <= 45) objMan.dir = "right";			
				// While standing still, the lift flags are refreshed before SetMan picks the
				// sprite.
				if(!objMan.move) CheckLift();
				SetMan();
				objMan.img.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));	
			}
						
			if(dist > 30 * ss) {									
				if(objMan.dir.equals("left")) objMan.left = true;					
				if(objMan.dir.equals("right")) objMan.right = true;
				if(objMan.dir.equals("up")) objMan.up = true;					
				if(objMan.dir.equals("down")) objMan.down = true;
				objMan.move = true;				
			}
				
		}			
	}
	
	/**
	 * Returns the angle in degrees from the first point to the second, counterclockwise from the
	 * +x axis, in the range -180 to 180.
	 */
	public float FindAngle(float x1,float y1,float x2,float y2) {		
		return (float)(Math.atan2((y2 - y1),(x2 - x1)) * 180 / Math.PI);
	}
	
	/**
	 * Recentres the knob and stops the man, but only if the joystick was engaged.
	 */
	public void StopJoy() {
		if(joystick) {    				
			btnJoy.setX(jcx - btnJoy.getWidth() / 2);
			btnJoy.setY(jcy - btnJoy.getHeight() / 2);			
			joystick = false;
			objMan.move = false;    				
		}
	}
	
	/**
	 * Freezes play by setting paused and splash, then builds the result panel in grpSplash: a
	 * heading, the score on a win, and a close button whose listener calls CloseSplash.
	 */
	public void ShowSplash(String result) {		
		
		if(soundPlay) sndSplash.play();
		
		ClearMoves();
		StopJoy();
		splashStatus = result;
		paused = true;
		splash = true;
		
		img = new Image(imgSplash);
		img.setWidth(350 * ss);
		img.setHeight(200 * ss);
		img.setX((W - img.getWidth()) / 2);
		img.setY((H - img.getHeight()) / 2);
		grpSplash.addActor(img); 
			
		if(result == "win") str = "LEVEL DONE!";
		if(result == "lose") str = "TRY AGAIN!";
		
	    lbl = new Label(str,styleBig);
	    lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth()) / 2);    	
	    if(result == "win") lbl.setY(img.getY() + img.getHeight() - 1.5f * lbl.getHeight());
	    if(result == "lose") lbl.setY(img.getY() + img.getHeight() / 2 - lbl.getHeight() / 4);	
	    lbl.setTouchable(Touchable.disabled);
	    grpSplash.addActor(lbl);  
	    
	    if(result == "win") {
		    lbl = new Label(StringScore + ": " + score,styleBig);
		    lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth()) / 2);    	
		    lbl.setY(img.getY() + img.getHeight() / 2 - lbl.getHeight() / 4);	
		    lbl.setTouchable(Touchable.disabled);
		    grpSplash.addActor(lbl);  
	    }
		
	    // The close button uses the left 256x64 region of buttonBG.png.
	    rect = new TextureRegion(imgButtonBG,0,0,256,64);
		btn = new Image(rect);		
		btn.setWidth(buttonWidth);
		btn.setHeight(buttonHeight);		
		btn.setX(img.getX() + (img.getWidth() - btn.getWidth()) / 2);	
		btn.setY(img.getY() + btn.getHeight() / 2);		
		btn.addListener(new ClickListener() {
    		public void clicked(InputEvent event, float x, float y) {    
    			
    			str = event.getTarget().getName();
    			PlaySound(sndMenu);
    			CloseSplash();  		
    		}
    	});
		grpSplash.addActor(btn);  
		
		lbl = new Label(StringClose,style);
	    lbl.setX(btn.getX() + (btn.getWidth() - lbl.getWidth()) / 2);
	    lbl.setY(btn.getY() + (btn.getHeight() - lbl.getHeight()) / 2 + 2 * ss);	
	    lbl.setTouchable(Touchable.disabled);
	    grpSplash.addActor(lbl);
	    
	    if(android) myRequestHandler.showAds(true);
	}
	
	/**
	 * On a win it moves to the next level, or to the score screen after the last level, and saves
	 * progress and score. On a loss status stays "game", so InitScreen rebuilds the same level.
	 */
	public void CloseSplash() {
		
		paused = false;
		splash = false;	
		
		PlaySound(sndMenu);
		if(splashStatus.equals("win")) {
			if(level < maxLevel) level++;
			else status = "scores";
			SaveInfo();
			SaveScores();
		}
		if(android) myRequestHandler.showAds(false);
		InitScreen();
	}
	
	/**
	 * The stages are not input processors themselves, so raw touches are forwarded to stage and
	 * stage2, each of which maps them through its own viewport; stage2's uses cam, so touches land
	 * in world coordinates.
	 */
	@Override
    public boolean touchDown(int x, int y, int pointer, int button) {
		stage.touchDown(x,y,pointer,button);	
		stage2.touchDown(x,y,pointer,button);	
		return false;
	}
	
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		stage.touchUp(x,y,pointer,button);			
		stage2.touchUp(x,y,pointer,button);
		return false;
	}
	
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		stage.touchDragged(x,y,pointer);
		stage2.touchDragged(x,y,pointer);
		return false;
	}	
	
	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
	
	@Override
	public void resize(int width, int height) {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}
	
	/**
	 * Plays a one-shot sound only while sound is on.
	 */
	public void PlaySound(Sound snd) {
		if(soundPlay) snd.play();
	}
	
	public void PlaySoundLoop(Sound snd) {
		if(soundPlay) snd.loop();
	}
				
	/**
	 * Log helpers that write to the libGDX log with an empty tag.
	 */
	public void log(String input) {
		Gdx.app.log("",input);
	}
	
	public void log(int input) {
		Gdx.app.log("",Integer.toString(input)); 	
	}
	
	public void log(float input) {
		Gdx.app.log("",Float.toString(input)); 	
	}
	
	public void log(boolean input) {
		Gdx.app.log("",Boolean.toString(input)); 	
	}		

    /**
     * Receives the back key because create catches it. From the menu it ends the process; from any
     * other screen it returns to the menu.
     */
    @Override
    public boolean keyDown(int keycode) {
        if(keycode == Input.Keys.BACK) {
            if(status.equals("menu")) {
                System.exit(0);
            }
            else{
                ExitToMenu();
            }
        }

        return false;
    }
	
	@Override
	public boolean keyTyped(char character) {
		return false;
	}
	
	@Override
	public boolean keyUp(int keycode) {
		return false;
	}
	
	/**
	 * Every gesture callback returns false, so a touch is never consumed here and always reaches
	 * the InputProcessor methods above.
	 */
	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {            	
		return false;
	}
	
	@Override
	public boolean tap(float x, float y, int count, int button) {
		return false;
	}
	
	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}
	
	@Override
	public boolean longPress(float x, float y) {
		return false;
	}
	
	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		return false;
	}
	
	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}
	
	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}
	
	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}
	
	@Override
	public boolean pinch(Vector2 initialPointer1,Vector2 initialPointer2,Vector2 pointer1,Vector2 pointer2) {
		return false;
	}
	
	@Override
	public void pinchStop() {

	}
	
}
