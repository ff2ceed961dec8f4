package com.pelviza.dungeonquest;

import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

// Runs DungeonQuest headless at 800 x 480 with a mocked GL, as the launcher joins it.
public abstract class GameHarness {

	DungeonQuest game;
	IActivityRequestHandler handler;

	@BeforeClass
	public static void StartBackend() {
		if(Gdx.app == null) {
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			config.preferencesDirectory = "target/test-prefs/";
			config.renderInterval = -1;
			new HeadlessApplication(new ApplicationAdapter() {},config);
		}
		GL20 gl = mock(GL20.class,withSettings().stubOnly());
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		when(gl.glGenTexture()).thenReturn(1);
		doAnswer(i -> ((IntBuffer)i.getArgument(2)).put(0,1)).when(gl).glGetShaderiv(anyInt(),eq(GL20.GL_COMPILE_STATUS),any(IntBuffer.class));
		doAnswer(i -> ((IntBuffer)i.getArgument(2)).put(0,1)).when(gl).glGetProgramiv(anyInt(),eq(GL20.GL_LINK_STATUS),any(IntBuffer.class));
		Graphics graphics = mock(Graphics.class,withSettings().stubOnly());
		when(graphics.getWidth()).thenReturn(800);
		when(graphics.getHeight()).thenReturn(480);
		when(graphics.getGL20()).thenReturn(gl);
		when(graphics.getDeltaTime()).thenReturn(1 / 60f);
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		Gdx.graphics = graphics;
	}

	@Before
	public void ClearPrefs() {
		Prefs().clear();
		Prefs().flush();
		handler = mock(IActivityRequestHandler.class);
	}

	Preferences Prefs() {
		return Gdx.app.getPreferences("dungeonquest");
	}

	/** Builds the game as DesktopLauncher does and runs create(). */
	void Start() {
		game = new DungeonQuest(handler);
		game.create();
	}

	/** A click at stage coordinates (y up), sent as the screen touch it comes from. */
	void Click(float x, float y) {
		game.touchDown((int)x,(int)(480 - y),0,0);
		game.touchUp((int)x,(int)(480 - y),0,0);
	}

	/**
	 * A level map of walls with the given rows laid in from row 9, column 12. # wall, . empty,
	 * M man, L ladder, D door, K key, E exit, H and V lifts, ~ lava, i item, e enemy, T top gun,
	 * > gun firing right, < gun firing left, A auto gun.
	 */
	static int[] Map(String... rows) {
		int[] map = new int[33 * 23];
		Arrays.fill(map,8);
		String codes = "#.MLDKEHV~ieT><A";
		int[] ids = {8,0,1,2,3,4,5,6,7,16,24,32,36,37,38,39};
		for(int y = 0; y < rows.length; y++)
			for(int x = 0; x < rows[y].length(); x++)
				map[(9 + y) * 33 + 12 + x] = ids[codes.indexOf(rows[y].charAt(x))];
		return map;
	}

	/** Starts the game with the given map as level 1 and opens it from the menu as a player would. */
	void Play(int[] map) {
		Start();
		game.gameLevel1.masLevels[0] = map;
		OpenLevelOne();
	}

	/** Clicks PLAY on the menu, then level 1 on the grid, and renders its first frame. */
	void OpenLevelOne() {
		Click(400,312);
		Click(85,380);
		Frames(1);
	}

	/** Renders until the condition holds, at most max frames; fails if it never does. */
	void FramesUntil(int max, BooleanSupplier condition) {
		for(int i = 0; i < max && !condition.getAsBoolean(); i++) game.render();
		assertTrue("condition not reached in " + max + " frames",condition.getAsBoolean());
	}

	void Frames(int count) {
		for(int i = 0; i < count; i++) game.render();
	}

	/** Every label text shown on the HUD stage, the splash included. */
	Array<String> Labels() {
		Array<String> texts = new Array<String>();
		AddLabels(game.stage.getRoot(),texts);
		return texts;
	}

	private void AddLabels(Group group, Array<String> texts) {
		for(Actor actor : group.getChildren()) {
			if(actor instanceof Label) texts.add(((Label)actor).getText().toString());
			if(actor instanceof Group) AddLabels((Group)actor,texts);
		}
	}

	/**
	 * Presses the joystick near its centre and drags it to the given stage offset, as one pointer
	 * that stays down.
	 */
	void HoldJoystick(float dx, float dy) {
		Input input = mock(Input.class,withSettings().stubOnly());
		when(input.isTouched(0)).thenReturn(true);
		when(input.getX(0)).thenReturn((int)(game.jcx + dx / 4),(int)(game.jcx + dx));
		when(input.getY(0)).thenReturn((int)(480 - game.jcy - dy / 4),(int)(480 - game.jcy - dy));
		game.input = input;
	}
}
