/*
 * Runs the player-controlled actor as a per-tick state machine. update() ticks the timers and
 * animation layers, then handles automatic reload, enemy projectile hits, lock-on target
 * selection, regeneration and potion use, and finally dispatches on state; setState() picks each
 * new state's animation and starting motion before storing the state. Walking runs handleAction,
 * which builds a velocity from the keys, then resolveCollision, which probes the hit box's leading
 * edge against clampBounds, obstacles and tile codes, then moveStep. Weapons live in slots, rows
 * of slot type, stock and reserve, priced by FreemiumTables.slotTable at five entries per slot
 * type. The static timers, boost, clampBounds, effect renderers and helpers such as
 * getBoostedPrice and getMaxGauge are shared by every instance, and several of them read
 * GameWorld.player rather than this.
 */
package com.solsatra.android.GAND.GloftSPHO;

/**
 * Extends Actor. Position, velocity, stats, state and the boxes it uses (hitBox, actionBox,
 * areaRect, collisionRect) all come from that base class. stats[35] holds the facing, numbered 0
 * for up and rising clockwise to 7 for up left, as getMoveDirection shows.
 */
final class PlayerUnit extends Actor {
    /**
     * Both renderers are created lazily, on the first revive or potion use. They are ticked in
     * update only while the unit is on screen, and every instance shares them.
     */
    static SpriteRenderer effectPrimary;
    static SpriteRenderer effectSecondary;
    static int levelA;
    static int levelB;
    static int levelC;
    /**
     * A percentage that getBoostedPrice adds to weapon damage while boostTimer is positive.
     * initLevel sets it to 100 with an Integer.MAX_VALUE duration when item 11 is consumed.
     */
    static int boostBonus;
    /**
     * Counted down by one per tickTimers call. isBoosted() is true while this count is above zero.
     */
    private static int boostTimer;
    private static int ticksB;
    /**
     * While this is positive, adjustSpeed skips the two-thirds slowdown inside kind 39 and kind 4
     * areas. It is counted down in tickTimers.
     */
    private static int freezeTimer;
    /**
     * A fall distance in fixed-point units (8 fractional bits). A state-24 fall of at least this
     * much sets pendingJump and zeroes health. The default of 92160 is 360 whole units, which is
     * ten 36-unit tiles.
     */
    private static int fieldLimit;
    public static int[] clampBounds = new int[4];
    /**
     * Counts consecutive idle ticks toward the automatic reload, which starts at 32. applyDamage
     * resets it to 0, so being hit restarts the wait.
     */
    private static int idleCounter = 0;
    /**
     * Turned on by special mode 0. While on, update refills the stats[12] gauge, and useSpecial
     * allows the state-34 blast once the gauge reaches 32000.
     */
    private static boolean skipMode = false;
    /**
     * While true, and the unit is not in state 74, update drains morale (stats[13]) by one per
     * tick. Once morale is 0, it also takes 10 health per tick outside infinite mode.
     */
    private static boolean locked = false;
    private static long pendingTime = -1L;
    /**
     * -1 means the lock-on must be rescanned. update resets it to -1 whenever focusTarget is
     * missing, out of mode 0 or no longer valid.
     */
    private static int pendingChoice = -1;
    // frames at which the charge animation skips ahead, per upgrade level
    private static int[][] comboSteps = { { 1, 2 }, { 1, 2, 4, 6 }, { 1, 2, 4, 5, 6 } };

    // arc movement: start, control and end point
    private int startX;
    private int startY;
    private int midX;
    private int midY;
    private int targetX;
    private int targetY;
    /**
     * The current step of the arc move. animateMove draws one curve point per tick while this is
     * at most totalSteps, so the arc takes totalSteps + 1 ticks.
     */
    private int stepCount;
    /**
     * Taken from sumCounts() when planMove runs. animateMove divides by it, so it must not be
     * zero.
     */
    private int totalSteps;
    /**
     * Set through setOffsets, and added to the tile coordinates by planMove for sideways facings
     * (2 and 6). For move 7 facing down, tileOffsetY also replaces the downward scan.
     */
    private int tileOffsetX;
    private int tileOffsetY;
    /**
     * The lock-on target. It is chosen in update's target selection, steers aimAngle and savedAim,
     * and is passed to spawned projectiles.
     */
    Actor focusTarget;
    /**
     * When set, a tap in states 2, 6 and 9 goes to the finisher state 49 instead of attacking.
     * State 49 clears it on the first frame with an action box.
     */
    Actor pendingTarget;
    /**
     * State 14 checks partner.stats[3] == 2 after 32 ticks to start a fall, and state 15 uses the
     * same test for its random switch to 16.
     */
    Actor partner;
    /**
     * Stored by setFollowing(target, true), which also clears canAct. State 35 calls setAction(9,
     * 1) on it once and then drops it.
     */
    Actor attachedTarget;
    /**
     * hasTarget() tests this field. While it is set, movement steps drop to 512, and
     * resolveCollision measures vertical side lanes from leftTileX. returnToIdle clears it.
     */
    Actor guideTarget;
    Actor secondaryTarget;
    int lastY;
    int priority;
    boolean noCollide;
    /**
     * The weapon slot type. -1 means none, and 0..23 fall in groups of four (B 0-3, C 4-7, D 8-11,
     * E 12-15, F 16-19, G 20-23), as the isGroup predicates show.
     */
    int slot;
    /**
     * The special type set by setSpecial. Mode 0 enables the gauge blast, and modes 1 and 2 add
     * ammo and make useSpecial throw (36) or enter (92).
     */
    int mode;
    /**
     * -1 means none. It selects the armor reduction in applyDamage, the offset pair in initLevel,
     * and which scaleByBonus helper applies its bonus.
     */
    private int currentType;
    private int currentUnit;
    public boolean active;
    private int phase;
    /**
     * The angle toward the focus. It is written during target selection and read by beginAttack to
     * face the target before firing.
     */
    private int aimAngle;
    /**
     * The shot angle used by states 11 and 38. beginAttack copies aimAngle into it, and the firing
     * states refresh it from the focus each tick.
     */
    private int savedAim;
    boolean lowHealth;
    /**
     * -1 until turnToward first assigns it. After that, turnToward only changes it when movement
     * runs into an axis marked in blockedMask.
     */
    int facing;
    /**
     * Bit 1 << dir for dirs 0, 2, 4 and 6, filled by scanBlocking. moveMask uses the same bit
     * positions: 1 up, 4 right, 0x10 down, 0x40 left.
     */
    private int blockedMask;
    private int moveMask;
    private int tempAim;
    boolean canAct = true;
    /**
     * When false, update clears key 16010 every tick, so nothing that tests that key reacts to it.
     */
    private boolean canCast = true;
    private boolean canInterrupt = true;
    private int forcedDir = 0; // 1: up 2: down 3: left 4: right
    /**
     * In state 7 it accumulates GLLib.frameTime up to 1500. In state 14 it counts ticks up to 32.
     * setState resets it on entering either state.
     */
    private int actionTimer = 0;
    // three entries per slot: slot type, stock, reserve
    int[] slots = new int[72];
    private int holdCount = 0;
    /**
     * Ticks of hit immunity. applyDamage ignores every hit while it is positive, and update lowers
     * it by one per tick with a floor of 0.
     */
    public int cooldownA = 0;
    /**
     * Started by startBuff. While it is positive, applyDamage still plays the hit reactions but
     * takes no health or shield.
     */
    public int cooldownB = 0;
    boolean blockedInput = false;
    /**
     * Entering 46 or 47 sets this to 3. Each combo tick adds one, and a press of 16416 resets it
     * to 0. A chain continues if it is at most 3 when the animation ends, so the press must come
     * within the last four ticks, including the final one.
     */
    private int comboIndex = 3;
    /**
     * Set by the state-24 entry when the fall reaches fieldLimit. The landing code in case 24 then
     * revives or ends the game instead of playing the landing.
     */
    private boolean pendingJump = false;

    /**
     * A candidate must be on the same side of flag 1024 as this unit and must pass a kind-specific
     * check. It must also not be active, must lie in the front arc or within 108 units, and must
     * not be blocked by isBlockedBetween. In auto mode the distance is measured from the screen
     * centre.
     */
    private boolean isValidTarget(Actor actor) {
        // The two clauses together act as an exclusive-or, so the test fails when exactly one of
        // the two actors carries flag 1024.
        if (actor.hasFlag(1024) && !hasFlag(1024) || !actor.hasFlag(1024) && hasFlag(1024)) {
            return false;
        }
        int dist;
        if (isAutoMode()) {
            // + binds tighter than <<, so this is (camX + 427) << 8: the camera-relative point
            // converted to fixed-point.
            int centerX = GameWorld.camX + 427 << 8;
            int centerY = GameWorld.camY + 240 << 8;
            dist = GameWorld.distance(actor.posX, actor.posY, centerX, centerY);
        } else {
            dist = GameWorld.distanceBetween(actor, this);
        }
        // Kind 19 qualifies only while this unit stands still (velX and velY zero) and the other
        // actor shows animation 2 or 12. Kind 39 qualifies on the lower or upper target side,
        // depending on whether GameWorld.player is in group D.
        return (actor.kind == 19 && actor.sprite != null && actor.stats[0] == 14
                && (actor.getAnimId() == 2 || actor.getAnimId() == 12) && velX == 0 && velY == 0
                || actor.kind == 12 && actor.canEnter() || actor.kind == 1 && actor.canBeLocked()
                || actor.kind == 22 && actor.canBeLockedSpecial() || actor.kind == 41 && actor.canBeLockedBoss()
                || actor.kind == 39 && actor.isTargetable() && !actor.hasFlag(64) && actor.state == 0
                        && actor.isTargetEnabled()
                        && (actor.isLowerTarget() && !GameWorld.player.isGroupD()
                                || actor.isUpperTarget() && GameWorld.player.isGroupD())
                        && (actor.stats[4] & 0x2000) != 0)
                && !Actor.isActive(actor) && (isInFrontArc(actor) || dist <= 108) && !isBlockedBetween(this, actor);
    }

    /**
     * Compares the angle to the actor with the facing angle from angleFromDirection, using a
     * window of 64 either side. The two wrapping branches add or subtract 192 instead of 64 to
     * cross the 0/256 seam. For example, facing 224 accepts angles up to 32 and from 160 on.
     */
    private boolean isInFrontArc(Actor actor) {
        int angle = GLLib.angleOf(actor.posX - posX, actor.posY - posY);
        int facingAngle = Actor.angleFromDirection(stats[35]);
        if (facingAngle >= 96 && facingAngle <= 160) {
            if (angle >= facingAngle - 64 && angle <= facingAngle + 64) {
                return true;
            }
        } else if (facingAngle <= 64) {
            if (angle <= facingAngle + 64 || angle >= facingAngle + 192) {
                return true;
            }
        } else if (facingAngle >= 128) {
            if (angle <= facingAngle - 192 || angle >= facingAngle - 64) {
                return true;
            }
        }
        return false;
    }

    /**
     * findSlotIndex must find a row for slotType, because the stock cell is addressed as row * 3 +
     * 1.
     */
    private void addStock(int slotType, int delta) {
        int row = findSlotIndex(slotType);
        slots[row * 3 + 1] += delta;
    }

    static void setBoost(int bonus, int duration) {
        boostBonus = bonus;
        boostTimer = duration;
    }

    /**
     * Only starts a cooldown when none is running, so an active cooldown is neither extended nor
     * shortened by a new hit.
     */
    private void startCooldown(int time) {
        if (cooldownA <= 0 && time > 0) {
            cooldownA = time;
        }
    }

    /**
     * Picks the combo animation for states 46, 47 and 48.
     */
    private void useSkill(int skillState) {
        int action = 419;
        switch (skillState) {
        case 46:
            setAction2(409, 1);
            break;
        case 47:
            setAction2(414, 1);
            break;
        case 48:
            // For state 48, GameWorld.random(0, 2) returning 1 selects 424 and returning 2 selects
            // 429; any other result keeps 419.
            switch (GameWorld.random(0, 2)) {
            case 1:
                action = 424;
                break;
            case 2:
                action = 429;
                break;
            default:
                break;
            }
            setAction2(action, 1);
            break;
        default:
            break;
        }
    }

    /**
     * Adjusts energy (stats[14]) with a floor of 0. Reaching getMaxGauge() pins it at the maximum.
     */
    private void addEnergy(int delta) {
        stats[14] += delta;
        if (isSatiated()) {
            // This delay stops further change for a while: update only calls addEnergy once
            // stats[15] has counted down below zero.
            stats[15] = 48;
            stats[14] = getMaxGauge();
        } else if (stats[14] < 0) {
            stats[14] = 0;
        }
    }

    /**
     * Passing 0 restores the default limit of 92160; any other value is used as given.
     */
    public static void setMaxDistance(int distance) {
        if (distance == 0) {
            fieldLimit = 92160;
        } else {
            fieldLimit = distance;
        }
    }

    /**
     * move 6 facing up scans up to a cell of type 12, move 7 facing down scans down to type 1
     * unless tileOffsetY is set, move 8 goes straight along the facing; facings 2 and 6 use the
     * offsets from setOffsets
     */
    private void planMove(int moveType) {
        // totalSteps comes from sumCounts() so that the curve finishes over that many animateMove
        // ticks. The start is the current fixed-point position.
        stepCount = 0;
        totalSteps = sumCounts();
        startX = posX;
        startY = posY;
        int dir = stats[35];
        // Tile coordinates are whole units divided by the 36-unit tile size.
        int tileX = GLLib.toWhole(posX) / 36;
        int tileY = GLLib.toWhole(posY) / 36;
        if (moveType == 6) {
            if (dir == 0) {
                // This scan ends only at a type-12 cell, so one must exist somewhere above in the
                // same column.
                do {
                    tileY--;
                } while (GameWorld.getCellType(tileX, tileY) != 12);
            } else if (dir == 2 || dir == 6) {
                tileX += tileOffsetX;
                tileY += tileOffsetY;
            }
            if (dir == 0) {
                targetX = posX;
            } else if (dir == 2 || dir == 6) {
                // The target is the tile centre in fixed-point. For example, tile 3 gives 3 * 36 +
                // 18 = 126 whole units, which is 32256.
                targetX = GLLib.toFixed(tileX * 36 + 18);
            }
            targetY = GLLib.toFixed(tileY * 36 + 18);
        } else if (moveType == 7) {
            if (dir == 4) {
                if (tileOffsetY != 0) {
                    tileY += tileOffsetY;
                } else {
                    do {
                        tileY++;
                    } while (GameWorld.getCellType(tileX, tileY) != 1);
                }
            } else if (dir == 2 || dir == 6) {
                tileX += tileOffsetX;
                tileY += tileOffsetY;
            }
            if (dir == 4) {
                targetX = posX;
            } else if (dir == 2 || dir == 6) {
                targetX = GLLib.toFixed(tileX * 36 + 18);
            }
            targetY = GLLib.toFixed(tileY * 36 + 18);
        } else if (moveType == 8) {
            int tile;
            do {
                if (dir == 0) {
                    tileY--;
                } else if (dir == 4) {
                    tileY++;
                } else if (dir == 6) {
                    tileX--;
                } else if (dir == 2) {
                    tileX++;
                }
                tile = GameWorld.getCellType(tileX, tileY);
            } while ((!isOnLowerLayer() || tile != 1 && tile != 13) && (!hasFlag(512) || tile != 12 && tile != 13));
            if (dir == 0 || dir == 4) {
                targetX = posX;
                targetY = GLLib.toFixed(tileY * 36 + 18);
            } else if (dir == 6 || dir == 2) {
                targetX = GLLib.toFixed(tileX * 36 + 18);
                targetY = posY;
            }
        }
        // The control point lies halfway across horizontally. It is raised 9216 (36 whole units,
        // one tile) above whichever end point is higher on screen, so the path bulges upward.
        midX = (startX + targetX) / 2;
        // For example, startY 25600 and targetY 34816 give a control point at 25600 - 9216 =
        // 16384.
        midY = (startY < targetY ? startY : targetY) - 9216;
    }

    /**
     * Only the 96000 ceiling is enforced here. The state-34 blast subtracts 32000, and useSpecial
     * only enters that state from a gauge of 32000 up.
     */
    private void addGauge(int delta) {
        stats[12] += delta;
        if (stats[12] >= 96000) {
            stats[12] = 96000;
        }
    }

    /**
     * Returns only the bonus part, not value plus bonus, and returns 0 unless GameWorld.player has
     * type 1. For example, a bonus of 20 on a value of 50 gives 10.
     */
    public static int scaleByBonus1(int value) {
        return GameWorld.player.currentType == 1 ? GameWorld.getTypeOneBonus() * value / 100 : 0;
    }

    /**
     * Scales by 100 + bonus percent when GameWorld.player has type 2, and returns value unchanged
     * otherwise. For example, a bonus of 25 on 80 gives 105 * 80 / 100... more precisely 125 * 80
     * / 100 = 100.
     */
    public static int scaleByBonus2(int value) {
        return GameWorld.player.currentType == 2 ? (GameWorld.getTypeTwoBonus() + 100) * value / 100 : value;
    }

    /**
     * Same rule as scaleByBonus2 for type 3; getBoostedPrice applies it to weapon damage.
     */
    public static int scaleByBonus3(int value) {
        return GameWorld.player.currentType == 3 ? (GameWorld.getTypeThreeBonus() + 100) * value / 100 : value;
    }

    public static int getTableValue(int index) {
        return GameWorld.lookupTableValue(index);
    }

    /**
     * Sorts animation ids into groups: 2..445 give 0, 450..517 give 1, and everything else gives
     * 2, including -1 and 446..449. isInRange then accepts 5, 3 or exactly 1 consecutive ids for
     * groups 0, 1 and 2.
     */
    private static int getAnimGroup(int animId) {
        int group = 1;
        if (animId > 1 && animId < 446) {
            group = 0;
        } else if (animId <= 449 || animId >= 518) {
            group = 2;
        }
        return group;
    }

    /**
     * Starts from the given base step. Inside the area of a kind 39 or kind 4 target it is cut to
     * two thirds; otherwise a blocked input makes it 0. Any non-zero result then gets
     * getSightRange() added. For example, 4096 slowed gives 8192 / 3 = 2730, and stats[6] = 2 adds
     * 512 for 3242.
     */
    private int adjustSpeed(int speed) {
        boolean slowed = true;
        if (freezeTimer > 0) {
            slowed = false;
        } else if (target != null && (target.kind == 39 || target.kind == 4)) {
            target.updateBox(0);
            if (!GameWorld.containsPoint(posX, posY, target.areaRect) || Actor.isActive(target)) {
                target = null;
                slowed = false;
            }
        } else {
            slowed = false;
        }
        if (slowed) {
            speed = (speed << 1) / 3;
        } else if (blockedInput) {
            speed = 0;
        }
        // A zero speed stays zero, so blocked input is not turned back into movement by the range
        // bonus.
        return speed != 0 ? speed + getSightRange() : speed;
    }

