/*
 * Turns touch input into the key presses and releases that GameWorld expects, so key-driven menus
 * can be worked by touch. One shared instance comes from getInstance, and each call to update
 * counts as one frame for its delays. Update fires delayed and pending key events, and it rebuilds
 * the touch layout from sprite geometry when the screen id or the sub-state from getMenuState
 * changes; then it lets the current screen route the touch. The layout has two parts: the fixed
 * buttons table, fourteen rows each bound to a key code and handled by handleButtonTouch, and the
 * hitRects list, handled by handleListTouch, which also writes per-screen selection fields of
 * GameWorld. On screen 18, a direction pad turns the angle of the touch around (100, 380) into a
 * key from sectorTable.
 */
package com.solsatra.android.GAND.GloftSPHO;

public final class TouchMenuController {
  /**
   * Shared GameWorld set by the constructor; its pressButton and releaseButton calls are how
   * touches become key events here.
   */
  private static GameWorld game;
  private static TouchMenuController instance;
  /**
   * Set when a tab or page is picked on screen 31; while it is set, getMenuState reports 10 there
   * instead of 0, and the screen-31 rebuild for state 10 clears it again.
   */
  static boolean selectionChanged = false;
  /**
   * Set when a screen-31 option rect is touched while scrollEnabled holds, and cleared when a tab
   * or page is touched.
   */
  static boolean scrollMode = false;
  /**
   * Decides whether touching a screen-31 option selects it; each screen-31 state-0 rebuild
   * recomputes it from canUse or isAvailable for tabs 0 to 2, and sub-state 3 forces it true.
   */
  static boolean scrollEnabled = true;

  // Each row: x, y, width, height, key code, state (0 hidden, 1 shown, 2 pressed), type, delay frames
  private static int[][] buttons = new int[][] {
      { -1, -1, -1, -1, 48, 0, 0, 0 },
      { -1, -1, -1, -1, 49, 0, 0, 0 },
      { -1, -1, -1, -1, 50, 0, 0, 0 },
      { -1, -1, -1, -1, 51, 0, 0, 0 },
      { -1, -1, -1, -1, 52, 0, 0, 0 },
      { -1, -1, -1, -1, 53, 0, 0, 0 },
      { -1, -1, -1, -1, 54, 0, 0, 0 },
      { -1, -1, -1, -1, 55, 0, 0, 0 },
      { -1, -1, -1, -1, 56, 0, 0, 0 },
      { -1, -1, -1, -1, 57, 0, 0, 0 },
      { -1, -1, -1, -1, 35, 0, 0, 0 },
      { -1, -1, -1, -1, 42, 0, 0, 0 },
      { -1, -1, -1, -1, -6, 0, 0, 0 },
      { -1, -1, -1, -1, -7, 0, 0, 0 } };

  /**
   * Set when a fresh contact (touchState 0) lands on a different hit rect from the previous fresh
   * contact; this class never clears it.
   */
  public static boolean indexChanged = false;
  /**
   * Index of the hit rect under the last touchState-0 contact, compared with the next one to raise
   * indexChanged.
   */
  private static int lastIndex = 0;

  // Key codes for the direction sectors around the pad centre (100, 380), three per quadrant
  private static int[] sectorTable = { 54, 57, 56, 56, 55, 52, 52, 49, 50, 50, 51, 54 };

  /**
   * Enables the sector handling at the end of update; the screen-18 state-0 rebuild clears it
   * first and sets it again only after its entry list is sorted.
   */
  public static boolean listReady = false;

  /**
   * Key code of the sector from the last end-of-update pass, -1 when none; -9999 is the dead zone
   * around the pad centre.
   */
  private static int currentSector = -1;

  /**
   * Key code last pressed by the end-of-update sector logic; it is released when the sector
   * changes or the pad entry stops being pressed.
   */
  private static int previousSector = -1;

  /**
   * Must be 0 for the end-of-update sector logic to run; only the screen-18 state-0 rebuild sets
   * it.
   */
  private static int listMode = -1;

  /**
   * Key code last pressed by the screen-18 pad loop, starting at -1; it is released before a
   * different sector is pressed and when the pointer lifts.
   */
  private static int lastButton = -1;

  /**
   * Number of valid five-int records in hitRects; records past it are stale and ignored, and adds
   * beyond 35 are dropped.
   */
  private int itemCount;

  /**
   * Index of the hit rect under the latest contact; a lift presses a key only when it lands on
   * this same index, and resetHitRects sets it to -1.
   */
  private int hoverIndex;

  /**
   * Screen id and menu sub-state seen on the previous update; a difference in either marks the
   * layout dirty.
   */
  private int lastState = -1;

  private int lastSubState = -1;

  private int lastOption = -1;

  /**
   * True on an update that rebuilt the layout; most screen cases run their layout code only then.
   */
  private boolean dirty = true;

  /**
   * One flag per buttons row. A set flag makes the next update release that row's key code and
   * clear touchState, so a tap becomes a press followed by a release one update later.
   */
  private boolean[] pendingRelease = new boolean[14];

  /**
   * Delayed press: while delayActive holds, update counts delayFrames down. Once it drops below
   * zero, update presses the key of buttons row delayIndex (action 1) or key 0 (action 2) and then
   * applies delayFlags.
   */
  private boolean delayActive = false;

  private int delayFrames = -1;

  private int delayAction = 0;

  /**
   * resetTouch sets it to -1 and each update that does not rebuild lowers it by one; the
   * per-screen touch handling runs only while it is negative.
   */
  private int cooldown = 0;

  private int delayIndex = -1;

  private int delayState = -1;

  /**
   * Bit 1 calls resetTouch, bit 2 writes delayState into the row's state field, and bit 4 marks
   * the key for release on the next update; 7 applies all three.
   */
  private int delayFlags = 0;

  // Up to 35 rectangles of x, y, width, height, key code
  private int[] hitRects = new int[175];

  private int touchCount = 0;

  /**
   * Set on each screen-7 rebuild, so that a later screen-7 update clears either the buttons or the
   * hit rects once, depending on which branch runs.
   */
  private boolean needsReset = false;

  // Up to 33 entries of id, x, y, width, height, flags
  private int[] listEntries = new int[198];

  /**
   * Number of six-int records in listEntries, capped at 33 and reset to 0 on every rebuild.
   */
  private int listCount = 0;

  /**
   * touchState handled by the previous screen-18 list pass; its start value -9999 lets the
   * no-touch branch clear the pressed bits once after a touch ends, not on every update.
   */
  private int lastPressState = -9999;

  /**
   * Last touch point read by the sector logic at the end of update; both the screen-18 list
   * handling and computeSector write it.
   */
  private int lastTouchX = -9999;

  private int lastTouchY = -9999;

  /**
   * Id of the list entry that a lift hit during this update, -1 when none.
   */
  private int pressedEntry = -1;

  /**
   * Requested visibility of the left and right panel buttons (rows 12 and 13), which drawPanels
   * applies.
   */
  private boolean leftPanelVisible = false;

  private boolean rightPanelVisible = false;

  private boolean pendingFlag = false;

  /**
   * Touch phase read by the handlers: -1 is none, 0 and 2 count as the finger being down, and 1 as
   * a lift; resetTouch and pending releases set it back to -1.
   */
  int touchState = -1;

  /**
   * Touch coordinates tested against button and hit-rect bounds; -9999 when there is no touch.
   */
  int touchX;

  int touchY;

  /**
   * Private, so instances come only through getInstance; the -9999 coordinates put the idle touch
   * far off screen.
   */
  private TouchMenuController(GameWorld world) {
    game = world;
    this.touchX = -9999;
    this.touchY = -9999;
  }

  /**
   * Builds the rectangle of an element of layout 34 from frame 0 of its animation, centred on the
   * sprite's stored position, and returns what GameWorld.isRectVisible reports for it. The extra
   * 20 pixels widen only the right and bottom edges, because the corner is computed before
   * padding: centre 100 and width 40 give x 80 and width 60, covering 80 to 140.
   */
  private static boolean isSlotVisible(int element) {
    int[] rect = new int[4];
    // Sprite record fields used here: 2 and 3 are the centre, 5 the frame-set index, and 7 the
    // animation whose frame 0 gives the size.
    short[] sprite = GameWorld.spriteData[34][element];

    int frameSet = sprite[5];
    int anim = sprite[7];
    int centerX = sprite[2];
    int centerY = sprite[3];

    ActorState frames = GameWorld.frameSets[frameSet];
    int frame = frames.getFrameIndex(anim, 0);
    int width = frames.getWidth(frame);
    int height = frames.getHeight(frame);

    rect[0] = (centerX - width / 2);
    rect[1] = (centerY - height / 2);
    rect[2] = (width + 20);
    rect[3] = (height + 20);

    return (GameWorld.isRectVisible(rect[0], rect[1], rect[2], rect[3]));
  }

  /**
   * Creates the single instance lazily; later calls keep the first GameWorld and ignore their
   * argument.
   */
  public static TouchMenuController getInstance(GameWorld world) {
    if (instance == null) {
      instance = new TouchMenuController(world);
    }
    return instance;
  }

  /**
   * Appends a hit rect centred on the sprite, with the given key code. Unlike the other builders,
   * it takes the frame straight from sprite field 6 rather than from frame 0 of animation field 7.
   */
  private void addHitRect(int layout, int element, int keyCode) {
    short[] sprite = GameWorld.spriteData[layout][element];

    int frameSet = sprite[5];
    int centerX = sprite[2];
    int centerY = sprite[3];
    int frame = sprite[6];
    ActorState frames = GameWorld.frameSets[frameSet];

    int width = frames.getWidth(frame);
    int height = frames.getHeight(frame);

    // At 35 records (175 ints) the rect is dropped, so a touch there never matches that index.
    if (itemCount < 35)
    {
      hitRects[(itemCount * 5)] = (centerX - width / 2);
      hitRects[(itemCount * 5 + 1)] = (centerY - height / 2);
      hitRects[(itemCount * 5 + 2)] = width;
      hitRects[(itemCount * 5 + 3)] = height;
      hitRects[(itemCount * 5 + 4)] = keyCode;

      itemCount += 1;
    }
  }

