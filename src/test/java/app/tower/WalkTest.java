/*
 * Walks the lizard up two steps, turns it round and walks it left until it falls. It then checks
 * the Oops message and the restart with two lives at angle 10 and height 6.
 */
package app.tower;

import static app.tower.GameDriver.*;
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WalkTest {
  @Test
  public void lizardStepsUpTurnsAroundAndFallsIntoTheWater() throws Exception {
    startGame();
    walkTo(60);
    assertEquals(12, get("lizHeight"));
    walkTo(80);
    assertEquals(18, get("lizHeight"));

    Set<Integer> frames = new HashSet<>();
    // The condition also records every frame seen while the key is held, so the turn's frame 7 can
    // be checked afterwards.
    hold(Canvas.KEY_NUM4, "the lizard facing left", () -> {
      frames.add(get("lizFrame"));
      return get("facing") == 1;
    });
    assertTrue("turn-around frames " + frames, frames.contains(7));
    walkTo(20);
    assertEquals(6, get("lizHeight"));

    // Holding left from 20 keeps it walking until falling is set.
    hold(Canvas.KEY_NUM4, "the lizard falling", () -> is("falling"));
    waitFor("Oops!", () -> game.state == 2 && get("messageIndex") == 0 && get("messageTime") > 0);
    waitFor("the next life", () -> game.state == 1);
    // 2 lives left matches the first life lost in EnemiesTest.
    assertEquals(2, get("livesLeft"));
    assertEquals(10, get("lizRotation"));
    assertEquals(6, get("lizHeight"));
  }
}
