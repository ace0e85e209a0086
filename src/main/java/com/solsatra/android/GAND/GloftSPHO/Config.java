package com.solsatra.android.GAND.GloftSPHO;

final class Config {
    /** Frames of protection after a knockback hit, doubled ("config 0" of tables.txt, set by GameWorld.loadTables). */
    static int invulnerableFrames;
}
