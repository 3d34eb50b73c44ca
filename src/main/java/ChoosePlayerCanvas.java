/*
 * Lets the player pick a fighter from six faces laid out in two rows of three, framing the
 * selected one and showing its name and four skill bars. Keys move the selection by one along a
 * row or by three between rows, wrapping over all six. Ok stores the choice in the parent, resets
 * and shuffles the bout order, and opens the match-up screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

class ChoosePlayerCanvas extends Canvas implements CommandListener
{
    private Fight parent;
    private static final Command COMMAND = new Command("Ok", Command.ITEM,1);
    int select=0;
    public ChoosePlayerCanvas(Fight parent)
    {
        this.parent = parent;
        this.addCommand(COMMAND);
        this.setCommandListener(this);
    }
    public void commandAction(Command c, Displayable d)
    {
        parent.chosenPlayerId = select;
        parent.resetPlayers();
        parent.randomize();
        parent.showBetween();
    }
    public void keyPressed(int keyCode)
    {
            switch(keyCode)
            {
                case -62:
                    {
                        select = (select + 1) % 6;
                    }
                    break;
                case -61:
                    {
                        select = (select - 1) % 6;
                    }
                    break;
                case -60:
                    {
                        select = (select + 3) % 6;
                    }
                    break;
                case -59:
                    {
                        select = (select - 3) % 6;
                    }
                    break;
            }
        // Java's % keeps the sign, so stepping back from 0 gives -1, which becomes 5 here; 1 minus
        // 3 gives -2, which becomes 4.
        if(select<0) select = 6+select;
        this.repaint();
    }
    public void paint(Graphics g)
    {
        g.setColor(255,255,255);
        g.fillRect(0,0,100,80);
        g.setColor(0);
        for(int i=0;i<6;i++)
        {
            // Cells are 34 px apart horizontally and 32 px vertically, so face 4 lands at (34,
            // 33).
            g.drawImage(parent.faces[i],9*(i%3)+25*(i%3),1+2*(i/3)+30*(i/3),20);
        }
        g.drawString(parent.names[select],5,68,20);
        g.drawRect(9*(select%3)+25*(select%3),1+2*(select/3)+30*(select/3),25,30);
        for(int i=0;i<4;i++)
        {
            // Each bar is right-aligned at x 93 with a width equal to the skill value; an energy
            // of 30 fills from x 63 to 93.
            g.fillRect(93-parent.skills[select][i],65+i*4,parent.skills[select][i],3);
        }
    }
}