    /**
     * Directions 1 and 3 are checked against three key bindings each; any other direction uses the
     * single binding at its own index.
     */
    private boolean canMoveDir(int direction) {
        if (direction == 1) {
            if (isBlocked(keyBindings[1]) || isBlocked(keyBindings[4]) || isBlocked(keyBindings[5])) {
                return false;
            }
        } else if (direction == 3) {
            if (isBlocked(keyBindings[3]) || isBlocked(keyBindings[6]) || isBlocked(keyBindings[7])) {
                return false;
            }
        } else if (isBlocked(keyBindings[direction])) {
            return false;
        }
        return true;
    }

    /**
     * Besides answering the question, a non-power call rewrites flag 512 and depth from
     * updateTileCache(). Probing tiles through this method therefore also moves the unit between
     * layers.
     */
    private boolean isBlocked(int code) {
        boolean blocked = false;
        boolean onUpperLayer = hasFlag(512);
        // In power states only bit 0x80 of the code decides, so a code without that bit counts as
        // blocked.
        if (isPowerState()) {
            if ((code & 0x80) == 0) {
                blocked = true;
            }
        } else {
            // tryTransition receives the code with bit 0x80 masked off.
            if (!tryTransition(code & ~0x80)) {
                blocked = true;
            }
            int tileType = updateTileCache();
            // flag 512 follows the tile: type 12 sets it with depth 70, type 1 clears it with
            // 20, and type 13 keeps the layer the unit was on
            if (tileType == 12) {
                addFlags(512);
                depth = 70;
            } else if (tileType == 13 && onUpperLayer) {
                addFlags(512);
                depth = 70;
            } else if (tileType == 1 || tileType == 13) {
                removeFlags(512);
                depth = 20;
            }
        }
        return blocked;
    }

    /**
     * Returns true while the move key 16010 is held, or in state 14 either horizontal key. In that
     * case it builds a velocity from the keys, adds any ride velocity, resolves collision, sets
     * facing and animation and steps. Otherwise it stops, enters nextState and returns false.
     */
    private boolean handleAction(int nextState) {
        boolean handled = true;
        boolean pressed = GameWorld.isKeyDown(16010);
        // In state 14 holding 4096 or 8192 alone keeps the move going even without 16010.
        if (state == 14 && (GameWorld.isKeyDown(4096) || GameWorld.isKeyDown(8192)) || pressed) {
            boolean canMove;
            if (!isPowerState()) {
                updateTileCache();
                canMove = tryTransition(keyBindings[8]);
            } else {
                // Power states check bit 0x80 of the tile flags at the whole-unit position instead
                // of the key binding transition.
                canMove = (GameWorld.getTileFlags(posX >> 8, posY >> 8) & 0x80) != 0;
            }
            if (canMove) {
                velX = 0;
                velY = 0;
                int speedX = getMoveStepX();
                int speedY = getMoveStepY();
                // diagonals are scaled by about 1/sqrt(2)
                if (GameWorld.isKeyDown(2) || GameWorld.isKeyDown(1024) && GameWorld.isKeyDown(4096)) {
                    // For example, a step of 4096 becomes 4096 * 707 / 1000 = 2895 on each axis.
                    velX = -speedX * 707 / 1000;
                    velY = -speedY * 707 / 1000;
                } else if (GameWorld.isKeyDown(128) || GameWorld.isKeyDown(2048) && GameWorld.isKeyDown(4096)) {
                    velX = -speedX * 707 / 1000;
                    velY = speedY * 707 / 1000;
                } else if (GameWorld.isKeyDown(8) || GameWorld.isKeyDown(1024) && GameWorld.isKeyDown(8192)) {
                    velX = speedX * 707 / 1000;
                    velY = -speedY * 707 / 1000;
                } else if (GameWorld.isKeyDown(512) || GameWorld.isKeyDown(2048) && GameWorld.isKeyDown(8192)) {
                    velX = speedX * 707 / 1000;
                    velY = speedY * 707 / 1000;
                } else if (GameWorld.isKeyDown(1024)) {
                    velY = -speedY;
                } else if (GameWorld.isKeyDown(2048)) {
                    velY = speedY;
                } else if (GameWorld.isKeyDown(4096)) {
                    velX = -speedX;
                } else if (GameWorld.isKeyDown(8192)) {
                    velX = speedX;
                }

                // In state 14 clearVertical() is applied, and resolveCollision and moveStep are
                // skipped; the climb animation from doEnterAction plays instead.
                if (state == 14) {
                    clearVertical();
                }
                // Standing on a kind-4 special carrier adds its full velocity, and a kind-104
                // subtype-eleven carrier adds only its vertical velocity.
                if (target != null && target.kind == 4 && target.isSpecialType()) {
                    velX += target.velX;
                    velY += target.velY;
                }
                if (target != null && target.kind == 104 && target.hasSubtypeEleven()) {
                    velY += target.velY;
                }
                if (state != 14) {
                    resolveCollision();
                }
                // With no resulting velocity, for example after collision, the facing still
                // follows the keys so the unit turns in place.
                if (velX == 0 && velY == 0) {
                    chooseDirFromKeys();
                } else {
                    setFacing(Actor.getDirection(velX, velY));
                }
                // The walking animation is not replaced in states 7 and 37, which keep their
                // strafe and fire animations.
                if (!isPowerState()) {
                    if (state == 14) {
                        doEnterAction();
                    } else if (state != 7 && state != 37) {
                        if (state == 22) {
                            setAction2(454, -1);
                        } else if (state == 73) {
                            setDefeatAction();
                        } else {
                            setDefaultAction();
                        }
                    }
                }
                if (state != 14) {
                    moveStep();
                }
                // Power states re-aim their facing from the free lanes through turnToward after
                // every move.
                if (isPowerState()) {
                    turnToward(496);
                }
            }
        } else {
            clearMotion();
            setState(nextState);
            handled = false;
        }
        return handled;
    }

    /**
     * Picks the facing for power states. moveMask marks the axes the velocity points along, and
     * blockedMask from scanBlocking marks open runs. Each mask is widened so that either vertical
     * bit implies both, and likewise for the horizontal bits. The facing becomes the lowest shared
     * bit index, or is kept when nothing is shared.
     */
    private void turnToward(int actionIndex) {
        int direction = 0;
        scanBlocking();
        moveMask = 0;
        if (velX > 0) {
            moveMask |= 4;
        } else if (velX < 0) {
            moveMask |= 0x40;
        }
        if (velY > 0) {
            moveMask |= 0x10;
        } else if (velY < 0) {
            moveMask |= 1;
        }
        // For example, moving right gives moveMask 4. If scanBlocking marked 0x40, widening makes
        // it 0x44, the AND with moveMask is 4, and the loop stops at direction 2.
        int blocked = blockedMask;
        if ((blocked & 0x11) != 0) {
            blocked |= 0x11;
        }
        if ((blocked & 0x44) != 0) {
            blocked |= 0x44;
        }
        // The loop only runs when the AND is non-zero, so it always reaches a set bit.
        if ((moveMask & blocked) != 0) {
            while ((moveMask & blocked & 1 << direction) == 0) {
                direction++;
            }
        }
        // The facing is only replaced when it is still unset (-1) or the movement meets a marked
        // axis.
        if (facing == -1 || moveMask != 0 && (blocked & moveMask) != 0) {
            facing = direction;
        }
        setFacing(facing);
        setAction2(actionIndex, -1);
    }

    /**
     * State 37 goes through interactSkill; the other firing states pick a group animation, and
     * state 9 always uses 525.
     */
    private void startAttack(int attackState) {
        if (attackState == 37) {
            interactSkill();
        } else {
            int action = 28;
            if (isGroupC()) {
                action = 33;
            } else if (isGroupD()) {
                action = 288;
            } else if (isGroupF()) {
                action = 363;
            }
            setAction2(attackState == 9 ? 525 : action, -1);
        }
    }

    /**
     * Does nothing while canAct is false. With no ammo at all it enters the state-45 bash. With
     * stock loaded, groups E and G enter their melee states unless the gauge is full, and group D
     * without the move key starts the state-39 beam. Everything else fires.
     */
    private void beginAttack(int returnState) {
        if (canAct) {
            // A slot with stock 0 but reserve left falls through every branch; update's automatic
            // reload handles it.
            if (getTotalStock() <= 0 && !isNoneSlot()) {
                clearMotion();
                setState(45);
            } else if (getStockA() > 0) {
                if (isGroupE()) {
                    if (!isSatiated()) {
                        clearMotion();
                        setState(42);
                    } else {
                        GameWorld.playSound(18);
                    }
                } else if (isGroupG()) {
                    if (!isFatigued()) {
                        clearMotion();
                        setState(46);
                    } else {
                        GameWorld.playSound(18);
                    }
                } else if (isGroupD() && !GameWorld.isKeyDown(16010)) {
                    clearMotion();
                    setState(39);
                } else {
                    // States 38, 11 and 37 are not stored as the return state, so finishing a shot
                    // returns to the state that preceded the firing.
                    if (returnState != 38 && returnState != 11 && returnState != 37) {
                        prevState = returnState;
                    }
                    // Both branches need canInterrupt. Without a focus the aim comes from the
                    // facing; with one, the facing is turned toward aimAngle.
                    if (focusTarget == null) {
                        if (!canInterrupt) {
                            return;
                        }
                        clearMotion();
                        // Returning from 9 fires in 11, holding the move key fires on the move in
                        // 37 (not for groups B and F), and otherwise the unit fires standing in
                        // 38.
                        if (returnState == 9) {
                            state = 11;
                        } else if (GameWorld.isKeyDown(16010) && !isGroupB() && !isGroupF()) {
                            state = 37;
                        } else {
                            state = 38;
                        }
                        altitude = 12800;
                        aimAngle = Actor.angleFromDirection(stats[35]);
                        startAttack(returnState);
                    } else {
                        if (!canInterrupt) {
                            return;
                        }
                        clearMotion();
                        altitude = 12800;
                        if (returnState == 9) {
                            state = 11;
                        } else if (GameWorld.isKeyDown(16010) && !isGroupB() && !isGroupF()) {
                            state = 37;
                        } else {
                            state = 38;
                        }
                        int angle = aimAngle;
                        GameWorld.prepareShot();
                        setFacing(Actor.directionFromAngle(angle));
                        startAttack(returnState);
                    }
                    // States 11 and 38 start with this as their shot angle.
                    savedAim = aimAngle;
                }
            }
        }
    }

    /**
     * Mirrors addEnergy for fatigue (stats[16]), with stats[17] as its delay.
     */
    private void addFatigue(int delta) {
        stats[16] += delta;
        if (isFatigued()) {
            stats[17] = 48;
            stats[16] = getMaxGauge();
        } else if (stats[16] < 0) {
            stats[16] = 0;
        }
    }

    public static void resetCurrent() {
        GameWorld.pendingEvent = null;
        resetBonuses();
    }

    /**
     * clampBounds are min x, min y, max x, max y in whole units, compared after >> 8 in
     * resolveCollision
     */
    public static void resetBonuses() {
        // resetState calls this at each level start, so a narrowed clamp area does not survive
        // into the next level.
        clampBounds[0] = 0;
        clampBounds[1] = 0;
        clampBounds[2] = GameWorld.worldBounds[2];
        clampBounds[3] = GameWorld.worldBounds[3];
    }

    public static boolean isPaused() {
        return false;
    }

    public static boolean isSkipMode() {
        return skipMode;
    }

    public static boolean isLocked2() {
        return locked;
    }

    private boolean isTypeNone() {
        return currentType == -1;
    }

    private boolean isUnitNone() {
        return currentUnit == -1;
    }

    /**
     * Revives from a finished death animation by consuming the first available of items 4, 5 and
     * 6, smallest first. It heals a percentage of max health and starts the matching shield. For
     * example, stats[3] = 200 with a 50 percent heal adds 100. Health is not clamped here.
     */
    private void useHealItem() {
        int count = 0;
        for (int i = 4; i <= 6; i++) {
            count += GameWorld.getItemCount(i);
        }
        if (count != 0) {
            boolean used = true;
            if (GameWorld.getItemCount(4) > 0) {
                GameWorld.addItem(4, -1);
                stats[4] += stats[3] * GameWorld.getReviveHealSmall() / 100;
                startBuff(GameWorld.getReviveShieldSmall());
            } else if (GameWorld.getItemCount(5) > 0) {
                GameWorld.addItem(5, -1);
                stats[4] += stats[3] * GameWorld.getReviveHealMedium() / 100;
                startBuff(GameWorld.getReviveShieldMedium());
            } else if (GameWorld.getItemCount(6) > 0) {
                GameWorld.addItem(6, -1);
                stats[4] += stats[3] * GameWorld.getReviveHealLarge() / 100;
                startBuff(GameWorld.getReviveShieldLarge());
            } else {
                used = false;
            }
            // Callers test stats[4] > 0 afterwards to choose between respawn and game over.
            if (used) {
                GameWorld.playSound(19);
                if (effectPrimary == null) {
                    effectPrimary = new SpriteRenderer(GameWorld.frameSets[5], 0, 0);
                }
                effectPrimary.play(79, 1);
                animLayer2 = null;
            }
        }
    }

    /**
     * Static, so the shared timers drop by one on every update() call of any instance.
     */
    private static void tickTimers() {
        if (boostTimer > 0) {
            boostTimer--;
        }
        if (ticksB > 0) {
            ticksB--;
        }
        if (freezeTimer > 0) {
            freezeTimer--;
        }
    }

    private boolean isSpecialState3() {
        return isStatusA() || isStatusB();
    }

    /**
     * Both calls are isInRange(-1). Since -1 falls in animation group 2, this is true exactly when
     * getAnimId() is -1.
     */
    private boolean isAtIdleSpot() {
        return isInRange(-1) || isInRange(-1);
    }

    /**
     * The horizontal keys are tested first, so holding 1024 with 4096 faces left (6) rather than a
     * diagonal. Diagonal keys come next, and the vertical keys last.
     */
    private void chooseDirFromKeys() {
        if (GameWorld.isKeyDown(4096)) {
            setFacing(6);
        } else if (GameWorld.isKeyDown(8192)) {
            setFacing(2);
        } else if (GameWorld.isKeyDown(2)) {
            setFacing(7);
        } else if (GameWorld.isKeyDown(128)) {
            setFacing(5);
        } else if (GameWorld.isKeyDown(512)) {
            setFacing(3);
        } else if (GameWorld.isKeyDown(8)) {
            setFacing(1);
        } else if (GameWorld.isKeyDown(1024)) {
            setFacing(0);
        } else if (GameWorld.isKeyDown(2048)) {
            setFacing(4);
        }
    }

    /**
     * The base step depends on state: 2560 while strafing or firing on the move (7, 37, 73), 1268
     * in power states, 1536 in charge states, 512 with a guide target or in state 57, and 4096
     * otherwise. adjustSpeed then modifies it.
     */
    private int getMoveStepX() {
        if (state == 7 || state == 37 || state == 73) {
            return adjustSpeed(2560);
        }
        if (isPowerState()) {
            return adjustSpeed(1268);
        }
        if (isChargeState()) {
            return adjustSpeed(1536);
        }
        if (hasTarget()) {
            return adjustSpeed(512);
        }
        if (state == 57) {
            return adjustSpeed(512);
        }
        return adjustSpeed(4096);
    }

    /**
     * Unlike getMoveStepX there is no charge-state case, so charge states get 4096 here unless a
     * guide target or state 57 applies.
     */
    private int getMoveStepY() {
        if (state == 7 || state == 37 || state == 73) {
            return adjustSpeed(2560);
        }
        if (isPowerState()) {
            return adjustSpeed(1268);
        }
        if (hasTarget()) {
            return adjustSpeed(512);
        }
        if (state == 57) {
            return adjustSpeed(512);
        }
        return adjustSpeed(4096);
    }

    /**
     * Groups E and G have no strafe animation, so for them the current animation is left as it is.
     */
    private void setTargetAction() {
        if (isGroupB()) {
            setAction2(139, -1);
        } else if (isGroupC()) {
            setAction2(149, -1);
        } else if (isGroupD()) {
            setAction2(303, -1);
        } else if (isGroupF()) {
            setAction2(368, -1);
        }
    }

    /**
     * The walking animation per group. The none slot uses 58, which is also the animation state 2
     * sets before entering state 3.
     */
    private void setDefaultAction() {
        if (isNoneSlot()) {
            setAction2(58, -1);
        } else if (isGroupB()) {
            setAction2(63, -1);
        } else if (isGroupC()) {
            setAction2(68, -1);
        } else if (isGroupD()) {
            setAction2(313, -1);
        } else if (isGroupE()) {
            setAction2(323, -1);
        } else if (isGroupF()) {
            setAction2(373, -1);
        } else if (isGroupG()) {
            setAction2(399, -1);
        }
    }

    // marks each of the four directions whose next three cells are all passable
    private void scanBlocking() {
        blockedMask = 0;
        // Works in tile coordinates from the whole-unit position.
        int centerX = (posX >> 8) / 36;
        int centerY = (posY >> 8) / 36;
        int stepY = 0;
        int stepX = 0;
        for (int dir = 0; dir <= 6; dir += 2) {
            if (dir == 0) {
                stepY = -1;
                stepX = 0;
            } else if (dir == 2) {
                stepY = 0;
                stepX = 1;
            } else if (dir == 4) {
                stepY = 1;
                stepX = 0;
            } else if (dir == 6) {
                stepY = 0;
                stepX = -1;
            }
            // distance starts at 0, so the unit's own cell and the next two along the direction
            // are tested for bit 0x80.
            int distance = 0;
            while (distance < 3
                    && (GameWorld.getCellFlags(stepX * distance + centerX, stepY * distance + centerY) & 0x80) != 0) {
                distance++;
            }
            if (distance == 3) {
                blockedMask |= 1 << dir;
            }
        }
    }

    /**
     * Plays 548 through setAction directly, flipped only when facing left (6).
     */
    private void doEnterAction() {
        setAction(548, -1);
        setFlipped(stats[35] == 6);
    }

    /**
     * The projectile face passed to spawnProjectile: 3 for group F, 0 for all others.
     */
    private int getFaceIndex() {
        return isGroupF() ? 3 : 0;
    }

