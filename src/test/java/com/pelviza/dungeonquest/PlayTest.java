/*
 * Plays small maps built with Map. A map's first row is row 9 from column 12 in a 33-column grid,
 * so one row down is 33 cells on and yp grows downwards. HoldJoystick steers the man, Frames and
 * FramesUntil advance the game, and Click presses HUD buttons: pause (32,448), sound (96,448),
 * menu (772,452) and the splash's close (400,180). Deaths and wins are seen through game.splash
 * and its TRY AGAIN! or LEVEL DONE! label.
 */
package com.pelviza.dungeonquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import org.junit.Test;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;

// Playing a level: the joystick, items, keys and doors, lifts, hazards, the exit and the HUD buttons.
public class PlayTest extends GameHarness {

	@Test
	public void TheJoystickWalksClimbsAndWallsBlock() {
		// The man is at column 13, with a ladder at column 12 on his row and the row above.
		Play(Map("L#",
		         "LM",
		         "##"));
		int x = game.objMan.xp, y = game.objMan.yp;
		HoldJoystick(-40,0);
		FramesUntil(30,() -> game.objMan.xp == x - 1);
		HoldJoystick(0,40);
		FramesUntil(30,() -> game.objMan.yp == y - 1);
		// Left of the ladder and above its top are the map's default walls, so both moves are
		// refused.
		HoldJoystick(-40,0);
		Frames(30);
		assertEquals(x - 1,game.objMan.xp);
		HoldJoystick(0,40);
		Frames(30);
		assertEquals(y - 1,game.objMan.yp);
	}

	@Test
	public void AnItemCountsScoresRisesAndBursts() {
		// Uses the real first level, which has three items.
		Start();
		OpenLevelOne();
		assertTrue(Labels().contains("Items: 0/3",false));
		HoldJoystick(40,0);
		int textures = Texture.getNumManagedTextures();
		FramesUntil(400,() -> game.countItems == 1);
		assertEquals(1,game.masTextScore.size);
		// A pickup spawns a floating "10" score label and one particle burst.
		assertEquals("10",game.masTextScore.get(0).lbl.getText().toString());
		assertEquals(1,game.masPar.size);
		Frames(1);
		assertTrue(Labels().contains("Items: 1/3",false));
		assertTrue(Labels().contains("Score: 10",false));
		// The burst's texture goes with it.
		FramesUntil(100,() -> game.masPar.size == 0);
		assertEquals(textures,Texture.getNumManagedTextures());
	}

	@Test
	public void HeFallsWhereThereIsNoFloorAndLands() {
		// He steps right onto column 13. It has two empty cells below and a wall under them, so he
		// lands two rows down.
		Play(Map("M.#",
		         "#.#",
		         "#.#",
		         "###"));
		int y = game.objMan.yp;
		HoldJoystick(40,0);
		FramesUntil(40,() -> game.objMan.drop);
		FramesUntil(60,() -> !game.objMan.drop);
		assertEquals(y + 2,game.objMan.yp);
	}

	@Test
	public void AKeyOpensADoorAndIsUsedUp() {
		// The key is at cell + 1 and the door at cell + 3. Reaching x + 4 means he passed the
		// door, which must become id 0 and use up the key.
		Play(Map("MK.D."));
		int x = game.objMan.xp;
		int door = game.objMan.cell + 3;
		HoldJoystick(40,0);
		FramesUntil(30,() -> game.masKey.size == 1);
		// A key he holds is shown in the control group.
		assertTrue(game.grpCtrl.getChildren().contains(game.masKey.get(0).img,true));
		FramesUntil(60,() -> game.objMan.xp == x + 4);
		assertEquals(0,game.masKey.size);
		assertEquals(0,(int)game.map.get(door));
	}

	@Test
	public void ADoorBlocksWithoutAKey() {
		// With no key he stops beside the door, and its cell keeps id 3.
		Play(Map("M.D."));
		int x = game.objMan.xp;
		HoldJoystick(40,0);
		Frames(60);
		assertEquals(x + 1,game.objMan.xp);
		assertEquals(3,(int)game.map.get(game.objMan.cell + 1));
	}

