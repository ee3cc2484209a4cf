package pacman.ghost;

/**
 * Strategy used by a ghost entity to leave the house, steering towards
 * tile (14, 14).
 */
public class HouseExitStrategy extends GhostStrategy {

    protected HouseExitStrategy(int id) {
        super(id);
    }

    /**
     * Prioritisation of ordering:
     * <ol>
     *     <li>x < 14: up, otherwise left</li>
     *     <li>y < 14: right, otherwise down</li>
     *     <li>up</li>
     *     <li>left</li>
     *     <li>right</li>
     *     <li>down</li>
     * </ol>
     */
    public void decideMove() {
        // These are offsets from tile (14, 14). The four trailing tries mean any open direction is
        // taken.
        int normTileX = tileX - 14;
        int normTileY = tileY - 14;
        if (normTileX < 0) {
            tryUp();
        } else {
            tryLeft();
        }
        if (normTileY < 0) {
            tryRight();
        } else {
            tryDown();
        }
        tryUp();
        tryLeft();
        tryRight();
        tryDown();
    }

    /**
     * At pixel (108,88), go right. At pixel (108,112), set the ghost's mode
     * to 4 and go left.
     */
    public void decideFallback() {
        // Pixel 108 is never tile-aligned (108 % 8 = 4), so this runs only as the fallback. At
        // other pixels the current direction is kept.
        if (pixelX == 108) {
            if (pixelY == 88) {
                chosenDirection = 2;
            } else if (pixelY == 112) {
                // Mode 4 lifts the reversal block and lets cell value 3 pass in every try.
                game.setMode(4);
                chosenDirection = 3;
            }
        }
    }
}
