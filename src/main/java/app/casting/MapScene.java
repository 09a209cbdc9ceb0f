/*
 * Runs a map screen frame by frame: a 21-step intro animation, a typewriter dialogue that follows
 * TransitionTables.rules, then a point the player steers onto venues to pay fees, run promotions
 * or open a pause menu. update is the per-frame entry. It first paints through paintScene, which
 * calls paintTextBox and selectPlace, and selectPlace stores canvas.venueIndex. It then reads keys
 * through updateInput and passes that method's byte result back. State is shared across calls
 * through the mode flags, payStage, and the canvas and profile fields they edit (cash, per-venue
 * stats, day). releaseImages drops the images, so no update may follow it.
 */
package app.casting;

import java.io.IOException;
import java.util.Vector;

import app.tables.TransitionTables;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MapScene {
   Image mapImage;
   /**
    * One image per venue, drawn at each venueData row's position; paintScene indexes it by venue
    * row, so it needs an entry for every row of GameData.venueData.
    */
   Image[] houseImages = new Image[5];
   Image pointImage;
   Image peopleImage;
   Image eyeImage;
   Image mouthImage;
   Image mikeImage;
   Image personImage;
   /**
    * Promotion animation frames picked through walkFrames, so every walkFrames value must stay
    * below this array's length of 3.
    */
   Sprite[] publicSprites = new Sprite[3];
   /**
    * Top-left corner of the point image in screen pixels; selectPlace tests this corner, not the
    * image's centre, against venue rectangles.
    */
   int pointX;
   int pointY;
   /**
    * Pixels moved per frame by a direction key; the bounds checks in updateInput test the position
    * after the step.
    */
   int stepX;
   int stepY;
   int pointWidth;
   int pointHeight;
   /**
    * Set when a type 1 rule ends the dialogue; from then the point is drawn and the map branch of
    * updateInput can run.
    */
   boolean eventActive = false;
   /**
    * True while paintScene slides the point in from the right; map input waits until it clears.
    */
   boolean pointMoving = false;
   /**
    * Intro frame count from 0 to 21; the header, footer, people, mike and person each animate over
    * their own window of it, and update ignores keys until it reaches 21.
    */
   int introStep = 0;
   /**
    * Row of TransitionTables.rules whose dialogue is on screen; column 0 of a row is its type.
    */
   int eventIndex = 0;
   Vector lines;
   int headerHeight;
   /**
    * Blink sequence of eye columns; the frame resets as soon as it reaches the last entry, so only
    * the first nine are drawn.
    */
   int[] eyeFrames = new int[]{0, 0, 0, 1, 1, 2, 2, 3, 3, 0};
   int eyeFrame;
   boolean blinking = false;
   String text = "";
   int dialogWidth;
   int dialogHeight;
   /**
    * Promote-or-perform dialog is open; promoChoice 0 selects promote and 1 perform.
    */
   boolean showingPromo = false;
   int promoChoice = 0;
   boolean promoting = false;
   boolean textBoxShown;
   boolean soundMenuOpen = false;
   /**
    * True while the paid promotion animation plays; paintScene clears it on the animation's 64th
    * frame.
    */
   boolean promotionPaid;
   /**
    * Set when the promotion result is rolled; the next confirm key consumes one promotion from the
    * venue and ends the promoting state.
    */
   boolean resultPending = false;
   GameCanvas canvas;
   /**
    * Promotion animation tick, counting up to 64 and then reset to 0.
    */
   int frameCounter = 0;
   /**
    * Kept in 0 to 3; picks the success chance, the attentionGains entry and the eventTexts row for
    * the current promotion.
    */
   int weather;
   boolean flipSprite = false;
   boolean typingDone = false;
   /**
    * Typewriter position: typeIndex counts characters typed on the current line, lineIndex is the
    * line within the page, firstLine is the index in lines where the page starts; as bytes they
    * hold at most 127.
    */
   byte typeIndex;
   byte lineIndex;
   byte firstLine;
   /**
    * Sprite indices for an eight-step walk cycle; each entry is shown for two ticks.
    */
   int[] walkFrames = new int[]{0, 1, 2, 1, 0, 1, 2, 1};
   /**
    * 0 before any roll, then 1 for a successful promotion or 2 for a failed one; also the
    * eventTexts column shown once a result is pending.
    */
   int outcome = 0;
   /**
    * Which fee message is open: 1 the venue rental fee, 2 the 100 promotion fee, 0 any other
    * message.
    */
   int payStage;
   /**
    * Index given to canvas.readString for the dialogue; after a type 0 rule it also becomes the
    * next eventIndex.
    */
   int targetIndex;

   /**
    * Loads the map's images and sizes the header and footer; the scene starts with introStep 0 and
    * the text box hidden.
    */
   public MapScene(GameCanvas canvas) {
      this.textBoxShown = false;
      this.outcome = 0;
      // One font line plus the bar's top and bottom insets; it sets the header panel, the point's
      // upper bound and the centring of every overlay.
      this.headerHeight = GameData.fontHeight + GameData.barInsets[0] + GameData.barInsets[1];
      this.canvas = canvas;
      this.canvas.loadResource("map");
      // The point starts at x = screenWidth, just past the right edge, so the slide in paintScene
      // brings it on screen once the map starts.
      this.pointX = GameData.screenWidth;
      this.pointY = 120;
      this.stepX = 4;
      this.stepY = 4;

      try {
         this.mapImage = Image.createImage("/res/map/Map.png");
         this.pointImage = Image.createImage("/res/map/point.png");
         this.peopleImage = Image.createImage("/res/people/people.png");
         this.eyeImage = Image.createImage("/res/people/eye.png");
         this.mouthImage = Image.createImage("/res/people/mouth.png");
         this.mikeImage = Image.createImage("/res/mike.png");
         this.personImage = Image.createImage("/res/jian01.png");

         int index;
         for(index = 0; index < this.houseImages.length; ++index) {
            this.houseImages[index] = Image.createImage("/res/map/house" + index + ".png");
         }

         for(index = 0; index < this.publicSprites.length; ++index) {
            this.publicSprites[index] = new Sprite(Image.createImage("/res/map/publiciz_" + index + ".png"));
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      // The point's size feeds the right and bottom movement bounds in updateInput.
      this.pointWidth = this.pointImage.getWidth();
      this.pointHeight = this.pointImage.getHeight();
      // Both soft key labels are blank during the intro; update sets one once the text box
      // appears.
      this.canvas.setSoftKeys("", "");
      // Two text lines per page. footerHeight is sized to match and also bounds
      // the point's movement.
      GameData.linesPerPage = 2;
      this.canvas.footerHeight = GameData.fontHeight * GameData.linesPerPage + GameData.barInsets[0] + GameData.barInsets[1];
   }

   /**
    * Callers set targetIndex first. The string is read, ASCII commas become full-width ones, and
    * it is wrapped into lines, after which typing restarts at the first character of the first
    * page.
    */
   private void prepareText() {
      this.text = this.canvas.readString(this.targetIndex);
      this.text = DrawUtil.replaceAll(this.text, ",", "，");
      // Lines fit right of the people image: with screenWidth 176, a 50-pixel image and
      // boxInsets[3] of 4, each line may be 176 - 50 - 4 - 14 = 108 pixels wide.
      this.lines = DrawUtil.wrapText(this.text, GameData.font, GameData.screenWidth - this.peopleImage.getWidth() - GameData.boxInsets[3] - 14, " ,:");
      this.typeIndex = 0;
      this.lineIndex = 0;
      this.firstLine = 0;
      this.typingDone = false;
   }

   /**
    * Drops every image and sprite reference and requests a collection; paintScene draws these
    * images on every frame, so update must not run after this.
    */
   public final void releaseImages() {
      this.mapImage = null;
      this.pointImage = null;
      this.peopleImage = null;
      this.eyeImage = null;
      this.mouthImage = null;
      this.mikeImage = null;
      this.personImage = null;

      int index;
      for(index = 0; index < this.houseImages.length; ++index) {
         this.houseImages[index] = null;
      }

      for(index = 0; index < this.publicSprites.length; ++index) {
         this.publicSprites[index] = null;
      }

      System.gc();
   }

   /**
    * Handles the top layer in order: an open message, the map while not paused with the point at
    * rest, the pause menu, then the dialogue. Keys 131072, 4096 and 32 act as confirm throughout.
    * It returns 6 after a venue fee is paid, 2 from pause item 2 or a type 2 rule, and 1
    * otherwise.
    */
   private byte updateInput() {
      if (this.canvas.showMessage) {
         // Venue fee message: confirm pays and enters, key 262144 calls showLoader(0) and closes
         // the message.
         if (this.payStage == 1) {
            if (!this.canvas.checkKey(131072, true) && !this.canvas.checkKey(4096, true) && !this.canvas.checkKey(32, true)) {
               if (this.canvas.checkKey(262144, true)) {
                  this.canvas.midlet.showLoader(0);
                  this.payStage = 0;
                  this.canvas.showMessage = false;
                  this.canvas.setSoftKeys("", "");
               }
            } else if (this.canvas.profile.savedCash >= GameData.prices[this.canvas.venueIndex]) {
               this.canvas.profile.savedCash -= GameData.prices[this.canvas.venueIndex];
               this.payStage = 0;
               this.canvas.showMessage = false;
               this.canvas.setSoftKeys("", "");
               return 6;
            } else {
               this.canvas.midlet.showLoader(0);
               this.payStage = 0;
               this.canvas.showMessage = false;
               this.canvas.setSoftKeys("", "");
            }
         } else if (this.payStage == 2) {
            if (!this.canvas.checkKey(131072, true) && !this.canvas.checkKey(4096, true) && !this.canvas.checkKey(32, true)) {
               if (this.canvas.checkKey(262144, true)) {
                  this.payStage = 0;
                  this.promotionPaid = true;
                  this.canvas.midlet.showLoader(0);
                  this.canvas.hud.playSound((byte)4, 1);
                  this.canvas.showMessage = false;
                  this.canvas.setSoftKeys("", "");
               }
            } else {
               // The 100 fee is deducted only when money covers it, and promotionPaid then starts
               // the animation.
               if (this.canvas.profile.savedCash >= 100) {
                  this.canvas.profile.savedCash -= 100;
                  this.promotionPaid = true;
               } else {
                  this.canvas.midlet.showLoader(0);
               }

               this.canvas.showMessage = false;
               this.canvas.setSoftKeys("", "");
               this.payStage = 0;
            }
         } else if (this.canvas.checkKey(262144, true)) {
            this.canvas.showMessage = false;
            this.canvas.setSoftKeys("", "");
            this.canvas.hud.playSound((byte)4, 1);
         }
      } else if (!this.canvas.pendingPause && this.eventActive && !this.pointMoving) {
         if (!this.showingPromo) {
            if (!this.promoting) {
               // At most one direction moves per frame, tried left, right, up, then down, and a
               // step is taken only if the point stays inside the map band. With headerHeight 20
               // and stepY 4, pointY 24 cannot move up, since 20 is not above 20.
               if (!this.canvas.checkKey(2048, false) && !this.canvas.checkKey(16, false)) {
                  if (!this.canvas.checkKey(8192, false) && !this.canvas.checkKey(64, false)) {
                     if (!this.canvas.checkKey(1024, false) && !this.canvas.checkKey(4, false)) {
                        if (!this.canvas.checkKey(16384, false) && !this.canvas.checkKey(256, false)) {
                           if (this.canvas.checkKey(131072, true) || this.canvas.checkKey(4096, true) || this.canvas.checkKey(32, true)) {
                              this.canvas.hud.playSound((byte)4, 1);
                              // venueIndex -1 means the point is on no venue, so confirm does
                              // nothing. A venue's fifth column is the reputation needed to enter
                              // it.
                              if (this.canvas.venueIndex != -1 && this.canvas.profile.reputation >= GameData.venueData[this.canvas.venueIndex][4]) {
                                 // Venue 0, or a venue whose promotion count stats[v][0] is zero,
                                 // goes to the fee message; a positive count opens the
                                 // promote-or-perform dialog, and a negative one does neither.
                                 if (this.canvas.venueIndex != 0 && this.canvas.profile.stats[this.canvas.venueIndex][0] != 0) {
                                    if (this.canvas.venueIndex > 0 && this.canvas.profile.stats[this.canvas.venueIndex][0] > 0) {
                                       this.showingPromo = true;
                                       this.canvas.setSoftKeys("", "离开");
                                    }
                                 } else {
                                    this.canvas.showMessage = true;
                                    this.canvas.message = "进入此场地需要支付租借费 " + GameData.prices[this.canvas.venueIndex] + " 元!";
                                    this.canvas.setSoftKeys("进入", "充值");
                                    this.payStage = 1;
                                 }
                              } else if (this.canvas.venueIndex != -1 && this.canvas.profile.reputation < GameData.venueData[this.canvas.venueIndex][4]) {
                                 this.canvas.showMessage = true;
                                 this.canvas.message = "您目前的人气值还不够，请先提高人气值吧!";
                                 this.canvas.setSoftKeys("", "离开");
                              }
                           }
                        } else if (this.pointY + this.stepY + this.pointHeight < GameData.screenHeight - this.canvas.footerHeight) {
                           this.pointY += this.stepY;
                        }
                     } else if (this.pointY - this.stepY > this.headerHeight) {
                        this.pointY -= this.stepY;
                     }
                  } else if (this.pointX + this.stepX + this.pointWidth < GameData.screenWidth) {
                     this.pointX += this.stepX;
                  }
               } else if (this.pointX - this.stepX > 0) {
                  this.pointX -= this.stepX;
               }

               // A tap inside a venue rectangle selects it and centres the point on it; tapping
               // the venue already selected calls keyPressed(-5) instead. Every rectangle is
               // tested, so overlapping venues are each applied in order. A venue at (40, 60)
               // sized 30 by 20 puts the point at (55, 70).
               if (this.canvas.pointerUp) {
                  for(int index = 0; index < GameData.venueData.length; ++index) {
                     if (GameCanvas.inRect(this.canvas.pointerX, this.canvas.pointerY, new Rect(GameData.venueData[index][0], GameData.venueData[index][1], GameData.venueData[index][2], GameData.venueData[index][3]))) {
                        if (this.canvas.venueIndex != index) {
                           this.canvas.venueIndex = index;
                           this.pointX = GameData.venueData[index][0] + GameData.venueData[index][2] / 2;
                           this.pointY = GameData.venueData[index][1] + GameData.venueData[index][3] / 2;
                        } else {
                           this.canvas.keyPressed(-5);
                        }
                     }
                  }

                  // Cleared after handling so one tap is used once.
                  this.canvas.pointerUp = false;
               }
            } else if (!this.canvas.checkKey(131072, true) && !this.canvas.checkKey(4096, true) && !this.canvas.checkKey(32, true)) {
               if (this.canvas.checkKey(262144, true) && !this.promotionPaid && !this.resultPending) {
                  this.promoting = false;
                  this.canvas.hud.playSound((byte)4, 1);
                  this.canvas.showMessage = true;
                  this.canvas.message = "进入此场地需要支付租借费 " + GameData.prices[this.canvas.venueIndex] + " 元";
                  this.canvas.setSoftKeys("进入", "充值");
                  this.payStage = 1;
               }
            } else if (this.resultPending) {
               this.promoting = false;
               this.resultPending = false;
               --this.canvas.profile.stats[this.canvas.venueIndex][0];
               ++this.canvas.profile.day;
               this.canvas.setSoftKeys("", "");
               this.canvas.hud.playSound((byte)4, 1);
            } else if (!this.promotionPaid && !this.resultPending) {
               this.canvas.showMessage = true;
               this.canvas.message = "每次宣传需花费材料费 100 元!";
               this.canvas.setSoftKeys("继续", "充值");
               this.payStage = 2;
               this.canvas.hud.playSound((byte)4, 1);
            }
         } else if (this.canvas.checkKey(131072, true) || this.canvas.checkKey(4096, true) || this.canvas.checkKey(32, true)) {
            this.canvas.hud.playSound((byte)4, 1);
            // Promote enters the promoting state unpaid, so paintScene shows
            // eventTexts[weather][0] with the venue name until the fee is paid.
            if (this.promoChoice == 0) {
               this.showingPromo = false;
               this.promoting = true;
               this.promotionPaid = false;
               // The remainder is taken before Math.abs, so it lies in -3..3 and abs never meets
               // Integer.MIN_VALUE. weather is therefore always 0 to 3, matching the four chance
               // branches and the eventTexts rows.
               this.weather = Math.abs(this.canvas.random.nextInt() % 4);
               this.canvas.setSoftKeys("继续宣传", "去表演");
            }

            // Perform goes straight to the venue fee message with payStage 1.
            if (this.promoChoice == 1) {
               this.showingPromo = false;
               this.canvas.showMessage = true;
               this.canvas.message = "进入此场地需要支付租借费 " + GameData.prices[this.canvas.venueIndex] + " 元";
               this.canvas.setSoftKeys("进入", "充值");
               this.payStage = 1;
            }
         } else if (!this.canvas.checkKey(2048, true) && !this.canvas.checkKey(16, true) && !this.canvas.checkKey(8192, true) && !this.canvas.checkKey(64, true)) {
            if (this.canvas.checkKey(262144, true)) {
               this.showingPromo = false;
               this.canvas.setSoftKeys("", "");
            }
         } else {
            this.promoChoice = (this.promoChoice + 1) % 2;
            this.canvas.hud.playSound((byte)3, 1);
         }
      } else if (this.canvas.pendingPause) {
         if (!this.soundMenuOpen) {
            // Up and down move the cursor with wrap-around; with three labels, moving up from 0
            // gives (0 + 2) % 3 = 2.
            if (!this.canvas.checkKey(1024, true) && !this.canvas.checkKey(4, true)) {
               if (!this.canvas.checkKey(16384, true) && !this.canvas.checkKey(256, true)) {
                  if (this.canvas.checkKey(131072, true) || this.canvas.checkKey(4096, true) || this.canvas.checkKey(32, true)) {
                     this.canvas.hud.playSound((byte)4, 1);
                     // Item 0 resumes, item 1 opens the sound box, item 2 closes the pause and
                     // returns 2; other indices do nothing.
                     switch(this.canvas.cursorIndex) {
                     case 0:
                        this.canvas.pendingPause = false;
                        break;
                     case 1:
                        this.soundMenuOpen = true;
                        break;
                     case 2:
                        this.canvas.pendingPause = false;
                        return 2;
                     }
                  }
               } else {
                  this.canvas.cursorIndex = (this.canvas.cursorIndex + 1) % GameData.menuLabels.length;
                  this.canvas.hud.playSound((byte)3, 1);
               }
            } else {
               this.canvas.cursorIndex = (this.canvas.cursorIndex + (GameData.menuLabels.length - 1)) % GameData.menuLabels.length;
               this.canvas.hud.playSound((byte)3, 1);
            }
         } else if (!this.canvas.checkKey(262144, true) && !this.canvas.checkKey(131072, true) && !this.canvas.checkKey(4096, true) && !this.canvas.checkKey(32, true)) {
            if (this.canvas.checkKey(2048, true) || this.canvas.checkKey(16, true) || this.canvas.checkKey(8192, true) || this.canvas.checkKey(64, true)) {
               this.canvas.profile.soundOn = !this.canvas.profile.soundOn;
               this.canvas.hud.playSound((byte)3, 1);
            }
         } else {
            this.soundMenuOpen = false;
            this.canvas.hud.playSound((byte)4, 1);
         }
      } else if (this.textBoxShown && this.typingDone && (this.canvas.checkKey(131072, true) || this.canvas.checkKey(4096, true) || this.canvas.checkKey(32, true))) {
         this.typingDone = false;
         // When more wrapped lines remain, move to the next page of linesPerPage lines. With
         // five lines and two per page, pages start at 0, 2 and 4; on the last page 4 + 0 + 1 is
         // not below 5, so the event entry is handled.
         if (this.firstLine + this.lineIndex + 1 < this.lines.size()) {
            // advance to the next page of the dialogue
            this.firstLine += GameData.linesPerPage;
            this.lineIndex = 0;
            this.typeIndex = 0;
         } else if (this.lineIndex == this.lines.size() - 1 - this.firstLine) {
            // dialogue finished: follow the event table entry
            if (TransitionTables.rules[this.eventIndex][0] == 0) {
               // Type 0 chains dialogue: column 2 is both the next string index and the next rules
               // row.
               this.targetIndex = TransitionTables.rules[this.eventIndex][2];
               this.eventIndex = this.targetIndex;
               this.prepareText();
            } else if (TransitionTables.rules[this.eventIndex][0] == 1) {
               // Type 1 starts the map: the point slides in, and showIntro is cleared and saved.
               this.pointMoving = true;
               this.eventActive = true;
               this.canvas.profile.showIntro = false;
               this.canvas.profile.save();
            } else if (TransitionTables.rules[this.eventIndex][0] == 2) {
               // Returned before the pause toggle below runs.
               return 2;
            }
         }
      }

      // Pause toggles only outside the promotion choice and the promoting state.
      if (this.canvas.checkKey(262144, true) && !this.promoting && !this.showingPromo) {
         this.canvas.pendingPause = !this.canvas.pendingPause;
      }

      return 1;
   }

   /**
    * Paints one frame to canvas.backGraphics from back to front: map, houses, header, footer,
    * point, figures, then the active overlays. It also advances animation state (point slide,
    * blink, promotion ticks and the result roll), so it must run exactly once per frame.
    */
   private void paintScene() {
      this.canvas.backGraphics.drawImage(this.mapImage, 0, 0, 0);

      for(int index = 0; index < GameData.venueData.length; ++index) {
         this.canvas.backGraphics.drawImage(this.houseImages[index], GameData.venueData[index][0], GameData.venueData[index][1], 0);
      }

      // intro animation: header slides down, footer grows, figures slide in
      int headerStep = this.headerHeight % 7 == 0 ? this.headerHeight / 7 : this.headerHeight / 7 + 1;
      int headerOffset = this.introStep < 7 ? this.headerHeight - this.introStep * headerStep : 0;
      this.canvas.drawPanel(this.canvas.backGraphics, this.canvas.frame1, 0, 0 - headerOffset, GameData.screenWidth, this.headerHeight, 16777215);
      this.canvas.backGraphics.setColor(0);
      this.canvas.backGraphics.drawString("第" + this.canvas.profile.day + "周", GameData.boxInsets[2], GameData.boxInsets[0] - headerOffset, 0);
      this.canvas.backGraphics.setColor(12751954);
      // A two-pixel separator placed 4 pixels past the week text and inset 4 pixels from the
      // header's top and bottom.
      this.canvas.backGraphics.fillRect(4 + GameData.boxInsets[2] + GameData.font.stringWidth("第" + this.canvas.profile.day + "周"), 4 - headerOffset, 2, this.headerHeight - 8);
      this.canvas.backGraphics.setColor(0);
      this.canvas.backGraphics.drawString("人气值：", GameData.boxInsets[2] + GameData.font.stringWidth("第" + this.canvas.profile.day + "周") + 6, GameData.boxInsets[0] - headerOffset, 0);
      this.canvas.backGraphics.setColor(16711680);
      this.canvas.backGraphics.drawString(this.canvas.profile.reputation + "", GameData.screenWidth - GameData.boxInsets[2], GameData.boxInsets[0] - headerOffset, Graphics.TOP | Graphics.RIGHT);
      // From introStep 5 to 15 the footer grows by screenWidth / 11 and footerHeight / 11 per
      // step, then snaps to full size at 16, covering the remainder lost to integer division. With
      // screenWidth 176 it is 96 wide at introStep 11.
      int footerWidth = this.introStep >= 5 && this.introStep < 16 ? (this.introStep - 5) * (GameData.screenWidth / 11) : this.introStep < 5 ? 0 : GameData.screenWidth;
      int footerHeight = this.introStep >= 5 && this.introStep < 16 ? (this.introStep - 5) * (this.canvas.footerHeight / 11) : this.introStep < 5 ? 0 : this.canvas.footerHeight;
      if (this.introStep > 5) {
         this.canvas.drawPanel(this.canvas.backGraphics, this.canvas.frame1, 0, GameData.screenHeight - this.canvas.footerHeight, footerWidth, footerHeight, 16777215);
      }

      if (this.introStep >= 16) {
         this.canvas.backGraphics.setColor(16711680);
         // Anchored bottom-right at the footer's top edge, so the cash sits just above the footer.
         this.canvas.backGraphics.drawString("金：" + this.canvas.profile.savedCash, GameData.screenWidth, GameData.screenHeight - this.canvas.footerHeight, Graphics.BOTTOM | Graphics.RIGHT);
      }

      if (this.eventActive) {
         // The point is drawn, then moved 16 pixels left, until another step would reach 80 or
         // less. From screenWidth 176 it stops at 96, since 96 - 16 = 80 is not above 80.
         if (this.pointMoving) {
            this.canvas.backGraphics.drawImage(this.pointImage, this.pointX, this.pointY, 0);
            if (this.pointX - 16 > 80) {
               this.pointX -= 16;
            } else {
               this.pointMoving = false;
            }
         } else {
            this.canvas.backGraphics.drawImage(this.pointImage, this.pointX, this.pointY, 0);
         }
      }

      // The people image slides in from the left in steps of ceil(width / 10): a 50-pixel image
      // starts at x = -45 and reaches 0 at introStep 9.
      int peopleStep = this.peopleImage.getWidth() % 10 == 0 ? this.peopleImage.getWidth() / 10 : this.peopleImage.getWidth() / 10 + 1;
      int peopleX = this.introStep < 10 ? (this.introStep - 9) * peopleStep : 0;
      this.canvas.backGraphics.drawImage(this.peopleImage, peopleX, GameData.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
      int mouthX;
      int mouthY;
      // The face stays on its first eye and mouth frames while the text box is hidden or the map
      // is active; otherwise it talks and may blink.
      if (!this.textBoxShown || this.eventActive) {
         // Eye frames are 11 by 5 pixels and mouth frames 6 by 3, cut from strips and placed at
         // fixed offsets on the people image.
         DrawUtil.drawImageClipped(this.canvas.backGraphics, this.eyeImage, 0, 0, 20 + peopleX, GameData.screenHeight - this.peopleImage.getHeight() + 12, 11, 5);
         mouthX = 0;
         mouthY = GameData.screenHeight - this.peopleImage.getHeight() + 20;
         DrawUtil.drawImageClipped(this.canvas.backGraphics, this.mouthImage, mouthX, 0, peopleX + 23, mouthY, 6, 3);
      } else {
         if (!this.blinking) {
            DrawUtil.drawImageClipped(this.canvas.backGraphics, this.eyeImage, 0, 0, peopleX + 20, GameData.screenHeight - this.peopleImage.getHeight() + 12, 11, 5);
         } else {
            // Each blink frame's column is its eyeFrames value times 11; blinking is started by
            // paintTextBox when a page finishes.
            DrawUtil.drawImageClipped(this.canvas.backGraphics, this.eyeImage, this.eyeFrames[this.eyeFrame] * 11, 0, peopleX + 20, GameData.screenHeight - this.peopleImage.getHeight() + 12, 11, 5);
            if (this.eyeFrame < this.eyeFrames.length - 1) {
               ++this.eyeFrame;
            }

            if (this.eyeFrame == this.eyeFrames.length - 1) {
               this.eyeFrame = 0;
               this.blinking = false;
            }
         }

         // The mouth cycles through four 6-pixel columns, each held three frames: frameCount % 12
         // of 0-2 gives x 0, 3-5 gives 6, 6-8 gives 12, 9-11 gives 18.
         mouthX = 6 * ((int)(this.canvas.frameCount % 12L) / 3);
         mouthY = GameData.screenHeight - this.peopleImage.getHeight() + 20;
         DrawUtil.drawImageClipped(this.canvas.backGraphics, this.mouthImage, mouthX, 0, peopleX + 23, mouthY, 6, 3);
      }

      int mikeStep = this.mikeImage.getHeight() % 5 == 0 ? this.mikeImage.getHeight() / 5 : this.mikeImage.getHeight() / 5 + 1;
      // The mike is bottom-anchored 5 steps of ceil(height / 5) below the screen until introStep
      // 5, then rises. A 40-pixel mike sits 40 below at step 5, 16 below at step 8, and rests at
      // the edge from step 9.
      int mikeY = this.introStep >= 5 && this.introStep < 9 ? GameData.screenHeight + (10 - this.introStep) * mikeStep : this.introStep < 5 ? GameData.screenHeight + 5 * mikeStep : GameData.screenHeight;
      this.canvas.backGraphics.drawImage(this.mikeImage, this.peopleImage.getWidth() * 2 / 3, mikeY, Graphics.BOTTOM | Graphics.LEFT);
      int personStep = (GameData.screenWidth - this.peopleImage.getWidth()) % 5 == 0 ? (GameData.screenWidth - this.peopleImage.getWidth()) / 5 : (GameData.screenWidth - this.peopleImage.getWidth()) / 5 + 1;
      // The person stays off screen until introStep 16, then moves left one step per frame and
      // snaps to the people image's right edge at 21. With screenWidth 176 and a 50-pixel people
      // image the step is 26: x is 180 before, 172 at step 16, 68 at step 20, then 50.
      int personX = this.introStep >= 16 && this.introStep < 21 ? GameData.screenWidth + (GameData.screenWidth - this.peopleImage.getWidth() - personStep * 5) - (this.introStep - 16) * personStep : this.introStep < 16 ? this.peopleImage.getWidth() + personStep * 5 : this.peopleImage.getWidth();
      this.canvas.backGraphics.drawImage(this.personImage, personX, GameData.screenHeight - this.canvas.footerHeight + 4, Graphics.BOTTOM | Graphics.LEFT);
      if (this.textBoxShown) {
         this.paintTextBox();
      }

      if (this.showingPromo) {
         // The dialog is sized for a one-digit count in the sample string and three text lines.
         this.dialogWidth = GameData.font.stringWidth("可以做 3 次宣传") + GameData.boxInsets[2] + GameData.boxInsets[3];
         this.dialogHeight = GameData.fontHeight * 3 + GameData.boxInsets[0] + GameData.boxInsets[1];
         // Every overlay centres itself vertically in the band between header and footer:
         // headerHeight + (screenHeight - headerHeight - footerHeight - boxHeight) / 2; the lines
         // below recompute this expression.
         this.canvas.drawPanel(this.canvas.backGraphics, this.canvas.frame1, (GameData.screenWidth - this.dialogWidth) / 2, this.headerHeight + (GameData.screenHeight - this.headerHeight - this.canvas.footerHeight - this.dialogHeight) / 2, this.dialogWidth, this.dialogHeight, 16777215);
         this.canvas.backGraphics.setColor(0);
         this.canvas.backGraphics.drawString("可以做 " + this.canvas.profile.stats[this.canvas.venueIndex][0] + " 次宣传", GameData.screenWidth >> 1, this.headerHeight + (GameData.screenHeight - this.headerHeight - this.canvas.footerHeight - this.dialogHeight) / 2 + GameData.boxInsets[0], Graphics.TOP | Graphics.HCENTER);
         this.canvas.backGraphics.drawString("准备做什么？", GameData.screenWidth >> 1, this.headerHeight + (GameData.screenHeight - this.headerHeight - this.canvas.footerHeight - this.dialogHeight) / 2 + GameData.boxInsets[0] + GameData.fontHeight, Graphics.TOP | Graphics.HCENTER);
         this.canvas.backGraphics.drawString("宣传", (GameData.screenWidth - this.dialogWidth) / 2 + GameData.boxInsets[2] + 6, this.headerHeight + (GameData.screenHeight - this.headerHeight - this.canvas.footerHeight - this.dialogHeight) / 2 + GameData.boxInsets[0] + GameData.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
         this.canvas.backGraphics.drawString("表演", (GameData.screenWidth - this.dialogWidth) / 2 + this.dialogWidth - GameData.boxInsets[2] - 6 - GameData.font.stringWidth("表演"), this.headerHeight + (GameData.screenHeight - this.headerHeight - this.canvas.footerHeight - this.dialogHeight) / 2 + GameData.boxInsets[0] + GameData.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
         if (this.promoChoice == 0) {
            // The arrow is right-anchored 2 pixels left of the chosen option's text and centred on
            // that text line.
            this.canvas.backGraphics.drawImage(this.canvas.arrowImage, (GameData.screenWidth - this.dialogWidth) / 2 + GameData.boxInsets[2] + 6 - 2, this.headerHeight + (GameData.screenHeight - this.headerHeight - this.canvas.footerHeight - this.dialogHeight) / 2 + GameData.boxInsets[0] + GameData.fontHeight * 2 + (GameData.fontHeight - this.canvas.arrowImage.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
         } else {
            this.canvas.backGraphics.drawImage(this.canvas.arrowImage, (GameData.screenWidth - this.dialogWidth) / 2 + this.dialogWidth - GameData.boxInsets[2] - 6 - 2 - GameData.font.stringWidth("表演"), this.headerHeight + (GameData.screenHeight - this.headerHeight - this.canvas.footerHeight - this.dialogHeight) / 2 + GameData.boxInsets[0] + GameData.fontHeight * 2 + (GameData.fontHeight - this.canvas.arrowImage.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
         }
      }

      if (this.promoting) {
         if (this.promotionPaid) {
            // promotion animation; its result is rolled when it ends
            int boxHeight = 54 + GameData.boxInsets[0] + GameData.boxInsets[1];
            int boxWidth = this.publicSprites[0].getWidth() + GameData.boxInsets[2] + GameData.boxInsets[3];
            this.canvas.drawPanel(this.canvas.backGraphics, this.canvas.frame1, (GameData.screenWidth - boxWidth) / 2, this.headerHeight + (GameData.screenHeight - this.headerHeight - this.canvas.footerHeight - boxHeight) / 2, boxWidth, boxHeight, GameData.colors[0]);
            // frameCounter % 16 / 2 maps ticks 0 to 15 onto walkFrames indices 0 to 7, so sprites
            // run 0, 1, 2, 1, 0, 1, 2, 1, each for two ticks.
            Sprite sprite = this.publicSprites[this.walkFrames[this.frameCounter % 16 / 2]];
            sprite.setTransform(this.flipSprite ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
            sprite.setPosition((GameData.screenWidth - sprite.getWidth()) / 2, this.headerHeight + (GameData.screenHeight - this.headerHeight - this.canvas.footerHeight - boxHeight) / 2 + GameData.boxInsets[0]);
            sprite.paint(this.canvas.backGraphics);
            // The animation lasts 64 frames. On the 64th frame the result is rolled once,
            // promotionPaid is cleared and frameCounter restarts at 0.
            if (this.frameCounter < 64) {
               ++this.frameCounter;
               if (this.frameCounter == 64) {
                  // resultPending makes the next confirm in updateInput consume one promotion and
                  // advance the week.
                  this.resultPending = true;
                  if (this.weather == 0) {
                     // The success chance depends on weather: 90, 50, 70 and 40 percent for 0 to
                     // 3. Outcome 1 adds that weather's attentionGains entry to the venue's tally;
                     // outcome 2 adds nothing. outcome also picks the eventTexts column shown
                     // afterwards.
                     if (Math.abs(this.canvas.random.nextInt() % 100) < 90) {
                        this.outcome = 1;
                        this.canvas.profile.stats[this.canvas.venueIndex][1] += GameData.attentionGains[this.weather];
                     } else {
                        this.outcome = 2;
                     }
                  }

                  if (this.weather == 1) {
                     if (Math.abs(this.canvas.random.nextInt() % 100) < 50) {
                        this.outcome = 1;
                        this.canvas.profile.stats[this.canvas.venueIndex][1] += GameData.attentionGains[this.weather];
                     } else {
                        this.outcome = 2;
                     }
                  }

                  if (this.weather == 2) {
                     if (Math.abs(this.canvas.random.nextInt() % 100) < 70) {
                        this.outcome = 1;
                        this.canvas.profile.stats[this.canvas.venueIndex][1] += GameData.attentionGains[this.weather];
                     } else {
                        this.outcome = 2;
                     }
                  }

                  if (this.weather == 3) {
                     if (Math.abs(this.canvas.random.nextInt() % 100) < 40) {
                        this.outcome = 1;
                        this.canvas.profile.stats[this.canvas.venueIndex][1] += GameData.attentionGains[this.weather];
                     } else {
                        this.outcome = 2;
                     }
                  }

                  this.promotionPaid = false;
                  this.frameCounter = 0;
               }

               // The mirror toggles at ticks 16, 32 and 48, and again when the counter restarts at
               // 0 on tick 64.
               if (this.frameCounter % 16 == 0) {
                  this.flipSprite = !this.flipSprite;
               }
            }
         } else if (this.payStage != 2) {
            String template;
            String placeholder;
            String value;
            // Before a result the row's column 0 is shown with the venue name; after the roll, the
            // outcome's column is shown with the venue's tally from stats[v][1].
            if (!this.resultPending) {
               template = GameData.eventTexts[this.weather][0];
               placeholder = "%name%";
               value = GameData.venueNames[this.canvas.venueIndex];
            } else {
               template = GameData.eventTexts[this.weather][this.outcome];
               placeholder = "%NN%";
               value = "" + this.canvas.profile.stats[this.canvas.venueIndex][1];
            }

            String promoText = DrawUtil.replaceAll(template, placeholder, value);
            int textWidth = GameData.screenWidth - 6 - GameData.boxInsets[2] - GameData.boxInsets[3];
            // The box height counts the lines wrapped at the same width drawWrappedString uses;
            // three lines at fontHeight 16 give 48 plus the insets.
            int textHeight = GameData.fontHeight * DrawUtil.wrapText(promoText, GameData.font, textWidth, ",!. ").size();
            int boxHeight = textHeight + GameData.boxInsets[0] + GameData.boxInsets[1];
            this.canvas.drawPanel(this.canvas.backGraphics, this.canvas.frame1, 3, this.headerHeight + (GameData.screenHeight - this.headerHeight - this.canvas.footerHeight - boxHeight) / 2, GameData.screenWidth - 6, boxHeight, GameData.colors[0]);
            DrawUtil.drawWrappedString(this.canvas.backGraphics, promoText, GameData.screenWidth / 2, this.headerHeight + (GameData.screenHeight - this.headerHeight - this.canvas.footerHeight - boxHeight) / 2 + GameData.boxInsets[0], textWidth, Graphics.TOP | Graphics.HCENTER, GameData.fontHeight);
         }
      }

      if (this.canvas.pendingPause) {
         this.canvas.drawSlideMenu(1);
         if (this.soundMenuOpen) {
            int boxWidth = GameData.font.stringWidth("声音设置: < 关 > ") + GameData.boxInsets[2] + GameData.boxInsets[3];
            int boxHeight = GameData.fontHeight + GameData.boxInsets[0] + GameData.boxInsets[1];
            // Shift binds looser than minus, so the box is placed at (screenWidth - boxWidth) / 2
            // and (screenHeight - boxHeight) / 2.
            this.canvas.drawPanel(this.canvas.backGraphics, this.canvas.frame1, GameData.screenWidth - boxWidth >> 1, GameData.screenHeight - boxHeight >> 1, boxWidth, boxHeight, GameData.colors[0]);
            this.canvas.backGraphics.setColor(2236962);
            this.canvas.backGraphics.drawString("声音设置: < " + (this.canvas.profile.soundOn ? "开" : "关") + " > ", GameData.screenWidth >> 1, GameData.screenHeight - GameData.fontHeight >> 1, Graphics.TOP | Graphics.HCENTER);
         }
      }

      // Outside the pause, the menu slide and cursor reset every frame, so the menu always opens
      // on item 0.
      if (!this.canvas.pendingPause) {
         this.canvas.menuSlide = 0;
         this.canvas.cursorIndex = 0;
      }

   }

   /**
    * Fills the footer: the typed dialogue when the point is on no venue, otherwise the venue's
    * name and required reputation. It also advances the typewriter.
    */
   private void paintTextBox() {
      // selectPlace also writes canvas.venueIndex, setting it to -1 when the point is on no venue.
      // Because update paints before it reads input, the key handling in updateInput sees the
      // venueIndex for the point's current position. Skipping this paint would leave it stale.
      if (!this.selectPlace()) {
         this.canvas.backGraphics.setColor(2236962);

         // Draws the finished lines of the page plus the current line cut to typeIndex + 1
         // characters; if substring throws, the error is logged and the whole line is drawn.
         for(int line = 0; line < this.lineIndex + 1; ++line) {
            String lineText = (String)this.lines.elementAt(this.firstLine + line);
            if (!this.typingDone && line == this.lineIndex) {
               try {
                  lineText = lineText.substring(0, this.typeIndex + 1);
               } catch (Exception e) {
                  ErrorLogger.log(e);
               }
            }

            this.canvas.backGraphics.drawString(lineText, this.peopleImage.getWidth(), GameData.screenHeight - this.canvas.footerHeight + GameData.barInsets[0] + line * GameData.fontHeight, Graphics.TOP | Graphics.LEFT);
         }

         if (!this.typingDone) {
            // One character is added every third frame, and none while the pause menu is open.
            if (this.canvas.frameCount % 3L == 0L && !this.canvas.pendingPause) {
               ++this.typeIndex;
            }

            // For the line "abc", typeIndex 2 shows all three characters; when it becomes 3 the
            // line is done, and the page ends or the next line starts in the same call, so
            // substring never gets 4.
            if (this.typeIndex == ((String)this.lines.elementAt(this.firstLine + this.lineIndex)).length()) {
               // A page ends after linesPerPage lines or at the last wrapped line. Typing then
               // stops and a blink starts.
               if (this.lineIndex == GameData.linesPerPage - 1 || this.lineIndex == this.lines.size() - 1 - this.firstLine) {
                  this.typingDone = true;
                  this.blinking = true;
                  return;
               }

               // Next line of the same page, typed from its first character.
               ++this.lineIndex;
               this.typeIndex = 0;
               return;
            }
         }
      } else {
         this.canvas.backGraphics.setColor(0);
         // Venue info: the name follows the first label in red, and the required reputation from
         // venueData column 4 is shown on the second line.
         this.canvas.backGraphics.drawString("这里是", this.peopleImage.getWidth(), GameData.screenHeight - this.canvas.footerHeight + GameData.barInsets[0], 0);
         this.canvas.backGraphics.drawString("需要人气", this.peopleImage.getWidth(), GameData.screenHeight - this.canvas.footerHeight + GameData.barInsets[0] + GameData.fontHeight, 0);
         this.canvas.backGraphics.setColor(16711680);
         this.canvas.backGraphics.drawString(GameData.venueNames[this.canvas.venueIndex], this.peopleImage.getWidth() + GameData.font.stringWidth("这里是"), GameData.screenHeight - this.canvas.footerHeight + GameData.barInsets[0], 0);
         // Right-anchored so the number's right edge lines up with the end of the venue name above
         // it.
         this.canvas.backGraphics.drawString(GameData.venueData[this.canvas.venueIndex][4] + "", this.peopleImage.getWidth() + GameData.font.stringWidth("这里是") + GameData.font.stringWidth(GameData.venueNames[this.canvas.venueIndex]), GameData.screenHeight - this.canvas.footerHeight + GameData.barInsets[0] + GameData.fontHeight, Graphics.TOP | Graphics.RIGHT);
      }

   }

   /**
    * Returns 1 unless updateInput returns 2 or 6. While canvas.transitionState is nonzero only
    * painting happens and the intro does not advance.
    */
   public final byte update() {
      // Painting runs every frame, even during a transition, and always before input, because
      // input depends on the canvas.venueIndex set while painting the text box.
      this.paintScene();
      if (this.canvas.transitionState == 0) {
         // The first 21 frames run the intro with keys ignored; on the 21st the text box and soft
         // key appear and the opening dialogue is loaded, and input starts on the next frame.
         if (this.introStep < 21) {
            ++this.introStep;
            if (this.introStep == 21) {
               this.textBoxShown = true;
               this.canvas.setSoftKeys("", "菜单");
               if (!this.canvas.profile.showIntro) {
                  // Reaching the reputation goal takes precedence over passing the week limit.
                  // When showIntro is already set, eventIndex keeps its current value.
                  if (this.canvas.profile.reputation >= this.canvas.profile.reputationGoal) {
                     this.eventIndex = 2;
                  } else if (this.canvas.profile.day > this.canvas.profile.weekLimit) {
                     this.eventIndex = 5;
                  } else {
                     this.eventIndex = 1;
                  }
               }

               // Column 1 of the rule names the opening string; column 2 is used when a type 0
               // rule chains onward.
               this.targetIndex = TransitionTables.rules[this.eventIndex][1];
               this.prepareText();
            }

            return 1;
         } else {
            return this.updateInput();
         }
      } else {
         return 1;
      }
   }

   /**
    * Stores the index of the first venue whose rectangle holds the point in canvas.venueIndex, or
    * -1 when none does. Code that indexes venue tables by venueIndex must check for -1 first.
    */
   private boolean selectPlace() {
      // Venues are tested in venueData order, so where rectangles overlap the lower index is
      // chosen.
      for(int index = 0; index < GameData.venueData.length; ++index) {
         if (DrawUtil.inRect(this.pointX, this.pointY, new Rect(GameData.venueData[index][0], GameData.venueData[index][1], GameData.venueData[index][2], GameData.venueData[index][3]))) {
            this.canvas.venueIndex = index;
            return true;
         }
      }

      this.canvas.venueIndex = -1;
      return false;
   }
}