	@Test
	public void LiftsCarryHim() {
		// The horizontal lift starts under column 13 and moves with him. He ends two columns on,
		// still on his row, with the lift one row (33 cells) below him.
		Play(Map("M..#",
		         "#H.#",
		         "####"));
		int x = game.objMan.xp, y = game.objMan.yp;
		HoldJoystick(40,0);
		Frames(60);
		assertEquals(x + 2,game.objMan.xp);
		assertEquals(y,game.objMan.yp);
		assertEquals(game.objMan.cell + 33,game.masLift.get(0).cell);

		// He stands on a vertical lift in a shaft. Holding down takes him two rows lower, with the
		// lift still under him.
		Play(Map("#M#",
		         "#V#",
		         "#.#",
		         "#.#",
		         "###"));
		int top = game.objMan.yp;
		HoldJoystick(0,-40);
		Frames(60);
		assertEquals(top + 2,game.objMan.yp);
		assertEquals(game.objMan.cell + 33,game.masLift.get(0).cell);
	}

	@Test
	public void AnEnemyKillsOnContactAndCloseRestartsWithTheScoreKept() {
		Play(Map("e..M",
		         "####"));
		// Set before the death so the restart can show the score is kept.
		game.score = 30;
		FramesUntil(100,() -> game.splash);
		assertTrue(Labels().contains("TRY AGAIN!",false));
		Click(400,180);
		assertFalse(game.splash);
		assertEquals(1,game.level);
		assertEquals(30,game.score);
		// The enemy's walk counter is back to 0 after the restart.
		assertEquals(0,game.masEnemy.get(0).countMove);
	}

	@Test
	public void AnEnemyTurnsAtAWallAndAtThePlatformEdge() {
		// The enemy starts at column 13, between a wall at 12 and the edge of its floor at 15. It
		// may only walk on 13 and 14 and must not reach the man two rows down.
		Play(Map("#e..",
		         "###.",
		         "M...",
		         "####"));
		int min = 99, max = 0;
		for(int i = 0; i < 200; i++) {
			game.render();
			min = Math.min(min,game.masEnemy.get(0).xp);
			max = Math.max(max,game.masEnemy.get(0).xp);
		}
		assertEquals(13,min);
		assertEquals(14,max);
		assertFalse(game.splash);
	}

	@Test
	public void LavaKills() {
		Play(Map("M~",
		         "##"));
		HoldJoystick(40,0);
		FramesUntil(30,() -> game.splash);
		assertTrue(Labels().contains("TRY AGAIN!",false));
	}

	@Test
	public void EveryGunFiresABulletThatKills() {
		// The maps place a top gun above him, a right and a left gun in his row, and an auto gun
		// two rows above and one column over.
		String[][] maps = {{"T",".","M","#"},{">..M","####"},{"M..<","####"},{"A..","...",".M.","###"}};
		for(String[] rows : maps) {
			Play(Map(rows));
			FramesUntil(400,() -> game.splash);
			assertTrue(Labels().contains("TRY AGAIN!",false));
		}
	}

	@Test
	public void ABulletStopsAtAWall() {
		// The gun's line ends at the wall in column 14 and he is two rows lower, so the bullet
		// must vanish without a hit.
		Play(Map(">.#",
		         "###",
		         "M..",
		         "###"));
		FramesUntil(300,() -> game.masBullet.size == 1);
		FramesUntil(20,() -> game.masBullet.size == 0);
		assertFalse(game.splash);
	}

