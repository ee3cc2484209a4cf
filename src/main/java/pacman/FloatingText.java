/*
 * One reusable rising score label; GameScreen keeps ten and recycles inactive ones.
 */
package pacman;

public class FloatingText {
  
  public String text;
   public boolean active = false;
  public int posX, posY;
  public int ttl;
  
}
