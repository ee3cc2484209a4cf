package pacman.ghost;

/**
 * Strategy in which the ghost moves away from its target using the reversed
 * horizontal and vertical choices.
 */
public class AmbushStrategy extends GhostStrategy {

    protected AmbushStrategy(int id) {
        super(id);
    }

    /**
     * If the Y distance to the target exceeds the X distance, the horizontal
     * choice is tried first. Otherwise, the vertical choice is tried first.
     */
    public void decideMove() {
        int diffX = targetTileX - tileX;
        int diffY = targetTileY - tileY;
        // With diffX 1 and diffY 4 the horizontal helper goes first. Equal distances try vertical
        // first.
        if (Math.abs(diffX) < Math.abs(diffY)) {
            chooseHorizontalReversed();
            chooseVerticalReversed();
        } else {
            chooseVerticalReversed();
            chooseHorizontalReversed();
        }
    }

    public void decideFallback() {}
}
