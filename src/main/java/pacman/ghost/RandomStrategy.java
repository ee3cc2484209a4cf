package pacman.ghost;

import pacman.Level;

/**
 * Strategy that defines a ghost having a random direction chosen each time.
 */
public class RandomStrategy extends GhostStrategy {

    protected RandomStrategy(int id) {
        super(id);
    }

    /**
     * Randomly selects a direction (up, down, left, or right) until a valid
     * one has been chosen.
     */
    public void decideMove() {
        // Ends only once one of the tries succeeds. A draw that hits a blocked direction just
        // draws again.
        while (!decided) {
            switch (Level.randomInt(4)) {
                case 0:
                    tryUp();
                    break;
                case 1:
                    tryRight();
                    break;
                case 2:
                    tryDown();
                    break;
                case 3:
                    tryLeft();
                    break;
            }
        }
    }

    public void decideFallback() {}
}
