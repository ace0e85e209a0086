package com.solsatra.android.GAND.GloftSPHO;

final class Config {
    static int invulnerableFrames;
}
