package com.pelviza.dungeonquest;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import java.nio.IntBuffer;

import org.junit.Before;
import org.junit.BeforeClass;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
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
		Gdx.app.getPreferences("dungeonquest").clear();
		Gdx.app.getPreferences("dungeonquest").flush();
		handler = mock(IActivityRequestHandler.class);
	}

	/** Builds the game as DesktopLauncher does and runs create(). */
	DungeonQuest Start() {
		game = new DungeonQuest(handler);
		game.create();
		return game;
	}

	/** A click at stage coordinates (y up), sent as the screen touch it comes from. */
	void Click(float x, float y) {
		game.touchDown((int)x,(int)(480 - y),0,0);
		game.touchUp((int)x,(int)(480 - y),0,0);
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

	/** Holds the joystick at the given stage offset from its centre, as one pressed pointer. */
	void HoldJoystick(float dx, float dy) {
		Input input = mock(Input.class,withSettings().stubOnly());
		when(input.isTouched(0)).thenReturn(true);
		when(input.getX(0)).thenReturn((int)(game.jcx + dx));
		when(input.getY(0)).thenReturn((int)(480 - game.jcy - dy));
		game.input = input;
	}

	void ReleaseJoystick() {
		game.input = mock(Input.class,withSettings().stubOnly());
	}
}
