package pacman.ghost;

import pacman.Direction;
import pacman.Ghost;
import pacman.Level;

/**
 * Base class of all ghost strategies. Each strategy applies a different logic
 * to select the direction that the ghost takes next. Decisions are made
 * initially using the strategy's logic. If no decision was made, the ghost
 * index's priority is evaluated next.
 */
public abstract class GhostStrategy {

    public static final int TYPE_HOUSE_EXIT = 0;
    public static final int TYPE_AMBUSH = 1;
    public static final int TYPE_CHASE = 2;
    public static final int TYPE_RANDOM = 3;
    public static final int TYPE_FRIGHTENED = 4;
    public static final int TYPE_OFFSET = 5;
    /**
     * These instances are shared by every ghost, so the fields below only hold the state of the
     * ghost currently being decided.
     */
    public static final GhostStrategy HOUSE_EXIT_STRATEGY = new HouseExitStrategy(TYPE_HOUSE_EXIT);
    public static final GhostStrategy AMBUSH_STRATEGY = new AmbushStrategy(TYPE_AMBUSH);
    public static final GhostStrategy CHASE_STRATEGY = new ChaseStrategy(TYPE_CHASE);
    public static final GhostStrategy RANDOM_STRATEGY = new RandomStrategy(TYPE_RANDOM);
    public static final GhostStrategy FRIGHTENED_STRATEGY = new FrightenedStrategy(TYPE_FRIGHTENED);
    public static final GhostStrategy OFFSET_STRATEGY = new OffsetStrategy(TYPE_OFFSET);
    public int typeId;
    protected Ghost ghost;
    protected int pixelX;
    protected int pixelY;
    protected int tileX;
    protected int tileY;
    protected int targetTileX;
    protected int targetTileY;
    protected int chosenDirection;
    protected boolean decided;

    protected GhostStrategy(int id) {
        typeId = id;
    }

    /**
     * Returns the direction that the ghost takes next. The next direction is chosen as follows:
     * <ol>
     *     <li>If the ghost is not aligned to a tile or lies outside the horizontal
     *     bounds, the fallback decision is used</li>
     *     <li>Otherwise, evaluate the strategy's own logic</li>
     *     <li>If no direction was valid, a decision is made based on the ghost's
     *     priority order of directions:
     *     <ul>
     *         <li>Index 0: Up, right, down, left</li>
     *         <li>Index 1: Left, down, right, up</li>
     *         <li>Index 2: Right, up, left, down</li>
     *         <li>Index 3: Down, left, up, right</li>
     *     </ul>
     *     </li>
     * </ol>
     *
     * @param actor   Current ghost
     * @param px      Current X position
     * @param py      Current Y position
     * @param tx      Target X position
     * @param ty      Target Y position
     * @return Direction to move the ghost
     */
    public int chooseDirection(Ghost actor, int px, int py, int tx, int ty) {
        // Set all decision information
        ghost = actor;
        // Every field is rewritten before any decision because one instance serves all ghosts; a
        // leftover decided flag would skip every try.
        pixelX = px;
        pixelY = py;
        // Tiles are 8 pixels wide. Pixel 108 lies in tile 13 and is not aligned, since 108 % 8 =
        // 4.
        tileX = pixelX / Level.CELL_SIZE;
        tileY = pixelY / Level.CELL_SIZE;
        targetTileX = tx / Level.CELL_SIZE;
        targetTileY = ty / Level.CELL_SIZE;
        // Starting from the current direction means the ghost keeps it when no try succeeds.
        chosenDirection = ghost.direction;
        decided = false;
        // Not aligned to a tile or outside the horizontal bounds
        if (pixelX % Level.CELL_SIZE != 0 || pixelY % Level.CELL_SIZE != 0
          || pixelX <= 0 || pixelX >= Level.SCREEN_WIDTH) {
            // Only the fallback runs off-grid or at the horizontal edges. Whenever the tries run,
            // tileX is between 1 and 27 (pixel 224 would be tile 28).
            decideFallback();
        } else {
            // First, decide based on the strategy type of the ghost
            decideMove();
            // Second, decide based on the priority
            if (!decided) {
                // Runs only when the strategy found no open direction. An index outside 0 to 3
                // keeps the current direction.
                applyPriority();
            }
        }
        // Final decision
        return chosenDirection;
    }

    /**
     * Method for deciding the direction the ghost should take next.
     * This method is dependent on the strategy type.
     */
    protected abstract void decideMove();

    /**
     * Decides the next move when the ghost is not aligned to a tile or lies
     * outside the horizontal bounds.
     */
    protected abstract void decideFallback();

    /**
     * Applies the priority in which directions are tested if an initial decision
     * for direction could not be made.
     */
    private void applyPriority() {
        // Each try does nothing once decided, so the first open direction in the list wins.
        switch (ghost.ghostIndex) {
            case 0:
                tryUp();
                tryRight();
                tryDown();
                tryLeft();
                break;
            case 1:
                tryLeft();
                tryDown();
                tryRight();
                tryUp();
                break;
            case 2:
                tryRight();
                tryUp();
                tryLeft();
                tryDown();
                break;
            case 3:
                tryDown();
                tryLeft();
                tryUp();
                tryRight();
                break;
        }
    }

