package com.solsatra.android.GAND.GloftSPHO;

final class GLLib {
    static int cB;
    static int cL;
    static int cN;
    static int cO;
    static int cy;
    static int[] pointerX;
    static int[] pointerY;
    static short b(byte[] a0, int a1) { return 0; }
    static void b(int a0, int a1, int a2, int a3, int a4, int a5, int a6) {  }
    static int E(int a0) { return 0; }
    static int F(int a0) { return 0; }
    static int G(int a0) { return 0; }
    static void G() {  }
    static int I(int a0) { return 0; }
    static boolean isInterrupted() { return false; }
    static boolean isPointerDragged(int a0) { return false; }
    static boolean isPointerHeld(int a0) { return false; }
    static boolean isPointerPressed(int a0) { return false; }
    static boolean isPointerReleased(int a0) { return false; }
    static int J(int a0) { return 0; }
    static int L(int a0) { return 0; }
    static void resetPointers() {  }
    static int v(int a0, int a1) { return 0; }
}
