/*
 * The left soft key (-1) during play leads to the main list, whose first entry becomes Continue.
 * Choosing it returns to the same canvas in state 1 at angle 30.
 */
package app.tower;

import static app.tower.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseToMenuTest {
  @Test
  public void leftSoftKeyGoesToTheMenuAndContinueResumes() throws Exception {
    startGame();
    walkTo(30);
    press(-1);
    showsMainList();
    assertEquals("Continue", list().getString(0));
    choose("Continue");
    assertEquals(game, TowerMidlet.display.getCurrent());
    assertEquals(1, game.state);
    assertEquals(30, get("lizRotation"));
  }
}
