package pacman.ghost;

import pacman.Direction;

/**
 * Strategy assigned to ghosts during fright mode. The previous direction is
 * reset to 2, then left is tried before right when facing left, otherwise right
 * before left.
 */
public class FrightenedStrategy extends GhostStrategy {

    protected FrightenedStrategy(int id) {
        super(id);
    }

    /**
     * Prioritises either left, right. Or right, left depending on direction.
     */
    public void decideMove() {
        // This change persists on the ghost. Outside mode 4 it blocks up and unblocks right, down
        // and left.
        ghost.previousDirection = Direction.DIR_DOWN;
        if (ghost.direction == Direction.DIR_LEFT) {
            tryLeft();
            tryRight();
        } else {
            tryRight();
            tryLeft();
        }
    }

    public void decideFallback() {}
}
