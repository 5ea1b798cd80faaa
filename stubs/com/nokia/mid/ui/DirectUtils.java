// Stand-in for the phone's Nokia UI API, which no registry serves: only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils{

    // MIDP transforms for 0, 90, 180 and 270 degrees counter-clockwise, then the same mirrored
    private static final int[] TRANSFORMS = {
        Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90,
        Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270
    };

    public static DirectGraphics getDirectGraphics(final Graphics g){
        return new DirectGraphics(){
            public void drawImage(Image img, int x, int y, int anchor, int manipulation){
                int turns = (manipulation & 0x1ff) / 90;
                boolean mirror = (manipulation & 8192) != 0;
                // Top to bottom is left to right after half a turn
                if ((manipulation & 16384) != 0){
                    turns += 2;
                    mirror = !mirror;
                }
                int transform = TRANSFORMS[(mirror ? 4 : 0) + (turns & 3)];
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
