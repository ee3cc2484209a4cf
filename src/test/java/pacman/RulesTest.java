/*
 * Checks single rules by calling game classes directly, with the MIDlet running and no game
 * started. Level keeps its grid, counters and tables in static fields that tests change, so each
 * test begins from level index 0 freshly loaded. Ghosts and the player are built outside any
 * GameScreen and stepped by hand with move and update, and timers are forced by writing their
 * private fields through Handset, so results do not wait on the clock.
 */
package pacman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static pacman.Handset.get;
import static pacman.Handset.glyph;
import static pacman.Handset.set;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.telrivia.fullscreen.game.GAMECANVAS;

import pacman.ghost.GhostStrategy;

/** The rules the game rests on, with the MIDlet started and no game running. */
public class RulesTest {

  @BeforeClass
  public static void startMidlet() throws Exception {
    Handset.start();
  }

  @Before
  public void loadFirstLevel() {
    Level.levelIndex = 0;
    Level.loadLevel();
  }

  @Test
  public void gamecanvasTranslatesMotorolaCodesAndMapsGameActions() {
    final List<Integer> seen = new ArrayList<Integer>();
    // The anonymous subclass records whatever code each KEY callback receives after GAMECANVAS has
    // translated it.
    GAMECANVAS canvas = new GAMECANVAS(false) {
      public void KEYPRESSED(int keyCode) {
        seen.add(Integer.valueOf(keyCode));
      }

      public void KEYRELEASED(int keyCode) {
        seen.add(Integer.valueOf(keyCode));
      }

      public void KEYREPEATED(int keyCode) {
        seen.add(Integer.valueOf(keyCode));
      }
    };
    // Each code and its positive twin arrive as the same value: -22 and 22 give -7, -21 and 21
    // give -6, -1 and 1 give -1; -3, -7 and 50 pass unchanged, and release and repeat translate
    // alike.
    int[] codes = { -22, 22, -21, 21, -20, 20, -6, 6, -5, 5, -2, 2, -1, 1, -3, -7, 50 };
    for (int code : codes) {
      canvas.keyPressed(code);
    }
    canvas.keyReleased(-21);
    canvas.keyRepeated(-22);
    assertEquals(Arrays.asList(-7, -7, -6, -6, -5, -5, -2, -2, -4, -4, -3, -3, -1, -1, -3, -7, 50,
        -6, -7), seen);

    // Number keys and codes -1 to -5 map to the four directions and FIRE; -6, -21 and KEY_NUM1 map
    // to no action, 0.
    int[][] actions = { { Canvas.KEY_NUM2, Canvas.UP }, { -1, Canvas.UP },
        { Canvas.KEY_NUM8, Canvas.DOWN }, { -2, Canvas.DOWN }, { Canvas.KEY_NUM4, Canvas.LEFT },
        { -3, Canvas.LEFT }, { Canvas.KEY_NUM6, Canvas.RIGHT }, { -4, Canvas.RIGHT },
        { Canvas.KEY_NUM5, Canvas.FIRE }, { -5, Canvas.FIRE }, { -6, 0 }, { -21, 0 },
        { Canvas.KEY_NUM1, 0 } };
    for (int[] action : actions) {
      assertEquals("key " + action[0], action[1], canvas.getGameAction(action[0]));
    }
    assertEquals(176, canvas.getWidth());
    assertEquals(205, canvas.getHeight());
  }

  @Test
  public void directionOpposites() {
    assertTrue(Direction.isOpposite(Direction.DIR_UP, Direction.DIR_DOWN));
    assertTrue(Direction.isOpposite(Direction.DIR_LEFT, Direction.DIR_RIGHT));
    assertFalse(Direction.isOpposite(Direction.DIR_UP, Direction.DIR_LEFT));
    assertFalse(Direction.isOpposite(Direction.DIR_RIGHT, Direction.DIR_RIGHT));
    assertEquals(Direction.DIR_DOWN, Direction.opposite(Direction.DIR_UP));
    assertEquals(Direction.DIR_RIGHT, Direction.opposite(Direction.DIR_LEFT));
  }

