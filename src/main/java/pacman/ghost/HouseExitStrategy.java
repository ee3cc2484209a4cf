package pacman.ghost;

import pacman.Direction;
import pacman.Ghost;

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
     *     <li>x < 14: right, otherwise left</li>
     *     <li>y < 14: down, otherwise up</li>
     *     <li>right</li>
     *     <li>left</li>
     *     <li>down</li>
     *     <li>up</li>
     * </ol>
     */
    public void decideMove() {
        // These are offsets from tile (14, 14). The four trailing tries mean any open direction is
        // taken.
        int normTileX = tileX - 14;
        int normTileY = tileY - 14;
        if (normTileX < 0) {
            tryRight();
        } else {
            tryLeft();
        }
        if (normTileY < 0) {
            tryDown();
        } else {
            tryUp();
        }
        tryRight();
        tryLeft();
        tryDown();
        tryUp();
    }

    /**
     * At pixel (108,88), go down. At pixel (108,112), set the ghost's mode
     * to 4 and go left.
     */
    public void decideFallback() {
        // Pixel 108 is never tile-aligned (108 % 8 = 4), so this runs only as the fallback. At
        // other pixels the current direction is kept.
        if (pixelX == 108) {
            if (pixelY == 88) {
                chosenDirection = Direction.DIR_DOWN;
            } else if (pixelY == 112) {
                // Mode 4 lifts the reversal block and lets cell value 3 pass in every try.
                ghost.setMode(Ghost.MODE_HOME);
                chosenDirection = Direction.DIR_LEFT;
            }
        }
    }
}
