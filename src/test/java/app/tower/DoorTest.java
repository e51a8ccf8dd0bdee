/*
 * Follows the route to the door and checks that it puts the lizard at angle 337, and at height 132
 * once it walks on to 342.
 */
package app.tower;

import static app.tower.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class DoorTest {
  @Test
  public void doorTakesTheLizardToTheLinkedDoor() throws Exception {
    startGame();
    shoot(0, 80);
    passAlien();
    rideLift();
    goThroughDoor();
    assertEquals(337, get("lizRotation"));
    walkTo(342);
    assertEquals(132, get("lizHeight"));
  }
}
