/*
 * Runs the game as a state machine on its own thread: each frame gameLoop stores the clock in now,
 * redraws the bottom bar, calls the current state's update and sleeps out the rest of the frame.
 * After construction, state changes only in setState, which runs the old state's exit hook and the
 * new one's enter hook. Play goes from new game through ready to playing, then to dying, to reset
 * for the next level, or to game over, which hands the score to the scores screen.
 */
package pacman;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends ScreenBase {

  private static final int STATE_NONE = -1;

  private static final int STATE_GAME_OVER = 0;

  private static final int STATE_READY = 1;

  private static final int STATE_PAUSED = 2;

  private static final int STATE_PLAYING = 3;

  private static final int STATE_DYING = 4;

  private static final int STATE_RESET = 5;

  private static final int STATE_NEW_GAME = 6;

  /**
   * Indexed by showBonusLabel: ghost index multiplier-1 and fruit index level (capped at 15) both
   * land on the label matching the points added.
   */
  private static final String[] bonusLabels = { "100", "200", "300", "400",
      "500", "600", "700", "800", "900", "1000", "1100", "1200", "1300",
      "1400", "1500", "1600" };

  private Thread gameThread;

  private Graphics graphics;

  private Font font;

  /**
   * One of the STATE_ constants; starts at STATE_NONE so the first setState runs no exit hook.
   */
  private int state;

  private int savedState;

  /**
   * Frames since the last setState, counted only outside the playing state; updateDying paces its
   * animation on it.
   */
  private long frameCount;

  private boolean bonusActive;

  private long lastBonusSpawn;

  private long bonusExpireTime;

  private long now;

  private int levelLabelOffset;

  private FloatingText[] floatingTexts;

  private PacPlayer pacman;

  private Ghost[] ghosts;

  private long stateStart;

  private long levelTime;

  private int score;

  private int nextExtraLife;

  private int lives;

  /**
   * Points factor for the next frightened ghost eaten: set to 2 by a big dot and doubled per
   * ghost, giving 200, 400, 800, 1600.
   */
  private int ghostMultiplier;

  private int viewX, viewY;

  private int screenWidth, screenHeight, hudY;

  public GameScreen() {
    super(false);
    setFullScreenMode(true);
    graphics = getGraphics();
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    graphics.setFont(font);
    state = STATE_NONE;
    screenWidth = getWidth();
    screenHeight = getHeight();
    hudY = screenHeight - 10;
    initFloatingTexts();
    initActors();
    drawHud();
  }

  public void start(Object param) {
    setState(STATE_NEW_GAME);
    startGameThread();
  }

  /**
   * Only drops the thread reference; gameLoop sees the mismatch on its next check and returns.
   */
  public void stop() {
    gameThread = null;
  }

  public final void startGameThread() {
    gameThread = new Thread(new Runnable() {
      public void run() {
        gameLoop();
      }
    });
    gameThread.start();
  }

  private final void initFloatingTexts() {
    int i;
    floatingTexts = new FloatingText[10];
    for (i = 0; i < floatingTexts.length; ++i) {
      floatingTexts[i] = new FloatingText();
    }
  }

  /**
   * Keeps the point centered where possible without showing past the level edges: x = 112 with
   * width 176 gives 24, then held between 0 and Level.SCREEN_WIDTH - 176.
   */
  private final void centerView(int x, int y) {
    int view_max_x = Level.SCREEN_WIDTH - screenWidth;
    int view_max_y = Level.SCREEN_HEIGHT - hudY;
    viewX = Math.min(view_max_x, Math.max(0, x - (screenWidth >> 1)));
    viewY = Math.min(view_max_y, Math.max(0, y - (hudY >> 1)));
  }

  private final void drawHud() {
    // With the fixed width of 176 the black bar spans 40 to 136, leaving 40 pixels at each end for
    // the exit and pause or play images.
    int width = screenWidth - 80;
    graphics.drawImage(Images.exitImage, 0, hudY, Graphics.LEFT | Graphics.TOP);
    if (state == STATE_PAUSED) {
      graphics.drawImage(Images.playImage, screenWidth, hudY, Graphics.RIGHT
          | Graphics.TOP);
    } else {
      graphics.drawImage(Images.pauseImage, screenWidth, hudY, Graphics.RIGHT
          | Graphics.TOP);
    }
    graphics.setColor(0, 0, 0);
    graphics.fillRect(40, hudY, width, 10);
  }

  private final void enterGameOver() {
    stateStart = now;
  }

  private final void updateGameOver() {
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, screenWidth, hudY);

    graphics.setColor(255, 0, 0);
    graphics.drawString("GAME OVER", screenWidth >> 1, hudY >> 1, Graphics.HCENTER
        | Graphics.TOP);

    flushGraphics();
    if (now > stateStart + 2000) {
      PacMIDlet.screenManager.show("scores", new Integer(score));
    }
  }

  private final void exitGameOver() {
  }

  private final void startNewGame() {
    score = 0;
    // First extra life comes above 5000 points; addScore doubles the threshold each time one is
    // awarded.
    nextExtraLife = 5000;
    lives = 3;
    Level.levelIndex = 0;
    Level.loadLevel();
    levelTime = Level.stepDelay;
  }

  private final void updateNewGame() {
    setState(STATE_READY);
  }

  private final void exitNewGame() {
  }

  private final void enterReady() {
    int i;
    for (i = 0; i < floatingTexts.length; i++) {
      floatingTexts[i].active = false;
    }
    // Half the width of "Level", a one-glyph gap and the digits, each 9 pixels, so both pieces
    // center on x = 108. Level 1: (54 + 9) >> 1 = 31, so "Level" starts at 77 and the number ends
    // at 139.
    levelLabelOffset = (54 + 9 * digitCount(Level.levelIndex + 1)) >> 1;
    bonusActive = false;
    pacman.reset();
    ghosts[0].respawn();
    ghosts[1].respawn();
    ghosts[2].respawn();
    ghosts[3].respawn();
    stateStart = now;
    lastBonusSpawn = stateStart;
  }

  private final void updateReady() {
    centerView(pacman.posX + 8, pacman.posY + 8);
    graphics.drawRegion(Level.levelImage, viewX, viewY, screenWidth, hudY,
        0, 0, 0, Graphics.LEFT | Graphics.TOP);
    ghosts[0].paint(graphics, viewX, viewY, screenWidth, hudY);
    ghosts[1].paint(graphics, viewX, viewY, screenWidth, hudY);
    ghosts[2].paint(graphics, viewX, viewY, screenWidth, hudY);
    ghosts[3].paint(graphics, viewX, viewY, screenWidth, hudY);
    pacman.draw(graphics, viewX, viewY);

    drawText(graphics, "Level", (108 - levelLabelOffset) - viewX, 136 - viewY,
        Graphics.LEFT | Graphics.TOP, 2);
    drawNumber(graphics, Level.levelIndex + 1, 108 + levelLabelOffset - viewX,
        136 - viewY, Graphics.RIGHT | Graphics.TOP, 2);

    flushGraphics();
    if (now - stateStart >= 1500) {
      setState(STATE_PLAYING);
    }
  }

  private final void exitReady() {
  }

  private final void enterReset() {
    stateStart = now;
  }

  private final void updateReset() {
    if (now - stateStart >= 500) {
      Level.nextLevel();
      levelTime = Level.stepDelay;
      setState(STATE_READY);
    }
  }

  private final void exitReset() {
  }

  private final void enterPlaying() {
  }

  private final void updatePlaying() {
    // Ghost 0 gets a second move in any frame where its first move returns true.
    if (ghosts[0].move()) {
      ghosts[0].move();
    }
    ghosts[1].move();
    ghosts[2].move();
    ghosts[3].move();

    boolean forcedMove;
    // Repeats the player step while update reports a perpendicular turn, so a turn costs no frame.
    do {
      forcedMove = pacman.update();
      if (pacman.tileType != 0) {
        // 1 = small dot, 2 = big dot
        if (pacman.tileType == 1) {
          addScore(10);
        } else if (pacman.tileType == 2) {
          ghostMultiplier = 2;
          addScore(50);
          ghosts[0].setMode(Ghost.MODE_FRIGHTENED);
          ghosts[1].setMode(Ghost.MODE_FRIGHTENED);
          ghosts[2].setMode(Ghost.MODE_FRIGHTENED);
          ghosts[3].setMode(Ghost.MODE_FRIGHTENED);
        }
        pacman.tileType = 0;
      }
    } while (forcedMove);

    int i, mode, ghostX, ghostY, pacmanX = pacman.posX, pacmanY = pacman.posY;
    Ghost ghost = null;
    for (i = 0; i < 4; i++) {
      ghost = ghosts[i];
      mode = ghost.mode;
      // Mode 3: already eaten, mode 2: frightened
      if (mode != Ghost.MODE_EYES) {
        ghostX = ghost.pixelX;
        ghostY = ghost.pixelY;
        // A touch by a ghost that is not frightened ends the life and returns at once, so this
        // frame skips the fruit, the drawing and the level-clear check.
        if (collides(pacmanX, pacmanY, ghostX, ghostY)) {
          if (mode != Ghost.MODE_FRIGHTENED) {
            setState(STATE_DYING);
            return;
          }
          ghost.setMode(Ghost.MODE_EYES);
          // Example: the first ghost gives 200 and label index 1, "200"; the fourth in a chain
          // gives 1600 and index 15.
          addScore(ghostMultiplier * 100);
          showBonusLabel(ghostMultiplier - 1);
          ghostMultiplier *= 2;
        }
      }
    }

    if (bonusActive) {
      if (collides(pacmanX, pacmanY, 108, 132)) {
        // Fruit at the fixed spot (108, 132) pays 100 per level number, reaching 1600 from level
        // index 15 on.
        i = Level.levelIndex <= 15 ? Level.levelIndex : 15;
        addScore((i + 1) * 100);
        showBonusLabel(i);
        bonusActive = false;
        lastBonusSpawn = now;
      } else {
        if (now >= bonusExpireTime) {
          bonusActive = false;
          lastBonusSpawn = now;
        }
      }
    } else if (Level.randomInt(1000) < 5 && (now - lastBonusSpawn) > 5000) {
      // Stays 10 seconds at level index 0, 200 ms less per level, never under 5 seconds: index 3
      // gives 9400 ms, index 25 and above give 5000.
      long bonusTime = (10000 - (200 * Level.levelIndex));
      bonusExpireTime = now + (bonusTime < 5000 ? 5000 : bonusTime);
      bonusActive = true;
    }

    centerView(pacmanX + 8, pacmanY + 8);
    graphics.drawRegion(Level.levelImage, viewX, viewY, screenWidth, hudY,
        0, 0, 0, Graphics.LEFT | Graphics.TOP);

    if (bonusActive) {
      graphics.drawRegion(Images.bonusImage, Level.bonusIndex * 16, 0, 16, 16,
          0, 108 - viewX, 132 - viewY, Graphics.LEFT | Graphics.TOP);
    }

    ghosts[0].paint(graphics, viewX, viewY, screenWidth, hudY);
    ghosts[1].paint(graphics, viewX, viewY, screenWidth, hudY);
    ghosts[2].paint(graphics, viewX, viewY, screenWidth, hudY);
    ghosts[3].paint(graphics, viewX, viewY, screenWidth, hudY);
    pacman.draw(graphics, viewX, viewY);

// Life icons sit 8 pixels apart at the top-left, over the playfield; the score is centered in the
// bottom bar.
drawLives();
    drawNumber(graphics, score, screenWidth >> 1, screenHeight - 9,
        Graphics.HCENTER | Graphics.TOP, 0);

    graphics.setColor(0xffffff);
    FloatingText ft;
    for (i = 0; i < floatingTexts.length; ++i) {
      ft = floatingTexts[i];
      if (ft.active) {
        graphics.drawString(ft.text, ft.posX - viewX, ft.posY - viewY,
          Graphics.HCENTER | Graphics.TOP);
        // Labels rise one pixel a frame and vanish after 20 frames.
        --ft.posY;
        if (--ft.ttl <= 0) {
          ft.active = false;
        }
      }
    }

    flushGraphics();

    // Checked after drawing, so the frame that eats the last dot is still shown.
    if (Level.dotCount == 0) {
      setState(STATE_RESET);
    }
  }

  private final void exitPlaying() {

  }

  private final void enterDying() {
    frameCount = 0;
    for (int i = 0; i < 4; i++) {
      ghosts[i].visible = false;
    }
    // Frame 8 is used directly as the image column here, not through the player's direction
    // frames; updateDying advances it to 12.
    pacman.frame = 8;
  }

  private final void updateDying() {
    graphics.drawRegion(Level.levelImage, viewX, viewY, screenWidth, hudY,
        0, 0, 0, Graphics.LEFT | Graphics.TOP);
    graphics.drawRegion(Images.pacmanImage, (pacman.frame) * 16, 0, 16, 16, 0,
        pacman.posX - viewX, pacman.posY - viewY,
        Graphics.LEFT | Graphics.TOP);

    flushGraphics();

    // frameCount starts at 0, so the column moves on at 0, 5, 10, 15 and 20; after the fifth step
    // the frame passes 12, about 21 frames after dying began.
    if (frameCount % 5 == 0) {
      ++pacman.frame;
    }

    if (pacman.frame > 12) {
      // A life is lost only after the animation; zero lives ends the game, otherwise play returns
      // to ready without reloading the level.
      --lives;
      if (lives == 0) {
        setState(STATE_GAME_OVER);
      } else {
        setState(STATE_READY);
      }
    }
  }

  private final void exitDying() {
  }

  private final void enterPaused() {
  }

  private final void updatePaused() {
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, screenWidth, hudY);

    graphics.setColor(255, 0, 0);
    graphics
        .drawString("PAUSE", screenWidth >> 1, hudY >> 1, Graphics.HCENTER
            | Graphics.TOP);

    flushGraphics();
  }

  private final void exitPaused() {
  }

  private final boolean collides(int x1, int y1, int x2, int y2) {
    // True when both axes differ by less than 8 pixels, so the 16-pixel sprites overlap by more
    // than half.
    return (Math.abs(x1 - x2) < 8) && (Math.abs(y1 - y2) < 8);
  }

  private final void addScore(int amount) {
    score += amount;
    // Strictly greater, and at most one life per call: 4990 + 50 = 5040 passes 5000, adds a life
    // and moves the threshold to 10000.
    if (score > nextExtraLife) {
      ++lives;
      nextExtraLife *= 2;
    }
  }

  private final void showBonusLabel(int index) {
    FloatingText ft;
    // Takes the first free slot of ten; if all are busy the label is dropped.
    for (int i = 0; i < floatingTexts.length; i++) {
      ft = floatingTexts[i];
      if (!ft.active) {
        ft.posX = pacman.posX + 8;
        ft.posY = pacman.posY + 8;
        ft.text = bonusLabels[Math.min(15, index)];
        ft.ttl = 20;
        ft.active = true;
        break;
      }
    }
  }

  private final void drawLives() {
    for (int i = 0; i < lives; i++) {
      graphics.drawImage(Images.iconImage, 8 * i, 0, Graphics.LEFT
          | Graphics.TOP);
    }
  }

  private final void gameLoop() {
    long wait;
    // Runs until stop or a new startGameThread replaces gameThread; an exception in a frame is
    // swallowed and the next frame runs.
    while (gameThread == Thread.currentThread()) {
      try {
        now = System.currentTimeMillis();
        drawHud();
        if (state == STATE_PLAYING) {
          updatePlaying();
          // Playing frames are timed by levelTime, other states by 35 ms; time spent updating is
          // subtracted, and an overrun skips the sleep.
          wait = levelTime - (System.currentTimeMillis() - now);
        } else {
          switch (state) {
          case STATE_GAME_OVER:
            updateGameOver();
            break;
          case STATE_READY:
            updateReady();
            break;
          case STATE_PAUSED:
            updatePaused();
            break;
          case STATE_DYING:
            updateDying();
            break;
          case STATE_RESET:
            updateReset();
            break;
          case STATE_NEW_GAME:
            updateNewGame();
            break;
          }
          ++frameCount;
          wait = 35 - (System.currentTimeMillis() - now);
        }
        if (wait > 0) {
          // Let other threads work
          Thread.sleep(wait);
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * frameCount is zeroed before the enter hook, so enter hooks can set counters of their own.
   * Entering STATE_NEW_GAME resets score, lives and level.
   */
  public final void setState(int newState) {
    switch (state) {
    case STATE_GAME_OVER:
      exitGameOver();
      break;
    case STATE_READY:
      exitReady();
      break;
    case STATE_PAUSED:
      exitPaused();
      break;
    case STATE_PLAYING:
      exitPlaying();
      break;
    case STATE_DYING:
      exitDying();
      break;
    case STATE_RESET:
      exitReset();
      break;
    case STATE_NEW_GAME:
      exitNewGame();
      break;
    }
    state = newState;
    frameCount = 0;
    switch (newState) {
    case STATE_GAME_OVER:
      enterGameOver();
      break;
    case STATE_READY:
      enterReady();
      break;
    case STATE_PAUSED:
      enterPaused();
      break;
    case STATE_PLAYING:
      enterPlaying();
      break;
    case STATE_DYING:
      enterDying();
      break;
    case STATE_RESET:
      enterReset();
      break;
    case STATE_NEW_GAME:
      startNewGame();
      break;
    }
  }

  private final void initActors() {
    pacman = new PacPlayer(this);

    // Prepare the 4 ghosts
    ghosts = new Ghost[4];

    for (int i = 0; i < 4; i++) {
      ghosts[i] = new Ghost(pacman, i);
    }
  }

  /**
   * Codes arrive translated by GAMECANVAS. Resuming from pause calls setState with the saved
   * state, so its enter hook runs again: resuming into ready resets the player and ghosts, and
   * into dying restarts the animation at frame 8.
   */
  public void KEYPRESSED(int keyCode){
		if (keyCode == PacMIDlet.scoresKey) {
	      PacMIDlet.screenManager.show("scores", null);
	    } else if (keyCode == PacMIDlet.pauseKey) {
	      if (state == STATE_PAUSED) {
	        setState(savedState);
	      } else {
	        savedState = state;
	        setState(STATE_PAUSED);
	      }
	    }
	}
  
  protected void hideNotify() {
  }

  protected void showNotify() {
  }

}
