/*
 * Plays whole games through the emulator. Each test calls newGame, which leaves any running game
 * with F1, joins its thread and presses F2 until a new GameScreen reaches READY. Tests then read
 * and write private fields of that screen, its PacPlayer and Ghost objects and the static Level
 * through Handset's reflection helpers, and check the results in those fields or in screen pixels.
 * Field edits made during play sit between pause and resume. The static game and loop fields carry
 * the current screen and its thread from one test to the next, so the tests share one launch made
 * by startMidlet.
 */
package pacman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static pacman.Handset.get;
import static pacman.Handset.getInt;
import static pacman.Handset.glyph;
import static pacman.Handset.pixel;
import static pacman.Handset.set;
import static pacman.Handset.waitFor;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** A game as a player meets it, each test through a new game started with F2. */
public class GameTest {

  /**
   * The integer codes GameScreen keeps in its state field; state() and the waits below compare
   * against them.
   */
  private static final int GAME_OVER = 0, READY = 1, PAUSED = 2, PLAYING = 3, DYING = 4, RESET = 5;

  /**
   * The game started by the last newGame; the helpers below read and write its private fields.
   */
  private static GameScreen game;

  /**
   * That game's thread, kept so the next newGame can join it before pressing F2 again.
   */
  private static Thread loop;

  @BeforeClass
  public static void startMidlet() throws Exception {
    Handset.start();
  }

  /** Leaves any game with F1, waits for its thread to end, and starts a new one with F2. */
  private static void newGame() throws Exception {
    // F1 is sent only while a GameScreen is current, and the wait holds until the scores screen
    // has replaced it.
    if (Handset.current() instanceof GameScreen) {
      Handset.press("SOFT1");
      waitFor(() -> Handset.current() instanceof ScoresScreen);
    }
    if (loop != null) {
      // Waits at most two seconds; join returns without error if the old thread is still alive
      // then.
      loop.join(2000);
    }
    Handset.press("SOFT2");
    // Waiting for READY as well as the screen type means the fields read next belong to the new
    // game.
    waitFor(() -> Handset.current() instanceof GameScreen && state() == READY);
    game = (GameScreen) Handset.current();
    loop = (Thread) get(game, "gameThread");
  }

  private static int state() throws Exception {
    // Reads from the current displayable rather than game, so it also works inside newGame before
    // game is reassigned.
    return getInt(Handset.current(), "state");
  }

  /** Ghosts stay in the house for this READY. */
  private static void keepGhostsHome() throws Exception {
    // Long.MAX_VALUE is a release time the clock never reaches; after a death the tests call this
    // again before the next READY.
    for (Ghost ghost : ghosts()) {
      set(ghost, "houseReleaseTime", Long.valueOf(Long.MAX_VALUE));
    }
  }

  private static void waitPlaying() throws Exception {
    // A 3 s limit, shorter than the default, still covers the 1.5 s level banner.
    waitFor(3000, () -> state() == PLAYING);
  }

  /** Pauses and waits until the game thread is past any playing frame. */
  private static void pause() throws Exception {
    Handset.press("SOFT2");
    // The state alone is not enough: the same poll must also see frameCount at 2 or more.
    waitFor(() -> state() == PAUSED && getInt(game, "frameCount") >= 2);
  }

  private static void resume() throws Exception {
    Handset.press("SOFT2");
    // Any state but PAUSED ends the wait, so callers check the state they expect themselves.
    waitFor(() -> state() != PAUSED);
  }

  private static PacPlayer pac() throws Exception {
    return (PacPlayer) get(game, "pacman");
  }

  private static Ghost[] ghosts() throws Exception {
    return (Ghost[]) get(game, "ghosts");
  }

  private static int score() throws Exception {
    return getInt(game, "score");
  }

  private static int lives() throws Exception {
    return getInt(game, "lives");
  }

  private static void touchGhost(int index) throws Exception {
    // The ghost is put on the player's pixel position while paused, so the first frame after
    // resume finds the two together.
    pause();
    ghosts()[index].pixelX = pac().posX;
    ghosts()[index].pixelY = pac().posY;
    resume();
  }

  private static boolean showsLabel(String label) throws Exception {
    // Only active labels count, so a slot left from an earlier label with the same text does not
    // match.
    for (FloatingText text : (FloatingText[]) get(game, "floatingTexts")) {
      if (text.active && text.text.equals(label)) {
        return true;
      }
    }
    return false;
  }

