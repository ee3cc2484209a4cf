package pacman.ghost;

/**
 * Strategy assigned to a ghost when it should attempt to chase pac-man.
 */
public class ChaseStrategy extends GhostStrategy {

    protected ChaseStrategy(int id) {
        super(id);
    }

    /**
     * If not already deciding, decides which direction to use:
     * <ul>
     *     <li>Ghost 0: Vertical first if the Y distance exceeds the X distance,
     *     otherwise horizontal first</li>
     *     <li>Ghost 1: Horizontal, then vertical</li>
     *     <li>Ghost 2: Vertical, then horizontal</li>
     *     <li>Ghost 3: Within 6 tiles on both axes, the reversed vertical and
     *     horizontal choices; otherwise vertical, then horizontal</li>
     * </ul>
     */
    public void decideMove() {
        // Each helper stops once decided, so the second call in each case only runs if the first
        // found nothing open.
        switch(ghost.ghostIndex) {
            case 0: {
                // With dx 2 and dy 5 the vertical helper is tried first. Equal distances try
                // horizontal first.
                if (Math.abs(targetTileX - tileX) < Math.abs(targetTileY - tileY)) {
                    chooseVertical();
                    chooseHorizontal();
                } else {
                    chooseHorizontal();
                    chooseVertical();
                }
            } break;
            case 1: {
                chooseHorizontal();
                chooseVertical();
            } break;
            case 2: {
                chooseVertical();
                chooseHorizontal();
            } break;
            case 3: {
                // Both distances must be under 6 tiles. Distances of 5 and 5 use the reversed
                // helpers, but 6 and 0 do not.
                if (Math.abs(tileX - targetTileX) < 6 && Math.abs(tileY - targetTileY) < 6) {
                    chooseVerticalReversed();
                    chooseHorizontalReversed();
                } else {
                    chooseVertical();
                    chooseHorizontal();
                }
            } break;
        }
    }

    public void decideFallback() {}
}
