/*
 * Loads each game image from the JAR resources into public static fields, so other classes read
 * them directly: Ghost draws from spriteImage, Level draws tiles from cellImage, and ScreenManager
 * shows iconImage in its error alerts. loadImages must run before Level.loadLevel, because it sets
 * Level.tileImage, whose width loadLevel uses to find tiles.
 */
package pacman;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Images utilisées dans le jeu.
 */
public class Images {

    public static Image bonusImage;
    public static Image pacmanImage;
    /**
     * Ghost.paint reads this as a horizontal strip of 16x16 cells, taking the cell at x = 16 times
     * the frame number.
     */
    public static Image spriteImage;
    public static Image cellImage;
    public static Image titleImage;
    public static Image []fontImages;
    public static Image iconImage;
    public static Image exitImage;
    public static Image playImage;
    public static Image pauseImage;

    public static void loadImages() throws Exception{
        // Holds the path currently being loaded, so the error message names the image that failed.
        String sname = "";
        try{
        	//sname est le nom des images importees
            sname = "/images/bonus.png";
            bonusImage=Image.createImage(sname);
            sname = "/images/pacman.png";
            pacmanImage=Image.createImage(sname);
            sname = "/images/sprites.png";
            spriteImage=Image.createImage(sname);
            sname = "/images/cells.png";
            cellImage=Image.createImage(sname);
            sname = "/images/title.png";
            titleImage=Image.createImage(sname);
            fontImages = new Image[3];
            sname = "/images/font0.png";
            fontImages[0] = Image.createImage(sname);
            sname = "/images/font1.png";
            fontImages[1] = Image.createImage(sname);
            sname = "/images/font2.png";
            fontImages[2] = Image.createImage(sname);
            sname = "/images/menu_exit.png";
            exitImage = Image.createImage(sname);
            sname = "/images/menu_play.png";
            playImage=Image.createImage(sname);
            sname = "/images/menu_pause.png";
            pauseImage=Image.createImage(sname);

            // loadLevel divides this image's width by the cell size to get tiles per row.
            Level.tileImage = cellImage;

            // petite image 6x6 avec transparence
            int[] argb = {
                0x00000000, 0x00000000, 0xFFFFFF00, 0xFFFFFF00, 0x00000000, 0x00000000, 0x00000000, 0xFFFFFF00,
                0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00, 0x00000000, 0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00,
                0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00,
                0x00000000, 0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00, 0x00000000, 0x00000000, 0x00000000,
                0xFFFFFF00, 0xFFFFFF00, 0x00000000, 0x00000000
            };
            // The 36 values fill 6 rows of 6 pixels; passing true keeps their alpha, so zero-alpha
            // entries stay transparent.
            iconImage = Image.createRGBImage(argb, 6, 6, true); //mode de transparence
        }
        catch(IOException ioe){
            // The new message carries only the failing path.
            throw new Exception(new StringBuffer().append("error loading ").append(sname).toString());
        }
    }
    
    
}
