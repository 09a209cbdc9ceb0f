/*
 * Runs the game's frame loop on a MIDP full-screen canvas, drawing every frame into an off-screen
 * image that paint() copies to the display. A thread calls the update() of whichever screen object
 * screenId selects; the byte it returns names the next screen, and 1 means stay. A screen change
 * passes through a wipe transition: the closing wipe covers the screen, setScreen swaps screen
 * objects while it is covered, then the opening wipe uncovers the new one. Key presses and
 * soft-label taps are folded into the keyState bitmask, which screens read through checkKey. Text
 * comes from a loaded binary string table.
 */
package app.casting;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Bitmask of held actions built by mapKeyCode; bits are set on press and cleared on release or
    * by checkKey with consume.
    */
   public int keyState;
   /**
    * Holds the last action mask, not the raw key code, and is compared with mapKeyCode results.
    */
   public int lastKeyCode;
   /**
    * Measured in frames (frameCount), not milliseconds.
    */
   public long lastKeyTime;
   public String rightSoftLabel = "";
   public String leftSoftLabel = "";
   /**
    * Incremented once per unpaused loop pass; used for key debouncing and the menu arrow's
    * bobbing.
    */
   long frameCount;
   /**
    * The loop in run() exits when this turns false, which setScreen does for screen 5.
    */
   boolean running = true;
   Graphics backGraphics;
   

   /**
    * Every draw call targets this image through backGraphics; paint only copies it, so a frame
    * shows once run() calls repaint.
    */
   Image backBuffer;

   nurturanceMID midlet;

   
   /**
    * Current screen: 2 MenuScreen, 3 PlayScreen, 4 MapScene, 6 ActorCastScreen, 7 HelpScreen; 4
    * also shifts the soft labels and slide menu below the map header.
    */
   byte screenId;
   /**
    * Screen queued for the running transition; reset to 1 once setScreen has applied it.
    */
   byte pendingState;
   /**
    * Last value returned by the active screen's update(); any value other than 1 starts a
    * transition when none is running.
    */
   byte nextScreenId;
   /**
    * 0 no transition, 1 closing wipe covering the screen, 2 screen swapped and opening wipe
    * uncovering it.
    */
   byte transitionState;
   /**
    * Animation counter for drawTransition; it is static, so every instance shares it, and it keeps
    * its final value between transitions.
    */
   static int transitionStep = 0;

   int venueIndex;

   MenuScreen titleScreen;
   MapScene mapScene;
   PlayScreen playScreen;
   ActorCastScreen castScreen;
   HelpScreen helpScreen;

   int menuX;
   /**
    * How far the slide menu has moved on screen so far; it grows by a quarter of menuWidth per
    * drawSlideMenu call.
    */
   int menuSlide;
   int menuOffsetY;
   int menuWidth;
   int menuHeight;
   int partnerIndex;
   /**
    * Top of the soft-label hit area, written by drawSoftKeys and read by the pointer handlers, so
    * taps match where the labels were last drawn.
    */
   int softKeyY;
   /**
    * Row index the menu arrow points at in drawSlideMenu.
    */
   int cursorIndex;
   Image arrowImage;
   Image frame1;
   Image frame2;
   /**
    * Set with pointerX and pointerY on every pointer release, so screens can read the last tap
    * position.
    */
   boolean pointerUp;
   int pointerX;
   int pointerY;

   Hud hud;

   boolean showMessage = false;
   String message = "";
   int piece;
   /**
    * Height of the text bar: lines per page times font height plus the bar's two insets; message
    * boxes on the play screen are centred in the space above it.
    */
   int footerHeight;

   SaveData profile;

   Thread gameThread;
   /**
    * Set when the canvas is hidden during play.
    */
   boolean pendingPause = false;
   Random random = new Random(System.currentTimeMillis());

   /**
    * String table read by readString and filled by loadResource.
    */
   byte[] resourceData;

   /**
    * Sets up a fixed 240x320 back buffer and opens the title screen. profile and hud are created
    * before setScreen so they exist when the first screen is built.
    */
   public GameCanvas(nurturanceMID midlet) {
      venueIndex = 0;
      cursorIndex = 0;
      partnerIndex = 0;
      piece = 0;
      pointerUp = false;
      softKeyY = 0;
      menuX = 0;
      menuOffsetY = 0;
      menuWidth = 0;
      menuHeight = 0;
      this.setFullScreenMode(true);
      this.midlet = midlet;
      GameData.screenWidth = 240;
      GameData.screenHeight = 320;
      backBuffer = Image.createImage(GameData.screenWidth, GameData.screenHeight);
      backGraphics = backBuffer.getGraphics();

      // A failed image load is logged and construction continues, leaving the failed image and any
      // later ones in the block null.
      try {
         frame1 = Image.createImage("/res/frame1.png");
         frame2 = Image.createImage("/res/frame2.png");
         arrowImage = Image.createImage("/res/p_arrow.png");
      } catch (Exception exception) {
         ErrorLogger.log(exception);
         exception.printStackTrace();
      }

      profile = new SaveData(this);
      hud = new Hud(this);
      // screenId is still 0 here, so setScreen has no old screen to tear down and only builds the
      // MenuScreen.
      setScreen((byte) 2);

      backGraphics.setFont(GameData.font);
      footerHeight = GameData.fontHeight * GameData.linesPerPage + GameData.barInsets[0] + GameData.barInsets[1];
   }

   

   /**
    * Draws the two soft labels in the top corners and records softKeyY. On the map screen both the
    * labels and their hit area move down by the map header height.
    */
   private void drawSoftKeys() {
      if (screenId != 4) {
         softKeyY = 0;
         if (rightSoftLabel != "") {
            DrawUtil.drawOutlinedString(backGraphics, 16711680, 16777164, rightSoftLabel, GameData.screenWidth - 1, 1, Graphics.TOP | Graphics.RIGHT);
         }

         if (leftSoftLabel != "") {
            DrawUtil.drawOutlinedString(backGraphics, 16711680, 16777164, leftSoftLabel, 1, 1, Graphics.TOP | Graphics.LEFT);
         }
      } else {
         softKeyY = mapScene.headerHeight;
         if (rightSoftLabel != "") {
            DrawUtil.drawOutlinedString(backGraphics, 16711680, 16777164, rightSoftLabel, GameData.screenWidth - 1, 1 + mapScene.headerHeight, Graphics.TOP | Graphics.RIGHT);
         }

         if (leftSoftLabel != "") {
            DrawUtil.drawOutlinedString(backGraphics, 16711680, 16777164, leftSoftLabel, 1, 1 + mapScene.headerHeight, Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   /**
    * An empty string hides a label and also disables its tap area in pointerPressed and
    * pointerReleased.
    */
   public final void setSoftKeys(String rightLabel, String leftLabel) {
      rightSoftLabel = rightLabel;
      leftSoftLabel = leftLabel;
   }

   /**
    * Tears down the current screen, then builds or reuses the target. Play, map, cast and help
    * screens free their images and are dropped, so they are rebuilt on each visit; the title
    * screen is kept, reset on leave and sent to state 5 on return. Setting nextScreenId to 1 stops
    * run() from starting another transition straight away.
    */
   private void setScreen(byte screenType) {
      switch (screenId) {
         case 2:
            titleScreen.resetMenu(true, -1);
            break;
         case 3:
            playScreen.releaseImages();
            playScreen = null;
            break;
         case 4:
            mapScene.releaseImages();
            mapScene = null;
            break;
         case 6:
            castScreen.releaseImages();
            castScreen = null;
            break;
         case 7:
            helpScreen.releaseImages();
            helpScreen = null;
      }

      switch (screenType) {
         case 2:
            if (titleScreen == null) {
               titleScreen = new MenuScreen(this);
            } else {
               titleScreen.setState((byte) 5);
            }
            break;
         case 3:
            if (playScreen == null) {
               playScreen = new PlayScreen(this, partnerIndex, piece);
            }
            break;
         case 4:
            if (mapScene == null) {
               mapScene = new MapScene(this);
            }
            break;
         // Screen 5 is not a screen object; it ends the loop, and run() then calls midlet.quit().
         case 5:
            running = false;
            break;
         case 6:
            if (castScreen == null) {
               castScreen = new ActorCastScreen(this);
            }
            break;
         case 7:
            if (helpScreen == null) {
               helpScreen = new HelpScreen(this);
            }
      }

      screenId = screenType;
      nextScreenId = 1;
   }

   /**
    * True only when every bit of mask is held, so a mask of 4096|32 needs both FIRE and key 5.
    * With consume the bits are cleared, so one press is reported once even while the key stays
    * down.
    */
   public final synchronized boolean checkKey(int mask, boolean consume) {
      if ((keyState & mask) == mask) {
         if (consume) {
            keyState &= ~mask;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Turns a key code into a single action bit, or 0 when the key matches nothing. Explicit codes
    * are checked first: -6/-21 give 262144, which pointerPressed sends for left-label taps, and
    * -7/-22 give 131072 for right-label taps. Only codes that match none of these fall back to
    * getGameAction for the direction and fire bits.
    */
   private int mapKeyCode(int keyCode) {
      boolean handled = true;
      int action = 0;

      switch (keyCode) {
         case -22:
         case -7:
            action = 131072;
            break;
         case -21:
         case -6:
            action = 262144;
            break;
         case -8:
            action = 524288;
            break;
         case KEY_POUND:
            action = 65536;
            break;
         case KEY_STAR:
            action = 32768;
            break;
         case KEY_NUM0:
            action = 1;
            break;
         case KEY_NUM1:
            action = 2;
            break;
         case KEY_NUM2:
            action = 4;
            break;
         case KEY_NUM3:
            action = 8;
            break;
         case KEY_NUM4:
            action = 16;
            break;
         case KEY_NUM5:
            action = 32;
            break;
         case KEY_NUM6:
            action = 64;
            break;
         case KEY_NUM7:
            action = 128;
            break;
         case KEY_NUM8:
            action = 256;
            break;
         case KEY_NUM9:
            action = 512;
            break;
         default:
            handled = false;
      }

      if (!handled) {
         switch (getGameAction(keyCode)) {
            case UP:
               action = 1024;
               break;
            case LEFT:
               action = 2048;
               break;
            case RIGHT:
               action = 8192;
               break;
            case DOWN:
               action = 16384;
               break;
            case FIRE:
               action = 4096;
         }
      }

      return action;
   }

   /**
    * Pausing clears held keys so nothing stays down after resuming; on the play screen the pause
    * is also recorded in pendingPause.
    */
   public final void hideNotify() {
      midlet.paused = true;
      resetInput();
      hud.reset();
      if (screenId == 3) {
         pendingPause = true;
      }
   }

   /**
    * The test is strict, so edges do not count: for x=10 and width=20, only x from 11 to 29 is
    * inside.
    */
   public static boolean inRect(int x, int y, Rect rect) {
      if (x > rect.x && x < rect.x + rect.width && y > rect.y && y < rect.y + rect.height) {
         return true;
      }
      return false;
   }

   /**
    * Repeat guard: the same action is ignored if it arrives again within the same frame, while a
    * different action is always accepted.
    */
   public final synchronized void keyPressed(int keyCode) {
      int action = mapKeyCode(keyCode);
      if (frameCount - lastKeyTime >= 1L || action != lastKeyCode) {
         keyState |= action;
         lastKeyCode = action;
         lastKeyTime = frameCount;
      }
   }

   public final synchronized void keyReleased(int keyCode) {
      keyState &= ~mapKeyCode(keyCode);
   }

   /**
    * The table starts at offset 0 with 8 bytes per string, so index 3 reads its start at bytes 24
    * to 27 and its end at 28 to 31. The end offset is inclusive, so the string is end minus start
    * plus one bytes long. The bytes are decoded as UTF-8 and every "%char%" is replaced by the
    * player's name. Returns null for a negative index or when reading fails.
    */
   public final String readString(int stringIndex) {
      if (stringIndex >= 0) {
         StringBuffer buffer = new StringBuffer();

         try {
            int start = 0;
            int end = 0;
            // each table entry holds a little-endian start and end offset
            int offset = 0 + 8 * stringIndex;

            for (int i = 0; i < 4; i++) {
               start |= (resourceData[offset] & 255) << i * 8;
               offset++;
            }

            for (int i = 0; i < 4; i++) {
               end |= (resourceData[offset] & 255) << i * 8;
               offset++;
            }

            byte[] textBytes = new byte[end - start + 1];

            for (int i = 0; i < textBytes.length; i++) {
               textBytes[i] = resourceData[start + i];
            }

            String str = new String(textBytes, "UTF-8");
            str = DrawUtil.replaceAll(str, "%char%", profile.playerName);
            return str;
         } catch (Exception exception) {
            exception.printStackTrace();
         }
      }

      return null;
   }

   public final void loadResource(String filename) {
      try {
         // The resource is opened twice: skipping through the first stream measures its length,
         // and the second stream is read into an array of that size.
         InputStream probe = this.getClass().getResourceAsStream("/res/" + filename + ".bin");
         int size = (int)probe.skip(Integer.MAX_VALUE);
         probe.close();

         InputStream is = this.getClass().getResourceAsStream("/res/" + filename + ".bin");
         resourceData = new byte[size];
         int bytesRead = 0;

         // read may return fewer bytes than asked, so the loop continues until size bytes are in.
         while (bytesRead < size) {
            int read = is.read(resourceData, bytesRead, size - bytesRead);
            bytesRead += read;
         }

         is.close();
      } catch (Exception exception) {
         // a missing or unreadable resource is ignored
      }
   }

   public final void paint(Graphics g) {
      g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Only transitionType 0 is passed from run(). Type 0 uses 8 vertical bars: in state 1, bar c is
    * (step - c) * 2 wide, capped at width/8 = 30, and all bars are full once step reaches 24,
    * because (24 - 8) * 16 = 256 > 240. The step then jumps to width/16 = 15 for state 2, where
    * bar widths (step + c) * 2 shrink from the right side of each slot as step counts down, until
    * step + 8 drops below 0.
    */
   private void drawTransition(byte transitionType) {
      int margin = 0;
      int padding = 0;
      int width = GameData.screenWidth;
      int openingStep = width / 16;
      int column;
      int wipeLeft;
      backGraphics.setColor(0);
      switch (transitionState) {
         case 1:
            switch (transitionType) {
               case 0:
                  // A bar stays at zero width until step passes its column index, so the bars fill
                  // one after another from left to right.
                  for (column = 0; column < 8; column++) {
                     wipeLeft = (transitionStep - column) * 2;
                     if (wipeLeft < 0) {
                        wipeLeft = 0;
                     }

                     if (wipeLeft > width / 8) {
                        wipeLeft = width / 8;
                        // Adds 2 pixels when width is not a multiple of 8, so rounding leaves no
                        // uncovered gap between bars.
                        if (wipeLeft * 8 < width) {
                           wipeLeft += 2;
                        }
                     }

                     backGraphics.fillRect(margin + column * width / 8, padding, wipeLeft, GameData.screenHeight);
                  }

                  if ((transitionStep - 8) * 2 * 8 > width) {
                     transitionStep = openingStep;
                     transitionState = 2;
                     // The centred white text is skipped when the target is 5, which quits instead
                     // of loading a screen.
                     if (pendingState != 5) {
                        backGraphics.setColor(16777215);
                        backGraphics.drawString("\u6b63\u5728\u52a0\u8f7d......", GameData.screenWidth / 2, GameData.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                     }
                  }

                  break;
               // Type 1 fills a grid of square tiles (240/11 = 21 plus 2 pixels, since 231 < 240);
               // each tile grows with the same staggered step. Covering ends when (step - 11) * 22
               // exceeds the screen height, at step 26 for 320.
               case 1:
                  int wipeTop;
                  int screenHeight = GameData.screenHeight;
                  backGraphics.setColor(0);

                  for (column = 0; column < 11; column++) {
                     wipeLeft = (transitionStep - column) * 2;
                     if (wipeLeft < 0) {
                        wipeLeft = 0;
                     }

                     if (wipeLeft > width / 11) {
                        wipeLeft = width / 11;
                        if (wipeLeft * 11 < width) {
                           wipeLeft += 2;
                        }
                     }

                     for (wipeTop = 0; wipeTop <= screenHeight; wipeTop += width / 11) {
                        int wipeHeight = wipeLeft;
                        if (wipeTop + wipeLeft > screenHeight) {
                           wipeHeight = screenHeight - wipeTop;
                        }

                        backGraphics.fillRect(column * width / 11, wipeTop, wipeLeft, wipeHeight);
                     }
                  }

                  if ((transitionStep - 11) * 2 * 11 > screenHeight) {
                     transitionStep = 0;
                     transitionState = 2;
                     if (pendingState != 5) {
                        backGraphics.setColor(16777215);
                        backGraphics.drawString("\u6b63\u5728\u52a0\u8f7d......", GameData.screenWidth / 2, GameData.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                     }
                  }
            }

            transitionStep++;
            break;
         case 2:
            switch (transitionType) {
               case 0:
                  for (column = 0; column < 8; column++) {
                     wipeLeft = (transitionStep + column) * 2;
                     if (wipeLeft < 0) {
                        wipeLeft = 0;
                     }

                     if (wipeLeft > width / 8) {
                        wipeLeft = width / 8;
                        if (wipeLeft * 8 < width) {
                           wipeLeft += 2;
                        }
                     }

                     backGraphics.fillRect(margin + (column + 1) * width / 8 - wipeLeft, padding, wipeLeft, GameData.screenHeight);
                  }

                  if (transitionStep + 8 < 0) {
                     transitionStep = 0;
                     transitionState = 0;
                  }

                  transitionStep--;
                  break;
               case 1:
                  int wipeTop;
                  int screenHeight = GameData.screenHeight;
                  backGraphics.setColor(0);

                  for (column = 0; column < 11; column++) {
                     wipeLeft = (transitionStep - column) * 2;
                     if (wipeLeft < 0) {
                        wipeLeft = 0;
                     }

                     if (wipeLeft > width / 11) {
                        wipeLeft = width / 11;
                        if (wipeLeft * 11 < width) {
                           wipeLeft += 2;
                        }
                     }

                     for (wipeTop = 0; wipeTop <= screenHeight; wipeTop += width / 11) {
                        int wipeHeight = wipeLeft;
                        if (wipeTop + wipeLeft > screenHeight) {
                           wipeHeight = screenHeight - wipeTop;
                        }

                        // These two rects fill each tile except its top-left wipeLeft by
                        // wipeHeight corner, so the uncovered square grows as step rises and the
                        // new screen shows through.
                        backGraphics.fillRect(column * width / 11 + wipeLeft, wipeTop, width / 11 - wipeLeft, width / 11);
                        backGraphics.fillRect(column * width / 11, wipeTop + wipeHeight, width / 11, width / 11 - wipeHeight);
                     }
                  }

                  if ((transitionStep - 11) * 2 * 11 > screenHeight) {
                     transitionStep = 0;
                     transitionState = 0;
                  }

                  transitionStep++;
            }
      }
   }

   /**
    * frameImage is a strip of 8x8 tiles: x offsets 0, 8, 16 and 24 are the corners (top-left,
    * top-right, bottom-right, bottom-left) and 32, 40, 48 and 56 are the top, right, bottom and
    * left edges. The edge count rounds up: width 100 gives 11 tiles (88 px) starting at x+6, which
    * overlap the corners, so the corners are drawn last on top.
    */
   private static void drawFrame(Graphics g, Image frameImage, int x, int y, int width, int height) {
      int horizontalTiles = (width - 16) % 8 == 0 ? (width - 16) / 8 : (width - 16) / 8 + 1;
      int verticalTiles = (height - 16) % 8 == 0 ? (height - 16) / 8 : (height - 16) / 8 + 1;

      int i;
      for (i = 0; i < horizontalTiles; i++) {
         DrawUtil.drawImageClipped(g, frameImage, 32, 0, x + (width - horizontalTiles * 8) / 2 + 8 * i, y, 8, 8);
         DrawUtil.drawImageClipped(g, frameImage, 48, 0, x + (width - horizontalTiles * 8) / 2 + 8 * i, y + height - 8, 8, 8);
      }

      for (i = 0; i < verticalTiles; i++) {
         DrawUtil.drawImageClipped(g, frameImage, 56, 0, x, y + (height - verticalTiles * 8) / 2 + 8 * i, 8, 8);
         DrawUtil.drawImageClipped(g, frameImage, 40, 0, x + width - 8, y + (height - verticalTiles * 8) / 2 + 8 * i, 8, 8);
      }

      DrawUtil.drawImageClipped(g, frameImage, 0, 0, x, y, 8, 8);
      DrawUtil.drawImageClipped(g, frameImage, 8, 0, x + width - 8, y, 8, 8);
      DrawUtil.drawImageClipped(g, frameImage, 24, 0, x, y + height - 8, 8, 8);
      DrawUtil.drawImageClipped(g, frameImage, 16, 0, x + width - 8, y + height - 8, 8, 8);
   }

   /**
    * The fill is inset by 4 pixels so it sits beneath the frame's 8-pixel border and no fill shows
    * past the outer edge.
    */
   public final void drawPanel(Graphics g, Image frameImage, int x, int y, int width, int height, int color) {
      g.setColor(color);
      g.fillRect(x + 4, y + 4, width - 8, height - 8);
      drawFrame(g, frameImage, x, y, width, height);
   }

   private void drawMessageBox(String text, int width, int offsetY) {
      int textWidth = width - GameData.boxInsets[2] - GameData.boxInsets[3];
      // boxInsets[0] and [1] act as top and bottom insets, [2] and [3] as left and right insets.
      int height = GameData.fontHeight * DrawUtil.wrapText(text, GameData.font, textWidth, ",!. ").size() + GameData.boxInsets[0] + GameData.boxInsets[1];
      // The vertical centre subtracts offsetY before halving, so the box sits centred in the space
      // above a footer of height offsetY; >> binds after the subtraction.
      drawPanel(backGraphics, frame1, GameData.screenWidth - width >> 1, GameData.screenHeight - height - offsetY >> 1, width, height, GameData.colors[0]);
      DrawUtil.drawWrappedString(backGraphics, text, GameData.screenWidth / 2, (GameData.screenHeight - height - offsetY) / 2 + GameData.boxInsets[0], textWidth, Graphics.TOP | Graphics.HCENTER, GameData.fontHeight);
   }

   /**
    * Width comes from the first label only. Each call draws the panel, then advances menuSlide by
    * a quarter of menuWidth while it stays within menuWidth; with menuWidth 80 the panel is fully
    * shown after four calls. Direction 1 slides in from the right edge, and any other value slides
    * in from the left.
    */
   public final void drawSlideMenu(int direction) {
      menuWidth = GameData.font.stringWidth(GameData.menuLabels[0]) + GameData.boxInsets[2] + GameData.boxInsets[3] + 8;
      menuHeight = GameData.fontHeight * GameData.menuLabels.length + GameData.boxInsets[0] + GameData.boxInsets[1];
      menuOffsetY = screenId == 4 ? mapScene.headerHeight : 0;
      if (direction == 1) {
         menuX = GameData.screenWidth - menuSlide;
         drawPanel(backGraphics, frame1, GameData.screenWidth - menuSlide, menuOffsetY, menuWidth, menuHeight, 16777215);
         if (menuSlide + menuWidth / 4 <= menuWidth) {
            menuSlide += menuWidth / 4;
         }
      } else {
         menuX = 0 - menuWidth + menuSlide;
         drawPanel(backGraphics, frame1, 0 - menuWidth + menuSlide, menuOffsetY, menuWidth, menuHeight, 16777215);
         if (menuSlide + menuWidth / 4 <= menuWidth) {
            menuSlide += menuWidth / 4;
         }
      }

      backGraphics.setColor(0);

      for (int i = 0; i < GameData.menuLabels.length; i++) {
         backGraphics.drawString(GameData.menuLabels[i], menuX + menuWidth / 2, GameData.boxInsets[0] + GameData.fontHeight * i + menuOffsetY, Graphics.TOP | Graphics.HCENTER);
      }

      // frameCount % 6 / 3 is 0 for three frames and then 1 for three frames, so the arrow nudges
      // one pixel right and back.
      backGraphics.drawImage(arrowImage, menuX + 6 + (int)(frameCount % 6L) / 3, GameData.boxInsets[0] + (GameData.fontHeight - arrowImage.getHeight()) / 2 + cursorIndex * GameData.fontHeight + menuOffsetY, 0);
   }

   /**
    * A tap on a visible soft label, up to its text width from the screen edge and 20 pixels down
    * from softKeyY, is fed through keyPressed, so screens see the same bits as a real key.
    */
   public final void pointerPressed(int x, int y) {
      if (!leftSoftLabel.equals("")) {
         int leftWidth = GameData.font.stringWidth(leftSoftLabel);
         if (x > 0 && x < leftWidth && y > softKeyY && y < softKeyY + 20) {
            keyPressed(-6);
         }
      }

      if (!rightSoftLabel.equals("")) {
         int rightWidth = GameData.font.stringWidth(rightSoftLabel);
         if (x < GameData.screenWidth && x > GameData.screenWidth - rightWidth && y > softKeyY && y < softKeyY + 20) {
            keyPressed(-7);
         }
      }
   }

   /**
    * Releases the matching soft-key bit, then records the tap for screens that read pointerUp.
    */
   public final void pointerReleased(int x, int y) {
      if (!leftSoftLabel.equals("")) {
         int leftWidth = GameData.font.stringWidth(leftSoftLabel);
         if (x > 0 && x < leftWidth && y > softKeyY && y < softKeyY + 20) {
            keyReleased(-6);
         }
      }

      if (!rightSoftLabel.equals("")) {
         int rightWidth = GameData.font.stringWidth(rightSoftLabel);
         if (x < GameData.screenWidth && x > GameData.screenWidth - rightWidth && y > softKeyY && y < softKeyY + 20) {
            keyReleased(-7);
         }
      }

      pointerUp = true;
      pointerX = x;
      pointerY = y;
   }

   public final void resetInput() {
      keyState = 0;
      lastKeyCode = 0;
      lastKeyTime = 0L;
   }

   /**
    * Each pass updates the active screen, overlays any message box, draws the soft labels and the
    * transition, then pushes the back buffer to the display. It then sleeps out the rest of a 50
    * ms frame, about 20 frames per second, or only yields when the frame ran over.
    */
   public final void run() {
      long lastFrameTime = System.currentTimeMillis();

      while (running) {
         try {
            // While paused, the loop skips all updates and drawing and does not advance
            // frameCount.
            if (midlet.paused) {
               continue;
            }

            frameCount++;
            // setScreen runs only once the closing wipe has fully covered the screen (state 2), so
            // the swap is never visible.
            if (transitionState == 2 && pendingState != 1) {
               setScreen(pendingState);
               pendingState = 1;
            } else if (transitionState == 0 && nextScreenId != 1) {
               pendingState = nextScreenId;
               transitionState = 1;
            }

            try {
               if (screenId == 2) {
                  // The title screen is not updated while a transition back to it is still
                  // pending.
                  if (titleScreen != null && pendingState != 2) {
                     nextScreenId = titleScreen.update();
                  }
               } else if (screenId == 3) {
                  if (playScreen != null) {
                     nextScreenId = playScreen.update();
                  }
               } else if (screenId == 4) {
                  if (mapScene != null) {
                     nextScreenId = mapScene.update();
                  }
               } else if (screenId == 6) {
                  if (castScreen != null) {
                     nextScreenId = castScreen.update();
                  }
               } else if (screenId == 7) {
                  if (helpScreen != null) {
                     nextScreenId = helpScreen.update();
                  }
               }
            } catch (Exception exception) {
               exception.printStackTrace();
            }

            // The message box is drawn only when no transition is running, so it never appears
            // over a wipe.
            if (showMessage && transitionState == 0) {
               if (screenId != 3) {
                  drawMessageBox(message, GameData.screenWidth * 3 / 4, 0);
               } else {
                  drawMessageBox(message, GameData.screenWidth * 3 / 4, footerHeight);
               }
            }

            drawSoftKeys();
            if (transitionState > 0) {
               drawTransition((byte)0);
            }

            this.repaint();
            this.serviceRepaints();
            long currentTime = System.currentTimeMillis();

            try {
               if (currentTime - lastFrameTime < 50L) {
                  Thread.sleep(50L - (currentTime - lastFrameTime));
               } else {
                  Thread.yield();
               }
            } catch (Exception exception) {
               exception.printStackTrace();
            }

            lastFrameTime = System.currentTimeMillis();
         } catch (Exception exception) {
            exception.printStackTrace();
         }
      }

      midlet.quit();
   }

   public final void showNotify() {
      midlet.paused = false;
   }

   /**
    * Starts the loop in run() on a new thread; the constructor has already built the back buffer
    * and the title screen that the first pass uses.
    */
   public final void start() {
      gameThread = new Thread(this);
      gameThread.start();
   }

   public final void stop() {
      gameThread = null;
   }
}
