/*
 * Checks the splash and the running game on the host. One test drives a SplashScreen frame by
 * frame and swaps one logo image through reflection to see which parts reach the screen. The other
 * follows the Game that HostRunner started until its screen ends the splash, then destroys it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(HostRunner.class)
public class GameTest{

    @Test
    public void splashEndsOnItsFiftiethFrameAndShowsOnlyTheLogoParts() throws Exception{
        SplashScreen splash = new SplashScreen();
        Image screen = Image.createImage(176, 208);
        Field logos = SplashScreen.class.getDeclaredField("logoImages");
        logos.setAccessible(true);
        int[] pixels = new int[176 * 208];
        for (int frame = 1; frame < 50; frame++){
            assertFalse("frame " + frame, splash.drawSplash(screen.getGraphics()));
            if (frame == 37){
                // Stage 4 builds logo 5 from parts of a sheet: black beyond the parts must not show
                Image sheet = Image.createImage(144, 47);
                // The sheet stays white except columns 139 to 143, which the default black colour
                // fills, so a white screen on frame 40 shows that no part was copied from those
                // columns.
                sheet.getGraphics().fillRect(139, 0, 5, 47);
                ((Image[]) logos.get(splash))[5] = sheet;
            }
            else if (frame == 40){
                // Parts 1 to 3 are drawn on this frame
                screen.getRGB(pixels, 0, 176, 0, 0, 176, 208);
                for (int i = 0; i < pixels.length; i++)
                    assertEquals("pixel " + i, 0xffffffff, pixels[i]);
            }
        }
        // The fiftieth call reports the splash done, and a call after that returns false again.
        assertTrue(splash.drawSplash(screen.getGraphics()));
        assertFalse(splash.drawSplash(screen.getGraphics()));
    }

    /**
     * The host runs one MIDlet at a time, so the one it started is followed from its start to its
     * end in this one test.
     */
    @Test
    public void hostStartsGameRunsTheSplashAndDestroyAppEndsIt() throws Exception{
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        assertEquals("Game", game.getClass().getName());
        Displayable shown = Display.getDisplay(game).getCurrent();
        assertEquals("GameScreen", shown.getClass().getName());
        Field splash = shown.getClass().getDeclaredField("splash");
        splash.setAccessible(true);
        // Polls up to 100 times, 100 ms apart, about ten seconds, for GameScreen's thread to see
        // drawSplash finish and clear the field.
        for (int i = 0; i < 100 && splash.get(shown) != null; i++)
            Thread.sleep(100);
        assertNull(splash.get(shown));

        // getMethod finds only public methods, so this call needs Game's destroyApp to be public.
        game.getClass().getMethod("destroyApp", boolean.class).invoke(game, true);
        assertNull(MIDletBridge.getMIDletContext(game));
    }
}
