package pacman;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The scores screen. Its own JVM, since F1 here ends the MIDlet. */
public class ScoresScreenTest {

  @Test
  public void showsNoScoresYetThenF2StartsAGameAndF1EndsTheMidlet() throws Exception {
    Handset.start();
    Handset.waitFor(() -> Handset.pixel(170, 200) == 0x00C000); // drawn
    assertEquals(0, Handset.pixel(88, 68)); // no score line under the title yet
    Handset.press("SOFT2");
    Handset.waitFor(() -> Handset.current() instanceof GameScreen);
    Handset.press("SOFT1");
    Handset.waitFor(() -> Handset.current() instanceof ScoresScreen);
    Handset.press("SOFT1");
    Handset.waitFor(() -> MIDletBridge.getCurrentMIDlet() != PacMIDlet.instance);
  }
}
