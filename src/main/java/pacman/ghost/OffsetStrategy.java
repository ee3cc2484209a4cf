package pacman.ghost;

/**
 * Strategy that steers each ghost towards its own fixed position instead of
 * the given target.
 */
public class OffsetStrategy extends GhostStrategy {

    /**
     * Offset X coordinates of each ghost index.
     */
    private static final int[] X_OFFSETS = {2, 2, 221, 221};
    /**
     * Offset Y coordinates of each ghost index.
     */
    private static final int[] Y_OFFSETS = {245, 2, 245, 2};

    protected OffsetStrategy(int id) {
        super(id);
    }

    /**
     * Tries right when below the X offset, otherwise left; then down when below
     * the Y offset, otherwise up.
     */
    public void decideMove() {
        // ghostIndex must be 0 to 3, or the array lookups throw.
        int index = ghost.ghostIndex;
        // Offsets are compared with tile coordinates: tile 5 against offset 2 gives diffX 3, so
        // left is tried.
        int diffX = tileX - X_OFFSETS[index];
        int diffY = tileY - Y_OFFSETS[index];
        if (diffX < 0) {
            tryRight();
        } else {
            tryLeft();
        }
        if (diffY < 0) {
            tryDown();
        } else {
            tryUp();
        }
    }

    public void decideFallback() {}
}