  @Test
  public void levelNeighboursOffTheGridClearedCellsAndTablesPastTheirEnds() {
    // A step off the grid, sideways on row 14 or past the top and bottom rows, reads as 0.
    assertEquals(0, Level.getNeighbor(0, 14, Direction.DIR_LEFT)); // tunnel
    assertEquals(0, Level.getNeighbor(27, 14, Direction.DIR_RIGHT));
    assertEquals(0, Level.getNeighbor(1, 0, Direction.DIR_UP));
    assertEquals(0, Level.getNeighbor(1, 30, Direction.DIR_DOWN));
    assertEquals(4, Level.getNeighbor(1, 1, Direction.DIR_UP));
    assertEquals(2, Level.getNeighbor(1, 2, Direction.DIR_DOWN)); // big dot at (1, 3)
    assertEquals(3, Level.getCell(13, 12)); // door

    // Clearing (1, 3) empties both the cell and the maze image at its centre, (1 * 8 + 4, 3 * 8 +
    // 4) = (12, 28).
    Level.clearCell(1, 3);
    assertEquals(0, Level.getCell(1, 3));
    int[] rgb = new int[1];
    Level.levelImage.getRGB(rgb, 0, 1, 12, 28, 1, 1);
    assertEquals(0, rgb[0] & 0xFFFFFF);

    Level.levelIndex = 7;
    Level.loadLevel();
    assertEquals(2, Level.getCell(1, 3)); // redrawn full
    assertEquals(244, Level.dotCount);
    // Order is speedUpDotCount, bonusIndex, frightTime, stepDelay; level index 18 gives a
    // frightTime of 0.
    assertArrayEquals(new int[] { 50, 4, 5000, 20 }, tables());
    Level.levelIndex = 18;
    Level.loadLevel();
    assertArrayEquals(new int[] { 60, 7, 0, 18 }, tables());
  }

  private static int[] tables() {
    return new int[] { Level.speedUpDotCount, Level.bonusIndex, Level.frightTime, Level.stepDelay };
  }

  private static Ghost ghost(int index) {
    // A new ghost of the given index, following a PacPlayer with no screen, respawned before use.
    Ghost ghost = new Ghost(new PacPlayer(null), index);
    ghost.respawn();
    return ghost;
  }

  @Test
  public void strategiesFallBackOffTheGridKeepEachGhostsPriorityAndRefuseReversals()
      throws Exception {
    Ghost ghost = ghost(0);
    ghost.mode = 5;
    ghost.direction = Direction.DIR_DOWN;
    assertEquals(Direction.DIR_DOWN,
        GhostStrategy.OFFSET_STRATEGY.chooseDirection(ghost, 105, 88, 0, 0)); // off the grid
    assertEquals(Direction.DIR_DOWN,
        GhostStrategy.OFFSET_STRATEGY.chooseDirection(ghost, 0, 112, 0, 0)); // tunnel edge
    // The house-exit strategy turns DOWN at (108, 88) and LEFT at (108, 112), and leaves the ghost
    // in mode 4.
    assertEquals(Direction.DIR_DOWN,
        GhostStrategy.HOUSE_EXIT_STRATEGY.chooseDirection(ghost, 108, 88, 0, 0));
    assertEquals(Direction.DIR_LEFT,
        GhostStrategy.HOUSE_EXIT_STRATEGY.chooseDirection(ghost, 108, 112, 0, 0));
    assertEquals(4, ghost.mode); // home

    // Top-left corner (1, 1), open right and down; the chase finds nothing toward itself.
    int[] expected = { Direction.DIR_RIGHT, Direction.DIR_DOWN, Direction.DIR_RIGHT,
        Direction.DIR_DOWN };
    // With no better move, ghosts 0 and 2 pick RIGHT and ghosts 1 and 3 pick DOWN.
    for (int i = 0; i < 4; i++) {
      Ghost g = ghost(i);
      g.mode = 0;
      g.previousDirection = Direction.DIR_RIGHT;
      assertEquals("ghost " + i, expected[i],
          GhostStrategy.CHASE_STRATEGY.chooseDirection(g, 8, 8, 8, 8));
    }
    ghost.mode = 0;
    // With previousDirection LEFT, RIGHT would reverse and is refused, so DOWN is taken; in mode 4
    // the same call returns RIGHT.
    ghost.previousDirection = Direction.DIR_LEFT; // right would reverse
    assertEquals(Direction.DIR_DOWN, GhostStrategy.CHASE_STRATEGY.chooseDirection(ghost, 8, 8, 8, 8));
    ghost.mode = 4; // at home a ghost may reverse
    assertEquals(Direction.DIR_RIGHT,
        GhostStrategy.CHASE_STRATEGY.chooseDirection(ghost, 8, 8, 8, 8));
  }

