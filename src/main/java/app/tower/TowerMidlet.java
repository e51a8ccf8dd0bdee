/*
 * Builds the display, the game canvas and the menu canvas when the MIDlet starts, and shows the
 * menu first. Static fields give other code, such as the tests, the running instance, display and
 * game canvas.
 */
package app.tower;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TowerMidlet extends MIDlet {
  public static TowerMidlet instance;
  public static Display display;
  public static TowerGameCanvas gameCanvas;
  MainMenuCanvas menuCanvas;

  protected void startApp() {
    instance = this;
    display = Display.getDisplay(this);
    gameCanvas = new TowerGameCanvas();
    menuCanvas = new MainMenuCanvas(this);
    display.setCurrent(menuCanvas);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  public void showMenu() {
    menuCanvas.showMainMenu();
  }

  public void exit() {
    // Runs destroyApp's cleanup before telling the platform the MIDlet has ended.
    destroyApp(true);
    notifyDestroyed();
  }
}
