package com.solsatra.android.GAND.GloftSPHO;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stand-in for the game's renderer, which is not rebuilt: it draws the map cells, the actors, the
 * player, the shots, the game screen's touch buttons and a script's screen effects as plain solid shapes in the
 * 854 x 480 layout, scaled to the view.
 */
final class ShapeRenderer {
    private static final int CELL = 36;
    // height of each letterbox bar, and the frames a flash stays
    private static final int LETTERBOX = 48;
    private static final int FLASH_FRAMES = 3;
    private static final Paint paint = new Paint();
    // the game screen's touch zones: layout 15's element, the keys it holds and the padding that TouchMenuController
    // adds to the element's frame (pad, fire, special, dodge, menu)
    private static final int[][] GAME_BUTTONS = { { 40, 16010, 0 }, { 43, 16416, 0 }, { 41, 1, 0 }, { 45, 524288, 0 }, { 9, 32768, 20 } };
    private static final String[] BUTTON_WORDS = { "PAD", "FIRE", "SPECIAL", "DODGE", "MENU" };

    private ShapeRenderer() {}

    static void draw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (GameWorld.instance == null || GameWorld.worldBounds == null) {
            return;
        }
        canvas.save();
        canvas.scale(GameWorld.instance.getWidth() / 854f, GameWorld.instance.getHeight() / 480f);
        int firstX = Math.max(0, GameWorld.camX / CELL);
        int firstY = Math.max(0, GameWorld.camY / CELL);
        for (int cy = firstY; cy * CELL < GameWorld.camY + 480 && cy * CELL < GameWorld.worldBounds[3]; cy++) {
            for (int cx = firstX; cx * CELL < GameWorld.camX + 854 && cx * CELL < GameWorld.worldBounds[2]; cx++) {
                paint.setColor(cellColour(cx, cy));
                int x = cx * CELL - GameWorld.camX;
                int y = cy * CELL - GameWorld.camY;
                canvas.drawRect(x, y, x + CELL - 1, y + CELL - 1, paint);
            }
        }
        if (GameWorld.obstacles != null) {
            paint.setColor(Color.GRAY);
            for (int i = 0; i < GameWorld.obstacleCount; i++) {
                int[] r = GameWorld.obstacles[i];
                canvas.drawRect((r[0] >> 8) - GameWorld.camX, (r[1] >> 8) - GameWorld.camY,
                        (r[2] >> 8) - GameWorld.camX, (r[3] >> 8) - GameWorld.camY, paint);
            }
        }
        for (int i = 0; i < GameWorld.actorCount; i++) {
            if (GameWorld.actors[i].isAwake()) {
                drawActor(canvas, GameWorld.actors[i], Actor.isActive(GameWorld.actors[i]) ? Color.DKGRAY : Color.RED, 14);
            }
        }
        for (int i = 0; i < GameWorld.projectileCount; i++) {
            Actor shot = GameWorld.projectiles[i];
            drawActor(canvas, shot, shot.owner == GameWorld.player ? Color.YELLOW : Color.MAGENTA, 4);
        }
        if (GameWorld.player != null) {
            drawActor(canvas, GameWorld.player, Color.CYAN, 16);
        }
        if (GameWorld.screenId == 18 && GameWorld.controlsVisible) {
            for (int i = 0; i < GAME_BUTTONS.length; i++) {
                // TouchMenuController leaves the special (2) out unless the player is in a mode that has one
                if (i != 2 || GameWorld.player.isModeOne() || GameWorld.player.isModeTwo() || PlayerUnit.isSkipMode()) {
                    drawButton(canvas, GameWorld.spriteData[15][GAME_BUTTONS[i][0]], GAME_BUTTONS[i][2], BUTTON_WORDS[i],
                            GameWorld.isKeyDown(GAME_BUTTONS[i][1]));
                }
            }
        }
        if (GameWorld.over) {
            paint.setColor(Color.argb(160, 255, 0, 0));
            canvas.drawRect(0, 0, 854, 480, paint);
        }
        drawEffects(canvas);
        canvas.restore();
    }

    /**
     * The screen effects that scripts set, plainly: the letterbox as black bars, the fade as a dark
     * veil, a flash as a white veil for FLASH_FRAMES frames, and the message, dialog and popup ids as
     * a line of text.
     */
    private static void drawEffects(Canvas canvas) {
        paint.setColor(Color.BLACK);
        if (GameWorld.letterbox) {
            canvas.drawRect(0, 0, 854, LETTERBOX, paint);
            canvas.drawRect(0, 480 - LETTERBOX, 854, 480, paint);
        }
        if (GameWorld.fadeOn) {
            paint.setColor(Color.argb(160, 0, 0, 0));
            canvas.drawRect(0, 0, 854, 480, paint);
        }
        if (GameWorld.flashFrame >= 0 && GLLib.frameCounter - GameWorld.flashFrame < FLASH_FRAMES) {
            paint.setColor(Color.argb(200, 255, 255, 255));
            canvas.drawRect(0, 0, 854, 480, paint);
        }
        int[] popup = GameWorld.popup;
        String text = (GameWorld.messageId >= 0 ? " message " + GameWorld.messageId : "")
                + (GameWorld.dialogId >= 0 ? " dialog " + GameWorld.dialogId : "")
                + (popup != null ? " popup " + popup[0] + " " + popup[1] + " " + popup[2] : "");
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text.trim(), 427, 480 - LETTERBOX / 2, paint);
    }

    private static int cellColour(int cx, int cy) {
        if ((GameWorld.getCellFlags(cx, cy) & 0x80) == 0) {
            return Color.rgb(90, 60, 40);
        }
        int type = GameWorld.getCellType(cx, cy);
        return type == 12 ? Color.rgb(40, 90, 140) : type == 13 ? Color.rgb(60, 120, 120) : Color.rgb(30, 90, 40);
    }

    private static void drawActor(Canvas canvas, Actor actor, int colour, int radius) {
        paint.setColor(colour);
        canvas.drawCircle((actor.posX >> 8) - GameWorld.camX, (actor.posY >> 8) - GameWorld.camY, radius, paint);
    }

    /**
     * A touch zone of the game screen (its layout element), where and as large as TouchMenuController holds it: a
     * padded zone is the element's own frame grown by the padding, any other is measured with frame set 20 when the
     * element's set is of kind 20. Outlined when idle, filled while its keys are held.
     */
    private static void drawButton(Canvas canvas, short[] element, int padding, String word, boolean held) {
        ActorState set = GameWorld.frameSets[padding == 0 && GameWorld.frameSetKinds[element[5]] == 20 ? 20 : element[5]];
        int frame = set.getFrameIndex(element[7], 0);
        int halfWidth = (set.getWidth(frame) + padding) / 2;
        int halfHeight = (set.getHeight(frame) + padding) / 2;
        paint.setColor(held ? Color.WHITE : Color.LTGRAY);
        paint.setStyle(held ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        canvas.drawRect(element[2] - halfWidth, element[3] - halfHeight, element[2] + halfWidth, element[3] + halfHeight, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(held ? Color.BLACK : Color.WHITE);
        paint.setTextSize(12);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(word, element[2], element[3] + 4, paint);
    }
}
