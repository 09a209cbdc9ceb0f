/*
 * Runs the front-end screens (logo, opening animation, main menu, help, settings and about) as a
 * state machine driven once per frame by update(). update() applies any pending nextState through
 * setState(), calls enterState() on a state's first frame to load images and text, then calls
 * render(). render() draws to game.backGraphics and, unless a transition is running, returns the
 * result of handleInput(): 1 to stay, 100 to leave. update() turns 100 into the next state and
 * returns a code to its caller. The frame counter, selected item, scroll position and text lists
 * are shared by all states, so values left by one state carry into the next.
 */
package app.casting;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    /**
     * Colour filled behind everything each frame; white for logo and opening, and set to 0 by
     * resetMenu().
     */
    int bgColor;

    public byte state;
    public byte prevState;
    /**
     * 1 means no change is pending; any other value is applied by setState() at the start of the
     * next update().
     */
    public byte nextState;
    GameCanvas game;
    /**
     * Set by setState() and cleared only at the end of enterState(); update() uses it to run a
     * state's setup on its first frame.
     */
    private boolean needInit;
    Image background;
    Image menuImage;
    Image fanImage;
    Image choose1Image;
    Image choose2Image;
    /**
     * One row per menu item: the y of the item's strip inside choose1Image and choose2Image, then
     * the strip height. The same y plus 24 is the item's y on screen and in its tap box.
     */
    int[][] menuLayout = {{0, 29}, {40, 29}, {80, 29}, {120, 29}, {160, 29}, {200, 29}};
    int selected;
    /**
     * True until the menu's slide-in first reaches frame 59; while it is true, entering the menu
     * restarts the animation from frame 0.
     */
    boolean firstRun;
    /**
     * Horizontal slide of each menu strip, from 0 to 165, recomputed from frame in render() and
     * read by the tap test in handleInput().
     */
    int[] itemOffsets = new int[6];
    int stripWidth = 89;
    /**
     * Counts down in logo and opening, and up to 59 during the menu animation.
     */
    int frame;
    Image[] openImages = new Image[5];
    Vector items;
    Image arrowImage;
    /**
     * Running totals of wrapped help lines: entry i is the first line of help item i, and the last
     * entry is the total line count.
     */
    int[] pageOffsets;
    int itemsPerPage;
    /**
     * First visible row: an item index in about, a wrapped line index in help.
     */
    int scrollOffset;

    /**
     * Setting nextState to the logo makes the first update() enter the logo screen through
     * setState().
     */
    public MenuScreen(GameCanvas game) {
        this.game = game;
        this.nextState = STATE_LOGO;
        firstRun = true;
    }

    /**
     * prevState must be taken before state is overwritten, because update() uses it to tell a
     * return from about, help or settings. Clearing nextState to 1 ends the pending change, and
     * game input is reset before the new screen reads keys.
     */
    public final void setState(byte state) {
        needInit = true;
        this.prevState = this.state;
        this.state = state;
        this.nextState = 1;
        game.resetInput();
    }

    /**
     * Drops the screen images, including the shared background, so enterState() loads them again;
     * arrowImage is kept. System.gc() only requests a collection.
     */
    private void releaseImages() {
        background = null;
        menuImage = null;
        fanImage = null;
        choose2Image = null;
        choose1Image = null;
        for (int i = 0; i < this.openImages.length; i++) {
            this.openImages[i] = null;
        }
        System.gc();
    }

    /**
     * Reads keys and taps for the current state once per frame and returns 100 when the state
     * should end, 1 otherwise. Taps are not acted on here but passed to game.keyPressed() as key
     * code -5 or -3.
     */
    private byte handleInput() {
        // While the menu's confirmation message is up, only these two keys are read and the menu's
        // own input is skipped. Returning 100 after the profile reset sends update() back into its
        // handling of the selected item.
        if (state == STATE_MENU && game.showMessage) {
            if (game.checkKey(131072, true)) //按下了开始游戏
            {
                game.profile.reset();
                game.profile.save();
                game.showMessage = false;
                game.setSoftKeys("", "");
                return 100;

            }
            if (game.checkKey(262144, true))   //取消重新开始
            {
                game.showMessage = false;
                game.setSoftKeys("", "");

            }
            return 1;
        }
        switch (this.state) {
            case STATE_LOGO:
                // frame starts at 35 in enterState(); a key or tap ends the logo early, and
                // reaching 0 ends it anyway.
                if (this.frame > 0) {
                    this.frame--;
                    if (game.checkKey(4096, true) || game.checkKey(32, true)) {
                        return 100;
                    }
                    if (game.pointerUp) {
                        if (GameCanvas.inRect(game.pointerX, game.pointerY, new Rect(0, 0, GameData.screenWidth, GameData.screenHeight))) {
                            game.keyPressed(-5);
                        }
                        game.pointerUp = false;
                    }
                    break;
                }
                return 100;
            case STATE_MENU:
                // Input is ignored until the slide-in animation reaches frame 59.
                if (this.frame < 59) {
                    this.frame++;
                } else {
                    if (game.checkKey(131072, true) || game.checkKey(4096, true) || game.checkKey(32, true)) {
                        return 100;
                    }
                    if (game.checkKey(16384, true) || game.checkKey(256, true) || game.checkKey(8192, true) || game.checkKey(64, true)) {
                        this.selected = (this.selected + 1) % 6;
                        game.hud.playSound((byte) 3, 1);
                    } else if (game.checkKey(1024, true) || game.checkKey(4, true) || game.checkKey(2048, true) || game.checkKey(16, true)) {
                        // Adding 5 modulo 6 steps back one place without going negative: 0 goes to
                        // 5, 3 goes to 2.
                        this.selected = (this.selected + 5) % 6;
                        game.hud.playSound((byte) 3, 1);
                    }
                    if (game.pointerUp) {
                        for (int i = 0; i < 6; i++) {
                            // The tap box matches where render() draws strip i. A tap on another
                            // item selects it, and a tap on the selected item is forwarded as key
                            // code -5.
                            if (GameCanvas.inRect(game.pointerX, game.pointerY, new Rect(0 - this.choose2Image.getWidth() + this.itemOffsets[i], 24 + this.menuLayout[i][0], this.stripWidth, this.menuLayout[i][1]))) {
                                if (this.selected != i) {
                                    this.selected = i;
                                    game.hud.playSound((byte) 3, 1);
                                } else {
                                    game.keyPressed(-5);
                                }
                            }
                        }
                        game.pointerUp = false;
                    }
                }
                break;
            case STATE_ABOUT:
                if (game.checkKey(1024, true) || game.checkKey(4, true)) {
                    if (this.scrollOffset > 0) {
                        this.scrollOffset--;
                        game.hud.playSound((byte) 3, 1);
                    }
                } else if (game.checkKey(16384, true) || game.checkKey(256, true)) {
                    // Scrolling down stops once the last item is on screen; 8 items at 5 per page
                    // allow offsets 0 to 3.
                    if (this.scrollOffset + this.itemsPerPage < this.items.size()) {
                        this.scrollOffset++;
                        game.hud.playSound((byte) 3, 1);
                    }
                } else if (game.checkKey(131072, true) || game.checkKey(4096, true) || game.checkKey(32, true)) {
                    return 100;
                }
                break;
            case STATE_OPENING:
                if (this.frame > 0) {
                    this.frame--;
                }
                // Confirmation is accepted only once frame reaches 0, the frame on which render()
                // starts showing the prompt to continue.
                if ((game.checkKey(131072, true) || game.checkKey(4096, true) || game.checkKey(32, true)) && this.frame == 0) {
                    game.hud.playSound((byte) 4, 1);
                    return 100;
                }
                if (game.pointerUp) {
                    if (GameCanvas.inRect(game.pointerX, game.pointerY, new Rect(0, 0, GameData.screenWidth, GameData.screenHeight))) {
                        game.keyPressed(-5);
                    }
                    game.pointerUp = false;
                }
                break;
            case STATE_HELP:
                if (game.checkKey(1024, true) || game.checkKey(4, true)) {
                    if (this.scrollOffset > 0) {
                        this.scrollOffset--;
                        game.hud.playSound((byte) 3, 1);
                    }
                } else if (game.checkKey(16384, true) || game.checkKey(256, true)) {
                    // Here the limit is the total wrapped line count held in the last pageOffsets
                    // entry, not the number of help items.
                    if (this.scrollOffset + this.itemsPerPage < this.pageOffsets[this.pageOffsets.length - 1]) {
                        this.scrollOffset++;
                        game.hud.playSound((byte) 3, 1);
                    }
                } else if (game.checkKey(131072, true) || game.checkKey(4096, true) || game.checkKey(32, true)) {
                    return 100;
                }
                break;
            case STATE_SETTINGS:
                if (game.checkKey(2048, true) || game.checkKey(8192, true) || game.checkKey(16, true) || game.checkKey(64, true)) {
                    // Any of these four codes flips soundOn; leaving saves the profile first.
                    game.profile.soundOn = !game.profile.soundOn;
                    game.hud.playSound((byte) 3, 1);
                } else if (game.checkKey(131072, true) || game.checkKey(4096, true) || game.checkKey(32, true)) {
                    game.profile.save();
                    return 100;
                }
                // toggleX is the left edge of the "< on/off >" part of the centred line drawn at
                // y 80 in render(). The box is as wide as "< 开 >" and one line high, and a tap
                // inside it is forwarded as key code -3.
                int toggleX = (GameData.screenWidth - GameData.font.stringWidth("声音设置: < " + (game.profile.soundOn ? "开" : "关") + " > ")) / 2 + GameData.font.stringWidth("声音设置: ");
                int toggleWidth = GameData.font.stringWidth("< 开 >");
                int toggleHeight = GameData.fontHeight;
                if (game.pointerUp) {
                    if (GameCanvas.inRect(game.pointerX, game.pointerY, new Rect(toggleX, 80, toggleWidth, toggleHeight))) {
                        game.keyPressed(-3);
                    }
                    game.pointerUp = false;
                }
                break;
        }
        return 1;
    }
    /**
     * State ids held in state, prevState and nextState; they stay clear of 1, used for no pending
     * change, and of 100, used by handleInput() to end a state.
     */
    private static final int STATE_LOGO = 4;
    private static final int STATE_MENU = 5;
    private static final int STATE_ABOUT = 6;
    private static final int STATE_OPENING = 7;
    private static final int STATE_HELP = 8;
    private static final int STATE_SETTINGS = 9;

    /**
     * Loads what a state needs; update() calls it only while needInit is set. Images loaded only
     * when null are reused on later entries until releaseImages() clears them. A failed load
     * leaves the field null.
     */
    private void enterState(byte state) {
        switch (state) {
            case STATE_LOGO:
                bgColor = 0xffffff;
                // The logo stays for 35 frames unless skipped.
                this.frame = 35;
                try {
                    this.background = Image.createImage("/res/logoMET.png");
                } catch (IOException e1) {
                    ErrorLogger.log(e1);
                }
                break;
            case STATE_MENU:
                // Only the first entry replays the slide-in; later entries keep frame as it was.
                if (firstRun) {
                    this.frame = 0;
                }
                game.loadResource("info");
                try {
                    this.menuImage = Image.createImage("/res/menu/startMenu.png");
                    this.choose1Image = Image.createImage("/res/menu/choose01.png");
                    this.choose2Image = Image.createImage("/res/menu/choose02.png");
                    this.fanImage = Image.createImage("/res/menu/fan.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case STATE_OPENING:
                bgColor = 0xffffff;
                // The opening runs 30 frames; render() builds its timeline from 30 - frame.
                frame = 30;
                try {
                    if (background == null) {
                        background = Image.createImage("/res/start/openbg.png");
                    }
                    if (this.openImages[0] == null) {
                        openImages[0] = Image.createImage("/res/start/openman.png");
                        openImages[1] = Image.createImage("/res/start/opentable.png");

                        openImages[2] = Image.createImage("/res/start/openlightright.png");

                        openImages[3] = Image.createImage("/res/start/openlightleft.png");
                        openImages[4] = Image.createImage("/res/start/openlogo.png");
                    }

                } catch (IOException e) {
                }

                game.hud.playSound((byte) 0, 0);
                break;
            case STATE_ABOUT:
                items = new Vector();
                // About text is string resources 0 to 7, drawn one item per screen row.
                for (int i = 0; i < 8; i++) {
                    items.addElement(game.readString(i));
                }
                // For example, a 320-pixel screen with 16-pixel lines gives (320-36)/16 = 17 lines.
                itemsPerPage = (GameData.screenHeight - 36) / GameData.fontHeight;
                scrollOffset = 0;
                try {
                    if (background == null) {
                        background = Image.createImage("/res/start/openbg.png");
                    }
                    if (arrowImage == null) {
                        arrowImage = Image.createImage("/res/arrow.png");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case STATE_HELP:
                items = new Vector();
                // Help text is string resources 9 to 20, and each item may wrap to several rows.
                for (int i = 0; i < 12; i++) {
                    items.addElement(game.readString(9 + i));
                }
                pageOffsets = new int[items.size() + 1];
                // Items are wrapped at the same width that render() uses, so the counts match what
                // is drawn; items wrapping to 2, 1 and 3 lines give {0, 2, 3, 6}.
                for (int i = 0; i < pageOffsets.length; i++) {
                    pageOffsets[0] = 0;
                    if (i > 0) {
                        pageOffsets[i] = DrawUtil.wrapText((String) items.elementAt(i - 1), game.backGraphics.getFont(), GameData.screenWidth - 10, " ,?!").size();
                        pageOffsets[i] += pageOffsets[i - 1];
                    }
                }
                // Rows fitting below the 24-pixel title, after one row plus 2 pixels are kept for
                // the arrows; a 320-pixel screen with 16-pixel rows gives (320-24-16-2)/16 = 17.
                itemsPerPage = (GameData.screenHeight - 24 - GameData.fontHeight - 2) / GameData.fontHeight;
                scrollOffset = 0;
                try {
                    if (background == null) {
                        background = Image.createImage("/res/start/openbg.png");
                    }
                    if (arrowImage == null) {
                        arrowImage = Image.createImage("/res/arrow.png");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case STATE_SETTINGS:
                try {
                    if (background == null) {
                        background = Image.createImage("/res/start/openbg.png");
                    }
                } catch (IOException e) {
                }
                break;
        }
        // needInit is cleared only here, so a state whose update() skips enterState() keeps it
        // set.
        needInit = false;
    }

    /**
     * Stops sound, optionally frees images and sets the fill to black. A selected of 0 or more
     * sets the highlighted menu item, which is how about, help and settings come back to their own
     * entry; -1 keeps the current one.
     */
    public final void resetMenu(boolean releaseImages, int selected) {
        game.hud.stopSound();
        if (releaseImages) {
            releaseImages();
        }
        if (selected >= 0) {
            this.selected = selected;
        }
        bgColor = 0;
    }

    private byte render() {
        game.backGraphics.setColor(bgColor);
        game.backGraphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        if (background != null) {
            game.backGraphics.drawImage(background, GameData.screenWidth >> 1, GameData.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        }
        switch (this.state) {
            case STATE_MENU:
                game.backGraphics.drawImage(this.menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Each strip slides 21 pixels per frame during its own window of about nine
                // frames, then rests at 165. At frame 3, strip 0 is at 63, and strips whose window
                // has not started stay at 0.
                this.itemOffsets[0] = this.frame < 8 ? 21 * this.frame : 165;
                this.itemOffsets[1] = this.frame > 8 && this.frame < 17 ? 21 * (this.frame - 9) : this.frame < 9 ? 0 : 165;
                this.itemOffsets[2] = this.frame > 17 && this.frame < 26 ? 21 * (this.frame - 17) : this.frame < 18 ? 0 : 165;
                this.itemOffsets[3] = this.frame > 26 && this.frame < 35 ? 21 * (this.frame - 26) : this.frame < 27 ? 0 : 165;
                this.itemOffsets[4] = this.frame > 35 && this.frame < 44 ? 21 * (this.frame - 35) : this.frame < 36 ? 0 : 165;
                this.itemOffsets[5] = this.frame > 44 && this.frame < 53 ? 21 * (this.frame - 44) : this.frame < 45 ? 0 : 165;
                for (int i = 0; i < this.itemOffsets.length; i++) {
                    // All six strips come from one image, cut at their menuLayout row, and are
                    // drawn at itemOffset minus the image width, so an offset of 0 keeps a strip
                    // off the left edge.
                    DrawUtil.drawImageClipped(game.backGraphics, this.choose2Image, 0, this.menuLayout[i][0], 0 - this.choose2Image.getWidth() + this.itemOffsets[i], 24 + this.menuLayout[i][0], this.stripWidth, this.menuLayout[i][1]);
                }
                // After frame 54, the selected strip is drawn again from choose1Image. The fan
                // image drops 11 pixels a frame, from 0 to 33 over frames 55 to 58, then sits at
                // 55. It is right-aligned 2 pixels left of that strip.
                if (this.frame > 54) {
                    DrawUtil.drawImageClipped(game.backGraphics, this.choose1Image, 0, this.menuLayout[this.selected][0], 0 - this.choose2Image.getWidth() + this.itemOffsets[this.selected], 24 + this.menuLayout[this.selected][0], this.stripWidth, this.menuLayout[this.selected][1]);
                    int fanY = this.frame > 54 && this.frame < 59 ? 11 * (this.frame - 55) : this.frame < 54 ? 0 : 55;
                    game.backGraphics.drawImage(this.fanImage, 0 - this.choose2Image.getWidth() + this.itemOffsets[this.selected] - 2, 0 - this.fanImage.getHeight() + fanY + this.menuLayout[this.selected][0], Graphics.TOP | Graphics.RIGHT);
                }
                // Marking the animation done here makes later menu entries skip it.
                if (this.frame == 59) {
                    this.firstRun = false;
                }
                break;
            case STATE_LOGO:
                break;


            case STATE_OPENING:
                // With t = 30 - frame, the man slides in 11 pixels per frame while t is under 18
                // (110 at t 10), then stays at 198.
                int manX = 30 - this.frame < 18 ? 11 * (30 - this.frame) : 99 * 2;
                game.backGraphics.drawImage(this.openImages[0], 0 - this.openImages[0].getWidth() - 5 + manX, GameData.screenHeight - 44, Graphics.LEFT | Graphics.BOTTOM);
                game.backGraphics.drawImage(this.openImages[1], 0, GameData.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                // Once t passes 18, the two lights flash on odd t until t 27 and stay on after
                // that; the logo appears from t 23.
                if (30 - this.frame > 18) {
                    if (30 - this.frame < 27) {
                        if ((30 - this.frame) % 2 == 1) {
                            game.backGraphics.drawImage(this.openImages[2], GameData.screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
                            game.backGraphics.drawImage(this.openImages[3], 0, GameData.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                        }
                    } else {
                        game.backGraphics.drawImage(this.openImages[2], GameData.screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
                        game.backGraphics.drawImage(this.openImages[3], 0, GameData.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                    }
                    if (30 - this.frame >= 23) {
                        game.backGraphics.drawImage(this.openImages[4], GameData.screenWidth, 9, Graphics.RIGHT | Graphics.TOP);
                    }
                }
                if (this.frame <= 0) {
                    DrawUtil.drawOutlinedString(game.backGraphics, 0xbecbfd, 0x0639f9, "按确定键继续...", GameData.screenWidth >> 1, GameData.screenHeight - 5, Graphics.BOTTOM | Graphics.HCENTER);
                    break;
                }
                break;
            case STATE_ABOUT:
                game.backGraphics.drawImage(this.background, 0, 0, 0);
                DrawUtil.drawOutlinedString(game.backGraphics, 0xbecbfd, 0x0639f9, "关 于", GameData.screenWidth >> 1, 5, Graphics.TOP | Graphics.HCENTER);
                game.backGraphics.setColor(0xffffff);
                // Shows at most itemsPerPage items, starting at scrollOffset.
                int lastItem = this.itemsPerPage > this.items.size() ? this.items.size() : this.itemsPerPage;
                for (int i = 0; i < lastItem; i++) {
                    game.backGraphics.drawString((String) this.items.elementAt(i + scrollOffset), 5, 24 + i * GameData.fontHeight, Graphics.LEFT | Graphics.TOP);
                }
                // The arrow image holds two 10x5 halves: the top half shows when rows are hidden
                // above, the bottom half when rows remain below.
                if (this.scrollOffset > 0) {
                    DrawUtil.drawImageClipped(game.backGraphics, this.arrowImage, 0, 0, GameData.screenWidth / 2 - 5, GameData.screenHeight - 12, 10, 5);
                }
                if (this.itemsPerPage + scrollOffset < this.items.size()) {
                    DrawUtil.drawImageClipped(game.backGraphics, this.arrowImage, 0, 5, GameData.screenWidth / 2 - 5, GameData.screenHeight - 6, 10, 5);
                }
                break;
            case STATE_HELP:
                game.backGraphics.drawImage(this.background, 0, 0, 0);
                DrawUtil.drawOutlinedString(game.backGraphics, 0xbecbfd, 0x0639f9, "帮 助", GameData.screenWidth >> 1, 5, Graphics.TOP | Graphics.HCENTER);
                game.backGraphics.setColor(0x222222);
                // Clipping to the text area keeps scrolled rows off the title and arrows. Each
                // item starts at its pageOffsets row minus scrollOffset, and the full clip is
                // restored afterwards.
                game.backGraphics.setClip(5, 24, GameData.screenWidth - 10, this.itemsPerPage * GameData.fontHeight);
                for (int i = 0; i < this.items.size(); i++) {
                    DrawUtil.drawWrappedString(game.backGraphics, (String) this.items.elementAt(i), 5, 24 + GameData.fontHeight * this.pageOffsets[i] - this.scrollOffset * GameData.fontHeight, GameData.screenWidth - 10, Graphics.LEFT | Graphics.TOP, 0xffffff);
                }
                game.backGraphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                if (this.scrollOffset > 0) {
                    DrawUtil.drawImageClipped(game.backGraphics, this.arrowImage, 0, 0, GameData.screenWidth / 2 - 5, GameData.screenHeight - 12, 10, 5);
                }
                if (this.itemsPerPage + scrollOffset < this.pageOffsets[this.pageOffsets.length - 1]) {
                    DrawUtil.drawImageClipped(game.backGraphics, this.arrowImage, 0, 5, GameData.screenWidth / 2 - 5, GameData.screenHeight - 6, 10, 5);
                }
                break;
            case STATE_SETTINGS:
                game.backGraphics.drawImage(this.background, 0, 0, 0);
                DrawUtil.drawOutlinedString(game.backGraphics, 0xbecbfd, 0x0639f9, "设 置", GameData.screenWidth >> 1, 5, Graphics.TOP | Graphics.HCENTER);
                game.backGraphics.setColor(0xffffff);
                game.backGraphics.drawString("声音设置: < " + (game.profile.soundOn ? "开" : "关") + " > ", GameData.screenWidth >> 1, 80, Graphics.HCENTER | Graphics.TOP);
                break;
        }
        // While a game transition runs, input is not read and the screen stays.
        if (game.transitionState > 0) {
            return 1;
        }
        return this.handleInput();
    }

    /**
     * Advances the front end by one frame. Returns 1 to stay in these screens; leaving the opening
     * returns 2, starting or continuing a game returns 4, and the last menu item returns 5.
     */
    public final byte update() {
        // A pending state is applied before dispatching, which also resets nextState to 1.
        if (nextState != 1) {
            setState(nextState);
        }
        switch (this.state) {
            case STATE_LOGO:
                if (this.needInit) {
                    enterState(state);
                    game.setSoftKeys("", "");
                }
                // On 100, the logo hands over to the opening and its image is freed; the break
                // then reaches return 1.
                this.nextState = render();
                if (this.nextState == 100) {
                    this.nextState = STATE_OPENING;
                    resetMenu(true, -1);
                } else {
                    return 1;
                }
                break;
            case STATE_MENU:
                if (this.needInit) {
                    // Coming back from about, help or settings reuses the loaded menu images and
                    // skips enterState(), so needInit stays set. Only the soft keys are cleared,
                    // and only while an item other than 0 is selected.
                    if ((this.prevState == STATE_ABOUT || this.prevState == STATE_SETTINGS || this.prevState == STATE_HELP)
                            && selected != 0) {
                        game.setSoftKeys("", "");
                    }
                    if (this.prevState != STATE_ABOUT && this.prevState != STATE_SETTINGS && this.prevState != STATE_HELP) {
                        enterState(state);
                        game.setSoftKeys("", "");
                        // A fresh entry highlights item 1 when a save exists, else item 0.
                        this.selected = game.profile.hasSave ? 1 : 0;
                    }
                }
                this.nextState = render();
                if (this.nextState != 100) {
                    return 1;
                }
                // Defaults to staying in the menu; the cases below choose otherwise.
                this.nextState = 1;
                game.hud.playSound((byte) 4, 1);
                switch (selected) {
                    case 0:
                        this.nextState = 1;
                        // With an existing save, item 0 asks for confirmation first and the
                        // message branch of handleInput() takes over; without a save, a fresh
                        // profile is saved and 4 is returned.
                        if (game.profile.hasSave) {
                            game.showMessage = true;
                            game.message = "已经有游戏记录了，如果开始新游原来数据将被清除（您充值获得的金钱不会被清除），您确认要重新开始吗？";
                            game.setSoftKeys("是", "否");
                            return 1;

                        } else {
                            game.profile.reset();
                            game.profile.hasSave = true;
                            game.profile.save();
                            return 4;
                        }
                    case 1:
                        this.nextState = 1;
                        // Item 1 loads the save when there is one and otherwise starts fresh as
                        // item 0 does.
                        if (game.profile.hasSave) {
                            game.profile.load();
                            return 4;

                        } else {
                            game.profile.reset();
                            game.profile.hasSave = true;
                            game.profile.save();
                            return 4;
                        }

                    // Items 2 to 4 open help, settings and about on the next update().
                    case 2:
                        this.nextState = STATE_HELP;
                        return 1;
                    case 3:
                        this.nextState = STATE_SETTINGS;
                        return 1;
                    case 4:
                        this.nextState = STATE_ABOUT;
                        return 1;
                    case 5:
                        this.nextState = 1;
                        return 5;
                }
                break;
            case STATE_OPENING:
                if (this.needInit) {
                    enterState(state);
                    game.setSoftKeys("", "");
                }
                this.nextState = render();
                // Leaving the opening frees its images before the menu loads its own.
                if (this.nextState == 100) {
                    nextState = STATE_MENU;
                    resetMenu(true, -1);
                    return 2;
                } else {
                    return 1;
                }
            case STATE_ABOUT:
                if (this.needInit) {
                    enterState(state);
                    game.setSoftKeys("确认", "");
                }
                this.nextState = render();
                if (this.nextState != 100) {
                    return 1;
                }
                // Each sub-screen returns to the menu with images kept and its own item selected:
                // 4 for about, 2 for help, 3 for settings.
                this.nextState = STATE_MENU;
                resetMenu(false, 4);
                break;
            case STATE_HELP:
                if (this.needInit) {
                    enterState(state);
                    game.setSoftKeys("确认", "");
                }
                this.nextState = render();
                if (this.nextState != 100) {
                    return 1;
                }
                this.nextState = STATE_MENU;
                resetMenu(false, 2);
                break;
            case STATE_SETTINGS:
                if (this.needInit) {
                    enterState(state);
                    game.setSoftKeys("确认", "");
                    selected = 0;
                }
                this.nextState = render();
                if (this.nextState != 100) {
                    return 1;
                }
                this.nextState = STATE_MENU;
                resetMenu(false, 3);
                break;
        }

        return 1;
    }
}