    /**
     * Melee sweep over every actor whose areaRect overlaps actionBox. Groups E and G hit for
     * getBoostedPrice(), and the rest hit for 30 with a 5 percent knockback chance. Each target
     * kind then receives its own damage call.
     */
    private void attackNearbyEnemies() {
        for (int i = 0; i < GameWorld.actorCount; i++) {
            Actor actor = GameWorld.actors[i];
            // Candidates are moving types, enterable kind 12 and kind 39. They must not be active,
            // and must pass canInteract unless the current level's flag is 1.
            if ((Actor.isMovingType(actor.kind) || actor.kind == 12 && actor.canEnter() || actor.kind == 39)
                    && !Actor.isActive(actor)
                    && (GameWorld.getLevelFlag(GameWorld.levelId) == 1 || Actor.canInteract(actor, this))) {
                actor.updateBox(0);
                if (!GameWorld.isEmpty(actor.areaRect) && GameWorld.intersects(actor.areaRect, actionBox)
                        && !actor.hasFlag(64)) {
                    int amount = 30;
                    // random(0, 100) < 5 gives a 5 percent chance of knockback per hit; group E
                    // clears it and group G forces it.
                    boolean knockBack = GameWorld.random(0, 100) < 5;
                    int direction;
                    int hitType;
                    if (isGroupE()) {
                        amount = getBoostedPrice();
                        direction = 3;
                        hitType = 19;
                        knockBack = false;
                    } else if (isGroupG()) {
                        amount = getBoostedPrice();
                        if (Actor.isMovingType(actor.kind)) {
                            stagger();
                            actor.stagger();
                        }
                        direction = 3;
                        hitType = 20;
                        knockBack = true;
                    } else {
                        direction = -1;
                        hitType = 17;
                    }
                    // Kind 1 is snapped to this unit first and then damaged with the chosen hit
                    // type and direction.
                    if (actor.kind == 1) {
                        actor.snapTo(this);
                        actor.placeAt(amount, hitType, direction);
                        if (knockBack && !Actor.isActive(actor) && !actor.isLocked() && !actor.isStatusThreeFree()
                                && !actor.isStatusFiveFree() && !actor.isStatusFourFree()
                                && !actor.hasFlag(0x20000000)) {
                            // Knockback pushes the actor away from this unit along the line
                            // between them, at a speed of 1024 scaled by GLLib.cos and sin and
                            // converted with toWhole.
                            int angle = GLLib.angleOf(actor.posX - posX, actor.posY - posY);
                            actor.velX = GLLib.toWhole(GLLib.cos(angle) * 1024);
                            actor.velY = GLLib.toWhole(GLLib.sin(angle) * 1024);
                            // Adding 4 mod 8 reverses the direction, so the pushed actor faces
                            // back toward the unit.
                            int dir = (Actor.getDirection(actor.velX, actor.velY) + 4) % 8;
                            actor.setDirection(dir);
                            actor.applyAction2(22);
                        }
                    } else if (actor.kind == 12) {
                        actor.takeDamage(amount, -1);
                    } else if (actor.kind == 22) {
                        actor.applyHit(amount, hitType, true);
                    } else if (actor.kind == 41) {
                        actor.tryAttack(amount, hitType, true);
                    } else if (actor.kind == 39) {
                        actor.hitDamage(0, 0, amount, 17, -1);
                    }
                    if (hitType == 17) {
                        GameWorld.playSound(51);
                    }
                }
            }
        }
    }

    /**
     * Sets a 512 step along the facing. Unlike handleAction, diagonals get the full 512 on both
     * axes. Blocked input leaves the velocity untouched.
     */
    private void setAimVelocity() {
        if (!blockedInput) {
            clearMotion();
            switch (stats[35]) {
            case 0:
                velY = -512;
                break;
            case 1:
                velX = 512;
                velY = -512;
                break;
            case 2:
                velX = 512;
                break;
            case 3:
                velX = 512;
                velY = 512;
                break;
            case 4:
                velY = 512;
                break;
            case 5:
                velX = -512;
                velY = 512;
                break;
            case 6:
                velX = -512;
                break;
            case 7:
                velX = -512;
                velY = -512;
                break;
            default:
                break;
            }
        }
    }

    /**
     * comboIndex is set to 3 on entry and reset to 0 by a press; see that field for the timing.
     */
    private boolean canContinueCombo() {
        return comboIndex <= 3;
    }

    /**
     * The increment comes before the press check, so a press on the final tick still yields 0.
     */
    private void advanceCombo() {
        comboIndex++;
        if (isSpawnAllowed()) {
            comboIndex = 0;
        }
    }

    /**
     * slotTable holds five ints per slot type: [0] capacity, [1] costB, [2] costC (the reload
     * countdown), [3] costA per shot, and [4] the total that setSlot splits into stock and
     * reserve.
     */
    private int getCapacity() {
        return FreemiumTables.slotTable[slot * 5];
    }

    private int getCostA() {
        return FreemiumTables.slotTable[slot * 5 + 3];
    }

    /**
     * Reads GameWorld.isPressed, whereas isHoldingTap uses isKeyDown; state 2 uses this for group
     * G and for empty weapons.
     */
    private static boolean isSpawnAllowed() {
        return GameWorld.isPressed(16416);
    }

    /**
     * Counts consecutive held ticks, but only while no script runs and skills are not blocked.
     * Every call with the key down increments holdCount, so calling twice in a tick counts twice.
     */
    private boolean isHoldingTap() {
        boolean holding = false;
        if (GameWorld.isKeyDown(16416) && GameWorld.currentScript == null && !GameWorld.skillBlocked) {
            holdCount++;
            holding = true;
        } else {
            holdCount = 0;
        }
        return holding;
    }

    public static int getLevelA() {
        return levelA;
    }

    public static int getLevelC() {
        return levelC;
    }

    /**
     * static, so it prices the weapon of GameWorld.player's slot whatever instance calls it
     */
    private static int getBoostedPrice() {
        // For example, weapon damage 40 with a type-3 bonus of 25 gives 50, and a 100 percent
        // boost doubles that to 100.
        int baseValue = GameWorld.getWeaponDamage(GameWorld.getWeaponId(GameWorld.player.slot));
        int value = scaleByBonus3(baseValue);
        return isBoosted() ? value * (boostBonus + 100) / 100 : value;
    }

    private static int getMaxGauge() {
        // weapon gauge times 16, e.g. 6 gives 96; like getBoostedPrice it reads GameWorld.player's
        // slot
        return GameWorld.getWeaponGauge(GameWorld.getWeaponId(GameWorld.player.slot)) << 4;
    }

    static int getMaxStamina() {
        return getMaxGauge();
    }

    static int getMaxHealth() {
        return getMaxGauge();
    }

    static boolean isBoosted() {
        return boostTimer > 0;
    }

    /**
     * State 9 turns the unit up (0) without touching stats[36] and plays 524; the other states
     * pick the group's aim animation.
     */
    private void triggerInteract() {
        if (state == 9) {
            setFacingOnly(0);
            setAction2(524, -1);
        } else if (isGroupB()) {
            setAction2(18, -1);
        } else if (isGroupC()) {
            setAction2(23, -1);
        } else if (isGroupD()) {
            setAction2(283, -1);
        } else if (isGroupF()) {
            setAction2(358, -1);
        }
    }

    /**
     * the spawned actor gets depth one above the unit's and copies flag 512 so it shares the
     * layer
     */
    private void createDialog() {
        // The beam is spawned at GameWorld.player's position as a kind-53 actor and is kept in
        // beam.
        beam = GameWorld.spawnActor(GameWorld.player.posX, GameWorld.player.posY, 53, 0);
        // The starting frame depends on the facing, through advanceStep with offset 0.
        int frame = beam.advanceStep(0, 0, stats[35]);
        beam.forceAction(frame, -1);
        beam.depth = depth + 1;
        beam.addFlags(6144);
        if (hasFlag(512)) {
            beam.addFlags(512);
        }
        GameWorld.playSound(35);
    }

    /**
     * slot - 8 maps group D slots 8..11 to rows 0..3 of offsetRows, so this holds only for group D
     * with beam set
     */
    private void updateDialog() {
        int row = slot - 8;
        int level = GameWorld.getUpgradeLevel(row + 8, 3);
        // For example, slot 9 gives row 1 and reads upgrade level 9 in category 3 to pick the
        // animation offset.
        int offset = FreemiumTables.offsetRows[row][level];
        int frame = beam.advanceStep(offset, 0, stats[35]);
        beam.setAction(frame, -1);
        // The beam is placed where the unit will be after this tick's velocity.
        beam.posX = posX + velX;
        beam.posY = posY + velY;
        if (hasFlag(512)) {
            beam.addFlags(512);
        } else {
            beam.removeFlags(512);
        }
        // stock drains when GLLib.frameCounter is a multiple of 3
        if (getStockA() > 0 && GLLib.frameCounter % 3 == 0) {
            addStock(slot, -getCostA());
        }
    }

    /**
     * Group D creates the beam on first use and updates it every tick after that; groups B and C
     * only set their animation.
     */
    private void interactSkill() {
        if (isGroupB()) {
            setAction2(144, -1);
        } else if (isGroupC()) {
            setAction2(154, -1);
        } else if (isGroupD()) {
            if (beam == null) {
                createDialog();
            }
            updateDialog();
            setAction2(308, -1);
        }
    }

    /**
     * on each frame with a non-empty actionBox one stats[24] is traded for one stats[25] (not in
     * infinite mode), spawned at the focus or 216 along the facing
     */
    private void handleEnter() {
        // When the enter animation ends the unit goes to boarding (58) if isBoarding(), else to
        // idle (2).
        if (sprite.isFinished()) {
            if (isBoarding()) {
                setState(58);
            } else {
                setState(2);
            }
        } else {
            updateBox(2);
            if (!GameWorld.isEmpty(actionBox)) {
                if (!GameWorld.infiniteMode) {
                    addAmmo(-1);
                    addBombs(1);
                }
                GameWorld.playSound(33);
                if (focusTarget != null) {
                    spawn(focusTarget.posX, focusTarget.posY);
                } else {
                    int angle = Actor.angleFromDirection(stats[35]);
                    int x = GLLib.cos(angle) * 216;
                    int y = GLLib.sin(angle) * 216;
                    spawn(x + posX, y + posY);
                }
            }
        }
    }

    /**
     * Blink counters: setBlink loads stats[37], and isBlinkingA/B test the counter's parity while
     * it runs down.
     */
    private void tickCooldowns() {
        if (stats[37] > 0) {
            stats[37]--;
        }
        if (stats[38] > 0) {
            stats[38]--;
        }
    }

    /**
     * Groups C and D share animation 343; group E, group G and the none slot get no animation
     * change.
     */
    private void setDefeatAction() {
        if (isGroupB()) {
            setAction2(338, -1);
        } else if (isGroupC()) {
            setAction2(343, -1);
        } else if (isGroupD()) {
            setAction2(343, -1);
        } else if (isGroupF()) {
            setAction2(383, -1);
        }
    }

    // moves reserve into stock up to the slot's capacity
    private void refundCost() {
        // For example, capacity 30, stock 12 and reserve 10 give a refund of min(18, 10) = 10,
        // leaving stock 22 and reserve 0.
        int refund = getCapacity() - getStockA();
        if (getStockB() < refund) {
            refund = getStockB();
        }
        addReserve(slot, -refund);
        addStock(slot, refund);
    }

    /**
     * State 54 (dead in power mode) respawns into power idle 51, and any other state into 2. The
     * state is set before the position moves.
     */
    private void respawn() {
        removeFlags(16);
        if (state == 54) {
            setState(51);
        } else {
            setState(2);
        }
        // At the checkpoint, the layer and depth follow the tile: type 12 gives the upper layer at
        // depth 70, and anything else the lower layer at depth 20.
        if (GameWorld.checkpoint != null) {
            posX = GameWorld.checkpoint.x;
            posY = GameWorld.checkpoint.y;
            if (GameWorld.getTileType(posX >> 8, posY >> 8) == 12) {
                addFlags(512);
                depth = 70;
            } else {
                removeFlags(512);
                depth = 20;
            }
            GameWorld.flashActor(this, 30);
        }
    }

    /**
     * Runs every tick in states 54 and 74. After the death animation it revives with an item if it
     * can and respawns; with no health left it calls gameOver.
     */
    private void handleDead() {
        clearMotion();
        if (sprite.isFinished()) {
            useHealItem();
            if (stats[4] > 0) {
                respawn();
            } else {
                GameWorld.gameOver();
            }
        }
    }

    /**
     * A landing shockwave: moving-type actors whose areaRect meets this unit's hitBox take 30
     * damage with hit type 18. It uses hitBox, not actionBox.
     */
    private void alertNearby() {
        for (int i = 0; i < GameWorld.actorCount; i++) {
            Actor actor = GameWorld.actors[i];
            if (Actor.isMovingType(actor.kind) && !Actor.isActive(actor)) {
                actor.updateBox(0);
                if (!GameWorld.isEmpty(actor.areaRect) && GameWorld.intersects(actor.areaRect, hitBox)) {
                    GameWorld.playSound(49);
                    if (actor.kind == 1) {
                        actor.placeAt(30, 18, -1);
                    } else if (actor.kind == 22) {
                        actor.applyHit(30, 18, true);
                    } else if (actor.kind == 41) {
                        actor.tryAttack(30, 18, true);
                    }
                }
            }
        }
    }

    /**
     * Draws one curve point per tick into screenX/screenY while stepCount ≤ totalSteps. posX/posY
     * are not changed here. On the tick after the last point, the end of state 26 raises the
     * layer, 29 lowers it and sends a shockwave, and 32 sends a shockwave.
     */
    private void animateMove() {
        if (stepCount <= totalSteps) {
            // stepCount * GLLib.curveScale / totalSteps runs from 0 up to GLLib.curveScale over the move
            GLLib.curvePoint(GameWorld.toScreenX(startX), GameWorld.toScreenY(startY), GameWorld.toScreenX(midX),
                    GameWorld.toScreenY(midY), GameWorld.toScreenX(targetX), GameWorld.toScreenY(targetY),
                    stepCount * GLLib.curveScale / totalSteps);
            screenX = GLLib.curveX;
            screenY = GLLib.curveY;
            updateEffect();
            // stepCount reaches totalSteps + 1 before the end branch runs.
            stepCount++;
        } else if (state == 26) {
            addFlags(512);
            depth = 70;
            setState(27);
        } else if (state == 29) {
            removeFlags(512);
            depth = 20;
            setState(30);
            alertNearby();
        } else if (state == 32) {
            setState(33);
            alertNearby();
        }
    }

    private boolean isStatusA() {
        return state == 120 || state == 118 || state == 119;
    }

    private boolean isStatusB() {
        return state == 121;
    }

    /**
     * Only idle (2), aiming (6), boarding (58) and power idle (51) allow the inventory, and only
     * while it is enabled globally.
     */
    public static boolean canUseInventory() {
        return GameWorld.player != null
                && (GameWorld.player.state == 2 || GameWorld.player.state == 6 || GameWorld.player.state == 58
                        || GameWorld.player.state == 51)
                && GameWorld.inventoryEnabled;
    }

    /**
     * Cycles GameWorld.player to the first slot of the next weapon category, wrapping to 0 past
     * category 5. If the slot already has a row, that row is reloaded from the table and its
     * previous total is added back as reserve; otherwise a free row is allocated.
     */
    public static void cycleEquip() {
        int reserve = 0;
        int currentSlot = GameWorld.player.slot;
        int group;
        // With no weapon, category 0 (slot 0) is chosen.
        if (currentSlot == -1) {
            group = 0;
        } else {
            group = GameWorld.getWeaponCategory(GameWorld.getWeaponEntry(currentSlot)) + 1;
            if (group >= 6) {
                group = 0;
            }
        }
        // Category c maps to slot type c * 4, the first slot of its group of four.
        int equipId = group * 4;
        GameWorld.player.setCurrentSlot(equipId);
        int row = GameWorld.player.findSlot(GameWorld.player.slot);
        if (row == -1) {
            row = GameWorld.player.findFreeSlot();
        } else {
            // Read after setCurrentSlot, so this is the new slot's own stock plus reserve.
            reserve = GameWorld.player.getTotalStock();
        }
        GameWorld.player.setSlot(GameWorld.player.slot, row);
        if (reserve > 0) {
            GameWorld.player.addReserve(GameWorld.player.slot, reserve);
        }
        GameWorld.player.returnToIdle(true);
    }

    public static void setSkipMode(boolean mode) {
        skipMode = mode;
    }

