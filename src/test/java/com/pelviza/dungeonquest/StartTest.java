/*
 * Checks that a game built with the desktop launcher as its ad handler opens, two frames after
 * create, on the menu with PLAY, SCORES and INFO.
 */
package com.pelviza.dungeonquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.pelviza.dungeonquest.desktop.DesktopLauncher;

public class StartTest extends GameHarness {

	@Test
	public void CreateShowsTheMenu() {
		handler = new DesktopLauncher();
		Start();
		Frames(2);
		assertEquals("menu",game.status);
		assertTrue(Labels().contains("PLAY",false));
		assertTrue(Labels().contains("SCORES",false));
		assertTrue(Labels().contains("INFO",false));
	}
}
