/*
 * Runs a tower-climbing game on a MIDP canvas. The constructor starts a background thread that
 * loops about every 50 ms through a state machine kept in the state field: it updates enemies,
 * lifts and the lizard, then asks for a repaint. Key callbacks only set flags, and the loop
 * consumes them. The world is a cylinder described by the stairs, lifts, platforms and enemies
 * tables, where every position is a height plus an angle in degrees. Painting measures each angle
 * against lizRotation and maps it through a sine table, so the lizard stays at the screen centre
 * and the tower turns around it.
 */
package app.tower;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TowerGameCanvas extends Canvas implements Runnable {
  /**
   * Read once in the constructor; all layout, generated images and the scaled sine table derive
   * from these two values.
   */
  public int screenWidth, screenHeight;

  private Image spriteSheet, messageImage, stairImage, liftImage, liftPlatformImage, aliensImage, waterImage, rocketImage, fireImage, bossImage, starImage, stripeImage, floorLineImage, liftColumnImage, ladderImage;
  private Thread gameThread;

  private final int Idle = 0;
  private final int Walking = 1;
  private final int Jump = 2;
  private final int Climbing = 3;
  private final int Falling = 4;
  private final int Dead = 5;

  public final int FallSpeed = 6;
  private final int rocketMoveSpeed = 7;
  private final int rocketFlashTime = 8;
  private final int liftSpeed = 30;
  private final int Movement = 15;
  private final int LedgeDist = 6;
  private final int CircumfrenceCoverage = 80;
  private final int RotationLimit = 5;
  private final int StarsAmount = 20;
  private final int RotationSpeed = 10;
  private final int handHoldMovement = 5;
  /**
   * The constructor replaces the initial 60 with 40 percent of the screen width before building
   * scaledSin.
   */
  private int centerRadius = 60;
  /**
   * Height of the lizard's feet in game units; standing on a step or lift always means surface
   * height plus 6, and the riding and boarding checks compare for that exact value.
   */
  private int lizHeight;
  /**
   * Angle around the tower in degrees, kept in 0..359 by the movement code; it also serves as the
   * camera angle for all drawing.
   */
  private int lizRotation;

  private final int[] sinValues = {};
  private int attackFrames;
  private int lizDFrames;
  private int rocketFrames = 0;

  /**
   * 0 no game running, 1 playing, 2 "Oops!" shown before a life is taken, 3 game over, 4 level
   * completed, 5 shows "Are you sure?", 6 paused, 7 rocket intro, 8 rocket outro after the boss
   * dies.
   */
  public int state = 0;
  public int stateBeforePause = 0;
  /**
   * upPressed acts once, because MoveLizard clears it every call; left and right stay set until
   * keyReleased, so they behave as held keys.
   */
  private boolean upPressed = false;
  private boolean downPressed = false;
  private boolean leftPressed = false;
  private boolean rightPressed = false;
  /**
   * Set false when paint starts and true when it ends, so the game loop only requests a new frame
   * after the previous one has finished.
   */
  private boolean painted = false;
  /**
   * While true, MoveLizard lowers the lizard 3 units per call and keeps looking for a surface to
   * land on.
   */
  private boolean falling = false;
  private Random ran = new Random();
  private int leapFrames;
  private int livesLeft;
  private Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  private int movementLeft;
  private int rotationLeft;
  private String message = "";
  /**
   * Indexed by messageIndex; paint also uses index 3 for pause and index 4 for the confirmation
   * state.
   */
  private final String[] messages = {"Oops!", "Game Over", "Level Completed!", "Pause", "Are you sure?"};
  /**
   * Countdown that run lowers by 200 per pass, so 3000 lasts 15 passes and 1500 lasts 8 (1500 →
   * 100 → -100).
   */
  private int messageTime = 0;
  private int messageIndex = 0;
  private final int gameOverFreezeTime = 1500;
  /**
   * sinMap rescaled so entries are pixel offsets from the tower's centre line; index 90 plus an
   * angle gives the horizontal position for that angle.
   */
  private short[] scaledSin;
  /**
   * Every lookup uses 90 plus an angle between -90 and 90, so the 181 entries cover indices
   * 0..180.
   */
  private final short[] sinMap = {
      -1000, -1000, -999, -999, -998, -996, -995, -993, -990, -988, -985, -982, -978, -974, -970, -966,
      -961, -956, -951, -946, -940, -934, -927, -921, -914, -906, -899, -891, -883, -875, -866, -857,
      -848, -839, -829, -819, -809, -799, -788, -777, -766, -755, -743, -731, -719, -707, -695, -682,
      -669, -656, -643, -629, -616, -602, -588, -574, -559, -545, -530, -515, -500, -485, -469, -454,
      -438, -423, -407, -391, -375, -358, -342, -326, -309, -292, -276, -259, -242, -225, -208, -191,
      -174, -156, -139, -122, -105, -87, -70, -52, -35, -17, 0, 17, 35, 52, 70, 87,
      105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358,
      375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602,
      616, 629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799,
      809, 819, 829, 839, 848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934,
      940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990, 993, 995, 996,
      998, 999, 999, 1000, 1000
  };

  // {height, startAngle, span}
  public final int[][] stairs = {
    {0, 0, 45},
    {6, 45, 30},
    {12, 75, 45},
    {18, 120, 30},
    {24, 150, 45},
    {30, 195, 30},
    {78, 240, 60},
    {126, 315, 45},
    {132, 0, 45},
    {138, 45, 45},
    {144, 90, 45},
    {150, 135, 45},
    {156, 180, 60}
  };
  // {bottomHeight, angle, travel, currentHeight, waitTicks, goingUp}
  public final int[][] lifts = {
    {30, 235, 48, 30, 0, 0}
  };
  // {height, angle, doorHeight, toDoor}: linked doors
  public final int[][] platforms = {
    {84, 280, 24, 1},
    {132, 330, 24, 0}
  };
  // {height, angle, kind (0 alien, 1 red ball, 2 boss), dying, baseHeight, heightRange, heightStep, baseAngle, angleRange, angleStep, phase}
  public final int[][] enemies = {
    {18, 105, 1, 0, 18, 0, 1, 105, 0, 1, 0},
    {30, 170, 0, 0, 30, 60, 3, 170, 0, 1, 0},
    {138, 30, 1, 0, 138, 0, 1, 30, 0, 1, 0},
    {162, 220, 2, 0, 162, 0, 1, 220, 0, 1, 0}
  };

  /**
   * Per-stair scratch buffers of segment x offsets; a stair contributes span/15 segments, so at
   * most 20 fit.
   */
  private int[] leftSide = new int[20];
  private int[] rightSide = new int[20];
  private int leftSideAmount;
  private int rightSideAmount;

  private final int maxHealth = 3;
  private final int defHealth = 3;
  private final int defLives = 5;

  /**
   * 0 after pressing right (rotation increasing), 1 after pressing left; it selects the sprite row
   * or column block for every pose.
   */
  private int facing = 0;
  /**
   * Walking cycle counter 0..3; MoveLizard turns it into column offsets 1, 0, 2, 0 on successive
   * steps.
   */
  private int lizRFrame = 0;
  private int spriteWidth, spriteHeight, enemyW, enemyH;
  /**
   * Cell index into the six-column sprite sheet: column lizFrame % 6, row lizFrame / 6.
   */
  private int lizFrame = 0;
  /**
   * -1 when not turning; otherwise 0..2 picks a frame in sprite row 1 while the lizard turns
   * round.
   */
  private int turnFrame = -1;
  /**
   * Screen rows bounding the tower view; DrawScene raises botView to form a ground line while the
   * lizard is low.
   */
  private int topView, botView, screenCentreX;
  /**
   * platformStep is -1 when idle, else 0..7 through the door-grab sequence; targetPlatform is the
   * platforms row being moved to.
   */
  private int platformStep, targetPlatform;
  /**
   * -1 when alive; otherwise counts 0..10 while the death animation plays and the lizard sinks.
   */
  private int dyingFrame;
  /**
   * Wraps at 1000000, which is divisible by 4, so the tick % 2 and tick / 2 % 4 animation cycles
   * continue without a jump.
   */
  private int tick = 0;
  private int rocketX, rocketWidth, rocketHeight, rocketPauseFrames;
  /**
   * The shot is live only while shotAngle lies strictly between -40 and 40; 80 and -80 are used to
   * park it outside that range.
   */
  private int shotAngle, fireWidth, fireHeight, shotHeight;
  private int waterWidth, waterHeight, bossWidth, bossHeight;

  /**
   * Per star, a screen row and an angle, filled by Reset.
   */
  private int[][] starXYValues;

  /**
   * Loads the images, builds the generated stripe, floor and lift-column images, derives cell
   * sizes from the sheet layouts, then starts the game thread once every field it reads is set.
   */
  public TowerGameCanvas() {

    screenWidth = getWidth();
    screenHeight = getHeight();

    try {
      messageImage = Image.createImage("/img/message.png");
      spriteSheet = Image.createImage("/img/sprites.png");
      stairImage = Image.createImage("/img/stair.png");
      liftImage = Image.createImage("/img/lift.png");
      liftPlatformImage = Image.createImage("/img/liftplatform.png");
      aliensImage = Image.createImage("/img/aliens.png");
      waterImage = Image.createImage("/img/water.png");
      rocketImage = Image.createImage("/img/rocket.png");
      fireImage = Image.createImage("/img/fire.png");
      bossImage = Image.createImage("/img/boss.png");
      starImage = Image.createImage("/img/star.png");
    }
    catch (Exception e) {
      // A failed image load is only printed, and construction goes on to read the image sizes.
      System.out.println(e);
    }

    // dashed vertical stripe for the tower wall
    stripeImage = Image.createImage(1, screenHeight + 12);
    Graphics g = stripeImage.getGraphics();
    // The one-int setColor takes a packed RGB value, so 255 is blue; the black dashes are 6 rows
    // long every 12 rows, which matches the lizHeight % 12 scroll in DrawScene, and the extra 12
    // rows leave room for that offset.
    g.setColor(255);
    g.fillRect(0, 0, 1, screenHeight + 12);
    g.setColor(0);

    for (int r = 0; r < screenHeight + 12; r += 12) {
      g.fillRect(0, r, 1, 6);
    }

    g = null;

    floorLineImage = Image.createImage(screenWidth, 1);
    g = floorLineImage.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, 1);
    g = null;

    // Tiles the lift image down a full-height column; the count rounds up plus one so the last
    // partial tile is covered too.
    liftColumnImage = Image.createImage(liftImage.getWidth(), screenHeight + 12);
    g = liftColumnImage.getGraphics();

    for (int r = 0; r < (screenHeight + 12) / liftImage.getHeight() + 1; r++) {
      g.drawImage(liftImage, 0, r * liftImage.getHeight(), 0);
    }

    g = null;

    // Cell sizes come from fixed grids: sprites 6x7, aliens 3x3, rocket and fire two frames each,
    // boss 3x2.
    spriteWidth = spriteSheet.getWidth() / 6;
    spriteHeight = spriteSheet.getHeight() / 7;
    enemyW = aliensImage.getWidth() / 3;
    enemyH = aliensImage.getHeight() / 3;
    rocketWidth = rocketImage.getWidth() / 2;
    rocketHeight = rocketImage.getHeight();
    fireWidth = fireImage.getWidth() / 2;
    fireHeight = fireImage.getHeight();
    waterWidth = waterImage.getWidth();
    waterHeight = waterImage.getHeight();
    bossWidth = bossImage.getWidth() / 3;
    bossHeight = bossImage.getHeight() / 2;

    topView = 0;
    botView = screenHeight - 1;
    screenCentreX = screenWidth / 2;
    centerRadius = 40 * screenWidth / 100;

    // sine table scaled to the tower radius
    scaledSin = new short[sinMap.length];
    for (int i = 0; i < sinMap.length; i++) {
      // Multiplies before dividing to keep integer precision; an entry equal to sinMap[160] maps
      // to exactly centerRadius.
      scaledSin[i] = (short) (centerRadius * sinMap[i] / sinMap[160]);
    }

    gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * Outside pause it starts a new game: lives, position and enemies are reset, lifts are lowered,
   * stars are scattered, the ladder image is drawn and state becomes 7 for the rocket intro. From
   * pause (state 6) it only restores the saved state.
   */
  public void Reset() {
    if (state != 6) {
      leapFrames = 0;
      livesLeft = 3;
      lizHeight = 6;
      lizRotation = 10;
      lizFrame = 0;
      falling = false;
      platformStep = -1;
      dyingFrame = -1;

      messageTime = 0;
      // The rocket begins just off the left edge, and the shot is parked out of its live range.
      rocketX = -rocketWidth;
      shotAngle = 80;

      for (int i = 0; i < enemies.length; i++) {
        enemies[i][3] = 0;
      }

      for (int i = 0; i < lifts.length; i++) {
        lifts[i][3] = lifts[i][0];
      }

      starXYValues = new int[StarsAmount][2];

      for (int i = 0; i < StarsAmount; i++) {
        // RandomNumber divides by its argument, so botView - topView must be positive here.
        starXYValues[i][0] = RandomNumber(botView - topView);
        starXYValues[i][1] = RandomNumber(360);
      }

      // The ladder image is created once and redrawn on each reset: blue with a black rung every 6
      // rows, matching the lizHeight % 6 scroll in DrawScene.
      if (ladderImage == null) {
        ladderImage = Image.createImage(centerRadius * 2, screenHeight + 6);
      }

      Graphics g = ladderImage.getGraphics();
      g.setColor(255);
      g.fillRect(0, 0, centerRadius * 2, screenHeight + 6);
      g.setColor(0);

      for (int r = 0; r < screenHeight + 6; r += 6) {
        g.drawLine(0, r, centerRadius * 2, r);
      }

      g = null;
      state = 7;
      return;
    }
    state = stateBeforePause;
  }

  public void RestartGame() {
    state = 0;
    TowerMidlet.instance.showMenu();
  }

  // walking around the tower, landing on stairs and lifts, grabbing lifts and platforms
  public void MoveLizard() {

    // Handles one tick of lizard input: turn the angle by 5 degrees, find the highest stair or
    // lift that supports the lizard, start a lift ride or door grab on up, advance dying or
    // falling, and choose the sprite frame.
    boolean moved = false;

    if (rightPressed && !falling && dyingFrame == -1) {

      if (facing == 1) {
        facing = 0;
      }

      // Right adds 5 degrees, and left subtracts 5 wrapping below 0, so the angle always stays in
      // 0..359.
      lizRotation = (lizRotation + 5) % 360;
      moved = true;
    }
    if (leftPressed && !falling && dyingFrame == -1) {
      if (facing == 0) {
        facing = 1;
      }
      if (lizRotation >= 5) {
        lizRotation -= 5;
      }
      else {
        lizRotation = 355 + lizRotation;
      }
      moved = true;
    }
    // Support is only re-checked after a move or while falling, so standing still on a surface
    // never drops the lizard.
    if ((moved || falling) && dyingFrame == -1) {
      int heightOfPlat = -1;

      for (int i = 0; i < stairs.length; i++) {
        // A surface counts if its top is at most 12 units below the feet; at lizHeight 6 and
        // rotation 10, stair {0, 0, 45} qualifies (angle difference 10 ≤ span 45), so the lizard
        // stays at 6.
        if (lizHeight - 12 <= stairs[i][0] && stairs[i][0] <= lizHeight) {

          int angleDiff = lizRotation - stairs[i][1];
          if (angleDiff < 0) {
            angleDiff += 360;
          }
          // When several stairs qualify the highest wins, and landing puts the feet 6 above that
          // stair's top.
          if (angleDiff <= stairs[i][2] && stairs[i][0] + 6 > heightOfPlat) {
            heightOfPlat = stairs[i][0] + 6;
          }
        }
      }
      for (int i = 0; i < lifts.length; i++) {
        if (lizHeight - 12 <= lifts[i][3] && lifts[i][3] <= lizHeight) {
          int angleDiff = lizRotation - lifts[i][1];

          // Lifts accept angles within 10 degrees either side, and the ±350 bounds catch the wrap
          // past 0; the result stays at -1 if nothing qualifies.
          if ((angleDiff <= -350 || (angleDiff >= -10 && angleDiff <= 10) || angleDiff >= 350) && lifts[i][3] + 6 > heightOfPlat) {
            heightOfPlat = lifts[i][3] + 6;
          }
        }
      }
      if (heightOfPlat > 0) {
        lizHeight = heightOfPlat;
        falling = false;
      }
      else {
        falling = true;
      }
    }
    if (upPressed && dyingFrame == -1) {
      for (int i = 0; i < lifts.length; i++) {
        // Boarding needs the lift resting at its bottom with the lizard standing on it and within
        // 10 degrees.
        if (lifts[i][3] == lifts[i][0] && lifts[i][0] + 6 == lizHeight) {
          int angleDiff = lizRotation - lifts[i][1];
          if (angleDiff <= -350 || (angleDiff >= -10 && angleDiff <= 10) || angleDiff >= 350) {
            // Raising the lift 3 units takes it off its rest height, which LiftsAI uses as the
            // sign that the lift is moving; the lizard is raised 3 as well so it stays 6 above the
            // lift.
            lifts[i][3] = lifts[i][0] + 3;
            lifts[i][5] = 1;
            lifts[i][4] = 0;
            lizHeight += 3;
          }
        }
      }
      for (int i = 0; i < platforms.length; i++) {
        if (lizHeight == platforms[i][0]) {
          // A door is grabbed at its exact height and angle + 7; the lizard snaps to that angle
          // and run then plays the platformStep sequence toward the linked door.
          int angleDiff = lizRotation - (platforms[i][1] + 7) % 360;

          if (angleDiff <= -350 || (angleDiff >= -10 && angleDiff <= 10) || angleDiff >= 350) {
            platformStep = 0;
            targetPlatform = platforms[i][3];

            lizRotation = (platforms[i][1] + 7) % 360;
          }
        }
      }
    }
    // Cleared every call so one press triggers at most one boarding or grab.
    upPressed = false;
    // Dying sinks 3 units for each of 10 ticks, then hands over to normal falling.
    if (dyingFrame != -1) {
      if (dyingFrame < 10) {
        dyingFrame++;
        lizHeight -= 3;
      }
      else {
        dyingFrame = -1;
        falling = true;
      }
    }
    if (falling) {
      lizHeight -= 3;
    }

    // Base frame is column 0 or 3 of row 0; walking adds 1, 0, 2, 0 as lizRFrame cycles 1, 2, 3,
    // 0.
    lizFrame = 3 * facing;

    if (rightPressed || leftPressed) {
      lizRFrame = (lizRFrame + 1) % 4;
      if (lizRFrame < 3) {
        lizFrame += lizRFrame % 2;
      }
      else if (lizRFrame == 3) {
        lizFrame += 2;
      }
    }
    // Dying uses row 4 or 5 for the first frames, then the same two alternating falling cells in
    // row 6 (columns 0-1 facing right, 2-3 facing left).
    if (dyingFrame != -1) {
      if (dyingFrame <= 6) {
        lizFrame = 6 * (4 + facing) + dyingFrame % 6;
      }
      else {
        lizFrame = 36 + facing * 2 + tick % 2;
      }
    }
    else if (falling) {
      lizFrame = 36 + facing * 2 + tick % 2;
    }
  }

  // turns the lizard towards the target angle by at most 10 degrees
  public void GoToTargetAngle(int a) {
    if (lizRotation == a) {
      return;
    }
    // Moves at most 10 degrees the short way round; with a target inside 0..359 it lands on the
    // target exactly, which run's equality check at step 5 relies on.
    int b = a - lizRotation;
    if (b > 0 && b <= 180) {
      if (b >= 10) {
        lizRotation += 10;
      }
      else {
        lizRotation = a;
      }
    }
    else if (b > 180) {
      // Crossing 0 downwards, for example lizRotation 5 toward 300: b = 295, and 355 ≥ 300, so the
      // angle becomes 355 and later steps come down by 10.
      if (lizRotation + 350 >= a) {
        lizRotation = (lizRotation + 350) % 360;
      }
      else {
        lizRotation = a;
      }
    }
    else if (b >= -180) {
      if (b <= -10) {
        lizRotation -= 10;
      }
      else {
        lizRotation = a;
      }
    }
    else if (a + 350 >= lizRotation) {
      lizRotation = (lizRotation + 10) % 360;
    }
    else {
      lizRotation = a;
    }
  }

  /**
   * Runs forever on the game thread; each pass handles expired messages, advances the current
   * state, requests a repaint and sleeps 50 ms. An exception inside a pass is printed and the loop
   * goes on.
   */
  public void run() {
    while (true) {
      try {

        // Expired messages move the game on: level completed returns to the menu, game over
        // returns to the menu, and "Oops!" takes a life.
        if (state == 4 && messageTime <= 0) {
          RestartGame();
        }
        else if (state == 3 && messageTime <= 0) {
          state = 0;
          TowerMidlet.instance.showMenu();
        }
        else if (state == 2 && messageTime <= 0) {
          LostLife();
        }
        else if (state == 7 || state == 8) {
          // rocket flying across the screen at level start or end
          tick = (tick + 1) % 1000000;
          EnemiesAI();
          LiftsAI();
          // The rocket advances 5 pixels per pass until it first enters the 5-pixel band at the
          // centre, waits there 6 passes, then leaves to the right; the intro then starts play,
          // and the outro shows "Level Completed!".
          if (rocketX < screenWidth / 2 - rocketWidth / 2) {
            rocketX += 5;
            rocketPauseFrames = 0;
          }
          else if (rocketX >= screenWidth / 2 - rocketWidth / 2 && rocketX < screenWidth / 2 - rocketWidth / 2 + 5 && rocketPauseFrames <= 5) {
            rocketPauseFrames++;
          }
          else if (rocketX < screenWidth) {
            rocketX += 5;
          }
          else if (state == 7) {
            state = 1;
          }
          else {
            state = 4;
            messageTime = 1500;
            messageIndex = 2;
          }
          // No repaint is requested until paint has completed at least once.
          if (painted) {
            repaint();
            serviceRepaints();
          }
        }
        else if (state == 1) {
          tick = (tick + 1) % 1000000;
          EnemiesAI();
          LiftsAI();
          if (platformStep != -1) {
            // grabbing a platform: reach, move onto it, flip and let go
            if (platformStep < 5) {
              // Steps 0..4 show the reach frames in row 2 or 3; step 5 moves 4 units per pass and
              // turns 10 degrees per pass until the lizard sits exactly at the target door.
              lizFrame = 6 * (2 + facing) + platformStep;
              platformStep++;
            }
            else if (platformStep == 5) {
              GoToTargetAngle(platforms[targetPlatform][1] + 7);
              if (lizHeight < platforms[targetPlatform][0]) {
                if (platforms[targetPlatform][0] - lizHeight >= 4) {
                  lizHeight += 4;
                }
                else {
                  lizHeight = platforms[targetPlatform][0];
                }
              }
              else if (lizHeight > platforms[targetPlatform][0]) {
                if (lizHeight - platforms[targetPlatform][0] >= 4) {
                  lizHeight -= 4;
                }
                else {
                  lizHeight = platforms[targetPlatform][0];
                }
              }
              // Both height and angle must match before the next step; the lizard is hidden while
              // in step 5.
              if (lizHeight == platforms[targetPlatform][0] && lizRotation == platforms[targetPlatform][1] + 7) {
                platformStep++;
              }
            }
            else if (platformStep == 6) {
              // Steps 6 and 7 show the flip frames, then release the lizard into falling so
              // MoveLizard lands it on whatever lies below.
              lizFrame = 7;
              platformStep++;
            }
            else if (platformStep == 7) {
              lizFrame = 6 + (1 - facing) * 2;
              platformStep = -1;
              falling = true;
            }
            // Up presses during the sequence are dropped, and MoveLizard is not called, so there
            // is no landing or input until it ends.
            upPressed = false;
          }
          else if (turnFrame == -1) {
            // Pressing the opposite direction starts a three-frame turn instead of moving; facing
            // changes only when the turn finishes.
            if (facing == 0 && leftPressed && !falling && dyingFrame == -1) {
              turnFrame = 2;
              lizFrame = 6 + turnFrame;
            }
            else if (facing == 1 && rightPressed && !falling && dyingFrame == -1) {
              turnFrame = 0;
              lizFrame = 6 + turnFrame;
            }
            else {
              MoveLizard();
            }
          }
          else if (facing == 0) {
            // turning around
            if (turnFrame == 0) {
              turnFrame = -1;
              lizFrame = 3;
              facing = 1;
            }
            else {
              turnFrame--;
              lizFrame = 6 + turnFrame;
            }
          }
          else if (turnFrame == 2) {
            turnFrame = -1;
            lizFrame = 0;
            facing = 0;
          }
          else {
            turnFrame++;
            lizFrame = 6 + turnFrame;
          }
          if (painted) {
            repaint();
            serviceRepaints();
          }
          // Once the sprite has sunk fully below height 0, "Oops!" is shown for 15 passes before
          // LostLife runs.
          if (lizHeight <= -spriteHeight) {
            state = 2;
            messageIndex = 0;
            messageTime = 3000;
          }
        }
        else if (state == 2) {
          // In state 2 the repaint is unconditional, so the message is drawn even without a
          // completed paint.
          repaint();
        }

        if (messageTime > 0) {
          // Counts down in every state, including pause, so a message timer keeps running while
          // paused.
          messageTime -= 200;
        }

        Thread.sleep(50L);
      }
      catch (Exception e) {
        System.out.println(e);
      }
    }
  }

  public int RandomNumber(int a) {
    // Gives a value in 0..a-1 for positive a.
    return Math.abs(ran.nextInt()) % a;
  }

  /**
   * Takes a life; with lives left it puts the lizard back at the start, revives enemies and
   * resumes play, leaving lifts and stars as they are. Otherwise it shows "Game Over" for 15
   * passes in state 3, after which run returns to the menu.
   */
  public void LostLife() {
    livesLeft--;
    if (livesLeft > 0) {
      lizHeight = 6;
      lizRotation = 10;
      lizFrame = 0;
      falling = false;
      platformStep = -1;
      dyingFrame = -1;
      messageTime = 0;
      shotAngle = 80;

      for (int i = 0; i < enemies.length; i++) {
        enemies[i][3] = 0;
      }

      state = 1;
      return;
    }
    messageIndex = 1;
    messageTime = 3000;
    state = 3;
    repaint();
  }

  /**
   * Once per tick, moves each living enemy along its patrol, lets a live shot hit red balls and
   * the boss, starts the lizard's death on contact, and advances the death frames of enemies
   * already hit. Column 3 is 0 alive, a positive death frame, or -1 gone.
   */
  public void EnemiesAI() {
    for (int i = 0; i < enemies.length; i++) {
      if (enemies[i][3] != -1) {
        if (enemies[i][3] == 0) {
          // patrol up and down
          if (enemies[i][5] / enemies[i][6] != 0) {
            // Patrols bounce with period 2n where n = range / step; enemy {30, …, 60, 3, …} has n
            // = 20, so at phase 25 its height is 30 + 120 - 75 = 75, on the way down from 90. A
            // range smaller than its step gives n = 0 and the enemy stays still on that axis.
            int phase = (tick + enemies[i][10]) % (enemies[i][5] / enemies[i][6] * 2);
            if (phase <= enemies[i][5] / enemies[i][6]) {
              enemies[i][0] = enemies[i][4] + enemies[i][6] * phase;
            }
            else {
              enemies[i][0] = enemies[i][4] + enemies[i][5] * 2 - phase * enemies[i][6];
            }
          }
          // patrol around the tower
          if (enemies[i][8] / enemies[i][9] != 0) {
            int phase = (tick + enemies[i][10]) % (enemies[i][8] / enemies[i][9] * 2);
            if (phase <= enemies[i][8] / enemies[i][9]) {
              enemies[i][1] = enemies[i][7] + enemies[i][9] * phase;
            }
            else {
              enemies[i][1] = enemies[i][7] + enemies[i][8] * 2 - phase * enemies[i][9];
            }
            enemies[i][1] %= 360;
          }
          // Aliens (kind 0) cannot be shot; a hit needs the shot and enemy to overlap in height
          // and the shot's absolute angle within 10 degrees of the enemy.
          if ((enemies[i][2] == 1 || enemies[i][2] == 2) && shotAngle > -40 && shotAngle < 40 && shotHeight + fireHeight > enemies[i][0]
              && shotHeight < enemies[i][0] + enemyH) {
            int fireRotation = lizRotation + shotAngle;
            int angleDiff;
            if (fireRotation < 0) {
              angleDiff = fireRotation + 360 - enemies[i][1];
            }
            else {
              angleDiff = fireRotation % 360 - enemies[i][1];
            }
            if (angleDiff <= -350 || (angleDiff >= -10 && angleDiff <= 10) || angleDiff >= 350) {
              enemies[i][3] = 1;
              // Moving the shot to -80 parks it so it hits only once.
              shotAngle = -80;
            }
          }
          // Any living enemy within 10 degrees whose height overlaps the sprite's kills the
          // lizard; dyingFrame == -1 keeps this from restarting a death already under way.
          if (dyingFrame == -1 && lizHeight + spriteHeight > enemies[i][0] && lizHeight < enemies[i][0] + enemyH) {
            int angleDiff = lizRotation - enemies[i][1];
            if (angleDiff <= -350 || (angleDiff >= -10 && angleDiff <= 10) || angleDiff >= 350) {
              dyingFrame = 0;
            }
          }
        }
        else if (enemies[i][2] == 1) {
          // Red balls show death frames 1 and 2 and are then removed.
          if (enemies[i][3] < 2) {
            enemies[i][3]++;
          }
          else {
            enemies[i][3] = -1;
          }
        }
        else if (enemies[i][2] == 2) {
          // The boss shows death frames 1 to 3; its removal ends the level by starting the rocket
          // outro from the left edge.
          if (enemies[i][3] < 3) {
            enemies[i][3]++;
          }
          else {
            // boss destroyed, level ends
            enemies[i][3] = -1;
            state = 8;
            rocketX = -rocketWidth;
          }
        }
      }
    }
  }

  /**
   * Moves each lift that is away from its rest height by 3 units per tick: up to the top, a
   * 10-tick wait, then down to rest, where it stops until boarded again. A lizard standing on it
   * is carried by the same amount.
   */
  public void LiftsAI() {
    for (int i = 0; i < lifts.length; i++) {
      if (lifts[i][3] != lifts[i][0]) {
        boolean riding = false;
        int previousHeight = lifts[i][3];
        // Riding is decided before the move, so the lizard's height follows the lift's change in
        // this tick.
        if (lifts[i][3] + 6 == lizHeight) {
          int angleDiff = lizRotation - lifts[i][1];
          if (angleDiff <= -350 || (angleDiff >= -10 && angleDiff <= 10) || angleDiff >= 350) {
            riding = true;
          }
        }
        if (lifts[i][3] >= lifts[i][0] + lifts[i][2]) {
          if (lifts[i][4] < 10) {
            lifts[i][4]++;
          }
          else {
            // Setting the height 3 below the top leaves the top branch, so the next tick starts
            // the descent.
            lifts[i][3] = lifts[i][0] + lifts[i][2] - 3;
            lifts[i][5] = 0;
            lifts[i][4] = 0;
          }
        }
        else if (lifts[i][5] == 1) {
          lifts[i][3] += 3;
          if (lifts[i][3] > lifts[i][0] + lifts[i][2]) {
            lifts[i][3] = lifts[i][0] + lifts[i][2];
          }
        }
        else {
          lifts[i][3] -= 3;
          if (lifts[i][3] < lifts[i][0]) {
            lifts[i][3] = lifts[i][0];
          }
        }
        // During the door sequence the lift no longer carries the lizard.
        if (riding && platformStep == -1) {
          lizHeight += lifts[i][3] - previousHeight;
        }
      }
    }
  }

  /**
   * Draws one enemy cell at screen position x, y by clipping to the cell and offsetting the whole
   * sheet so the chosen cell lands in the clip; the clip is left set for the caller to reset.
   */
  public void DrawEnemy(Graphics g, int i, int x, int y) {
    if (enemies[i][2] == 0) {
      if (y < 0) {
        // Near the top edge the clip starts at row 0 and loses the rows above the screen.
        g.setClip(x, 0, enemyW, enemyH + y);
      }
      else {
        g.setClip(x, y, enemyW, enemyH);
      }

      // Aliens cycle columns 1, 2, 1, 0 of the top row, each held for 2 ticks.
      if (tick / 2 % 2 == 0) {
        g.drawImage(aliensImage, x - enemyW, y, 0);
      }
      else if (tick / 2 % 4 == 1) {
        g.drawImage(aliensImage, x - 2 * enemyW, y, 0);
      }
      else {
        g.drawImage(aliensImage, x, y, 0);
      }
    }
    else if (enemies[i][2] == 1) {
      if (y < 0) {
        g.setClip(x, 0, enemyW, enemyH + y);
      }
      else {
        g.setClip(x, y, enemyW, enemyH);
      }

      // Red balls use row 1 while alive, alternating columns 0 and 1; death frames 1 and 2 use row
      // 2, and other values draw nothing.
      switch (enemies[i][3]) {
        case 0:
          g.drawImage(aliensImage, x - tick % 2 * enemyW, y - enemyH, 0);
          break;
        case 1:
          g.drawImage(aliensImage, x, y - enemyH * 2, 0);
          break;
        case 2:
          g.drawImage(aliensImage, x - enemyW, y - enemyH * 2, 0);
          break;
        default:
          break;
      }
    }
    else if (enemies[i][2] == 2) {
      if (y < 0) {
        g.setClip(x, 0, bossWidth, bossHeight + y);
      }
      else {
        g.setClip(x, y, bossWidth, bossHeight);
      }

      // The boss alternates columns 0 and 1 of row 0 while alive, and death frames 1 to 3 use row
      // 1.
      switch (enemies[i][3]) {
        case 0:
          g.drawImage(bossImage, x - tick % 2 * bossWidth, y, 0);
          break;
        case 1:
          g.drawImage(bossImage, x, y - bossHeight, 0);
          break;
        case 2:
          g.drawImage(bossImage, x - bossWidth, y - bossHeight, 0);
          break;
        case 3:
          g.drawImage(bossImage, x - bossWidth * 2, y - bossHeight, 0);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Fills the area under the ground line with water while the lizard is low enough for the line to
   * be on screen. Scrolling follows rotation at four image widths per full turn.
   */
  public void DrawWater(Graphics g) {
    if (screenHeight / 2 > lizHeight) {
      int b = screenHeight / 2 + lizHeight;
      // For a 40-pixel image at rotation 45: 45*4*40/360 = 20, so tiles start at x = -20; three
      // tiles cover the width only if twice the image width reaches the screen width.
      int a = -(lizRotation * 4 * waterWidth / 360 % waterWidth);
      for (; b < screenHeight; b += waterImage.getHeight()) {
        for (int i = 0; i < 3; i++) {
          g.drawImage(waterImage, a + waterWidth * i, b, 0);
        }
      }
    }
  }

  /**
   * Projects each star's angle, relative to lizRotation, across the full screen width and skips
   * stars within 80 degrees of the view edge limit or behind the tower silhouette.
   */
  public void DrawStars(Graphics g) {

    for (int s = 0; s < StarsAmount; s++) {
      int angleDiff;
      // Brings the difference into -180..180 so the ±80 window works across the 0/360 wrap.
      if (starXYValues[s][1] - lizRotation > 180) {
        angleDiff = starXYValues[s][1] - lizRotation - 360;
      }
      else if (starXYValues[s][1] - lizRotation < -180) {
        angleDiff = starXYValues[s][1] - lizRotation + 360;
      }
      else {
        angleDiff = starXYValues[s][1] - lizRotation;
      }

      if (-80 <= angleDiff && angleDiff <= 80) {
        int a = screenWidth / 2 * sinMap[90 + angleDiff] / sinMap[170];
        // Stars scroll at a third of the lizard's height change and wrap at the screen height.
        int b = (starXYValues[s][0] + lizHeight / 3) % screenHeight;
        // only stars not hidden behind the tower
        if (a < -centerRadius || a > centerRadius) {
          g.drawImage(starImage, screenWidth / 2 + a - 1, b - 1, 0);
        }
      }
    }
  }

  /**
   * Draws the tower in depth order: the back halves of stairs, lifts and enemies, then the wall,
   * stripes and doors over them, then the front halves and the shot. Each back-side angle is
   * folded onto the visible half so those items appear at the tower's edges.
   */
  public void DrawScene(Graphics g) {

    int h = lizRotation - 80;

    if (screenHeight / 2 > lizHeight) {
      // While lizHeight is below half the screen height, the view bottom rises to a ground line;
      // for height 30 on a 200-row screen, botView is 130.
      botView = screenHeight / 2 + lizHeight;
    }
    else {
      botView = screenHeight - 1;
    }
    int s;

    // First stripe angle, rounded down to a multiple of 15 so stripes stay fixed to the tower as
    // it turns.
    if (lizRotation - 80 < 0) {
      s = (lizRotation + 360 - 80) / 15 * 15;
    }
    else {
      s = (lizRotation - 80) / 15 * 15;
    }

    // Game height shown at row botView; a height H is drawn at botView - H + heightAtBottom, which
    // puts lizHeight exactly at the screen centre. With 200 rows and height 30 this is 0, and with
    // height 150 it is 150 - 199 + 100 = 51.
    int heightAtBottom = lizHeight - botView + screenHeight / 2;

    // back side of the tower
    for (int i = 0; i < stairs.length && heightAtBottom + botView - topView > stairs[i][0]; i++) {
      // The loop condition stops at the first stair above the view, so stairs must be listed in
      // ascending height.
      if (heightAtBottom <= stairs[i][0] + 6) {
        int rotationDifference;
        if (stairs[i][1] - lizRotation > 180) {
          rotationDifference = stairs[i][1] - lizRotation - 360;
        }
        else if (stairs[i][1] - lizRotation < -180) {
          rotationDifference = stairs[i][1] - lizRotation + 360;
        }
        else {
          rotationDifference = stairs[i][1] - lizRotation;
        }

        rightSideAmount = 0;
        leftSideAmount = 0;

        // Each stair is cut into 15-degree segments centred 7 degrees in; spans that are not
        // multiples of 15 lose the remainder.
        for (int j = 0; j < stairs[i][2] / 15; j++) {
          int currentRotationD = rotationDifference + j * 15 + 7;
          if (currentRotationD > 180) {
            currentRotationD -= 360;
          }
          if (currentRotationD < -90 || currentRotationD > 90) {
            // A back segment is drawn only when its folded position pokes out past the tower edge;
            // for example -120 reads index 30 on the left and 120 reads index 150 on the right.
            if (currentRotationD < -90 && scaledSin[-90 - currentRotationD] - stairImage.getWidth() / 2 <= -centerRadius) {
              leftSide[leftSideAmount++] = scaledSin[-90 - currentRotationD];
            }
            if (currentRotationD > 90 && scaledSin[270 - currentRotationD] + stairImage.getWidth() / 2 >= centerRadius) {
              rightSide[rightSideAmount++] = scaledSin[270 - currentRotationD];
            }
          }
        }
        // The left list runs from the edge inward and the right list is drawn in reverse, so on
        // both sides the segment nearest the centre line is drawn last.
        for (int j = 0; j < leftSideAmount; j++) {
          g.drawImage(stairImage, screenCentreX + leftSide[j] - stairImage.getWidth() / 2, botView - stairs[i][0] + heightAtBottom + 1 - 6, 0);
        }
        for (int j = rightSideAmount - 1; j >= 0; j--) {
          g.drawImage(stairImage, screenCentreX + rightSide[j] - stairImage.getWidth() / 2, botView - stairs[i][0] + heightAtBottom + 1 - 6, 0);
        }
      }
    }
    for (int i = 0; i < lifts.length; i++) {
      // b is the screen row of the lift's rest height and a the row of its current height; the
      // column is drawn only while the lift is raised.
      int b = botView - lifts[i][0] + heightAtBottom + 1 - 6;
      int a = botView - lifts[i][3] + heightAtBottom + 1 - 6;

      int angleDiff;
      if (lifts[i][1] - lizRotation > 180) {
        angleDiff = lifts[i][1] - lizRotation - 360;
      }
      else if (lifts[i][1] - lizRotation < -180) {
        angleDiff = lifts[i][1] - lizRotation + 360;
      }
      else {
        angleDiff = lifts[i][1] - lizRotation;
      }

      if (angleDiff > 180) {
        angleDiff -= 360;
      }
      // Folds a back angle onto the mirrored front angle so scaledSin gives its x at the tower
      // edge.
      if (angleDiff < -90 || angleDiff > 90) {
        if (angleDiff < -90) {
          angleDiff = -180 - angleDiff;
        }
        if (angleDiff > 90) {
          angleDiff = 180 - angleDiff;
        }
        short relativeX = scaledSin[90 + angleDiff];

        if (b - a > 0 && b >= topView && a <= botView) {
          g.setClip(screenCentreX + relativeX - liftColumnImage.getWidth() / 2, a, liftColumnImage.getWidth(), b - a + 6);
          g.drawImage(liftColumnImage, screenCentreX + relativeX - liftColumnImage.getWidth() / 2, b - liftColumnImage.getHeight() + 6, 0);
        }

        g.setClip(0, 0, screenWidth, screenHeight);

        g.drawImage(liftPlatformImage, screenCentreX + relativeX - liftPlatformImage.getWidth() / 2, a - liftPlatformImage.getHeight() + 6, 0);
      }
    }
    for (int i = 0; i < enemies.length; i++) {
      // Enemies are skipped unless their height falls inside the visible band, allowing one cell
      // height below the bottom.
      if (enemies[i][0] - heightAtBottom >= -enemyH && enemies[i][0] - heightAtBottom <= botView - topView) {
        int angleDiff;
        if (enemies[i][1] - lizRotation > 180) {
          angleDiff = enemies[i][1] - lizRotation - 360;
        }
        else if (enemies[i][1] - lizRotation < -180) {
          angleDiff = enemies[i][1] - lizRotation + 360;
        }
        else {
          angleDiff = enemies[i][1] - lizRotation;
        }

        if (angleDiff > 180) {
          angleDiff -= 360;
        }
        if (angleDiff < -90 || angleDiff > 90) {

          if (angleDiff < -90) {
            angleDiff = -180 - angleDiff;
          }
          if (angleDiff > 90) {
            angleDiff = 180 - angleDiff;
          }
          short relativeX = scaledSin[90 + angleDiff];

          DrawEnemy(g, i, screenCentreX + relativeX - enemyW / 2, botView - enemies[i][0] + heightAtBottom - enemyH);
        }
      }
    }

    // tower wall
    g.setClip(0, 0, screenWidth, screenHeight);
    // The ladder image shifts with lizHeight % 6 so the rungs scroll with height, and the clip
    // then limits stripes and doors to the tower rectangle.
    g.drawImage(ladderImage, screenCentreX - centerRadius, topView - 6 + lizHeight % 6, 0);
    g.setClip(screenCentreX - centerRadius, topView, centerRadius * 2, botView - topView);

    // Draws a stripe every 15 degrees across the view; the extra 30 degrees lets stripes cover the
    // right side when s was rounded down.
    for (; h <= lizRotation + 80 + 30; h += 15) {
      // Alternate stripes are shifted 6 rows, staggering the dashes; the scroll repeats every 12
      // rows like the dash pattern.
      int a = s / 15 % 2 * 6;
      int b = s - lizRotation;

      // Differences past 160 are wrapped negative, and the range check skips stripes whose angle
      // falls outside the table.
      if (b > 160) {
        b = -360 + b;
      }
      if (90 + b >= 0 && 90 + b < sinMap.length) {
        short relativeX = scaledSin[90 + b];
        int y = -a + lizHeight % 12;
        g.drawImage(stripeImage, screenCentreX + relativeX, y, 0);
      }

      s += 15;
    }

    g.setColor(0);

    // Like stairs, doors must be in ascending height because the loop stops at the first door
    // above the view.
    for (int i = 0; i < platforms.length && platforms[i][0] <= heightAtBottom + botView - topView; i++) {
      if (platforms[i][0] + platforms[i][2] >= heightAtBottom) {
        int angleDiff;
        if (platforms[i][1] - lizRotation > 180) {
          angleDiff = platforms[i][1] - lizRotation - 360;
        }
        else if (platforms[i][1] - lizRotation < -180) {
          angleDiff = platforms[i][1] - lizRotation + 360;
        }
        else {
          angleDiff = platforms[i][1] - lizRotation;
        }
        // A door spans 15 degrees from its angle; both ends are clamped to ±80 so the table lookup
        // stays in range.
        int e = angleDiff + 15;
        if ((angleDiff <= 80) & (e >= -80)) {
          if (angleDiff < -80) {
            angleDiff = -80;
          }
          if (e > 80) {
            e = 80;
          }

          short relativeX = scaledSin[90 + angleDiff];
          short endX = scaledSin[90 + e];
          // Draws the door as a black rectangle whose height is the door height column, with its
          // bottom at the door's own height.
          g.fillRect(screenCentreX + relativeX, botView - platforms[i][0] - platforms[i][2] + heightAtBottom - 1, endX - relativeX, platforms[i][2]);
        }
      }
    }
    g.setClip(0, 0, screenWidth, screenHeight);

    // front side of the tower
    for (int i = 0; i < stairs.length && heightAtBottom + botView - topView > stairs[i][0]; i++) {
      // Front pass: segments within ±90 degrees are drawn over the wall, with the same inward draw
      // order as the back pass.
      if (heightAtBottom <= stairs[i][0] + 6) {
        int rotationDifference;
        if (stairs[i][1] - lizRotation > 180) {
          rotationDifference = stairs[i][1] - lizRotation - 360;
        }
        else if (stairs[i][1] - lizRotation < -180) {
          rotationDifference = stairs[i][1] - lizRotation + 360;
        }
        else {
          rotationDifference = stairs[i][1] - lizRotation;
        }

        rightSideAmount = 0;
        leftSideAmount = 0;
        for (int j = 0; j < stairs[i][2] / 15; j++) {
          int currentRotationD = rotationDifference + j * 15 + 7;
          if (currentRotationD > 180) {
            currentRotationD -= 360;
          }
          if (-90 <= currentRotationD && currentRotationD <= 0) {
            leftSide[leftSideAmount++] = scaledSin[90 + currentRotationD];
          }
          else if (0 <= currentRotationD && currentRotationD <= 90) {
            rightSide[rightSideAmount++] = scaledSin[90 + currentRotationD];
          }
        }
        for (int j = 0; j < leftSideAmount; j++) {
          g.drawImage(stairImage, screenCentreX + leftSide[j] - stairImage.getWidth() / 2, botView - stairs[i][0] + heightAtBottom + 1 - 6, 0);
        }
        for (int j = rightSideAmount - 1; j >= 0; j--) {
          g.drawImage(stairImage, screenCentreX + rightSide[j] - stairImage.getWidth() / 2, botView - stairs[i][0] + heightAtBottom + 1 - 6, 0);
        }
      }
    }
    for (int i = 0; i < lifts.length; i++) {

      int b = botView - lifts[i][0] + heightAtBottom + 1 - 6;
      int a = botView - lifts[i][3] + heightAtBottom + 1 - 6;

      int angleDiff;
      if (lifts[i][1] - lizRotation > 180) {
        angleDiff = lifts[i][1] - lizRotation - 360;
      }
      else if (lifts[i][1] - lizRotation < -180) {
        angleDiff = lifts[i][1] - lizRotation + 360;
      }
      else {
        angleDiff = lifts[i][1] - lizRotation;
      }
      if (angleDiff > 180) {
        angleDiff -= 360;
      }
      if (-90 <= angleDiff && angleDiff <= 90) {
        short relativeX = scaledSin[90 + angleDiff];

        if (b - a > 0 && b >= topView && a <= botView) {
          // The column clip starts 6 rows lower than in the back pass, so the front column ends at
          // the platform image's bottom edge.
          g.setClip(screenCentreX + relativeX - liftColumnImage.getWidth() / 2, a + 6, liftColumnImage.getWidth(), b - a);
          g.drawImage(liftColumnImage, screenCentreX + relativeX - liftColumnImage.getWidth() / 2, b - liftColumnImage.getHeight() + 6, 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(liftPlatformImage, screenCentreX + relativeX - liftPlatformImage.getWidth() / 2, a - liftPlatformImage.getHeight() + 6, 0);
      }
    }
    for (int i = 0; i < enemies.length; i++) {
      if (enemies[i][0] - heightAtBottom >= -enemyH && enemies[i][0] - heightAtBottom <= botView - topView) {

        int angleDiff;
        if (enemies[i][1] - lizRotation > 180) {
          angleDiff = enemies[i][1] - lizRotation - 360;
        }
        else if (enemies[i][1] - lizRotation < -180) {
          angleDiff = enemies[i][1] - lizRotation + 360;
        }
        else {
          angleDiff = enemies[i][1] - lizRotation;
        }
        if (angleDiff > 180) {
          angleDiff -= 360;
        }
        // Only enemies on the visible half are drawn here; the back half was handled before the
        // wall.
        if (-90 <= angleDiff && angleDiff <= 90) {
          short relativeX = scaledSin[90 + angleDiff];

          DrawEnemy(g, i, screenCentreX + relativeX - enemyW / 2, botView - enemies[i][0] + heightAtBottom - enemyH);
        }
      }
    }
    // fire shot moving away from the lizard
    if (shotAngle > -40 && shotAngle < 40) {
      // The shot is drawn at its angle relative to the lizard and its fire height, with two
      // alternating frames.
      short x = scaledSin[90 + shotAngle];
      g.setClip(screenCentreX + x - fireWidth / 2, botView - shotHeight + heightAtBottom - fireHeight, fireWidth, fireHeight);
      g.drawImage(fireImage, screenCentreX + x - fireWidth / 2 - fireWidth * (tick % 2), botView - shotHeight + heightAtBottom - fireHeight, 0);
      // Each paint pushes the shot 5 degrees further from 0, so its flight advances with painted
      // frames; from ±5 it leaves the live range after 7 frames.
      if (shotAngle < 0) {
        shotAngle -= 5;
      }
      else {
        shotAngle += 5;
      }
    }
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Centres the message box image and the text on the screen, drawing the text in green.
   */
  public void DrawMessage(Graphics g, int messageIndex) {
    g.drawImage(messageImage, (screenWidth - messageImage.getWidth()) / 2, (screenHeight - messageImage.getHeight()) / 2, 0);
    g.setFont(f);
    g.setColor(0x80FF80);
    g.drawString(messages[messageIndex], (screenWidth - f.stringWidth(messages[messageIndex])) / 2, (screenHeight - f.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws the current sprite cell with its bottom edge at the screen centre, hidden during door
   * step 5.
   */
  public void DrawLiz(Graphics g) {
    if (platformStep != 5) {
      g.setClip((screenWidth - spriteWidth) / 2, screenHeight / 2 - spriteHeight, spriteWidth, spriteHeight);
      g.drawImage(spriteSheet, (screenWidth - spriteWidth) / 2 - spriteWidth * (lizFrame % 6), screenHeight / 2 - spriteHeight - spriteHeight * (lizFrame / 6), 0);
      g.setClip(0, 0, screenWidth, screenHeight);
    }
  }

  /**
   * Paints stars, scene, lizard, water, lives, rocket and any message, in that order, so water
   * covers a sinking lizard and messages sit on top.
   */
  public void paint(Graphics g) {

    painted = false;

    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    DrawStars(g);
    DrawScene(g);
    // The lizard appears once the intro rocket has paused 2 passes and stays shown in play; in the
    // outro it vanishes when the pause count passes 2; it is hidden on the level-completed screen.
    if ((rocketPauseFrames >= 2 && state != 8 || rocketPauseFrames <= 2 && state == 8) && state != 4) {
      DrawLiz(g);
    }
    DrawWater(g);
    // remaining lives
    for (int i = 0; i < livesLeft; i++) {
      // One icon per remaining life down the right edge, showing a 10x12 window of sprite column
      // 3, row 1.
      g.setClip(screenWidth - 10, i * 12, 10, 12);
      g.drawImage(spriteSheet, screenWidth - 10 - spriteWidth * 3, i * 12 - spriteHeight, 0);
    }
    g.setClip(0, 0, screenWidth, screenHeight);
    // The rocket is drawn until it leaves the right edge, clipped while it is still entering from
    // the left, with two alternating frames.
    if (rocketX < screenWidth) {
      if (rocketX < 0) {
        g.setClip(0, (screenHeight - rocketHeight) / 2, rocketWidth + rocketX, rocketHeight);
      }
      else {
        g.setClip(rocketX, (screenHeight - rocketHeight) / 2, rocketWidth, rocketHeight);
      }
      g.drawImage(rocketImage, rocketX - rocketWidth * (tick % 2), (screenHeight - rocketHeight) / 2, 0);
      g.setClip(0, 0, screenWidth, screenHeight);
    }
    // Any timed message is drawn over the scene, and the pause or confirm text replaces it when
    // both apply.
    if (messageTime > 0) {
      DrawMessage(g, messageIndex);
    }
    if (state == 5) {
      DrawMessage(g, 4);
    }
    else if (state == 6) {
      DrawMessage(g, 3);
    }
    painted = true;
  }

  public void Pause() {
    // Pausing is only possible while a game is running; it saves the state for Reset to restore
    // and opens the menu.
    if (state != 0) {
      stateBeforePause = state;
      state = 6;
      TowerMidlet.instance.showMenu();
    }
  }

  protected void keyPressed(int keyCode) {
    if (keyCode == -1) {
      Pause();
      return;
    }
    // Toggles pause in place without the menu; a saved state of 6 resumes into play so the toggle
    // cannot stick in pause.
    if (keyCode == -4) {
      if (state != 6) {
        stateBeforePause = state;
        state = 6;
      }
      else if (stateBeforePause == 6) {
        state = 1;
      }
      else {
        state = stateBeforePause;
      }
      repaint();
      return;
    }
    int a = -1;
    try {
      // getGameAction throws for key codes that are not valid, which is caught and leaves a at -1.
      a = getGameAction(keyCode);
    }
    catch (Exception e) {}
    // Number keys are mapped to directions and fire, overriding the game action.
    if (keyCode == Canvas.KEY_NUM2) {
      a = Canvas.UP;
    }
    if (keyCode == Canvas.KEY_NUM4) {
      a = Canvas.LEFT;
    }
    if (keyCode == Canvas.KEY_NUM6) {
      a = Canvas.RIGHT;
    }
    if (keyCode == Canvas.KEY_NUM8) {
      a = Canvas.DOWN;
    }
    if (keyCode == Canvas.KEY_NUM5) {
      a = Canvas.FIRE;
    }
    switch (a) {
      case Canvas.UP:
        upPressed = true;
        break;
      case Canvas.LEFT:
        leftPressed = true;
        break;
      case Canvas.RIGHT:
        rightPressed = true;
        break;
      case Canvas.DOWN:
        downPressed = true;
        break;
      case Canvas.FIRE:
        // A shot starts only in play with no shot live, while alive and not falling; it leaves 5
        // degrees to the side the lizard faces, at the lizard's height.
        if (state == 1 && (shotAngle <= -40 || shotAngle >= 40) && dyingFrame == -1 && !falling) {
          shotAngle = 5 - 10 * facing;
          shotHeight = lizHeight;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Only left and right are tracked on release; up is a one-shot flag and the other keys need no
   * release handling.
   */
  protected void keyReleased(int keyCode) {
    int a = -1;
    try {
      a = getGameAction(keyCode);
    }
    catch (Exception e) {}
    if (keyCode == Canvas.KEY_NUM2) {
      a = Canvas.UP;
    }
    if (keyCode == Canvas.KEY_NUM4) {
      a = Canvas.LEFT;
    }
    if (keyCode == Canvas.KEY_NUM6) {
      a = Canvas.RIGHT;
    }
    if (keyCode == Canvas.KEY_NUM8) {
      a = Canvas.DOWN;
    }
    if (keyCode == Canvas.KEY_NUM5) {
      a = Canvas.FIRE;
    }
    switch (a) {
      case Canvas.LEFT:
        leftPressed = false;
        break;
      case Canvas.RIGHT:
        rightPressed = false;
        break;
      default:
        break;
    }
  }
}