    /**
     * Accepts a 64-wide angle window centred on the facing. Angle 0 is right, 64 down, 128 left
     * and 192 up, as the cases show. For example, facing down (4) accepts 32..96.
     */
    final boolean isInAttackRange(Actor target) {
        int angle = GLLib.angleOf(target.posX - posX, target.posY - posY);
        int dir = stats[35];
        if (dir >= 8) {
            dir -= 8;
        }
        switch (dir) {
        case 0: // up
            // Facings of 8 and above are folded back by 8 first.
            if (angle >= 160 && angle <= 224) {
                return true;
            }
            break;
        case 1: // up right
            if (angle >= 192 && angle <= 256) {
                return true;
            }
            break;
        case 2: // right
            if (angle >= 0 && angle <= 32 || angle >= 224 && angle <= 256) {
                return true;
            }
            break;
        case 3: // down right
            if (angle >= 0 && angle <= 64) {
                return true;
            }
            break;
        case 4: // down
            if (angle >= 32 && angle <= 96) {
                return true;
            }
            break;
        case 5: // down left
            if (angle >= 64 && angle <= 128) {
                return true;
            }
            break;
        case 6: // left
            if (angle >= 96 && angle <= 160) {
                return true;
            }
            break;
        case 7: // up left
            if (angle >= 128 && angle <= 192) {
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }

    public final void faceTowards(Actor target) {
        if (target != null) {
            int x = target.posX;
            int y = target.posY;
            setFacing(Actor.getDirection(x - posX, y - posY));
        }
    }

    /**
     * stop = true blocks attacks through canAct and remembers the target for state 35; stop =
     * false undoes both.
     */
    final void setFollowing(Actor target, boolean stop) {
        if (stop) {
            canAct = false;
            attachedTarget = target;
        } else {
            canAct = true;
            attachedTarget = null;
        }
    }

    /**
     * Temporarily makes slotType current to read its table row, writes the row, then restores the
     * previous slot. Both setCurrentSlot calls run GameWorld.selectWeapon and may save a record.
     */
    public final void setSlot(int slotType, int row) {
        int prev = slot;
        setCurrentSlot(slotType);
        int offset = row * 3;
        slots[offset] = slotType;
        slots[offset + 1] = getCapacity();
        // Reserve is the table total minus capacity. For example, a total of 90 and capacity 30
        // give stock 30 and reserve 60.
        slots[offset + 2] = FreemiumTables.slotTable[slot * 5 + 4] - getCapacity();
        setCurrentSlot(prev);
    }

    public final void addReserve(int slotType, int delta) {
        int row = findSlotIndex(slotType);
        slots[row * 3 + 2] += delta;
    }

    /**
     * Passes the animation's group from getAnimGroup and the current facing to advanceStep, and
     * plays the resulting action.
     */
    public final void setAction2(int animId, int loop) {
        setAction(advanceStep(animId, getAnimGroup(animId), stats[35]), loop);
    }

    public final void setOffsets(int offsetX, int offsetY) {
        tileOffsetX = offsetX;
        tileOffsetY = offsetY;
    }

    /**
     * Ignored while cooldownA runs, for zero or negative amounts, and in states where
     * canDoAction() is false, except for type 24. Survivable hits may interrupt the current state
     * with a stagger, knockback or fall. Every hit that lands starts a short immunity.
     */
    final void applyDamage(Actor source, int amount, int damageType) {
        int dx = -1;
        int dy = 0;
        if (cooldownA <= 0 && amount > 0 && (canDoAction() || damageType == 24)) {
            GameWorld.onPlayerHit();
            if (!isTypeNone()) {
                // Armor cuts damage by a percentage. For example, a reduction of 25 turns 40 into
                // 30.
                amount = (100 - GameWorld.getArmorReduction(GameWorld.getArmorEntry(currentType))) * amount / 100;
            }
            idleCounter = 0;
            if (!GameWorld.infiniteMode && cooldownB <= 0 && !GameWorld.isDemoMode()) {
                // A shield in stats[7] takes the whole hit while positive, even if the hit is
                // larger than what is left; health is only hit once the shield is gone.
                if (stats[7] > 0) {
                    stats[7] -= amount;
                } else {
                    stats[4] -= amount;
                }
            }
            // Type 8 plays sound 21, types 23 and 4 play 16, and all others play 20.
            if (damageType == 8) {
                GameWorld.playSound(21);
            } else if (damageType != 23 && damageType != 4) {
                GameWorld.playSound(20);
            } else {
                GameWorld.playSound(16);
            }
            if (damageType == 21 || damageType == 3) {
                setBlink(16);
            }
            // Death picks 54 in power states, 130 in states 128 and 129, and 74 otherwise.
            if (stats[4] <= 0) {
                stats[4] = 0;
                if (isPowerState()) {
                    setState(54);
                } else if (state != 128 && state != 129) {
                    setState(74);
                } else {
                    setState(130);
                }
                GameWorld.onPlayerDeath();
            } else {
                // A kind-2 source with stats[0] 16 still deals damage but never interrupts the
                // state.
                boolean allowHit = source == null || !(source.kind == 2 && source.stats[0] == 16);
                if (canBeInterrupted(damageType) && allowHit) {
                    switch (damageType) {
                    case 0:
                    case 8:
                    case 9:
                    case 10:
                        if (cooldownA == 0) {
                            setState(63);
                        }
                        break;
                    case 1:
                    case 4:
                    case 23: {
                        if (damageType == 4) {
                            if (source.isKindNone()) {
                                // Type 4 from a source with isKindNone() pushes horizontally, away
                                // from the source or opposite to the current motion. Other sources
                                // push vertically against velY.
                                dx = velX < 0 ? 1 : velX <= 0 && source.posX < posX ? 1 : -1;
                            } else {
                                dy = velY < 0 ? 1 : -1;
                                dx = 0;
                            }
                        } else if (damageType == 23) {
                            // Type 23 from a kind-6 source with isKindZero() breaks out before any
                            // knockback or state change.
                            if (source.kind == 6 && source.isKindZero()) {
                                break;
                            }
                            // dx starts at -1, so when neither velocity test picks 1 the push goes
                            // left.
                            if (source.getLinkedOwner().posX == source.posX) {
                                if (velX < 0) {
                                    dx = 1;
                                } else if (velX <= 0 && source.posX < posX) {
                                    dx = 1;
                                }
                            } else {
                                dy = velY < 0 ? 1 : -1;
                                dx = 0;
                            }
                        } else {
                            // The remaining types push straight away from the source's position.
                            dx = posX - source.posX;
                            dy = posY - source.posY;
                        }
                        // The knockback speed is 5632 (22 whole units) along the push angle, and
                        // the unit turns to face back toward the push.
                        int angle = GLLib.angleOf(dx, dy);
                        velX = GLLib.toWhole(GLLib.cos(angle) * 5632);
                        velY = GLLib.toWhole(GLLib.sin(angle) * 5632);
                        setFacing((Actor.getDirection(velX, velY) + 4) % 8);
                        setState(64);
                        break;
                    }
                    case 2:
                    case 16:
                        setState(19);
                        break;
                    // Type 24 takes its direction from the source's stats[1] and knocks back at
                    // 6144 into state 65, which continues into fall state 19 once it has slowed.
                    case 24: {
                        switch (source.stats[1]) {
                        case 1:
                            dy = 1;
                            break;
                        case 3:
                            dx = 1;
                            dy = 1;
                            break;
                        case 5:
                            dy = -1;
                            dx = 1;
                            break;
                        case 7:
                            dy = -1;
                            break;
                        default:
                            dx = 0;
                            break;
                        }
                        int angle = GLLib.angleOf(dy, dx);
                        velX = GLLib.toWhole(GLLib.cos(angle) * 6144);
                        velY = GLLib.toWhole(GLLib.sin(angle) * 6144);
                        setFacing((Actor.getDirection(velX, velY) + 4) % 8);
                        setState(65);
                        break;
                    }
                    default:
                        break;
                    }
                }
                // most types give a 2-tick cooldownA; types 1, 2, 4 and 23 give half of
                // Config.invulnerableFrames, and to GameWorld.player whatever instance was hit
                if (amount > 0) {
                    if (damageType != 1 && damageType != 4 && damageType != 23 && damageType != 2) {
                        startCooldown(2);
                    } else {
                        GameWorld.player.startCooldown(Config.invulnerableFrames / 2);
                    }
                }
            }
        }
    }

    /**
     * Like startCooldown, a running buff is kept rather than replaced.
     */
    final void startBuff(int value) {
        if (cooldownB <= 0 && value > 0) {
            cooldownB = value;
        }
    }

    /**
     * Order per tick: pre-update and shared timers, animation ticks, then (unless a blocking
     * script runs) immunity countdowns, reload, projectile hits, target selection, gauge,
     * regeneration, locked drain, melee gauges, potions, the per-state switch and postUpdate.
     */
    @Override
    public final void update(boolean skipped) {
        preUpdate();
        // The static timers count once per update call of any instance.
        tickTimers();
        tickStatus();
        lastY = posY;
        tickCooldowns();
        // Animation layers only advance while on screen, so off-screen animations freeze.
        if (isOnScreen()) {
            if (sprite != null) {
                sprite.tick(GLLib.frameTime);
            }
            if (animLayer2 != null) {
                animLayer2.tick(GLLib.frameTime);
            }
            if (animLayer3 != null) {
                animLayer3.tick(GLLib.frameTime);
            }
            if (animLayer4 != null) {
                animLayer4.tick(GLLib.frameTime);
            }
            if (effectPrimary != null) {
                effectPrimary.tick(GLLib.frameTime);
            }
            if (effectSecondary != null) {
                effectSecondary.tick(GLLib.frameTime);
            }
        }
        // A blocking script halts everything below, except in auto mode (state 66).
        if (GameWorld.currentScript == null || !GameWorld.currentScript.isBlocking() || isAutoMode()) {
            if (attachedEffect != null) {
                attachedEffect.update();
                if (!attachedEffect.isRunning()) {
                    attachedEffect = null;
                }
            }
            // Clearing the key every tick means no check of 16010 later in this tick sees it down.
            if (!canCast) {
                GameWorld.clearKey(16010);
            }
            // The counters are decremented before the hit checks below, and each is floored at 0.
            if (--cooldownA <= 0) {
                cooldownA = 0;
            }
            if (--cooldownB <= 0) {
                cooldownB = 0;
            }
            // Skipped frames still run when isForcedUpdate() is true; a paused world skips them.
            if ((!skipped || isForcedUpdate()) && !GameWorld.paused) {
                // setFacing writes stats[36], so after this reset it holds only a direction set
                // during this tick, or -1.
                stats[36] = -1;
                // automatic reload
                if (!isNoneSlot() && !isGroupG() && !isGroupE()) {
                    // Idle reload: in states 2 or 6 with no focus, reserve left and stock below
                    // capacity. It fires once idleCounter reaches 32 consecutive ticks.
                    boolean reload = (state == 2 || state == 6) && focusTarget == null && getStockB() > 0
                            && getStockA() < getCapacity();
                    // Empty reload: stock is 0 with reserve left, in any state outside the
                    // excluded busy ones.
                    boolean empty = state != 0 && state != 72 && state != 73 && state != 38 && state != 74
                            && state != 24 && !isChargeState() && state != 127 && state != 128 && state != 130
                            && state != 131 && state != 17 && state != 18 && state != 12 && state != 13 && state != 5
                            && state != 34 && getStockB() > 0 && getStockA() <= 0;
                    // Any tick that fails the idle condition restarts the 32-tick wait.
                    if (reload) {
                        reload = ++idleCounter >= 32;
                    } else {
                        idleCounter = 0;
                    }
                    if (reload || empty) {
                        GameWorld.playSound(32);
                        // In states 125, 127 to 129, 131, 8, 9, 11, 64 and 65 the reload is
                        // instant through refundCost, with no reload state.
                        if (state != 125 && state != 127 && state != 128 && state != 129 && state != 131 && state != 8
                                && state != 9 && state != 11 && state != 64 && state != 65) {
                            velX = 0;
                            velY = 0;
                            if (state == 125) {
                                prevState = 125;
                            } else if (state == 58) {
                                prevState = 58;
                            } else {
                                prevState = 2;
                            }
                            setState(72);
                            // stats[32] is the reload countdown, loaded from the slot's costC.
                            stats[32] = getCostC();
                        } else {
                            refundCost();
                        }
                    }
                }
                // enemy projectiles
                if (canDoAction()) {
                    for (int i = 0; i < GameWorld.projectileCount; i++) {
                        Actor shot = GameWorld.projectiles[i];
                        // Only the listed projectile types hurt the unit, and a projectile already
                        // in state 2 is skipped. Type 7 is ignored during phase states and the
                        // state-5 dodge.
                        if (shot != null && shot.state != 2
                                && (shot.stats[0] == 8 || shot.stats[0] == 5 || shot.stats[0] == 16
                                        || shot.stats[0] == 9 || shot.stats[0] == 11 || shot.stats[0] == 20
                                        || shot.stats[0] == 21 || shot.stats[0] == 22 || shot.stats[0] == 23
                                        || shot.stats[0] == 7 || shot.stats[0] == 29)
                                && (shot.stats[0] != 7 || !isPhaseState() && state != 5)) {
                            // Most types test the unit's areaRect. Types 29 and 7 refresh their
                            // own rect, test it against collisionRect and record
                            // GameWorld.player's position in stats[5] and stats[6].
                            if (shot.stats[0] != 29 && shot.stats[0] != 7) {
                                if (GameWorld.actorIntersects(shot, areaRect)) {
                                    applyDamage(shot, Actor.projectileDamage(shot.stats[0]), 0);
                                    // Setting the projectile to state 2 consumes it, so the filter
                                    // above never applies it twice.
                                    shot.state = 2;
                                }
                            } else {
                                shot.areaRect = GameWorld.refreshRect(shot.areaRect);
                                shot.updateBox(0);
                                if (GameWorld.intersects(shot.areaRect, collisionRect)) {
                                    applyDamage(shot, Actor.projectileDamage(shot.stats[0]), 0);
                                    shot.stats[5] = GameWorld.player.posX;
                                    shot.stats[6] = GameWorld.player.posY;
                                    shot.state = 2;
                                }
                            }
                        }
                    }
                }
                // The target hint is refreshed outside the idle, aim, strafe, fire, stagger and
                // boarding states, and also in idle while the animation id is -1.
                if ((state != 2 || state == 2 && isInRange(-1)) && state != 6 && state != 9 && state != 7
                        && state != 38 && state != 11 && state != 63 && state != 58 && !isSpecialState3()) {
                    GameWorld.refreshTargetHint();
                }
                // target selection
                if (state != 120) {
                    // Selection runs in auto mode, or when the unit has ammo and is in none of the
                    // listed states, not in power or charge states, not unarmed and not in melee
                    // groups E or G. Otherwise the focus is dropped, except in states 17, 18 and
                    // 92, which still use it.
                    if (isAutoMode() || !(state == 0 || state == 12 || state == 13 || state == 5 || state == 17
                            || state == 18 || state == 35 || state == 36 || state == 92 || state == 25 || state == 26
                            || state == 27 || state == 28 || state == 29 || state == 30 || state == 31 || state == 32
                            || state == 33 || state == 20 || state == 70 || state == 62 || state == 67 || state == 104
                            || state == 78 || state == 79 || state == 80 || state == 113 || state == 114
                            || state == 115 || state == 111 || state == 112 || state == 122 || state == 127
                            || state == 130 || state == 131 || isSpecialState3() || getTotalStock() <= 0
                            || isPowerState() || isChargeState() || isNoneSlot() || isGroupE() || isGroupG())) {
                        // A focus that left mode 0 or became invalid forces a full rescan.
                        if (focusTarget != null && !focusTarget.isInMode(0) || focusTarget == null
                                || !isValidTarget(focusTarget)) {
                            pendingChoice = -1;
                        }
                        if (pendingChoice != -1) {
                            aimAngle = angleTo(focusTarget);
                        } else {
                            Actor previous = null;
                            if (focusTarget != null) {
                                previous = focusTarget;
                            } else {
                                GameWorld.refreshTargetHint();
                            }
                            // The current focus is kept only while the animation id is -1
                            // (isAtIdleSpot) and the focus stays valid; otherwise it is cleared
                            // before the scan.
                            if (!isAtIdleSpot()
                                    || focusTarget != null && (!focusTarget.isInMode(0) || !isValidTarget(focusTarget))) {
                                focusTarget = null;
                            }
                            // Search radius: 252 for group D, 576 for the others, and 180 around
                            // the screen centre in auto mode.
                            int maxDist = isGroupD() ? 252 : 576;
                            int best = isAutoMode() ? 180 : maxDist;
                            // best shrinks to each accepted distance, so the focus ends on the
                            // nearest valid actor, with ties going to the later one. For example,
                            // actors at 300, 200 and 250 within 576 end on the one at 200.
                            for (int i = 0; i < GameWorld.actorCount; i++) {
                                Actor actor = GameWorld.actors[i];
                                int dist;
                                if (actor != null && isValidTarget(actor)) {
                                    int fromX = posX;
                                    int fromY = posY;
                                    if (isAutoMode()) {
                                        fromX = GameWorld.camX + 427 << 8;
                                        fromY = GameWorld.camY + 240 << 8;
                                    }
                                    dist = GameWorld.distance(actor.posX, actor.posY, fromX, fromY);
                                    if (dist > best) {
                                        dist = -1;
                                    } else {
                                        int limit = GLLib.degreesToAngle(180);
                                        tempAim = angleTo(actor);
                                        if (!isAutoMode() && GLLib.angleOf(Math.abs(0), Math.abs(0)) > limit) {
                                            dist = -1;
                                        }
                                    }
                                    // While a kept focus is still valid, closer actors are passed
                                    // over and best is left unchanged.
                                    if (dist != -1 && (!isAtIdleSpot() || focusTarget == null || !isValidTarget(focusTarget))) {
                                        focusTarget = actor;
                                        aimAngle = tempAim;
                                    } else {
                                        dist = best;
                                    }
                                    if (focusTarget == actor) {
                                        aimAngle = tempAim;
                                    }
                                } else {
                                    dist = best;
                                }
                                // Invalid or too-far actors set dist back to best, so this
                                // assignment leaves best unchanged for them.
                                best = dist;
                            }
                            // The hint is only refreshed when the scan produced a new focus.
                            if (focusTarget != null && previous != focusTarget) {
                                GameWorld.refreshTargetHint();
                            }
                        }
                    } else if (isNotTargeted()) {
                        focusTarget = null;
                    }
                }
                updateAttachments();
                // A forcedDir slide from resolveCollision only survives in walking (3) and
                // strafing (7).
                if (state != 3 && state != 7) {
                    forcedDir = 0;
                }
                // In skip mode the gauge refills by 200 per tick while firing at a focus in state
                // 38 and by 100 otherwise. For example, 64000 reaches 96000 after 320 ticks at
                // 100.
                if (skipMode && stats[12] < 96000) {
                    if (state == 38 && focusTarget != null) {
                        addGauge(200);
                    } else {
                        addGauge(100);
                    }
                }
                // regeneration
                if (state != 74 && stats[4] != 0) {
                    // For example, max health 200 counts as low at 40 or less.
                    lowHealth = stats[4] <= stats[3] / 5;
                    // when GLLib.frameCounter is a multiple of 16 the type-4 bonus joins the pending heal,
                    // and stats[28] takes the whole pending amount so it lands in a single tick
                    if (stats[4] < stats[3] && GLLib.frameCounter % 16 == 0) {
                        // stats[27] is the pending heal and stats[28] the amount applied per tick.
                        int pending = stats[27];
                        int regen;
                        if (GameWorld.player.currentType == 4) {
                            regen = GameWorld.getTypeFourBonus();
                        } else {
                            regen = 0;
                        }
                        if (regen > 0 && stats[4] + regen >= stats[3]) {
                            GameWorld.playSound(19);
                        }
                        stats[27] = regen + pending;
                        stats[28] = stats[27];
                    }
                    if (stats[27] > 0) {
                        stats[27] -= stats[28];
                        stats[4] += stats[28];
                        if (stats[4] >= stats[3]) {
                            stats[4] = stats[3];
                        }
                        // Pending healing is discarded once health is full or the subtraction
                        // overshot.
                        if (stats[4] == stats[3] || stats[27] < 0) {
                            stats[27] = 0;
                        }
                    }
                }
                // setLocked refills morale to 720, so draining one per tick reaches 0 after 720
                // ticks. Health loss starts after that.
                if (locked && state != 74) {
                    addMorale(-1);
                    if (GLLib.frameCounter % 10 == 0) {
                        GameWorld.onTimerTick();
                    }
                    // State 74 is entered here without applyDamage, so no armor, shield or buff
                    // applies.
                    if (stats[13] <= 0) {
                        if (!GameWorld.infiniteMode) {
                            stats[4] -= 10;
                        }
                        if (stats[4] <= 0) {
                            setState(74);
                            GameWorld.playSound(20);
                        }
                    }
                }
                // stats[15] keeps falling every tick. Once it is below zero, energy changes every
                // tick: +2 in state 43 and -1 otherwise, until reaching the maximum reloads the
                // delay to 48.
                if (isGroupE() && --stats[15] < 0) {
                    if (state == 43) {
                        addEnergy(2);
                    } else {
                        addEnergy(-1);
                    }
                }
                // Fatigue rises by 2 per tick during combo states 46 to 48 and otherwise drains by
                // the weapon's drain value, gated by the stats[17] delay in the same way.
                if (isGroupG() && --stats[17] < 0) {
                    if (isHurtState()) {
                        addFatigue(2);
                    } else {
                        addFatigue(-GameWorld.getWeaponDrain(GameWorld.getWeaponEntry(slot)));
                    }
                }
                // automatic potion use at a quarter of health
                if (stats[4] != 0 && stats[4] <= stats[3] / 4) {
                    int potions = 0;
                    for (int i = 0; i <= 3; i++) {
                        potions += GameWorld.getItemCount(i);
                    }
                    if (potions != 0) {
                        boolean used;
                        // Potions are tried smallest first. Item 3 heals the most configured
                        // amount and also starts the shield buff.
                        if (GameWorld.getItemCount(0) > 0) {
                            GameWorld.addItem(0, -1);
                            stats[4] += stats[3] * GameWorld.getPotionHealSmall() / 100;
                            used = true;
                        } else if (GameWorld.getItemCount(1) > 0) {
                            GameWorld.addItem(1, -1);
                            stats[4] += stats[3] * GameWorld.getPotionHealMedium() / 100;
                            used = true;
                        } else if (GameWorld.getItemCount(2) > 0) {
                            GameWorld.addItem(2, -1);
                            stats[4] += stats[3] * GameWorld.getPotionHealLarge() / 100;
                            used = true;
                        } else if (GameWorld.getItemCount(3) > 0) {
                            GameWorld.addItem(3, -1);
                            stats[4] += stats[3] * GameWorld.getPotionHealFull() / 100;
                            startBuff(GameWorld.getPotionShieldFull());
                            used = true;
                        } else {
                            used = false;
                        }
                        // Potion healing is clamped to max health.
                        if (stats[4] >= stats[3]) {
                            stats[4] = stats[3];
                        }
                        if (used) {
                            GameWorld.playSound(19);
                            if (effectPrimary == null) {
                                effectPrimary = new SpriteRenderer(GameWorld.frameSets[5], 0, 0);
                            }
                            effectPrimary.play(81, 1);
                            if (effectSecondary == null) {
                                effectSecondary = new SpriteRenderer(GameWorld.frameSets[5], 0, 0);
                            }
                            effectSecondary.play(80, 1);
                        }
                    }
                }
                // lastY is zeroed before the switch and restored to posY afterwards unless a state
                // set it meanwhile.
                lastY = 0;
                switch (state) {
                case 0:
                    // State 0 is the uninitialised state; initLevel ends by setting state 2
                    // directly.
                    initLevel();
                    break;
                case 2:
                case 8: {
                    altitude = 12800;
                    boolean holding = isHoldingTap();
                    // Group G, and weapons with no ammo at all, attack on a press
                    // (isSpawnAllowed); other weapons attack while the tap is held. Global input
                    // lock blocks both.
                    if ((isGroupG() || getTotalStock() <= 0 && !isNoneSlot() ? isSpawnAllowed() : holding)
                            && !GameWorld.lockInput) {
                        // A pending finisher target takes precedence over a normal attack.
                        if (pendingTarget != null) {
                            setState(49);
                        } else if (!isNoneSlot()) {
                            GameWorld.clearKey(16416);
                            if (state == 8) {
                                setState(9);
                            } else {
                                beginAttack(state);
                            }
                        }
                    } else if (state != 8 && !blockedInput && GameWorld.isKeyDown(16010)) {
                        // The move key on its own: a double press dodges (5), otherwise walking
                        // (3) starts if the binding allows moving from this tile.
                        GameWorld.refreshTargetHint();
                        updateTileCache();
                        if (!blockedInput && GameWorld.isKeyDoublePressed(16010)) {
                            chooseDirFromKeys();
                            setState(5);
                            break;
                        }
                        if (tryTransition(keyBindings[8])) {
                            chooseDirFromKeys();
                            setAction2(58, -1);
                            setState(3);
                        }
                    } else {
                        // Key 524288 also dodges, and key 1 triggers the current special.
                        if (GameWorld.isPressed(524288)) {
                            chooseDirFromKeys();
                            setState(5);
                            break;
                        }
                        if (GameWorld.isPressed(1)) {
                            useSpecial();
                        }
                    }
                    // With a focus, idle becomes aiming: state 2 goes to 6 and state 8 goes to 9.
                    if (focusTarget != null) {
                        if (state == 8) {
                            setState(9);
                            break;
                        }
                        setState(6);
                    }
                    break;
                }
                case 3:
                    altitude = 12800;
                    // Releasing the move key returns to idle through handleAction's nextState.
                    handleAction(2);
                    if (isHoldingTap() && !isNoneSlot()) {
                        beginAttack(2);
                    }
                    break;
                case 5: {
                    if (sprite.isFinished()) {
                        setState(2);
                        break;
                    }
                    // The dodge adds a 512 push along the vertical or horizontal component of the
                    // facing through pendingVelY/pendingVelX.
                    int dir = stats[35];
                    if (velY != 0) {
                        if (dir != 0 && dir != 7 && dir != 1) {
                            if (dir == 4 || dir == 5 || dir == 3) {
                                pendingVelY = 512;
                            }
                        } else {
                            pendingVelY = -512;
                        }
                    } else if (velX != 0) {
                        if (dir != 6 && dir != 7 && dir != 5) {
                            if (dir == 2 || dir == 1 || dir == 3) {
                                pendingVelX = 512;
                            }
                        } else {
                            pendingVelX = -512;
                        }
                    }
                    if (target != null && target.kind == 4 && target.isSpecialType()) {
                        velX += target.velX / 2;
                        velY += target.velY / 2;
                    } else if (target != null && target.kind == 104 && target.hasSubtypeEleven()) {
                        velY += target.velY / 2;
                    }
                    // Ride velocity can push past 6144; the excess is clamped to ±6144 minus the
                    // pending push. For example, velX 7000 with pending 512 becomes 5632.
                    if (velX < -6144 || velX > 6144) {
                        velX = (velX < 0 ? -6144 : 6144) - pendingVelX;
                    }
                    if (velY < -6144 || velY > 6144) {
                        velY = (velY < 0 ? -6144 : 6144) - pendingVelY;
                    }
                    if (blockedInput) {
                        clearMotion();
                    }
                    // The dodge moves itself every tick, unlike states that rely on postUpdate.
                    resolveCollision();
                    moveStep();
                    break;
                }
                case 6:
                case 9:
                    // Aiming keeps the unit turned toward the focus and its aim animation
                    // refreshed every tick.
                    if (focusTarget != null) {
                        faceTowards(focusTarget);
                        triggerInteract();
                    }
                    if (isHoldingTap()) {
                        if (pendingTarget != null) {
                            setState(49);
                            break;
                        }
                        beginAttack(state);
                        break;
                    }
                    // State 9 never starts walking from here; only the other aim state reads the
                    // move key.
                    if (state != 9 && !blockedInput && GameWorld.isKeyDown(16010)) {
                        updateTileCache();
                        if (!blockedInput && GameWorld.isKeyDoublePressed(16010)) {
                            chooseDirFromKeys();
                            setState(5);
                            break;
                        }
                        if (tryTransition(keyBindings[8])) {
                            chooseDirFromKeys();
                            // A moving-type focus leads to strafing (7), and anything else to
                            // plain walking (3).
                            if (focusTarget != null && Actor.isMovingType(focusTarget.kind)) {
                                setState(7);
                                break;
                            }
                            setState(3);
                        }
                        break;
                    }
                    if (GameWorld.isPressed(524288)) {
                        chooseDirFromKeys();
                        setState(5);
                        break;
                    }
                    if (GameWorld.isPressed(1)) {
                        useSpecial();
                    }
                    break;
                case 7:
                    altitude = 12800;
                    // Releasing the move key returns to aiming (6).
                    handleAction(6);
                    if (focusTarget != null) {
                        faceTowards(focusTarget);
                        setTargetAction();
                    }
                    if (isSpawnAllowed()) {
                        beginAttack(6);
                    }
                    // After 1500 units of frameTime, or once the unit leaves mode 3, strafing
                    // drops to walking (3).
                    actionTimer += GLLib.frameTime;
                    if (actionTimer < 1500 && isInMode(3)) {
                        break;
                    }
                    setState(3);
                    break;
                case 10:
                    if (isAnimFinished()) {
                        // The weapon is put away: the slot becomes -1 and the unarmed idle 8
                        // follows.
                        setCurrentSlot(-1);
                        setState(8);
                    }
                    break;
                case 11:
                case 38: {
                    // isInRange(3) tests animations 3..7. It returns to idle when the firing
                    // animation has been replaced by the unarmed one.
                    if (isInRange(3)) {
                        setState(2);
                        break;
                    }
                    // On the last frame the unit keeps firing if the tap is still held and stock
                    // remains. Otherwise it returns to prevState (2 if unset) and clears
                    // prevState.
                    if (getFrame() == getFrameCount() - 1) {
                        if (isHoldingTap() && getStockA() > 0) {
                            beginAttack(prevState);
                            break;
                        }
                        if (prevState < 0) {
                            prevState = 2;
                        }
                        setState(prevState);
                        prevState = -1;
                        break;
                    }
                    // savedAim tracks the focus each tick so that the next shot uses the latest
                    // angle.
                    if (focusTarget != null) {
                        savedAim = angleTo(focusTarget);
                    }
                    updateBox(2);
                    GameWorld.prepareShot();
                    // a shot leaves only on frames with a non-empty actionBox, each costing costA
                    if (!GameWorld.isEmpty(actionBox)) {
                        int aim = savedAim;
                        // kind-1 targets are aimed at GameWorld.aimTarget from the spawn point
                        // actionBox[0], actionBox[1]; the facing angle is used when that point already
                        // overlaps the target or the target is outside the front arc
                        if (focusTarget != null && focusTarget.kind == 1) {
                            aim = GLLib.angleOf(GameWorld.aimTarget.posX - actionBox[0], GameWorld.aimTarget.posY - actionBox[1]);
                            if (GameWorld.intersects(actionBox, focusTarget.areaRect)) {
                                aim = Actor.angleFromDirection(stats[35]);
                            }
                        }
                        if (focusTarget != null && !isInFrontArc(focusTarget)) {
                            aim = Actor.angleFromDirection(stats[35]);
                        }
                        // The projectile gets layer flag 0x200 (512) when either the unit or its
                        // focus is on the upper layer.
                        Actor shot = focusTarget != null && (focusTarget.hasFlag(512) || hasFlag(512))
                                ? GameWorld.spawnProjectile(getFaceIndex(), aim, actionBox[0], actionBox[1], getDamage(),
                                        posX, posY, true, flags | 0x200, focusTarget)
                                : GameWorld.spawnProjectile(getFaceIndex(), aim, actionBox[0], actionBox[1], getDamage(),
                                        posX, posY, true, flags, focusTarget);
                        // The owner is set so that the hit code can tell whose projectile it is.
                        shot.owner = this;
                        addStock(slot, -getCostA());
                    }
                    break;
                }
                case 14:
                    handleAction(15);
                    // After 32 ticks with a partner whose stats[3] is 2, the unit starts a
                    // default-limit fall (24), drops its target and locks the camera.
                    if (partner != null && partner.stats[3] == 2 && actionTimer++ > 32) {
                        setFacing(4);
                        setMaxDistance(0);
                        setState(24);
                        target = null;
                        GameWorld.cameraLock = 1;
                    }
                    break;
                case 15:
                    // Without a horizontal key the unit stays here, with a 25 percent chance per
                    // tick of the state-16 animation; a key resumes state 14.
                    if (!GameWorld.isKeyDown(4096) && !GameWorld.isKeyDown(8192)) {
                        if (partner != null && partner.stats[3] == 2 && GameWorld.random(0, 100) < 25) {
                            setState(16);
                        }
                        break;
                    }
                    chooseDirFromKeys();
                    setState(14);
                    break;
                case 16:
                    if (isAnimFinished()) {
                        setState(15);
                    }
                    break;
                case 17:
                    // focusTarget must not be null here. The unit holds while the focus is
                    // inactive and in state 21, and releases it otherwise.
                    if (!Actor.isActive(focusTarget) && focusTarget.state == 21) {
                        break;
                    }
                    focusTarget = null;
                    setState(2);
                    break;
                case 18:
                    updateBox(2);
                    // The grab happens on every frame with an action box while a focus exists.
                    if (!GameWorld.isEmpty(actionBox) && focusTarget != null) {
                        focusTarget.grabbedBy(this);
                        GameWorld.playSound(23);
                    }
                    if (isAnimFinished()) {
                        GameWorld.refreshTargetHint();
                        setState(2);
                        focusTarget = null;
                    }
                    break;
                case 19:
                    // The unit slides with its velocity until the animation ends, then stops and
                    // recovers in state 20.
                    if (sprite.isFinished()) {
                        clearMotion();
                        setState(20);
                        break;
                    }
                    moveStep();
                    break;
                case 20:
                    if (isAnimFinished()) {
                        setState(2);
                    }
                    break;
                case 24:
                    if (isAnimFinished()) {
                        // The ground search starts at the current cell, whereas the state-24 entry
                        // started one below.
                        int tileX = GLLib.toWhole(posX) / 36;
                        int tileY = GLLib.toWhole(posY) / 36;
                        while (true) {
                            int tile = GameWorld.getCellType(tileX, tileY);
                            if (tile == 1 || tile == 12) {
                                break;
                            }
                            tileY++;
                        }
                        posY = GLLib.toFixed(tileY * 36 + 18);
                        // A lethal fall goes through revive or game over exactly like a death.
                        if (pendingJump) {
                            useHealItem();
                            if (stats[4] > 0) {
                                respawn();
                            } else {
                                GameWorld.gameOver();
                            }
                        } else {
                            setState(20);
                        }
                        clearMotion();
                        // Landing on a type-1 cell drops the unit to the lower layer at depth 20.
                        if (updateTileCache() == 1) {
                            setDepth(20);
                            removeFlags(512);
                        }
                    }
                    break;
                case 25:
                    // States 25-27, 28-30 and 31-33 form three sequences. Each is a wind-up
                    // animation, an arc move drawn by animateMove, and a landing animation back to
                    // idle.
                    if (isAnimFinished()) {
                        setState(26);
                    }
                    break;
                case 26:
                case 29:
                case 32:
                    // One shared handler draws the arc; animateMove's end branch picks the next
                    // state by the current one.
                    animateMove();
                    break;
                case 27:
                    if (isAnimFinished()) {
                        setState(2);
                    }
                    break;
                case 28:
                    if (isAnimFinished()) {
                        setState(29);
                    }
                    break;
                case 30:
                    if (isAnimFinished()) {
                        setState(2);
                    }
                    break;
                case 31:
                    if (isAnimFinished()) {
                        setState(32);
                    }
                    break;
                case 33:
                    if (isAnimFinished()) {
                        setState(2);
                    }
                    break;
                case 34:
                    updateBox(2);
                    // Each frame with an action box spends 32000 gauge outside infinite mode, and
                    // blasts at the focus or at the unit.
                    if (!GameWorld.isEmpty(actionBox)) {
                        GameWorld.playSound(40);
                        if (!GameWorld.infiniteMode) {
                            addGauge(-32000);
                        }
                        if (focusTarget != null) {
                            GameWorld.triggerBlast(focusTarget.posX, focusTarget.posY);
                        } else {
                            GameWorld.triggerBlast(posX, posY);
                        }
                    }
                    if (isAnimFinished()) {
                        setState(2);
                    }
                    break;
                case 35:
                    updateBox(2);
                    // attachedTarget is used once, on the first frame with a non-empty actionBox
                    if (!GameWorld.isEmpty(actionBox) && attachedTarget != null) {
                        attachedTarget.setAction(9, 1);
                        attachedTarget = null;
                    }
                    if (isAnimFinished()) {
                        setState(2);
                    }
                    break;
                case 36:
                    if (isAnimFinished()) {
                        GameWorld.playSound(14);
                        if (!GameWorld.infiniteMode) {
                            addAmmo(-1);
                            addBombs(1);
                        }
                        // The bomb is a kind-35 actor with action 4 and flag 4. It copies the
                        // upper layer when the unit is elevated.
                        Actor bomb = GameWorld.spawnActor(posX, posY, 35, 4);
                        bomb.forceAction(4, -1);
                        bomb.addFlags(4);
                        if (isElevated()) {
                            bomb.addFlags(512);
                        }
                        // The bomb is placed one depth below the unit.
                        bomb.setDepth(getDepth() - 1);
                        setState(2);
                    }
                    break;
                case 37:
                    // Firing on the move lasts while both the tap and the move key are held.
                    if (isHoldingTap() && GameWorld.isKeyDown(16010)) {
                        handleAction(state);
                        if (focusTarget != null) {
                            faceTowards(focusTarget);
                        } else {
                            savedAim = Actor.angleFromDirection(stats[35]);
                        }
                        interactSkill();
                        // whether the body has reached the view edge in the moving direction
                        boolean outside;
                        switch (getMoveDirection()) {
                        case 0:
                            outside = collisionRect[1] < GameWorld.viewRect[1];
                            break;
                        case 1:
                            outside = !(collisionRect[1] >= GameWorld.viewRect[1] && collisionRect[2] <= GameWorld.viewRect[2]);
                            break;
                        case 2:
                            outside = collisionRect[2] > GameWorld.viewRect[2];
                            break;
                        case 3:
                            outside = !(collisionRect[3] <= GameWorld.viewRect[3] && collisionRect[2] <= GameWorld.viewRect[2]);
                            break;
                        case 4:
                            outside = collisionRect[3] > GameWorld.viewRect[3];
                            break;
                        case 5:
                            outside = !(collisionRect[3] <= GameWorld.viewRect[3] && collisionRect[0] >= GameWorld.viewRect[0]);
                            break;
                        case 6:
                            outside = collisionRect[0] < GameWorld.viewRect[0];
                            break;
                        case 7:
                            outside = !(collisionRect[1] >= GameWorld.viewRect[1] && collisionRect[0] >= GameWorld.viewRect[0]);
                            break;
                        default:
                            outside = false;
                            break;
                        }
                        // Shots are held back while a focus exists and the unit's body has reached
                        // the view edge in its moving direction. Without a focus it fires freely.
                        boolean canFire = focusTarget != null && !outside || focusTarget == null;
                        if (getStockA() > 0 && canFire && canAct) {
                            if (isGroupD()) {
                                // group D spends costA when GLLib.frameCounter is a multiple of 3 instead of
                                // spawning shots
                                if (GLLib.frameCounter % 3 == 0) {
                                    addStock(slot, -getCostA());
                                }
                                break;
                            }
                            // Unlike states 11 and 38, no front-arc or overlap fallback changes
                            // the aim here.
                            if (focusTarget != null) {
                                savedAim = angleTo(focusTarget);
                            }
                            updateBox(2);
                            GameWorld.prepareShot();
                            if (!GameWorld.isEmpty(actionBox)) {
                                int aim = savedAim;
                                if (focusTarget != null && focusTarget.kind == 1) {
                                    aim = GLLib.angleOf(GameWorld.aimTarget.posX - actionBox[0],
                                            GameWorld.aimTarget.posY - actionBox[1]);
                                }
                                Actor shot = focusTarget != null && (focusTarget.hasFlag(512) || hasFlag(512))
                                        ? GameWorld.spawnProjectile(getFaceIndex(), aim, actionBox[0], actionBox[1],
                                                getDamage(), posX, posY, false, flags | 0x200, focusTarget)
                                        : GameWorld.spawnProjectile(getFaceIndex(), aim, actionBox[0], actionBox[1],
                                                getDamage(), posX, posY, false, flags, focusTarget);
                                shot.owner = this;
                                addStock(slot, -getCostA());
                            }
                            break;
                        }
                        // Out of stock, blocked by canAct or at the edge, the unit drops its focus
                        // and walks (3) in the moving direction.
                        focusTarget = null;
                        setFacing(getMoveDirection());
                        setState(3);
                        break;
                    }
                    // When either key is released, group D discards the beam. A held tap then
                    // restarts an attack, the move key leads to 7 or 3, and otherwise the unit
                    // goes idle.
                    if (isGroupD()) {
                        beam = null;
                    }
                    if (isHoldingTap()) {
                        beginAttack(6);
                        break;
                    }
                    if (GameWorld.isKeyDown(16010)) {
                        if (focusTarget != null) {
                            setState(7);
                            break;
                        }
                        setState(3);
                        break;
                    }
                    setState(2);
                    break;
                case 39:
                    // The beam sequence runs 39 (wind-up, beam created on entry), 40 (firing,
                    // updating the beam) and 41 (wind-down, beam released, back to 6).
                    if (isAnimFinished()) {
                        setState(40);
                    }
                    break;
                case 40:
                    updateDialog();
                    if (isAnimFinished()) {
                        // Re-entering 40 restarts its animation while the tap is held and stock
                        // remains.
                        if (isHoldingTap() && getStockA() > 0) {
                            if (focusTarget != null) {
                                faceTowards(focusTarget);
                            }
                            setState(40);
                        } else {
                            setState(41);
                        }
                    }
                    // Tap plus move key calls beginAttack from state 40; since stock is checked
                    // there, this can also switch group D into 37 or 38.
                    if (isHoldingTap() && GameWorld.isKeyDown(16010)) {
                        beginAttack(state);
                    }
                    break;
                case 41:
                    if (isAnimFinished()) {
                        beam = null;
                        setState(6);
                    }
                    break;
                case 42: {
                    // Only slots 12 to 15 reach this state. Each maps to the upgrade id of the
                    // same number, and 12 is the fallback.
                    int upgradeId = 12;
                    switch (slot) {
                    case 12:
                        upgradeId = 12;
                        break;
                    case 13:
                        upgradeId = 13;
                        break;
                    case 14:
                        upgradeId = 14;
                        break;
                    case 15:
                        upgradeId = 15;
                        break;
                    default:
                        break;
                    }
                    // Upgrade levels 1 to 3 select rows 0 to 2 of comboSteps; level 0 skips no
                    // frames.
                    int level = GameWorld.getUpgradeLevel(upgradeId, 3);
                    if (level > 0) {
                        level--;
                        int length = comboSteps[level].length;
                        // getFrame() is re-read for each listed step, so consecutive entries chain
                        // within a tick. At level 2 (row 1, 2, 4, 6), frame 1 moves to 2 and then
                        // to 3 in one tick.
                        for (int step = 0; step < length; step++) {
                            int frame = getFrame();
                            int count = getFrameCount();
                            if (frame == comboSteps[level][step] && ++frame < count) {
                                sprite.setFrame(getFrame() + 1);
                            }
                        }
                    }
                    if (isAnimFinished()) {
                        setState(43);
                    }
                    break;
                }
                case 43:
                    // The melee sweep runs every tick of 43, and 43 repeats while the gauge is not
                    // full and the tap is held.
                    attackNearbyEnemies();
                    if (isAnimFinished()) {
                        // The 43 loop ends once the gauge fills or the tap is released, then
                        // recovery (44) follows.
                        if (!isSatiated() && isHoldingTap()) {
                            setState(43);
                            break;
                        }
                        setState(44);
                    }
                    break;
                case 44:
                    if (isAnimFinished()) {
                        setState(2);
                    }
                    break;
                case 45:
                    // The no-ammo bash only hits on frames with an action box.
                    updateBox(2);
                    if (!GameWorld.isEmpty(actionBox)) {
                        attackNearbyEnemies();
                    }
                    if (isAnimFinished()) {
                        setState(2);
                    }
                    break;
                case 46:
                    // The combo timer advances before the animation-end check; see comboIndex for
                    // the timing.
                    advanceCombo();
                    updateBox(2);
                    // Hits land only when subFrame is 0, so a long animation frame does not hit on
                    // every tick.
                    if (!GameWorld.isEmpty(actionBox) && subFrame == 0) {
                        attackNearbyEnemies();
                    }
                    if (isAnimFinished()) {
                        if (canContinueCombo()) {
                            setState(47);
                            break;
                        }
                        setState(2);
                        break;
                    }
                    if (isOnScreen()) {
                        decelerate(256);
                    }
                    break;
                case 47:
                    advanceCombo();
                    updateBox(2);
                    if (!GameWorld.isEmpty(actionBox) && subFrame == 0) {
                        attackNearbyEnemies();
                    }
                    if (isAnimFinished()) {
                        // The third hit also needs input not to be blocked.
                        if (canContinueCombo() && !blockedInput) {
                            setState(48);
                            break;
                        }
                        setState(2);
                        break;
                    }
                    if (isOnScreen()) {
                        decelerate(256);
                    }
                    break;
                case 48:
                    updateBox(2);
                    if (!GameWorld.isEmpty(actionBox) && subFrame == 0) {
                        attackNearbyEnemies();
                    }
                    if (isAnimFinished()) {
                        setState(2);
                    }
                    break;
                case 49:
                    updateBox(2);
                    // The finisher deals 9999 to a locked kind-1 or downed kind-22 target on the
                    // first action frame, then forgets the target.
                    if (!GameWorld.isEmpty(actionBox)) {
                        GameWorld.playSound(49);
                        if (pendingTarget != null) {
                            if (pendingTarget.kind == 1 && pendingTarget.isLocked()) {
                                pendingTarget.placeAt(9999, 18, -1);
                            } else if (pendingTarget.kind == 22 && pendingTarget.isDowned()) {
                                pendingTarget.takeHit(9999, 18);
                            }
                            // Cleared even when the target matched neither kind, so a later frame
                            // does not retry.
                            pendingTarget = null;
                        }
                    }
                    if (isAnimFinished()) {
                        setState(2);
                    }
                    break;
                case 51:
                    // The open-lane mask is refreshed before each move so that turnToward uses
                    // this tile's surroundings.
                    scanBlocking();
                    if (GameWorld.isKeyDown(16010)) {
                        handleAction(52);
                        setState(52);
                    }
                    break;
                case 52:
                    scanBlocking();
                    if (GameWorld.isKeyDown(16010)) {
                        handleAction(52);
                        break;
                    }
                    setState(51);
                    break;
                case 54:
                case 74:
                    handleDead();
                    break;
                case 63:
                    // The stagger moves with its velocity until the animation ends, then goes to
                    // boarding or idle depending on the tile.
                    if (sprite.isFinished()) {
                        velX = 0;
                        velY = 0;
                        updateTileCache();
                        if (isBoarding()) {
                            setState(58);
                            break;
                        }
                        setState(2);
                        break;
                    }
                    moveStep();
                    break;
                case 64:
                case 65:
                    // Knockback slows by 768 per tick; when decelerate reports done, 64 goes idle
                    // and 65 continues into fall state 19.
                    if (decelerate(768)) {
                        clearMotion();
                        if (state == 65) {
                            setState(19);
                            break;
                        }
                        setState(2);
                    }
                    break;
                case 72:
                    // The reload can be cancelled into a dodge, or continued on foot in state 73.
                    if (!blockedInput && GameWorld.isKeyDoublePressed(16010)) {
                        chooseDirFromKeys();
                        setState(5);
                        break;
                    }
                    if (GameWorld.isKeyDown(16010)) {
                        chooseDirFromKeys();
                        setState(73);
                        break;
                    }
                    // The countdown is decremented before the test, so a costC of 20 refunds on
                    // the 21st tick.
                    if (--stats[32] < 0) {
                        refundCost();
                        setState(2);
                        animLayer2 = null;
                    }
                    break;
                case 73:
                    // Reloading on the move: releasing the move key returns to 72, and the same
                    // countdown keeps running.
                    handleAction(72);
                    if (--stats[32] < 0) {
                        refundCost();
                        setState(2);
                        animLayer2 = null;
                    }
                    break;
                case 76:
                    // stepToTarget returning 1 means the node was reached; otherwise the unit
                    // faces the node and walks.
                    if (stepToTarget(getMoveStepX(), GLLib.frameTime) == 1) {
                        returnToIdle(false);
                        break;
                    }
                    setFacing(Actor.directionFromAngle(GLLib.angleOf(targetNode.x - posX, targetNode.y - posY)));
                    setAction2(58, -1);
                    break;
                case 92:
                    handleEnter();
                    break;
                case 130:
                    if (isAnimFinished()) {
                        // After the extended death animation, effects are reset before the usual
                        // revive-or-game-over check.
                        resetEffects();
                        handleDead();
                    }
                    break;
                case 131:
                    if (isAnimFinished()) {
                        resetEffects();
                        setState(2);
                    }
                    break;
                default:
                    break;
                }
                // postUpdate is skipped during knockback and combo states.
                if (state != 64 && state != 65 && !isHurtState()) {
                    postUpdate();
                }
                if (lastY == 0) {
                    lastY = posY;
                }
            }
        }
    }

    public final void setBlink(int duration) {
        stats[37] = duration;
    }

    /**
     * Walking, dodging, reloading and standing fire (3, 5, 72, 73, 38) are interrupted by push
     * types 1, 4, 23 and 24. Types 21 and 3 otherwise never interrupt, and any other type is
     * ignored in the listed busy states. For example, in state 3 type 1 interrupts while type 0
     * does not.
     */
    final boolean canBeInterrupted(int damageType) {
        boolean result = true;
        // The outer test fails only for a push type in one of those five states, leaving the
        // result true.
        if (state != 3 && state != 5 && state != 72 && state != 73 && state != 38
                || damageType != 4 && damageType != 1 && damageType != 23 && damageType != 24) {
            if (damageType != 21 && damageType != 3) {
                if (state == 62 || state == 69 || state == 70 || state == 72 || state == 73 || state == 3
                        || state == 5 || state == 34 || state == 35 || state == 36 || state == 38 || state == 48
                        || isSkillState() || state == 42 || state == 44 || state == 45 || state == 49 || state == 58
                        || state == 50 || state == 71 || state == 79 || state == 80 || state == 59 || state == 123
                        || state == 124 || state == 125 || state == 93 || state == 115 || state == 96 || state == 97
                        || state == 51 || state == 52 || state == 14 || state == 15 || state == 16 || state == 126
                        || state == 116 || state == 127 || state == 63 || state == 128 || state == 129
                        || state == 130 || state == 131 || state == 75 || state == 53) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Morale stays within 0..720.
     */
    public final void addMorale(int delta) {
        stats[13] += delta;
        if (stats[13] < 0) {
            stats[13] = 0;
        } else if (stats[13] > 720) {
            stats[13] = 720;
        }
    }

    /**
     * The type is mirrored into GameWorld.savedType, which initLevel reads back at the next level.
     */
    public final void setMode(int type) {
        currentType = type;
        GameWorld.savedType = type;
    }

    public final void setVariant(int variant) {
        currentUnit = variant;
        GameWorld.savedVariant = variant;
    }

    /**
     * Every call selects the weapon in GameWorld. A category change (ignoring negative categories
     * and demo mode) is stored and saved as record 9.
     */
    public final void setCurrentSlot(int slotType) {
        slot = slotType;
        GameWorld.selectWeapon(GameWorld.getWeaponEntry(slotType));
        int category = GameWorld.getWeaponCategory(GameWorld.getWeaponEntry(slotType));
        if (GameWorld.savedCategory != category && category >= 0 && !GameWorld.isDemoMode()) {
            GameWorld.savedCategory = (byte) category;
            GameWorld.saveRecord(9);
        }
    }

    /**
     * Mode 0 turns on skip mode, and modes 1 and 2 add their configured ammo. Changing the special
     * outside demo mode saves record 9.
     */
    public final void setSpecial(int specialType) {
        mode = specialType;
        switch (mode) {
        case 0:
            skipMode = true;
            break;
        case 1:
            addAmmo(GameWorld.getConfigValue(25));
            break;
        case 2:
            addAmmo(GameWorld.getConfigValue(26));
            break;
        default:
            break;
        }
        if (GameWorld.savedSpecial != specialType && !GameWorld.isDemoMode()) {
            GameWorld.savedSpecial = (byte) specialType;
            GameWorld.saveRecord(9);
        }
    }

    public final void addAmmo(int delta) {
        stats[24] += delta;
    }

    public final void addBombs(int delta) {
        stats[25] += delta;
    }

    /**
     * Free rows hold -1, so findSlot(-1) returns the first free row.
     */
    public final int findSlot(int slotType) {
        for (int row = 0; row < 24; row++) {
            if (slotType == slots[row * 3]) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Same search as findSlot. The stock getters call it with the current slot, so an unarmed unit
     * reads the first free row.
     */
    int findSlotIndex(int slotType) {
        for (int row = 0; row < 24; row++) {
            if (slotType == slots[row * 3]) {
                return row;
            }
        }
        return -1;
    }

    /**
     * For example, isInRange(3) is true for animations 3 to 7, since 3 falls in group 0.
     */
    public final boolean isInRange(int animId) {
        boolean result = true;
        int group = getAnimGroup(animId);
        if (group == 0) {
            if (getAnimId() < animId || getAnimId() > animId + 4) {
                result = false;
            }
        } else if (group == 1) {
            if (getAnimId() < animId || getAnimId() > animId + 2) {
                result = false;
            }
        } else if (getAnimId() != animId) {
            result = false;
        }
        return result;
    }

    /**
     * Writes both the facing and the per-tick direction stats[36] that update resets to -1.
     */
    public final void setFacing(int direction) {
        stats[35] = direction;
        stats[36] = direction;
    }

    /**
     * Changes the facing without recording it in stats[36].
     */
    public final void setFacingOnly(int direction) {
        stats[35] = direction;
    }

    /**
     * Mode 0 needs skip mode and a gauge of at least 32000 for the blast (34). Modes 1 and 2 need
     * ammo (stats[24]) and enter 36 or 92 respectively.
     */
    public final void useSpecial() {
        switch (mode) {
        case 0:
            if (skipMode && stats[12] >= 32000) {
                setState(34);
            }
            break;
        case 1:
        case 2:
            if (stats[24] > 0) {
                if (isModeOne()) {
                    setState(36);
                    break;
                }
                setState(92);
            }
            break;
        default:
            break;
        }
    }

    // drops one randomly chosen pickup item next to the player
    public final void dropItems() {
        // Does nothing unless drops are enabled and at least one of items 7 to 9 is owned.
        if (GameWorld.isDropEnabled()) {
            int count = 0;
            for (int i = 7; i <= 9; i++) {
                count += GameWorld.getItemCount(i);
            }
            if (count != 0) {
                // The queue is filled with one entry per owned item, mapped to pickup types (7 to
                // 0, 8 to 3, 9 to 1). The first polled entry decides which item is spent.
                GameWorld.initDropQueue(count);
                for (int item = 7; item <= 9; item++) {
                    int owned = GameWorld.getItemCount(item);
                    int pickupType;
                    switch (item) {
                    case 7:
                        pickupType = 0;
                        break;
                    case 8:
                        pickupType = 3;
                        break;
                    case 9:
                        pickupType = 1;
                        break;
                    default:
                        pickupType = 0;
                        break;
                    }
                    for (int n = 0; n < owned; n++) {
                        GameWorld.enqueue(new Integer(pickupType));
                    }
                }
                int pickupType;
                if (GameWorld.dropQueueSize() > 0) {
                    pickupType = (Integer) GameWorld.pollDropQueue();
                    switch (pickupType) {
                    case 0:
                        GameWorld.addItem(7, -1);
                        break;
                    case 1:
                        GameWorld.addItem(9, -1);
                        break;
                    case 3:
                        GameWorld.addItem(8, -1);
                        break;
                    default:
                        break;
                    }
                } else {
                    pickupType = -1;
                }
                // The pickup is placed at the centre of one of the eight tiles around the unit,
                // chosen at random.
                if (pickupType != -1) {
                    int side = GameWorld.random(0, 7);
                    int tileX = GLLib.toWhole(posX) / 36;
                    int tileY = GLLib.toWhole(posY) / 36;
                    switch (side) {
                    case 0:
                        tileY--;
                        break;
                    case 1:
                        tileX++;
                        tileY--;
                        break;
                    case 2:
                        tileX++;
                        break;
                    case 3:
                        tileX++;
                        tileY++;
                        break;
                    case 4:
                        tileY++;
                        break;
                    case 5:
                        tileX--;
                        tileY++;
                        break;
                    case 6:
                        tileX--;
                        break;
                    case 7:
                        tileX--;
                        tileY--;
                        break;
                    default:
                        break;
                    }
                    // The tile centre in fixed-point; data[2] and data[3] store it back in whole
                    // units.
                    int x = GLLib.toFixed(tileX * 36 + 18);
                    int y = GLLib.toFixed(tileY * 36 + 18);
                    short[] data = new short[15];
                    data[0] = 12;
                    data[1] = -1;
                    data[2] = (short) GLLib.toWhole(x);
                    data[3] = (short) GLLib.toWhole(y);
                    data[4] = 0;
                    data[5] = 0;
                    data[6] = 20;
                    data[7] = 0;
                    data[8] = 1000;
                    data[9] = (short) GameWorld.random(0, 7);
                    data[10] = (short) pickupType;
                    // Pickup type 1 gets the 32 by 48 size pair, and every other type 64 by 32.
                    if (pickupType != 0 && pickupType == 1) {
                        data[11] = 32;
                        data[12] = 48;
                    } else {
                        data[11] = 64;
                        data[12] = 32;
                    }
                    data[13] = -1;
                    data[14] = 1;
                    // The pickup is created as a kind-12 actor from the data array.
                    Actor pickup = Actor.createActor(12, data);
                    pickup.initPickup();
                    if (hasFlag(512)) {
                        pickup.addFlags(512);
                    }
                    // the pickup copies the unit's layer flag and depth
                    pickup.depth = depth;
                }
            }
        }
    }

    /**
     * stats[5] is set to 1 when item 12 is consumed in initLevel.
     */
    public final boolean hasShield() {
        return stats[5] > 0;
    }

    public final boolean hasSpeedBoost() {
        return stats[7] > 0;
    }

    /**
     * stats[6] converted to fixed-point; adjustSpeed adds it to every non-zero step.
     */
    public final int getSightRange() {
        return GLLib.toFixed(stats[6]);
    }

    /**
     * Rebuilds a row for each of the 24 slot types, then restores the current slot. Existing rows
     * are reloaded from the table with their old total added as reserve, and missing ones take a
     * free row. An exception stops the loop, and setCurrentSlot(saved) is then not reached.
     */
    public final void refreshSlots() {
        try {
            int saved = slot;
            for (int slotType = 0; slotType <= 23; slotType++) {
                setCurrentSlot(slotType);
                int row = findSlot(slot);
                int reserve;
                if (row == -1) {
                    row = findFreeSlot();
                    reserve = 0;
                } else {
                    reserve = getTotalStock();
                }
                // setSlot resets stock to capacity and reserve to the table amount before the old
                // total is added back.
                setSlot(slot, row);
                if (reserve > 0) {
                    addReserve(slot, reserve);
                }
            }
            setCurrentSlot(saved);
        } catch (Exception ex) {
        }
    }

    public final int getAmmo() {
        return stats[24];
    }

    public final int getBombs() {
        return stats[25];
    }

    public final boolean isModeOne() {
        return mode == 1;
    }

    public final boolean isModeTwo() {
        return mode == 2;
    }

    public final int getCurrentSlot() {
        return slot;
    }

    // direction of movement, -1 when standing still
    final int getMoveDirection() {
        // Arc states 26, 29 and 32 move through screen coordinates rather than velocity, so they
        // report the stored facing instead.
        if (state != 26 && state != 29 && state != 32) {
            if (velX > 0) {
                if (velY > 0) {
                    return 3; // down right
                } else if (velY < 0) {
                    return 1; // up right
                }
                return 2; // right
            } else if (velX < 0) {
                if (velY > 0) {
                    return 5; // down left
                } else if (velY < 0) {
                    return 7; // up left
                }
                return 6; // left
            } else {
                if (velY > 0) {
                    return 4; // down
                } else if (velY < 0) {
                    return 0; // up
                }
                return -1;
            }
        }
        return stats[35];
    }

    /**
     * Clears the per-level flags. It records the current position in stats[19] and stats[20],
     * resets the clamp area and clears prevState.
     */
    public final void resetState() {
        if (pendingTime == 9999L) {
            tickTimers();
            tickCooldowns();
        }
        resetBonuses();
        // The position is stored before any other level set-up moves the unit.
        stats[19] = posX;
        stats[20] = posY;
        canAct = true;
        canInterrupt = true;
        setBlink(0);
        prevState = -1;
    }

    /**
     * Order matters. Slots are wiped before the starting weapon is chosen, so its row is the first
     * free one; returnToIdle runs before the special, type and variant are restored; and
     * consumable items are spent last.
     */
    public final void initLevel() {
        GameWorld.cameraSpeed = 80;
        blockedInput = false;
        resetState();
        stats[1] = -1;
        ticksB = 0;
        setBoost(0, 0);
        skipMode = false;
        setLocked(false);
        stats[12] = 96000;
        stats[7] = 0;
        stats[21] = 0;
        stats[40] = 0;
        stats[26] = 0;
        if (stats[26] >= 9) {
            stats[26] = 9;
        }
        // -1 in the type column marks every row free for findFreeSlot.
        for (int i = 0; i < 72; i++) {
            slots[i] = -1;
        }
        // GameWorld.getStartValue(0) gives the starting slot type, and getStartingReserve the
        // extra reserve on top of the table amount.
        setCurrentSlot(GameWorld.getStartValue(0));
        if (!GameWorld.player.isNoneSlot()) {
            int row = GameWorld.player.findSlot(GameWorld.player.slot);
            int type = row == -1 ? GameWorld.player.findFreeSlot() : row;
            GameWorld.player.setSlot(GameWorld.player.slot, type);
            int stock = GameWorld.getStartingReserve();
            if (stock > 0) {
                GameWorld.player.addReserve(GameWorld.player.slot, stock);
            }
        }
        // state is later forced to 2 directly, overriding whatever returnToIdle chose.
        GameWorld.player.returnToIdle(true);
        setSpecial(GameWorld.getStartValue(1));
        setMode(GameWorld.savedType);
        setVariant(GameWorld.savedVariant);
        // stats[1] and stats[2] come from offsetPairsA when both a type and a unit are set, and
        // from offsetPairsB with only a type. Without a type they are -1 or 1 and 0.
        if (isTypeNone()) {
            if (isUnitNone()) {
                stats[1] = -1;
            } else {
                stats[1] = 1;
            }
            stats[2] = 0;
        } else if (isUnitNone()) {
            stats[1] = FreemiumTables.offsetPairsB[currentType][0];
            stats[2] = FreemiumTables.offsetPairsB[currentType][1];
        } else {
            stats[1] = FreemiumTables.offsetPairsA[currentType][0];
            stats[2] = FreemiumTables.offsetPairsA[currentType][1];
        }
        // Assigned directly, so setState's entry actions for 2 do not run a second time.
        state = 2;
        phase = 1;
        canCast = true;
        canAct = true;
        priority = 3;
        facing = -1;
        GameWorld.applyEquipment();
        // Each consumable is spent once per level. Item 11 grants a 100 percent boost with no
        // practical end, item 12 the shield flag, item 13 the range bonus, and item 10 shield
        // points.
        if (GameWorld.getItemCount(11) > 0) {
            GameWorld.addItem(11, -1);
            GameWorld.consumeBoost();
            setBoost(100, Integer.MAX_VALUE);
        }
        if (GameWorld.getItemCount(12) > 0) {
            GameWorld.addItem(12, -1);
            stats[5] = 1;
        }
        if (GameWorld.getItemCount(13) > 0) {
            GameWorld.addItem(13, -1);
            int amount = GameWorld.getRangeBonus();
            stats[6] = amount;
        }
        if (GameWorld.getItemCount(10) > 0) {
            GameWorld.addItem(10, -1);
            int amount = GameWorld.getShieldAmount();
            stats[7] = amount;
        }
    }

    /**
     * Advances posX/posY by velocity plus pending velocity, updates the sprite and neighbour
     * tiles, and applies tile snaps for states 59, 3 and 111. It writes the adjusted velocities
     * back and sets posX and posY from prevX and prevY, the position before the step unless a snap
     * replaced them.
     */
    public final void moveStep() {
        int prevX = posX;
        int prevY = posY;
        int velocityX = velX;
        int velocityY = velY;
        int velocityXSub = pendingVelX;
        int velocityYSub = pendingVelY;
        int tileType = updateTileCache();
        // In slow motion the pending part is divided by slowFactor before being added, and the sum
        // is divided again. For example, factor 2 with velocity 4096 and pending 512 moves (256 +
        // 4096) / 2 = 2176.
        if (GameWorld.slowMotion) {
            int stepX = velocityXSub / GameWorld.slowFactor + velocityX;
            int stepY = velocityYSub / GameWorld.slowFactor + velocityY;
            posX += stepX / GameWorld.slowFactor;
            posY += stepY / GameWorld.slowFactor;
        } else {
            posX += velocityX + velocityXSub;
            posY += velocityY + velocityYSub;
        }
        computeScreenOffsets();
        sprite.setPosition(screenX, screenY);
        updateNeighbourTiles();
        boolean collided;
        // States 3 and 111 use the boarding snap; every other state only snaps in state 59.
        if (state != 3 && state != 111) {
            collided = false;
            // State 59 stops each axis whose direction is closed, then snaps to the tile centre
            // when the next cell in the moving direction is type 1 or 12.
            if (state == 59) {
                int tileX = (prevX >> 8) / 36;
                int tileY = (prevY >> 8) / 36;
                int stepX = 0;
                int stepY = 0;
                if (velocityX > 0) {
                    stepX = 1;
                } else if (velocityX < 0) {
                    stepX = -1;
                }
                if (velocityY > 0) {
                    stepY = 1;
                } else if (velocityY < 0) {
                    stepY = -1;
                }
                // A closed horizontal direction zeroes both the horizontal velocity and its
                // pending part.
                if (velX > 0 && !canMoveDir(2) || velX < 0 && !canMoveDir(0)) {
                    velocityX = 0;
                    velocityXSub = 0;
                }
                if (velY > 0 && isBlocked(keyBindings[3]) || velY < 0 && isBlocked(keyBindings[1])) {
                    velocityY = 0;
                    velocityYSub = 0;
                }
                // The same cell is tested for type 1 and for type 12.
                if (GameWorld.getCellType(tileX + stepX, tileY + stepY) == 1
                        || GameWorld.getCellType(stepX + tileX, stepY + tileY) == 12) {
                    prevX = tileX * 36 + 18 << 8;
                    prevY = tileY * 36 + 18 << 8;
                    // Depending on the tile class and direction, the unit either returns to idle
                    // (state 2) with its action reset or switches to state 60 with stats[9] set to
                    // -1.
                    if (!Actor.isRangedKind(tileType) && !Actor.isGroupOne(tileType)) {
                        if (Actor.isGroupTwo(tileType) || Actor.isGroupThree(tileType)) {
                            if (velocityX < 0 && Actor.isGroupTwo(tileType)) {
                                velocityXSub = 0;
                                velocityYSub = 0;
                                setAction2(-1, 1);
                                state = 2;
                                velocityX = 0;
                                velocityY = 0;
                            } else if (velocityX > 0 && Actor.isGroupThree(tileType)) {
                                velocityXSub = 0;
                                velocityYSub = 0;
                                setAction2(-1, 1);
                                state = 2;
                                velocityX = 0;
                                velocityY = 0;
                            } else if (velocityY != 0) {
                                velocityX = 0;
                                velocityY = 0;
                                velocityXSub = 0;
                                velocityYSub = 0;
                                state = 60;
                                stats[9] = -1;
                            }
                        }
                    } else if (velocityY < 0 && Actor.isRangedKind(tileType)) {
                        velocityXSub = 0;
                        velocityYSub = 0;
                        setAction2(-1, 1);
                        state = 2;
                        velocityX = 0;
                        velocityY = 0;
                    } else if (velocityY > 0 && Actor.isGroupOne(tileType)) {
                        velocityXSub = 0;
                        velocityYSub = 0;
                        setAction2(-1, 1);
                        state = 2;
                        velocityX = 0;
                        velocityY = 0;
                    } else if (velocityX != 0) {
                        velocityXSub = 0;
                        velocityYSub = 0;
                        state = 60;
                        stats[9] = -1;
                        velocityX = 0;
                        velocityY = 0;
                    }
                }
            }
        } else if (isBoarding()) {
            // snap to the grid before boarding
            int tileX = (posX >> 8) / 36;
            int tileY = (posY >> 8) / 36;
            // On a group-two or group-three binding while facing sideways, only x snaps. On a
            // ranged-kind or group-one binding while facing up or down, only y snaps. Otherwise
            // both snap.
            if (!Actor.isGroupTwo(keyBindings[8]) && !Actor.isGroupThree(keyBindings[8])
                    || stats[35] != 6 && stats[35] != 2) {
                if (!Actor.isRangedKind(keyBindings[8]) && !Actor.isGroupOne(keyBindings[8])
                        || stats[35] != 0 && stats[35] != 4) {
                    prevX = tileX * 36 + 18 << 8;
                    prevY = tileY * 36 + 18 << 8;
                } else {
                    prevY = tileY * 36 + 18 << 8;
                }
            } else {
                prevX = tileX * 36 + 18 << 8;
            }
            velocityXSub = 0;
            velocityYSub = 0;
            setState(58);
            collided = true;
            velocityX = 0;
            velocityY = 0;
        } else {
            collided = false;
        }
        if (!collided) {
            // a forcedDir from resolveCollision replaces the velocity with a straight move at the
            // current step speed
            if (forcedDir == 1) {
                velocityX = 0;
                velocityY = -getMoveStepY();
            } else if (forcedDir == 2) {
                velocityX = 0;
                velocityY = getMoveStepY();
            } else if (forcedDir == 3) {
                velocityX = -getMoveStepX();
                velocityY = 0;
            } else if (forcedDir == 4) {
                velocityX = getMoveStepX();
                velocityY = 0;
            }
        }
        // The adjusted velocities are written back, so a snap that zeroed them also stops the unit
        // on the next tick.
        velX = velocityX;
        pendingVelX = velocityXSub;
        velY = velocityY;
        pendingVelY = velocityYSub;
        // Placed after the screen update, so the sprite position above was computed from the
        // stepped position.
        posX = prevX;
        posY = prevY;
    }

    /**
     * Decides whether this tick's velocity is blocked horizontally or vertically. A purely
     * horizontal or vertical move into a wall looks for a free lane up to nine half-tile steps
     * aside and records it in forcedDir; blocked axes are then zeroed.
     */
    final void resolveCollision() {
        forcedDir = 0;
        // updateBox(1) fills hitBox, whose edges drive the probes below.
        updateBox(1);
        int probeX = posX;
        int probeY = posY;
        int leftX = hitBox[0];
        int rightX = hitBox[2];
        int topY = hitBox[1];
        int bottomY = hitBox[3];
        int centerTileX = probeX >> 8;
        int centerTileY = probeY >> 8;
        int leftTileX = leftX >> 8;
        int rightTileX = rightX >> 8;
        int topTileY = topY >> 8;
        int bottomTileY = bottomY >> 8;
        boolean checkHoriz = false;
        boolean checkVerti = false;
        // A box with width is probed at its leading edge plus velocity and pending velocity, and
        // crossing clampBounds counts as blocked. A zero-width box probes its centre instead.
        if (hitBox[0] != hitBox[2]) {
            // probe with the leading edge of the box
            if (velX != 0) {
                if (velX > 0) {
                    probeX = pendingVelX + (hitBox[2] + velX);
                    checkHoriz = probeX >> 8 >= clampBounds[2];
                } else {
                    probeX = pendingVelX + (hitBox[0] + velX);
                    checkHoriz = probeX >> 8 <= clampBounds[0];
                }
            }
            if (velY != 0) {
                if (velY > 0) {
                    probeY = pendingVelY + (hitBox[3] + velY);
                    checkVerti = probeY >> 8 >= clampBounds[3];
                } else {
                    probeY = pendingVelY + (hitBox[1] + velY);
                    checkVerti = probeY >> 8 <= clampBounds[1];
                }
            }
        } else {
            // A zero-width box never checks clampBounds.
            probeX = velX + pendingVelX + probeX;
            probeY = velY + pendingVelY + probeY;
        }
        // Any obstacle rectangle containing a probe point blocks that axis.
        for (int i = 0; i < GameWorld.obstacleCount; i++) {
            int[] rect = GameWorld.obstacles[i];
            if (GameWorld.containsPoint(probeX, hitBox[1], rect) || GameWorld.containsPoint(probeX, hitBox[3], rect)) {
                checkHoriz = true;
            }
            if (GameWorld.containsPoint(hitBox[0], probeY, rect) || GameWorld.containsPoint(hitBox[2], probeY, rect)) {
                checkVerti = true;
            }
        }
        // Tile probes work in whole units. The horizontal test samples the probe column at the top
        // and bottom of the box; the vertical test samples the probe row at the left, right and
        // middle.
        int probeTileX = probeX >> 8;
        int probeTileY = probeY >> 8;
        // Each isBlocked call may also change the layer flag and depth.
        int tileTop = GameWorld.getTileCode(probeTileX, hitBox[1] >> 8);
        checkHoriz = checkHoriz || isBlocked(tileTop);
        int tileBottom = GameWorld.getTileCode(probeTileX, hitBox[3] >> 8);
        checkHoriz = checkHoriz || isBlocked(tileBottom);
        int tileLeft = GameWorld.getTileCode(hitBox[0] >> 8, probeTileY);
        checkVerti = checkVerti || isBlocked(tileLeft);
        int tileRight = GameWorld.getTileCode(hitBox[2] >> 8, probeTileY);
        checkVerti = checkVerti || isBlocked(tileRight);
        // Adding the edges before >> 9 gives the midpoint in whole units.
        int tileMiddle = GameWorld.getTileCode(hitBox[2] + hitBox[0] >> 9, probeTileY);
        checkVerti = checkVerti || isBlocked(tileMiddle);
        if (checkHoriz || checkVerti) {
            int orgVelX = velX;
            int orgVelY = velY;
            // Lane search is only tried for a purely horizontal move; diagonal moves just clear
            // velocity.
            if (checkHoriz && orgVelX != 0) {
                if (orgVelY == 0) {
                    // Power states measure lanes from the box top, and other states from the
                    // centre.
                    if (!isPowerState()) {
                        bottomTileY = centerTileY;
                    } else {
                        centerTileY = topTileY;
                    }
                    // look for a free lane above or below to slide into
                    boolean down = false;
                    boolean clearDown = true;
                    boolean clearUp = true;
                    boolean up = false;
                    // Steps of 18 whole units, half a tile, for up to nine steps. A side stops
                    // counting once its own column is blocked, and the upper side wins a tie.
                    for (int gap = 1; gap < 10; gap++) {
                        int tile = GameWorld.getTileCode(centerTileX, centerTileY - gap * 18);
                        if (clearUp && isBlocked(tile)) {
                            clearUp = false;
                        }
                        tile = GameWorld.getTileCode(probeTileX, centerTileY - gap * 18);
                        if (clearUp && !isBlocked(tile)) {
                            up = true;
                        }
                        tile = GameWorld.getTileCode(centerTileX, gap * 18 + bottomTileY);
                        if (clearDown && isBlocked(tile)) {
                            clearDown = false;
                        }
                        tile = GameWorld.getTileCode(probeTileX, gap * 18 + bottomTileY);
                        if (clearDown && !up && !isBlocked(tile)) {
                            down = true;
                        }
                        if (up || down || !clearUp && !clearDown) {
                            break;
                        }
                    }
                    // forcedDir 1 or 2 makes moveStep replace the velocity with a straight
                    // vertical step.
                    if (up) {
                        forcedDir = 1;
                    } else if (down) {
                        forcedDir = 2;
                    } else {
                        clearVelocity();
                    }
                } else {
                    clearVelocity();
                }
            } else if (checkVerti && orgVelY != 0) {
                if (orgVelX == 0) {
                    // Without a guide target and outside power states the search starts from the
                    // centre column; otherwise it starts from the left edge.
                    if (!hasTarget() && !isPowerState()) {
                        rightTileX = centerTileX;
                    } else {
                        centerTileX = leftTileX;
                    }
                    // look for a free lane to the left or right to slide into
                    boolean right = false;
                    boolean clearRight = true;
                    boolean clearLeft = true;
                    boolean left = false;
                    for (int gap = 1; gap < 10; gap++) {
                        int tile = GameWorld.getTileCode(centerTileX - gap * 18, centerTileY);
                        if (clearLeft && isBlocked(tile)) {
                            clearLeft = false;
                        }
                        tile = GameWorld.getTileCode(centerTileX - gap * 18, probeTileY);
                        if (clearLeft && !isBlocked(tile)) {
                            left = true;
                        }
                        tile = GameWorld.getTileCode(gap * 18 + rightTileX, centerTileY);
                        if (clearRight && isBlocked(tile)) {
                            clearRight = false;
                        }
                        tile = GameWorld.getTileCode(gap * 18 + rightTileX, probeTileY);
                        if (clearRight && !left && !isBlocked(tile)) {
                            right = true;
                        }
                        if (left || right || !clearLeft && !clearRight) {
                            break;
                        }
                    }
                    if (left) {
                        forcedDir = 3;
                    } else if (right) {
                        forcedDir = 4;
                    } else {
                        clearVertical();
                    }
                } else {
                    clearVertical();
                }
            }
            // Blocked on both axes, the unit stops completely and no slide is kept.
            if (checkHoriz && checkVerti) {
                clearMotion();
                forcedDir = 0;
            }
            // Unless noCollide is set, the blocked axes are zeroed and forcedDir is cleared, so
            // the lane slide only survives while noCollide is true.
            if (!noCollide) {
                if (checkHoriz) {
                    velX = 0;
                }
                if (checkVerti) {
                    velY = 0;
                }
                forcedDir = 0;
            }
        }
    }

    /**
     * States 51 to 54 use bit 0x80 passability in isBlocked and turnToward for facing.
     */
    public final boolean isPowerState() {
        return state == 51 || state == 52 || state == 53 || state == 54;
    }

    public final boolean isChargeState() {
        return state == 15 || state == 14 || state == 16;
    }

    /**
     * These three states keep their focus when target selection does not run.
     */
    final boolean isNotTargeted() {
        return state != 17 && state != 18 && state != 92;
    }

    public final boolean isHurtState() {
        return state == 46 || state == 47 || state == 48;
    }

    /**
     * Fatigue is full at getMaxGauge(), which depends on GameWorld.player's weapon.
     */
    public final boolean isFatigued() {
        return stats[16] >= getMaxGauge();
    }

    public final boolean isSummonState() {
        return state == 42 || state == 43 || state == 44;
    }

    /**
     * -1 is also what cycleEquip and state 10 use to mean unarmed.
     */
    public final boolean isNoneSlot() {
        return slot == -1;
    }

    public final boolean isGroupB() {
        return slot == 0 || slot == 1 || slot == 2 || slot == 3;
    }

    public final boolean isGroupC() {
        return slot == 4 || slot == 5 || slot == 6 || slot == 7;
    }

    public final boolean isGroupD() {
        return slot == 8 || slot == 9 || slot == 10 || slot == 11;
    }

    public final boolean isGroupE() {
        return slot == 12 || slot == 13 || slot == 14 || slot == 15;
    }

    public final boolean isGroupF() {
        return slot == 16 || slot == 17 || slot == 18 || slot == 19;
    }

    public final boolean isGroupG() {
        return slot == 20 || slot == 21 || slot == 22 || slot == 23;
    }

    /**
     * Rows whose type is -1 are free; returns -1 when all 24 are taken.
     */
    public final int findFreeSlot() {
        for (int i = 0; i < 24; i++) {
            if (slots[i * 3] == -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index 1 of the slot's five-entry table row.
     */
    public final int getCostB() {
        return FreemiumTables.slotTable[slot * 5 + 1];
    }

    /**
     * Index 2, loaded into stats[32] as the reload countdown.
     */
    public final int getCostC() {
        return FreemiumTables.slotTable[slot * 5 + 2];
    }

    /**
     * The stock of the current slot's row; the row must exist.
     */
    public final int getStockA() {
        int row = findSlotIndex(slot);
        return slots[row * 3 + 1];
    }

    public final int getStockB() {
        int row = findSlotIndex(slot);
        return slots[row * 3 + 2];
    }

    public final int getTotalStock() {
        return getStockA() + getStockB();
    }

    public final boolean canReset() {
        return state != 126 && state != 121 && state != 122;
    }

    public final void restart() {
        returnToIdle(true);
    }

    public final boolean isSatiated() {
        return stats[14] >= getMaxGauge();
    }

    public final boolean isSkillState() {
        return state == 39 || state == 40 || state == 41;
    }

    /**
     * Auto mode measures distances from the screen centre and runs even during blocking scripts.
     */
    final boolean isAutoMode() {
        return state == 66;
    }

    /**
     * True on odd counter values, so the blink toggles each tick while the counter runs down.
     */
    public final boolean isBlinkingA() {
        return stats[37] % 2 == 1;
    }

    public final boolean isBlinkingB() {
        return stats[38] % 2 == 1;
    }

    /**
     * Also false whenever altitude is negative, which stops hits and projectile checks.
     */
    final boolean canDoAction() {
        return state != 64 && state != 65 && state != 20 && state != 12 && state != 13 && state != 17 && state != 18
                && state != 19 && state != 24 && !isPhaseState() && state != 74 && state != 94 && state != 95
                && state != 100 && state != 77 && state != 92 && state != 67 && state != 61 && state != 62
                && state != 69 && state != 70 && state != 81 && state != 82 && state != 83 && state != 90
                && state != 91 && state != 111 && state != 112 && state != 66 && state != 114 && state != 113
                && state != 131 && state != 75 && altitude >= 0;
    }

    /**
     * The three climb or jump sequences, during which type-7 projectiles are ignored.
     */
    public final boolean isPhaseState() {
        return state == 25 || state == 26 || state == 27 || state == 28 || state == 29 || state == 30 || state == 31
                || state == 32 || state == 33;
    }

    public final boolean isExtendedState() {
        return state == 127 || state == 128 || state == 129 || state == 130 || state == 131;
    }

    /**
     * Tests guideTarget only; target and focusTarget are separate.
     */
    public final boolean hasTarget() {
        return guideTarget != null;
    }

    final boolean isPhaseTwo() {
        return phase == 2;
    }

    /**
     * Setting or clearing the lock always refills morale to 720.
     */
    public final void setLocked(boolean locked) {
        PlayerUnit.locked = locked;
        stats[13] = 720;
    }

    /**
     * With keepState and a previous state of 51 it returns to power idle; otherwise it goes to
     * boarding or plain idle depending on the tile.
     */
    public final void returnToIdle(boolean keepState) {
        guideTarget = null;
        clearMotion();
        updateNeighbourTiles();
        // prevState must be 51 for the power-idle path.
        if (keepState && prevState == 51) {
            setState(51);
        } else if (isBoarding()) {
            setState(58);
        } else {
            setState(2);
        }
    }

    public final void setBlocked(boolean blocked) {
        blockedInput = blocked;
    }

    final void setCollisionFlag(boolean noCollision) {
        noCollide = noCollision;
    }

    /**
     * Runs the entry actions for the new state while this.state still holds the old one, then
     * stores the new state last. Entries that read this.state, such as 72 and 74, therefore see
     * the previous state.
     */
    public final void setState(int state) {
        // Leaving status states 118 to 121 while menu -5 is shown switches the menu.
        if ((isStatusA() || isStatusB()) && state != 120 && state != 118 && state != 119 && state != 121
                && GameWorld.currentMenu == -5) {
            GameWorld.switchMenu(-4, -2, false);
        }
        // States without a case only store the new value.
        switch (state) {
        case 1:
        case 2:
            if (isNoneSlot()) {
                setAction2(3, -1);
            } else if (isGroupB()) {
                setAction2(8, -1);
            } else if (isGroupC()) {
                setAction2(13, -1);
            } else if (isGroupD()) {
                setAction2(278, -1);
            } else if (isGroupE()) {
                setAction2(318, -1);
            } else if (isGroupF()) {
                setAction2(353, -1);
            } else if (isGroupG()) {
                setAction2(394, -1);
            }
            clearMotion();
            break;
        case 3:
            setDefaultAction();
            break;
        case 4:
            setAction2(184, 1);
            break;
        // The dodge starts at 6144 along the facing, unscaled on diagonals, and moves once
        // immediately.
        case 5:
            GameWorld.playSound(48);
            clearMotion();
            setAction2(204, 1);
            switch (stats[35]) {
            case 0: // up
                velY = -6144;
                break;
            case 1: // up right
                velX = 6144;
                velY = -6144;
                break;
            case 2: // right
                velX = 6144;
                break;
            case 3: // down right
                velX = 6144;
                velY = 6144;
                break;
            case 4: // down
                velY = 6144;
                break;
            case 5: // down left
                velX = -6144;
                velY = 6144;
                break;
            case 6: // left
                velX = -6144;
                break;
            case 7: // up left
                velX = -6144;
                velY = -6144;
                break;
            default:
                break;
            }
            // Collision and movement run at entry, so the first dodge step lands in the same tick
            // as the key press.
            resolveCollision();
            moveStep();
            break;
        case 6:
            triggerInteract();
            break;
        case 7:
            // Restarts the 1500 frameTime strafe timer.
            actionTimer = 0;
            if (focusTarget != null) {
                faceTowards(focusTarget);
                setTargetAction();
            }
            break;
        case 8:
            setAction2(523, -1);
            clearMotion();
            break;
        case 9:
            setFacingOnly(0);
            setAction2(524, -1);
            break;
        case 10:
            setAction2(526, 1);
            clearMotion();
            break;
        case 12:
            setAction2(212, -1);
            clearMotion();
            break;
        case 14:
            doEnterAction();
            // Restarts the 32-tick partner check.
            actionTimer = 0;
            break;
        case 15:
            setAction(547, -1);
            clearMotion();
            // Leaving the climb releases the camera lock.
            GameWorld.cameraLock = 0;
            break;
        case 16:
            setAction(541, 1);
            clearMotion();
            break;
        case 17:
            setAction2(119, -1);
            clearMotion();
            break;
        case 18:
            setAction2(134, 1);
            clearMotion();
            break;
        case 19:
            setAction2(328, 1);
            clearMotion();
            break;
        case 20:
            setAction2(333, 1);
            break;
        case 21:
            clearMotion();
            setAction2(451, 1);
            GameWorld.playSound(22);
            break;
        case 22:
            setAction2(454, -1);
            break;
        case 23:
            clearMotion();
            setAction2(457, 1);
            GameWorld.playSound(22);
            break;
        case 24: {
            setAction2(328, 1);
            clearMotion();
            // fall down to the next ground cell
            int duration = sumCounts();
            int tileX = GLLib.toWhole(posX) / 36;
            int tileY = GLLib.toWhole(posY) / 36;
            int tile;
            do {
                tileY++;
                tile = GameWorld.getCellType(tileX, tileY);
            } while (tile != 1 && tile != 12);
            int groundY = GLLib.toFixed(tileY * 36 + 18);
            // For example, a drop of 720 whole units is 184320 in fixed-point, at least the
            // default 92160, so it counts as lethal.
            velY = (groundY - posY) / duration;
            // A lethal fall zeroes health at once; the landing code then revives or ends the game.
            if (groundY - posY >= fieldLimit) {
                pendingJump = true;
                stats[4] = 0;
                break;
            }
            pendingJump = false;
            break;
        }
        case 25:
            setAction2(466, 1);
            clearMotion();
            break;
        case 26:
            setAction2(469, 1);
            // planMove reads stats[35] and the tile offsets, so they must be set before entering
            // 26, 29 or 32.
            planMove(6);
            break;
        case 27:
            setAction2(472, 1);
            break;
        case 28:
            setAction2(475, 1);
            clearMotion();
            break;
        case 29:
            setAction2(478, 1);
            planMove(7);
            break;
        case 30:
            setAction2(481, 1);
            break;
        case 31:
            setAction2(475, 1);
            clearMotion();
            break;
        case 32:
            setAction2(478, 1);
            planMove(8);
            break;
        case 33:
            setAction2(481, 1);
            break;
        case 34:
            setAction2(499, 1);
            break;
        case 35:
            setAction2(545, 1);
            break;
        case 36:
            setAction2(514, 1);
            break;
        case 39:
            setAction2(288, 1);
            // The beam is created on entry; states 40 and 41 then expect it to exist.
            createDialog();
            break;
        case 40:
            setAction2(293, 1);
            updateDialog();
            break;
        case 41: {
            setAction2(298, 1);
            // beam must be set, as it is after states 39 and 40.
            int frame = beam.advanceStep(10, 0, stats[35]);
            beam.setAction(frame, 1);
            break;
        }
        case 42:
            setAction2(505, 1);
            GameWorld.playSound(39);
            break;
        case 43:
            setAction2(508, 1);
            break;
        case 44:
            setAction2(511, 1);
            break;
        case 45:
            if (isGroupB()) {
                setAction2(263, 1);
                break;
            }
            if (isGroupC()) {
                setAction2(268, 1);
                break;
            }
            if (isGroupD()) {
                setAction2(273, 1);
                break;
            }
            if (isGroupF()) {
                setAction2(348, 1);
            }
            break;
        case 46:
            // Both entry hits reset the combo window to 3 and push the unit along its facing.
            useSkill(46);
            setAimVelocity();
            comboIndex = 3;
            GameWorld.playSound(16);
            break;
        case 47:
            useSkill(47);
            setAimVelocity();
            comboIndex = 3;
            GameWorld.playSound(16);
            break;
        case 48:
            useSkill(48);
            GameWorld.playSound(16);
            break;
        case 49:
            if (isNoneSlot()) {
                setAction2(502, 1);
                break;
            }
            if (isGroupB()) {
                setAction2(502, 1);
                break;
            }
            if (isGroupC()) {
                setAction2(502, 1);
                break;
            }
            if (isGroupD()) {
                setAction2(502, 1);
                break;
            }
            if (isGroupE()) {
                setAction2(502, 1);
                break;
            }
            if (isGroupF()) {
                setAction2(502, 1);
                break;
            }
            if (isGroupG()) {
                setAction2(502, 1);
            }
            break;
        case 51:
            clearMotion();
            turnToward(493);
            break;
        case 52:
            turnToward(496);
            break;
        case 53:
            clearMotion();
            break;
        case 54:
            setAction2(493, 1);
            break;
        case 55:
            setAction2(-1, -1);
            break;
        case 56:
            setAction2(-1, 1);
            break;
        case 57:
            setAction2(-1, -1);
            break;
        case 58:
            updateTileCache();
            setAction2(-1, -1);
            break;
        case 59:
            setAction2(-1, -1);
            break;
        case 63:
            // State 63 clears motion and then shares 64's animation. State 64 keeps the knockback
            // velocity that applyDamage set just before.
            clearMotion();
            // fall through
        case 64:
            // Every group, armed or not, uses animation 89 here.
            if (isNoneSlot()) {
                setAction2(89, 1);
            } else if (isGroupB()) {
                setAction2(89, 1);
            } else if (isGroupC()) {
                setAction2(89, 1);
            } else if (isGroupD()) {
                setAction2(89, 1);
            } else if (isGroupE()) {
                setAction2(89, 1);
            } else if (isGroupF()) {
                setAction2(89, 1);
            } else if (isGroupG()) {
                setAction2(89, 1);
            }
            break;
        case 65:
            setAction2(328, 1);
            break;
        case 67:
            setAction2(-1, -1);
            GameWorld.cameraLock = 0;
            break;
        case 72:
            clearMotion();
            updateTileCache();
            // this.state is still the previous state, so boarding starts low at 5120 unless coming
            // from 125.
            if (isBoarding() && this.state != 125) {
                altitude = 5120;
                setAction2(-1, 1);
                break;
            }
            altitude = 12800;
            if (isGroupB()) {
                setAction2(169, -1);
                break;
            }
            if (isGroupC()) {
                setAction2(174, -1);
                break;
            }
            if (isGroupD()) {
                setAction2(174, -1);
                break;
            }
            if (isGroupF()) {
                setAction2(378, -1);
            }
            break;
        case 73:
            setDefeatAction();
            break;
        case 74:
            setAction2(159, 1);
            // Records the state the unit died in before switching.
            prevState = this.state;
            stats[4] = 0;
            break;
        case 75:
            clearMotion();
            if (isPowerState()) {
                turnToward(493);
                break;
            }
            setAction2(3, -1);
            break;
        case 76:
            // The unit faces the path node and starts walking toward it.
            setFacing(Actor.directionFromAngle(GLLib.angleOf(targetNode.x - posX, targetNode.y - posY)));
            setAction2(58, -1);
            break;
        case 81:
            clearMotion();
            addFlags(512);
            setAction2(-1, 1);
            break;
        case 82:
            clearMotion();
            addFlags(512);
            setAction2(-1, 1);
            break;
        case 83:
            clearMotion();
            addFlags(512);
            setAction2(-1, 1);
            break;
        case 86:
            clearMotion();
            break;
        case 89:
            setAction2(-1, -1);
            break;
        case 90:
            clearMotion();
            setAction2(-1, 1);
            break;
        case 91:
            clearMotion();
            setAction2(-1, 1);
            break;
        case 92:
            clearMotion();
            setAction2(189, 1);
            break;
        case 107:
            clearMotion();
            setAction2(-1, 1);
            break;
        case 108:
            clearMotion();
            setAction2(-1, 1);
            break;
        case 109:
            clearMotion();
            setAction2(-1, 1);
            break;
        case 117:
            // Entering 117 only shows screen 11.
            GameWorld.showScreen(11);
            break;
        case 118:
            setAction2(-1, 1);
            break;
        case 119:
            setAction2(-1, 1);
            break;
        case 120:
            setAction2(-1, -1);
            break;
        case 127:
            setAction2(238, 1);
            break;
        case 128:
            setAction2(243, -1);
            clearMotion();
            GameWorld.cameraLock = 0;
            break;
        case 129:
            setAction2(253, 1);
            break;
        case 130:
            stats[4] = 0;
            setAction2(248, 1);
            break;
        case 131:
            setAction2(258, 1);
            GameWorld.cameraLock = 1;
            break;
        default:
            break;
        }
        // Stored last, so the entry code above sees the old state.
        this.state = state;
    }
}
