/*
 * Walks the lizard into enemies until all three lives are gone, then checks the Game Over message
 * and the return to the main list.
 */
package app.tower;

import static app.tower.GameDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EnemiesTest {
  @Test
  public void touchingEnemiesCostsEveryLifeThenGameOver() throws Exception {
    startGame();
    for (int lives = 2; lives >= 0; lives--) {
      // On the middle life the red ball is shot first, and the lizard waits at 155 until the alien
      // is low enough to meet.
      if (lives == 1) {
        shoot(0, 80);
        walkTo(155);
        waitFor("the alien low", () -> game.enemies[1][0] <= 36);
      }
      hold(Canvas.KEY_NUM6, "the lizard knocked off", () -> get("dyingFrame") != -1);
      // The lambda needs an effectively final copy of the loop counter.
      int left = lives;
      waitFor("a life lost", () -> get("livesLeft") == left);
    }
    waitFor("Game Over", () -> game.state == 3 && get("messageIndex") == 1 && get("messageTime") > 0);
    showsMainList();
    assertEquals("Start Game", list().getString(0));
  }
}
