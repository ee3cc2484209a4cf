package pacman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The launch. Its own JVM (surefire forks one a class). */
public class LaunchTest {

  @Test
  public void startsOnTheScoresScreenWithItsTitleAndIcons() throws Exception {
    Handset.start();
    assertTrue(Handset.current() instanceof ScoresScreen);
    Handset.waitFor(() -> Handset.pixel(88, 30) == 0xC0A000); // title
    assertEquals(0xC00000, Handset.pixel(5, 200)); // exit icon
    assertEquals(0x00C000, Handset.pixel(170, 200)); // play icon
  }
}
