package pacman;

import javax.microedition.lcdui.Graphics;

import pacman.ghost.GhostStrategy;

/**
 * A Ghost, with its animations and movements.
 */
public class Ghost{

    public int ghostIndex;
    /**
     * Set only at the start of move(), so every deadline built from it counts from the last step.
     * It stays 0 until the first move.
     */
    private long now;

    private int[] normalFrames;
    private int[] flashFrames;
    private int[] frightenedFrames;
    private int frame;
    private int[] frames;
    private int frameIndex;
    public int previousDirection; 
    public int direction;
    public boolean visible;
    private int stepCount;
    public int pixelX, pixelY;
    private PacPlayer player;

    // Mode courant du fantôme.
    public int mode;
    // Mode précédent du fantôme, restauré à la fin du mode peur.
    private int previousMode;
    // Durées successives des modes
    private int[] modeDurations;
    /**
     * Index of the next modeDurations entry. Each start of mode 0 or 5 advances it, and respawn
     * sets it back to 0.
     */
    private int modeIndex;
    // Stratégie de déplacement courante du fantôme.
    private GhostStrategy state;

    // Timers
    private long modeEndTime;
    /**
     * Time left in mode 0 or 5 when fright began. resumePreviousMode restarts that mode with this
     * time instead of taking a new duration.
     */
    private long savedRemainingTime;// Temps restant pour un mode
    private long houseReleaseTime;
    private long frightenedEndTime;
    private long stateDeadline;
    private boolean flashing;

    // Direction
    public static final int DIR_UP = 0;
    public static final int DIR_RIGHT = 1;
    public static final int DIR_DOWN = 2;
    public static final int DIR_LEFT = 3;

    // Modes
    public static final int MODE_FRIGHTENED = 2;
    public static final int MODE_EYES = 3; 
    public static final int MODE_HOME = 4;

    // animations and flashing.
    public static final int ANIM_CHASE = 0;
    public static final int ANIM_SCATTER = 1;
    public static final int ANIM_FRIGHTENED = 2;
    public static final int ANIM_EATEN = 3;
    public static final int ANIM_FLASH = 4;
    public static final int ANIM_DEAD = 5;
    public static final int[] GHOST_COLORS = {0xFF0000, 0xFF42FF, 0x00FF00, 0xFF7B00};// Colors of the four ghosts.
    private static final int TILE_SIZE = 8;

    /**
     * Crée un fantôme.
     * @param player
     * @param index
     */
    public Ghost(PacPlayer player, int index){
        // Durations in ms, used in turn as modes 0 and 5 alternate. The last entry keeps the final
        // mode running for good.
        this.modeDurations = new int[] {7000, 20000, 7000, 20000, 5000, 20000, 5000, 20000, Integer.MAX_VALUE};
        this.player = player;
        // Each ghost has two consecutive sprite columns starting at 7, so ghost 2 uses 11 and 12.
        ghostIndex = index;
        // tiles for general movement;
        normalFrames = new int[] {7 + ghostIndex * 2, 8 + ghostIndex * 2};
        //tiles for flashing/scared mode
        flashFrames = new int[] {7 + ghostIndex * 2, 15, 8 + ghostIndex * 2, 16};
        // tiles for the frightened (blue) body.
        frightenedFrames = new int[] {15, 16};
        // reset is final, so calling it from the constructor always runs this class's version.
        reset();
    }

    /**
     * remet à zero les différents parametres de déplacement d'un fantôme
     */
    public final void reset(){
        frames = normalFrames;
        frameIndex = 0;
        stepCount = 0;
        previousDirection = DIR_DOWN;
        // Starts sideways, left or right at random, after previousDirection is set to DOWN.
        setDirection(Level.randomInt(2) == 0 ? DIR_LEFT : DIR_RIGHT);
        setMode(MODE_HOME);
    }

