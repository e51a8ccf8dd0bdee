/*
 * Rides the lift up to height 84 and checks that the lizard keeps that height once the lift's
 * column 3 is back at its column 0 value.
 */
package app.tower;

import static app.tower.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class LiftTest {
  @Test
  public void liftCarriesTheLizardUpWaitsAndGoesBackDown() throws Exception {
    startGame();
    shoot(0, 80);
    passAlien();
    rideLift();
    assertEquals(84, get("lizHeight"));
    waitFor("the lift back down", () -> game.lifts[0][3] == game.lifts[0][0]);
    assertEquals(84, get("lizHeight"));
  }
}