	@Test
	public void TheAutoGunAimsOnlyWhenHeIsBelowWithinThreeCells() {
		// Beside him on his row, then four rows above him: no aim and no shot.
		for(int[] map : new int[][] {Map("A.M","###"),Map("A.","..","..","..",".M","##")}) {
			Play(map);
			Frames(150);
			assertEquals(0,game.masGun.get(0).angle,0);
			assertEquals(0,game.masBullet.size);
		}

		// Two rows below and one column over, he is in range, so the gun turns within two frames.
		Play(Map("A.",
		         "..",
		         ".M",
		         "##"));
		Frames(2);
		assertNotEquals(0,game.masGun.get(0).angle,0);
	}

	@Test
	public void TheExitEndsTheLevelAndCloseGoesOnSavingProgressAndScore() {
		Play(Map("MiE"));
		HoldJoystick(40,0);
		FramesUntil(60,() -> game.splash);
		assertTrue(Labels().contains("LEVEL DONE!",false));
		assertTrue(Labels().contains("Score: 10",false));
		// Level 2 gets the same map so the second win goes the same way.
		game.gameLevel1.masLevels[1] = Map("MiE");
		Click(400,180);
		assertEquals("game",game.status);
		assertEquals(2,game.level);
		assertEquals(2,Prefs().getInteger("level"));
		assertEquals(10,Prefs().getInteger("scores1"));
		// The same run's next win raises its one entry in the top ten.
		HoldJoystick(40,0);
		FramesUntil(60,() -> game.splash);
		Click(400,180);
		assertEquals(30,Prefs().getInteger("scores1"));
		assertEquals(0,Prefs().getInteger("scores2"));
	}

	@Test
	public void TheLastLevelsExitOpensTheScores() {
		// With level 50 saved, (85 + 9 * 70, 100) is the tenth column of the bottom grid row,
		// level 50.
		Prefs().putInteger("level",50).flush();
		Start();
		game.gameLevel5.masLevels[9] = Map("ME");
		Click(400,312);
		Click(85 + 9 * 70,100);
		Frames(1);
		HoldJoystick(40,0);
		FramesUntil(30,() -> game.splash);
		Click(400,180);
		// After the last level, the close button leads to the scores instead of a next level.
		assertEquals("scores",game.status);
	}

	@Test
	public void PauseFreezesTheMan() {
		Play(Map("M..."));
		// Pausing first means a held joystick must leave x exactly unchanged.
		Click(32,448);
		assertTrue(game.paused);
		float x = game.objMan.x;
		HoldJoystick(40,0);
		Frames(30);
		assertEquals(x,game.objMan.x,0);
	}

	@Test
	public void SoundOffPlaysNothing() {
		Play(Map("Mi"));
		Click(96,448);
		assertFalse(game.soundPlay);
		// The sounds are mocked after sound is turned off; neither the pickup nor the menu button
		// may play them.
		game.sndCollect = mock(Sound.class);
		game.sndMenu = mock(Sound.class);
		HoldJoystick(40,0);
		FramesUntil(30,() -> game.countItems == 1);
		Click(772,452);
		verify(game.sndCollect,never()).play();
		verify(game.sndMenu,never()).play();
	}

	@Test
	public void MinusAndPlusChangeTheLevelWithinOneToFifty() {
		Play(Map("M"));
		Input keys = mock(Input.class,withSettings().stubOnly());
		game.input = keys;
		when(keys.isKeyPressed(Input.Keys.MINUS)).thenReturn(true);
		// Three frames of MINUS at level 1 leave it at 1.
		Frames(3);
		assertEquals(1,game.level);
		when(keys.isKeyPressed(Input.Keys.MINUS)).thenReturn(false);
		when(keys.isKeyPressed(Input.Keys.PLUS)).thenReturn(true);
		// 60 frames of PLUS stop at 50. One frame of MINUS then lowers it by exactly one.
		Frames(60);
		assertEquals(50,game.level);
		assertTrue(Labels().contains("Level: 50",false));
		when(keys.isKeyPressed(Input.Keys.PLUS)).thenReturn(false);
		when(keys.isKeyPressed(Input.Keys.MINUS)).thenReturn(true);
		Frames(1);
		assertEquals(49,game.level);
	}
}
