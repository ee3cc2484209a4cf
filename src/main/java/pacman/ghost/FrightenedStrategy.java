package pacman.ghost;

/**
 * Strategy assigned to ghosts during fright mode. The previous direction is
 * reset to 2, then left is tried before up when facing left, otherwise up
 * before left.
 */
public class FrightenedStrategy extends GhostStrategy {

    protected FrightenedStrategy(int id) {
        super(id);
    }

    /**
     * Prioritises either left, up. Or up, left depending on direction.
     */
    public void decideMove() {
        // This change persists on the ghost. Outside mode 4 it blocks down and unblocks up, left
        // and right.
        game.previousDirection = 2;
        if (game.direction == 3) {
            tryLeft();
            tryUp();
        } else {
            tryUp();
            tryLeft();
        }
    }

    public void decideFallback() {}
}
