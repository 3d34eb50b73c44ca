/*
 * Form holding a fixed help text with a single Ok command, which returns to the parent's menu
 * through showMenu().
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

class Instructions
        extends Form
        implements CommandListener {

    Fight parent;

    StringItem instr = new StringItem("","Usage:\n"+
	      "Keys:\n2,4-directions\n"+
              "8-crouch\n2-jump\n"+
              "1,7-kick\n"+
              "3,9-punch\n"+
	      "\n"+
              "Skills are:\n"+
	      "Energy\n"+
	      "Power\n"+
	      "Speed\n"+
              "Jump\n"+
              "\n"+
              "Menu is activated by right softKey.\n"+
              "\n");
   
public Instructions(Fight p){
	super("Instructions");
	parent = p;
	this.append(instr);
	this.addCommand(COMMAND);
	this.setCommandListener(this);
  }

public void commandAction(Command c, Displayable s) {
   // Any command other than Ok is ignored.
   if(c==COMMAND) { parent.showMenu(); return; }
}

   private static final Command COMMAND = 
      new Command("Ok", Command.OK, 1);
}