  /**
   * Shows a buttons row as type 1, which fires its key when the touch lifts inside it.
   */
  private static void setButton(int row, int x, int y, int width, int height)
  {
    setButtonWithType(row, x, y, width, height, 1);
  }

  /**
   * Places and shows a row (state 1); the key code in field 4 and the delay in field 7 stay as
   * they are.
   */
  private static void setButtonWithType(int row, int x, int y, int width, int height, int type)
  {
    buttons[row][0] = x;
    buttons[row][1] = y;
    buttons[row][2] = width;
    buttons[row][3] = height;
    buttons[row][5] = 1;
    buttons[row][6] = type;
  }

  /**
   * Like addSpriteHitRect, but it grows the size by padX and padY around the centre and then
   * shifts by dx and dy. Example: centre 200, width 60 and padX 40 give width 100 and left 150,
   * and dx 20 then moves it to 170.
   */
  private void addHitRectOffset(int layout, int element, int keyCode, int dx, int dy, int padX, int padY)
  {
    short[] sprite = GameWorld.spriteData[layout][element];

    int frameSet = sprite[5];
    int anim = sprite[7];
    int centerX = sprite[2];
    int centerY = sprite[3];

    ActorState frames = GameWorld.frameSets[frameSet];
    int frame = frames.getFrameIndex(anim, 0);
    int width = frames.getWidth(frame) + padX;
    int height = frames.getHeight(frame) + padY;

    if (itemCount < 35)
    {
      hitRects[(itemCount * 5)] = (centerX - width / 2 + dx);
      hitRects[(itemCount * 5 + 1)] = (centerY - height / 2 + dy);
      hitRects[(itemCount * 5 + 2)] = width;
      hitRects[(itemCount * 5 + 3)] = height;
      hitRects[(itemCount * 5 + 4)] = keyCode;

      itemCount += 1;
    }
  }

  private void setPanelVisibility(boolean leftVisible, boolean rightVisible)
  {
    leftPanelVisible = leftVisible;
    rightPanelVisible = rightVisible;
  }

  /**
   * Sizes a buttons row from frame 0 of a sprite's animation, centred on its position, and shows
   * it with the given type.
   */
  private static void setButtonFromSprite(int row, int layout, int element, int type)
  {
    int[] rect = new int[4];
    short[] sprite = GameWorld.spriteData[layout][element];

    int frameSet = sprite[5];
    int anim = sprite[7];
    int centerX = sprite[2];
    int centerY = sprite[3];

    ActorState frames = GameWorld.frameSets[frameSet];
    // Frame sets whose kind is 20 take their sizes from frame set 20 instead of their own.
    if (GameWorld.frameSetKinds[frameSet] == 20)
    {
      frames = GameWorld.frameSets[20];
    }
    int frame = frames.getFrameIndex(anim, 0);
    int width = frames.getWidth(frame);
    int height = frames.getHeight(frame);

    rect[0] = (centerX - width / 2);
    rect[1] = (centerY - height / 2);
    rect[2] = width;
    rect[3] = height;

    setButtonWithType(row, rect[0], rect[1], rect[2], rect[3], type);
  }

  /**
   * Strict bounds, so a point on any edge is outside. Example: left 10 and width 20 accept x from
   * 11 to 29.
   */
  private static boolean pointInRect(int x, int y, int left, int top, int width, int height)
  {
    return (x > left) && (y > top) && (x < left + width) && (y < top + height);
  }

  /**
   * Appends a rect with explicit bounds and key 53. Callers use the 5-pixel rect at (-10, -10) as
   * a placeholder: it holds a hit index that no on-screen touch can match, so the indexes of later
   * rects stay fixed.
   */
  private void addHitRectRaw(int x, int y, int width, int height)
  {
    if (itemCount < 35)
    {
      hitRects[(itemCount * 5)] = x;
      hitRects[(itemCount * 5 + 1)] = y;
      hitRects[(itemCount * 5 + 2)] = width;
      hitRects[(itemCount * 5 + 3)] = height;
      hitRects[(itemCount * 5 + 4)] = 53;

      itemCount += 1;
    }
  }

  /**
   * Derives a small sub-state code from screenId and GameWorld flags; update rebuilds the layout
   * when the code changes, and each screen case branches on it. The codes mean different things on
   * each screen. Unlisted combinations keep the default 2, and screens not handled below get -1.
   * Screen 22 without a dialog calls GameWorld.updateFlags, so calling this can change flags
   * there.
   */
  private static int getMenuState()
  {
    int state = 2;

    if (GameWorld.screenId == 18) {
      if (GameWorld.selectedUnit == null)
      {
        // With no unit selected, the code is 3 while the timer runs, units wait, or the player is
        // in state 116; otherwise it is 1 in secondary mode and 0 outside it. A selected unit
        // keeps 2.
        state = ((GameWorld.timer <= 0) && (GameWorld.waitCount == 0) && (GameWorld.selectedUnit == null) && (GameWorld.player.state != 116))
            ? (GameWorld.secondaryMode ? 1 : 0) : 3;
      }
    }
    else if (GameWorld.screenId == 7)
    {
      state = (GameWorld.dialogActive ? 0 : 1);
    }
    else if (GameWorld.screenId == 3)
    {
      state = (GameWorld.dialogActive ? 0 : 1);
    }
    else if (GameWorld.screenId == 13)
    {
      state = (GameWorld.dialogActive ? 0 : 1);
    }
    else if (GameWorld.screenId == 8) {
      if ((GameWorld.selectedUnit != null) && (!GameWorld.closedFlag))
      {
        state = 4;
      }
      else if (GameWorld.listScrollX % 240 != 0)
      {
        // Mid-scroll between list pages: listScrollX 120 gives 5, while 0 or 480 go on to the
        // later checks.
        state = 5;
      }
      else if (GameWorld.scrollSpeed != 0)
      {
        state = 6;
      }
      else if ((GameWorld.isSpecialMode()) && (GameWorld.subState == 0))
      {
        state = 2;
      }
      else
      {
        state = (GameWorld.dialogActive ? 0 : 1);
      }
    }
    else {
      // Screen 31 returns early for each sub-mode it recognises; only phases other than 0, 1 and 2
      // fall through to the shared code below, which ends at -1.
      if (GameWorld.screenId == 31) {
        // still scrolling between tabs
        if ((GameWorld.scrollPos % 202 != 0) && (((GameWorld.scrollX - 34) % 202 != 0) || (GameWorld.tabIndex != 4))) {
          // Example: scrollPos 101 returns 5 unless the tab is 4 and scrollX is 236, since (236 -
          // 34) % 202 is 0.
          return 5;
        }
        if ((GameWorld.isSpecialMode()) && (GameWorld.subState == 4) && (GameWorld.subSubState == 2) && (!GameWorld.dialogActive)) {
          return 11;
        }
        if ((GameWorld.isSpecialMode()) && (GameWorld.subState == 2) && (GameWorld.subSubState == 0)) {
          return 3;
        }
        if ((GameWorld.isSpecialMode()) && (GameWorld.subState == 3) && (GameWorld.subSubState == 2) && (GameWorld.selectedUnit != null) && (GameWorld.selectedUnit.active)) {
          return 4;
        }
        if ((GameWorld.isSpecialMode()) && (GameWorld.subState == 1) && (GameWorld.subSubState == 0)) {
          return 6;
        }
        if ((GameWorld.isSpecialMode()) && (GameWorld.subState == 3) && (GameWorld.subSubState == 0)) {
          return 8;
        }
        if ((GameWorld.isSpecialMode()) && (GameWorld.subState == 2) && (GameWorld.subSubState == 2)) {
          return 7;
        }
        // In phases 0 and 1 a dialog keeps the default 2; without one the code is 10 while a tab
        // or page change is pending and 0 once it is handled.
        if ((GameWorld.phase == 0) || (GameWorld.phase == 1)) {
          if (!GameWorld.dialogActive) {
            state = (selectionChanged ? 10 : 0);
          }
          return state;
        }
        if (GameWorld.phase == 2) {
          return (GameWorld.dialogActive ? 9 : 1);
        }
      }
      // Screen 9: 0 without a dialog, and 1 with one unless actionCode is 97, which keeps 2.
      if (GameWorld.screenId == 9)
      {
        if (!GameWorld.dialogActive) {
          state = 0;
        } else if (GameWorld.actionCode != 97) {
          state = 1;
        }
      } else {
        if (GameWorld.screenId == 22) {
          // Screen 22 checks in this order, so a selected unit or a request still awaiting its
          // reply wins over the special-mode codes.
          if ((GameWorld.selectedUnit != null) || ((GameWorld.awaitingReply) && (!GameWorld.replyReceived)))
          {
            return 8;
          }
          if ((GameWorld.isSpecialMode()) && (GameWorld.subState == 0) && (GameWorld.selectedUnit == null) && (GameWorld.pageSetIndex == 31))
          {
            return 7;
          }
          if ((GameWorld.isSpecialMode()) && (GameWorld.subState == 0))
          {
            return 3;
          }
          if ((GameWorld.isSpecialMode()) && (GameWorld.subState == 1))
          {
            return 4;
          }
          if (!GameWorld.dialogActive)
          {
            // Refreshes offerAvailable before reading it; without an offer the code is 5,
            // otherwise the default 2.
            GameWorld.updateFlags();
            if (!GameWorld.offerAvailable) {
              state = 5;
            }
            return state;
          }
          if ((GameWorld.actionCode == 546) || (GameWorld.actionCode == 550) || (GameWorld.actionCode == 552))
          {
            return 1;
          }
          if (GameWorld.actionCode == 575)
          {
            return 6;
          }
        }
        // Reached for screen 22 with a dialog whose actionCode is not listed, and for each screen
        // not handled above.
        state = -1;
      }
    }
    return state;
  }

  static int[] makePair(int first, int second)
  {
    return new int[] { first, second };
  }

