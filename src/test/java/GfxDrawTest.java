/*
 * Checks Gfx's drawing helpers by reading back pixels from a 176 by 208 image. Sheets are filled
 * so that each pixel's colour tells which sheet pixel it came from. Each case paints the screen
 * white first, so the expected arrays trace where each source pixel lands, with W marking
 * untouched pixels. Geometry and trigonometry are checked only by their return values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class GfxDrawTest{

    private static final int W = 0xffffffff;
    private static final int B = 0xff000000;

    private final Image screen = Image.createImage(176, 208);

    // A sheet whose every pixel differs: v(x, y)
    private static int v(int x, int y){
        // Shifting y by 4 and adding x keeps colours apart for widths up to 16 (the wider sheet
        // here is one row high), and the added 1 keeps v(0, 0) from equalling B.
        return 0xff000000 | (y << 4) + x + 1;
    }
    private static Image sheet(int w, int h){
        int[] rgb = new int[w * h];
        for (int i = 0; i < rgb.length; i++)
            rgb[i] = v(i % w, i / w);
        return Image.createRGBImage(rgb, w, h, false);
    }
    private int[] pixels(int x, int y, int w, int h){
        int[] rgb = new int[w * h];
        screen.getRGB(rgb, 0, w, x, y, w, h);
        return rgb;
    }
    private Graphics blank(){
        Graphics g = screen.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 208);
        return g;
    }
    /**
     * drawSprite and drawNumber must leave the clip set to the whole screen.
     */
    private void assertFullClip(Graphics g){
        assertArrayEquals(new int[]{0, 0, 176, 208},
                          new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
    }

    @Test
    public void drawSpriteCopiesTheRegionTurnedAndMirrored(){
        Gfx.allSprites = new Image[]{null, sheet(5, 3)};
        // Region 1, 1, 3 by 2 of the sheet, drawn at 10 + 5, 20 + 4
        GameScreen.graphics = blank();
        Gfx.drawSprite(10, 20, 5, 4, 1, 1, 3, 2, 0, 1, false, true);
        // The 5 by 4 window starts one pixel up and left of 15, 24, so its white ring shows that
        // nothing outside the region was copied.
        assertArrayEquals(new int[]{W, W, W, W, W,
                                    W, v(1, 1), v(2, 1), v(3, 1), W,
                                    W, v(1, 2), v(2, 2), v(3, 2), W,
                                    W, W, W, W, W}, pixels(14, 23, 5, 4));
        assertFullClip(GameScreen.graphics);
        // Bit 0x10 turns it 90 degrees counter-clockwise
        GameScreen.graphics = blank();
        Gfx.drawSprite(10, 20, 5, 4, 1, 1, 3, 2, 0x10, 1, false, true);
        // The region's right column, x 3, becomes the top row.
        assertArrayEquals(new int[]{v(3, 1), v(3, 2),
                                    v(2, 1), v(2, 2),
                                    v(1, 1), v(1, 2)}, pixels(15, 24, 2, 3));
        // With bit 1, bit 4 turns it the same way, then mirrors it
        GameScreen.graphics = blank();
        Gfx.drawSprite(10, 20, 5, 4, 1, 1, 3, 2, 4 | 1, 1, false, true);
        // Each row comes out reversed compared with the plain turn.
        assertArrayEquals(new int[]{v(3, 2), v(3, 1),
                                    v(2, 2), v(2, 1),
                                    v(1, 2), v(1, 1)}, pixels(15, 24, 2, 3));
        // flip mirrors it about x = 10: it ends 5 to the left of there
        GameScreen.graphics = blank();
        Gfx.drawSprite(10, 20, 5, 4, 1, 1, 3, 2, 0, 1, true, true);
        // A region 3 wide whose right edge sits 5 left of 10 starts at 10 - 5 - 3 = 2, with its
        // columns reversed.
        assertArrayEquals(new int[]{v(3, 1), v(2, 1), v(1, 1),
                                    v(3, 2), v(2, 2), v(1, 2)}, pixels(2, 24, 3, 2));
    }

    @Test
    public void drawRotatedDrawsByItsTransformCodes(){
        Image img = sheet(2, 2);
        int a = v(0, 0), b = v(1, 0), c = v(0, 1), d = v(1, 1);
        // With a, b over c, d: code 0 mirrors left to right, 1 mirrors top to bottom, 2 turns half
        // way, 3 turns a quarter counter-clockwise and 4 a quarter clockwise.
        int[][] expected = {
            {b, a, d, c}, {c, d, a, b}, {d, c, b, a}, {b, d, a, c}, {c, a, d, b}, {a, b, c, d}
        };
        // Codes 0 to 4, then one that no code names
        int[] codes = {0, 1, 2, 3, 4, 7};
        for (int i = 0; i < codes.length; i++){
            Gfx.drawRotated(blank(), img, 3, 4, 20, codes[i]);
            assertArrayEquals("code " + codes[i], expected[i], pixels(3, 4, 2, 2));
        }
        Gfx.drawRotated(blank(), img, 3, 4, 20, 20);
        assertArrayEquals(new int[]{a, b, c, d}, pixels(3, 4, 2, 2));
    }

    @Test
    public void effectShiftsRowsAlongTheWaveUntilItClearsItself(){
        Image img = Image.createImage(10, 1);
        img.getGraphics().fillRect(0, 0, 10, 1);
        // The 10 by 1 image is filled black, the default colour.
        Gfx.startEffect(img, 9, 20, 40, 0, 60, 5, 0, 5);
        Gfx.drawEffect(blank());
        // Phase 0: row 0 is not shifted, and the slice is 9 wide
        assertArrayEquals(new int[]{W, B, B, B, B, B, B, B, B, B, W}, pixels(59, 5, 11, 1));
        // Phase 10: row 0 is at 270 degrees, shifted 19 left, and the slice has widened to 10
        Gfx.drawEffect(blank());
        // Unshifted, the slice began at 60, so 60 - 19 = 41 and the ten black pixels cover 41 to
        // 50.
        assertArrayEquals(new int[]{W, B, B, B, B, B, B, B, B, B, B, W}, pixels(40, 5, 12, 1));
        int frames = 2;
        // The 100-frame cap ends the loop if the effect never clears.
        while (Gfx.effectActive && frames < 100){
            Gfx.drawEffect(blank());
            frames++;
        }
        assertFalse(Gfx.effectActive);
        assertNull(Gfx.effectImage);
        // 21 frames widen the slice and hold it, then it narrows by 5 a frame until it is gone
        assertEquals(24, frames);
        // Cleared, it draws nothing
        Gfx.drawEffect(blank());
        int[] row = pixels(0, 5, 176, 1);
        for (int i = 0; i < row.length; i++)
            assertEquals(W, row[i]);
    }

    @Test
    public void drawNumberDrawsDigitCellsAndAMinusOneCellLeft(){
        Image digits = sheet(22, 1);
        Graphics g = blank();
        // Digit n is copied from sheet columns 2n and 2n + 1, and cells sit 3 apart from x 20: the
        // 3 at 20, the 0 at 23, the 5 at 26. The minus uses columns 20 and 21, one cell left at
        // 17.
        Gfx.drawNumber(g, digits, -305, 20, 6, 2, 1, 0);
        assertArrayEquals(new int[]{v(20, 0), v(21, 0), W, v(6, 0), v(7, 0), W, v(0, 0), v(1, 0), W,
                                    v(10, 0), v(11, 0), W}, pixels(17, 6, 12, 1));
        assertFullClip(g);
    }

    @Test
    public void colourHelpersDrawInTheColourGiven(){
        Graphics g = blank();
        Gfx.fillRectColor(g, 1, 1, 2, 1, 0x00ff00);
        Gfx.drawRectColor(g, 5, 1, 2, 2, 0x0000ff);
        // fillRect of width 2 covers x 1 and 2, while drawRect of width 2 outlines three pixels, x
        // 5 to 7.
        assertArrayEquals(new int[]{W, 0xff00ff00, 0xff00ff00, W, W, 0xff0000ff, 0xff0000ff, 0xff0000ff},
                          pixels(0, 1, 8, 1));
        // Row 2 lies inside the outline, so only its sides are blue.
        assertArrayEquals(new int[]{0xff0000ff, W, 0xff0000ff}, pixels(5, 2, 3, 1));
        Gfx.drawStringColor(g, "W", 20, 20, 20, 0xff0000);
        int[] text = pixels(20, 20, 20, 20);
        // Glyph shapes vary by font, so the test asks only that some pixel is red.
        boolean red = false;
        for (int i = 0; i < text.length; i++)
            red |= text[i] == 0xffff0000;
        assertTrue(red);
    }

    @Test
    public void geometryCountsEdgesAndTheCameraView(){
        // Both tests count the far edge: x + w and y + h are inside, and rectangles meeting at one
        // corner overlap.
        assertTrue(Gfx.pointInRect(10, 20, 0, 0, 10, 20));
        assertFalse(Gfx.pointInRect(11, 20, 0, 0, 10, 20));
        assertTrue(Gfx.rectsOverlap(0, 0, 10, 10, 10, 10, 5, 5));
        assertFalse(Gfx.rectsOverlap(0, 0, 10, 10, 11, 0, 5, 5));

        GameScreen.cameraX = 500;
        GameScreen.cameraY = 100;
        // A box from 495 to 505 overlaps the view's left edge at 500.
        assertTrue(Gfx.isOnScreen(495, 150, 10, 10));
        // Far left, right and below the view, and above it
        assertFalse(Gfx.isOnScreen(100, 150, 10, 10));
        // Both the x and the y limits tested here lie 176 past the camera.
        assertFalse(Gfx.isOnScreen(500 + 176 + 10, 150, 10, 10));
        assertFalse(Gfx.isOnScreen(600, 100 + 176 + 10, 10, 10));
        assertFalse(Gfx.isOnScreen(600, 100, 10, 10));
    }

    @Test
    public void sinAndCosTakeAnyAngleScaledTo1024(){
        // 390 wraps to 30 and -420 to 300, and each result is an exact multiple of 512, so no
        // rounding tolerance is needed.
        assertArrayEquals(new int[]{512, 1024, 512, -512, -1024, -512, 512},
                          new int[]{Gfx.sin(30), Gfx.sin(90), Gfx.sin(150), Gfx.sin(210), Gfx.sin(270),
                                    Gfx.sin(-30), Gfx.sin(390)});
        assertArrayEquals(new int[]{1024, -512, -1024, -512, 512, 512},
                          new int[]{Gfx.cos(0), Gfx.cos(120), Gfx.cos(180), Gfx.cos(240), Gfx.cos(300),
                                    Gfx.cos(-420)});
    }
}
