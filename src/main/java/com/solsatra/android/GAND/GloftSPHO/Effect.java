package com.solsatra.android.GAND.GloftSPHO;

final class Effect {
    Effect() {
    }
    static void reset() {  }
    void free() {  }
    void setup(ActorState a0, int a1, int a2, int a3) {  }
    void update() { }
    boolean isRunning() { return false; }
}
