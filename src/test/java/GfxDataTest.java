/*
 * Checks Gfx's loaders against small inputs: a packed PNG resource, two-byte text lines picked by
 * offset, short tables read from a stream, a whole animation file and a cut one, and
 * releaseExcept. The shorts helper builds the table readers' streams in memory, so each case lists
 * the exact values read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class GfxDataTest{

    @Test
    public void loadImageRebuildsThePackedPng(){
        Image img = Gfx.loadImage("/test/pixels.png");
        assertEquals(2, img.getWidth());
        assertEquals(1, img.getHeight());
        int[] pixels = new int[2];
        img.getRGB(pixels, 0, 2, 0, 0, 2, 1);
        assertEquals(0xffff0000, pixels[0]);
        assertEquals(0x800000ff, pixels[1]);
        // A missing resource, and a name with no dot
        assertNull(Gfx.loadImage("/test/missing.png"));
        assertNull(Gfx.loadImage("/test/pixels"));
    }

    @Test
    public void readLinesReadsTwoByteLinesFromTheirOffsets(){
        short[] offsets = {0, 40, 80, 120, 160, 6};
        assertArrayEquals(new String[]{"Placeholder line 1", "Placeholder line 2"},
                          Gfx.readLines("/p0_3", 1, 2, offsets));
        // The end of the resource ends a line, and an offset inside a line starts there
        assertArrayEquals(new String[]{"", "ceholder line 0"}, Gfx.readLines("/p0_3", 4, 5, offsets));
    }

    @Test
    public void readShortTableAndRowsReadTheirLayouts() throws Exception{
        // The first two shorts are the row and column counts, then six values row by row; 0 and 9
        // are left for the next call.
        DataInputStream in = shorts(new int[]{2, 3, 1, 2, 3, 4, 5, 6, 0, 9});
        short[][] table = Gfx.readShortTable(in);
        assertArrayEquals(new short[][]{{1, 2, 3}, {4, 5, 6}}, table);
        // No rows: null, and the next short is left unread
        assertNull(Gfx.readShortTable(in));
        assertEquals(9, in.readShort());
        // A negative row count also gives null.
        assertNull(Gfx.readShortTable(shorts(new int[]{-1})));

        in = shorts(new int[]{3, 2, 7, 8, 0, -1, 0});
        short[][] rows = Gfx.readShortRows(in);
        assertArrayEquals(new short[]{7, 8}, rows[0]);
        assertNull(rows[1]);
        assertNull(rows[2]);
        assertNull(Gfx.readShortRows(in));
    }

    @Test
    public void loadAnimationFillsTheSlotAndKeepsWhatAShortFileGave(){
        Gfx.animations = new Animation[2];
        Gfx.loadAnimation("/test/anim", 1);
        Animation anim = Gfx.animations[1];
        assertArrayEquals(new short[]{1, 2, 3, 4, 5}, anim.modules);
        assertArrayEquals(new short[][]{{10, 11, 12, 13}, {}}, anim.frameModules);
        assertArrayEquals(new short[][]{{20, 21, 22, 23}, {0}}, anim.collisionBoxes);
        assertArrayEquals(new short[][]{{0}, {40, 41, 42, 43}}, anim.attackBoxes);
        assertArrayEquals(new short[][]{{30, 31, 32, 33, 34, 35, 36, 37}, {0}}, anim.referenceBoxes);
        // The counts are the last frame's
        assertEquals(0, anim.collisionBoxCount);
        // The last frame's attack row of four shorts gives a count of 1, and its {0} rows give 0.
        assertEquals(1, anim.attackBoxCount);
        assertEquals(0, anim.referenceBoxCount);
        assertArrayEquals(new short[][]{{7, 8}}, anim.sequences);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // System.out is swapped for a buffer to catch the error line loadAnimation prints, and
        // restored in finally so a failure here still leaves later tests printing normally.
        System.setOut(new PrintStream(out, true));
        try{
            Gfx.loadAnimation("/test/anim_cut", 0);
        }
        finally{
            System.setOut(stdout);
        }
        assertTrue(out.toString().startsWith("error:loadAnimations"));
        anim = Gfx.animations[0];
        // What was read before the cut stays: the modules and the frame count, while the second
        // frame's modules stay null.
        assertArrayEquals(new short[]{1, 2, 3, 4, 5}, anim.modules);
        assertEquals(2, anim.frameCount);
        assertNull(anim.frameModules[1]);
    }

    @Test
    public void releaseExceptClearsAllButTheKeptSlots(){
        Object[] items = {"a", "b", "c", "d"};
        // The keep list holds indices in any order: 3 and 1 survive, 0 and 2 become null.
        Gfx.releaseExcept(items, new byte[]{3, 1});
        assertArrayEquals(new Object[]{null, "b", null, "d"}, items);
        Gfx.releaseExcept(items, null);
        assertArrayEquals(new Object[4], items);
        // With both null, the call returns without throwing.
        Gfx.releaseExcept(null, null);
    }

    /**
     * DataOutputStream writes each value as a big-endian short, the layout DataInputStream reads
     * back.
     */
    private static DataInputStream shorts(int[] values) throws Exception{
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < values.length; i++)
            out.writeShort(values[i]);
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }
}
