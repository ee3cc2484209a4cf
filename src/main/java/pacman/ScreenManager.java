package pacman;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

/**
 * A screen manager is used to swap the various application screens. It
 * maintains a list of available screens to switch between and ensures that
 * the current screen is stopped and the next one started as we switch
 * between screens.
 */
public class ScreenManager{
    private Display display;
    private ScreenBase current;
    private Hashtable screens;

    /** Creates a new instance of ScreenManager */
    public ScreenManager(Display display){
        this.display = display;
        this.screens = new Hashtable();
        this.current = null;
    }

    /** Register a screen to the screen manager */
    public void register(ScreenBase screen, String id){
        // A null screen or id is ignored, and reusing an id replaces the earlier screen.
        if(screen != null && id != null){
            screens.put(id, screen);
        }
    }

    /** Start and display a screen */
    public void show(String id, Object userData){
        try{
            if(id != null){
                // prend une référence sur l'écran avant d'altérer l'état de l'application
                ScreenBase next = (ScreenBase)screens.get(id);
                // Looked up before anything changes, so an unknown id leaves the current screen
                // running.
                if(next != null){
                    // Arrête l'écran courant s'il existe.
                    if(current != null){
                        // The old screen is stopped and the new one started before it is
                        // displayed, with current updated last. If start throws, current still
                        // points at the stopped screen.
                        current.stop();
                    }
                    // Start et affichez le suivant.
                    next.start(userData);
                    display.setCurrent(next);
                    current = next;
                }
            }
        }
        catch(Exception e){
            Alert alert = new Alert("Erreur", new StringBuffer().append(e
                    .getClass().getName()).append(" - ").append(e.getMessage())
                        .toString(), Images.iconImage, AlertType.ERROR);
            // Any exception from stop or start is shown as an error alert instead of being passed
            // on.
            display.setCurrent(alert);
        }
    }

    /** Stop (pause) current screen */
    public void hideCurrent(){
        // current is kept, so the next show stops it again before switching.
        if(current != null){
            // arrête l'écran actuel
            current.stop();
        }
    }
}
