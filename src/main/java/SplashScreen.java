/*
 * Plays the start-up logo sequence, one stage per drawSplash call, and returns true only on the
 * call that finishes it. Each stage counts timer down from 12 or 24 frames, loads just the logo
 * images it needs and releases the rest, moving through stages 0, 2, 3, 4 and then 5.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen{

    private int stage;
    private Image[] logoImages = new Image[6];
    private int timer = 0;
    /**
     * Source rectangles as x, y, width, height within logo image 5; entry 0 is the base and
     * entries 1 to 3 are overlays.
     */
    private int[] logoBounds = {
                               0, 0, 133, 47, 133, 11, 6, 11, 133, 23, 5, 9, 133,
                               23, 5, 9
    };
    /**
     * Placement of each entry as x, y offsets from the point 88, 94.
     */
    private int[] logoOffsets = {
                                -67, -47, -23, -45, -27, -44, -31, -44
    };

    public SplashScreen(){
        timer = 12;
        loadLogo(0);
        stage = 0;
    }
    private void loadLogo(int i){
        try{
            logoImages[i] = Gfx.loadImage("/logo/sp" + i + ".png");
            return;
        }
        catch (Exception _ex){
            return;
        }
    }
    private void releaseLogos(){
        for (int j = 0; j < 6; j++)
            if (logoImages[j] != null)
                logoImages[j] = null;

    }
    protected final boolean drawSplash(Graphics g){
        boolean done = false;
        // timer counts down before the stage runs, so a stage given 12 draws 12 frames before
        // moving on.
        if (timer > 0)
            timer = Math.max(0, timer - 1);
        switch (stage){
        case 0: // '\0'
            g.setColor(0xffffff);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(logoImages[0], 88, 104, 3);
            if (timer == 0){
                releaseLogos();
                timer = 12;
                stage = 2;
            }
            break;

        // A one-frame stage that swaps in images 3 and 4 without drawing.
        case 2: // '\002'
            releaseLogos();
            loadLogo(3);
            loadLogo(4);
            timer = 24;
            stage++;
            break;

        case 3: // '\003'
            g.setColor(0xffffff);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(logoImages[4], 88, 114, 17);
            g.drawImage(logoImages[3], 88, 44, 17);
            // White bars every 8 pixels over the logos: 7 down to 1 pixel high while timer goes
            // from 23 to 17, none from 16 to 9, then growing from 0 to 8 as timer falls to 0.
            for (int i = 0; i < 11; i++)
                g.fillRect(0, 44 + i * 8, 240, timer > 16 ? timer - 16 : timer > 8 ? 0 : 8 - timer);

            if (timer == 0){
                releaseLogos();
                loadLogo(5);
                timer = 12;
                stage = 4;
            }
            break;

        case 4: // '\004'
            g.setColor(0xffffff);
            g.fillRect(0, 0, 176, 208);
            g.setClip(88 + logoOffsets[0], 94 + logoOffsets[1], logoBounds[2], logoBounds[3]);
            g.drawImage(logoImages[5], 88 + logoOffsets[0], 94 +
                        logoOffsets[1], 20);
            // Minus binds before &, so j cycles through 1 to 4 as timer falls; timer 9 gives (3 &
            // 3) + 1 = 4, and all three overlays are drawn.
            int j = (12 - timer & 3) + 1;
            for (int k = 1; k < j; k++){
                g.setClip(88 + logoOffsets[k * 2], 94 +
                          logoOffsets[k * 2 + 1], logoBounds[k * 4 + 2],
                          logoBounds[k * 4 + 3]);
                g.drawImage(logoImages[5], 88 + logoOffsets[k * 2] -
                            logoBounds[k * 4], 94 + logoOffsets[k * 2 + 1] -
                            logoBounds[k * 4 + 1], 20);
            }

            if (timer == 0){
                releaseLogos();
                timer = 24;
                stage = 5;
            }
            break;

        // Once stage is past 5, later calls match no case and return false.
        case 5: // '\005'
            stage++;
            releaseLogos();
            logoImages = null;
            done = true;
            break;
        }
        return done;
    }
}
