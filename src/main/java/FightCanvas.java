/*
 * Runs one fighting match on a Siemens phone, drawing into an off-screen ExtendedImage that is
 * blitted to the display. loadBackground, loadPlayer and loadAnotherPlayer must fill the
 * background bytes and create both sprites before start() or run() touch them. start() counts a
 * round in, then creates a FightTimer, which pause() stops and resume() recreates. Each run() tick
 * moves both fighters, resolves hits, counts down the clock and calls end(), which tallies rounds
 * won and lost and adds commands when two are reached. keyPressed feeds player input and also
 * starts the next round after one ends.
 */
import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.GraphicObjectManager;
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;
import com.siemens.mp.game.Sprite;
import com.siemens.mp.game.Vibrator;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FightCanvas
  extends Canvas
  implements CommandListener
{
  /**
   * Holds 7680 bytes, matching the 96 by 80 region used by every getPixelBytes and setPixels call
   * here; shared by paint, drawMessage and setScreen.
   */
  public byte[] background = new byte[7680];
  /**
   * The image is 104 wide, but the background and messages only cover the left 96 and 80 columns.
   */
  public Image gameScreenImage;
  public ExtendedImage gameScreen;
  public GraphicObjectManager gfxManager;
  /**
   * Stays null until loadPlayer or loadAnotherPlayer creates the sprite.
   */
  Sprite playerSpr;
  Sprite enemySpr;
  /**
   * Selects the opponent as Fight.players[level + 1], while index 0 is always the human player's
   * fighter.
   */
  public int level;
  FightObject fightObject;
  FightObject enemyObject;
  /**
   * Null whenever the fight is paused, which is what pause() tests for.
   */
  private FightTimer fightTimer;
  Melody beep;
  public static final Command COMMAND_CONT = new Command("Continue", Command.OK, 1);
  public static final Command COMMAND_RESTART = new Command("Restart", Command.OK, 1);
  public static final Command COMMAND_EXIT = new Command("Exit", Command.OK, 1);
  
  public FightCanvas(Fight fgt) {
    this.parent = fgt;
    
    this.fightObject = new FightObject(this, 0);
    this.enemyObject = new FightObject(this, 1);
    
    // Failures here are only printed, so any field not yet assigned stays null.
    try {
      this.gameScreenImage = Image.createImage(104, 80);
      this.gameScreen = new ExtendedImage(this.gameScreenImage);
      this.gfxManager = new GraphicObjectManager();
      
      this.beep = createMelody();
    }
    catch (Exception ex) {
      
      System.out.println("error init canvas: " + ex);
    } 
    
    setCommandListener(this);
  }
  
  /**
   * Composes a single note at 120 BPM; returns null if the composer throws.
   */
  public static Melody createMelody() {
    try { MelodyComposer melodyComposer = new MelodyComposer();
      melodyComposer.setBPM(120);
      
      melodyComposer.appendNote(28, 3);
      
      return melodyComposer.getMelody(); }
    catch (Exception ex)
    
    { return null; }
  
  }

  
  /**
   * Continue, Restart and Exit are only added by end(); Restart builds a fresh ChoosePlayerCanvas
   * before showing the choose screen.
   */
  public void commandAction(Command c, Displayable d) {
    if (c == COMMAND_CONT)
      this.parent.showBetween(); 
    if (c == COMMAND_RESTART) {
      
      this.parent.choosePlayer = new ChoosePlayerCanvas(this.parent);
      this.parent.showChoose();
    } 
    if (c == COMMAND_EXIT) {
      this.parent.destroyApp(true);
    }
  }

  
  /**
   * Sprites are drawn 20 pixels above the fighter's y minus its jump offset, e.g. y 60 and
   * jump_pos 10 put the sprite at 30.
   */
  public void run() {
    this.fightObject.run();
    this.playerSpr.setPosition(this.fightObject.x, this.fightObject.y - 20 - this.fightObject.jump_pos);
    
    // cpuMove comes before run so the enemy's choice takes effect in the same tick.
    this.enemyObject.cpuMove();
    this.enemyObject.run();
    
    // The enemy sprite is moved only after this check, so collision uses its position from the
    // previous tick.
    checkCollision();
    
    this.enemySpr.setPosition(this.enemyObject.x, this.enemyObject.y - 20 - this.enemyObject.jump_pos);

    if (this.enemyObject.energy <= 0) {
      
      pause();
      this.enemyObject.dead();
      
      this.endString = "YOU WON";
      this.roundWon++;
      end();
    } 
    if (this.fightObject.energy <= 0) {
      
      pause();
      this.fightObject.dead();
      
      this.endString = "YOU LOST";
      this.roundLost++;
      end();
    } 
    
    // Each tick counts as 125 ms, so a 60000 ms round lasts 480 ticks.
    this.cTime -= 125;
    
    if (this.cTime <= 0) {
      
      pause();
      
      this.endString = "DRAW";
      
      end();
    } 
    
    repaint();
  }


  
  /**
   * Player attacks are resolved first and return early, so at most one fighter loses energy per
   * call. Crouching halves the damage with integer division, e.g. power 7 takes off 3. Only a hit
   * on the player triggers the vibrator.
   */
  public void checkCollision() {
    if (this.enemySpr.isCollidingWith(this.playerSpr)) {
      
      if (this.fightObject.attacking && !this.enemyObject.blocking && !this.enemyObject.isHit()) {
        
        // a crouching fighter takes half damage
        if (this.enemyObject.crouching) {
          
          this.enemyObject.energy -= this.fightObject.power / 2;
        } else {
          
          this.enemyObject.energy -= this.fightObject.power;
        } 
        
        this.enemyObject.hit(); return;
      } 
      if (this.enemyObject.attacking && !this.fightObject.blocking && !this.fightObject.isHit()) {
        
        if (this.fightObject.crouching) {
          
          this.fightObject.energy -= this.enemyObject.power / 2;
        } else {
          
          this.fightObject.energy -= this.enemyObject.power;
        } 
        this.fightObject.hit();
        Vibrator.triggerVibrator(50);
      } 
    } 
  }
  
  /**
   * During the countdown or after a round ends the buffer is refilled but not blitted, so the
   * message left by drawMessage stays on screen.
   */
  public void paint(Graphics g) {
    try {
      this.gameScreen.clear((byte)0);
      this.gameScreen.setPixels(this.background, 0, 0, 96, 80);

      
      if (!this.roundBegin && !this.roundEnded) {
        
        this.gfxManager.paint(this.gameScreen, 0, 0);
        this.gameScreen.blitToScreen(0, 0);
        
        // Anchor 20 is TOP plus LEFT.
        g.drawString(timeString(), 42, 0, 20);

        g.setColor(255, 255, 255);
        // White frames are as wide as each fighter's maximum energy, skills[..][0], plus 2; the
        // black bars drawn over them show current energy. With maximum 40 and energy 25 the
        // player's frame spans x 54 to 96 and its bar starts at 70.
        g.fillRect(0, 2, 2 + Fight.skills[Fight.players[this.level + 1]][0], 6);
        g.fillRect(96 - Fight.skills[Fight.players[0]][0] - 2, 2, 2 + Fight.skills[Fight.players[0]][0], 6);

        
        g.setColor(0);
        g.fillRect(1, 3, this.enemyObject.energy, 4);
        g.fillRect(96 - this.fightObject.energy - 1, 3, this.fightObject.energy, 4);
      } 
    } catch (Exception ex) {}
  }
  
  /**
   * Formats whole seconds, padded to two digits: 7000 gives "07", 45500 gives "45", and the full
   * 60000 wraps to "00" because of the modulo.
   */
  public String timeString() {
    String result = "";
    
    int secs = this.cTime / 1000 % 60;
    if (secs < 0)
      secs = 0; 
    if (secs < 10) {
      result = result + "0" + secs;
    } else {
      result = result + secs;
    }  return result;
  }


  
  /**
   * Resets round number, tallies and commands, then starts round 1 again.
   */
  public synchronized void restart() {
    pause();
    this.round = 1;
    removeCommand(COMMAND_CONT);
    removeCommand(COMMAND_RESTART);
    removeCommand(COMMAND_EXIT);
    this.roundWon = this.roundLost = 0;

    
    start();
  }

  
  /**
   * Blocks the calling thread for about 3 s (three 800 ms steps plus 600 ms) while roundBegin
   * makes keyPressed and paint ignore the fight. A fighter's ground y is 99 minus its size, e.g.
   * size 50 gives 49.
   */
  public synchronized void start() {
    this.roundBegin = true;
    this.gameOver = false;
    
    this.fightObject.init();
    this.enemyObject.init();
    
    this.playerSpr.setPosition(this.fightObject.x, this.fightObject.y - 20 - this.fightObject.jump_pos);
    this.playerSpr.setFrame(0);
    
    this.enemyObject.y = 99 - Fight.sizes[Fight.players[this.level + 1]];
    
    this.fightObject.y = 99 - Fight.sizes[Fight.players[0]];
    
    this.enemySpr.setPosition(this.enemyObject.x, this.enemyObject.y - 20 - this.enemyObject.jump_pos);
    this.enemySpr.setFrame(0);
    
    this.fightObject.setSkills(Fight.skills[Fight.players[0]]);
    this.enemyObject.setSkills(Fight.skills[Fight.players[this.level + 1]]);

    
    try {
      // Both i and countdown fall together, so the screen shows 3, 2, 1 before countdown is reset
      // to 3 below.
      for (int i = this.countdown; i > 0; i--) {
        
        if (this.parent.soundOn) this.beep.play(); 
        drawMessage(new String[] { "ROUND " + this.round, this.countdown + "" }, false, 2);
        
        Thread.sleep(800);
        this.countdown--;
      } 
      
      drawMessage(new String[] { "ROUND " + this.round, "START" }, true, 2);
      Thread.sleep(600);
    }
    catch (Exception ex) {
      
      System.out.println(ex);
    } 
    this.roundBegin = false;
    this.roundEnded = false;
    
    this.countdown = 3;
    // Incremented after the messages, so the next call announces the following round.
    this.round++;
    
    this.cTime = 60000;
    
    this.fightTimer = new FightTimer(this);
  }

  
  /**
   * Shows the result for one second, then sets roundEnded so the next key press starts another
   * round unless gameOver was set. Two wins raise level; at level 5 the game ends with Restart and
   * Exit, otherwise Continue and the win screen appear. Two losses offer Restart and Exit over the
   * losing screen.
   */
  public void end() {
    try {
      drawMessage(new String[] { this.endString }, true, 2);
      
      Thread.sleep(1000);
    }
    catch (Exception ex) {
      
      System.out.println(ex);
    } 
    
    this.roundEnded = true;

    
    if (this.roundWon >= 2) {
      
      this.gameOver = true;
      this.level++;
      
      if (this.level == 5) {
        
        addCommand(COMMAND_RESTART);
        addCommand(COMMAND_EXIT);
        drawMessage(new String[] { "GAME", "OVER" }, false, 2);
      
      }
      else {
        
        addCommand(COMMAND_CONT);
        setScreen(true);
      } 
    } 
    
    if (this.roundLost >= 2) {
      
      this.gameOver = true;
      addCommand(COMMAND_RESTART);
      addCommand(COMMAND_EXIT);
      setScreen(false);
    } 
  }

  
  /**
   * Calling this twice is harmless because the timer is cleared after stopping.
   */
  synchronized void pause() {
    if (this.fightTimer == null) {
      return;
    }
    
    this.fightTimer.stop();
    this.fightTimer = null;
  }

  
  synchronized void resume() {
    this.fightTimer = new FightTimer(this);
  }

  
  public void clearScreen() {
    drawMessage(new String[] { "Loading...", "Please wait." }, false, 1);
  }
  
  /**
   * Font codes 0 to 2 pick small, medium or large bold; any other code leaves selected null and
   * the exception is only printed. Two lines give a box 35 high with its top at y 22; lines are
   * spaced by 6 / count (integer) plus 13 per line, so they land at 25 and 41.
   */
  public void drawMessage(String[] st, boolean fight, int font) {
    try {
      System.gc();
      
      Font selected = null;
      switch (font) {
        
        case 0: selected = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        break;
        case 1: selected = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        break;
        case 2: selected = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        break;
      } 
      
      Graphics g = this.gameScreen.getImage().getGraphics();
      g.setFont(selected);
      int height = st.length * 13 + 9;
      int width = 0;
      
      for (int i = 0; i < st.length; i++)
      {
        if (selected.stringWidth(st[i]) > width)
          width = selected.stringWidth(st[i]); 
      }
      this.gameScreen.clear((byte)0);
      this.gameScreen.setPixels(this.background, 0, 0, 96, 80);
      
      // With fight true the sprites stay visible behind the box.
      if (fight)
        this.gfxManager.paint(this.gameScreen, 0, 0); 
      g.setColor(255, 255, 255);

      
      g.fillRect((80 - width) / 2, (80 - height) / 2, width + 15, height);
      
      g.setColor(0);
      g.drawRect((80 - width) / 2, (80 - height) / 2, width + 15, height);
      
      for (int j = 0; j < st.length; j++) {
        g.drawString(st[j], (80 - selected.stringWidth(st[j])) / 2 + 7, (80 - height) / 2 + 6 / st.length * (j + 1) + j * 13, 20);
      }
      
      this.gameScreen.blitToScreen(0, 0);
      
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }
    catch (Exception ex) {
      
      System.out.println(ex);
    } 
  }
  
  /**
   * Replaces the stage background with the win or lose picture and draws the sprites over it.
   */
  public void setScreen(boolean win) {
    try {
      String s = "";
      if (!win)
      { s = "loose.png"; }
      else { s = "win.png"; }

      
      (new ExtendedImage(Image.createImage(s))).getPixelBytes(this.background, 0, 0, 96, 80);
      this.gameScreen.clear((byte)0);
      this.gameScreen.setPixels(this.background, 0, 0, 96, 80);
      
      this.gfxManager.paint(this.gameScreen, 0, 0);
      this.gameScreen.blitToScreen(0, 0);
    }
    catch (Exception ex) {
      
      System.out.println(ex);
    } 
  }


  
  /**
   * Adds one per release of 4 or 6, making stop_walking a counter rather than a flag.
   */
  public void keyReleased(int keyCode) {
    switch (keyCode) {
      case KEY_NUM4: this.fightObject.stop_walking++; return;
      case KEY_NUM6: this.fightObject.stop_walking++; return;
    } 
  }
  
  public void keyPressed(int keyCode) {
    // Checks run in order: countdown and game over ignore keys, an ended round restarts on any
    // key, and -4 opens the menu before a hit fighter's input is blocked.
    if (this.roundBegin) {
      return;
    }
    
    if (this.gameOver) {
      return;
    }
    
    if (this.roundEnded) {
      
      start();
      
      return;
    } 
    if (keyCode == -4) {
      
      pause();
      this.parent.showMenu();
      return;
    } 
    if (this.fightObject.isHit()) {
      return;
    }
    switch (keyCode) {
      
      case KEY_POUND:
        if (this.gamePaused) {
          resume();
        } else {
          
          pause();
          drawMessage(new String[] { "PAUSED" }, true, 1);
        } 
        
        // Flipped after the branch, so the branch sees the state before this key press.
        this.gamePaused = !this.gamePaused;
        return;
      
      case KEY_NUM2:
        this.fightObject.jump();
        return;
      
      case KEY_NUM8:
        this.fightObject.crouchStart();
        
        return;
      
      case KEY_NUM4:
        this.fightObject.stepLeft();
        
        return;
      
      case KEY_NUM6:
        this.fightObject.stepRight();
        
        return;
      
      case KEY_NUM5:
        this.fightObject.block();
        return;
      case KEY_NUM1:
      case KEY_NUM3:
        this.fightObject.attack(0);
        return;
      case KEY_NUM7:
      case KEY_NUM9:
        this.fightObject.attack(1);
        return;
    } 
  }
  
  /**
   * Overwrites the shared background buffer with one of the numbered stage images.
   */
  public void loadBackground() throws Exception {
    (new ExtendedImage(Image.createImage("bg0" + Fight.rand(6) + ".png"))).getPixelBytes(this.background, 0, 0, 96, 80);
  }
  
  public void loadPlayer() throws Exception {
    // Each file is read as 96 times the fighter's size in bytes, for both image and mask.
    byte[] img = ReadByteArray("pl" + Fight.players[0] + "_l.rim", 96 * Fight.sizes[Fight.players[0]]);
    byte[] imgMask = ReadByteArray("pl" + Fight.players[0] + "_l_m.rim", 96 * Fight.sizes[Fight.players[0]]);
    
    this.playerSpr = new Sprite(img, 0, 48, Fight.sizes[Fight.players[0]], imgMask, 0, 16);
    
    // Player and enemy use different collision rectangles.
    this.playerSpr.setCollisionRectangle(16, 5, 30, 37);
    this.gfxManager.addObject(this.playerSpr);
    System.gc();
  }
  
  public void loadAnotherPlayer() throws Exception {
    // Removes the previous opponent so the manager holds only one enemy sprite.
    if (this.enemySpr != null) {
      
      this.gfxManager.deleteObject(this.enemySpr);
      this.enemySpr = null;
    } 
    
    byte[] img = ReadByteArray("pl" + Fight.players[this.level + 1] + "_r.rim", 96 * Fight.sizes[Fight.players[this.level + 1]]);
    byte[] imgMask = ReadByteArray("pl" + Fight.players[this.level + 1] + "_r_m.rim", 96 * Fight.sizes[Fight.players[this.level + 1]]);
    
    this.enemySpr = new Sprite(img, 0, 48, Fight.sizes[Fight.players[this.level + 1]], imgMask, 0, 16);
    this.enemySpr.setCollisionRectangle(20, 12, 20, 44);
    this.gfxManager.addObject(this.enemySpr);
    System.gc();
  }

  
  /**
   * Makes a single read call, so a short read leaves the rest of the array zero; returns null if
   * opening or reading fails.
   */
  public byte[] ReadByteArray(String fileName, int size) {
    byte[] data = null;
    try {
      InputStream input = Connector.openInputStream("resource:" + fileName);
      System.gc();
      data = new byte[size];
      input.read(data);
      input.close();
      input = null;
      System.gc();
    }
    catch (Exception e) {
      
      System.out.println("nu e " + fileName);
    } 
    
    return data;
  }

  
  /**
   * Milliseconds left in the round; set by start() and lowered by run().
   */
  public int cTime = 0;
  public boolean gamePaused = false;
  public boolean roundBegin = false;
  public int countdown = 3;
  public int round = 1;
  public boolean roundEnded = false;
  public boolean gameOver = false;
  public int endState = 0;
  public String endString = "";
  
  /**
   * Per-opponent tallies reset only by restart().
   */
  byte roundWon = 0;
  byte roundLost = 0;
  public Fight parent;
}
