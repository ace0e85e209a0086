package com.solsatra.android.GAND.GloftSPHO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Actor rules that the player's jobs rest on, checked in the started game. */
@RunWith(RobolectricTestRunner.class)
public class ActorRulesTest {
    // J2ME key codes
    private static final int RIGHT = '6';
    private static final int DOWN_RIGHT = '9';
    private static final int LEFT = '4';
    private static final int FIRE = '5';
    private static final int DODGE = '#';

    private PlayerUnit player;

    private static void frames(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) GameWorld.FRAME_TIME * n));
    }

    /** Starts the game and lets the opening script (which holds the player) run out. */
    @Before
    public void start() {
        Robolectric.buildActivity(GameActivity.class).setup();
        for (int i = 0; i < 200 && GameWorld.currentScript != null; i++) {
            frames(1);
        }
        assertEquals(null, GameWorld.currentScript);
        player = GameWorld.player;
        // idle, or aiming (6) at an enemy that the opening brought near
        assertTrue(player.state == 2 || player.state == 6);
    }

    /** Finishes every enemy, so that nothing is aimed at. */
    private static void clearEnemies() {
        for (int i = 0; i < GameWorld.actorCount; i++) {
            if (GameWorld.actors[i].kind == 1) {
                GameWorld.actors[i].placeAt(9999, 18, -1);
            }
        }
        frames(2);
        assertEquals(0, GameWorld.actorCount);
    }

    private void hold(int key, int n) {
        GameWorld.instance.pressButton(key);
        frames(n);
        GameWorld.instance.releaseButton(key);
        frames(1);
    }

    private static Actor enemy() {
        for (int i = 0; i < GameWorld.actorCount; i++) {
            if (GameWorld.actors[i].kind == 1) {
                return GameWorld.actors[i];
            }
        }
        throw new AssertionError("no enemy in play");
    }

    private static boolean inPlay(Actor actor) {
        for (int i = 0; i < GameWorld.actorCount; i++) {
            if (GameWorld.actors[i] == actor) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void enemyFiresAtAPlayerInRangeAndItsShotHurts() {
        Actor enemy = enemy();
        int health = player.stats[4];
        // out of range (the enemies stand more than 360 units away) nothing comes
        frames(60);
        assertEquals(health, player.stats[4]);
        // walk toward the enemy, then stand and wait for its shot
        hold(RIGHT, 18);
        assertTrue((enemy.posX - player.posX) >> 8 < 360);
        int lost = 0;
        for (int i = 0; i < 80 && lost == 0; i++) {
            frames(1);
            lost = health - player.stats[4];
        }
        // armour may take a part off
        assertTrue(lost > 0 && lost <= Actor.projectileDamage(Actor.ENEMY_SHOT));
        // a spent enemy shot leaves the list
        frames(2);
        for (int i = 0; i < GameWorld.projectileCount; i++) {
            assertTrue(GameWorld.projectiles[i].state != 2);
        }
    }

    @Test
    public void eachKindsDamageCallTakesItOutOfPlayAtZero() {
        Actor enemy = enemy();
        int max = enemy.stats[3];
        assertTrue(max > 1 && enemy.canBeLocked());
        enemy.placeAt(max - 1, 17, -1);
        assertEquals(1, enemy.stats[4]);
        assertFalse(Actor.isActive(enemy));
        enemy.placeAt(5, 17, -1);
        assertEquals(0, enemy.stats[4]);
        assertTrue(Actor.isActive(enemy));
        assertFalse(enemy.canBeLocked());
        frames(1);
        assertFalse(inPlay(enemy));

        int x = player.posX + (60 << 8);
        Actor special = GameWorld.spawnActor(x, player.posY, 22, 0);
        Actor boss = GameWorld.spawnActor(x, player.posY, 41, 0);
        Actor object = GameWorld.spawnActor(x, player.posY, 12, 0);
        Actor target = GameWorld.spawnActor(x, player.posY, 39, 0);
        frames(1);
        assertTrue(special.canBeLockedSpecial() && boss.canBeLockedBoss() && object.canEnter() && target.isTargetable());
        // kind 22 is downed at a quarter of its health, then finished
        special.applyHit(special.stats[3] * 3 / 4, 17, true);
        assertTrue(special.isDowned());
        special.takeHit(9999, 18);
        boss.tryAttack(boss.stats[4], 17, true);
        object.takeDamage(object.stats[4], -1);
        target.hitDamage(0, 0, target.stats[4], 17, -1);
        for (Actor a : new Actor[] { special, boss, object, target }) {
            assertTrue(Actor.isActive(a));
        }
        frames(1);
        for (Actor a : new Actor[] { special, boss, object, target }) {
            assertFalse(inPlay(a));
        }
    }

    @Test
    public void heldFireShootsOnceEveryThreeFrames() {
        hold(RIGHT, 14);
        frames(1);
        // aiming at the enemy, holding fire keeps the burst going
        assertEquals(6, player.state);
        GameWorld.instance.pressButton(FIRE);
        frames(2);
        int stock = player.getStockA();
        // one shot on the first frame of the attack's middle step: one every three frames
        frames(9);
        GameWorld.instance.releaseButton(FIRE);
        assertEquals(3, stock - player.getStockA());
    }

    @Test
    public void layerRuleStopsWalking() {
        clearEnemies();
        // on the upper layer (flag 512) a lower-ground cell (type 1) cannot be walked on
        player.addFlags(512);
        int x = player.posX;
        hold(RIGHT, 5);
        assertEquals(x, player.posX);
        assertFalse(player.tryTransition(129));
        assertTrue(player.tryTransition(13) && player.tryTransition(12));
        player.removeFlags(512);
        assertTrue(player.tryTransition(129) && !player.tryTransition(12) && !player.tryTransition(0x80));
        hold(RIGHT, 5);
        assertTrue(player.posX > x);
    }

    @Test
    public void facingFollowsTheWalkAndAnimationEndsMoveStates() {
        clearEnemies();
        int x = player.posX;
        int y = player.posY;
        GameWorld.instance.pressButton(DOWN_RIGHT);
        frames(2);
        assertEquals(3, player.stats[35]);
        assertEquals(3, player.state);
        frames(1);
        GameWorld.instance.releaseButton(DOWN_RIGHT);
        int dx = player.posX - x;
        assertEquals(dx, player.posY - y);
        // two diagonal steps, each 0.707 of a straight one (16 units, 4096)
        assertEquals(2 * (4096 * 707 / 1000), dx);
        hold(LEFT, 3);
        assertEquals(6, player.stats[35]);
        assertEquals(2, player.state);
        assertTrue(player.flipped);
        assertEquals(128, Actor.angleFromDirection(6));
        for (int dir = 0; dir < 8; dir++) {
            assertEquals(dir, Actor.directionFromAngle(Actor.angleFromDirection(dir)));
            assertEquals(dir, Actor.getDirection(GLLib.cos(Actor.angleFromDirection(dir)), GLLib.sin(Actor.angleFromDirection(dir))));
        }
        // the dodge (state 5) ends with its animation and returns to 2
        x = player.posX;
        GameWorld.instance.pressButton(DODGE);
        frames(1);
        GameWorld.instance.releaseButton(DODGE);
        assertEquals(5, player.state);
        int dodgeFrames = 1;
        while (player.state == 5 && dodgeFrames < 20) {
            frames(1);
            dodgeFrames++;
        }
        assertEquals(2, player.state);
        assertTrue(dodgeFrames <= 5);
        assertTrue(player.posX < x);
    }

    @Test
    public void anEnemyOffScreenEndsItsFireState() {
        // below the view (it reaches 240 down) but within the enemy's fire range
        Actor enemy = enemy();
        enemy.posX = player.posX;
        enemy.posY = player.posY + (300 << 8);
        frames(1);
        assertFalse(enemy.isOnScreen());
        for (int i = 0; i < 60 && enemy.state != 3; i++) {
            frames(1);
        }
        assertEquals(3, enemy.state);
        frames(6);
        assertEquals(0, enemy.state);
    }
}
