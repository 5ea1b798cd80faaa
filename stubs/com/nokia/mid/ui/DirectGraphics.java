// Stand-in for the phone's Nokia UI API, which no registry serves: only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics{

    /**
     * Draws img rotated counter-clockwise by 90, 180 or 270 degrees, then mirrored left to right
     * when 8192 is added, or top to bottom for 16384.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
