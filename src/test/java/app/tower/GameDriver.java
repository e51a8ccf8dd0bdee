/*
 * Test helpers share one static game canvas that start sets, so start or startGame must run before
 * the other helpers. Menu helpers select List entries and call the menu canvas's commandAction.
 * Game helpers call keyPressed and keyReleased on the canvas directly, and get and is read its
 * private fields by reflection. Each wait polls every 2 ms for up to 30 seconds. The route helpers
 * take the lizard up the level one stretch at a time, in the order shoot, passAlien, rideLift,
 * goThroughDoor.
 */
package app.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real TowerMidlet in MicroEmulator's Headless mode and plays it with the canvas's keys. */
class GameDriver {
  static TowerGameCanvas game;

  static void start() throws Exception {
    Headless.main(new String[] {"--usesystemclassloader", "app.tower.TowerMidlet"});
    // The MIDlet runs on the emulator's threads, so this waits until startApp has set the display
    // and the menu canvas.
    waitFor("the logo", () -> TowerMidlet.display != null && TowerMidlet.display.getCurrent() instanceof MainMenuCanvas);
    showsMainList();
    // Read only after the menu shows, since startApp creates the game canvas before making the
    // menu current.
    game = TowerMidlet.gameCanvas;
  }

  static void startGame() throws Exception {
    start();
    choose("Start Game");
    waitFor("the game to be playable", () -> game.state == 1);
  }

  static void showsMainList() throws InterruptedException {
    // Compares identity with the menu canvas's mainMenu, so other lists such as the settings list
    // don't match.
    waitFor("the main list", () -> TowerMidlet.display.getCurrent() == TowerMidlet.instance.menuCanvas.mainMenu);
  }

  static List list() {
    // Throws ClassCastException when the current screen isn't a List, for example the instructions
    // Form.
    return (List) TowerMidlet.display.getCurrent();
  }

  /** Selects the entry, then waits for the screen it leads to, or for the MIDlet's end. */
  static void choose(String label) throws InterruptedException {
    List list = list();
    for (int i = 0; i < list.size(); i++) {
      if (list.getString(i).equals(label)) {
        list.setSelectedIndex(i, true);
        // Sends SELECT_COMMAND straight to the menu canvas, as a key press on the selected entry
        // would.
        TowerMidlet.instance.menuCanvas.commandAction(List.SELECT_COMMAND, list);
        // The second condition covers Exit, after which the list may still be current while the
        // MIDlet has no context.
        waitFor("the screen after " + label, () -> TowerMidlet.display.getCurrent() != list || MIDletBridge.getMIDletContext(TowerMidlet.instance) == null);
        return;
      }
    }
    fail("no " + label + " in " + list.getTitle());
  }

  static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 30000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        fail("timed out waiting for " + what);
      }
      // A short poll keeps fast-changing values from going by unseen, though walkTo still copes
      // with overshoot.
      Thread.sleep(2);
    }
  }

  static int get(String name) {
    // Going through Number takes any numeric field type, while a non-numeric field throws
    // ClassCastException.
    return ((Number) field(name)).intValue();
  }

  static boolean is(String name) {
    return (Boolean) field(name);
  }

  private static Object field(String name) {
    try {
      // getDeclaredField reaches private fields, but only those declared in TowerGameCanvas
      // itself.
      Field f = TowerGameCanvas.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(game);
    }
    catch (ReflectiveOperationException e) {
      // A wrong field name fails the test as an AssertionError instead of a checked exception.
      throw new AssertionError(e);
    }
  }

  static void press(int key) {
    // Press and release come back to back, so the game gets one tap, while hold keeps the key down
    // until a condition holds.
    game.keyPressed(key);
    game.keyReleased(key);
  }

  static void hold(int key, String what, BooleanSupplier done) throws InterruptedException {
    game.keyPressed(key);
    waitFor(what, done);
    game.keyReleased(key);
  }

  /** Degrees from the lizard to the angle, -180..179: the sign says which way is shorter. */
  static int toGo(int angle) {
    // The +540 keeps the % operand positive. Example: lizard at 350 and target 10 gives
    // (10-350+540)%360-180 = 200-180 = 20, so right is shorter.
    return (angle - get("lizRotation") + 540) % 360 - 180;
  }

  /** Holds 6 or 4, the shorter way, until the lizard stands at the angle; steps back when a slow poll let it pass. */
  static void walkTo(int angle) throws InterruptedException {
    // Each hold stops when the angle is reached or the sign flips because it walked past, so the
    // next try turns back. After three tries it gives up.
    for (int tries = 0; tries < 3 && toGo(angle) != 0; tries++) {
      boolean right = toGo(angle) > 0;
      hold(right ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4, "the lizard at " + angle, () -> toGo(angle) == 0 || toGo(angle) > 0 != right);
    }
    assertEquals("the lizard's angle", angle, get("lizRotation"));
  }

  // The route up the level, a stretch a call.

  static void shoot(int ball, int from) throws InterruptedException {
    walkTo(from);
    press(Canvas.KEY_NUM5);
    // Column 3 at -1 is the state FireTest sees once the death frames are done.
    waitFor("red ball " + ball + " gone", () -> game.enemies[ball][3] == -1);
  }

  static void passAlien() throws InterruptedException {
    walkTo(155);
    // Waits at 155 until the alien's column 0 is 84 or more, then walks past it.
    waitFor("the alien high", () -> game.enemies[1][0] >= 84);
    walkTo(190);
  }

  static void rideLift() throws InterruptedException {
    walkTo(235);
    press(Canvas.KEY_NUM2);
    // Both values must hold together: lift column 3 at 78 and the lizard at height 84 on it.
    waitFor("the lift at its top", () -> game.lifts[0][3] == 78 && get("lizHeight") == 84);
    walkTo(255);
  }

  static void goThroughDoor() throws InterruptedException {
    walkTo(285);
    press(Canvas.KEY_NUM2);
    // platformStep -1, height 132 and no falling together mark the lizard standing at the linked
    // door.
    waitFor("the lizard at the linked door", () -> get("platformStep") == -1 && get("lizHeight") == 132 && !is("falling"));
  }
}