  /**
   * Appends a rect matching frame 0 of the sprite's animation, centred on its position, with key
   * 53; most menu items are built this way.
   */
  private void addSpriteHitRect(int layout, int element) {
    short[] sprite = GameWorld.spriteData[layout][element];
    int frameSet = sprite[5];
    int anim = sprite[7];
    int centerX = sprite[2];
    int centerY = sprite[3];

    ActorState frames = GameWorld.frameSets[frameSet];
    int frame = frames.getFrameIndex(anim, 0);
    int width = frames.getWidth(frame);
    int height = frames.getHeight(frame);

    if (itemCount < 35)
    {
      hitRects[(itemCount * 5)] = (centerX - width / 2);
      hitRects[(itemCount * 5 + 1)] = (centerY - height / 2);
      hitRects[(itemCount * 5 + 2)] = width;
      hitRects[(itemCount * 5 + 3)] = height;
      hitRects[(itemCount * 5 + 4)] = 53;

      itemCount += 1;
    }
  }

  /**
   * Maps a point to the direction key around the pad centre (100, 380) and stores the point in
   * lastTouchX and lastTouchY for the end of update. It returns -9999 when both folded offsets are
   * below 30; otherwise it returns sectorTable[base], [base + 1] or [base + 2], chosen by the
   * slope rise/run. Example: (200, 400) gives dx 100 and dy 20, so base 0; the ratio (20 << 16) /
   * 100 = 13107 is at most 37837, so the result is sectorTable[0], key 54.
   */
  private int computeSector(int x, int y) {
    int result;
    int base;
    int run;
    int rise;

    lastTouchY = y;
    lastTouchX = x;
    int dy = lastTouchY - 380;
    int dx = lastTouchX - 100;

    // Each branch rotates the offset into one quadrant: base 0 is right-below, 3 left-below, 6
    // left-above and 9 right-above. run and rise are swapped so that base + 0 borders the axis where
    // the quadrant starts going clockwise on screen, and base + 2 borders the axis where it ends.
    // Table entries 2/3, 5/6, 8/9 and 11/0 therefore straddle an axis and share a key code, so the
    // axis directions cover 60 degrees and the diagonals 30.
    if ((dx < 0) && (dy < 0))
    {
      base = 6;
      run = -dx;
      rise = -dy;
    }
    else if (dx < 0)
    {
      base = 3;
      rise = -dx;
      run = dy;
    }
    else if (dy < 0)
    {
      base = 9;
      run = -dy;
      rise = dx;
    }
    else
    {
      base = 0;
      run = dx;
      rise = dy;
    }

    if ((run < 30) && (rise < 30))
    {
      // too close to the centre
      result = -9999;
    } else if (run != 0) {
      // slope in 16.16 fixed point picks one of three sectors
      int ratio = (rise << 16) / run;
      // 37837 / 65536 is about 0.577 and 113511 / 65536 about 1.732, so the splits fall at 30 and
      // 60 degrees from the run axis. Example: rise 100 and run 100 give 65536, the middle sector.
      if (ratio <= 37837)
      {
        result = sectorTable[base];
      }
      else if (ratio <= 113511)
      {
        result = sectorTable[(base + 1)];
      }
      else
      {
        result = sectorTable[(base + 2)];
      }
    }
    else
    {
      // run is 0 only when the touch lies exactly on the quadrant's ending axis, so it takes base +
      // 2. Example: dx 0, dy 50 gives sectorTable[2].
      result = sectorTable[(base + 2)];
    }
    return result;
  }

  /**
   * Same centred-rectangle test as isSlotVisible, but for element 7 of layout 6 and without
   * padding; callers copy the result into GameWorld.overlayTouched.
   */
  private static boolean isOverlayHit()
  {
    int[] rect = new int[4];
    short[] sprite = GameWorld.spriteData[6][7];

    int frameSet = sprite[5];
    int anim = sprite[7];
    int centerX = sprite[2];
    int centerY = sprite[3];

    ActorState frames = GameWorld.frameSets[frameSet];
    int frame = frames.getFrameIndex(anim, 0);
    int width = frames.getWidth(frame);
    int height = frames.getHeight(frame);

    rect[0] = (centerX - width / 2);
    rect[1] = (centerY - height / 2);
    rect[2] = width;
    rect[3] = height;

    return (GameWorld.isRectVisible(rect[0], rect[1], rect[2], rect[3]));
  }

  /**
   * Tests the touch against each shown buttons row, with bounds that include all four edges. Type
   * 0 holds its key while the finger is on it: it presses on entering and releases on a lift
   * inside or on sliding out. Type 1 fires on a lift inside, and type 2 while a moving contact
   * (state 2) is inside. Both then mark the key for release on the next update, or defer the press
   * when the row has delay frames.
   */
  private void handleButtonTouch() {
    // The coordinates are copied once, so a resetTouch inside the loop does not move them.
    // touchState is read live, though, so rows after a consumed touch see -1 and at most release a
    // held key or clear their pressed state.
    int tx = touchX;
    int ty = touchY;

    if (touchState == -1) {
      return;
    }
    for (int i = 0; i < buttons.length; i++) {
      int type = buttons[i][6];
      boolean isActive = buttons[i][5] > 0;

      if (!isActive) {
          continue;
      }

      switch (type) {
          case 0:
              if ((tx >= buttons[i][0])
                  && (tx <= buttons[i][0] + buttons[i][2])
                  && (ty >= buttons[i][1])
                  && (ty <= buttons[i][1] + buttons[i][3])) {
                  if (touchState == 1) {
                      int j = buttons[i][4];
                      game.releaseButton(j);
                      touchState = -1;
                      buttons[i][5] = 1;
                      resetTouch();
                  } else if ((touchState == 2) || (touchState == 0)) {
                      // State 2 means already held, so pressButton runs once on entry, not on
                      // every update of contact.
                      if (buttons[i][5] != 2) {
                          int j = buttons[i][4];
                          game.pressButton(j);
                      }
                      buttons[i][5] = 2;
                  }
              } else {
                  // Sliding off a held type-0 button releases it even though the finger is still
                  // down.
                  if (buttons[i][5] == 2) {
                      int j = buttons[i][4];
                      game.releaseButton(j);
                  }
                  buttons[i][5] = 1;
              }
              break;

          case 1:
              if ((tx >= buttons[i][0])
                  && (tx <= buttons[i][0] + buttons[i][2])
                  && (ty >= buttons[i][1])
                  && (ty <= buttons[i][1] + buttons[i][3])) {
                  if (touchState == 1) {
                      // With delay frames the press is deferred to update, and flags 7 make it
                      // reset the touch, restore state 1 and mark the release when it fires.
                      // Example: a delay of 2 fires on the third update after this one.
                      if (buttons[i][7] > 0) {
                          delayActive = true;
                          delayAction = 1;
                          delayFrames = buttons[i][7];
                          delayIndex = i;
                          delayState = 1;
                          delayFlags = 7;
                      } else {
                          int j = buttons[i][4];
                          game.pressButton(j);
                          resetTouch();
                          buttons[i][5] = 1;
                          markPending(buttons[i][4]);
                      }
                  } else if ((touchState == 2) || (touchState == 0)) {
                      // Contact only shows the pressed state; type 1 sends nothing until the lift.
                      buttons[i][5] = 2;
                  }
              } else {
                  buttons[i][5] = 1;
              }
              break;

          case 2:
              if ((tx >= buttons[i][0])
                  && (tx <= buttons[i][0] + buttons[i][2])
                  && (ty >= buttons[i][1])
                  && (ty <= buttons[i][1] + buttons[i][3])) {
                  // Type 2 fires while the finger is down and moving (state 2), not on first
                  // contact or on the lift.
                  if (touchState == 2) {
                      if (buttons[i][7] > 0) {
                          delayActive = true;
                          delayAction = 1;
                          delayFrames = buttons[i][7];
                          delayIndex = i;
                          delayState = 1;
                          delayFlags = 7;
                      } else {
                          int j = buttons[i][4];
                          game.pressButton(j);
                          resetTouch();
                          markPending(buttons[i][4]);
                          buttons[i][5] = 1;
                      }
                  }
                  // After an immediate press, resetTouch has already set touchState to -1, so the
                  // row stays at state 1; only a deferred press leaves it at 2.
                  if ((touchState == 2) || (touchState == 0)) {
                      buttons[i][5] = 2;
                  }
              } else {
                  buttons[i][5] = 1;
              }
              break;

          default:
              break;
      }
    }
  }

  /**
   * Zeroes every field except the key code, so every row ends hidden, type 0, with no delay and an
   * empty rectangle.
   */
  private static void resetButtons()
  {
    for (int i = 0; i < buttons.length; i++) {
      for (int j = 0; j < buttons[i].length; j++) {
        if (j != 4) {
          buttons[i][j] = 0;
        }
      }
    }
  }

  /**
   * Resets only the count and the hover; old records stay in the array but lie beyond itemCount.
   */
  private void resetHitRects()
  {
    itemCount = 0;
    hoverIndex = -1;
  }

