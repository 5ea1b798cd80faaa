/*
 * Static graphics and data helpers for the game: loaders rebuild packed PNG images, read text
 * lines, short tables and animation files, and drawing routines render sprites, digits and a wavy
 * image effect. The loaders loadImage, readLine and loadAnimation share one static stream field,
 * opening, reading, closing and nulling it in turn, so their calls must not overlap. The wave
 * effect keeps its state in static fields: startEffect sets them, and drawEffect, called once per
 * frame, draws and advances them until the effect ends. Trigonometry uses quarter-wave tables
 * indexed in whole degrees, and the screen test reads the camera position from GameScreen.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Gfx{

    /**
     * Fixed screen size in pixels; drawNumber and drawSprite restore the clip to this full area,
     * and isOnScreen measures the view with it.
     */
    private static int screenWidth = 176;
    private static int screenHeight = 208;

    /**
     * Stream shared by the loaders; each one opens it, reads, then closes it and sets it to null,
     * in its catch block too, so only one load may run at a time.
     */
    private static DataInputStream s;
    /**
     * Image arrays drawSprite picks from by imageIndex; allSprites is also its fallback when the
     * allSprtesMap entry is null. animations must exist before loadAnimation writes into a slot.
     */
    static Image[] allSprites;
    static Image[] allSprtesMap;
    static Animation[] animations;

    // PNG signature and IEND chunk, left out of the packed image files
    private static byte[] PNG_HEADER = {
        -119, 80, 78, 71, 13, 10, 26, 10
    };
    private static byte[] PNG_FOOTER = {
        0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
    };

    /**
     * The name is resolved through the String class, so a name starting with '/' is read from the
     * root of the application archive.
     */
    static DataInputStream openStream(String file){
        return new DataInputStream("a".getClass().getResourceAsStream(file));
    }
    
    // Loads a packed image stored without its extension and rebuilds the full PNG data
    static Image loadImage(String imgFile){
        Image img = null;
        byte[] b = null;
        try{
            // Only the part before the last dot names the resource, so "/logo/sp0.png" opens
            // "/logo/sp0"; a name without a dot makes substring throw and the method returns null.
            String imgName = imgFile.substring(0, imgFile.lastIndexOf('.'));
            s = openStream(imgName);
            if (s != null){
                // The stored int is the full PNG length; the stored body is that length minus 20,
                // the 8 signature bytes and 12 trailing bytes. With a length of 1000, 980 bytes
                // fill indexes 8 to 987 and the footer fills 988 to 999.
                b = new byte[s.readInt()];
                System.arraycopy(PNG_HEADER, 0, b, 0, 8);
                s.readFully(b, 8, b.length - 20);
                System.arraycopy(PNG_FOOTER, 0, b, b.length - 12, 12);
            }
            s.close();
            s = null;
            img = Image.createImage(b, 0, b.length);
        }
        catch (Exception _ex){
            // Any failure is printed and null is returned; the close inside the catch ignores its
            // own error.
            System.out.println("" + _ex.getMessage());
            try{
                s.close();
            }catch(Exception e){}
            s = null;
        }
        return img;
    }
    
    // Clears every entry whose index is not listed in keep; a null list clears all
    static void releaseExcept(Object items[], byte keep[]){
        boolean flag;
        if (items == null)
            return;
        // Each index is looked up in keep: with five items and keep {1, 3}, entries 0, 2 and 4
        // become null while 1 and 3 stay. keep holds bytes, so only indexes up to 127 can be kept.
        for (int j = 0; j < items.length; j++){
            if (keep != null){
                flag = false;
                int i;
                for (i = 0; i < keep.length; i++)
                    if (j == keep[i]){
                        flag = true;
                        break;
                    }

                if (flag)
                    continue;
            }
            items[j] = null;
        }
    }
    /**
     * Anchor 20, top left, together with transform 20 draws through plain Graphics. Otherwise
     * transform 0 to 4 chooses the manipulation value handed to the Nokia DirectGraphics
     * drawImage, and any other transform passes 0.
     */
    static void drawRotated(Graphics g, Image img, int x, int y, int anchor, int transform){
        if (anchor == 20 && transform == 20){
            g.drawImage(img, x, y, 20);
        }
        else{
            int rT = 0;
            switch (transform){
            case 0: // '\0'
                rT = 8192;
                break;
            case 1: // '\001'
                rT = 16384;
                break;
            case 2: // '\002'
                rT = 180;
                break;
            case 3: // '\003'
                rT = 90;
                break;

            case 4:
                rT = 270;
                break;
            }
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            dg.drawImage(img, x, y, anchor, rT);
        }
    }
    
    /**
     * amplitude starts both the decaying counter and effectMax. cycles sets how many extra frames
     * stage 0 holds at zero, and speed sets how far the slice shrinks per frame in stage 1.
     */
    static void startEffect(Image image, int slice, int amplitude, int period, int unused, int x, int y, int cycles, int speed){
        // A null image returns at once and leaves any running effect untouched.
        if (image == null)
            return;
        effectImage = image;
        effectSlice = slice;
        effectCounter = amplitude;
        effectMax = amplitude;
        effectPeriod = period;
        // Phase and state restart at zero, so a new call replaces a running effect from its
        // beginning.
        effectPhase = 0;
        effectActive = true;
        effectOffsetX = x;
        effectY = y;
        effectState = 0;
        effectCycles = cycles;
        effectSpeed = speed;
    }
    // Draws the effect image row by row, shifting each row sideways along a sine wave
    static void drawEffect(Graphics g){
        if (effectActive && effectImage != null){
            // Minus binds before the shift, so this is half the width the slice leaves over, which
            // centres the slice: a 40 pixel wide image with a slice of 20 starts at column 10.
            int tileColX = effectImage.getWidth() - effectSlice >> 1;
            for (int tileRow = 0; tileRow < effectImage.getHeight(); tileRow++){
                // The angle advances 360 degrees every effectPeriod rows, so effectPeriod is the
                // wavelength in rows and must not be zero, while effectPhase scrolls the wave.
                // With period 36 and phase 10, row 19 gets (19 - 10) * 360 / 36 = 90.
                int angle = ((tileRow - effectPhase) * 360) / effectPeriod;
                int shift = 0;
                // Folds any angle, negative ones too, into 0..359.
                angle = (angle % 360 + 360) % 360;
                // sine256 only covers 0 to 90 degrees, so the other quadrants mirror or negate it.
                if (angle < 90)
                {
                    shift = sine256[angle];
                }
                else
                if (angle < 180)
                {
                    shift = sine256[180 - angle];
                }
                else
                if (angle < 270)
                {
                    shift = -sine256[angle - 180];
                }
                else
                {
                    shift = -sine256[360 - angle];
                }
                // The table peaks at 255, so >> 8 makes effectCounter the largest sideways shift in
                // pixels. A counter of 20 at the peak gives 19.
                shift = (effectCounter * shift) >> 8;
                // Each row is a one pixel high strip of the slice, moved sideways by shift.
                g.drawRegion(effectImage, tileColX, tileRow, effectSlice, 1, Sprite.TRANS_NONE, effectOffsetX + tileColX + shift, effectY + tileRow, 20);
            }

            // Stage 0 scrolls the wave, widens the slice and decays the counter to zero, where the
            // slice snaps to full width. The test uses the count before the decrement, so with
            // cycles 2 stage 1 starts on the fourth frame at zero.
            if (effectState == 0){
                effectPhase += 10;
                if (effectSlice < effectImage.getWidth())
                    effectSlice++;
                effectCounter = Math.max(0, effectCounter - 1);
                if (effectCounter == 0){
                    effectSlice = effectImage.getWidth();
                    if (effectCycles-- < 0){
                        effectState = 1;
                        return;
                    }
                }
            }
            else if (effectState == 1){
                // Stage 1 runs the wave backwards and narrows the slice by effectSpeed each frame;
                // once the slice is below zero the effect ends and drops its image. Meanwhile the
                // amplitude climbs back by one per frame up to half of effectMax, so a start
                // amplitude of 20 caps it at 10.
                effectPhase -= 10;
                effectSlice -= effectSpeed;
                if (effectSlice < 0){
                    effectImage = null;
                    effectState = 0;
                    effectActive = false;
                }
                effectCounter = Math.min(effectCounter + 1, effectMax / 2);
            }
        }
    }
    
    /**
     * These three helpers set the colour first and leave it set on g for later drawing.
     */
    public static void fillRectColor(Graphics g, int x, int y, int width, int height, int color){
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }
    public static void drawRectColor(Graphics g, int x, int y, int width, int height, int color){
        g.setColor(color);
        g.drawRect(x, y, width, height);
    }
    public static void drawStringColor(Graphics g, String str, int x, int y, int anchor, int color){
        g.setColor(color);
        g.drawString(str, x, y, anchor);
    }


    /**
     * offsets is indexed by line number, and lines from through to, both included, are read: from
     * 2 and to 4 give three lines read at offsets[2], offsets[3] and offsets[4]. Each line reopens
     * the text resource.
     */
    static String[] readLines(String file, int from, int to, short offsets[])
    {
        String lines[] = new String[to - from + 1];
        for(int k = 0; k < lines.length; k++)
            lines[k] = readLine(file, offsets[k + from]);

        return lines;
    }

    // Reads one line of text starting at the given byte offset of the text resource
    private static String readLine(String file, int offset){
        StringBuffer stringbuffer = new StringBuffer();
        try{
            s = openStream("/p0_3");
            // offset counts bytes while readChar takes two bytes per character, so an offset of 10
            // starts at the sixth character.
            s.skip(offset);
            char c;
            // Reading stops before a carriage return or line feed; running past the end throws,
            // and the catch then returns the characters read so far.
            while ((c = s.readChar()) != '\r' && c != '\n')
                stringbuffer.append(c);
            s.close();
            s = null;
        }catch(Exception e){
            try{
                s.close();
            }catch(Exception _ex){}
            s = null;
        }
        return stringbuffer.toString();
    }


    /**
     * The stream holds a row count, a column count, then every value row by row as shorts, so 2
     * rows of 3 read 8 shorts in all. A row count of zero or less returns null after reading only
     * that count.
     */
    static short[][] readShortTable(DataInputStream in) throws IOException
    {
        short rows;
        if((rows = in.readShort()) <= 0)
            return null;
        short cols = in.readShort();
        short table[][] = new short[rows][cols];
        for(int i = 0; i < rows; i++)
        {
            for(int j = 0; j < cols; j++)
                table[i][j] = in.readShort();

        }

        return table;
    }

    /**
     * Each row carries its own length before its values; a length of zero or less leaves that row
     * null, and a row count of zero or less returns null.
     */
    static short[][] readShortRows(DataInputStream in) throws IOException
    {
        short rows;
        if((rows = in.readShort()) <= 0)
            return null;
        short table[][] = new short[rows][];
        for(int i = 0; i < rows; i++)
        {
            short length;
            if((length = in.readShort()) <= 0)
            {
                table[i] = null;
            } else
            {
                table[i] = new short[length];
                for(int j = 0; j < length; j++)
                    table[i][j] = in.readShort();

            }
        }

        return table;
    }

    /**
     * img is a strip of equal width glyphs, digit d at x = d * spriteW and the minus sign at glyph
     * 10. Each digit slot, spriteW + 1 apart, is clipped to one glyph, and the strip is shifted
     * left so the wanted glyph shows through.
     */
    static void drawNumber(Graphics g, Image img, int num, int xPos,
                           int yPos, int spriteW, int spriteH, int spacing){
        int abs = Math.abs(num);
        int digitCount = String.valueOf(abs).length();
        int currentVal = abs;
        for (int x = 0; x < digitCount; x++){
            // divisor is 10 raised to the number of digits still to the right: for 305 the passes
            // use 100, 10 and 1 and draw 3, 0 and 5.
            int divisor = 1;
            for (int z = x; z < digitCount-1; z++){
                divisor *= 10;
            }
            g.setClip(xPos + x * (spriteW + 1), yPos, spriteW, spriteH);
            g.drawImage(img, xPos + x *
                        (spriteW + 1) - (currentVal / divisor) * spriteW, yPos,
                        20);
            currentVal %= divisor;
        }
        // The minus sign takes the slot just left of xPos, so the digits keep their place whatever
        // the sign.
        if (num < 0){
            g.setClip(xPos - (spriteW + 1), yPos, spriteW, spriteH);
            g.drawImage(img, xPos - (spriteW + 1) - 10 * spriteW, yPos, 20);
        }
        // The clip is reset to the full screen so later drawing is not confined to the last slot.
        g.setClip(0, 0, screenWidth, screenHeight);

    }
    /**
     * Effect state shared by startEffect and drawEffect; effectImage, effectState and effectActive
     * are package visible, so callers can test whether an effect is running.
     */
    static Image effectImage = null;
    static int effectState = 0;

    private static int effectMax;
    private static int effectCounter;
    private static int effectPeriod;
    private static int effectSlice = 0;
    private static int effectPhase;
    static boolean effectActive = false;
    private static int effectOffsetX;
    private static int effectY;
    private static int effectCycles = 0;
    private static int effectSpeed;

    /**
     * Edges count as inside: both rx and rx + rw match, and likewise ry and ry + rh.
     */
    static boolean pointInRect(int px, int py, int rx, int ry, int rw, int rh){
        return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
    }
    /**
     * Touching edges count as overlap, since each test uses <= or >=.
     */
    static boolean rectsOverlap(int ax, int ay, int aw, int ah,
                                int bx, int by, int bw, int bh){
        return ax <= bx + bw && ax + aw >= bx && ay <= by + bh &&
               ay + ah >= by;
    }

    /**
     * The tests treat x as spanning x - w to x + w, and y as the bottom with the box reaching h
     * above it; the visible band starts at the camera and is screenHeight - 32, that is 176
     * pixels, tall.
     */
    static boolean isOnScreen(int x, int y, int w, int h){
        return x + w > GameScreen.cameraX && x - w < GameScreen.cameraX + screenWidth &&
               y > GameScreen.cameraY &&
               y - h < GameScreen.cameraY +
               (screenHeight - 32);
    }


    /**
     * Quarter sine wave in whole degrees from 0 to 90, scaled so the top is 255; drawEffect
     * mirrors it for the other quadrants.
     */
    private static short sine256[] = {0, 4, 8, 13, 17, 22, 26, 31, 35, 39,
                                               44, 48, 53, 57, 61, 65, 70, 74,
                                               78, 83, 87, 91, 95, 99, 103,
                                               107, 111, 115, 119, 123, 127,
                                               131, 135, 138, 142, 146, 149,
                                               153, 156, 160, 163, 167, 170,
                                               173, 177, 180, 183, 186, 189,
                                               192, 195, 198, 200, 203, 206,
                                               208, 211, 213, 216, 218, 220,
                                               223, 225, 227, 229, 231, 232,
                                               234, 236, 238, 239, 241, 242,
                                               243, 245, 246, 247, 248, 249,
                                               250, 251, 251, 252, 253, 253,
                                               254, 254, 254, 254, 254,
                                               255};



    /**
     * The same quarter wave scaled to 1024, read by sin and cos.
     */
    private static short[] sine1024 = {0, 18, 36, 54, 71, 89, 107,
                                                125, 143, 160, 178, 195, 213,
                                                230, 248, 265, 282, 299, 316,
                                                333, 350, 367, 384, 400, 416,
                                                433, 449, 465, 481, 496, 512,
                                                527, 543, 558, 573, 587, 602,
                                                616, 630, 644, 658, 672, 685,
                                                698, 711, 724, 737, 749, 761,
                                                773, 784, 796, 807, 818, 828,
                                                839, 849, 859, 868, 878, 887,
                                                896, 904, 912, 920, 928, 935,
                                                943, 949, 956, 962, 968, 974,
                                                979, 984, 989, 994, 998, 1002,
                                                1005, 1008, 1011, 1014, 1016,
                                                1018, 1020, 1022, 1023, 1023,
                                                1024, 1024};

    /**
     * Takes degrees of any sign and returns the sine times 1024: sin(-30) folds to 330 and returns
     * -sine1024[30], which is -512.
     */
    public static int sin(int i){
        int j = i % 360;
        if (j < 0)
            j += 360;
        if (j < 90)
            return sine1024[j];
        if (j < 180)
            return sine1024[180 - j];
        if (j < 270)
            return -sine1024[j - 180];
        else
            return -sine1024[360 - j];
    }
    /**
     * Reads the table at 90 minus the folded angle, so cos(120) returns -sine1024[30], which is
     * -512.
     */
    public static int cos(int i){
        int j = i % 360;
        if (j < 0)
            j += 360;
        if (j < 90)
            return sine1024[90 - j];
        if (j < 180)
            return -sine1024[90 - (180 - j)];
        if (j < 270)
            return -sine1024[90 - (j - 180)];
        else
            return sine1024[90 - (360 - j)];
    }




    /**
     * animations must already hold a slot at aid. Any failure is printed, and a partly read file
     * leaves a partly filled Animation in that slot.
     */
    public static void loadAnimation(String file, int aid){
        try{
            s = openStream(file);
            animations[aid] = new Animation();
            Animation anim = animations[aid];
            DataInputStream in = s;
            // The file starts with a module count and five shorts per module, kept flat in
            // modules, so module i starts at index i * 5.
            anim.moduleCount = in.readShort();
            anim.modules = new short[anim.moduleCount * 5];
            for (int i = 0; i < anim.moduleCount; i++){
                anim.modules[i * 5] = in.readShort();
                anim.modules[i * 5 + 1] = in.readShort();
                anim.modules[i * 5 + 2] = in.readShort();
                anim.modules[i * 5 + 3] = in.readShort();
                anim.modules[i * 5 + 4] = in.readShort();
            }
            // Each frame then gives a module count with four shorts per module, followed by
            // collision, attack and reference box counts, each followed by four shorts per box.
            anim.frameCount = in.readShort();
            anim.frameModules = new short[anim.frameCount][];
            anim.collisionBoxes = new short[anim.frameCount][];
            anim.attackBoxes = new short[anim.frameCount][];
            anim.referenceBoxes = new short[anim.frameCount][];
            for (int i = 0; i < anim.frameCount; i++){
                short moduleNum = in.readShort();
                // << 2 multiplies by four, one slot per short, so 3 modules need 12 entries.
                anim.frameModules[i] = new short[moduleNum << 2];
                for (int m = 0; m < moduleNum; m++){
                    anim.frameModules[i][m << 2] = in.readShort();
                    anim.frameModules[i][(m << 2) + 1] = in.readShort();
                    anim.frameModules[i][(m << 2) + 2] = in.readShort();
                    anim.frameModules[i][(m << 2) + 3] = in.readShort();
                }
                // The count fields are overwritten for each frame, so after loading they hold the
                // last frame's counts; a count of zero stores a one element array rather than an
                // empty one.
                anim.collisionBoxCount = in.readShort();
                anim.collisionBoxes[i] = anim.collisionBoxCount == 0 ? new short[1] : new short[anim.collisionBoxCount << 2];
                for (int m = 0; m < anim.collisionBoxCount; m++){
                    for (int n = 0; n < 4; n++){
                        anim.collisionBoxes[i][(m << 2) + n] = in.readShort();
                    }
                }
                anim.attackBoxCount = in.readShort();
                anim.attackBoxes[i] = anim.attackBoxCount == 0 ? new short[1] : new short[anim.attackBoxCount << 2];
                for (int m = 0; m < anim.attackBoxCount; m++){
                    for (int n = 0; n < 4; n++){
                        anim.attackBoxes[i][(m << 2) + n] = in.readShort();
                    }
                }
                anim.referenceBoxCount = in.readShort();
                anim.referenceBoxes[i] = anim.referenceBoxCount == 0 ? new short[1] : new short[anim.referenceBoxCount << 2];
                for (int m = 0; m < anim.referenceBoxCount; m++){
                    for (int n = 0; n < 4; n++){
                        anim.referenceBoxes[i][(m << 2) + n] = in.readShort();
                    }
                }
            }
            anim.sequenceCount = in.readShort();
            anim.sequences = new short[anim.sequenceCount][];
            // One boolean sits between the sequence count and the sequences; it is read and
            // discarded so the sequence reads start after it.
            in.readBoolean();
            for (int i = 0; i < anim.sequenceCount; i++){
                short length = in.readShort();
                anim.sequences[i] = new short[length];
                for (int m = 0; m < length; m++){
                    anim.sequences[i][m] = in.readShort();
                }
            }
            s.close();
            s = null;
        }
        catch (Exception _ex){
            System.out.println("error:loadAnimations");
            _ex.printStackTrace();
            try{
                s.close();
            }catch(Exception e){}
            s = null;
        }
    }

    /**
     * Bit 0 of the direction flags marks a horizontal flip.
     */
    private static boolean hasFlipBit(int i){
        return (i & 1) != 0;
    }
    static void drawSprite(int originX, int originY, int posx, int posy, int xPos, int yPos, int w, int h, int direct, int imageIndex, boolean flip, boolean isOnMap){
        int rotate = 0;
        int rotateFlag = 0;
        boolean hflip = hasFlipBit(direct);
        // Only one rotation applies, tested in the order 4, 8, 0x10; with the flip bit set, 90 and
        // 270 trade places.
        if ((direct & 4) != 0)
            rotate = hflip ? 90 : 270;
        else
        if ((direct & 8) != 0)
            rotate = 180;
        else
        if ((direct & 0x10) != 0)
            rotate = hflip ? 270 : 90;
        int x1 = xPos;
        int y1 = yPos;
        int w1 = w;
        int h1 = h;
        Image img = null;
        // isOnMap selects allSprites, otherwise allSprtesMap, and a null entry there falls back to
        // allSprites, so allSprites must hold imageIndex.
        if (isOnMap)
            img = allSprites[imageIndex];
        else
            img = allSprtesMap[imageIndex];
        if (img == null){
            img = allSprites[imageIndex];
        }
        int width = img.getWidth();
        int height = img.getHeight();
        // The flip argument toggles the flag taken from direct, so the two together cancel.
        if (flip){
            hflip = !hflip;
        }
        // Maps the source rectangle xPos, yPos, w, h into the turned image, swapping width and
        // height for quarter turns. With a 64 pixel wide image, a 90 degree turn of a region at
        // xPos 16 with width 8 gives y1 = 64 - 24 = 40.
        if (rotate != 0)
            switch (rotate){
            case 90:
                y1 = width - (xPos + w);
                x1 = yPos;
                w1 = h;
                h1 = w;
                width = height;
                rotateFlag = 90;
                break;

            case 180: // '\264'
                x1 = width - (xPos + w);
                y1 = height - (yPos + h);
                rotateFlag = 180;
                break;

            case 270: // '\u010E'
                x1 = height - (yPos + h);
                y1 = xPos;
                w1 = h;
                h1 = w;
                width = height;
                rotateFlag = 270;
                break;
            }
        // Mirrors x1 inside the width, already swapped for quarter turns, and adds 0x2000 to the
        // manipulation passed to DirectGraphics.
        if (hflip){
            rotateFlag |= 0x2000;
            x1 = width - (x1 + w1);
        }
        int drawX;
        // A flipped sprite is mirrored about x = originX, so posx counts leftward from there.
        if (flip){
            drawX = originX - (posx + w1);
        }
        else{
            drawX = originX + posx;
        }
        int drawY = originY + posy;
        // The clip is reset and then narrowed to the destination rectangle, so drawing the whole
        // image offset by x1, y1 shows only the chosen region; it is reset again afterwards
        // because GameScreen.graphics is shared.
        GameScreen.graphics.setClip(0, 0, screenWidth, screenHeight);
        GameScreen.graphics.clipRect(drawX, drawY, w1, h1);
        // With no turn or flip, plain Graphics draws; otherwise DirectGraphics applies rotateFlag.
        if (rotateFlag == 0)
            GameScreen.graphics.drawImage(img, drawX - x1, drawY - y1, 20);
        else
            DirectUtils.getDirectGraphics(GameScreen.graphics).drawImage(img, drawX - x1, drawY - y1, 20, rotateFlag);
        GameScreen.graphics.setClip(0, 0, screenWidth, screenHeight);
    }




}
