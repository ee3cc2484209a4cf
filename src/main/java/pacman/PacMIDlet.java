package pacman;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PacMIDlet extends MIDlet {

private static final boolean debugMode = false;

  public static int scoresKey = -7, pauseKey = -6;

  public Display display;
  public static ScreenManager screenManager;
  public static PacMIDlet instance;
  
  
  public PacMIDlet() {
    instance = this;
  }

  public void startApp() {
    // A resume after pauseApp keeps the screens, and the game, as they are.
    if (display != null) {
      return;
    }
    try {
		// Overwrites the declared values at the first start, swapping the two keys. KEYPRESSED
		// compares translated codes against these fields.
		scoresKey = -6;
        pauseKey = -7;
      display = Display.getDisplay(this);
      Images.loadImages();
      screenManager = new ScreenManager(display);
      screenManager.register(new GameScreen(), "jeu");
      screenManager.register(new ScoresScreen(), "scores");
      screenManager.show("scores", null);
    } catch (Exception e) {
      Alert alert = new Alert("Erreur", e.getClass().getName()
          + " - " + e.getMessage(), Images.iconImage, AlertType.ERROR);
      display.setCurrent(alert);
    }
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    // The current screen is hidden before the MIDlet reports itself destroyed.
    screenManager.hideCurrent();
    notifyDestroyed();
  }

}
