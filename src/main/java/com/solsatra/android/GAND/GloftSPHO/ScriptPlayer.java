/*
 * Plays keyframed scripts stored in GameWorld.scripts. Each script is a set of byte tracks that
 * drive the camera, existing actors or actors the script spawns, and that fire one-shot game
 * commands. load reads each track's starting offset, start sets the step to 0, and tick is then
 * called with the elapsed time. tick advances one step per 62 time units, or one step per call
 * while skipping, and on each step every unfinished track decodes the keyframe at its offset.
 * Scripts chain through GameWorld.currentScript, Actor.script and nextScript, and stop either
 * releases the player's state or restarts a script that asked to loop.
 */
package com.solsatra.android.GAND.GloftSPHO;

public final class ScriptPlayer
{
  /**
   * When non-null, replaces the target lookup of type-2 and type-3 tracks and of commands 34 to
   * 36. load sets it, and stop clears it unless the script loops.
   */
  private Actor owner = null;
  /**
   * Set whenever a type-1 track is processed and cleared by load; on stop it triggers a sound and
   * restores GameWorld slots from slotFlags.
   */
  private boolean needsReset = false;
  /**
   * While true, a press in mask 65536 switches the player into skipping. Set by one-argument
   * command 12 and cleared by stop.
   */
  public boolean armed = false;
  /**
   * Highlighted choice option: 0 picks choiceA and 1 picks choiceB. It starts at 1 and only the
   * toggle in tick changes it, so a later choice opens on whichever option was last highlighted.
   */
  private int selected = 1;
  /**
   * While true, tick only handles the choice and the script does not step. Command 112 sets it and
   * a confirm press clears it.
   */
  boolean choiceActive = false;
  /**
   * Script ids offered by command 112; ids from 1 to 59999 start a script, other values start
   * nothing.
   */
  private int choiceA = -1;
  private int choiceB = -1;
  /**
   * Per-track read position of the next keyframe not yet passed, indexed like
   * GameWorld.scripts[scriptIndex]. A track is exhausted once its offset reaches length - 2, where
   * its two-byte trailer starts.
   */
  private int[] offsets;
  /**
   * Time accumulator. A tick that finds it at 62 or more takes one step and carries the surplus
   * over; load sets it to 62 so that the first tick after start processes step 0 at once.
   */
  private int frameCounter;
  /**
   * Index into GameWorld.scripts, as returned by findScript, or -1 before any load.
   */
  private int scriptIndex = -1;
  /**
   * Step state: -1 after load, 0 and up while running (the next step to process), and -2 after
   * stop. isRunning and isFinished read these values.
   */
  private short step;
  /**
   * While true, steps advance on every tick regardless of frameCounter and waitingForInput is
   * ignored. Entity placement, fireEvent, dialogs, the global overlay effect and command 114's
   * event are left out. start and stop clear it, and the global-script switch passes it on to the
   * script it starts.
   */
  public boolean skipping;
  /**
   * Set by one-argument command 1, so that stop reloads the script with the same owner instead of
   * releasing it. load clears it, so each pass must request the loop again.
   */
  private boolean loopRequested;
  /**
   * Flipped by one-argument command 10 and cleared by load.
   */
  public boolean toggle;
  /**
   * Script index queued when a command replaces the script of an actor that uses this very player.
   * It is applied after all tracks of the step have run, and is cleared at the start of each
   * stepping tick.
   */
  private int nextScript = -1;
  /**
   * Button mask the player must press during a command-110 prompt; command 109 sets it.
   */
  private int inputMask = 0;
  /**
   * Set by one-argument command 17; while it is true and the player is not skipping, tick does
   * nothing.
   */
  public boolean waitingForInput;
  /**
   * Prompt state: -1 means no prompt, 0 to 9 is the button index set by command 109 and waited
   * for, and 10 follows a wrong press. While it is 0 or more, command 110 runs on every step, not
   * only on its own step.
   */
  private int pendingTarget = -1;
  /**
   * Becomes true once the expected button is pressed during a prompt, which selects the success
   * script at the prompt's step. It is cleared by command 109 and by a wrong press.
   */
  private boolean blocked = false;

