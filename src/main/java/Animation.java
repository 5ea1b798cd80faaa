/**
 * One animation as Gfx.loadAnimation reads it: its modules, each frame's modules and boxes, and
 * its sequences.
 */
public final class Animation{

    short moduleCount;
    short[] modules;
    short frameCount;
    short[][] frameModules;
    short[][] collisionBoxes;
    short[][] attackBoxes;
    short[][] referenceBoxes;
    // Hold the last frame's box counts once loaded
    short collisionBoxCount;
    short attackBoxCount;
    short referenceBoxCount;
    short sequenceCount;
    short[][] sequences;
}
