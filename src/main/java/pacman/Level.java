package pacman;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*************** CONSTANTES ET PARAMETRES DES NIVEAUX DU JEU *******************/
/**
 * Les fichiers de niveau contiennent la disposition en tant que tableaux 2D d'octets.
 * Une image du niveau est créée à partir de l'image des cellules.
 */
public abstract class Level{
	/**
	 * Seeded with the clock, so each run gets a different sequence.
	 */
	private static Random rnd = new Random(System.currentTimeMillis());
    // Paramètres réglés en fonction du niveau de jeu.
  //dots left when ghost 0 speeds up
    private static final int[] FS_LEVELS_SPEED_UP_DOTS = {
        20, 30, 40, 40, 40, 50, 50, 50
    };
    //type de bonus en fonction du niveau (bonus == cerise, fraise...)
    private static final int[] FS_LEVELS_BONUS = {
        0, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6
    };
    //fright time by level
    private static final int[] FS_LEVELS_FRIGHT_TIME = {
        10000, 9000, 8000, 7000, 5000, 20000,
        5000, 5000, 3000, 20000, 7000, 3000,
        3000, 4000, 2000, 2000, 0, 3000
    };
    //temps pour chaque animations
    private static final int[] FS_LEVELS_DELAY = {
        25, 25, 24, 24, 23, 22, 21, 20, 19
    };

    // Constantes
    public static final int PACMAN_COL = 14;
    public static final int PACMAN_ROW = 14;
    // Ghosts home.
    public static final int GHOST_HOME_X = 108;
    public static final int GHOST_HOME_Y = 132;
    // Ghosts home portal.
    public static final int GHOST_HOME_COL = 6;
    //taille d'une cellule
    public static final int CELL_SIZE = 8;

    // Grid size.
    public static final int ROWS = 31; // cellules horizontales.
    public static final int COLS = 28; // cellules verticales.
    //taille de l'écran
    public static final int SCREEN_WIDTH = COLS * CELL_SIZE;
    /**
     * 28 x 8 = 224 px wide and 31 x 8 = 248 px high.
     */
    public static final int SCREEN_HEIGHT = ROWS * CELL_SIZE;

    // niveau courant
    public static int levelIndex = 0;

  //image des cellules
    public static Image tileImage;
    
    // image du niveau modifiable pendant le jeu (after each eaten point).
    public static Image levelImage = null;
    public static Graphics levelGraphics = null;

    // Attributes.
    public static int dotCount;
    public static int speedUpDotCount;
    public static int bonusIndex;
    public static int frightTime; // in ms.
    public static int stepDelay; // in ms.

    // données du niveau courant.
    private static byte[] mapData;