  /**
   * Linear search of GameWorld.scriptIds that returns the first index whose id matches, or -1 when
   * no script has that id. Callers pass the index straight to load.
   */
  public static int findScript(int scriptId)
  {
    for (int i = 0; i < GameWorld.scriptIds.length; i++)
    {
      if (GameWorld.scriptIds[i] == scriptId) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Applies one actor event. Command 26 passes an unsigned 16-bit value and command 100 a signed
   * one, so event 0 can skip its depth change only through command 100 with a negative value.
   * Unknown events do nothing.
   */
  private static void applyEvent(Actor actor, int event, int value)
  {
    switch (event)
    {
      case 0:
        if (value >= 0) {
          actor.depth = value;
        }
        break;
      case 1:
        // Values 0, 1 and 3 toggle one flag each through the actor's flag helpers, 4 activates the
        // actor and adds flags 12, and 5 adds flag 131072 and sets isActive. refreshActor below
        // runs for every value, including unknown ones.
        switch (value)
        {
        case 0:
          if (actor.hasFlag(2048))
            actor.removeFlags(2048);
          else
            actor.addFlags(2048);
          break;
        case 1:
          if (actor.hasFlag(16))
            actor.removeFlags(16);
          else
            actor.addFlags(16);
          break;
        // Value 2 toggles nothing: it calls setActive when flag 32 is set and updateAction
        // otherwise.
        case 2:
          if (actor.hasFlag(32))
            actor.setActive();
          else
            actor.updateAction();
          break;
        case 3:
          if (actor.hasFlag(64))
            actor.removeFlags(64);
          else
            actor.addFlags(64);
          break;
        case 4:
          actor.setActive();
          actor.addFlags(12);
          break;
        case 5:
          actor.addFlags(131072);
          actor.isActive = true;
          break;
        default:
          break;
        }
        GameWorld.refreshActor(actor);
        break;
      case 2:
        // destroy runs before removeActor; the caller's target variable still refers to the actor
        // for the rest of the keyframe.
        actor.destroy();
        GameWorld.removeActor(actor);
        break;
      case 3:
        // Events 3 and 4 flip bits 0x200 and 0x400 on the flags field directly. Events 6 and 7
        // clear and set 512 through the helpers, which is the same bit that event 3 flips.
        if ((actor.flags & 0x200) == 0) {
          actor.flags |= 0x200;
        } else {
          actor.flags &= ~0x200;
        }
        break;
      case 4:
        if ((actor.flags & 0x400) == 0) {
          actor.flags |= 0x400;
        } else {
          actor.flags &= ~0x400;
        }
        break;
      case 5:
        // A value of 0 disables the actor and any positive value enables it.
        actor.enabled = value > 0;
        break;
      case 6:
        actor.removeFlags(512);
        break;
      case 7:
        actor.addFlags(512);
        break;
      case 8:
        {
          int current = actor.getCellX();
          // Sets action -1 and then the value getCellX returned, so the actor passes through a
          // different action before it gets back the one it reported.
          actor.setAction(-1, 1);
          actor.setAction(current, 1);
          break;
        }
      default:
        break;
    }
  }

  /**
   * The id of an actor that track k makes, which that track finds again as a type-3 track: the
   * track's signed 16-bit id << 16, plus scriptIndex << 8, plus k.
   */
  private int madeId(byte[] track, int k)
  {
    // Example: id bytes 0x05 0x00, scriptIndex 3 and k 2 give (5 << 16) + (3 << 8) + 2 = 328450.
    // Id bytes 0xFF 0xFF read as -1 and give -65536 + 768 + 2 = -64766.
    return ((short)((track[2] & 0xFF) + ((track[3] & 0xFF) << 8)) << 16) + (this.scriptIndex << 8) + k;
  }

  /**
   * Resets the per-run state and reads each track's start offset, but leaves step at -1, so the
   * script does not run until start. skipping and armed are not touched here. owner is null for
   * global scripts.
   */
  void load(int scriptIndex, Actor owner)
  {
    this.owner = owner;
    // 62 is exactly the step threshold, so the first tick after start advances straight away.
    this.frameCounter = 62;
    this.step = -1;
    this.needsReset = false;
    this.loopRequested = false;
    this.toggle = false;
    byte[][] tracks = GameWorld.scripts[scriptIndex];
    this.offsets = new int[tracks.length];
    for (int i = 0; i < tracks.length; i++)
    {
      byte[] track = tracks[i];
      // the last two bytes of a track hold the offset of its first keyframe
      this.offsets[i] = (track[track.length - 2] & 0xFF) + ((track[track.length - 1] & 0xFF) << 8);
    }
    this.scriptIndex = scriptIndex;
  }

  /**
   * Called once per frame. A pending choice is handled first. Otherwise, unless the player is
   * waiting for input without skipping, one step of every track may run. A step can end early when
   * a command replaces the global script or reaches a prompt's step.
   */
  public final void tick(int elapsed)
  {
    if (this.choiceActive)
    {
      // A press anywhere in mask 12288 toggles the highlighted option between 0 and 1.
      if (GameWorld.isPressed(12288)) {
        this.selected = (this.selected == 1 ? 0 : 1);
      }
      int chosen = -1;
      // A press in mask 49184 confirms: it fires event 25, takes the highlighted id and closes the
      // choice.
      if (GameWorld.isPressed(49184))
      {
        GameWorld.triggerEvent(25);
        if (this.selected == 0)
        {
          chosen = this.choiceA;
          this.choiceActive = false;
        }
        else
        {
          chosen = this.choiceB;
          this.choiceActive = false;
        }
      }
      // -1 (nothing confirmed), 0 and ids of 60000 and above start nothing. A valid id stops the
      // current global script and replaces it with a fresh ownerless player running that script.
      if ((chosen > 0) && (chosen < 60000))
      {
        if (GameWorld.currentScript != null)
        {
          GameWorld.currentScript.stop();
          GameWorld.currentScript = null;
        }
        GameWorld.currentScript = new ScriptPlayer();
        int index = findScript(chosen);
        GameWorld.currentScript.load(index, null);
        GameWorld.currentScript.start();
        Actor.cooldown2 = 0;
      }
    }
    else if ((!this.waitingForInput) || (this.skipping))
    {
      // Reached when not waiting for input, or when skipping overrides the wait. nextScript is
      // cleared here so that only a request made during this step is applied.
      this.nextScript = -1;
      Actor foundActor = null;
      // The skip check runs before the step, so the step taken in this same tick already runs in
      // skip mode.
      if ((this.armed) && (GameWorld.isPressed(65536)))
      {
        GameWorld.triggerEvent(24);
        this.skipping = true;
        GameWorld.onScriptStart();
      }

      // Same test as isRunning: the script is loaded and started, not stopped.
      if ((this.scriptIndex >= 0) && (this.step >= 0))
      {
        boolean finished = true;
        byte[][] tracks = GameWorld.scripts[this.scriptIndex];
        // currentStep is the step processed now; step is incremented to the next one before the
        // tracks run.
        short currentStep = this.step;
        // Example: frameCounter 50 and elapsed 30 give 80 and no step. On the next tick with
        // elapsed 30 the counter becomes 80 - 62 + 30 = 48 and a step is processed. While
        // skipping, 62 is subtracted every tick, so the counter can drop below 0.
        if ((!this.skipping) && (this.frameCounter < 62))
        {
          this.frameCounter += elapsed;
        }
        else
        {
          this.frameCounter -= 62;
          this.frameCounter += elapsed;
          this.step = (short)(this.step + 1);
          // Tracks run in index order, so a track that returns early cuts off the tracks after it
          // for this step.
          for (int k = 0; k < tracks.length; k++)
          {
            Actor target = null;
            byte[] track = tracks[k];
            // Exhausted tracks are skipped entirely and leave finished unchanged.
            if (this.offsets[k] < track.length - 2)
            {
              // The type decides the target: 1 is the camera with no actor, 2 an existing actor,
              // and 3 an actor spawned by this script; other types get no target.
              byte trackType = track[0];
              switch (trackType)
              {
              case 1:
                // Each step in which a type-1 track is still active plays sound 2, marks the run
                // for cleanup in stop and sets GameWorld.waitFlag, which isBlocking reports.
                GameWorld.playSound(2);
                this.needsReset = true;
                GameWorld.waitFlag = true;
                break;
              case 2:
                {
                  int low = track[2] & 0xFF;
                  int uid = ((track[3] & 0xFF) << 8) + low;
                  // A non-null owner wins over the id. Ids of 10000 and up are looked up by link
                  // id first, with findActorByUid as the fallback; smaller ids go through
                  // findActorById.
                  if (this.owner != null)
                    target = this.owner;
                  else if (uid >= 10000)
                  {
                    target = Actor.findByLinkId(uid);
                    if (target == null)
                      target = GameWorld.findActorByUid(uid);
                  }
                  else
                  {
                    target = GameWorld.findActorById(uid);
                  }
                  // On step 0 the target loses flag bits 1 and 2.
                  if ((currentStep == 0) && (target != null)) {
                    target.flags &= ~3;
                  }
                  // A missing target only triggers debugBreak. The keyframe is still decoded, and
                  // target-dependent commands skip themselves through their null checks.
                  if (target == null) {
                    GLLib.debugBreak();
                  }
                  break;
                }
              case 3:
                {
                  // Finds the actor that three-argument sub-commands 0 and 1 placed with the same
                  // madeId.
                  int uid = madeId(track, k);
                  if (this.owner != null)
                    target = this.owner;
                  else
                    target = GameWorld.findActorById(uid);
                  if (target == null) {
                    GLLib.debugBreak();
                  }
                  break;
                }
              default:
                break;
              }

              // Keyframe layout: a signed 16-bit step number, a one-byte command count, then the
              // commands. Commands below 100 have fixed argument sizes decoded inline; the others
              // take GameWorld.commandLength bytes.
              int pos = this.offsets[k];
              int destX = 0;
              int destY = 0;
              // keyStep stays -1 unless a position command in this keyframe aims at the current
              // step or a later one; only then does the movement at the end of the keyframe run.
              short keyStep = -1;
              short frameStep = (short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
              pos += 2;
              byte commandCount = track[pos];
              pos++;
              for (int c = 0; c < commandCount; c++)
              {
                byte command = track[pos];
                pos++;
                if (command < 100)
                {
                  switch (command)
                  {
                  case 11:
                  case 12:
                  case 21:
                  case 31:
                  case 41:
                    {
                      // Coordinates are signed 16-bit little-endian values.
                      int x = (short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                      pos += 2;
                      int y = (short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                      pos += 2;
                      // Only keyframes at or ahead of the current step set a destination.
                      // Positions in keyframes already passed are skipped, though their bytes are
                      // still consumed.
                      if (currentStep <= frameStep)
                      {
                        // Command 12 shifts the point by 427 and 240 first; for example, x 500 and
                        // y 300 become 73 and 60. Commands 11 and 12 are then clamped to
                        // GameWorld.bounds[7..8] for x and bounds[9..10] for y.
                        if (command == 12)
                        {
                          x -= 427;
                          y -= 240;
                        }
                        if ((command == 11) || (command == 12))
                        {
                          x = GameWorld.clamp(x, GameWorld.bounds[7], GameWorld.bounds[8]);
                          y = GameWorld.clamp(y, GameWorld.bounds[9], GameWorld.bounds[10]);
                        }
                        destX = x;
                        destY = y;
                        keyStep = frameStep;
                      }
                      continue;
                    }
                  case 22:
                  case 32:
                  case 42:
                    // Actions apply once, on the step where the keyframe is reached, because the
                    // offset moves past the keyframe in that same step.
                    if (frameStep <= currentStep)
                    {
                      short action = GLLib.readShort(track, pos);
                      if (target != null)
                      {
                        target.setAction(action, -1);
                        if (target.kind == 40)
                          target.alignDirection();
                        if (target.sprite != null)
                          target.sprite.frameIndex = 62;
                      }
                    }
                    // pos is advanced here because readShort only reads at pos.
                    pos += 2;
                    continue;
                  case 23:
                  case 43:
                    if (frameStep <= currentStep)
                    {
                      // A 32-bit little-endian mask is ORed into the target's flags, and then
                      // syncFlagToLink runs.
                      int mask = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8)
                          + ((track[pos + 2] & 0xFF) << 16) + ((track[pos + 3] & 0xFF) << 24);
                      if (target != null)
                      {
                        target.flags |= mask;
                        target.syncFlagToLink();
                      }
                    }
                    pos += 4;
                    continue;
                  case 24:
                  case 44:
                    if (frameStep <= currentStep)
                    {
                      // Same 32-bit mask layout; these bits are cleared from the target's flags.
                      int mask = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8)
                          + ((track[pos + 2] & 0xFF) << 16) + ((track[pos + 3] & 0xFF) << 24);
                      if (target != null)
                        target.flags &= ~mask;
                    }
                    pos += 4;
                    continue;
                  case 26:
                    // Events fire only on the exact step, unlike actions and flags, and both
                    // branches consume the same 4 bytes.
                    if (frameStep == currentStep)
                    {
                      int event = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                      pos += 2;
                      int value = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                      pos += 2;
                      if (target != null)
                        applyEvent(target, event, value);
                    }
                    else
                      pos += 4;
                    continue;
                  case 34:
                  case 35:
                  case 36:
                    {
                      // Commands 34 to 36 carry an actor id before their arguments; when an owner
                      // is set, the owner is used instead of the lookup.
                      int actorId = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                      pos += 2;
                      if (this.owner != null)
                        foundActor = this.owner;
                      else
                        foundActor = GameWorld.findActorById(actorId);
                      break;
                    }
                  case 37:
                  case 38:
                  case 39:
                    break;
                  default:
                    // Any other command below 100 consumes no argument bytes and has no effect.
                    continue;
                  }

                  // commands 34..39 carry one to three arguments
                  int argCount = (command - 34) % 3 + 1;
                  // Example: 34 and 37 give 1 argument, 35 and 38 give 2, and 36 and 39 give 3.
                  int arg3 = -1;
                  int arg1;
                  // argCount is at least 1 here, so arg1 is read for every command that gets this
                  // far.
                  if (argCount > 0)
                  {
                    arg1 = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                    pos += 2;
                  }
                  else
                  {
                    arg1 = -1;
                  }
                  int arg2;
                  if (argCount >= 2)
                  {
                    arg2 = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                    pos += 2;
                  }
                  else
                  {
                    arg2 = -1;
                  }
                  if (argCount >= 3)
                  {
                    arg3 = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                    pos += 2;
                  }
                  // When commands 34 to 36 resolve an actor, their arguments are consumed and
                  // nothing else runs. When no actor is found they fall through to the effects
                  // below, just like 37 to 39.
                  if (foundActor != null)
                  {
                    foundActor = null;
                    continue;
                  }

                  // The three-argument form with arg1 8 eases a stat of actor arg2 toward arg3 on
                  // every step up to and including the keyframe's step: stats[33] for kind 0,
                  // stats[1] for kind 8 and stats[4] for kind 4. Example: 20 toward 80 with 3
                  // steps left gives 40, then 60, then 80, because the last divisor is 1.
                  if ((currentStep <= frameStep) && (argCount == 3) && (arg1 == 8))
                  {
                    // This overwrites the track's target, so the later commands and the movement
                    // step of this keyframe act on actor arg2.
                    target = GameWorld.findActorById(arg2);
                    int remaining = frameStep - currentStep + 1;
                    if ((target != null) && (target.kind == 0))
                    {
                      target.stats[33] += (arg3 - target.stats[33]) / remaining;
                      continue;
                    }
                    if ((target != null) && (target.kind == 8))
                    {
                      target.stats[1] += (arg3 - target.stats[1]) / remaining;
                      continue;
                    }
                    if ((target != null) && (target.kind == 4))
                    {
                      target.stats[4] += (arg3 - target.stats[4]) / remaining;
                      continue;
                    }
                    GLLib.debugBreak();
                    continue;
                  }
                  // arg1 27 eases GameWorld.scrollRate toward arg2 with the same divisor.
                  if ((currentStep <= frameStep) && (argCount == 3) && (arg1 == 27))
                  {
                    GameWorld.scrollRate += (arg2 - GameWorld.scrollRate) / (frameStep - currentStep + 1);
                    continue;
                  }
                  // One-shot commands run only on the keyframe's own step and dispatch on argCount
                  // and then arg1. Three-argument forms 8 and 27 never reach this point, because
                  // they continue above.
                  if (frameStep == currentStep)
                  {
                    if (argCount == 1)
                    {
                      switch (arg1)
                      {
                      case 1:
                        this.loopRequested = true;
                        break;
                      case 2:
                        GameWorld.resetCamera();
                        // Player velocity is zeroed only when this player is the global script.
                        if ((GameWorld.currentScript != null) && (GameWorld.currentScript == this))
                        {
                          GameWorld.player.velX = 0;
                          GameWorld.player.velY = 0;
                        }
                        break;
                      case 3:
                        GameWorld.resetLevel();
                        break;
                      case 4:
                        // States 24 and 74 are left alone. Otherwise the focus is cleared, the
                        // state is reset, sound 1 plays and the player restarts; a state of 126
                        // after resetState also switches the menu first.
                        if ((GameWorld.player.state != 24) && (GameWorld.player.state != 74))
                        {
                          GameWorld.player.focusTarget = null;
                          GameWorld.player.resetState();
                          GameWorld.playSound(1);
                          if (GameWorld.player.state == 126)
                            GameWorld.switchMenu(-4, -2, false);
                          GameWorld.player.restart();
                        }
                        break;
                      case 5:
                        GameWorld.enterCutscene();
                        break;
                      case 6:
                        GameWorld.exitCutscene();
                        break;
                      case 7:
                        // Flips canAct each time, so two uses of this command cancel each other
                        // out.
                        GameWorld.player.canAct = !GameWorld.player.canAct;
                        break;
                      case 8:
                        GameWorld.startTransition();
                        GameWorld.transitionPending = true;
                        break;
                      case 9:
                        GameWorld.endTransition();
                        break;
                      case 10:
                        this.toggle = !this.toggle;
                        break;
                      case 12:
                        this.armed = true;
                        break;
                      case 13:
                        GameWorld.player.dropItems();
                        break;
                      case 14:
                        if ((GameWorld.player != null) && (GameWorld.player.focusTarget != null))
                          GameWorld.player.focusTarget = null;
                        break;
                      case 17:
                        // Pauses this player until waitingForInput is cleared, unless the player
                        // is skipping.
                        this.waitingForInput = true;
                        break;
                      case 20:
                        GameWorld.player.stats[33] = 100;
                        break;
                      case 21:
                        GameWorld.player.refreshSlots();
                        break;
                      case 24:
                        GameWorld.triggerCheckpoint();
                        break;
                      case 25:
                        GameWorld.waitFlag = false;
                        break;
                      case 30:
                        GameWorld.player.returnToIdle(false);
                        break;
                      case 33:
                        GameWorld.player.setState(1);
                        break;
                      case 35:
                        GameWorld.player.setState(9);
                        break;
                      case 36:
                        GameWorld.resetAudio();
                        GameWorld.restoreAudio();
                        break;
                      default:
                        break;
                      }
                    }
                    else if (argCount == 2)
                    {
                      switch (arg1)
                      {
                      case 1:
                        // arg2 values 0 to 5 select sound ids 0, 1, 3, 5, 10 and 2; other values
                        // play nothing.
                        if (arg2 == 0)
                          GameWorld.playSound(0);
                        else if (arg2 == 1)
                          GameWorld.playSound(1);
                        else if (arg2 == 2)
                          GameWorld.playSound(3);
                        else if (arg2 == 3)
                          GameWorld.playSound(5);
                        else if (arg2 == 4)
                          GameWorld.playSound(10);
                        else if (arg2 == 5)
                          GameWorld.playSound(2);
                        break;
                      case 4:
                        GameWorld.player.applyDamage(null, arg2, 0);
                        break;
                      case 5:
                        GameWorld.setObjective(arg2);
                        break;
                      case 6:
                        // Clears entry arg2 of the selected actor's bounds and of
                        // GameWorld.slotFlags, and bit arg2 of its stats[1]. Without a selected
                        // actor nothing happens.
                        if (GameWorld.selectedActor != null)
                        {
                          GameWorld.selectedActor.bounds[arg2] = 0;
                          GameWorld.slotFlags[arg2] = 0;
                          GameWorld.selectedActor.stats[1] &= ~(1 << arg2);
                        }
                        break;
                      case 7:
                        Actor.clockOffset = arg2;
                        break;
                      case 9:
                        GameWorld.setCameraMode(arg2);
                        break;
                      case 12:
                        {
                          Actor actor = GameWorld.findActorById(arg2);
                          if ((actor != null) && (actor.kind == 6))
                            actor.setMode(2);
                          break;
                        }
                      case 14:
                        GameWorld.player.setFacing(arg2);
                        break;
                      case 15:
                        // Only arg2 1 hides the HUD; any other value shows it.
                        GameWorld.hudHidden = (arg2 == 1);
                        break;
                      case 16:
                        GameWorld.exitRequested = true;
                        break;
                      case 19:
                        if (arg2 == 1)
                          GameWorld.showLetterbox();
                        else
                          GameWorld.hideLetterbox();
                        break;
                      case 21:
                        {
                          Actor actor = GameWorld.findActorByKind(arg2);
                          // For a kind-1 actor, applyAction2 gets 37 when the actor is locked and
                          // 5 otherwise.
                          if ((actor != null) && (actor.kind == 1))
                          {
                            if (actor.isLocked())
                              actor.applyAction2(37);
                            else
                              actor.applyAction2(5);
                          }
                          break;
                        }
                      case 25:
                        GameWorld.setLighting(arg2);
                        break;
                      case 26:
                        GameWorld.unlockItem(arg2);
                        break;
                      case 27:
                        GameWorld.setAmbience(arg2);
                        break;
                      case 28:
                        GameWorld.setDifficulty(arg2);
                        break;
                      case 29:
                        // Applies only while the secondary actor's stats[0] is above 0. arg2 1
                        // selects behavior 2 and any other value selects 5.
                        if ((GameWorld.secondary != null) && (GameWorld.secondary.stats[0] > 0))
                        {
                          if (arg2 == 1)
                            GameWorld.secondary.setBehavior(2);
                          else
                            GameWorld.secondary.setBehavior(5);
                        }
                        break;
                      case 30:
                        GameWorld.player.setLocked(arg2 == 1);
                        break;
                      case 31:
                        GameWorld.lockItem(arg2);
                        break;
                      case 33:
                        GameWorld.giveItem(arg2);
                        break;
                      case 34:
                        // Nothing happens while GameWorld.lockInput is set.
                        if (!GameWorld.lockInput)
                        {
                          Actor actor = GameWorld.findActorById(arg2);
                          if (actor != null)
                            actor.setActive();
                        }
                        break;
                      case 35:
                        GameWorld.removeItem(arg2);
                        break;
                      case 36:
                        // 0 disables pausing and any other value enables it.
                        if (arg2 == 0)
                          GameWorld.pauseEnabled = false;
                        else
                          GameWorld.pauseEnabled = true;
                        break;
                      case 37:
                        GameWorld.autoScroll = arg2 != 0;
                        break;
                      default:
                        break;
                      }
                    }
                    else if (argCount == 3)
                    {
                      switch (arg1)
                      {
                      case 0:
                        // Sub-commands 0 and 1 place entity type 35 at (arg2, arg3) shifted left
                        // by 8 into fixed-point; for example, 10 becomes 2560. The entity is
                        // tagged with madeId so that type-3 tracks can find it, and neither
                        // sub-command runs while skipping.
                        if (!this.skipping)
                          Actor.placeEntity(35, arg2 << 8, arg3 << 8, 0, true, true, true, true, madeId(track, k));
                        break;
                      case 1:
                        if (!this.skipping)
                          Actor.placeEntity(35, arg2 << 8, arg3 << 8, -1, false, true, false, true, madeId(track, k));
                        break;
                      case 2:
                        {
                          // arg2 of 0 or less replaces the global script; a positive arg2 replaces
                          // the script of actor arg2.
                          if (arg2 <= 0)
                          {
                            // replace the global script
                            boolean wasSkipping = this.skipping;
                            boolean restoreSound = false;
                            // GameWorld.mode is read before the old script stops; sound 2 is
                            // replayed after the new script starts only when the mode was 2.
                            if (GameWorld.mode == 2)
                              restoreSound = true;
                            if (GameWorld.currentScript != null)
                            {
                              GameWorld.currentScript.stop();
                              GameWorld.currentScript = null;
                            }
                            // arg3 of 0 only stops the global script and starts nothing.
                            if (arg3 > 0)
                            {
                              GameWorld.currentScript = new ScriptPlayer();
                              int index = findScript(arg3);
                              GameWorld.currentScript.load(index, null);
                              GameWorld.currentScript.start();
                              // Carries an active skip over into the chained script.
                              GameWorld.currentScript.skipping = wasSkipping;
                              Actor.clearSnapshot();
                              if (restoreSound)
                                GameWorld.playSound(2);
                            }
                            break;
                          }
                          // replace the script attached to an actor
                          Actor actor = GameWorld.findActorById(arg2);
                          if (actor != null)
                          {
                            // A different player attached to the actor is stopped before it is
                            // reused; an actor without a script gets a fresh player.
                            if (actor.script != null)
                            {
                              if (actor.script != this)
                                actor.script.stop();
                            }
                            else
                            {
                              actor.script = new ScriptPlayer();
                            }
                            if (arg3 > 0)
                            {
                              int index = findScript(arg3);
                              // This player cannot reload itself mid-step, because the track loop
                              // is still walking the old script's offsets. The index is queued in
                              // nextScript and applied after all tracks have run.
                              if (actor.script == this)
                              {
                                this.nextScript = index;
                                break;
                              }
                              actor.script.load(index, null);
                              actor.script.start();
                              break;
                            }
                            // arg3 of 0 detaches the actor's script; a different player was
                            // already stopped above.
                            actor.script = null;
                          }
                          break;
                        }
                      case 3:
                        GameWorld.flashScreen();
                        break;
                      case 4:
                        Actor.anchorX = arg2;
                        Actor.anchorY = arg3;
                        break;
                      case 5:
                        if (!this.skipping)
                        {
                          // Example: arg2 3 and arg3 7 give (3 << 16) | 7 = 196615.
                          GameWorld.eventParam = arg2 << 16 | arg3;
                          GameWorld.fireEvent();
                        }
                        break;
                      case 6:
                        if (GameWorld.hasPlayer())
                        {
                          PlayerUnit player = GameWorld.player;
                          int slotIndex = player.findSlotIndex(arg2);
                          // slots holds three ints per slot. Sub-command 6 writes entry 1 and
                          // sub-command 7 writes entry 2 of the slot that findSlotIndex(arg2)
                          // returns.
                          player.slots[slotIndex * 3 + 1] = arg3;
                        }
                        break;
                      case 7:
                        if (GameWorld.hasPlayer())
                        {
                          PlayerUnit player = GameWorld.player;
                          int slotIndex = player.findSlotIndex(arg2);
                          player.slots[slotIndex * 3 + 2] = arg3;
                        }
                        break;
                      case 9:
                        if (!this.skipping)
                          GameWorld.startDialog(arg2);
                        break;
                      case 10:
                        // arg2 is multiplied by 1000, so 5 gives 5000; the result is stored in
                        // Actor.idleTimer and passed to setIdleTimeout.
                        GameWorld.setIdleTimeout(Actor.idleTimer = arg2 * 1000);
                        break;
                      case 11:
                        GameWorld.setOption(4, 6, arg2);
                        break;
                      case 12:
                        {
                          Actor actor = GameWorld.findActorById(arg2);
                          if (actor != null)
                          {
                            // Frees the actor's overlay effect if it has one; an actor that is not
                            // found reaches debugBreak instead.
                            if (actor.overlayEffect != null)
                            {
                              actor.overlayEffect.free();
                              actor.overlayEffect = null;
                            }
                            break;
                          }
                          GLLib.debugBreak();
                          break;
                        }
                      case 13:
                        if (GameWorld.hasPlayer())
                        {
                          // Arguments are read unsigned, so 65535 is how the data encodes -1.
                          int slot = arg2 == 65535 ? -1 : arg2;
                          GameWorld.player.setCurrentSlot(slot);
                          // When a slot is selected, the player's slot is mapped to its existing
                          // index or, failing that, to a free one; the player restarts either way.
                          if (!GameWorld.player.isNoneSlot())
                          {
                            int found = GameWorld.player.findSlot(GameWorld.player.slot);
                            if (found == -1)
                              found = GameWorld.player.findFreeSlot();
                            GameWorld.player.setSlot(GameWorld.player.slot, found);
                          }
                          GameWorld.player.restart();
                        }
                        break;
                      case 14:
                        GameWorld.setControlsVisible(arg2 == 1);
                        break;
                      case 16:
                        GameWorld.setDialogSpeaker(arg2);
                        break;
                      case 17:
                        GameWorld.setFade(arg2 == 1, arg3);
                        break;
                      case 18:
                        {
                          Actor actor = GameWorld.findActorById(arg2);
                          if ((actor != null) && (actor.kind == 12))
                          {
                            // For kind 12, arg3 chooses an edit of stats[9]: 0 clears 2 and
                            // combines 1, 1 clears 1 and combines 2, 2 clears 4, and 3 combines 4.
                            // An actor in state 2 then changes to state 1 whatever arg3 was.
                            int bits = actor.stats[9];
                            if (arg3 == 0)
                            {
                              actor.stats[9] = Actor.clearFlags(bits, 2);
                              actor.stats[9] = Actor.combineFlags(actor.stats[9], 1);
                            }
                            else if (arg3 == 1)
                            {
                              actor.stats[9] = Actor.clearFlags(bits, 1);
                              actor.stats[9] = Actor.combineFlags(actor.stats[9], 2);
                            }
                            else if (arg3 == 2)
                            {
                              actor.stats[9] = Actor.clearFlags(bits, 4);
                            }
                            else if (arg3 == 3)
                            {
                              actor.stats[9] = Actor.combineFlags(bits, 4);
                            }
                            if (actor.state == 2)
                              actor.changeState(1);
                          }
                          break;
                        }
                      case 19:
                        {
                          TrackedObject object = Actor.findById(arg2);
                          if (object != null)
                            object.value = arg3;
                          break;
                        }
                      case 20:
                        {
                          TrackedObject object = Actor.findById(arg2);
                          // The index is looked up before the null check but is used only when the
                          // object exists.
                          int index = Actor.indexOfById(arg2);
                          if (object != null)
                          {
                            object.value = -1;
                            Actor.objects[index] = null;
                          }
                          break;
                        }
                      case 21:
                        if (GameWorld.hasPlayer())
                        {
                          int slot = arg2 == 65535 ? -1 : arg2;
                          GameWorld.player.setCurrentSlot(slot);
                        }
                        break;
                      case 22:
                        {
                          Actor actor = GameWorld.findActorById(arg2);
                          if (actor != null)
                          {
                            switch (actor.kind)
                            {
                            // For kind 0, arg3 is capped at stats[4] - 1; for example, stats[4] 3
                            // and arg3 5 give 2. The actor is passed as both parent and child.
                            case 0:
                              if (arg3 >= actor.stats[4])
                                arg3 = actor.stats[4] - 1;
                              actor.attachChild(actor, arg3, 2, 0, 0, 8);
                              break;
                            default:
                              actor.attachChild(actor, arg3, 0, 0, 0, -1);
                              break;
                            }
                            break;
                          }
                          GLLib.debugBreak();
                          break;
                        }
                      case 26:
                        GameWorld.setTile(arg2, arg3);
                        break;
                      case 29:
                        // Shifted into the same fixed-point scale that placement uses.
                        GameWorld.panCamera(arg2 << 8, arg3 << 8);
                        break;
                      case 30:
                        GameWorld.setSpawn(arg2, arg3);
                        break;
                      case 31:
                        GameWorld.setCounter(arg2, arg3);
                        break;
                      case 32:
                        {
                          Actor actor = GameWorld.findActorById(arg2);
                          if ((actor != null) && (actor.kind == 24))
                          {
                            // For kind 24, arg3 0 sets stats[11] to 0 and any other value sets it
                            // to -1; stats[8] and stats[6] are reset either way.
                            if (arg3 == 0)
                              actor.stats[11] = 0;
                            else
                              actor.stats[11] = -1;
                            actor.stats[8] = 0;
                            actor.stats[6] = 0;
                          }
                          break;
                        }
                      default:
                        break;
                      }
                    }
                    // After a global-script switch the tick returns at once, because this player
                    // may itself have just been stopped. The remaining commands, the offset update
                    // and the finish check are skipped, even when arg3 started nothing.
                    if ((arg1 == 2) && (arg2 <= 0) && (argCount == 3)) {
                      return;
                    }
                  }
                  continue;
                }

                // pos skips this many bytes below, whether or not the command runs.
                int length = GameWorld.commandLength(command);
                // These commands run on the keyframe's own step. Command 110 also runs on earlier
                // steps while a prompt is pending: its keyframe offset does not advance before its
                // step, so the keyframe is decoded again on each step.
                if (((this.pendingTarget >= 0) && (command == 110)) || (currentStep == frameStep))
                {
                  switch (command)
                  {
                  case 100:
                    {
                      // Three signed 16-bit values: actor id, event and event value.
                      short actorId = (short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                      short event = (short)((track[pos + 2] & 0xFF) + ((track[pos + 3] & 0xFF) << 8));
                      short value = (short)((track[pos + 4] & 0xFF) + ((track[pos + 5] & 0xFF) << 8));
                      Actor actor = GameWorld.findActorById(actorId);
                      if (actor != null)
                        applyEvent(actor, event, value);
                      break;
                    }
                  case 102:
                    {
                      short actorId = (short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                      // The three effect arguments start at pos + 3; the byte at pos + 2 is not
                      // read.
                      short first = (short)((track[pos + 3] & 0xFF) + ((track[pos + 4] & 0xFF) << 8));
                      short second = (short)((track[pos + 5] & 0xFF) + ((track[pos + 6] & 0xFF) << 8));
                      short third = (short)((track[pos + 7] & 0xFF) + ((track[pos + 8] & 0xFF) << 8));
                      Actor actor = GameWorld.findActorById(actorId);
                      // Without an actor, the global overlay is freed and Effect is reset, and a
                      // new overlay is built only when not skipping. With an actor, that actor's
                      // own overlay is replaced.
                      GameWorld.setFlag(16, true);
                      if (actor == null)
                      {
                        if (GameWorld.overlayEffect != null)
                        {
                          GameWorld.overlayEffect.free();
                          Effect.reset();
                          GameWorld.overlayEffect = null;
                        }
                        if (!this.skipping)
                        {
                          GameWorld.overlayEffect = new Effect();
                          GameWorld.overlayEffect.setup(GameWorld.frameSets[3], first, second, third);
                        }
                        break;
                      }
                      if (actor.overlayEffect != null)
                      {
                        actor.overlayEffect.free();
                        actor.overlayEffect = null;
                      }
                      actor.overlayEffect = new Effect();
                      actor.overlayEffect.setup(GameWorld.frameSets[3], first, second, third);
                      break;
                    }
                  case 106:
                    {
                      short mode = (short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                      short messageId = (short)((track[pos + 2] & 0xFF) + ((track[pos + 3] & 0xFF) << 8));
                      // Mode 1 shows the message with timer -1; any other mode hides the message.
                      if (mode == 1)
                      {
                        GameWorld.showMessage(messageId);
                        GameWorld.setMessageTimer(-1);
                        break;
                      }
                      GameWorld.hideMessage();
                      break;
                    }
                  case 108:
                    {
                      short actorId = (short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                      short value = (short)((track[pos + 2] & 0xFF) + ((track[pos + 3] & 0xFF) << 8));
                      Actor actor = GameWorld.findActorById(actorId);
                      if (actor != null)
                        GameWorld.bindActor(actor, value);
                      break;
                    }
                  case 109:
                    // Example: argument 5 sets pendingTarget to 5 and inputMask to 32, which the
                    // chain below widens to 16416. Arguments 10 to 13 give masks 1024 to 8192,
                    // which are kept as they are. The indicator id is pendingTarget + 111.
                    this.inputMask = 1 << (this.pendingTarget = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8));
                    if (GameWorld.player.attachIndicator(this.pendingTarget + 111, GameWorld.player.posX, GameWorld.player.posY))
                    {
                      GameWorld.player.syncLinkedFlags();
                      GameWorld.player.child.screenX = 427;
                      GameWorld.player.child.screenY = 240;
                      GameWorld.player.child.applyScreenOffsets();
                    }
                    // Every new prompt starts unanswered.
                    this.blocked = false;
                    if (this.inputMask == 1024)
                      this.inputMask = 1024;
                    else if (this.inputMask == 2048)
                      this.inputMask = 2048;
                    else if (this.inputMask == 4096)
                      this.inputMask = 4096;
                    else if (this.inputMask == 8192)
                      this.inputMask = 8192;
                    else if (this.inputMask == 32)
                      this.inputMask = 16416;
                    break;
                  case 110:
                    {
                      // Two script ids: the one started after a correct press and the one started
                      // otherwise.
                      int successScript = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                      int failScript = (track[pos + 2] & 0xFF) + ((track[pos + 3] & 0xFF) << 8);
                      // While the prompt is unanswered, the indicator is attached again on each
                      // step and its child is placed at screen position 427, 240.
                      if ((!this.blocked) && (this.pendingTarget >= 0))
                      {
                        if (GameWorld.player.attachIndicator(this.pendingTarget + 111, GameWorld.player.posX, GameWorld.player.posY))
                          GameWorld.player.syncLinkedFlags();
                        GameWorld.player.child.screenX = 427;
                        GameWorld.player.child.screenY = 240;
                        GameWorld.player.child.applyScreenOffsets();
                      }
                      // Presses are read only before the keyframe's step, and only while the
                      // prompt is unanswered. The expected mask is tested first, so a press
                      // matching both masks counts as correct; any other press in 32426 sets
                      // pendingTarget to 10, which ends the checks.
                      if ((currentStep < frameStep) && (this.pendingTarget < 10) && (!this.blocked))
                      {
                        if (GameWorld.isPressed(this.inputMask))
                        {
                          this.blocked = true;
                          this.pendingTarget = -1;
                          GameWorld.player.clearLinkedFlags();
                        }
                        else if (GameWorld.isPressed(32426))
                        {
                          this.blocked = false;
                          this.pendingTarget = 10;
                          GameWorld.player.clearLinkedFlags();
                        }
                      }
                      // At its step the prompt picks the success script if the expected button was
                      // pressed and the fail script otherwise; ids outside 1 to 59999 start
                      // nothing.
                      if (currentStep == frameStep)
                      {
                        GameWorld.player.clearLinkedFlags();
                        if (this.blocked)
                        {
                          if ((successScript > 0) && (successScript < 60000))
                          {
                            if (GameWorld.currentScript != null)
                            {
                              GameWorld.currentScript.stop();
                              GameWorld.currentScript = null;
                            }
                            this.pendingTarget = -1;
                            GameWorld.currentScript = new ScriptPlayer();
                            int index = findScript(successScript);
                            GameWorld.currentScript.load(index, null);
                            GameWorld.currentScript.start();
                            Actor.cooldown2 = 0;
                          }
                          break;
                        }
                        if ((failScript > 0) && (failScript < 60000))
                        {
                          if (GameWorld.currentScript != null)
                          {
                            GameWorld.currentScript.stop();
                            GameWorld.currentScript = null;
                          }
                          this.pendingTarget = -1;
                          GameWorld.currentScript = new ScriptPlayer();
                          int index = findScript(failScript);
                          GameWorld.currentScript.load(index, null);
                          GameWorld.currentScript.start();
                          Actor.cooldown2 = 0;
                        }
                      }
                      break;
                    }
                  case 111:
                    GameWorld.findActorById((short)((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8)));
                    break;
                  case 112:
                    // choiceActive halts stepping until tick sees the confirm press.
                    this.choiceA = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                    this.choiceB = (track[pos + 2] & 0xFF) + ((track[pos + 3] & 0xFF) << 8);
                    this.choiceActive = true;
                    break;
                  case 114:
                    // The event id is the argument plus 14; for example, 3 fires event 17.
                    if (!this.skipping)
                      GameWorld.triggerEvent((track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8) + 14);
                    break;
                  case 115:
                    {
                      int first = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                      int second = (track[pos + 2] & 0xFF) + ((track[pos + 3] & 0xFF) << 8);
                      int third = (track[pos + 4] & 0xFF) + ((track[pos + 5] & 0xFF) << 8);
                      // The second and third values are passed to showPopup in swapped order.
                      GameWorld.showPopup(first, third, second);
                      break;
                    }
                  case 116:
                    {
                      int trackId = (track[pos] & 0xFF) + ((track[pos + 1] & 0xFF) << 8);
                      GameWorld.resetAudio();
                      // Records the track that was started; command 117 records -1 instead.
                      GameWorld.playTrack(trackId, 1);
                      GameWorld.setTrack(trackId);
                      break;
                    }
                  case 117:
                    GameWorld.resetAudio();
                    GameWorld.setTrack(-1);
                    break;
                  default:
                    break;
                  }
                }
                pos += length;
                // A prompt's own step ends the tick. Later tracks, this track's offset update and
                // the finish check are all skipped for this step.
                if ((command == 110) && (currentStep == frameStep)) {
                  return;
                }
              }

              // The offset moves past the keyframe once the step reaches its step number. Until
              // then the same keyframe is decoded again on each step, which is how position
              // commands interpolate over several steps.
              if (frameStep == currentStep)
                this.offsets[k] = pos;
              else if (frameStep < currentStep)
                this.offsets[k] = pos;
              // Any track with data left keeps the script running.
              if (this.offsets[k] < track.length - 2)
                finished = false;

              // move the camera or the track's actor towards the next key position
              if (keyStep >= 0)
              {
                // Each step covers 1/(keyStep - currentStep + 1) of the remaining distance, so the
                // move lands exactly on keyStep. Example: camX 40 toward 100 from step 2 to
                // keyStep 5 goes 55, 70, 85, 100. The camera also adds the shake offset and is
                // clamped to the world limits.
                if (trackType == 1)
                {
                  int x = GameWorld.camX + (destX - GameWorld.camX) / (keyStep - currentStep + 1);
                  int y = GameWorld.camY + (destY - GameWorld.camY) / (keyStep - currentStep + 1);
                  GameWorld.setCamera(GameWorld.clamp(x + GameWorld.shakeX, GameWorld.minX, GameWorld.maxX), GameWorld.clamp(y + GameWorld.shakeY, GameWorld.minY, GameWorld.maxY));
                }
                else if (target != null)
                {
                  // Actor positions carry 8 fractional bits: the destination is compared with posX
                  // >> 8, and the pixel delta is shifted back before it is added.
                  int dx = (destX - (target.posX >> 8)) / (keyStep - currentStep + 1);
                  int dy = (destY - (target.posY >> 8)) / (keyStep - currentStep + 1);
                  target.posX += (dx << 8);
                  target.posY += (dy << 8);
                }
              }
            }
          }
          // Every track is exhausted; stop may restart the script if a loop was requested.
          if (finished) {
            stop();
          }
          // Applies a queued self-replacement as an ownerless run of the new script.
          if (this.nextScript != -1)
          {
            stop();
            load(this.nextScript, null);
            start();
          }
        }
      }
    }
  }

  public final void start()
  {
    // The script runs from step 0; frameCounter keeps the value load gave it.
    this.skipping = false;
    this.step = 0;
  }

  public final void stop()
  {
    // Disarms skipping and marks the run stopped with -2, which isFinished reports.
    this.armed = false;
    this.skipping = false;
    this.step = -2;
    // Only the global script clears selectedActor and, when the player isDone, the player's
    // scriptTarget.
    if (GameWorld.currentScript == this)
    {
      GameWorld.selectedActor = null;
      if ((GameWorld.player != null) && (GameWorld.player.isDone())) {
        GameWorld.player.scriptTarget = null;
      }
    }
    // Cleanup after a type-1 track: sound 6 if the player is holding, otherwise sound 1 unless
    // mode is 10; then the slots are restored from slotFlags.
    if (this.needsReset)
    {
      if ((GameWorld.player != null) && (GameWorld.player.isHolding()))
        GameWorld.playSound(6);
      else if (GameWorld.mode != 10) {
        GameWorld.playSound(1);
      }
      GameWorld.restoreSlots(GameWorld.slotFlags);
    }
    // A loop restarts with the same owner and sets step to 0 directly. load has reset frameCounter
    // to 62, so the next tick processes step 0 again.
    if (this.loopRequested)
    {
      this.armed = false;
      load(this.scriptIndex, this.owner);
      this.step = 0;
    }
    else
    {
      // Otherwise offsets and owner are released but scriptIndex is kept, so isFinished stays true
      // through step -2.
      this.offsets = null;
      this.owner = null;
    }
  }

  public final boolean isRunning()
  {
    return (this.scriptIndex >= 0) && (this.step >= 0);
  }

  public final boolean isFinished()
  {
    // True before any load and after stop. It is false for a script that is loaded but not yet
    // started (step -1), which isRunning also reports as false.
    return (this.scriptIndex < 0) || (this.step == -2);
  }

  /**
   * A running script blocks the player's logic while a camera track holds GameWorld.waitFlag.
   */
  public final boolean isBlocking()
  {
    return isRunning() && GameWorld.waitFlag;
  }
}
