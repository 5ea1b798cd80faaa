import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas that Game shows. Its thread repaints once a frame while the splash runs;
 * paint hands each frame to the splash until the splash says it is done.
 */
public final class GameScreen extends Canvas implements Runnable{

    // Milliseconds between frames
    private static final int FRAME_DELAY = 80;

    // Gfx draws sprites onto graphics and tests them against the camera
    static Graphics graphics;
    static int cameraX;
    static int cameraY;

    private volatile SplashScreen splash;

    public GameScreen(Game game){
        setFullScreenMode(true);
        splash = new SplashScreen();
    }
    public final void start(){
        new Thread(this).start();
    }
    public final void run(){
        while (splash != null){
            repaint();
            serviceRepaints();
            try{
                Thread.sleep(FRAME_DELAY);
            }
            catch (InterruptedException _ex){
                return;
            }
        }
    }
    protected final void paint(Graphics g){
        graphics = g;
        SplashScreen current = splash;
        if (current != null && current.drawSplash(g))
            splash = null;
    }
}
