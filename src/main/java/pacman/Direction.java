package pacman;

/**
 * Direction = abstraction du mouvement sur une grille 2D.
 */
public abstract class Direction {

    // Constantes
    public static final int DIR_UP    = 0;
    public static final int DIR_RIGHT = 1;
    public static final int DIR_DOWN  = 2;
    public static final int DIR_LEFT  = 3;

    /**
     * Va-t-on en sens inverse ? (différence = 2)
     *
     * @param dir1 Direction 1
     * @param dir2 Direction 2
     * @return true si les directions sont opposées, false sinon.
     */
    public static final boolean isOpposite(int dir1, int dir2){
        // Opposite pairs differ by exactly 2: UP and DOWN are 0 and 2, RIGHT and LEFT are 1 and 3.
        int delta = Math.abs(dir1 - dir2);
        return delta == 2;
    }

    /**
     * Trouve la direction opposée à une autre.
     *
     * @param dir Direction reference
     * @return l'oppose à ladite direction
     */
    public static final int opposite(int dir){
        // Valid only for 0 to 3. LEFT (3) gives 1, which is RIGHT.
        return (dir + 2) % 4;
    }
}
