/*
 * Chooses Exit and checks through MicroEmulator's bridge that the MIDlet has no context left and
 * is no longer the current one.
 */
package app.tower;

import static app.tower.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
  @Test
  public void exitEndsTheMidlet() throws Exception {
    start();
    choose("Exit");
    assertNull(MIDletBridge.getMIDletContext(TowerMidlet.instance));
    assertNotSame(TowerMidlet.instance, MIDletBridge.getCurrentMIDlet());
  }
}
