package com.pelviza.dungeonquest.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.pelviza.dungeonquest.DungeonQuest;
import com.pelviza.dungeonquest.IActivityRequestHandler;

/**
 * Desktop start of the game: an 800x480 LWJGL3 window. Its showAds is a stand-in for the phone's
 * ad banner and only logs "shown" or "hidden".
 */
public class DesktopLauncher implements IActivityRequestHandler {
	
	public static void main(String[] arg) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("DungeonQuest");
		config.setWindowedMode(800,480);
		new Lwjgl3Application(new DungeonQuest(new DesktopLauncher()),config);
	}
	
	@Override
	public void showAds(boolean show) {
		Gdx.app.log("Ads",show ? "shown" : "hidden");
	}
}
