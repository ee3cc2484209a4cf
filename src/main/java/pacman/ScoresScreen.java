package pacman;

import javax.microedition.lcdui.Graphics;

/**
 * First screen: the title, the five best scores of this run, and the exit and play icons on the
 * bottom strip.
 */
public class ScoresScreen extends ScreenBase {

  private int[] scores = new int[5];

  private int scoreCount;

  public ScoresScreen() {
    super(false);
  }

  public void start(Object param) {
    if (param instanceof Integer) {
      addScore(((Integer) param).intValue());
    }
    Graphics g = getGraphics();
    int width = getWidth();
    int hudY = getHeight() - 10;
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, width, getHeight());
    g.drawImage(Images.titleImage, width >> 1, 0, Graphics.HCENTER | Graphics.TOP);
    for (int i = 0; i < scoreCount; i++) {
      drawNumber(g, scores[i], width >> 1, Images.titleImage.getHeight() + 4 + 12 * i,
          Graphics.HCENTER | Graphics.TOP, 1);
    }
    g.drawImage(Images.exitImage, 0, hudY, Graphics.LEFT | Graphics.TOP);
    g.drawImage(Images.playImage, width, hudY, Graphics.RIGHT | Graphics.TOP);
    flushGraphics();
  }

  public void stop() {
  }

  /**
   * Keeps the table highest first. A score enters while there is room, or when it beats the lowest.
   */
  private void addScore(int score) {
    int i;
    if (scoreCount < scores.length) {
      i = scoreCount++;
    } else if (score > scores[scores.length - 1]) {
      i = scores.length - 1;
    } else {
      return;
    }
    while (i > 0 && scores[i - 1] < score) {
      scores[i] = scores[i - 1];
      i--;
    }
    scores[i] = score;
  }

  public void KEYPRESSED(int keyCode) {
    // keyCode arrives already translated by GAMECANVAS.
    if (keyCode == PacMIDlet.pauseKey) {
      PacMIDlet.screenManager.show("jeu", null);
    } else if (keyCode == PacMIDlet.scoresKey) {
      PacMIDlet.instance.destroyApp(true);
    }
  }

}
