/*
 * Start-up screen. The first paint shows a logo; a background thread then waits 2 s, repaints with
 * the splash image and adds the Start and Exit commands. Start builds a ChoosePlayerCanvas and
 * shows it, while Exit calls destroyApp(true).
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class First
        extends Canvas
        implements CommandListener {

    public First(Fight parent){
        this.parent = parent;
        try {
            splash = Image.createImage("splash.png");
            this.logo = Image.createImage("hglogo.png");
        } catch (Exception e) {System.out.println("error creating logos"); }
        this.setCommandListener(this);
    }

  public void paint(Graphics g){
	  
	  try {
	  if(showLogo){
		  // The anchor 20 is Graphics.TOP | Graphics.LEFT.
		  g.drawImage(logo,6,16,20);
		  // Cleared before the thread starts, so the delayed repaint draws the splash; the
		  // commands appear only after the delay.
		  showLogo = false;
		  new Thread() { public void run() {
		      try { Thread.sleep(2000); } catch (InterruptedException e) {}
		      repaint();
      for(int i=0; i<COMMANDS.length;i++) addCommand(COMMANDS[i]);
		  } }.start();
		  }else {
	       g.drawImage(splash,0,0,Graphics.TOP|Graphics.LEFT);
		  }	
    } catch (Exception e) {}
  }

	
public void commandAction(Command c, Displayable s) {
   if(c==COMMANDS[0]) {
      parent.choosePlayer = new ChoosePlayerCanvas(parent);
      parent.showChoose();
   }
   if(c==COMMANDS[1]) parent.destroyApp(true);
}

   private static final Command[] COMMANDS = {
      new Command("Start", Command.OK, 2),
      new Command("Exit", Command.CANCEL, 4)
   };

	Fight parent = null;
	Image splash = null;
	Image logo = null;
	private boolean showLogo = true;
}
