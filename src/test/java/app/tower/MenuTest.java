/*
 * Starts the MIDlet once for all three tests, so they share its menu state. JUnit doesn't fix
 * their order, so each test must leave the main list showing.
 */
package app.tower;

import static app.tower.GameDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
  @BeforeClass
  public static void startMidlet() throws Exception {
    start();
  }

  @Test
  public void logoGivesWayToTheMainList() {
    assertEquals("Tower - Demo", list().getTitle());
    String[] items = {"Start Game", "Settings", "Instructions", "Exit"};
    for (int i = 0; i < items.length; i++) {
      assertEquals(items[i], list().getString(i));
    }
  }

  @Test
  public void settingsSwitchVibrationAndSounds() throws Exception {
    choose("Settings");
    choose("Vibration on");
    // Each choice returns to the settings list, whose first entry now reads "Vibration off".
    choose("Off");
    assertEquals("Vibration off", list().getString(0));
    choose("Vibration off");
    choose("On");
    // The second settings entry, which changes on its own while vibration stays as set.
    choose("Sounds on");
    choose("Off");
    // Vibration was switched back on before sounds were turned off, so both entries show their own
    // last choice.
    assertEquals("Vibration on", list().getString(0));
    assertEquals("Sounds off", list().getString(1));
    choose("Back");
    assertEquals("Tower - Demo", list().getTitle());
  }

  @Test
  public void instructionsShowAndGoBack() throws Exception {
    choose("Instructions");
    Form form = (Form) TowerMidlet.display.getCurrent();
    assertTrue(((StringItem) form.get(0)).getText().contains("kill the boss"));
    // Calls commandAction directly with a new Back command and the form, as choose does for lists.
    TowerMidlet.instance.menuCanvas.commandAction(new Command("Back", Command.BACK, 1), form);
    showsMainList();
  }
}
