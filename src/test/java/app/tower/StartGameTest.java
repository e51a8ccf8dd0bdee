/*
 * Checks that Start Game shows the game canvas at once and the rocket pauses on its way. Once the
 * game is playable, rocketX is within 5 of screenWidth and the screen has been painted.
 */
package app.tower;

import static app.tower.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StartGameTest {
  @Test
  public void rocketBringsTheLizardThenTheGameIsPlayable() throws Exception {
    start();
    choose("Start Game");
    assertEquals(game, TowerMidlet.display.getCurrent());
    waitFor("the rocket at the centre", () -> get("rocketPauseFrames") > 0);
    waitFor("the game to be playable", () -> game.state == 1);
    assertEquals(game.screenWidth, get("rocketX"), 5);
    waitFor("the game screen drawn", () -> is("painted"));
  }
}
