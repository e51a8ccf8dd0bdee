/*
 * The right soft key (-4) pauses into state 6, and a half-second hold of right then leaves tick
 * and angle unchanged. Pressing it again resumes state 1 and the lizard walks.
 */
package app.tower;

import static app.tower.GameDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseKeyTest {
  @Test
  public void rightSoftKeyFreezesAndResumesTheGame() throws Exception {
    startGame();
    press(-4);
    assertEquals(6, game.state);
    int tick = get("tick");
    game.keyPressed(Canvas.KEY_NUM6);
    Thread.sleep(500);
    game.keyReleased(Canvas.KEY_NUM6);
    // An unchanged tick shows the game loop didn't advance while paused.
    assertEquals(tick, get("tick"));
    assertEquals(10, get("lizRotation"));

    press(-4);
    assertEquals(1, game.state);
    hold(Canvas.KEY_NUM6, "the lizard walking again", () -> get("lizRotation") != 10);
  }
}