  /**
   * Finds the first hit rect holding the touch and returns its index, or -1 when there is no touch
   * or no match. On contact (0 or 2) it records the hover and writes the index into whichever
   * GameWorld field the current screen uses. A lift over the hovered rect presses that rect's key
   * and marks it for release, while a lift elsewhere just clears the touch. The order in which
   * update built the rects therefore fixes what each index means.
   */
  private int handleListTouch()
  {
    int x = touchX;
    int y = touchY;

    if (touchState == -1) {
      return -1;
    }

    int k = -1;
    for (int m = 0; m < itemCount; m++) {
      int left = hitRects[(m * 5)];
      int top = hitRects[(m * 5 + 1)];
      int width = hitRects[(m * 5 + 2)];
      int height = hitRects[(m * 5 + 3)];

      // Left and top edges count and right and bottom do not; where rects overlap, the earliest
      // record wins.
      if ((x >= left) && (y >= top) && (x < left + width) && (y < top + height)) {
        k = m;
        break;
      }
    }

    if (k < 0) {
      return k;
    }

    switch (touchState) {
    case 0:
    case 2:
      // Only a fresh contact updates lastIndex, so dragging across rects does not raise
      // indexChanged.
      if (touchState == 0) {
        if (k != lastIndex) {
          indexChanged = true;
        }
        lastIndex = k;
      }

      hoverIndex = k;

      if ((GameWorld.dialogActive) && (GameWorld.screenId == 3))
      {
        if (k == 0)
          GameWorld.pendingAction = 1;
        else
          GameWorld.pendingAction = 0;
      }
      else if (GameWorld.screenId == 7) {
        if (GameWorld.needsRefresh) {
          GameWorld.selectedIndex = 0;
        }
        else if (GameWorld.dialogActive) {
          if (k == 0)
            GameWorld.pendingAction = 1;
          else
            GameWorld.pendingAction = 0;
        }
        else if (k >= 3)
        {
          // On screen 7, rects 0 to 2 are fixed sprites and rects from 3 on are the twelve slots
          // built in update, so k 5 means slot 2.
          GameWorld.applyPage(GameWorld.selectedIndex, k - 3);
          if (GameWorld.selectedIndex != k - 3)
            GameWorld.selectedIndex = (k - 3);
        }
        else
        {
          GameWorld.pendingIndex = k;
          GameWorld.hasHover = true;
        }
      }
      else if (GameWorld.screenId == 18) {
        if (k == 0)
          GameWorld.firstOptionSelected = true;
        else
          GameWorld.firstOptionSelected = false;
      }
      else if (GameWorld.screenId == 13) {
        if (GameWorld.dialogActive)
          GameWorld.pendingAction = k;
        else
          GameWorld.selectedIndex = k;
      }
      else if (GameWorld.screenId == 9) {
        if (!GameWorld.dialogActive) {
          GameWorld.selectedIndex = k;
        } else if (k == 0)
          GameWorld.pendingAction = 1;
        else
          GameWorld.pendingAction = 0;
      }
      else if (GameWorld.screenId == 11)
      {
        GameWorld.selectedIndex = k;
      }
      else if (GameWorld.screenId == 36)
      {
        GameWorld.selectedIndex = k;
      }
      else if (GameWorld.screenId == 22) {
        // On screen 22, in codes 1 and 6 the first rect confirms (pendingAction 1) and any other
        // declines; codes 2, 5 and 7 select by index.
        if ((getMenuState() == 1) || (getMenuState() == 6))
        {
          if (k == 0)
            GameWorld.pendingAction = 1;
          else
            GameWorld.pendingAction = 0;
        }
        else if ((getMenuState() == 7) || (getMenuState() == 5))
        {
          GameWorld.selectedIndex = k;
        }
        else if (getMenuState() == 2)
        {
          GameWorld.selectedIndex = k;
        }
      }
      else if (GameWorld.screenId == 8) {
        if (getMenuState() == 1)
        {
          // Selects only while GameWorld.isRectVisible reports that region and the index is below
          // itemSlots.length; when the region is not reported, the slot cursor is cleared.
          if (GameWorld.isRectVisible(66, 60, 730, 380)) {
            if (k < GameWorld.itemSlots.length)
              GameWorld.selectedIndex = k;
          }
          else
            GameWorld.slotCursor = -1;
        }
        else
        {
          GameWorld.pendingAction = k;
        }
      }
      else if (GameWorld.screenId == 15)
      {
        GameWorld.selectedIndex = k;
      }
      else if (GameWorld.screenId == 26)
      {
        GameWorld.selectedIndex = k;
      }
      else if (GameWorld.screenId == 31) {
        if (getMenuState() == 0)
        {
          // Screen-31 rects come as 5 tabs, then i6 pages of the current tab, then i7 options of
          // the current page, matching the rebuild in update; placeholders keep this order when a
          // rect is not touchable.
          int i6 = GameWorld.getCountForType(GameWorld.tabIndex);
          int i7 = GameWorld.getCountForPage(GameWorld.tabIndex, GameWorld.pageIndex);

          if (k < 5) {
            // tabs
            if (GameWorld.tabIndex != k)
            {
              GameWorld.pageStart = 0;
              GameWorld.pageIndex = 0;
              GameWorld.phase = 0;

              GameWorld.tabIndex = k;

              // Tab 4 starts scrolled to -370 and the other tabs at 0.
              if (k != 4) {
                GameWorld.scrollX = 0;
              } else {
                GameWorld.scrollX = -370;
              }

              GameWorld.dragStartX = 0;
              GameWorld.dragStartY = 0;
              GameWorld.dragStartZ = 0;
              selectionChanged = true;
              scrollMode = false;

              GameWorld.setCounter(25);
            } else {
              selectionChanged = true;
            }
          } else if (k < i6 + 5)
          {
            // pages of the current tab
            if ((GameWorld.isRectVisible(392, 120, 407, 300)) || (GameWorld.tabIndex == 4)) {
              // Example: with i6 3, k 6 picks page 1, while k 8 falls through to the options as
              // option 0.
              GameWorld.phase = 1;
              GameWorld.pageIndex = (k - 5);
              if (GameWorld.lastPage != GameWorld.pageIndex) {
                GameWorld.setCounter(25);
                GameWorld.lastPage = GameWorld.pageIndex;
                selectionChanged = true;
              }
            }

            scrollMode = false;
          } else if ((GameWorld.tabIndex != 4) && (k < i6 + 5 + i7))
          {
            // options of the current page
            if (scrollEnabled) {
              // Options are selectable only while scrollEnabled holds; otherwise a touch clears
              // the selection.
              GameWorld.selectedOption = (k - (i6 + 5));
              scrollMode = true;
            }
            else {
              GameWorld.selectedOption = -1;
            }
          }
        }
        else if ((getMenuState() != 2) && (getMenuState() != 9))
        {
          if (getMenuState() != 13) {
            GameWorld.selectedOption = k;
          }
        }
        else if (k == 0)
          GameWorld.pendingAction = 1;
        else
          GameWorld.pendingAction = 0;
      }
      else if (GameWorld.screenId == 26)
      {
        GameWorld.selectedIndex = k;
      }
      else if (GameWorld.screenId == 34)
      {
        GameWorld.selectedIndex = k;
      }
      else if (GameWorld.screenId == 21)
      {
        GameWorld.selectedIndex = k;
      }
      else if (GameWorld.screenId == 16)
      {
        if (k == 0)
          GameWorld.firstChoice = true;
        else
          GameWorld.secondChoice = true;
      }
      else if (GameWorld.screenId == 17)
      {
        if (k == 0)
          GameWorld.firstChoice = true;
        else
          GameWorld.secondChoice = true;
      }
      else if ((GameWorld.screenId == 35) && (getMenuState() != 3) && (getMenuState() != 5)) {
        if (getMenuState() == 6)
        {
          if (k == 0)
            GameWorld.pendingAction = 1;
          else
            GameWorld.pendingAction = 0;
        }
        else {
          getMenuState();
        }
      }
      break;
    case 1:
      // A lift counts only on the rect that the last contact hovered, so sliding from one item to
      // another and lifting just clears the touch.
      if (hoverIndex == k) {
        int left = hitRects[(k * 5)];
        int top = hitRects[(k * 5 + 1)];
        int width = hitRects[(k * 5 + 2)];
        int height = hitRects[(k * 5 + 3)];

        // This second test is strict, so a lift found on a left or top edge (touchX equal to left,
        // say) matches k but sends no key.
        if ((this.touchX > left) && (this.touchY > top) && (this.touchX < left + width) && (this.touchY < top + height))
        {
          int keyCode = hitRects[(k * 5 + 4)];
          game.pressButton(keyCode);
          markPending(hitRects[(k * 5 + 4)]);
        }
      }
      else
      {
        resetTouch();
      }
      break;
    default:
      break;
    }

    return k;
  }

  /**
   * Renders nothing: it shows or hides button rows 12 and 13 according to the panel flags. Row 12
   * spans (0, 420) to (120, 480) and row 13 spans (734, 420) to (854, 480), the two bottom corners
   * of the 854 by 480 area that full-screen buttons cover; on screen 18, row 12 takes its place
   * from a sprite instead.
   */
  private void drawPanels() {
    if (leftPanelVisible)
    {
      if (GameWorld.screenId == 18)
        setButtonFromSprite(12, 15, 9, 1);
      else
        setButton(12, 0, 420, 120, 60);
    }
    else {
      clearButtonState(12);
    }

    if (rightPanelVisible)
      setButton(13, 734, 420, 120, 60);
    else
      clearButtonState(13);
  }

  /**
   * Flags the first row whose key code matches; a key code with no row, such as 0 from delayed
   * action 2, marks nothing.
   */
  private void markPending(int keyCode)
  {
    for (int i = 0; i < 14; i++)
      if (buttons[i][4] == keyCode) {
        pendingRelease[i] = true;
        break;
      }
  }

  private static void clearButtonState(int row)
  {
    buttons[row][5] = 0;
  }

  /**
   * Consumes the current touch: the coordinates move off screen, touchState goes to -1, and
   * cooldown to -1, so touch handling stays enabled on the next update.
   */
  public final void resetTouch() {
    touchX = -9999;
    touchY = -9999;
    touchState = -1;
    cooldown = -1;
  }