  @Test
  public void theHouseDoorLetsOnlyEyesAndHomeGhostsThrough() {
    // (104, 88) is column 13, row 11, and the target (104, 160) lies below the door.
    Ghost ghost = ghost(2); // chases downward first; above the door at (13, 11)
    int[] modes = { 0, 2, 3, 4, 5 };
    int[] expected = { Direction.DIR_LEFT, Direction.DIR_LEFT, Direction.DIR_DOWN,
        Direction.DIR_DOWN, Direction.DIR_LEFT };
    for (int i = 0; i < modes.length; i++) {
      ghost.mode = modes[i];
      ghost.previousDirection = Direction.DIR_LEFT;
      assertEquals("mode " + modes[i], expected[i],
          GhostStrategy.CHASE_STRATEGY.chooseDirection(ghost, 104, 88, 104, 160));
    }
  }

  @Test
  public void ghostTimersReleaseSwitchAndEndTheFright() throws Exception {
    Ghost first = ghost(0), last = ghost(3);
    // The first ghost is put back on (104, 108) and moved until it turns UP, which is its release.
    Handset.waitFor(() -> {
      first.pixelX = 104;
      first.pixelY = 108;
      first.move();
      return first.direction == Direction.DIR_UP;
    });
    last.pixelX = 104;
    last.direction = Direction.DIR_LEFT;
    last.move();
    assertEquals(Direction.DIR_LEFT, last.direction); // released one by one
    last.setMode(2); // frightened in the house, it waits there again when the fright ends
    set(last, "frightenedEndTime", Long.valueOf(0));
    last.move();
    assertEquals(4, last.mode);

    Ghost ghost = ghost(2);
    ghost.pixelX = 104; // exit column, x + 4 = 108
    ghost.direction = Direction.DIR_LEFT;
    ghost.move();
    assertEquals(Direction.DIR_LEFT, ghost.direction); // not yet released
    set(ghost, "houseReleaseTime", Long.valueOf(0));
    ghost.pixelX = 104;
    ghost.move();
    assertEquals(Direction.DIR_UP, ghost.direction);
    ghost.pixelY = 84; // out of the door
    ghost.move();
    assertEquals(5, ghost.mode); // scatter first
    assertEquals(Direction.DIR_LEFT, ghost.direction);

    ghost.pixelX = 101; // off the grid on row 11, so the reversal stands
    set(ghost, "modeEndTime", Long.valueOf(0));
    ghost.move();
    assertEquals(0, ghost.mode); // chase
    assertEquals(Direction.DIR_RIGHT, ghost.direction);
    set(ghost, "modeEndTime", Long.valueOf(0));
    ghost.move();
    assertEquals(5, ghost.mode);
    assertEquals(Direction.DIR_LEFT, ghost.direction);

    set(ghost, "modeEndTime", Long.valueOf(System.currentTimeMillis() + 5000));
    // Five seconds of scatter remain when the fright starts, and the fright reverses the ghost to
    // RIGHT.
    ghost.setMode(2);
    assertEquals(2, ghost.mode);
    assertEquals(Direction.DIR_RIGHT, ghost.direction);
    ghost.setMode(2); // a second big dot keeps the scatter time saved by the first
    set(ghost, "frightenedEndTime", Long.valueOf(System.currentTimeMillis() + 500));
    ghost.move();
    assertTrue((Boolean) get(ghost, "flashing"));
    set(ghost, "frightenedEndTime", Long.valueOf(0));
    ghost.move();
    assertEquals(5, ghost.mode); // resumes scatter with the time it had left
    // Between 4 and 5 s of scatter remain, so the five seconds left at the first fright were kept
    // through it.
    long left = ((Long) get(ghost, "modeEndTime")).longValue() - System.currentTimeMillis();
    assertTrue("left " + left, left > 4000 && left <= 5000);

    ghost.setMode(2); // frightened, eaten, home, released: scatter goes on with its time
    ghost.setMode(3);
    ghost.setMode(4);
    set(ghost, "houseReleaseTime", Long.valueOf(0));
    ghost.pixelX = 104;
    ghost.pixelY = 84;
    ghost.move();
    assertEquals(5, ghost.mode);
    left = ((Long) get(ghost, "modeEndTime")).longValue() - System.currentTimeMillis();
    assertTrue("left " + left, left > 4000 && left <= 5000);

    // With frightTime 0, setMode(2) leaves the ghost in mode 5 and only reverses it.
    Level.frightTime = 0; // no fright time: only the reversal
    ghost.setMode(2);
    assertEquals(5, ghost.mode);
    assertEquals(Direction.DIR_RIGHT, ghost.direction);
  }

