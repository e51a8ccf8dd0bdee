/*
 * Shows a logo on a canvas for three seconds, then runs a menu flow through LCDUI List and Form
 * screens, with the integer state choosing both the current screen and how each command is
 * handled. The constructor builds the screens and starts a worker thread whose run method ends the
 * logo phase by moving state to the main menu. commandAction changes state and calls updateScreen,
 * which makes the matching screen current. Choosing the first main menu entry keeps the list
 * selections, drops the submenus and hands the display to the game canvas. showMainMenu rebuilds
 * the submenus through initMenus when the menu is shown again.
 */
package app.tower;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MainMenuCanvas extends Canvas implements Runnable, CommandListener {

    private Image logoImage;

    private final String[] mainMenuItems = {"Start Game", "Settings",
                                            "Instructions", "Exit"};

    private final String[] settingsItems = {"Vibration", "Sounds", "Back"};

    private final String[] onOffOptions = {"On", "Off"};

    // 0 = logo, 1 = main menu, 2 = settings, 3 = instructions, 4 = vibration, 5 = sounds
    private int state = 0;

    Thread worker;

    TowerMidlet midlet;

    public List mainMenu;
    private List settingsMenu;
    private List vibrationMenu;
    private List soundsMenu;

    private Form instructionsForm;

    private Command backCommand = new Command("Back", Command.BACK, 1);

    /**
     * Index 0 holds vibration and index 1 sounds, matching the first two settingsItems; true means
     * on.
     */
    private boolean[] optionStates = new boolean[2];  

    /**
     * These indices outlive saveSettings, so lists rebuilt by initMenus reopen at the same choice.
     */
    public int settingsSelection = 0;
    public int vibrationSelection = 0;
    public int soundSelection = 0;

    public MainMenuCanvas(TowerMidlet midlet) {
	this.midlet = midlet;
	mainMenu = new List("Tower - Demo", List.IMPLICIT, 
				mainMenuItems, null);
	mainMenu.setCommandListener(this);
	initMenus();
	optionStates[0] = optionStates[1] = true;
        try {
	    logoImage = Image.createImage("/img/logo.png"); 
	}
	catch (Exception e) {
	}
	// The worker's run sleeps 3000 ms and then leaves the logo state, so the menu appears without
	// user input.
	worker = new Thread(this);
	worker.start();
	
    }

    private void initMenus() {
	// If the game canvas reports state 6, the first entry reads "Continue" instead of "Start
	// Game". Either way, index 0 still starts the game in commandAction.
	if (TowerMidlet.gameCanvas.state == 6) {
	    mainMenu.set(0, "Continue", null);	
	}
	else {
	    mainMenu.set(0, "Start Game", null);
	}

	instructionsForm = new Form("Instructions");
	instructionsForm.append("This is a demo version of the Tower game. " +
				"Only one level is available at this point." + 
				"\n\n"+
				"Your goal is to get to the top of the tower and kill the boss. " +
				"You should avoid falling down into the water.\n" +
				"Keys:\nLEFT/RIGHT(4/6) - move left/right\n" +
				"UP(2) - use an elevator or enter into a door\n" +
				"OK(5) - fire." +
				"\n\n To get to the top of the tower " +
				"you should kill red balls on your way.\n\n" +
				"If you have any questions concerning the licensing " +
				"full version of the game, write us : licensing@studio.example\n" +
				"(C) STUDIO 2003"
				); 
	instructionsForm.addCommand(backCommand);
	instructionsForm.setCommandListener(this);

	settingsMenu = new List("Settings", List.IMPLICIT,
				settingsItems, null);
	settingsMenu.setSelectedIndex(settingsSelection, true);
	settingsMenu.setCommandListener(this);
	
	vibrationMenu = new List("Vibration", List.IMPLICIT,
				 onOffOptions, null);
	vibrationMenu.setSelectedIndex(vibrationSelection, true);
	vibrationMenu.setCommandListener(this);
	soundsMenu = new List("Sounds", List.IMPLICIT,
			      onOffOptions, null);
	soundsMenu.setSelectedIndex(soundSelection, true);
	soundsMenu.setCommandListener(this);

    }

    private void saveSettings() {
	// Only the selected indices are kept and the screens are dropped; initMenus, called from
	// showMainMenu, creates them again.
	instructionsForm = null;
	settingsSelection = settingsMenu.getSelectedIndex();
	settingsMenu = null;
	vibrationSelection = vibrationMenu.getSelectedIndex();
	vibrationMenu = null;
	soundSelection = soundsMenu.getSelectedIndex();
	soundsMenu = null;
    }
 
    public void showMainMenu() {
	initMenus();
	TowerMidlet.display.setCurrent(mainMenu);
    }

    public void paint(Graphics g) {
	// The logo is drawn only in the logo state. If the image failed to load, logoImage stays null
	// and the canvas is left blank.
	if (state == 0 && logoImage != null) {
	    g.drawImage(logoImage, (getWidth() - logoImage.getWidth())/2,
		    (getHeight() - logoImage.getHeight())/2, 0);	    
	}
    }

    public void updateScreen() {
	switch (state) {
	case 1: 
	    TowerMidlet.display.setCurrent(mainMenu);	
	    break;
	case 2:
	    // Rewrites the first two entries, for example "Vibration on" or "Sounds off"; entry 2,
	    // "Back", keeps its text.
	    for (int i=0; i<2; i++)
		settingsMenu.set(i, settingsItems[i]+" "+ 
			         (optionStates[i] ? "on" : "off"), null);
	    TowerMidlet.display.setCurrent(settingsMenu);
	    break;
	case 3:
	    TowerMidlet.display.setCurrent(instructionsForm);
	    break;
	case 4:
	    TowerMidlet.display.setCurrent(vibrationMenu);
	    break;
	case 5:
	    TowerMidlet.display.setCurrent(soundsMenu);
	    break;
	}
    }
    
    public void commandAction(Command c, Displayable d) {
	// Dispatches on the stored state rather than on d. In the instructions state any command,
	// including Back, returns to the main menu.
	switch (state) {
	case 1:
	    if (c == List.SELECT_COMMAND) {
		int index = mainMenu.getSelectedIndex();
		if (index == 0) {
		    saveSettings();
		    TowerMidlet.gameCanvas.Reset();
		    TowerMidlet.display.setCurrent(TowerMidlet.gameCanvas);  
		}
		else if (index == 1) {
		    state = 2;	     
		    updateScreen();
		}	
		else if (index == 2) {
		    state = 3;
		    updateScreen();
		}
		else if (index == 3) {
		    midlet.exit();	   
		}
	    }
	    break;
	case 2:
	    if (c == List.SELECT_COMMAND) {
		int index = settingsMenu.getSelectedIndex();
		if (index == 0)
                    state = 4;
		else if (index == 1)
                    state = 5;
		else if (index == 2)
                    state = 1;
		updateScreen();	    
	    }
	    break;
	case 3:
	    state = 1;
	    updateScreen();
	    break;
	case 4:
	    // Index 0 of onOffOptions is "On", so picking it sets the option true and "Off" sets it
	    // false.
	    optionStates[0] = (vibrationMenu.getSelectedIndex() == 0);
	    state = 2;
	    updateScreen();
	    break;
	case 5:
	    optionStates[1] = (soundsMenu.getSelectedIndex() == 0);
	    state = 2;
	    updateScreen();
	}
    }

    public void run() {
	try {
	    Thread.sleep(3000);
	}
	catch (Exception e) {
	} 
	// Frees the logo, which paint no longer uses once state has left 0.
	logoImage = null;
	state = 1;
	updateScreen();
    }

}
