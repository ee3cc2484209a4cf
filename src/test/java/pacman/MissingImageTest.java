/*
 * Renames sprites.png on the test classpath so the launch cannot load it, checks the Alert naming
 * the file, and renames it back in finally; the resource must be a plain file, not inside a jar.
 */
package pacman;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** The launch with an image missing. Its own JVM (surefire forks one a class). */
public class MissingImageTest {

  @Test
  public void aMissingImageEndsInAnAlertNamingIt() throws Exception {
    File image = new File(getClass().getResource("/images/sprites.png").toURI());
    File hidden = new File(image.getPath() + ".hidden");
    assertEquals(true, image.renameTo(hidden));
    try {
      Handset.start();
      Handset.waitFor(() -> Handset.current() instanceof Alert);
      assertEquals("java.lang.Exception - error loading /images/sprites.png",
          ((Alert) Handset.current()).getString());
    } finally {
      hidden.renameTo(image);
    }
  }
}
