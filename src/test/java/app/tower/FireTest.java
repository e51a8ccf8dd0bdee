/*
 * Shoots the first red ball and checks that it goes through death frames to -1. The lizard then
 * passes its spot unhurt at height 24, and a shot at the alien leaves it alive.
 */
package app.tower;

import static app.tower.GameDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FireTest {
  @Test
  public void shotKillsARedBallAndLeavesAnAlien() throws Exception {
    startGame();
    walkTo(80);
    press(Canvas.KEY_NUM5);
    waitFor("the red ball's death frames", () -> game.enemies[0][3] > 0);
    waitFor("the red ball gone", () -> game.enemies[0][3] == -1);
    walkTo(130);
    assertEquals(-1, get("dyingFrame"));
    assertEquals(24, get("lizHeight"));

    walkTo(150);
    press(Canvas.KEY_NUM5);
    // Waiting for the shot angle to reach 40 lets the shot travel out before the alien is checked.
    waitFor("the shot to fly out", () -> get("shotAngle") >= 40);
    assertEquals(0, game.enemies[1][3]);
  }
}
