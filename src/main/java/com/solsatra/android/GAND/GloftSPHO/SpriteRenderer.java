package com.solsatra.android.GAND.GloftSPHO;

final class SpriteRenderer {
    int frameIndex;
    SpriteRenderer(ActorState a0, int a1, int a2) {
    }
    boolean isFinished() { return false; }
    void play(int a0, int a1) {  }
    void setFrame(int a0) {  }
    void setPosition(int a0, int a1) {  }
    void tick(int a0) {  }
}