  private static int levelPixel(int x, int y) {
    int[] rgb = new int[1];
    // Reads Level's own maze image, so the result does not depend on where the view has scrolled;
    // the mask drops the alpha byte.
    Level.levelImage.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  @Test
  public void newGameShowsTheLevelBannerForOneAndAHalfSeconds() throws Exception {
    newGame();
    long start = System.currentTimeMillis();
    assertEquals(0, score());
    assertEquals(3, lives());
    assertEquals(0, Level.levelIndex);
    assertEquals(244, Level.dotCount);
    waitFor(() -> pixel(110, 88) == glyph(2, 1)); // "Level 1", view at (24, 53)
    assertEquals(glyph(2, 21), pixel(55, 88)); // the L
    waitPlaying();
    // 1400 ms leaves a margin under the 1.5 s banner for polling and timer steps.
    assertTrue(System.currentTimeMillis() - start >= 1400);
    waitFor(() -> pixel(87, 199) == glyph(0, 0)); // score 0 in the HUD
  }

  @Test
  public void arrowsSteerReverseStopAtWallsAndTurnWhileTheViewFollows() throws Exception {
    newGame();
    keepGhostsHome();
    // The view starts 24 px across; it is checked to reach 0 once the player has run left.
    waitFor(() -> getInt(game, "viewX") == 24);
    Handset.hold("LEFT"); // before play, from x 104, off the grid
    try {
      // furthest keeps the largest x seen until the player is below 100; its staying at the start
      // x 104 shows no step was taken to the right.
      int[] furthest = { 0 };
      waitFor(() -> {
        furthest[0] = Math.max(furthest[0], pac().posX);
        return pac().posX < 100;
      });
      assertEquals(104, furthest[0]); // reversed at once
      // x fixed at 44 with frame 1 is how a stop against the wall shows, the same values RulesTest
      // checks.
      waitFor(4000, () -> pac().posX == 44 && pac().frame == 1); // wall at column 5
    } finally {
      Handset.release("LEFT");
    }
    assertEquals(0, getInt(game, "viewX"));
    Handset.hold("UP");
    try {
      waitFor(() -> pac().posY < 176);
    } finally {
      Handset.release("UP");
    }
    // x unchanged at 44 while y drops below 176 shows the turn up was taken in that column.
    assertEquals(44, pac().posX);
  }

  @Test
  public void dotsScoreTenBigDotsFiftyAndTheCellIsCleared() throws Exception {
    newGame();
    keepGhostsHome();
    waitPlaying();
    // The first dot gives 10; its cell and the maze pixel at its centre, (15 * 8 + 4, 23 * 8 + 4)
    // = (124, 188), are both cleared.
    waitFor(() -> score() == 10); // the dot at column 15, row 23
    assertEquals(0, Level.getCell(15, 23));
    assertEquals(0, levelPixel(15 * 8 + 4, 23 * 8 + 4));
    assertEquals(243, Level.dotCount);
    pause();
    int before = score();
    pac().posX = 203; // one pixel before the big dot at column 26, row 23
    resume();
    // The big dot adds 50 to whatever score the paused game had.
    waitFor(() -> score() == before + 50);
    assertEquals(0, Level.getCell(26, 23));
  }

  private static int ghostsOut() throws Exception {
    int out = 0;
    for (Ghost ghost : ghosts()) {
      // Mode 4 is the mode of a ghost in the house, so this counts ghosts that have left.
      out += ghost.mode == 4 ? 0 : 1;
    }
    return out;
  }

  @Test
  public void ghostsLeaveOneByOneAndShowEdgeMarkersOutOfView() throws Exception {
    newGame();
    waitPlaying();
    waitFor(() -> ghostsOut() > 0);
    assertEquals(4, ghosts()[3].mode); // the last one is still home
    waitFor(() -> ghostsOut() > 1);
    pause();
    // Ghost 2 is taken without a test when neither 0 nor 1 is in mode 5, and the assertion below
    // catches it if it is not in mode 5 either.
    int index = ghosts()[0].mode == 5 ? 0 : ghosts()[1].mode == 5 ? 1 : 2; // scatter first
    assertEquals(5, ghosts()[index].mode);
    ghosts()[index].pixelX = 92; // column 12, row 1: above the view
    ghosts()[index].pixelY = 4;
    resume();
    // A match in the top screen row ends the wait only while the ghost is still above the view; a
    // match after it has come lower keeps waiting.
    waitFor(() -> {
      boolean above = ghosts()[index].pixelY < 30; // whole sprite still above the view
      for (int x = 0; x < 176; x++) {
        if (pixel(x, 0) == Ghost.GHOST_COLORS[index]) {
          return above;
        }
      }
      return false;
    });
  }

  @Test
  public void bigDotFrightensGhostsThatScoreDoublingAndComeBackAsEyes() throws Exception {
    newGame();
    waitPlaying();
    // Both of the first two ghosts must be out in scatter before the big dot, so each can be
    // frightened and then touched.
    waitFor(10000, () -> ghosts()[0].mode == 5 && ghosts()[1].mode == 5);
    pause();
    pac().posX = 203;
    resume();
    waitFor(() -> ghosts()[0].mode == 2);
    int before = score();
    touchGhost(0);
    // The first ghost eaten gives 200 and the second 400, so the total after two is 600.
    waitFor(() -> score() == before + 200);
    assertEquals(3, ghosts()[0].mode);
    assertTrue(showsLabel("200"));
    // Slot 0 is taken as the label just shown, and a smaller y later means it moves up.
    int y = ((FloatingText[]) get(game, "floatingTexts"))[0].posY;
    waitFor(() -> ((FloatingText[]) get(game, "floatingTexts"))[0].posY < y); // rising
    touchGhost(1);
    waitFor(() -> score() == before + 600);
    waitFor(() -> showsLabel("400"));
    waitFor(8000, () -> ghosts()[0].mode == 4); // eyes home
    // Once the eyes reach home, mode 4 lasts until the ghost is released again.
    waitFor(8000, () -> ghosts()[0].mode != 4); // and out again
  }

  @Test
  public void fruitComesAfterFiveSecondsScoresByLevelAndExpires() throws Exception {
    newGame();
    keepGhostsHome();
    waitPlaying();
    try {
      set(Level.class, "rnd", new Random() {
        public int nextInt() {
          return 0; // every draw would bring the fruit
        }
      });
      Thread.sleep(300);
      // Even with the draw forced, no fruit appears within 300 ms of PLAYING.
      assertFalse((Boolean) get(game, "bonusActive"));
      // Runs for level indexes 0 and 20; pushing lastBonusSpawn six seconds back lets the fruit
      // come at once.
      for (int level = 0; level <= 20; level += 20) {
        int before = score();
        pause();
        Level.levelIndex = level;
        set(game, "lastBonusSpawn", Long.valueOf(System.currentTimeMillis() - 6000));
        resume();
        waitFor(() -> (Boolean) get(game, "bonusActive"));
        if (level == 0) {
          waitFor(() -> pixel(116 - getInt(game, "viewX"), 140 - getInt(game, "viewY"))
              == 0xE00000); // below the house
        }
        pause();
        // The player is moved onto the fruit: 100 points at level index 0, 1600 at level index 20.
        pac().posX = 100;
        pac().posY = 132;
        resume();
        waitFor(() -> !(Boolean) get(game, "bonusActive"));
        assertEquals(level == 0 ? 100 : 1600, score() - before);
        assertTrue(showsLabel(level == 0 ? "100" : "1600"));
      }
      pause();
      // The fruit is brought again with the player kept away, and bonusExpireTime 0 makes it lapse
      // with no points.
      pac().posX = 140; // against the wall at column 19, row 17, away from the fruit
      set(game, "lastBonusSpawn", Long.valueOf(System.currentTimeMillis() - 6000));
      resume();
      waitFor(() -> (Boolean) get(game, "bonusActive"));
      int before = score();
      set(game, "bonusExpireTime", Long.valueOf(0));
      waitFor(() -> !(Boolean) get(game, "bonusActive"));
      assertEquals(before, score());
    } finally {
      set(Level.class, "rnd", new Random());
    }
  }

  @Test
  public void extraLivesAtFiveThousandThenTenThousand() throws Exception {
    newGame();
    keepGhostsHome();
    set(game, "score", Integer.valueOf(4995));
    waitPlaying();
    waitFor(() -> score() == 5005);
    assertEquals(4, lives());
    pause();
    set(game, "score", Integer.valueOf(9995));
    resume();
    waitFor(() -> score() == 10005);
    assertEquals(5, lives());
  }

  @Test
  public void touchingAGhostCostsALifeAndTheLastOneEndsTheGame() throws Exception {
    newGame();
    keepGhostsHome();
    waitPlaying();
    // One dot first, so the checks after the death show the score and dot count survive it.
    waitFor(() -> score() == 10);
    touchGhost(0);
    waitFor(() -> state() == DYING);
    Set<Integer> seen = new HashSet<Integer>();
    // World position minus the view offset, plus 8 on each axis; every colour seen there is kept
    // until READY returns.
    int x = pac().posX - getInt(game, "viewX") + 8, y = pac().posY - getInt(game, "viewY") + 8;
    waitFor(() -> {
      seen.add(Integer.valueOf(pixel(x, y)));
      return state() == READY;
    });
    for (int frame = 9; frame <= 12; frame++) {
      // Frame f from 9 to 12 has green 160 - 30 * (f - 9): frame 9 gives 0xFFA040, frame 12 gives
      // 0xFF4640.
      assertTrue("death frame " + frame, seen.contains(Integer.valueOf(0xFF0040 | (160 - 30 * (frame - 9)) << 8)));
    }
    assertEquals(2, lives());
    assertEquals(10, score());
    assertEquals(243, Level.dotCount);
    keepGhostsHome();
    set(game, "lives", Integer.valueOf(1));
    set(game, "score", Integer.valueOf(1234));
    waitPlaying();
    touchGhost(0);
    waitFor(() -> state() == GAME_OVER);
    long start = System.currentTimeMillis();
    waitFor(() -> Handset.current() instanceof ScoresScreen);
    // At least 1.9 s pass between GAME_OVER and the scores screen.
    assertTrue(System.currentTimeMillis() - start >= 1900);
    assertEquals(glyph(1, 4), pixel(100, 68)); // 1234, the last digit right of centre
  }

  @Test
  public void clearingALevelBringsTheNextWithItsTablesAndAFullMaze() throws Exception {
    newGame();
    keepGhostsHome();
    // Level index 8 with one dot left: eating it clears the level and the game moves to level
    // index 9.
    Level.levelIndex = 8;
    Level.dotCount = 1;
    waitPlaying();
    waitFor(() -> state() == RESET);
    long cleared = System.currentTimeMillis();
    waitFor(() -> state() == READY);
    // At least 450 ms pass in RESET before the next READY.
    assertTrue(System.currentTimeMillis() - cleared >= 450);
    assertEquals(9, Level.levelIndex);
    assertEquals(244, Level.dotCount);
    // Cell (15, 23) holds a dot again, and the maze image at its centre is drawn in 0x806040.
    assertEquals(1, Level.getCell(15, 23));
    assertEquals(0x806040, levelPixel(15 * 8 + 4, 23 * 8 + 4));
    assertEquals(60, Level.speedUpDotCount);
    assertEquals(5, Level.bonusIndex);
    assertEquals(20000, Level.frightTime);
    assertEquals(18, Level.stepDelay);
    assertEquals(18L, ((Long) get(game, "levelTime")).longValue());
    // "Level 10": a one-cell gap between the word and the number
    waitFor(() -> pixel(115, 88) == glyph(2, 0));
    assertEquals(glyph(2, 1), pixel(105, 88));
    // x 97 falls in the gap, so the screen shows the maze pixel there, offset by the view (24,
    // 53).
    assertEquals(levelPixel(97 + 24, 88 + 53), pixel(97, 88));
  }

  @Test
  public void f2PausesAndResumes() throws Exception {
    newGame();
    keepGhostsHome();
    waitPlaying();
    pause();
    assertEquals(0x00C000, pixel(170, 200)); // play icon
    boolean red = false;
    for (int x = 60; x < 120; x++) {
      // A pixel counts as red when its red byte is over 128 and green and blue are both 0; one
      // such pixel on row 102 between x 60 and 119 is enough.
      red |= pixel(x, 102) >> 16 > 128 && (pixel(x, 102) & 0xFFFF) == 0;
    }
    assertTrue("PAUSE", red);
    int x = pac().posX;
    Thread.sleep(100);
    assertEquals(x, pac().posX);
    resume();
    assertEquals(PLAYING, state());
    // pauseApp then startApp must leave the same GameScreen current and running, which the
    // changing x below confirms.
    PacMIDlet.instance.pauseApp(); // the window minimised and restored: the game goes on
    PacMIDlet.instance.startApp();
    assertSame(game, get(PacMIDlet.screenManager, "current"));
    waitFor(() -> pac().posX != x);
    waitFor(() -> pixel(170, 200) == 0xC0C000); // pause icon
  }

  @Test
  public void f1LeavesTheGameAndEndsItsThread() throws Exception {
    newGame();
    waitPlaying();
    // The thread is read before F1, while game still holds the running screen.
    Thread thread = (Thread) get(game, "gameThread");
    Handset.press("SOFT1");
    waitFor(() -> Handset.current() instanceof ScoresScreen);
    thread.join(1000);
    assertFalse(thread.isAlive());
  }
}