  @Test
  public void ghostZeroTakesASecondStepWhenFewDotsAreLeft() {
    Ghost ghost = ghost(0);
    ghost.setMode(0);
    // One dot above speedUpDotCount, move reports no second step; at speedUpDotCount it reports
    // one.
    Level.dotCount = Level.speedUpDotCount + 1;
    assertFalse(ghost.move());
    ghost = ghost(0);
    ghost.setMode(0);
    Level.dotCount = Level.speedUpDotCount;
    assertTrue(ghost.move());
  }

  @Test
  public void screenManagerKeepsTheScreenForAnUnknownIdAndAlertsOnAnError() throws Exception {
    Display display = Display.getDisplay(PacMIDlet.instance);
    ScreenManager manager = new ScreenManager(display);
    ScoresScreen scores = new ScoresScreen();
    manager.register(scores, "scores");
    manager.register(new ScoresScreen() {
      public void start(Object param) {
        throw new IllegalStateException("broken");
      }
    }, "broken");
    manager.show("scores", null);
    Handset.waitFor(() -> Handset.current() == scores);
    // An unregistered id changes nothing; the 50 ms sleep gives a wrong switch time to show.
    manager.show("unknown", null);
    Thread.sleep(50);
    assertSame(scores, Handset.current());
    manager.show("broken", null);
    Handset.waitFor(() -> Handset.current() instanceof Alert);
    // The Alert text is the exception class name, a dash and its message.
    assertEquals("java.lang.IllegalStateException - broken",
        ((Alert) Handset.current()).getString());
  }

  private static PacPlayer pacman(int posX, int posY, int direction) throws Exception {
    PacPlayer pacman = new PacPlayer(new ScoresScreen());
    pacman.posX = posX;
    pacman.posY = posY;
    pacman.setDirection(direction);
    set(pacman, "nextDirection", Integer.valueOf(direction));
    return pacman;
  }

  @Test
  public void pacmanEatsAtTheCostOfAStepStopsAtWallsAndWrapsThroughTheTunnel()
      throws Exception {
    PacPlayer pacman = pacman(52, 180, Direction.DIR_LEFT); // dot at (7, 23)
    // Eating takes this update: x stays 52 and update returns false, while the dot goes and
    // dotCount drops to 243; the next update moves to 51.
    assertFalse(pacman.update());
    assertEquals(52, pacman.posX);
    assertEquals(1, pacman.tileType);
    assertEquals(0, Level.getCell(7, 23));
    assertEquals(243, Level.dotCount);
    pacman.update();
    assertEquals(51, pacman.posX);

    // (6, 23) is cleared so the run to the wall at x 44 eats nothing; stopped there, x stays and
    // frame is 1.
    Level.clearCell(6, 23);
    pacman = pacman(44, 180, Direction.DIR_LEFT); // wall at (5, 23)
    pacman.update();
    assertEquals(44, pacman.posX);
    assertEquals(1, pacman.frame);

    // From 235 a step right wraps x to -20; from -11 a step left wraps to 228.
    pacman = pacman(235, 108, Direction.DIR_RIGHT);
    pacman.update();
    assertEquals(-20, pacman.posX);
    pacman = pacman(-11, 108, Direction.DIR_LEFT);
    pacman.update();
    assertEquals(228, pacman.posX);
  }

