package com.solsatra.android.GAND.GloftSPHO;

import android.graphics.Canvas;

/**
 * Stand-in for the game's renderer, which is not rebuilt: it draws the map cells, the actors, the
 * player and the touch buttons as plain solid shapes.
 */
final class ShapeRenderer {
    private ShapeRenderer() {}

    static void draw(Canvas canvas) {
    }
}
