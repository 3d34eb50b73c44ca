/*
 * Serves as the MIDlet entry point and owns the screens and the roster state. It shows fS first,
 * then leads through fighter selection, the match-up screen and the fight canvas. It also handles
 * a menu for resume, restart, difficulty, instructions, backlight, sound and exit. The static
 * arrays hold names, faces, sizes, skills and bounds indexed by fighter id. players holds the bout
 * order: slot 0 is the human's fighter and slots 1..5 the opponents. The other screens read these
 * through their parent reference.
 */
import com.siemens.mp.game.Light;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Fight extends MIDlet implements CommandListener
{
    public FightCanvas canvas;
    private static final String[] menuNames =
    {
        "Return to game",
        "Restart game",
        "Level: 1",
        "Instructions",
        "Switch light on",
        "Switch sound off",
        "Exit"
    };
    /**
     * Tracks the backlight state toggled from the menu.
     */
    private boolean lightOn;
    public boolean soundOn=true;
    public First fS;
    private Instructions instr;
    private List menuList;
    ChoosePlayerCanvas choosePlayer;
    /**
     * Built during field initialization, before the constructor body runs, and reused for every
     * match-up.
     */
    BattleScreen betweenScreen = new BattleScreen(this);
    /**
     * Static, so it survives restarts; resetPlayers and randomize rewrite it.
     */
    public static int []players = {0,1,2,3,4,5};
    public static String [] names = {"Gregory","Natasha","Mendez","Kia","Punkie","Klaus"};
    public static int [] sizes={43,50,50,50,51,51};
    /**
     * Four bytes per fighter in the order EnemyObject.setSkills reads them (energy, power, speed,
     * jump); the selection screen also draws them as bars.
     */
    public static byte [][] skills =
    {
        {30, 2, 3,10},
        {20, 2, 4,13},
        {33, 1, 5,15},
        {23, 2, 4,17},
        {17, 3, 4, 7},
        {25, 4, 1,11}
    };
    public static final byte S   = 0;
    public static final byte S_K = 1;
    public static final byte S_P = 2;
    public static final byte C   = 3;
    public static final byte C_K = 4;
    public static final byte C_P = 5;

    /**
     * One row of eight per fighter, in the same order as names.
     */
    public static byte [][] bounds=
    {
        {42,36,26,39,36,25,42,38},
        {48,29,16,40,39,19,47,38},
        {40,30,30,47,47,30,40,47},
        {40,30,28,33,35,28,47,47},
        {43,35,18,38,39,33,41,42},
        {37,28,19,18,30,20,45,40}
    };
    public static int chosenPlayerId = 0;
    static Random rand = new Random();
    public static int difficulty=0;
    public Fight()
    {
        try
        {
            menuList = new List("Fighting Menu", List.IMPLICIT, menuNames, null);
            lightOn=false;
                soundOn=true;
        instr = new Instructions(this);
        fS = new First(this);
        canvas = new FightCanvas(this);
        try
        {
            // A failed image load ends the loop silently, leaving that slot and all later ones
            // null.
            for(int i=0;i<6;i++)
            {
                faces[i]=Image.createImage("face"+String.valueOf(i)+".png");
            }
        }catch(Exception e){}
        System.gc();
        }
        catch(Exception e)
        {
            System.out.println("init: "+e);
        }
    }
    protected void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }
    public void startApp() throws MIDletStateChangeException
    {
        menuList.setCommandListener(this);
        Display.getDisplay(this).setCurrent(fS);
    }
    public void pauseApp()
    {
    }
    public void showMenu()
    {
        Display.getDisplay(this).setCurrent(menuList);
    }
    public void showBetween()
    {
        // The clamp uses the level still stored in betweenScreen, because setLevel runs after it.
        betweenScreen.checkRange();
        betweenScreen.setLevel(canvas.level);
        Display.getDisplay(this).setCurrent(betweenScreen);
    }
    void restart()
    {
        // Any exception here is swallowed; if it occurs before setCurrent, the previous screen
        // stays shown.
        try
        {
            System.gc();
            canvas.loadBackground();
            canvas.clearScreen();
            // The human fighter's sprite is rebuilt only at level 0; later bouts keep it and load
            // only the opponent.
            if(canvas.level==0)
            {
                if(canvas.playerSpr!=null)
                {
                    canvas.gfxManager.deleteObject(canvas.playerSpr);
                    canvas.playerSpr=null;
                }
                canvas.loadPlayer();
            }
            canvas.loadAnotherPlayer();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.restart();
        }catch(Exception e){}
    }
    void showChoose()
    {
        // Drops the first screen's reference and resets level, so the next restart reloads the
        // human fighter.
        fS = null;
        canvas.level=0;
        System.gc();
        Display.getDisplay(this).setCurrent(choosePlayer);
    }
    public void startGame()
    {
        System.gc();
        Display.getDisplay(this).setCurrent(canvas);
        canvas.restart();
    }
    public void commandAction(Command c, Displayable d)
    {
        // A command labelled Menu opens the menu. Every other command is handled as a menu choice
        // and dispatched on the list's selected index.
        if(c.getLabel().equals("Menu"))
        {
            showMenu();
            return;
        }
        switch(menuList.getSelectedIndex())
        {
            case 0:
            {
                canvas.resume();
                Display.getDisplay(this).setCurrent(canvas);
            }
            break;
            case 1:
                {
                    choosePlayer = new ChoosePlayerCanvas(this);
                    showChoose();
                }
            break;
            case 2:
                {
                    // Cycles 0, 1, 2, shows it as 1 to 3, and passes it to the enemy.
                    difficulty=(difficulty+1)%3;
                    menuList.set(2,"Level: "+String.valueOf(difficulty+1),null);
                    canvas.enemyObject.diff=difficulty;
                }
            break;
            case 3:
            {
                Display.getDisplay(this).setCurrent(instr);
            }
            break;
            case 4:
            {
                if(!lightOn)
                {
                    Light.setLightOn();
                    menuList.set(4,"Switch light off",null);
                }
                else
                {
                    Light.setLightOff();
                    menuList.set(4,"Switch light on",null);
                }
                lightOn = !lightOn;
            }
            break;
            case 5:
            {
                // Only the flag and the menu label change here.
                if(soundOn)
                {
                    menuList.set(5,"Switch sound on",null);
                }
                else
                {
                    menuList.set(5,"Switch sound off",null);
                }
                soundOn = !soundOn;
            }
            break;
            case 6:
            destroyApp(true);
            break;
        }
    }
    /**
     * Expects players in identity order, as resetPlayers leaves it, so swapping slot
     * chosenPlayerId with slot 0 puts the chosen id first; choosing 3 gives {3,1,2,0,4,5}. The 20
     * random swaps touch only slots 1..5, so the human's slot stays fixed while the opponent order
     * is shuffled.
     */
    public void randomize()
    {
        int temp = players[chosenPlayerId];
        players[chosenPlayerId]=players[0];
        players[0]=temp;
        for(int i=0;i<20;i++)
        {
             int f = rand(5)+1;
             int s = rand(5)+1;
             int x = players[f];
             players[f]=players[s];
             players[s]=x;
        }
    }
    /**
     * The remainder of a possibly negative int lies in -(max-1)..max-1, so negating it gives
     * 0..max-1. max must be positive; 0 throws ArithmeticException.
     */
    public static int rand(int max)
    {
        int r = rand.nextInt()%max;
        if(r<0) r=-r;
        return r;
    }
    public void resetPlayers()
    {
        for(int i=0;i<6;i++)
        {
            players[i]=i;
        }
    }
    /**
     * Filled by the constructor and indexed by fighter id; an entry stays null if its image failed
     * to load.
     */
    public static Image [] faces = new Image[6];
}