    /**
     * fait revenir un fantôme à la vie.
     */
    public final void respawn(){
        reset();
        // Runs after reset, so the mode schedule starts again from its first duration.
        modeIndex = 0;
        // -1 means there is no mode to resume, so checkTimers starts mode 5 when the ghost leaves
        // the house.
        previousMode = - 1;
        visible = true;

        // Il revient à la vie dans la maison.
        pixelX = 100 + ghostIndex * 2;
        // Starts inside the house, 2 px apart per ghost, so ghost 3 starts at x 106.
        pixelY = 108;
    }

    /**
     * Affichage des fantômes
     *
     * @param g        Graphics context
     * @param offsetX
     * @param offsetY
     * @param width
     * @param height
     */
    public final void paint(Graphics g, int offsetX, int offsetY, int width, int height){
        if(visible){
            // Screen coordinates of the top-left corner of the 16x16 sprite.
            int x = pixelX - offsetX, y = pixelY - offsetY;

            // Dessine le fantôme s'il est visible à l'écran.
            // Sinon, ne dessine que son indicateur sur le bord de l'écran.
            if(x > - 16 && y > - 16 && x < width && y < height){

                // Corps du fantôme (absent en mode yeux).
                if(mode != MODE_EYES){
                    // The body frame is drawn first, then the eyes for the direction from frame on
                    // top.
                    g.drawRegion(Images.spriteImage, 16 * frames[frameIndex], 0, 16, 16, 0, x, y, Graphics.TOP | Graphics.LEFT);
                }

                // Yeux selon la direction.
                g.drawRegion(Images.spriteImage, 16 * frame, 0, 16, 16, 0, x, y, Graphics.TOP | Graphics.LEFT);
            }
            else{
                // fantôme en dehors de la zone visible
                x += 8;
                // Moved to the sprite centre so the marker lines up with the middle of the ghost.
                y += 8;
                if(mode == MODE_FRIGHTENED){
                    g.setColor(0x0000FF);
                }
                else if(mode == MODE_EYES){
                    g.setColor(0xFFFFFF);
                }
                else{
                    g.setColor(Ghost.GHOST_COLORS[ghostIndex]);
                }

                // Above or below the view, a 5x2 marker sits on the top or bottom edge at the
                // ghost's column.
                if(x > 0 && x < width){
                    if(y < 0){
                        g.fillRect(x - 2, 0, 5, 2);
                    }
                    else{
                        g.fillRect(x - 2, height - 2, 5, 2);
                    }
                }
                else if(y > 0 && y < height){
                    // Left or right of the view, a 2x5 marker sits on that edge at the ghost's
                    // row.
                    if(x < 0){
                        g.fillRect(0, y - 2, 2, 5);
                    }
                    else{
                        g.fillRect(width - 2, y - 2, 2, 5);
                    }
                }
                else{
                    // Outside on both axes, a 2x2 marker goes in the nearest corner.
                    if(x < 0){
                        if(y < 0){
                            g.fillRect(0, 0, 2, 2);
                        }
                        else{
                            g.fillRect(0, height - 2, 2, 2);
                        }
                    }
                    else if(x > width){
                        if(y < 0){
                            g.fillRect(width - 2, 0, 2, 2);
                        }
                        else{
                            g.fillRect(width - 2, height - 2, 2, 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * initialise la direction de déplacement du fantôme.
     *
     * @param dir Nouvelle valeur de direction
     */
    public final void setDirection(int dir){
        this.direction = dir;

        // Frames 3 to 6 are the eye sprites for each direction. Any other value leaves frame
        // unchanged.
        switch(this.direction){
            case DIR_UP:
                frame = 4;
                break;

            case DIR_RIGHT:
                frame = 3;
                break;

            case DIR_DOWN:
                frame = 6;
                break;

            case DIR_LEFT:
                frame = 5;
                break;
        }
    }

    /**
     * Initialise le mode de déplacement du fantôme.
     *
     * @param newMode Nouvelle valeur de mode
     */
    public final void setMode(int newMode){
        // Only 0, 1, MODE_FRIGHTENED, MODE_EYES, MODE_HOME and 5 are handled. Any other value
        // changes nothing.
        switch(newMode){
            case 0:
                frames = normalFrames;
                frameIndex = 0;
                mode = 0;
                state = GhostStrategy.CHASE_STRATEGY;
                // Takes the next duration and reverses, as on every switch between modes 0 and 5.
                modeEndTime = now + modeDurations[modeIndex];
                ++ modeIndex;
                previousDirection = direction;
                setDirection(Direction.opposite(direction));
                break;

            case 1:
                frames = normalFrames;
                frameIndex = 0;
                mode = 0;
                state = GhostStrategy.RANDOM_STRATEGY;
                // The random strategy lasts 3 s, and then checkTimers starts mode 5.
                stateDeadline = now + 3000;
                break;

            case MODE_FRIGHTENED:
                // An eaten ghost heading home ignores a new fright.
                if(mode != MODE_EYES){
                    // The reversal happens even when the level grants no fright time.
                    setDirection(Direction.opposite(direction));

                    // Uniquement si le niveau accorde un temps de bonus.
                    if(Level.frightTime > 0){
                        frames = frightenedFrames;
                        frameIndex = 0;
                        // A second big dot during the fright keeps the mode and the time saved
                        // by the first.
                        if(mode != MODE_FRIGHTENED){
                            previousMode = mode;
                            // Measured against the clock rather than now, so it includes the time
                            // since the last step.
                            savedRemainingTime = modeEndTime - System.currentTimeMillis();
                        }
                        mode = MODE_FRIGHTENED;
                        flashing = false;
                        frightenedEndTime = now + Level.frightTime;
                        // A ghost still on the house strategy keeps it, and checkTimers switches
                        // it to ambush once it reaches the exit.
                        if(state != GhostStrategy.FRIGHTENED_STRATEGY){
                            state = GhostStrategy.AMBUSH_STRATEGY;
                        }
                    }
                }
                break;

            case MODE_EYES:
                mode = MODE_EYES;
                state = GhostStrategy.HOUSE_EXIT_STRATEGY;
                break;

            case MODE_HOME:
                frames = normalFrames;
                frameIndex = 0;
                mode = MODE_HOME;
                state = GhostStrategy.FRIGHTENED_STRATEGY;
                // Uses the clock because now is still 0 before the first move. Releases are
                // staggered: ghost 0 after 400 ms, ghost 3 after 1900 ms.
                houseReleaseTime = System.currentTimeMillis() + 400 + ghostIndex * 500;
                break;

            case 5:
                frames = normalFrames;
                frameIndex = 0;
                mode = 5;
                state = GhostStrategy.OFFSET_STRATEGY;
                modeEndTime = now + modeDurations[modeIndex];
                ++ modeIndex;
                previousDirection = direction;
                setDirection(Direction.opposite(direction));
                break;
        }
    }

    /**
     * Le fantome reprend son état précédent
     */
    private final void resumePreviousMode(){
        // Modes 0 and 5 resume with their saved time and do not advance modeIndex. Any other
        // value, including -1, starts mode 0 with a new duration.
        switch(previousMode){
            case 0:
                frames = normalFrames;
                frameIndex = 0;
                mode = 0;
                state = GhostStrategy.CHASE_STRATEGY;
                modeEndTime = now + savedRemainingTime;
                break;

            case 5:
                frames = normalFrames;
                frameIndex = 0;
                mode = 5;
                state = GhostStrategy.OFFSET_STRATEGY;
                modeEndTime = now + savedRemainingTime;
                break;

            default:
                setMode(0);
        }
    }

    /**
     * Fait passer le fantôme à la position suivante.
     */
    public final boolean move(){
        // True only in mode 0, on every 8th step, when dotCount is at most speedUpDotCount.
        boolean extraStep = false;

        now = System.currentTimeMillis();

        if((stepCount & 1) == 0){//(stepCount % 2 == 0) si "nombre pair".
            // Animation.
            frameIndex = (frameIndex + 1) % frames.length;
        }

        // La vitesse du fantôme est diminuée en mode frightened (scarred).
        int speed = 1;
        // stepCount & 1 alternates between 0 and 1, so the ghost moves every other step while
        // frightened or in the tunnel outside x 0 to 208.
        if(mode == MODE_FRIGHTENED || pixelX < 0 || pixelX > 208){
            // avance une étape sur deux en mode peur ou hors de l'écran.
            speed = stepCount & 1;
        }
        else if(mode == MODE_EYES){
        	// les yeux avancent de deux pixels sur des coordonnées paires
            if((pixelX & 1) != 1 && (pixelY & 1) != (1)){
                // Moves two pixels only from even coordinates and otherwise one pixel to realign,
                // so the exact-position house checks are still hit.
                speed = (2);
            }
            else{
                speed = (1);
            }
        }
        else if(mode == 0 && Level.dotCount <= Level.speedUpDotCount){
            extraStep = stepCount % 8 == 0;
        }

        // Timers run before the direction choice, so a mode change steers this same step.
        checkTimers();

        if(speed > 0){
            previousDirection = direction;
            // Both positions are offset by 4, the same offset the house checks in checkTimers use.
            setDirection(state.chooseDirection(this, pixelX + 4, pixelY + 4, player.posX + 4, player.posY + 4));
            // Déplacement.
            switch(direction){
                case DIR_UP:
                    pixelY -= speed;
                    break;

                case DIR_RIGHT:
                    pixelX += speed;
                    // Tunnel wrap: reaching 232 on the right reappears at -20, and reaching -16 on
                    // the left reappears at 228.
                    if(pixelX >= 232){
                        pixelX = - 20;
                    }
                    break;

                case DIR_DOWN:
                    pixelY += speed;
                    break;

                case DIR_LEFT:
                    pixelX -= speed;
                    if(pixelX <= - 16){
                        pixelX = 228;
                    }
                    break;
            }
        }

        // Its parity drives both the animation and the half speed.
        ++ stepCount;

        return extraStep;
    }

    /**
     * Vérifiez les timers de tous les états.
     */
    private final void checkTimers(){
        // Fin de la période courante : passage au mode 0
        if(state.typeId == GhostStrategy.TYPE_OFFSET){
            if(now > modeEndTime){
                setMode(0);
            }
        }
        // Fin de la période courante : passage au mode 5
        else if(state.typeId == GhostStrategy.TYPE_CHASE){
            if(now > modeEndTime){
                setMode(5);
            }
        }
        // Maison : lâcher les fantômes au bon moment.
        else if(state.typeId == GhostStrategy.TYPE_FRIGHTENED){
            // Released only after houseReleaseTime and when aligned on column 108. At y 88 the
            // ghost is out, and at y 112 it turns up toward the exit.
            if(now >= houseReleaseTime && pixelX + 4 == 108){
                if(pixelY + 4 == 88){
                    // Le fantôme a quitté la maison et peut jouer.
                    if(mode == MODE_FRIGHTENED){
                        state = GhostStrategy.AMBUSH_STRATEGY;
                    }
                    else if(previousMode != - 1){
                        // Retour au mode précédent.
                        resumePreviousMode();
                    }
                    else{
                        setMode(5);
                    }
                    // Ghosts 0 and 1 leave to the right, 2 and 3 to the left.
                    if(ghostIndex <= 1){
                        setDirection(DIR_RIGHT);
                    }
                    else{
                        setDirection(DIR_LEFT);
                    }
                }
                else if(pixelY + 4 == 112){ //positionnement du fantome
                    setDirection(DIR_UP);
                }
            }
        }
        // Stratégie temporaire : passage au mode 5 à l'échéance
        else if(state.typeId == GhostStrategy.TYPE_RANDOM && now >= stateDeadline){
            setMode(5);
        }

        if(mode == MODE_FRIGHTENED){ //scarred
            if(now >= frightenedEndTime){
                // A ghost still in the house waits there again, and is released as before.
                if(state == GhostStrategy.FRIGHTENED_STRATEGY){
                    setMode(MODE_HOME);
                }
                else{
                    resumePreviousMode();
                }
            }
            else if(!flashing && now >= (frightenedEndTime - 1000)){
                flashing = true;
                frames = flashFrames;
                frameIndex = 0;
            }
        }
    }
}
