/*
 * Shows the match-up between bouts: the chosen fighter's face with "vs." on the left and the five
 * opponents' faces stacked on the right, all shifted vertically by the scroll offset showY. Two
 * keys move that offset in steps of 10 inside a window that moves up 30 per level. The Fight
 * command restarts play through the parent, and any other command exits.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

class BattleScreen extends Canvas implements CommandListener
{
    private Fight parent;
    private static final Command[] COMMANDS =
    {
        new Command("Fight", Command.ITEM, 1),
        new Command("Exit game", Command.ITEM, 1)
    };
    private int showY=0;
    private int level=0;
    public BattleScreen(Fight parent)
    {
        this.parent = parent;
        this.addCommand(COMMANDS[0]);
        this.addCommand(COMMANDS[1]);
        this.setCommandListener(this);
    }
    public void commandAction(Command c, Displayable d)
    {
        // Only the first command is compared; every other command falls through to exit.
        if(c==COMMANDS[0]) parent.restart();
        else parent.destroyApp(true);
    }
    public void setLevel(int l)
    {
        // Wraps at six, so level 7 becomes 1; the level also shifts the scroll window used by
        // checkRange and paint.
        level = l % 6;
    }
    public void keyPressed(int keyCode)
    {
            switch(keyCode)
            {
                case -60:
                    {
                        // At level 1 the window is -20..80, so scrolling stops at -20 and at 80.
                        if(showY>10-level*30) showY-=10;
                    }
                    break;
                case -59:
                    {
                        if(showY<110-level*30) showY+=10;
                    }
                    break;
            }
            checkRange();
        this.repaint();
    }
    public void checkRange()
    {
        if(showY<10-level*30) showY=10-level*30;
        if(showY>110-level*30) showY=110-level*30;
    }
    public void paint(Graphics g)
    {
        g.setColor(255,255,255);
        g.fillRect(0,0,101,80);
        g.setColor(0);
        for(int i=1;i<6;i++)
        {
            // Face i shows players[6-i], so the top one is players[5] and the lowest players[1];
            // rows are 32 px apart (30 plus 2) and move down one row per level.
            g.drawImage(parent.faces[parent.players[6-i]],76,5+(i-1+level)*30+2*(i-1+level)+showY-95,20);
        }
        // The level caption appears only once the view has scrolled to the bottom of its window.
        if((showY==110-level*30))
        g.drawString("Level: "+String.valueOf(level),25,4,20);
        g.drawString("vs.",47,42+showY,20);
        g.drawImage(parent.faces[parent.players[0]],7,37+showY,20);
    }
}