  @Test
  public void anExtraLifeComesStrictlyOverTheThresholdOnceACall() throws Exception {
    GameScreen game = new GameScreen();
    set(game, "lives", Integer.valueOf(3));
    set(game, "nextExtraLife", Integer.valueOf(5000));
    Method addScore = GameScreen.class.getDeclaredMethod("addScore", int.class);
    addScore.setAccessible(true);
    // Points added, then lives expected: 5000 only reaches the mark; 5010 passes it and the mark
    // doubles to 10000; 25010 passes that for one life only, the mark becoming 20000; 25020 passes
    // it, leaving 40000.
    int[][] steps = { { 5000, 3 }, { 10, 4 }, { 20000, 5 }, { 10, 6 } };
    for (int[] step : steps) {
      addScore.invoke(game, Integer.valueOf(step[0]));
      assertEquals(step[1], ((Integer) get(game, "lives")).intValue());
    }
    assertEquals(40000, ((Integer) get(game, "nextExtraLife")).intValue());
  }

  @Test
  public void digitCountAndDrawNumber() {
    // Negative values count as one digit; each power of ten adds a digit, up to 10 for 1000000000.
    int[][] counts = { { -5, 1 }, { 0, 1 }, { 9, 1 }, { 10, 2 }, { 99, 2 }, { 100, 3 },
        { 999, 3 }, { 1000, 4 }, { 9999, 4 }, { 10000, 5 }, { 99999, 5 }, { 100000, 6 },
        { 999999, 6 }, { 1000000, 7 }, { 9999999, 7 }, { 10000000, 8 }, { 99999999, 8 },
        { 100000000, 9 }, { 999999999, 9 }, { 1000000000, 10 } };
    for (int[] count : counts) {
      assertEquals("digits of " + count[0], count[1], ScreenBase.digitCount(count[0]));
    }

    Image image = Image.createImage(40, 22);
    Graphics g = image.getGraphics();
    ScoresScreen screen = new ScoresScreen();
    // 0 in font 0 from the left edge, 120 in font 1 ending at x 40, and 5 in font 2 centred on x
    // 20 above the bottom.
    screen.drawNumber(g, 0, 0, 0, Graphics.LEFT | Graphics.TOP, 0);
    screen.drawNumber(g, 120, 40, 0, Graphics.RIGHT | Graphics.TOP, 1);
    screen.drawNumber(g, 5, 20, 22, Graphics.HCENTER | Graphics.BOTTOM, 2);
    // Row 5 holds the 0 at x 4 and the digits 1, 2, 0 of 120 at x 17, 26 and 35, nine pixels
    // apart.
    int[][] pixels = { { 4, glyph(0, 0) }, { 17, glyph(1, 1) }, { 26, glyph(1, 2) },
        { 35, glyph(1, 0) } };
    int[] rgb = new int[1];
    for (int[] pixel : pixels) {
      image.getRGB(rgb, 0, 1, pixel[0], 5, 1, 1);
      assertEquals("x " + pixel[0], pixel[1], rgb[0] & 0xFFFFFF);
    }
    image.getRGB(rgb, 0, 1, 19, 16, 1, 1);
    assertEquals(glyph(2, 5), rgb[0] & 0xFFFFFF);
  }

  @Test
  public void scoresTableKeepsTheFiveBestHighestFirst() throws Exception {
    ScoresScreen screen = new ScoresScreen();
    // The first five fill the table; 50 is below the lowest and 100 only equals it, so both are
    // refused; 250 beats 100 and slides in above 200.
    int[] entered = { 300, 100, 500, 200, 400, 50, 100, 250 };
    for (int score : entered) {
      screen.start(Integer.valueOf(score));
    }
    screen.start(null);
    assertArrayEquals(new int[] { 500, 400, 300, 250, 200 }, (int[]) get(screen, "scores"));
  }
}
