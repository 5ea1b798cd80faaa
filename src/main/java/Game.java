/*
 * Runs the game as a MIDlet: the constructor builds the GameScreen, makes it current and starts
 * it, and destroyApp clears the display and exits.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Game extends MIDlet{
    private GameScreen screen;
    public Game(){
       screen = new GameScreen(this);
       Display.getDisplay(this).setCurrent(screen);
       screen.start();
    }
    public final void pauseApp(){
    }
    public final void startApp(){
    }
    public final void destroyApp(boolean unconditional){
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }
}
