/*
 * Runs a partner-selection screen. A timed intro slides a figure, a microphone, an item and three
 * option cards into place. After that the player moves a highlight over three options, confirms
 * one, and pays its fee if popularity allows. update() drives each frame: it always draws through
 * drawScene() first, then either advances animFrame or, once animFrame reaches 36, hands control
 * to handleInput(). The flags choosing, confirming, askingPartner and failReason, together with
 * game.showMessage, form a small state machine that both methods share. update returns 1 to stay
 * on this screen and 7 once a choice has been paid for.
 */
package app.casting;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActorCastScreen
{
	/**
	 * Canvas that owns input, soft keys, the off-screen buffer backGraphics, the message box and
	 * the player's profile; every method here works through it.
	 */
	GameCanvas game;

	Image backgroundImage;

	/**
	 * Card images for the three options, indexed the same way as optionBounds, descriptions,
	 * GameData.personNames and GameData.tiers.
	 */
	Image[] optionImages = new Image[3];

  	Image peopleImage;

	Image eyeImage;

	Image mouthImage;

	Image micImage;

	Image itemImage;

	/**
	 * Index 0 is drawn for earned stars and index 1 for the rest of the five.
	 */
	Image[] starImages = new Image[2];


	/**
	 * Set at animFrame 36; while it is false, handleInput ignores every option key.
	 */
	boolean choosing;
	/**
	 * Option index from 0 to 2; each change wraps, so it never leaves that range.
	 */
	int selected;
	/**
	 * True while the detail view of the selected option is shown; drawScene then skips the intro
	 * and the list.
	 */
	boolean confirming;
	/**
	 * Shows the prompt over the panel; it is set together with choosing and cleared once a
	 * popularity check passes.
	 */
	boolean askingPartner;
	/**
	 * Set to 1 after a popularity failure and 2 after a fee failure; it decides which keys close
	 * game.showMessage.
	 */
	int failReason;
	/**
	 * Intro frame counter from 0 to 36, advanced once per update while no transition runs; every
	 * slide-in in drawScene is keyed to it.
	 */
	int animFrame;

	// 选角色指导，人气，费用
	int[][] optionBounds;
	String[][] descriptions;

	public ActorCastScreen(GameCanvas canvas)
  {
      this.animFrame = 0;
      // Each row is {cardX, cardY, nameX, nameY, starsX, starsY} for one option; drawScene places
      // the name and stars at offsets from the card's y so they move with the card.
      this.optionBounds = new int[][]{{30, 28, 85, 37, 85, 77}, {30, 98, 85, 115, 85, 155}, {30, 177, 85, 191, 85, 231}};
      // The fee digits 200, 400 and 700 in these strings are display text only and are not read
      // from GameData.tiers, so the two must be kept in step by hand.
      this.descriptions = new String[][]{{"\u6367\u54cf\u4e16\u5bb6\u51fa\u8eab\u7684\u65b0\u4eba\u6f14\u5458\uff0c\u4ecd\u9700\u8981\u78e8\u7ec3\u3002", "\u9700\u8981\u4eba\u6c14    \u65e0\u8981\u6c42", "\u9700\u8981\u916c\u91d1    200\u5143"}, {"\u867d\u7136\u5f88\u4e13\u4e1a\uff0c\u4f46\u53ea\u626e\u6f14\u6367\u54cf\u89d2\u8272\u3002", "\u9700\u8981\u4eba\u6c14    20", "\u9700\u8981\u916c\u91d1    400\u5143"}, {"\u76ee\u524d\u5f88\u53d7\u6b22\u8fce\u7684\u6367\u54cf\u6f14\u5458\uff0c\u4eba\u6c14\u5f88\u65fa\u3002", "\u9700\u8981\u4eba\u6c14    30", "\u9700\u8981\u916c\u91d1    700\u5143"}};
      this.choosing = false;
      this.askingPartner = false;
      this.selected = 0;
      this.confirming = false;
      this.game = canvas;
      this.game.setSoftKeys("", "");

      // Loading stops at the first image that fails; that image and every one after it stay null.
      try {
          this.backgroundImage = Image.createImage("/res/choose/bg003.png");
          this.peopleImage = Image.createImage("/res/people/people.png");
          this.eyeImage = Image.createImage("/res/people/eye.png");
          this.mouthImage = Image.createImage("/res/people/mouth.png");
          this.micImage = Image.createImage("/res/mike.png");
          this.itemImage = Image.createImage("/res/jian01.png");

          for (int i = 0; i < this.optionImages.length; ++i) {
              this.optionImages[i] = Image.createImage("/res/choose/0" + (i + 1) + ".png");
          }

          this.starImages[0] = Image.createImage("/res/choose/star01.png");
          this.starImages[1] = Image.createImage("/res/choose/star02.png");
      } catch (Exception exception) {
          ErrorLogger.log(exception);
          exception.printStackTrace();
      }

  }

  /**
   * Drops every image reference so the heap can reclaim them, then requests a collection;
   * drawScene reads these fields without checks, so it must not run afterwards.
   */
  public final void releaseImages() {
	    backgroundImage = null;
	    peopleImage = null;
	    eyeImage = null;
	    mouthImage = null;
	    micImage = null;
	    itemImage = null;
	    for (int i = 0; i < optionImages.length; i++)
	    {
	      optionImages[i] = null;
	    }
	    starImages[0] = null;
	    starImages[1] = null;

	    System.gc();
	  }

  /**
   * Returns 1 to stay here or 7 after a paid selection. The message block does not return, so the
   * choosing block below still runs in the same call.
   */
  private byte handleInput() {
      byte nextState = 1;
      if (game.showMessage) {
          // After a popularity failure, only key 262144 closes the message, and it returns to the
          // list by clearing confirming.
          if (failReason == 1) {
              if (game.checkKey(262144, true)) {
                  confirming = false;
                  game.showMessage = false;
                  game.setSoftKeys("", "");
                  game.hud.playSound((byte) 4, 1);
              }
          }
          else if (failReason == 2) {
              // On the money message, one key leaves through midlet.showLoader(0). The other closes the
              // message with confirming still true.
              if (game.checkKey(131072, true)) {
                  game.showMessage = false;
                  game.setSoftKeys("\u7ee7\u7eed", "\u8fd4\u56de");
                  game.midlet.showLoader(0);
              }
              else if (game.checkKey(262144, true)) {
                  game.showMessage = false;
                  game.setSoftKeys("\u7ee7\u7eed", "\u8fd4\u56de");
                  game.hud.playSound((byte) 4, 1);
              }
          }
      }
      if (choosing) {
          if (!confirming) {
              if (game.checkKey(1024, true) || game.checkKey(4, true)) {
                  // Adding 2 mod 3 steps back with wrap-around: 0 becomes 2 and 2 becomes 1.
                  selected = (selected + 2) % 3;
                  game.hud.playSound((byte) 3, 1);
              }
              else if (game.checkKey(16384, true) || game.checkKey(256, true)) {
                  // Steps forward with wrap-around, so 2 becomes 0.
                  selected = (selected + 1) % 3;
                  game.hud.playSound((byte) 3, 1);
              }
              else if (game.checkKey(131072, true) || game.checkKey(4096, true) || game.checkKey(32, true)) {
                  // Opens the detail view; the purchase itself happens only on a second confirm
                  // press.
                  confirming = true;
                  game.setSoftKeys("\u7ee7\u7eed", "\u8fd4\u56de");
                  game.hud.playSound((byte) 4, 1);
              }
          }
          else if (game.checkKey(131072, true) || game.checkKey(4096, true) || game.checkKey(32, true)) {
              game.hud.playSound((byte) 4, 1);
              // Popularity is checked before money. partnerIndex is set even when the fee then
              // fails.
              if (game.profile.reputation >= GameData.tiers[selected][0]) {
                  askingPartner = false;
                  game.partnerIndex = selected;
                  // Example: option 1 needs 20 popularity and 400; with popularity 25 and cash 350
                  // the first test passes and this one fails, which gives failReason 2.
                  if (game.profile.savedCash >= GameData.tiers[selected][1]) {
                      game.profile.savedCash -= GameData.tiers[selected][1];
                      game.setSoftKeys("", "");
                      choosing = false;
                      // Cash is deducted before leaving, and choosing is cleared so no later
                      // confirm press reaches this branch.
                      nextState = 7;
                  }
                  else {
                      failReason = 2;
                      game.showMessage = true;
                      game.message = "\u5bf9\u4e0d\u8d77\uff0c\u60a8\u7684\u91d1\u989d\u4e0d\u8db3\uff01";
                      game.setSoftKeys("\u5145\u503c", "\u8fd4\u56de");
                  }
              }
              else {
                  failReason = 1;
                  game.showMessage = true;
                  game.message = "\u60a8\u76ee\u524d\u4eba\u6c14\u4e0d\u591f\uff0c\u8bf7\u5148\u52aa\u529b\u63d0\u5347\u4eba\u6c14\u5427";
                  game.setSoftKeys("", "\u8fd4\u56de");
              }
          }
          else if (game.checkKey(262144, true)) {
              // The back key in the detail view returns to the list without checking anything.
              confirming = false;
              game.setSoftKeys("", "");
              game.hud.playSound((byte) 4, 1);
          }
      }
      return nextState;
  }

  /**
   * Renders one frame into game.backGraphics: the list view with its intro animation while
   * confirming is false, otherwise the detail view of the selected option. Every position is
   * recomputed from animFrame, so the method keeps no state of its own.
   */
  private void drawScene() {
	      int itemX;

	      game.backGraphics.drawImage(this.backgroundImage, 0, 0, 0);

	      if (!this.confirming) {
	          final int panelWidth;
	          // The panel grows over frames 5 to 15 by screenWidth/11 per frame and is full size
	          // from frame 16. With width 240 the step is 21, so frame 10 gives 105, and frame 15
	          // gives 210 before the panel snaps to 240.
	          if (this.animFrame >= 5 && this.animFrame < 16) {
	              panelWidth = (this.animFrame - 5) * (GameData.screenWidth / 11);
	          }
	          else if (this.animFrame < 5) {
	              panelWidth = 0;
	          }
	          else {
	              panelWidth = GameData.screenWidth;
	          }
	          final int panelHeight;
	          if (this.animFrame >= 5 && this.animFrame < 16) {
	              panelHeight = (this.animFrame - 5) * (game.footerHeight / 11);
	          }
	          else if (this.animFrame < 5) {
	              panelHeight = 0;
	          }
	          else {
	              panelHeight = game.footerHeight;
	          }
	          // Skipped at frame 5, where both sizes are still 0.
	          if (this.animFrame > 5) {
	              game.drawPanel(game.backGraphics, game.frame1, 0, GameData.screenHeight - game.footerHeight, panelWidth, panelHeight,
	              16777215);
	          }
	          // Ceiling of width/10, so ten steps always cover the width; the figure slides in
	          // from the left over frames 0 to 9.
	          final int peopleStep = ((this.peopleImage.getWidth() % 10 == 0)? (this.peopleImage.getWidth() / 10):(this.peopleImage.getWidth() / 10 + 1));
	          int peopleOffset;
	          if (this.animFrame < 10) {
	              peopleOffset = this.peopleImage.getWidth() - this.animFrame * peopleStep;
	          }
	          else {
	              peopleOffset = 0;
	          }
	          // The anchor is BOTTOM|LEFT. Because width - step*10 is zero or negative, the figure
	          // rests up to 9 px left of 0. For example, width 95 gives step 10, so it starts at
	          // -100 and ends at -5.
	          game.backGraphics.drawImage(this.peopleImage, 0 - peopleOffset + (this.peopleImage.getWidth() - peopleStep * 10), GameData.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
	          // The eye and mouth overlays sit at fixed offsets from the figure's left edge and
	          // top, so they follow its slide.
	          DrawUtil.drawImageClipped(game.backGraphics, this.eyeImage, 0, 0, 0 - peopleOffset + (this.peopleImage.getWidth() - peopleStep * 10) + 20, GameData.screenHeight
	          - this.peopleImage.getHeight() + 12, 11, 5);
	          DrawUtil.drawImageClipped(game.backGraphics, this.mouthImage, 0, 0, 0 - peopleOffset + (this.peopleImage.getWidth() - peopleStep * 10) + 23, GameData.screenHeight
	          - this.peopleImage.getHeight() + 20, 6, 3);
	          // Ceiling of height/5. With height 50 the microphone's offset below the bottom edge
	          // is 50 before frame 5, then 50, 40, 30 and 20 on frames 5 to 8, and 0 from frame 9.
	          final int micStep = ((this.micImage.getHeight() % 5 == 0)? (this.micImage.getHeight() / 5):(this.micImage.getHeight() / 5 + 1));
	          int micY;
	          if (this.animFrame >= 5 && this.animFrame < 9) {
	              micY = GameData.screenHeight + (10 - this.animFrame) * micStep;
	          }
	          else if (this.animFrame < 5) {
	              micY = GameData.screenHeight + 5 * micStep;
	          }
	          else {
	              micY = GameData.screenHeight;
	          }
	          // Its x is two thirds of the figure width, so it is placed over the figure's right
	          // side.
	          game.backGraphics.drawImage(this.micImage, this.peopleImage.getWidth() * 2 / 3, micY, Graphics.BOTTOM | Graphics.LEFT);
	          // Ceiling of the space right of the figure divided by 5. Example with screenWidth
	          // 240 and figure width 90: the step is 30, x stays 240 through frame 16, then runs
	          // 210, 180, 150, 120 on frames 17 to 20, and is 90 from frame 21.
	          final int itemStep = ((GameData.screenWidth - this.peopleImage.getWidth()) % 5 == 0)? ((GameData.screenWidth - this.peopleImage
	          .getWidth()) / 5):((GameData.screenWidth - this.peopleImage.getWidth()) / 5 + 1);
	          if (this.animFrame >= 16 && this.animFrame < 21) {
	              itemX = GameData.screenWidth + (GameData.screenWidth - this.peopleImage.getWidth() - itemStep * 5) - (this.animFrame - 16) * itemStep;
	          }
	          else if (this.animFrame < 16) {
	              itemX = this.peopleImage.getWidth() + itemStep * 5;
	          }
	          else {
	              itemX = this.peopleImage.getWidth();
	          }
	          // Anchored at its bottom with y 4 px below the panel's top edge, so the item rests
	          // on the panel.
	          game.backGraphics.drawImage(this.itemImage, itemX, GameData.screenHeight - game.footerHeight + 4, Graphics.BOTTOM | Graphics.LEFT);
	          if (this.askingPartner) {
	              game.backGraphics.setColor(0);
	              // The anchor is TOP|HCENTER. The text is centred in the space right of the figure
	              // and vertically within the panel.
	              game.backGraphics.drawString("\u8981\u548c\u8c01\u642d\u6863\u5462\uff1f", this.peopleImage.getWidth() + (GameData.screenWidth - this.peopleImage
	                      .getWidth() - GameData.boxInsets[3]) / 2, GameData.screenHeight - game.footerHeight + (game.footerHeight - GameData.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
	          }
	          if (this.choosing) {
	              // The soft keys are reset on every frame while the list is active.
	              game.setSoftKeys("\u9009\u62e9", "");
	              game.backGraphics.setColor(16090684);
	              // The highlight is 228 px wide and centred horizontally; it starts at the
	              // selected option's name y, not its card y.
	              game.backGraphics.fillRoundRect((GameData.screenWidth - 228) / 2, this.optionBounds[this.selected][3], 228, 50, 4, 4);
	          }
	          game.backGraphics.setColor(0);
	          // Each card drops from just above the screen in five steps of ceil((cardY +
	          // height)/5). Option 0 falls over frames 21 to 25, option 1 over 26 to 30 and option
	          // 2 over 31 to 35, then each snaps to its cardY. Example: cardY 28 and height 60
	          // give step 18, so y runs -60, -42, -24, -6, 12, then 28.
	          final int thirdStep = ((this.optionBounds[2][1] + this.optionImages[2].getHeight()) % 5 == 0)? ((this.optionBounds[2][1] + this.optionImages[2]
	          .getHeight()) / 5):((this.optionBounds[2][1] + this.optionImages[2].getHeight()) / 5 + 1);
	          int thirdY;
	          if (this.animFrame >= 31 && this.animFrame < 36) {
	              thirdY = 0 - this.optionImages[2].getHeight() + thirdStep * (this.animFrame - 31);
	          }
	          else if (this.animFrame < 31) {
	              thirdY = 0 - this.optionImages[2].getHeight();
	          }
	          else {
	              thirdY = this.optionBounds[2][1];
	          }
	          // Cards are drawn in the order 2, 1, 0; later cards cover earlier ones where they
	          // overlap, so option 0 ends up on top.
	          game.backGraphics.drawImage(this.optionImages[2], this.optionBounds[2][0], thirdY, 0);
	          game.backGraphics.drawString(GameData.personNames[2], this.optionBounds[2][2], this.optionBounds[2][3] - this.optionBounds[2][1] + thirdY, 0);
	          // Option 2 shows five earned stars, option 1 four and option 0 three, matching 3 +
	          // selected in the detail view.
	          for (int star = 0; star < 5; ++star) {
	              if (star < 5) {
	                  game.backGraphics.drawImage(this.starImages[0], this.optionBounds[2][4] + star * (this.starImages[0].getWidth() + 3), this.optionBounds[2][5] - this.optionBounds[2][1] + thirdY, 0);
	              }
	              else {
	                  game.backGraphics.drawImage(this.starImages[1], this.optionBounds[2][4] + star * (this.starImages[1].getWidth() + 3), this.optionBounds[2][5] - this.optionBounds[2][1] + thirdY, 0);
	              }
	          }
	          final int secondStep = ((this.optionBounds[1][1] + this.optionImages[1].getHeight()) % 5 == 0)? ((this.optionBounds[1][1] + this.optionImages[1]
	          .getHeight()) / 5):((this.optionBounds[1][1] + this.optionImages[1].getHeight()) / 5 + 1);
	          int secondY;
	          if (this.animFrame >= 26 && this.animFrame < 31) {
	              secondY = 0 - this.optionImages[1].getHeight() + secondStep * (this.animFrame - 26);
	          }
	          else if (this.animFrame < 26) {
	              secondY = 0 - this.optionImages[1].getHeight();
	          }
	          else {
	              secondY = this.optionBounds[1][1];
	          }
	          game.backGraphics.drawImage(this.optionImages[1], this.optionBounds[1][0], secondY, 0);
	          game.backGraphics.drawString(GameData.personNames[1], this.optionBounds[1][2], this.optionBounds[1][3] - this.optionBounds[1][1] + secondY, 0);
	          for (int star = 0; star < 5; ++star) {
	              if (star < 4) {
	                  game.backGraphics.drawImage(this.starImages[0], this.optionBounds[1][4] + star * (this.starImages[0].getWidth() + 3), this.optionBounds[1][5] - this.optionBounds[1][1] + secondY, 0);
	              }
	              else {
	                  game.backGraphics.drawImage(this.starImages[1], this.optionBounds[1][4] + star * (this.starImages[1].getWidth() + 3), this.optionBounds[1][5] - this.optionBounds[1][1] + secondY, 0);
	              }
	          }
	          final int firstStep = ((this.optionBounds[0][1] + this.optionImages[0].getHeight()) % 5 == 0)? ((this.optionBounds[0][1] + this.optionImages[0]
	          .getHeight()) / 5):((this.optionBounds[0][1] + this.optionImages[0].getHeight()) / 5 + 1);
	          int firstY;
	          if (this.animFrame >= 21 && this.animFrame < 26) {
	              firstY = 0 - this.optionImages[0].getHeight() + firstStep * (this.animFrame - 21);
	          }
	          else if (this.animFrame < 21) {
	              firstY = 0 - this.optionImages[0].getHeight();
	          }
	          else {
	              firstY = this.optionBounds[0][1];
	          }
	          game.backGraphics.drawImage(this.optionImages[0], this.optionBounds[0][0], firstY, 0);
	          game.backGraphics.drawString(GameData.personNames[0], this.optionBounds[0][2], this.optionBounds[0][3] - this.optionBounds[0][1] + firstY, 0);
	          for (int star = 0; star < 5; ++star) {
	              if (star < 3) {
	                  game.backGraphics.drawImage(this.starImages[0], this.optionBounds[0][4] + star * (this.starImages[0].getWidth() + 3), this.optionBounds[0][5] - this.optionBounds[0][1] + firstY, 0);
	              }
	              else {
	                  game.backGraphics.drawImage(this.starImages[1], this.optionBounds[0][4] + star * (this.starImages[1].getWidth() + 3), this.optionBounds[0][5] - this.optionBounds[0][1] + firstY, 0);
	              }
	          }
	      }
	      else {
	          // In the detail view the selected card is drawn at option 0's place, with 3 +
	          // selected earned stars.
	          game.backGraphics.drawImage(this.optionImages[this.selected], this.optionBounds[0][0], this.optionBounds[0][1], 0);
	          game.backGraphics.drawString(GameData.personNames[this.selected], this.optionBounds[0][2], this.optionBounds[0][3], 0);
	          for (int star = 0; star < 5; ++star) {
	              if (star < 3 + this.selected) {
	                  game.backGraphics.drawImage(this.starImages[0], this.optionBounds[0][4] + star * (this.starImages[0].getWidth() + 3), this.optionBounds[0][5], 0);
	              }
	              else {
	                  game.backGraphics.drawImage(this.starImages[1], this.optionBounds[0][4] + star * (this.starImages[1].getWidth() + 3), this.optionBounds[0][5], 0);
	              }
	          }
	          // The three lines go 100, 160 and 180 px below the card; the value passed after y is
	          // the right edge of the fifth star.
	          DrawUtil.drawWrappedString(game.backGraphics, this.descriptions[this.selected][0], this.optionBounds[0][0], this.optionBounds[0][1] + 100, this.optionBounds[0][4] + 4 * (this.starImages[1]
	                          .getWidth() + 3) + this.starImages[1].getWidth(), 0, 0);
	          DrawUtil.drawWrappedString(game.backGraphics, this.descriptions[this.selected][1], this.optionBounds[0][0], this.optionBounds[0][1] + 160, this.optionBounds[0][4] + 4 * (this.starImages[1]
	                          .getWidth() + 3) + this.starImages[1].getWidth(), 0, 0);
	          DrawUtil.drawWrappedString(game.backGraphics, this.descriptions[this.selected][2], this.optionBounds[0][0], this.optionBounds[0][1] + 180, this.optionBounds[0][4] + 4 * (this.starImages[1]
	                          .getWidth() + 3) + this.starImages[1].getWidth(), 0, 0);
	      }
	  }

  /**
   * Draws first, so the frame on which the intro ends or input is read still shows the earlier
   * state. While game.transitionState is nonzero the intro pauses and input is ignored. Input
   * starts on the call after animFrame reaches 36.
   */
  public final byte update()
  {
	  this.drawScene();
      if (game.transitionState == 0) {
          if (animFrame >= 36) {
              return this.handleInput();
          }
          ++animFrame;
          if (animFrame == 36) {
              // The intro ends here, and the prompt and the option list become active together.
              askingPartner = true;
              choosing = true;
          }
      }
      return 1;
  }
}
