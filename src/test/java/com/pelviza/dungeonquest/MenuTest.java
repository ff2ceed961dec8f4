/*
 * Drives the menu with clicks at fixed stage points: PLAY at (400,312), SCORES at (400,240), INFO
 * at (400,168) and the menu button at (772,452). The level grid's cells sit 70 apart from x 85.
 * Each test starts with cleared preferences, so saved state is put into the dungeonquest
 * preferences before Start and read back afterwards. SaveScores, SaveInfo and LoadLevel are also
 * called directly, so their rules can be checked with exact numbers.
 */
package com.pelviza.dungeonquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.inOrder;

import org.junit.Test;
import org.mockito.InOrder;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;

// The menu screens, the saved progress and scores, and the calls to the ad handler.
public class MenuTest extends GameHarness {

	@Test
	public void PlayShowsTheGridAndStartsAnOpenLevelWithScoreZero() {
		// With level 3 saved, grid cells 1 to 3 open and the other 47 of the 50 show X.
		Prefs().putInteger("level",3).flush();
		Start();
		Click(400,312);
		assertEquals("levels",game.status);
		Array<String> labels = Labels();
		assertTrue(labels.contains("3",false));
		assertFalse(labels.contains("4",false));
		int locked = 0;
		for(String text : labels) if(text.equals("X")) locked++;
		assertEquals(47,locked);
		game.score = 70;
		// 85 + 2 * 70 = 225 is the third cell of the top row, level 3. The score of 70 set just
		// before must be reset to 0 when the level starts.
		Click(85 + 2 * 70,380);
		Frames(1);
		assertEquals("game",game.status);
		assertTrue(Labels().contains("Level: 3",false));
		assertTrue(Labels().contains("Score: 0",false));
	}

	@Test
	public void LevelsAboveTheSavedOneTakeNoClicks() {
		Start();
		Click(400,312);
		// The second cell, level 2, is locked because no level was saved, so the click leaves both
		// the grid and level 1 in place.
		Click(85 + 70,380);
		assertEquals("levels",game.status);
		assertEquals(1,game.level);
	}

	@Test
	public void ScoresShowsTheSavedTopTen() {
		Prefs().putInteger("scores1",500).putInteger("scores2",300).flush();
		Start();
		Click(400,240);
		assertEquals("scores",game.status);
		Array<String> labels = Labels();
		assertTrue(labels.contains("500",false));
		assertTrue(labels.contains("300",false));
		// The "10." rank shows the table always lists ten rows, even with only two scores saved.
		assertTrue(labels.contains("10.",false));
	}

	@Test
	public void InfoShowsTheHelpAndTheCredits() {
		Start();
		Click(400,168);
		assertEquals("info",game.status);
		Array<String> labels = Labels();
		assertTrue(labels.contains("Explore the dungeon and find the exit.",false));
		assertTrue(labels.contains("Collect crystals and avoid the guard.",false));
		assertTrue(labels.contains("Search for the keys to open the doors.",false));
		assertTrue(labels.contains("Ivan Petrov (c) 2018",false));
	}

	@Test
	public void TheMenuButtonGoesBackFromEveryScreen() {
		Start();
		for(float y : new float[] {312,240,168}) {
			Click(400,y);
			assertFalse(game.status.equals("menu"));
			Frames(1);
			Click(772,452);
			assertEquals("menu",game.status);
			assertTrue(Labels().contains("PLAY",false));
		}
		// The same menu button must also leave a level that is running.
		OpenLevelOne();
		Click(772,452);
		assertEquals("menu",game.status);
	}

	@Test
	public void BackGoesToTheMenuFromTheGameAndItsSplash() {
		Play(Map("e..M",
		         "####"));
		FramesUntil(100,() -> game.splash);
		// BACK is sent while the death splash is up, and it still returns to the menu.
		game.keyDown(Input.Keys.BACK);
		assertEquals("menu",game.status);
		assertTrue(Labels().contains("PLAY",false));
		OpenLevelOne();
		Click(772,452);
		assertEquals("menu",game.status);
	}

	@Test
	public void TheAdBannerIsHiddenOffTheMenuAndShownBackOnIt() {
		Start();
		InOrder order = inOrder(handler);
		Click(400,240);
		order.verify(handler).showAds(false);
		Click(772,452);
		order.verify(handler).showAds(true);
	}

	@Test
	public void ProgressAndScoresAreKeptForTheNextRun() {
		Play(Map("MiE"));
		HoldJoystick(40,0);
		FramesUntil(100,() -> game.splash);
		// (400,180) is the splash's close button. The new Start after it must read level 2 and the
		// score of 10 back from preferences.
		Click(400,180);
		Start();
		assertEquals(2,game.levelSaved);
		Click(400,312);
		assertTrue(Labels().contains("2",false));
		Click(772,452);
		Click(400,240);
		assertTrue(Labels().contains("10",false));
	}

	@Test
	public void SaveScoresEntersATieOrBetterAndKeepsTen() {
		// Seeds scores1 to scores10 as 1000, 900, down to 100.
		for(int i = 1; i <= 10; i++) Prefs().putInteger("scores" + i,(11 - i) * 100);
		Prefs().flush();
		Start();
		game.score = 50;
		// 50 is below the lowest entry, 100, so the table stays as it was.
		game.SaveScores();
		assertEquals(100,Prefs().getInteger("scores10"));
		game.score = 700;
		// 700 ties the old scores4. It enters beside it and pushes the tail down, so 800 stays
		// third, the last 100 drops off and 200 becomes tenth.
		game.SaveScores();
		assertEquals(800,Prefs().getInteger("scores3"));
		assertEquals(700,Prefs().getInteger("scores4"));
		assertEquals(700,Prefs().getInteger("scores5"));
		assertEquals(200,Prefs().getInteger("scores10"));
		assertEquals(10,game.masScores.size);
		// LoadScores rebuilds masScores from preferences; index 4 is fifth place.
		game.LoadScores();
		assertEquals("700",game.masScores.get(4).textScores);
	}

	@Test
	public void SaveInfoOnlyRaisesTheSavedLevel() {
		Prefs().putInteger("level",5).flush();
		Start();
		game.level = 3;
		game.SaveInfo();
		assertEquals(5,Prefs().getInteger("level"));
		game.level = 6;
		game.SaveInfo();
		assertEquals(6,Prefs().getInteger("level"));
	}

	@Test
	public void LoadLevelPicksTheTableAndIndex() {
		Start();
		int[][] expected = {game.gameLevel1.masLevels[9],game.gameLevel2.masLevels[0],game.gameLevel2.masLevels[9],
				game.gameLevel3.masLevels[2],game.gameLevel5.masLevels[9]};
		// A level maps to table (level - 1) / 10 + 1 and index (level - 1) % 10. For 23: 22 / 10 =
		// 2, so gameLevel3, index 2.
		int[] levels = {10,11,20,23,50};
		for(int i = 0; i < levels.length; i++) {
			game.level = levels[i];
			game.LoadLevel();
			// assertSame requires masLevel to be the table's own array, and map is filled from it.
			assertSame(expected[i],game.masLevel);
			assertEquals(expected[i][400],(int)game.map.get(400));
		}
	}
}
