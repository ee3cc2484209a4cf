/*
 * Runs the MIDlet in MicroEmulator's headless launcher and gives tests a way to drive and inspect
 * it. Keys go to the device's input method by button name, pixels come from the device display
 * image, waitFor polls a condition until a time limit, and get and set reach private or static
 * fields by reflection up the class chain. All members are static.
 */
package pacman;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEInputMethod;

import static org.junit.Assert.assertTrue;

/** Starts the MIDlet headless in MicroEmulator with the handset stand-in, and drives it. */
final class Handset {

  private Handset() {
  }

  static void start() throws Exception {
    // Headless.main runs only when no MIDlet exists yet, so test classes in one JVM share a single
    // launch; its arguments pick the system class loader, an in-memory record store and a device
    // description file.
    if (PacMIDlet.instance == null) {
      Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
          "--device", "motorola/device.xml", "pacman.PacMIDlet" });
    }
    // Both the current displayable and the display image must exist before pixels can be read.
    waitFor(() -> current() != null && screen() != null);
  }

  static Displayable current() {
    // null until MicroEmulator has MIDlet access.
    return MIDletBridge.getMIDletAccess() == null ? null
        : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
  }

  private static J2SEButton button(String name) {
    for (Object b : DeviceFactory.getDevice().getButtons()) {
      if (((J2SEButton) b).getName().equals(name)) {
        return (J2SEButton) b;
      }
    }
    // An unknown button name fails at once rather than sending nothing.
    throw new IllegalArgumentException(name);
  }

  private static J2SEInputMethod input() {
    return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
  }

  /** Holds a key: SOFT1 (F1), SOFT2 (F2), LEFT, RIGHT, UP, DOWN. */
  static void hold(String name) {
    input().buttonPressed(button(name), '\0');
  }

  static void release(String name) {
    input().buttonReleased(button(name), '\0');
  }

  static void press(String name) {
    // The release follows the press straight away, with no delay between them.
    hold(name);
    release(name);
  }

  private static Image screen() {
    return (Image) ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay())
        .getDisplayImage();
  }

  /** The colour at (x, y) of the emulator's screen, 0xRRGGBB. */
  static int pixel(int x, int y) {
    int[] rgb = new int[1];
    screen().getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  /** Colour of glyph g (0-9 digits, 10-35 capitals, 36-61 lower case) in the placeholder fonts. */
  static int glyph(int font, int g) {
    // Red rises and blue falls with g, green falls with the font, so one pixel identifies both:
    // glyph(0, 0) = 0x08FFFF and glyph(2, 1) = 0x0C87FB.
    return ((8 + 4 * g) << 16) | ((255 - 60 * font) << 8) | (255 - 4 * g);
  }

  static void waitFor(Callable<Boolean> condition) throws Exception {
    waitFor(5000, condition);
  }

  static void waitFor(long millis, Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + millis;
    // The condition is checked before the time limit, so one already true passes at once;
    // exceptions from it reach the test.
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(5);
    }
  }

  static Object get(Object target, String name) throws Exception {
    return field(target, name).get(target);
  }

  static int getInt(Object target, String name) throws Exception {
    // Any Number is narrowed to int, so a long field is cut to its low 32 bits.
    return ((Number) get(target, name)).intValue();
  }

  static void set(Object target, String name, Object value) throws Exception {
    field(target, name).set(target, value);
  }

  private static Field field(Object target, String name) throws Exception {
    // A Class target reaches static fields; otherwise the search starts at the runtime class and
    // climbs through superclasses until a field of that name is found.
    Class c = target instanceof Class ? (Class) target : target.getClass();
    for (; c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new NoSuchFieldException(name);
  }
}
