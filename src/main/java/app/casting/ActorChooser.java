/*
 * Runs a partner-selection screen one frame at a time through step, which redraws the whole screen
 * into the game's back buffer and then either advances an intro animation or handles keys. Over
 * the first 36 counted frames the bar, body, mic, sword and the three option cards slide in on a
 * fixed timeline, and at frame 36 the list becomes selectable. Keys move a wrapping selection and
 * open a detail view of one option. A second confirm checks popularity, then cash, against
 * GameData.tiers: on success it charges the cost and returns 7, and on failure it raises a message
 * dialog.
 */
package app.casting;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActorChooser {

   /**
    * Index 0 is drawn for the first N of each option's five star slots, and index 1 for the rest.
    */
   Image[] starImages = new Image[2];
   /**
    * Records which check failed on the last confirm: 1 for popularity, 2 for cash. It is read only
    * while game.showMessage is set and stays 0 until the first failure.
    */
   int failReason;
   /**
    * Animation clock. step increments it only while game.transitionState is 0 and it is below 36,
    * and every slide in drawScene is keyed on it.
    */
   int frame = 0;
   /**
    * Set when frame reaches 36 and cleared by a successful purchase. While it is false,
    * handleInput ignores the list and detail keys.
    */
   boolean selecting;
   boolean showPrompt;
   /**
    * The highlighted option. The modulo-3 moves keep it in 0..2.
    */
   int selected;
   /**
    * True while the detail view of selected is open. drawScene then draws only that option and its
    * description.
    */
   boolean confirmed;
   Image background;
   Image bodyImage;
   Image eyeImage;
   Image mouthImage;
   Image micImage;
   Image swordImage;
   Image[] optionImages = new Image[3];
   /**
    * One row per option: image x, image y, name x, name y, first-star x and stars y, all for the
    * resting position. The detail view reuses row 0.
    */
   int[][] optionBounds;
   /**
    * For each option, one description line and the two requirement lines shown in the detail view.
    */
   String[][] descriptions;
   GameCanvas game;


   public ActorChooser(GameCanvas game) {
      this.optionBounds = new int[][]{{17, 11, 55, 12, 55, 32}, {17, 50, 55, 54, 55, 74}, {17, 93, 55, 97, 55, 117}};
      // The requirement lines repeat GameData.tiers as text; change both together.
      this.descriptions = new String[][]{{"捧哏世家出身的新人演员，仍需要磨练。", "需要人气    无要求", "需要酬金    200"}, {"虽然很专业，但只扮捧哏哏角色。", "需要人气    20", "需要酬金    400"}, {"目前很受欢迎的捧哏演员，人气很旺。", "需要人气    30", "需要酬金    700"}};
      this.selecting = false;
      this.showPrompt = false;
      this.selected = 0;
      this.confirmed = false;
      this.game = game;
      this.failReason = 0;

      // Loading stops at the first image that fails, so that image and every later one stay null.
      try {
         this.background = Image.createImage("/res/choose/bg003.png");
         this.bodyImage = Image.createImage("/res/people/people.png");
         this.eyeImage = Image.createImage("/res/people/eye.png");
         this.mouthImage = Image.createImage("/res/people/mouth.png");
         this.micImage = Image.createImage("/res/mike.png");
         this.swordImage = Image.createImage("/res/jian01.png");

         for(int index = 0; index < this.optionImages.length; ++index) {
            this.optionImages[index] = Image.createImage("/res/choose/0" + (index + 1) + ".png");
         }

         this.starImages[0] = Image.createImage("/res/choose/star01.png");
         this.starImages[1] = Image.createImage("/res/choose/star02.png");
      } catch (Exception e) {
         ErrorLogger.log(e);
         e.printStackTrace();
      }

   }

   /**
    * Drops every image reference and requests garbage collection. Don't call step after this,
    * because drawScene draws these images.
    */
   public final void dispose() {
      this.background = null;
      this.bodyImage = null;
      this.eyeImage = null;
      this.mouthImage = null;
      this.micImage = null;
      this.swordImage = null;

      for(int index = 0; index < this.optionImages.length; ++index) {
         this.optionImages[index] = null;
      }

      this.starImages[0] = null;
      this.starImages[1] = null;
      System.gc();
   }

   /**
    * Returns 1 to stay on this screen and 7 once a partner is paid for. The dialog block does not
    * return, so the list and detail keys below are still checked in the same call.
    */
   private byte handleInput() {
      // Dialog keys. With reason 1 (popularity too low), 262144 closes the dialog and also clears
      // confirmed, which goes back to the list. With reason 2 (cash too low), 131072 starts billing
      // and 262144 closes; confirmed stays set, so the detail view remains.
      if(this.game.showMessage) {
         if(this.failReason == 1) {
            if(this.game.checkKey(262144, true)) {
               this.confirmed = false;
               this.game.showMessage = false;
               this.game.setSoftKeys("", "");
               this.game.hud.playSound((byte)4, 1);
            }
         } else if(this.failReason == 2) {
            if(this.game.checkKey(131072, true)) {
               this.game.showMessage = false;
               this.game.setSoftKeys("继续", "返回");
               this.game.midlet.showLoader(0);
            } else if(this.game.checkKey(262144, true)) {
               this.game.showMessage = false;
               this.game.setSoftKeys("继续", "返回");
               this.game.hud.playSound((byte)4, 1);
            }
         }
      }

      if(this.selecting) {
         if(!this.confirmed) {
            if(!this.game.checkKey(1024, true) && !this.game.checkKey(4, true)) {
               if(!this.game.checkKey(16384, true) && !this.game.checkKey(256, true)) {
                  if(!this.game.checkKey(131072, true) && !this.game.checkKey(4096, true) && !this.game.checkKey(32, true)) {
                     return 1;
                  }

                  // Opens the detail view for the highlighted option, with soft keys for going on
                  // or back.
                  this.confirmed = true;
                  this.game.setSoftKeys("继续", "返回");
                  this.game.hud.playSound((byte)4, 1);
               } else {
                  // Steps forward with wrap, so 2 becomes 0.
                  this.selected = (this.selected + 1) % 3;
                  this.game.hud.playSound((byte)3, 1);
               }
            } else {
               // Adding 2 modulo 3 steps back by one with wrap, so 0 becomes 2 and 2 becomes 1.
               this.selected = (this.selected + 2) % 3;
               this.game.hud.playSound((byte)3, 1);
            }
         } else if(!this.game.checkKey(131072, true) && !this.game.checkKey(4096, true) && !this.game.checkKey(32, true)) {
            // Goes back from the detail view to the list.
            if(this.game.checkKey(262144, true)) {
               this.confirmed = false;
               this.game.setSoftKeys("", "");
               this.game.hud.playSound((byte)4, 1);
            }
         } else {
            this.game.hud.playSound((byte)4, 1);
            // Popularity is checked before cash. partnerIndex is set once popularity passes, so it
            // holds this choice even when the cash check then fails.
            if(this.game.profile.reputation >= GameData.tiers[this.selected][0]) {
               this.showPrompt = false;
               this.game.partnerIndex = this.selected;
               if(this.game.profile.savedCash >= GameData.tiers[this.selected][1]) {
                  // The cost comes out of savedCash alone. For example, with savedCash 500 and a
                  // cost of 400, 100 remains.
                  this.game.profile.savedCash -= GameData.tiers[this.selected][1];
                  this.game.setSoftKeys("", "");
                  // Clearing selecting ends key handling, so later calls return 1 while the caller
                  // acts on the 7.
                  this.selecting = false;
                  return 7;
               }

               // In the dialog, the charge key calls midlet.showLoader(0), as handled at the top
               // of this method.
               this.failReason = 2;
               this.game.showMessage = true;
               this.game.message = "对不起，您的金额不足！";
               this.game.setSoftKeys("充值", "返回");
            } else {
               this.failReason = 1;
               this.game.showMessage = true;
               this.game.message = "您目前人气不够，请先努力提升人气吧";
               this.game.setSoftKeys("", "返回");
            }
         }
      }

      return 1;
   }

   /**
    * Repaints the whole screen on every call. step draws before it advances frame or reads keys,
    * so each change shows on the following call.
    */
   private void drawScene() {
      this.game.backGraphics.drawImage(this.background, 0, 0, 0);
      if(!this.confirmed) {
         int barWidth;
         // The bar grows in elevenths of its full size over frames 5 to 15 and is full from frame
         // 16. With screenWidth 176, each step is 16 pixels, so frame 10 gives a width of 80.
         if(this.frame >= 16) {
            barWidth = GameData.screenWidth;
         } else if(this.frame >= 5 && this.frame < 16) {
            barWidth = (this.frame - 5) * (GameData.screenWidth / 11);
         } else {
            barWidth = 0;
         }

         int barHeight;
         if(this.frame >= 16) {
            barHeight = this.game.footerHeight;
         } else if(this.frame >= 5 && this.frame < 16) {
            barHeight = (this.frame - 5) * (this.game.footerHeight / 11);
         } else {
            barHeight = 0;
         }

         // At frame 5 both sizes are still 0, so the bar is first drawn at frame 6.
         if(this.frame > 5) {
            this.game.drawPanel(this.game.backGraphics, this.game.frame1, 0, GameData.screenHeight - this.game.footerHeight, barWidth, barHeight, 16777215);
         }

         int bodyStep;
         // bodyStep is the body width divided by 10, rounded up.
         if(this.bodyImage.getWidth() % 10 == 0) {
            bodyStep = this.bodyImage.getWidth() / 10;
         } else {
            bodyStep = this.bodyImage.getWidth() / 10 + 1;
         }

         int bodyX;
         // The body slides in from the left and reaches x 0 at frame 9. With a 60-pixel body,
         // bodyStep is 6, so frame 0 draws at -54 and frame 5 at -24.
         if(this.frame < 10) {
            bodyX = (this.frame - 9) * bodyStep;
         } else {
            bodyX = 0;
         }

         this.game.backGraphics.drawImage(this.bodyImage, bodyX, GameData.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
         // Eye and mouth use fixed offsets from the body's left edge and top, so they move with
         // the body.
         DrawUtil.drawImageClipped(this.game.backGraphics, this.eyeImage, 0, 0, 20 + bodyX, GameData.screenHeight - this.bodyImage.getHeight() + 12, 11, 5);
         DrawUtil.drawImageClipped(this.game.backGraphics, this.mouthImage, 0, 0, 23 + bodyX, GameData.screenHeight - this.bodyImage.getHeight() + 20, 6, 3);
         int micStep;
         // The anchor is BOTTOM|LEFT, so micY is the bottom edge. Five rounded-up fifths of the
         // height keep the mic fully below the screen before frame 5. It rises to two steps low at
         // frame 8 and sits on the bottom edge from frame 9.
         if(this.micImage.getHeight() % 5 == 0) {
            micStep = this.micImage.getHeight() / 5;
         } else {
            micStep = this.micImage.getHeight() / 5 + 1;
         }

         int micY;
         if(this.frame >= 5 && this.frame < 9) {
            micY = GameData.screenHeight + (10 - this.frame) * micStep;
         } else if(this.frame < 5) {
            micY = GameData.screenHeight + 5 * micStep;
         } else {
            micY = GameData.screenHeight;
         }

         this.game.backGraphics.drawImage(this.micImage, this.bodyImage.getWidth() * 2 / 3, micY, Graphics.BOTTOM | Graphics.LEFT);
         int swordStep;
         // swordStep is one fifth, rounded up, of the width to the right of the body.
         if((GameData.screenWidth - this.bodyImage.getWidth()) % 5 == 0) {
            swordStep = (GameData.screenWidth - this.bodyImage.getWidth()) / 5;
         } else {
            swordStep = (GameData.screenWidth - this.bodyImage.getWidth()) / 5 + 1;
         }

         int swordX;
         // The sword waits off screen to the right, slides left over frames 16 to 20, and rests at
         // the body's right edge from frame 21. With screenWidth 176 and a 76-pixel body,
         // swordStep is 20 and x goes 176, 156, 136, 116, 96, then 76.
         if(this.frame >= 16 && this.frame < 21) {
            swordX = GameData.screenWidth + (GameData.screenWidth - this.bodyImage.getWidth() - swordStep * 5) - (this.frame - 16) * swordStep;
         } else if(this.frame < 16) {
            swordX = this.bodyImage.getWidth() + swordStep * 5;
         } else {
            swordX = this.bodyImage.getWidth();
         }

         // With the BOTTOM anchor, the sword's lower edge sits 4 pixels into the bar.
         this.game.backGraphics.drawImage(this.swordImage, swordX, GameData.screenHeight - this.game.footerHeight + 4, Graphics.BOTTOM | Graphics.LEFT);
         if(this.showPrompt) {
            this.game.backGraphics.setColor(0);
            // The anchor is TOP|HCENTER, so the prompt is centred in the space right of the body
            // and vertically within the bar.
            this.game.backGraphics.drawString("要和谁搭档呢？", this.bodyImage.getWidth() + (GameData.screenWidth - this.bodyImage.getWidth() - GameData.boxInsets[3]) / 2, GameData.screenHeight - this.game.footerHeight + (this.game.footerHeight - GameData.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
         }

         if(this.selecting) {
            this.game.backGraphics.setColor(16090684);
            // Draws a 156 by 40 box, centred across the screen and centred vertically on the
            // selected option's image.
            this.game.backGraphics.fillRoundRect((GameData.screenWidth - 156) / 2, this.optionBounds[this.selected][1] - (40 - this.optionImages[this.selected].getHeight()) / 2, 156, 40, 4, 4);
         }

         this.game.backGraphics.setColor(0);
         int slideStep;
         // Each card falls from just above the screen to its resting y in steps of (resting y +
         // image height) / 5, rounded up. Option 0 moves in frames 21 to 25, option 1 in 26 to 30
         // and option 2 in 31 to 35, and each then snaps to its resting y. With resting y 11 and a
         // 30-pixel image, the step is 9 and y goes -30, -21, -12, -3, 6, then 11.
         if((this.optionBounds[2][1] + this.optionImages[2].getHeight()) % 5 == 0) {
            slideStep = (this.optionBounds[2][1] + this.optionImages[2].getHeight()) / 5;
         } else {
            slideStep = (this.optionBounds[2][1] + this.optionImages[2].getHeight()) / 5 + 1;
         }

         int thirdY;
         if(this.frame >= 31 && this.frame < 36) {
            thirdY = 0 - this.optionImages[2].getHeight() + slideStep * (this.frame - 31);
         } else if(this.frame < 31) {
            thirdY = 0 - this.optionImages[2].getHeight();
         } else {
            thirdY = this.optionBounds[2][1];
         }

         this.game.backGraphics.drawImage(this.optionImages[2], this.optionBounds[2][0], thirdY, 0);
         // The name and stars keep their offsets from the image, so they slide along with it.
         this.game.backGraphics.drawString(GameData.personNames[2], this.optionBounds[2][2], this.optionBounds[2][3] - this.optionBounds[2][1] + thirdY, 0);

         // Option 2 shows all five slots with the first star image, option 1 shows four and option
         // 0 three. Stars are spaced by the star width plus 3, so 10-pixel stars sit at offsets 0,
         // 13, 26, 39 and 52.
         for(int star = 0; star < 5; ++star) {
            int starX;
            int starOffset;
            int starY;
            if(star < 5) {
               starX = this.optionBounds[2][4];
               starOffset = star * (this.starImages[0].getWidth() + 3);
               starY = this.optionBounds[2][5];
               this.game.backGraphics.drawImage(this.starImages[0], starX + starOffset, starY - this.optionBounds[2][1] + thirdY, 0);
            } else {
               starX = this.optionBounds[2][4];
               starOffset = star * (this.starImages[1].getWidth() + 3);
               starY = this.optionBounds[2][5];
               this.game.backGraphics.drawImage(this.starImages[1], starX + starOffset, starY - this.optionBounds[2][1] + thirdY, 0);
            }
         }

         if((this.optionBounds[1][1] + this.optionImages[1].getHeight()) % 5 == 0) {
            slideStep = (this.optionBounds[1][1] + this.optionImages[1].getHeight()) / 5;
         } else {
            slideStep = (this.optionBounds[1][1] + this.optionImages[1].getHeight()) / 5 + 1;
         }

         int secondY;
         if(this.frame >= 26 && this.frame < 31) {
            secondY = 0 - this.optionImages[1].getHeight() + slideStep * (this.frame - 26);
         } else if(this.frame < 26) {
            secondY = 0 - this.optionImages[1].getHeight();
         } else {
            secondY = this.optionBounds[1][1];
         }

         this.game.backGraphics.drawImage(this.optionImages[1], this.optionBounds[1][0], secondY, 0);
         this.game.backGraphics.drawString(GameData.personNames[1], this.optionBounds[1][2], this.optionBounds[1][3] - this.optionBounds[1][1] + secondY, 0);

         for(int star = 0; star < 5; ++star) {
            int starX;
            int starOffset;
            int starY;
            if(star < 4) {
               starX = this.optionBounds[1][4];
               starOffset = star * (this.starImages[0].getWidth() + 3);
               starY = this.optionBounds[1][5];
               this.game.backGraphics.drawImage(this.starImages[0], starX + starOffset, starY - this.optionBounds[1][1] + secondY, 0);
            } else {
               starX = this.optionBounds[1][4];
               starOffset = star * (this.starImages[1].getWidth() + 3);
               starY = this.optionBounds[1][5];
               this.game.backGraphics.drawImage(this.starImages[1], starX + starOffset, starY - this.optionBounds[1][1] + secondY, 0);
            }
         }

         if((this.optionBounds[0][1] + this.optionImages[0].getHeight()) % 5 == 0) {
            slideStep = (this.optionBounds[0][1] + this.optionImages[0].getHeight()) / 5;
         } else {
            slideStep = (this.optionBounds[0][1] + this.optionImages[0].getHeight()) / 5 + 1;
         }

         int firstY;
         if(this.frame >= 21 && this.frame < 26) {
            firstY = 0 - this.optionImages[0].getHeight() + slideStep * (this.frame - 21);
         } else if(this.frame < 21) {
            firstY = 0 - this.optionImages[0].getHeight();
         } else {
            firstY = this.optionBounds[0][1];
         }

         this.game.backGraphics.drawImage(this.optionImages[0], this.optionBounds[0][0], firstY, 0);
         this.game.backGraphics.drawString(GameData.personNames[0], this.optionBounds[0][2], this.optionBounds[0][3] - this.optionBounds[0][1] + firstY, 0);

         for(int star = 0; star < 5; ++star) {
            int starX;
            int starOffset;
            int starY;
            if(star < 3) {
               starX = this.optionBounds[0][4];
               starOffset = star * (this.starImages[0].getWidth() + 3);
               starY = this.optionBounds[0][5];
               this.game.backGraphics.drawImage(this.starImages[0], starX + starOffset, starY - this.optionBounds[0][1] + firstY, 0);
            } else {
               starX = this.optionBounds[0][4];
               starOffset = star * (this.starImages[1].getWidth() + 3);
               starY = this.optionBounds[0][5];
               this.game.backGraphics.drawImage(this.starImages[1], starX + starOffset, starY - this.optionBounds[0][1] + firstY, 0);
            }
         }
      } else {
         // The detail view draws the chosen option in row 0's place, with 3 + selected stars of
         // the first image, so 3, 4 or 5.
         this.game.backGraphics.drawImage(this.optionImages[this.selected], this.optionBounds[0][0], this.optionBounds[0][1], 0);
         this.game.backGraphics.drawString(GameData.personNames[this.selected], this.optionBounds[0][2], this.optionBounds[0][3], 0);

         for(int star = 0; star < 5; ++star) {
            int starX;
            int starOffset;
            int starY;
            if(star < 3 + this.selected) {
               starX = this.optionBounds[0][4];
               starOffset = star * (this.starImages[0].getWidth() + 3);
               starY = this.optionBounds[0][5];
               this.game.backGraphics.drawImage(this.starImages[0], starX + starOffset, starY, 0);
            } else {
               starX = this.optionBounds[0][4];
               starOffset = star * (this.starImages[1].getWidth() + 3);
               starY = this.optionBounds[0][5];
               this.game.backGraphics.drawImage(this.starImages[1], starX + starOffset, starY, 0);
            }
         }

         // The value after y is the x of the fifth star's right edge, starsX + 4 * (width + 3) +
         // width. The three lines sit 60, 120 and 140 pixels below the image top.
         DrawUtil.drawWrappedString(this.game.backGraphics, this.descriptions[this.selected][0], this.optionBounds[0][0], this.optionBounds[0][1] + 60, this.optionBounds[0][4] + 4 * (this.starImages[1].getWidth() + 3) + this.starImages[1].getWidth(), 0, 0);
         DrawUtil.drawWrappedString(this.game.backGraphics, this.descriptions[this.selected][1], this.optionBounds[0][0], this.optionBounds[0][1] + 120, this.optionBounds[0][4] + 4 * (this.starImages[1].getWidth() + 3) + this.starImages[1].getWidth(), 0, 0);
         DrawUtil.drawWrappedString(this.game.backGraphics, this.descriptions[this.selected][2], this.optionBounds[0][0], this.optionBounds[0][1] + 140, this.optionBounds[0][4] + 4 * (this.starImages[1].getWidth() + 3) + this.starImages[1].getWidth(), 0, 0);
      }

   }

   /**
    * Called once per frame. It returns 1 to stay on this screen, or whatever handleInput returns.
    * While game.transitionState is not 0, the screen is still drawn but frame does not advance and
    * no key is read.
    */
   public final byte step() {
      this.drawScene();
      if(this.game.transitionState == 0) {
         if(this.frame >= 36) {
            return this.handleInput();
         }

         ++this.frame;
         // Reaching 36 shows the prompt and enables selection. Keys are first read on the next
         // call, once frame is no longer below 36.
         if(this.frame == 36) {
            this.showPrompt = true;
            this.selecting = true;
         }
      }

      return 1;
   }
}