    /**
     * Tries right if the target lies at a greater X tile, otherwise left.
     */
    protected void chooseHorizontal() {
        // Does nothing after a decision, so the calling order of these helpers sets their
        // precedence.
        if (!decided) {
            if (tileX < targetTileX) {
                tryRight();
            } else {
                tryLeft();
            }
        }
    }

    /**
     * Tries down if the target lies at a greater Y tile, otherwise up.
     */
    protected void chooseVertical() {
        if (!decided) {
            if (tileY < targetTileY) {
                tryDown();
            } else {
                tryUp();
            }
        }
    }

    /**
     * Tries right if the target lies at a smaller X tile, otherwise left.
     */
    protected void chooseHorizontalReversed() {
        if (!decided) {
            if (tileX > targetTileX) {
                tryRight();
            } else {
                tryLeft();
            }
        }
    }

    /**
     * Tries down if the target lies at a smaller Y tile, otherwise up.
     */
    protected void chooseVerticalReversed() {
        if (!decided) {
            if (tileY > targetTileY) {
                tryDown();
            } else {
                tryUp();
            }
        }
    }

    /**
     * If not already decided, chooses right (direction 1, towards the next X tile)
     * when the previous direction was not 3 (ignored in mode 4) and the cell
     * value is below 3, or below 4 in modes 3 and 4.
     */
    protected void tryRight() {
        // Reversing is refused: right is skipped right after moving left (3), except in mode 4.
        if (decided || (ghost.previousDirection == Direction.DIR_LEFT
          && ghost.mode != Ghost.MODE_HOME)) {
            return;
        }
        // At tileX 27 the cell beyond is not read and counts as 0, which always passes.
        int tile = tileX >= 27 ? 0 : Level.getCell(tileX + 1, tileY);
        int evaluateAgainst = 0;
        // Modes 3 and 4 raise the limit from 3 to 4, so cell value 3 passes only in those modes.
        if (ghost.mode == Ghost.MODE_EYES || ghost.mode == Ghost.MODE_HOME) {
            evaluateAgainst = 1;
        }
        if (tile < 3 + evaluateAgainst) {
            chosenDirection = Direction.DIR_RIGHT;
            decided = true;
        }
    }

    /**
     * If not already decided, chooses up (direction 0, towards the previous
     * Y tile) when the previous direction was not 2 (ignored in mode 4) and the
     * cell value is below 3, or below 4 in modes 3 and 4.
     */
    protected void tryUp() {
        // Up is refused right after moving down (2), except in mode 4.
        if (decided || (ghost.previousDirection == Direction.DIR_DOWN
          && ghost.mode != Ghost.MODE_HOME)) {
            return;
        }
        int tile = Level.getCell(tileX, tileY - 1);
        int evaluateAgainst = 0;
        if (ghost.mode == Ghost.MODE_EYES || ghost.mode == Ghost.MODE_HOME) {
            evaluateAgainst = 1;
        }
        if (tile < 3 + evaluateAgainst) {
            chosenDirection = Direction.DIR_UP;
            decided = true;
        }
    }

    /**
     * If not already decided, chooses left (direction 3, towards the previous
     * X tile) when the previous direction was not 1 (ignored in mode 4) and the
     * cell value is below 3, or below 4 in modes 3 and 4.
     */
    protected void tryLeft() {
        // Left is refused right after moving right (1), except in mode 4.
        if (decided || (ghost.previousDirection == Direction.DIR_RIGHT
          && ghost.mode != Ghost.MODE_HOME)) {
            return;
        }
        int tile = tileX < 0 ? 0 : Level.getCell(tileX - 1, tileY);
        int evaluateAgainst = 0;
        if (ghost.mode == Ghost.MODE_EYES || ghost.mode == Ghost.MODE_HOME) {
            evaluateAgainst = 1;
        }
        if (tile < 3 + evaluateAgainst) {
            chosenDirection = Direction.DIR_LEFT;
            decided = true;
        }
    }

    /**
     * If not already decided, chooses down (direction 2, towards the next
     * Y tile) when the previous direction was not 0 (ignored in mode 4) and the
     * cell value is below 3, or below 4 in modes 3 and 4.
     */
    protected void tryDown() {
        // Down is refused right after moving up (0), except in mode 4.
        if (decided || (ghost.previousDirection == Direction.DIR_UP
          && ghost.mode != Ghost.MODE_HOME)) {
            return;
        }
        int tile = Level.getCell(tileX, tileY + 1);
        int evaluateAgainst = 0;
        if (ghost.mode == Ghost.MODE_EYES || ghost.mode == Ghost.MODE_HOME) {
            evaluateAgainst = 1;
        }
        if (tile < 3 + evaluateAgainst) {
            chosenDirection = Direction.DIR_DOWN;
            decided = true;
        }
    }

    /**
     * Only typeId is compared, so any two strategies with the same type id are equal.
     */
    public boolean equals(Object object) {
        return object != null
          && object instanceof GhostStrategy
          && ((GhostStrategy) object).typeId == typeId;
    }
}
