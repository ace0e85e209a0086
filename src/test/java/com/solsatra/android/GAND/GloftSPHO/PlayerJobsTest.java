package com.solsatra.android.GAND.GloftSPHO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The player's jobs in the started game, played with keys, and the world's rules under them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    // J2ME key codes
    private static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, SPECIAL = 48, DODGE = 35;
    private PlayerUnit player;

    @Before
    public void startGame() {
        Robolectric.buildActivity(GameActivity.class).setup();
        player = GameWorld.player;
        // the level's start script holds the player until it ends
        for (int i = 0; i < 300 && GameWorld.currentScript != null; i++) {
            frames(1);
        }
        frames(1);
    }

    private static void frames(int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) GameWorld.FRAME_TIME * count));
    }

    private static void press(int key) {
        GameWorld.instance.pressButton(key);
    }

    private static void release(int key) {
        GameWorld.instance.releaseButton(key);
    }

    private static void tap(int key) {
        press(key);
        frames(1);
        release(key);
    }

    /** Runs frames until the player leaves the state (at most limit frames). */
    private void leave(int state, int limit) {
        for (int i = 0; i < limit && player.state == state; i++) {
            frames(1);
        }
    }

    @Test
    public void job1WalksAtStepSpeedStopsAtWallsAndDodges() {
        press(LEFT);
        frames(3);
        int x = player.posX;
        frames(1);
        // walking (state 3) steps 16 units a frame
        assertEquals(3, player.state);
        assertEquals(x - 4096, player.posX);
        frames(40);
        int stopX = player.posX;
        frames(3);
        release(LEFT);
        // the border wall (column 0, up to x 36) stops the walk
        assertEquals(stopX, player.posX);
        assertTrue(stopX >> 8 > 36 && stopX >> 8 < 72);
        frames(2);
        assertEquals(2, player.state);
        tap(DODGE);
        assertEquals(5, player.state);
        leave(5, 40);
        assertEquals(2, player.state);
        // a double press of a direction dodges too
        tap(RIGHT);
        frames(1);
        tap(RIGHT);
        assertEquals(5, player.state);
    }

    @Test
    public void job2ShootsTheNearestEnemyReloadsAndSwingsWithoutAmmo() {
        Actor nearest = GameWorld.findActorById(1);
        Actor other = GameWorld.findActorById(2);
        assertSame(nearest, player.focusTarget);
        assertEquals(6, player.state);
        int stock = player.getStockA();
        int reserve = player.getStockB();
        press(FIRE);
        frames(2);
        assertEquals(38, player.state);
        assertEquals(1, GameWorld.projectileCount);
        Actor shot = GameWorld.projectiles[0];
        assertSame(player, shot.owner);
        assertEquals(1, shot.stats[0]);
        assertEquals(stock - 1, player.getStockA());
        for (int i = 0; i < 60 && GameWorld.findActorById(1) != null; i++) {
            frames(1);
        }
        // the shots took the enemy's health to 0: out of play, off the list, no longer the focus
        assertTrue(Actor.isActive(nearest));
        assertEquals(0, nearest.stats[4]);
        assertNull(GameWorld.findActorById(1));
        assertTrue(player.focusTarget != nearest);
        for (int i = 0; i < 60 && player.state != 72; i++) {
            frames(1);
        }
        release(FIRE);
        assertEquals(72, player.state);
        assertEquals(0, player.getStockA());
        leave(72, 40);
        // the reload moved a full stock from the reserve
        assertEquals(FreemiumTables.slotTable[0], player.getStockA());
        assertEquals(reserve - stock, player.getStockB());
        // no ammo at all: the fire key swings (state 45) and hits the enemy in front
        player.addReserve(player.slot, -player.getStockB());
        player.slots[player.findSlot(player.slot) * 3 + 1] = 0;
        player.setFacing(2);
        other.posX = player.posX + (30 << 8);
        other.posY = player.posY;
        int health = other.stats[4];
        tap(FIRE);
        assertEquals(45, player.state);
        leave(45, 20);
        assertEquals(health - 30, other.stats[4]);
    }

    @Test
    public void job3TakesHitsUsesPotionsDiesRevivesThenEnds() {
        Actor shot = GameWorld.spawnProjectile(8, 0, player.posX, player.posY, 0, player.posX, player.posY, true, 0,
                player);
        frames(1);
        // armour 25 of type 0 takes a quarter of the shot's damage
        assertEquals(200 - 75 * Actor.projectileDamage(8) / 100, player.stats[4]);
        assertEquals(2, shot.state);
        assertEquals(63, player.state);
        leave(63, 30);
        // at a quarter of health the small potion (item 0) heals 25 % by itself
        player.stats[4] = 50;
        frames(1);
        assertEquals(100, player.stats[4]);
        assertEquals(0, GameWorld.getItemCount(0));
        player.applyDamage(shot, 1000, 0);
        assertEquals(74, player.state);
        leave(74, 60);
        // the revive item 4 gives 30 % back at the checkpoint
        assertEquals(2, player.state);
        assertEquals(60, player.stats[4]);
        assertEquals(0, GameWorld.getItemCount(4));
        assertEquals(GameWorld.checkpoint.x, player.posX);
        assertEquals(GameWorld.checkpoint.y, player.posY);
        assertFalse(GameWorld.over);
        // its shield (cooldownB) wears off, then a death with no revive left ends the game
        frames(45);
        player.applyDamage(shot, 1000, 0);
        leave(74, 60);
        assertTrue(GameWorld.over);
    }

    @Test
    public void job4WeaponsSpecialsAndDrops() {
        int[] table = FreemiumTables.slotTable;
        assertEquals(GameWorld.getStartValue(0), player.slot);
        assertEquals(table[0], player.getStockA());
        assertEquals(table[4] - table[0] + GameWorld.getStartingReserve(), player.getStockB());
        PlayerUnit.cycleEquip();
        assertEquals(4, player.slot);
        assertEquals(table[20], player.getStockA());
        assertEquals(table[24] - table[20], player.getStockB());
        // mode 0: the gauge pays 32000 for a blast at the focus
        Actor enemy = GameWorld.findActorById(1);
        enemy.posX = player.posX + (60 << 8);
        enemy.posY = player.posY;
        frames(1);
        tap(SPECIAL);
        assertEquals(34, player.state);
        leave(34, 30);
        // less the 100 a frame that skip mode gives back
        assertTrue(player.stats[12] < 96000 - 32000 + 100 * 30);
        assertTrue(Actor.isActive(enemy));
        // the other enemy, outside the blast radius, is untouched
        assertEquals(60, GameWorld.findActorById(2).stats[4]);
        // mode 1 drops a bomb actor (kind 35), trading one ammo for a bomb
        player.setSpecial(1);
        int ammo = player.getAmmo();
        assertEquals(GameWorld.getConfigValue(25), ammo);
        tap(SPECIAL);
        assertEquals(36, player.state);
        leave(36, 30);
        assertNotNull(GameWorld.findActorByKind(35));
        assertEquals(ammo - 1, player.getAmmo());
        assertEquals(1, player.getBombs());
        // mode 2 trades ammo for bombs in state 92
        player.setSpecial(2);
        ammo = player.getAmmo();
        frames(30);
        tap(SPECIAL);
        assertEquals(92, player.state);
        leave(92, 30);
        assertTrue(player.getAmmo() < ammo);
        // dropItems puts one pickup (kind 12) in a cell next to the player
        int held = GameWorld.getItemCount(7) + GameWorld.getItemCount(8) + GameWorld.getItemCount(9);
        player.dropItems();
        Actor pickup = GameWorld.findActorByKind(12);
        assertNotNull(pickup);
        assertEquals(held - 1, GameWorld.getItemCount(7) + GameWorld.getItemCount(8) + GameWorld.getItemCount(9));
        assertTrue(Math.abs((pickup.posX >> 8) / 36 - (player.posX >> 8) / 36) <= 1);
        assertTrue(Math.abs((pickup.posY >> 8) / 36 - (player.posY >> 8) / 36) <= 1);
    }

    @Test
    public void tablesGiveArmourHitFlashInvulnerabilityAndWeaponGroups() {
        Actor source = GameWorld.findActorById(1);
        player.applyDamage(source, 40, 0);
        // type 0 wears armour 25; the hit flashes the player (stats[38]) for the configured frames
        assertEquals(170, player.stats[4]);
        assertEquals(GameWorld.getConfigValue(6), player.stats[38]);
        frames(3);
        player.setMode(-1);
        player.applyDamage(source, 40, 0);
        assertEquals(130, player.stats[4]);
        frames(3);
        // a knockback hit (type 1) protects for half of Config.invulnerableFrames, from tables.txt
        player.applyDamage(source, 10, 1);
        assertEquals(64, player.state);
        assertTrue(Config.invulnerableFrames > 0);
        assertEquals(Config.invulnerableFrames / 2, player.cooldownA);
        // each weapon row's category moves cycleEquip on by a group, and the last group wraps to 0
        int[] slots = new int[6];
        for (int i = 0; i < 6; i++) {
            PlayerUnit.cycleEquip();
            slots[i] = player.slot;
        }
        assertArrayEquals(new int[] { 4, 8, 12, 16, 20, 0 }, slots);
    }

    @Test
    public void savedTypeWinsOverTheStartValueAfterARestart() {
        player.setMode(3);
        // a new weapon category saves record 9, which holds the type too
        PlayerUnit.cycleEquip();
        assertEquals(1, GameWorld.savedCategory);
        startGame();
        assertEquals(3, GameWorld.savedType);
        player.applyDamage(GameWorld.findActorById(1), 40, 0);
        // type 3 wears armour 10
        assertEquals(164, player.stats[4]);
    }

    @Test
    public void anObstacleStopsAWalkDown() {
        // the rock (144..216 x 396..468) below the start stops a walk down
        press(DOWN);
        frames(15);
        int y = player.posY;
        frames(2);
        release(DOWN);
        assertEquals(y, player.posY);
        assertTrue(y >> 8 > 324 && y >> 8 < 396);
    }

    @Test
    public void reviveUsesTheFirstItemHeldWithItsHealAndShield() {
        GameWorld.addItem(4, -1);
        GameWorld.addItem(6, 1);
        player.applyDamage(GameWorld.findActorById(1), 1000, 0);
        leave(74, 60);
        assertEquals(2, player.state);
        assertEquals(200 * GameWorld.getReviveHealLarge() / 100, player.stats[4]);
        assertEquals(0, GameWorld.getItemCount(6));
        assertTrue(player.cooldownB > GameWorld.getReviveShieldLarge() - 3);
    }

    @Test
    public void groupESwingsHurtTheEnemyInFront() {
        for (int i = 0; i < 3; i++) {
            PlayerUnit.cycleEquip();
        }
        assertEquals(12, player.slot);
        Actor enemy = GameWorld.findActorById(1);
        enemy.posX = player.posX + (40 << 8);
        enemy.posY = player.posY;
        player.setFacing(2);
        press(FIRE);
        for (int i = 0; i < 30 && enemy.stats[4] == 60; i++) {
            frames(1);
        }
        release(FIRE);
        assertEquals(60 - GameWorld.getWeaponDamage(GameWorld.getWeaponId(12)), enemy.stats[4]);
        assertTrue(player.state >= 42 && player.state <= 44);
    }

    @Test
    public void groupDBeamHurtsAndLeavesPlayOnRelease() {
        PlayerUnit.cycleEquip();
        PlayerUnit.cycleEquip();
        assertEquals(8, player.slot);
        Actor enemy = GameWorld.findActorById(1);
        Actor behind = GameWorld.findActorById(2);
        enemy.posX = player.posX + (228 << 8);
        enemy.posY = player.posY;
        behind.posX = player.posX - (120 << 8);
        behind.posY = player.posY;
        frames(1);
        press(FIRE);
        frames(12);
        release(FIRE);
        assertNotNull(GameWorld.findActorByKind(53));
        assertTrue(enemy.stats[4] < 60);
        // the beam reaches along the facing only
        assertEquals(60, behind.stats[4]);
        leave(40, 20);
        leave(41, 20);
        assertNull(GameWorld.findActorByKind(53));
        int health = enemy.stats[4];
        enemy.posX = player.posX;
        enemy.posY = player.posY - (124 << 8);
        behind.posX = player.posX + (600 << 8);
        frames(1);
        press(FIRE);
        frames(12);
        release(FIRE);
        assertEquals(0, player.stats[35]);
        assertTrue(enemy.stats[4] < health);
    }

    @Test
    public void aLockedEnemyBecomesThePendingTargetOfTheFinisher() {
        Actor enemy = GameWorld.findActorById(1);
        // one more shot (20) leaves it under a quarter of its health
        enemy.stats[4] = 25;
        tap(FIRE);
        for (int i = 0; i < 40 && !enemy.isLocked(); i++) {
            frames(1);
        }
        assertEquals(5, enemy.stats[4]);
        assertTrue(enemy.isLocked());
        assertSame(enemy, player.pendingTarget);
        leave(38, 20);
        tap(FIRE);
        assertEquals(49, player.state);
        leave(49, 20);
        assertTrue(Actor.isActive(enemy));
        assertNull(player.pendingTarget);
        // a locked enemy that shots then take out of play is no longer the finisher's target
        Actor other = GameWorld.findActorById(2);
        other.applyAction2(37);
        assertSame(other, player.pendingTarget);
        other.takeHit(other.stats[4], 17);
        frames(1);
        assertNotSame(other, GameWorld.findActorById(2));
        assertNull(player.pendingTarget);
    }

    @Test
    public void typeThreeKeepsStrafingAroundTheFocus() {
        player.setMode(3);
        assertSame(GameWorld.findActorById(1), player.focusTarget);
        press(DOWN);
        frames(4);
        assertEquals(7, player.state);
    }
}