  /**
   * Each call is one frame. While a delayed press counts down, it returns at once and skips
   * everything below. Otherwise it releases keys marked on the previous call and rebuilds the
   * layout if the screen or sub-state changed. It then lets the current screen's case add rects
   * and route touches, and finally drives the screen-18 direction keys from the pad list entry.
   */
  public final void update() {
    if (delayActive)
    {
      delayFrames -= 1;
      if (delayFrames >= 0) {
        return;
      }
      delayActive = false;
      if (delayAction == 1) {
        int row = delayIndex;
        int keyCode = buttons[row][4];
        game.pressButton(keyCode);
        if ((delayFlags & 0x1) != 0) {
          resetTouch();
        }
        if ((delayFlags & 0x2) != 0) {
          buttons[row][5] = delayState;
        }
        if ((delayFlags & 0x4) != 0)
          markPending(buttons[row][4]);
      }
      else if (delayAction == 2) {
        game.pressButton(0);
        markPending(0);
      }
    }

    // Releases the keys that markPending flagged, completing a tap as a press and a release on
    // consecutive updates.
    for (int i = 0; i < 14; i++)
      if (pendingRelease[i]) {
        int keyCode = buttons[i][4];
        game.releaseButton(keyCode);
        touchState = -1;
        pendingRelease[i] = false;
      }

    // The layout is rebuilt when the screen id or the menu sub-state differs from the previous
    // update.
    boolean changed = false;
    int screen = GameWorld.screenId;
    int menuState = getMenuState();
    if (screen != lastState) {
      lastState = screen;
      changed = true;
    }
    if (menuState != lastSubState) {
      lastSubState = menuState;
      changed = true;
    }
    if (-1 != lastOption) {
      lastOption = -1;
      changed = true;
    }
    dirty = changed;

    // A rebuild drops the touch, all hit rects, buttons, list entries and the GLLib pointer state,
    // then hides every row, so each case below starts from an empty layout.
    if (dirty) {
      resetTouch();
      resetHitRects();
      resetButtons();

      listCount = 0;

      GLLib.resetPointers();

      setPanelVisibility(false, false);

      for (int i4 = 0; i4 < buttons.length; i4++)
        clearButtonState(i4);
    }
    else {
      // Without a rebuild the cooldown only falls, so once it is negative, touch handling keeps
      // running until the next resetTouch.
      cooldown -= 1;
    }

    // Cases are screen ids. Most build their rects only when dirty and handle touches while
    // cooldown is negative; cases 7, 16, 17 and 22 also add rects in the handling block.
    switch (lastState) {
    case 3:
      if (dirty) {
        if (getMenuState() == 0)
        {
          // These two dialog rects map to confirm (rect 0) and decline (rect 1) in handleListTouch
          // for screen 3.
          GameWorld.pendingAction = -1;

          if ((!GameWorld.loading) && (!GameWorld.saving) && (GameWorld.dialogActive))
          {
            for (int i = 0; i < 2; i++)
              addSpriteHitRect(2, i + 6);
          }
        }
        else {
          // Row 5 (key 53) covers the whole 854 by 480 area as a type-1 button, so a tap anywhere
          // sends that key.
          setButtonWithType(5, 0, 0, 854, 480, 1);
        }
        drawPanels();
      }

      if (cooldown < 0) {
        handleButtonTouch();

        if (handleListTouch() < 0)
          GameWorld.pendingAction = -1;
      }
      break;
    case 4:
      if (dirty) {
        setButtonWithType(5, 0, 0, 854, 480, 1);
        drawPanels();
      }

      if (cooldown < 0) {
        handleButtonTouch();
      }
      break;
    case 7:
      if (dirty) {
        setPanelVisibility(false, false);

        needsReset = true;

        GameWorld.pendingIndex = -1;

        drawPanels();
      }

      if (cooldown < 0) {
        // The first branch shows only the left panel from a sprite, and its needsReset check
        // clears the other rows once after a rebuild. The second builds the item rects, and the
        // third falls back to the full-screen row 5.
        if ((!GameWorld.closedFlag) && (GameWorld.pageSetIndex != 31) && ((GameWorld.selectedUnit == null) || (!GameWorld.selectedUnit.active)))
        {
          if (needsReset) {
            resetButtons();
            needsReset = false;
          }

          setButtonFromSprite(12, 35, 149, 1);
        }
        else if (((GLLib.isInterrupted()) && (GameWorld.overlayScreen == 13)) || (GameWorld.selectedUnit == null) || (GameWorld.selectedUnit.busyTime > 0) || (!GameWorld.selectedUnit.active))
        {
          if ((GameWorld.isSpecialMode()) && (GameWorld.subState == 3) && (GameWorld.subSubState == 0))
          {
            resetButtons();
            // Example: padding 90 on a 60-wide frame gives a 150-wide rect, shifted by 20 minus
            // the view offset.
            addHitRectOffset(35, 99, 53, -GameWorld.viewOffsetX + 20, -GameWorld.viewOffsetY + 20, 90, 90);

            handleListTouch();
          }
          else
          {
            if (getMenuState() == 1)
            {
              addSpriteHitRect(35, 151);
              addSpriteHitRect(35, 11);
              addSpriteHitRect(35, 7);

              setButtonFromSprite(12, 35, 13, 1);

              for (int i = 0; i < 12; i++)
              {
                // Slots 51 to 62 follow the three sprite rects, shifted against the view offset
                // and padded by 30, so handleListTouch reads a hit as slot k - 3.
                addHitRectOffset(35, i + 51, 53, -GameWorld.viewOffsetX, -GameWorld.viewOffsetY, 30, 30);
              }

              // While dragState is 1, or while a drag runs with that region reported visible, the
              // rects just added are dropped, so no slot is picked.
              if ((GameWorld.dragState == 1) || ((GameWorld.dragging) && (GameWorld.isRectVisible(0, 80, 800, 320))))
              {
                resetHitRects();
                GameWorld.hasHover = false;
              }

              if (needsReset) {
                resetHitRects();
                needsReset = false;
              }
            }
            else
            {
              GameWorld.hasHover = false;

              for (int i = 0; i < 2; i++) {
                addSpriteHitRect(11, i + 8);
              }
            }

            if (handleListTouch() < 0)
            {
              if (getMenuState() == 0)
                GameWorld.pendingAction = -1;
              else
                GameWorld.pendingIndex = -1;
            }
          }
        }
        else
        {
          setButtonWithType(5, 0, 0, 854, 480, 1);
        }

        handleButtonTouch();
      }
      break;
    case 8:
      if (dirty) {
        // Screen 8 list: both panels, seven item rects moved by listScrollX, and rows 4 and 6
        // (keys 52 and 54) as type-0 buttons that hold their key while touched.
        if (getMenuState() == 1) {
          setPanelVisibility(true, true);
          drawPanels();

          for (int i = 0; i < 7; i++)
          {
            addHitRectOffset(33, i + 37, 53, GameWorld.listScrollX, 0, 0, 0);
          }

          setButtonFromSprite(4, 33, 218, 0);
          setButtonFromSprite(6, 33, 219, 0);

          GameWorld.selectedIndex = -1;
        }
        else if (getMenuState() == 5) {
          GameWorld.selectedIndex = -1;
        }
        else if (getMenuState() != 6) {
          if (getMenuState() == 2)
          {
            addSpriteHitRect(38, 5);
          }
          else if (getMenuState() == 4) {
            setButtonWithType(5, 0, 0, 854, 480, 1);
          }
          else {
            if ((GameWorld.actionCode != 549) && (GameWorld.actionCode != 552) && (GameWorld.actionCode != 575))
            {
              addSpriteHitRect(38, 5);
            }
            else
            {
              addSpriteHitRect(39, 14);
              addSpriteHitRect(39, 8);
            }
            GameWorld.pendingAction = -1;
          }
        }
        drawPanels();
      }

      if (cooldown < 0) {
        handleButtonTouch();

        int i5 = handleListTouch();

        if (GameWorld.selectedIndex != -1) {
          // The pair table holds two entries per pageSet, chosen by the parity of selectedIndex:
          // pageSet 2 with selectedIndex 3 reads index 5.
          GameWorld.currentSprite = GameWorld.getSpriteForKind(FreemiumTables.pairIndices[(GameWorld.pageSet << 1) + GameWorld.selectedIndex % 2]);

          GameWorld.currentFrame = GameWorld.frameForIndex(GameWorld.pageSet, GameWorld.offset + GameWorld.selectedIndex);

          GameWorld.currentCount = GameWorld.refreshCounts();
        }

        if ((i5 < 0) && (getMenuState() != 1))
        {
          GameWorld.pendingAction = -1;
        }
      }
      break;
    case 9:
      if (dirty) {
        if (getMenuState() == 0) {
          GameWorld.selectedIndex = -1;

          // Only the first min(entryCount, visibleRows) rows are considered; 5 entries with 4
          // visible rows give 4.
          for (int i = 0; i < (
            GameWorld.entryCount < GameWorld.visibleRows ? GameWorld.entryCount : GameWorld.visibleRows); i++)
          {
            // Rows whose flag word has the sign bit set get no rect.
            if ((GameWorld.entryFlags[i] & 0x80000000) != Integer.MIN_VALUE)
            {
              addSpriteHitRect(21, i + 17);
            }
          }
          if (GameWorld.dialogActive)
            setPanelVisibility(false, false);
          else
            setPanelVisibility(true, true);
        }
        else
        {
          if (getMenuState() == 1)
          {
            setButtonWithType(5, 0, 0, 854, 480, 1);
          }
          else if (getMenuState() == 2)
          {
            GameWorld.pendingAction = -1;

            for (int i = 0; i < 2; i++) {
              addSpriteHitRect(24, i + 7);
            }
          }

          if (GameWorld.dialogActive)
            setPanelVisibility(false, false);
          else {
            setPanelVisibility(true, true);
          }
        }
        drawPanels();

        drawPanels();
      }

      if (cooldown < 0) {
        handleButtonTouch();

        int i5 = handleListTouch();

        if ((i5 < 0) && (getMenuState() == 0))
        {
          GameWorld.selectedIndex = -1;
        }
        if ((i5 < 0) && (getMenuState() == 2)) {
          GameWorld.pendingAction = -1;
        }
      }
      break;
    case 11:
      if (dirty) {
        // Screen 11 gets one rect per visible entry and only the right panel; a contact selects by
        // index, and a miss clears the selection.
        GameWorld.selectedIndex = -1;
        for (int i = 0; i < (
          GameWorld.entryCount < GameWorld.visibleRows ? GameWorld.entryCount : GameWorld.visibleRows); i++)
        {
          addSpriteHitRect(22, i + 15);
        }
        setPanelVisibility(false, true);
        drawPanels();

        drawPanels();
      }

      if (cooldown < 0) {
        handleButtonTouch();

        if (handleListTouch() < 0)
          GameWorld.selectedIndex = -1;
      }
      break;
    case 13:
      if (dirty) {
        if (getMenuState() == 1) {
          GameWorld.selectedIndex = -1;
          addSpriteHitRect(9, 5);
          // When not expanded, the second rect moves down by half the panel height.
          addHitRectOffset(9, 6, 53, 0, !GameWorld.expanded ? GameWorld.getPanelHeight() / 2 : 0, 0, 0);
          addSpriteHitRect(9, 7);

          if (GameWorld.expanded) {
            addSpriteHitRect(9, 8);
          }
          if (GameWorld.optionEnabled) {
            addHitRect(9, 18, 53);
          }
          else {
            // An off-screen placeholder holds the option's index when the option is disabled, so
            // the rects after it keep their places.
            addHitRectRaw(-10, -10, 5, 5);
          }

          addHitRect(9, 10, 53);
          addHitRect(9, 11, -7);
        }
        else {
          GameWorld.pendingAction = -1;

          addSpriteHitRect(12, 7);
          addSpriteHitRect(12, 5);
        }

        drawPanels();
      }

      if ((cooldown < 0) && (handleListTouch() < 0)) {
        if (getMenuState() == 1) {
          GameWorld.selectedIndex = -1;
        }
        else
        {
          GameWorld.pendingAction = -1;
        }
      }
      break;
    case 14:
      if (dirty) {
        setPanelVisibility(false, true);
        drawPanels();

        addSpriteHitRect(23, 10);

        drawPanels();
      }

      if (cooldown < 0) {
        handleButtonTouch();

        if (handleListTouch() < 0)
          GameWorld.selectedIndex = -1;
      }
      break;
    case 15:
      if (dirty) {
        setPanelVisibility(false, true);
        drawPanels();

        for (int i = 0; i < (
          GameWorld.entryCount < GameWorld.visibleRows ? GameWorld.entryCount : GameWorld.visibleRows); i++)
        {
          addSpriteHitRect(25, i + 16);
        }

        drawPanels();
      }

      if (cooldown < 0) {
        handleButtonTouch();

        if (handleListTouch() < 0)
          GameWorld.selectedIndex = -1;
      }
      break;
    case 16:
      if (dirty) {
        setPanelVisibility(false, true);
        drawPanels();

        drawPanels();
      }

      if (cooldown < 0) {
        // Rect 0 carries key 52 and rect 1 key 54; a contact on either also sets firstChoice or
        // secondChoice in handleListTouch.
        addHitRectOffset(26, 8, 52, 0, 0, 40, 40);
        addHitRectOffset(26, 6, 54, 0, 0, 40, 40);

        handleButtonTouch();
        handleListTouch();
      }
      break;
    case 17:
      if (dirty) {
        setPanelVisibility(false, true);
        drawPanels();

        drawPanels();
      }

      if (cooldown < 0) {
        addHitRectOffset(28, 7, 52, 0, 0, 40, 40);
        addHitRectOffset(28, 5, 54, 0, 0, 40, 40);

        handleButtonTouch();
        handleListTouch();
      }
      break;
    case 18:
      if (dirty) {
        setPanelVisibility(false, true);

        // State 0 builds the direction-pad entry in listEntries and three buttons. States 2 and 3
        // add the rect from element 9 of layout 15 with key -6 and enable the list.
        if (getMenuState() == 0) {
          addHitRectOffset(15, 9, -6, 0, 0, 20, 20);

          listReady = false;
          currentSector = -1;
          previousSector = -1;
          listMode = 0;

          // reuse the entry with id 1000, else the first free one, else append a new one
          int i3 = -1;
          // i5 walks record offsets, six ints per entry.
          int i5 = 0;
          for (int i = 0; i < listCount; i++) {
            if (listEntries[i5] == 1000) {
              i3 = i;
              break;
            }
            i5 += 6;
          }

          if (i3 == -1) {
            i5 = 0;
            for (int i = 0; i < listCount; i++) {
              if ((listEntries[(i5 + 5)] & 0x1) == 0) {
                i3 = i;
                break;
              }
              i5 += 6;
            }
          }

          if ((i3 == -1) && (listCount < 33))
          {
            i3 = listCount;
            listCount += 1;
          }

          if (i3 >= 0)
          {
            // The pad entry spans x -48 to 248 and y 232 to 528, a 296-pixel square centred on
            // (100, 380), the same centre computeSector uses; flags 3 mark it used and touchable.
            listEntries[(i3 * 6)] = 1000;
            listEntries[(i3 * 6 + 1)] = -48;
            listEntries[(i3 * 6 + 2)] = 232;
            listEntries[(i3 * 6 + 3)] = 296;
            listEntries[(i3 * 6 + 4)] = 296;
            listEntries[(i3 * 6 + 5)] = 3;
          }

          // sort the entries by id
          int i1 = 0;

          int[] swapBuffer = new int[6];

          // This is an exchange sort on 6-int records. Each pass compares entry i7 with every
          // later entry and swaps whole records through swapBuffer, leaving ids ascending for the
          // binary search at the end of update. Example: ids 1000, 5 become 5, 1000 in the first
          // pass.
          for (int i7 = 0; i7 < listCount - 1; i7++)
          {
            int i2 = i1 + 6;

            for (int i = i7 + 1; i < listCount; i++) {
              if (listEntries[i1] > listEntries[i2]) {
                System.arraycopy(listEntries, i1, swapBuffer, 0, 6);

                System.arraycopy(listEntries, i2, listEntries, i1, 6);

                System.arraycopy(swapBuffer, 0, listEntries, i2, 6);
              }

              i2 += 6;
            }

            i1 += 6;
          }

          // The binary search at the end of update may run only after this sort.
          listReady = true;

          // Rows 5, 0 and 10 (keys 53, 48 and 35) become type-0 buttons from sprites; row 0
          // appears only in the listed player modes.
          setButtonFromSprite(5, 15, 43, 0);

          if ((GameWorld.player.isModeOne()) || (GameWorld.player.isModeTwo()) || (PlayerUnit.isSkipMode()))
          {
            setButtonFromSprite(0, 15, 41, 0);
          }

          setButtonFromSprite(10, 15, 45, 0);
        }
        else if (getMenuState() == 2) {
          listReady = true;

          addHitRectOffset(15, 9, -6, 0, 0, 20, 20);

          setPanelVisibility(false, true);

          // Sprites of kind 14 get a type-2 row 5 that starts 75 pixels down and reaches the
          // bottom; other kinds get a full-area rect with key 53.
          if (GameWorld.getSpriteKind(GameWorld.currentSprite) != 14)
            addHitRectRaw(0, 0, 854, 480);
          else
            setButtonWithType(5, 0, 75, 854, 405, 2);
        }
        else if (getMenuState() == 3)
        {
          GameWorld.resetDetail();

          listReady = true;

          addHitRectOffset(15, 9, -6, 0, 0, 20, 20);
        }
        GameWorld.refreshLayout();

        drawPanels();
      }

      if (cooldown < 0) {
        // action button zones
        for (int i = 0; i < 10; i++) {
          // Scans up to ten pointers for the fire zone: a new press, drag or hold inside it
          // presses 53, and a release inside releases it. A pointer in the pad zone ends the scan,
          // and each branch that acts stops the scan too.
          if ((GLLib.isPointerPressed(i)) &&
            (GameWorld.containsPoint(GameWorld.fireZone[0], GameWorld.fireZone[1], GameWorld.fireZone[2], GameWorld.fireZone[3], GLLib.pointerX[i], GLLib.pointerY[i])))
          {
            game.pressButton(53);
            break;
          }
          if ((GLLib.isPointerDragged(i)) || (GLLib.isPointerHeld(i)))
          {
            if (GameWorld.containsPoint(GameWorld.fireZone[0], GameWorld.fireZone[1], GameWorld.fireZone[2], GameWorld.fireZone[3], GLLib.pointerX[i], GLLib.pointerY[i]))
            {
              game.pressButton(53);
              break;
            }
            if (GameWorld.containsPoint(GameWorld.padZone[0], GameWorld.padZone[1], GameWorld.padZone[2], GameWorld.padZone[3], GLLib.pointerX[i], GLLib.pointerY[i]))
            {
              break;
            }
          }

          if (GLLib.isPointerReleased(i))
          {
            if (GameWorld.containsPoint(GameWorld.fireZone[0], GameWorld.fireZone[1], GameWorld.fireZone[2], GameWorld.fireZone[3], GLLib.pointerX[i], GLLib.pointerY[i]))
            {
              game.releaseButton(53);
              break;
            }
            if (GameWorld.containsPoint(GameWorld.padZone[0], GameWorld.padZone[1], GameWorld.padZone[2], GameWorld.padZone[3], GLLib.pointerX[i], GLLib.pointerY[i]))
            {
              break;
            }
            // A release outside both zones lets go of 53 only when no unit is selected.
            if (GameWorld.selectedUnit == null) {
              game.releaseButton(53);
            }
          }
        }

        // direction pad
        for (int i = 0; i < 10; i++) {
          // Pad loop over the same pointers: a pointer inside the pad box 2, 240, 280, 280 presses
          // its sector key, switches keys as it slides, and on release lets go of the last key.
          // Only the first pointer that acts is handled.
          if (GameWorld.containsPoint(2, 240, 280, 280, GLLib.pointerX[i], GLLib.pointerY[i]))
          {
            if (GLLib.isPointerPressed(i)) {
              int i5 = computeSector(GLLib.pointerX[i], GLLib.pointerY[i]);

              if (i5 != -1)
              {
                // lastButton starts at -1, so the first press also sends a release for -1.
                if (lastButton != i5)
                  game.releaseButton(lastButton);

                lastButton = i5;

                game.pressButton(i5);
                break;
              }
            }
            else if ((!GLLib.isPointerDragged(i)) && (!GLLib.isPointerHeld(i))) {
              // A lift lets go of the last pad key and also sends a release for -1.
              if (GLLib.isPointerReleased(i)) {
                game.releaseButton(lastButton);
                game.releaseButton(-1);
                break;
              }
            }
            else {
              int i5 = computeSector(GLLib.pointerX[i], GLLib.pointerY[i]);

              if (i5 != -1)
              {
                if (lastButton != i5) {
                  game.releaseButton(lastButton);

                  lastButton = i5;

                  game.pressButton(i5);
                }
                break;
              }
            }
          }
        }

        // List handling runs only with no selected unit, or while GLLib reports an interruption
        // and the overlay screen is 13.
        if (((GLLib.isInterrupted()) && (GameWorld.overlayScreen == 13)) || (GameWorld.selectedUnit == null))
        {
          setPanelVisibility(true, true);

          if (getMenuState() == 0) {
            listReady = true;

            int i5 = this.touchX;
            int i3 = this.touchY;

            if (this.listCount != 0) {
              lastTouchX = i5;
              lastTouchY = i3;

              // Reset before each pass, so it reflects only a lift handled in this update.
              pressedEntry = -1;

              // flag bit 0: used, bit 1: touchable, bit 2: pressed
              switch (touchState)
              {
              // With no touch, the pressed bits are cleared; setting lastPressState to -1 stops
              // the pass from repeating on later updates.
              case -1:
                if (lastPressState != -1) {
                  lastPressState = -1;
                  int i7 = 0;

                  for (int i4 = 0; i4 < this.listCount; i4++) {
                    listEntries[(i7 + 5)] &= ~4;

                    i7 += 6;
                  }
                }
                break;
              case 0:
              case 2:
              {
                lastPressState = touchState;
                boolean found = false;
                int i7 = 0;

                for (int i4 = 0; i4 < this.listCount; i4++) {
                  // Only entries with bits 0 and 1 set are tested. The first one containing the
                  // point gets bit 2 and the rest lose it, so at most one entry reads as pressed.
                  if (((listEntries[(i7 + 5)] & 0x1) != 0) && ((listEntries[(i7 + 5)] & 0x2) != 0)) {
                    int i6 = listEntries[(i7 + 1)];
                    int i8 = listEntries[(i7 + 2)];
                    int i9 = listEntries[(i7 + 3)];
                    int i10 = listEntries[(i7 + 4)];

                    if ((!found) && (pointInRect(i5, i3, i6, i8, i9, i10)))
                    {
                      listEntries[(i7 + 5)] |= 4;
                      found = true;
                    }
                    else {
                      listEntries[(i7 + 5)] &= ~4;
                    }
                  }
                  i7 += 6;
                }

                break;
              }
              case 1:
              {
                lastPressState = touchState;
                int i7 = 0;

                for (int i4 = 0; i4 < this.listCount; i4++) {
                  // On a lift, the first touchable entry under the point becomes pressedEntry and
                  // every pressed bit is cleared; a hit consumes the touch, so the button and
                  // hit-rect handling below do not see it.
                  if ((pressedEntry < 0) && ((listEntries[(i7 + 5)] & 0x1) != 0) && ((listEntries[(i7 + 5)] & 0x2) != 0)
                      && (pointInRect(i5, i3, listEntries[(i7 + 1)], listEntries[(i7 + 2)], listEntries[(i7 + 3)], listEntries[(i7 + 4)])))
                  {
                    pressedEntry = listEntries[i7];
                  }

                  listEntries[(i7 + 5)] &= ~4;
                  i7 += 6;
                }

                if (pressedEntry >= 0)
                  resetTouch();
                break;
              }
              default:
                break;
              }
            }
          }
        }
        handleButtonTouch();
        handleListTouch();
      }
      break;
    case 19:
      if (dirty) {
        setPanelVisibility(true, true);
        drawPanels();

        drawPanels();
      }

      if (cooldown < 0) {
        handleButtonTouch();
        handleListTouch();
        if ((GameWorld.dragging) && (GameWorld.isRectVisible(0, 80, 800, 320)))
        {
          // Drag scrolling: one direction ramps scrollStep up by one per update to at most 8; the
          // other sets it to 0 when scrollOffset is positive and to -8 otherwise; no direction
          // gives 4. Example: step 7 with direction -1 becomes 8, which is then subtracted from
          // scrollOffset.
          if (GameWorld.dragDirection < 0) {
            if (++GameWorld.scrollStep > 8)
              GameWorld.scrollStep = 8;
          }
          else if (GameWorld.dragDirection > 0) {
            if (GameWorld.scrollOffset > 0)
              GameWorld.scrollStep = 0;
            else
              GameWorld.scrollStep = -8;
          }
          else
          {
            GameWorld.scrollStep = 4;
          }

          GameWorld.scrollOffset -= GameWorld.scrollStep;
        }

        // overlayTouched mirrors isOverlayHit on each update where touches are handled.
        if (isOverlayHit()) {
          GameWorld.overlayTouched = true;
        }
        else
          GameWorld.overlayTouched = false;
      }
      break;
    case 21:
      if (dirty) {
        setPanelVisibility(false, false);
        drawPanels();

        addSpriteHitRect(18, 4);
        addSpriteHitRect(18, 6);

        drawPanels();
      }

      if (cooldown < 0) {
        handleButtonTouch();

        if (handleListTouch() < 0) {
          GameWorld.selectedIndex = -1;
        }
      }
      break;
    case 22:
      if (dirty) {
        drawPanels();
      }

      if (cooldown < 0) {
        // This case builds its rects in the handling block on each update, choosing them by
        // sub-state, and then routes the touch.
        if (getMenuState() == 0)
        {
          setButtonWithType(5, 0, 0, 854, 480, 1);
        }
        else if (getMenuState() == 1)
        {
          for (int i = 0; i < 2; i++)
          {
            addSpriteHitRect(39, i + 8);

            setPanelVisibility(false, false);
            drawPanels();
          }
        }
        else if (getMenuState() == 3)
        {
          if (!GameWorld.unlocked)
          {
            if (GameWorld.selectedUnit != null)
            {
              setButtonWithType(5, 0, 0, 854, 480, 1);
            }
            else
            {
              setPanelVisibility(false, true);
              drawPanels();
            }
          }
          else
          {
            addHitRect(10, 51, 53);
          }
        }
        else if (getMenuState() == 8)
        {
          setButtonWithType(5, 0, 0, 854, 480, 1);
        }
        else if (getMenuState() == 7)
        {
          addHitRect(10, 51, 53);
        }
        else if (getMenuState() == 4)
        {
          setPanelVisibility(false, false);

          setButtonFromSprite(12, 10, 66, 1);
        }
        else if (getMenuState() == 6)
        {
          addSpriteHitRect(42, 5);
          addSpriteHitRect(42, 7);
        }
        else if (getMenuState() == 5)
        {
          addHitRect(10, 48, 53);

          // In overlay mode the overlay hit is copied to overlayTouched and only the left panel
          // shows.
          if (GameWorld.overlayMode) {
            if (isOverlayHit())
              GameWorld.overlayTouched = true;
            else {
              GameWorld.overlayTouched = false;
            }
            setPanelVisibility(true, false);

            drawPanels();
          }
          else
          {
            setPanelVisibility(false, false);

            setButtonFromSprite(12, 10, 66, 1);

            setButtonWithType(13, 734, 420, 120, 60, 1);
          }
        }
        else
        {
          addHitRect(10, 48, 53);

          GameWorld.updateFlags();

          if (GameWorld.bonusAvailable)
            addHitRect(10, 51, 53);
          else {
            addHitRect(10, 53, 53);
          }

          setPanelVisibility(false, false);

          setButtonFromSprite(12, 10, 66, 1);

          setButtonWithType(13, 734, 420, 120, 60, 1);
        }

        handleButtonTouch();

        int i5 = handleListTouch();

        if (((getMenuState() == 1) || (getMenuState() == 6)) && (i5 < 0))
        {
          GameWorld.pendingAction = -1;
        }
        if (((getMenuState() == 2) || (getMenuState() == 5) || (getMenuState() == 7)) && (i5 < 0))
        {
          GameWorld.selectedIndex = -1;
        }
      }
      break;
    case 25:
      if (dirty) {
        setPanelVisibility(true, false);

        drawPanels();
      }

      if (cooldown < 0) {
        if (isOverlayHit()) {
          GameWorld.overlayTouched = true;
        }
        else
          GameWorld.overlayTouched = false;
        handleButtonTouch();
      }
      break;
    case 26:
      if (dirty) {
        setPanelVisibility(false, false);
        drawPanels();

        addSpriteHitRect(18, 5);
        addSpriteHitRect(18, 7);

        drawPanels();
      }

      if (cooldown < 0) {
        handleButtonTouch();

        if (handleListTouch() < 0)
          GameWorld.selectedIndex = -1;
      }
      break;
    case 28:
      if (dirty) {
        setPanelVisibility(true, false);

        drawPanels();
      }

      if (cooldown < 0) {
        if (isOverlayHit()) {
          GameWorld.overlayTouched = true;
        }
        else
          GameWorld.overlayTouched = false;
        handleButtonTouch();
      }
      break;
    case 31:
      if (dirty) {
        if (getMenuState() == 0)
        {
          // The state-0 rebuild adds 5 tab rects, then one rect per page of the current tab, then
          // one per option of the current page, the order handleListTouch expects.
          GameWorld.phase = 1;

          int typeCount = GameWorld.getCountForType(GameWorld.tabIndex);

          for (int i = 0; i < 5; i++)
          {
            if ((GameWorld.isSpecialMode()) && (GameWorld.subState == 3) && (GameWorld.subSubState == 2))
            {
              // In sub-state 3 with sub-sub-state 2, the tabs become off-screen placeholders, so
              // the pages still start at index 5.
              addHitRectRaw(-10, -10, 5, 5);
            }
            else {
              addSpriteHitRect(34, i + 63);
            }
          }

          // only pages scrolled into the visible strip are touchable
          for (int i = 0; i < typeCount; i++)
          {
            // A page is touchable while its scrolled position lies between 392 and 799, and always
            // on tab 4; other pages get placeholders.
            int i3 = GameWorld.getSlotWidth(34, i + 149);

            if ((GameWorld.scrollX + i3 > 392) && (i3 + GameWorld.scrollX < 799) && ((!GameWorld.isSpecialMode()) || (GameWorld.subState != 3) || (GameWorld.subSubState != 2)) || (GameWorld.tabIndex == 4))
            {
              addHitRectOffset(34, i + 149, 53, GameWorld.scrollX, 0, 0, 0);
            }
            else
            {
              addHitRectRaw(-10, -10, 5, 5);
            }
          }

          int pageCount = GameWorld.getCountForPage(GameWorld.tabIndex, GameWorld.pageIndex);

          // Option rects are added only when scrollEnabled holds along with unlocked, subSubState
          // 2 or freeMode; handleListTouch later checks scrollEnabled again.
          scrollEnabled = true;

          if ((GameWorld.tabIndex == 0) || (GameWorld.tabIndex == 1))
            scrollEnabled = GameWorld.canUse(GameWorld.selectedItem);

          if (GameWorld.tabIndex == 2)
            scrollEnabled = GameWorld.isAvailable(GameWorld.selectedItem);

          if (GameWorld.subState == 3)
            scrollEnabled = true;

          if ((scrollEnabled) && ((GameWorld.unlocked) || (GameWorld.subSubState == 2) || (GameWorld.freeMode))) {
            for (int i = 0; i < pageCount; i++)
              addHitRect(34, i + 15, 53);
          }
          setButtonFromSprite(0, 34, 7, 0);

          setPanelVisibility(true, true);

          drawPanels();
        }
        else if (getMenuState() == 12)
        {
          setPanelVisibility(true, true);
          drawPanels();
        }
        else if (getMenuState() == 13)
        {
          setPanelVisibility(false, true);
          if (GameWorld.singleButton) {
            addSpriteHitRect(43, 5);
          }
          else {
            addSpriteHitRect(43, 5);
            addSpriteHitRect(43, 6);
          }
        }
        else if (getMenuState() == 11)
        {
          setPanelVisibility(true, true);
          drawPanels();
        }
        else if (getMenuState() == 10)
        {
          GameWorld.selectedOption = -1;

          selectionChanged = false;
        }
        else if (getMenuState() == 2)
        {
          GameWorld.pendingAction = -1;

          addSpriteHitRect(39, 6);
          addSpriteHitRect(39, 10);
        }
        else if ((getMenuState() != 3) && (getMenuState() != 4))
        {
          if (getMenuState() == 7)
          {
            addHitRectOffset(34, 93, 53, GameWorld.scrollX, 0, 0, 0);
          }
          else if (getMenuState() == 6)
          {
            addHitRectOffset(34, 93, 53, GameWorld.scrollX, 0, 0, 0);
          }
          else if (getMenuState() == 8)
          {
            setPanelVisibility(true, true);
            drawPanels();
          }
          else if (getMenuState() != 5)
          {
            if (getMenuState() == 9)
            {
              GameWorld.pendingAction = -1;

              addSpriteHitRect(39, 6);
              addSpriteHitRect(39, 10);
            }
            else if (getMenuState() == 1)
            {
              int pageCount = GameWorld.getCountForPage(GameWorld.tabIndex, GameWorld.pageIndex);
              for (int i = 0; i < pageCount; i++)
              {
                addHitRect(37, i + 18, 53);
              }

              setPanelVisibility(false, true);
              drawPanels();
            }
          }
        }
        else
        {
          setButtonWithType(5, 0, 0, 854, 480, 1);
        }
        drawPanels();
      }

      if (cooldown < 0) {
        handleButtonTouch();

        int i5 = handleListTouch();

        if ((i5 < 0) && (getMenuState() != 6) && (getMenuState() != 3) && (getMenuState() != 8))
        {
          // A touch that hit no rect can still set firstChoice or secondChoice when isSlotVisible
          // reports element 53 or 55; 55 is checked last, so it wins.
          if (isSlotVisible(53))
          {
            GameWorld.firstChoice = true;
            GameWorld.secondChoice = false;
          }

          if (isSlotVisible(55))
          {
            GameWorld.secondChoice = true;
            GameWorld.firstChoice = false;
          }
        }

        if ((i5 < 0) && ((getMenuState() == 2) || (getMenuState() == 9))) {
          GameWorld.pendingAction = -1;
        }
        if ((i5 < 0) && (getMenuState() == 1))
        {
          GameWorld.selectedOption = -1;
        }
        if (i5 < 0) {
          getMenuState();
        }
      }
      break;
    case 34:
      if (dirty) {
        setPanelVisibility(false, true);

        for (int i = 0; i < (
          GameWorld.entryCount < GameWorld.visibleRows ? GameWorld.entryCount : GameWorld.visibleRows); i++)
        {
          addSpriteHitRect(40, i + 9);
        }

        drawPanels();
      }

      if (cooldown < 0) {
        handleButtonTouch();

        if (handleListTouch() < 0)
          GameWorld.selectedIndex = -1;
      }
      break;
    case 35:
      if (dirty) {
        if (getMenuState() == 3)
        {
          // keypad: digits, star, zero and hash
          setPanelVisibility(true, true);
          // Keypad rects 0 to 11 send 49 to 57, then 42, 48 and 35, each on a lift over the rect
          // that was touched.
          addHitRect(45, 8, 49);
          addHitRect(45, 9, 50);
          addHitRect(45, 10, 51);
          addHitRect(45, 11, 52);
          addHitRect(45, 12, 53);
          addHitRect(45, 13, 54);
          addHitRect(45, 14, 55);
          addHitRect(45, 15, 56);
          addHitRect(45, 16, 57);

          addHitRect(45, 17, 42);
          addHitRect(45, 18, 48);
          addHitRect(45, 19, 35);
        }
        else if (getMenuState() == 5)
        {
          setPanelVisibility(false, true);
          addSpriteHitRect(46, 5);
        }
        else if (getMenuState() == 6)
        {
          setPanelVisibility(false, true);

          for (int i = 0; i < 2; i++)
            addSpriteHitRect(11, i + 8);
        }
        else if (getMenuState() == 1)
        {
          setPanelVisibility(false, true);
          addSpriteHitRect(43, 5);
          addSpriteHitRect(43, 6);
        }
        else {
          setPanelVisibility(true, true);
        }
        drawPanels();
      }

      if (cooldown < 0) {
        handleButtonTouch();

        int i5 = handleListTouch();

        if ((getMenuState() == 6) && (i5 < 0)) {
          GameWorld.pendingAction = -1;
        }
        getMenuState();
        if (getMenuState() != 3) {
          getMenuState();
        }
      }
      break;
    case 36:
      if (dirty) {
        setPanelVisibility(false, true);
        drawPanels();

        // Twelve rects from elements 1 to 12 of layout 3; a contact selects the touched index.
        addHitRect(3, 1, 53);
        addHitRect(3, 2, 53);
        addHitRect(3, 3, 53);
        addHitRect(3, 4, 53);
        addHitRect(3, 5, 53);
        addHitRect(3, 6, 53);
        addHitRect(3, 7, 53);
        addHitRect(3, 8, 53);
        addHitRect(3, 9, 53);
        addHitRect(3, 10, 53);
        addHitRect(3, 11, 53);
        addHitRect(3, 12, 53);

        drawPanels();
      }

      if (cooldown < 0) {
        handleButtonTouch();

        if (handleListTouch() < 0)
          GameWorld.selectedIndex = -1;
      }
      break;
    case 37:
      if (dirty) {
        drawPanels();
      }
      if (cooldown < 0)
      {
        handleButtonTouch();

        if (handleListTouch() < 0)
          GameWorld.selectedIndex = -1;
      }
      break;
    default:
      break;
    }

    // Drives the direction keys from the pad list entry: it finds the entry with id 1000 and,
    // while that entry's pressed bit is set, turns lastTouchX and lastTouchY into a sector the
    // same way computeSector does.
    if ((listReady) && (listReady) && (listMode == 0)) {
      // binary search for the entry with id 1000
      int high = this.listCount;
      int low = 0;
      int mid;

      while (true) {
        if (high <= low) {
          mid = -1;
          break;
        }
        // Binary search over [low, high) on the ids, which the screen-18 rebuild sorted ascending;
        // mid -1 means the id was not found.
        mid = (high - low >> 1) + low;

        int key = listEntries[(mid * 6)];

        if (1000 > key)
        {
          low = mid;
          continue;
        }
        if (1000 >= key)
        {
          break;
        }

        high = mid;
      }

      // The pressed bit 4 comes from the contact pass on screen 18. Here i7 is dx, i5 is dy, i4 is
      // the base, i6 the run and i10 the rise, as in computeSector.
      if ((mid >= 0) && ((listEntries[(mid * 6 + 5)] & 0x4) != 0))
      {
        int i5 = lastTouchY - 380;
        int i7 = lastTouchX - 100;
        int i4;
        int i6;
        int i10;

        if ((i7 < 0) && (i5 < 0))
        {
          i4 = 6;
          i6 = -i7;
          i10 = -i5;
        }
        else if (i7 < 0)
        {
          i4 = 3;
          i6 = i5;
          i10 = -i7;
        }
        else if (i5 < 0)
        {
          i4 = 9;
          i6 = -i5;
          i10 = i7;
        }
        else {
          i4 = 0;
          i6 = i7;
          i10 = i5;
        }

        int i8;

        if ((i6 < 30) && (i10 < 30))
        {
          i8 = -9999;
        }
        else if (i6 != 0) {
          int ratio = (i10 << 16) / i6;

          if (ratio <= 37837)
          {
            i8 = sectorTable[i4];
          }
          else if (ratio <= 113511)
          {
            i8 = sectorTable[(i4 + 1)];
          }
          else
          {
            i8 = sectorTable[(i4 + 2)];
          }
        }
        else
        {
          i8 = sectorTable[(i4 + 2)];
        }

        // Same thresholds as computeSector, but this copy does not store the touch point.
        currentSector = i8;

        // On a change, the old key is released and the new one pressed; the dead-zone value -9999
        // presses nothing and leaves previousSector as it was.
        if (previousSector != currentSector) {
          if (previousSector >= 0) {
            int i9 = previousSector;
            game.releaseButton(i9);
          }

          if (currentSector >= 0) {
            previousSector = currentSector;
            int i9 = currentSector;
            game.pressButton(i9);
          }
        }
      }
      else {
        // Once the entry is no longer pressed, both keys are released and the sector state is
        // cleared.
        if (currentSector >= 0) {
          int i9 = currentSector;
          game.releaseButton(i9);
        }
        if (previousSector >= 0) {
          int i9 = previousSector;
          game.releaseButton(i9);
        }
        currentSector = -1;
        previousSector = -1;
      }
    }
  }
}
