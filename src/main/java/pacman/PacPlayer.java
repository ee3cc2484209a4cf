/*
 * Moves the player one pixel per call through the maze held by Level, steering from the canvas key
 * states. A pressed direction is buffered in nextDirection until a grid-aligned cell lets it turn,
 * while reversals apply at once. At aligned cells it also eats dots, updating Level and leaving
 * the tile code in tileType for GameScreen to score and clear.
 */
package pacman;

import com.telrivia.fullscreen.game.GAMECANVAS;

import javax.microedition.lcdui.Graphics;

public class PacPlayer {

  private GAMECANVAS canvas;

  /**
   * Image column sequences per direction, indexed by frame 0 to 3.
   */
  private static final int[] framesRight = { 1, 2, 1, 0 };

  private static final int[] framesLeft = { 5, 6, 5, 0 };

  private static final int[] framesUp = { 7, 8, 7, 0 };

  private static final int[] framesDown = { 3, 4, 3, 0 };

  private int[] currentFrames;

  private int nextDirection;

  private int direction;

  private int tick;

  public int frame;

  public int tileType;

  public boolean visible;

  public int posX, posY;

  public PacPlayer(GAMECANVAS canvas) {
    this.canvas = canvas;
    reset();
  }

  public final void reset() {
    visible = true;
    currentFrames = framesRight;
    posX = 104;
    posY = 180;
    frame = 0;
    nextDirection = Direction.DIR_RIGHT;
    setDirection(Direction.DIR_RIGHT);
    tileType = 0;
    tick = 0;
  }

  public final void draw(Graphics g, int vx, int vy) {
    if (visible) {
      g.drawRegion(Images.pacmanImage, currentFrames[frame] * 16, 0, 16, 16, 0,
          posX - vx, posY - vy, Graphics.TOP | Graphics.LEFT);
    }
  }

  // Directions: 0 = up, 1 = right, 2 = down, 3 = left
  public final void setDirection(int dir) {
    direction = dir;
    switch (direction) {
    case Direction.DIR_UP:
      currentFrames = framesUp;
      break;
    case Direction.DIR_RIGHT:
      currentFrames = framesRight;
      break;
    case Direction.DIR_DOWN:
      currentFrames = framesDown;
      break;
    case Direction.DIR_LEFT:
      currentFrames = framesLeft;
      break;
    }
  }

  public final boolean update() {
    boolean turned = false;
    boolean doDeplace = true;
    int tx, ty;
    int keyStates = canvas.getKeyStates();
    // Left wins over right, up and down; with no key held the last choice stays buffered.
    if ((keyStates & GAMECANVAS.LEFT_PRESSED) != 0) {
      nextDirection = Direction.DIR_LEFT;
    } else {
      if ((keyStates & GAMECANVAS.RIGHT_PRESSED) != 0) {
        nextDirection = Direction.DIR_RIGHT;
      } else {
        if ((keyStates & GAMECANVAS.UP_PRESSED) != 0) {
          nextDirection = Direction.DIR_UP;
        } else {
          if ((keyStates & GAMECANVAS.DOWN_PRESSED) != 0) {
            nextDirection = Direction.DIR_DOWN;
          }
        }
      }
    }

    // The mouth animates on every second call.
    if ((tick & 1) == 0) {
      frame = (frame + 1) & 3;
    }

    // A reversal needs no grid alignment.
    if (Direction.isOpposite(nextDirection, direction)) {
      setDirection(nextDirection);
    }

    tx = posX + 4;
    ty = posY + 4;

    // Decisions are only taken when aligned on the 8 pixel grid
    if ((tx % Level.CELL_SIZE == 0) && (ty % Level.CELL_SIZE == 0) && (tx >= 0)
        && (tx < Level.SCREEN_WIDTH)) {
      tx /= Level.CELL_SIZE;
      ty /= Level.CELL_SIZE;
      tileType = Level.getCell(tx, ty);
      // Eating a dot costs this call's step.
      if ((tileType == 1) || (tileType == 2)) {
        Level.clearCell(tx, ty);
        --Level.dotCount;
        doDeplace = false;
      }

      // Neighbor codes below 3 are passable; turned is reported only for a perpendicular turn,
      // which makes GameScreen step again at once.
      if ((nextDirection != direction)
          && (Level.getNeighbor(tx, ty, nextDirection) < 3)) {
        if (!Direction.isOpposite(nextDirection, direction)) {
          turned = true;
        }
        setDirection(nextDirection);
      }

      // Blocked ahead: the player stays put with column index 1 shown.
      if (Level.getNeighbor(tx, ty, direction) > 2) {
        doDeplace = false;
        frame = 1;
      }
    }

    if (doDeplace) {
      switch (direction) {
      case Direction.DIR_RIGHT:
        ++posX;
        // Wraps through the side tunnel: 235 steps to 236 and jumps to -20; leftward, -11 steps to
        // -12 and jumps to 228. While posX + 4 lies outside 0 to Level.SCREEN_WIDTH, no turns or
        // eating happen.
        if (posX >= 236) {
          posX = -20;
        }
        break;
      case Direction.DIR_LEFT:
        --posX;
        if (posX <= -12) {
          posX = 228;
        }
        break;
      case Direction.DIR_UP:
        --posY;
        break;
      case Direction.DIR_DOWN:
        ++posY;
        break;
      }
    }

    ++tick;
    return turned;
  }

}
