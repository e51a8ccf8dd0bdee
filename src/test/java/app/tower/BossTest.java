/*
 * Plays the level through the driver's route steps and shoots the boss from 197. It checks that
 * the rocket and the "Level Completed!" message lead back to the main list, and that a new game
 * resets the lizard and every enemy.
 */
package app.tower;

import static app.tower.GameDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BossTest {
  @Test
  public void killingTheBossCompletesTheLevel() throws Exception {
    startGame();
    shoot(0, 80);
    passAlien();
    rideLift();
    goThroughDoor();
    // Shoots red ball 2 from angle 7, after the door has brought the lizard to 337.
    shoot(2, 7);
    walkTo(92);
    walkTo(197);
    press(Canvas.KEY_NUM5);
    waitFor("the rocket", () -> game.state == 8);
    waitFor("Level Completed!", () -> game.state == 4 && get("messageIndex") == 2 && get("messageTime") > 0);
    showsMainList();
    assertEquals("Start Game", list().getString(0));

    choose("Start Game");
    waitFor("a new game", () -> game.state == 1);
    // 10 is the lizard's starting angle, as WalkTest also sees after a lost life.
    assertEquals(10, get("lizRotation"));
    for (int i = 0; i < game.enemies.length; i++) {
      // Column 3 at 0 is what a live enemy shows in FireTest, while -1 marks a killed one.
      assertEquals(0, game.enemies[i][3]);
    }
  }
}