    /** Charge le niveau, ajuste les paramètres et déclenche le (re)tracé. */
    public static void loadLevel(){
        // Created only once. Later loads redraw every cell onto the same image, which also
        // restores cells cleared during the previous level.
        if(levelImage == null){
            // first launch. Instanciate static objects.
            levelImage = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
            levelGraphics = levelImage.getGraphics();
            mapData = new byte[ROWS * COLS];
        }
        try{
            // Open level file.
            int level = levelIndex % 6 + 1;
            // Only six level files are used, so levelIndex 7 loads level 2, while the parameter
            // tables below still use the full levelIndex.
            InputStream is = PacMIDlet.instance.getClass().getResourceAsStream(new StringBuffer().append("/levels/level").append(level)
                        .append(".lev").toString());
            // Skips a 4-byte header before the cell data.
            is.skip(4);

            // Chargement et estimation des différents paramètres selon le niveau (level).
            dotCount = 0;
            // One byte per cell, row by row: 31 x 28 = 868 bytes, read in full.
            new DataInputStream(is).readFully(mapData);
            int index = 0;
            for(int row = 0; row < ROWS; row++){
                for(int col = 0; col < COLS; col++){
                    // Cell index is col + row * COLS, the same layout getCell and clearCell use.
                    byte cellIndex = mapData[index];
                    // on compte ici les points du niveau (dots et superdots)
                    if(cellIndex == 1 || cellIndex == 2){
                        ++dotCount;
                    }
                    ++index;
                    // calcul des coordonnée des cellules en fonction de leur index
                    int tilesPerRow = tileImage.getWidth() / CELL_SIZE;
                    int grx = cellIndex % tilesPerRow;
                    int gry = cellIndex / tilesPerRow;

                    // Arrière-plan de dessin
                    levelGraphics.drawRegion(tileImage, CELL_SIZE * grx, CELL_SIZE * gry, CELL_SIZE, CELL_SIZE, Sprite.TRANS_NONE, col * CELL_SIZE,
                        (row * CELL_SIZE), (Graphics.TOP | Graphics.LEFT));
                }
            }
            is.close();

            // estimation des parametres en fonction du niveau lance
            if(levelIndex >= FS_LEVELS_SPEED_UP_DOTS.length){
                // Each table is indexed by levelIndex, with a fixed fallback past its length. From
                // level 8 on, the speed-up count stays 60.
                Level.speedUpDotCount = 60;
            }
            else{
                Level.speedUpDotCount = FS_LEVELS_SPEED_UP_DOTS[levelIndex];
            }

            if(levelIndex >= FS_LEVELS_BONUS.length){
                // After 12 levels the bonus index stays 7.
                Level.bonusIndex = (7);
            }
            else{
                Level.bonusIndex = (FS_LEVELS_BONUS[levelIndex]);
            }

            if(levelIndex >= FS_LEVELS_FRIGHT_TIME.length){
                // After 18 levels no fright time is granted, so a fright only reverses the ghosts.
                Level.frightTime = 0;
            }
            else{
                Level.frightTime = (FS_LEVELS_FRIGHT_TIME[levelIndex]);
            }

            if(levelIndex >= FS_LEVELS_DELAY.length){
                // After 9 levels the step delay stays 18 ms.
                Level.stepDelay = (18);
            }
            else{
                Level.stepDelay = (FS_LEVELS_DELAY[levelIndex]);
            }

            System.gc();
        }
        catch(IOException e){
        }
    }

    /** Charge le prochain niveau */
    public static void nextLevel(){
        ++levelIndex;
        loadLevel();
    }

    /** Nettoie une cellule après passage du pacman
     * @param col
     * @param row
     */
    public static void clearCell(int col, int row){
        // No bounds check, so col and row must be inside the grid. The map and the image are
        // cleared together so they keep matching.
        mapData[col + row * COLS] = 0;
        levelGraphics.setColor(0, 0, 0);
        levelGraphics.fillRect(col * CELL_SIZE, row * CELL_SIZE, CELL_SIZE, CELL_SIZE);
    }

    /**
     * Renvoie la valeur d'une cellule.
     * @param col
     * @param row
     * @return
     */
    public static int getCell(int col, int row){
        return mapData[col + row * COLS];
    }

    /**
     * Renvoie la valeur de la cellule voisine dans la direction donnée.
     * @param col
     * @param row
     * @param dir
     * @return
     */
    public static int getNeighbor(int col, int row, int dir){
        int result;

        switch(dir){
            case Direction.DIR_UP:
                --row;
                break;
            case Direction.DIR_RIGHT:
                ++col;
                break;
            case Direction.DIR_DOWN:
                ++row;
                break;
            case Direction.DIR_LEFT:
                --col;
                break;
        }

        // Off-grid neighbours read as 0, the same value as a cleared cell.
        if(col < 0 || col >= COLS || row < 0 || (row) >= ROWS){
        	//Position possible non accessible
            result = 0;
        }
        else{
            result = getCell(col, row);
        }

        return result;
    }

    /**
     * Returns a random int value in [0,bounds[.
     * 
     * return the random integer between [0, bounds)
     */
    public static int randomInt(int bound){
        // Shifting left and then unsigned right clears the sign bit, so the result is never
        // negative. bound must be positive, because 0 throws ArithmeticException.
        return (rnd.nextInt() << 1 >>> 1) % bound;
    }
}
