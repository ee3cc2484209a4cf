/*
 * Base for the full-screen pages registered with ScreenManager: each implements start and stop,
 * and gets a bitmap-font renderer that draws 9-pixel-wide glyphs from Images.fontImages, with type
 * choosing the font image. Text and numbers are laid out from their right end backwards.
 */
package pacman;

import com.telrivia.fullscreen.game.GAMECANVAS;

import javax.microedition.lcdui.Graphics;

public abstract class ScreenBase extends GAMECANVAS {

  public abstract void start(Object param);

  public abstract void stop();

  public ScreenBase(boolean suppressKeyEvents) {
    super(suppressKeyEvents);//suppressKey--是否由系统控制KEY事件
  }

  /**
   * Negative durations are skipped, and an interrupt just ends the sleep early.
   */
  protected void sleepMillis(long millis) {
    if (millis >= 0) {
      try {
        Thread.sleep(millis);
      } catch (InterruptedException e) {
      }
    }
  }

  protected void drawChar(Graphics g, char c, int x, int y, int anchor,
      int type) {
    int ix, iy, glyph;

    // Anchors become a top-left corner: bottom lifts 11, vertical center lifts 5; horizontally
    // LEFT nets 0, HCENTER -5 and RIGHT -9.
    if ((anchor & Graphics.BOTTOM) != 0) {
      y -= 11;
    } else if ((anchor & Graphics.VCENTER) != 0) {
      y -= 5;
    }
    if ((anchor & Graphics.LEFT) != 0) {
      x += 9;
    } else if ((anchor & Graphics.HCENTER) != 0) {
      x += 4;
    }
    x -= 9;

    if (c != ' ') {

      // Digits map to glyphs 0 to 9, capitals to 10 to 35, small letters to 36 to 61; other
      // characters are treated as digits.
      if (Character.isUpperCase(c)) {
        glyph = 10 + c - 65;
      } else if (Character.isLowerCase(c)) {
        glyph = 36 + c - 97;
      } else {
        glyph = c - 48;
      }

      // The font image holds the glyphs in columns of 11
      ix = (glyph / 11);
      // Example: 'A' is glyph 10, column 0 row 10, source (0, 110); 'B' is glyph 11, column 1 row
      // 0, source (10, 0).
      iy = (glyph % 11);
      g.drawRegion(Images.fontImages[type], 10 * ix, 11 * iy, 9, 11, 0, x, y,
          Graphics.LEFT | Graphics.TOP);

    }
  }

  protected void drawText(Graphics g, String text, int x, int y, int anchor,
      int type) {
    int ix, iy, idx, glyph;
    char c;

    if ((anchor & Graphics.BOTTOM) != 0) {
      y -= 11;
    } else if ((anchor & Graphics.VCENTER) != 0) {
      y -= 5;
    }
    // x ends at the left edge of the last character: "Level" at x = 77 with LEFT gives 77 + 45 - 9
    // = 113 for 'l', then 104, 95, 86 and 77 for 'L'.
    idx = 9 * text.length();
    if ((anchor & Graphics.LEFT) != 0) {
      x += idx;
    } else if ((anchor & Graphics.HCENTER) != 0) {
      x += idx >> 1;
    }
    x -= 9;

    // Drawn from the last character backwards
    for (int k = text.length() - 1; k >= 0; k--) {
      c = text.charAt(k);
      if (c != ' ') {

        if (Character.isUpperCase(c)) {
          glyph = 10 + c - 65;
        } else if (Character.isLowerCase(c)) {
          glyph = 36 + c - 97;
        } else {
          glyph = c - 48;
        }

        ix = (glyph / 11);
        iy = (glyph % 11);
        g.drawRegion(Images.fontImages[type], 10 * ix, 11 * iy, 9, 11, 0, x, y,
            Graphics.LEFT | Graphics.TOP);

      }
      // Spaces still advance.
      x -= 9;
    }
  }

  /**
   * 0 draws the one digit "0", because the loop body runs once before its test.
   */
  protected void drawNumber(Graphics g, int number, int x, int y, int anchor,
      int type) {
    int ix, iy, c, idx;

    if ((anchor & Graphics.BOTTOM) != 0) {
      y -= 11;
    } else if ((anchor & Graphics.VCENTER) != 0) {
      y -= 5;
    }
    idx = 9 * digitCount(number);
    if ((anchor & Graphics.LEFT) != 0) {
      x += idx;
    } else if ((anchor & Graphics.HCENTER) != 0) {
      x += idx >> 1;
    }
    x -= 9;
    // Digits come out least significant first; c / 11 is always 0, so digits use the first column.
    do {
      c = number % 10;
      number /= 10;
      ix = (c / 11);
      iy = (c % 11);
      g.drawRegion(Images.fontImages[type], 10 * ix, 11 * iy, 9, 11, 0, x, y,
          Graphics.LEFT | Graphics.TOP);
      x -= 9;
    } while (number > 0);
  }

  /**
   * Nested comparisons need at most four tests; numbers below 10, negatives included, give 1.
   */
  protected static int digitCount(int number) {
    if (number < 10000) {
      if (number < 100) {
        if (number < 10) {
          return 1;
        }
        return 2;
      }
      if (number < 1000) {
        return 3;
      }
      return 4;
    }
    if (number < 1000000) {
      if (number < 100000) {
        return 5;
      }
      return 6;
    }
    if (number < 100000000) {
      if (number < 10000000) {
        return 7;
      }
      return 8;
    }
    if (number < 1000000000) {
      return 9;
    }
    return 10;
  }

}
