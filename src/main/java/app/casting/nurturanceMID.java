/*
 * MIDlet that owns the game canvas and a loading canvas and switches the display between them.
 * startApp() shows and starts the game. showLoader() swaps in the loader after remembering the
 * current screen. finishLoading() puts that screen back once the loader reaches state 1, 2 or 3,
 * crediting the profile first in launch mode 0.
 */
package app.casting;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class nurturanceMID extends MIDlet {

    GameCanvas game;
    LoadingCanvas loader;
    boolean firstStart;
    volatile boolean paused;
    int launchMode;
    Displayable previousDisplayable;

    public nurturanceMID() {
        this.paused = false;
        this.firstStart = true;
        this.launchMode = 0;
        this.game = new GameCanvas(this);
        this.loader = new LoadingCanvas(this, "YX PACK,30,10026,17", "558899");
    }

    public final void finishLoading() {
        // Loader states 1 and 3 with launch mode 0 add 2000 to level and to cash and save the
        // profile; state 2 restores the screen without that; any other state leaves the loader
        // showing.
        if ((this.loader.state == 3) || (this.loader.state == 1)) {

            if (this.launchMode == 0) {
                this.game.profile.level += 2000;
                this.game.profile.cash += 2000;
                this.game.profile.save();
            }
        } else if (this.loader.state != 2) {
            return;
        }
        this.loader.release();
        Display.getDisplay(this).setCurrent(this.previousDisplayable);
    }

    protected void destroyApp(boolean unconditional) {
        this.game.stop();
    }

    /**
     * Stops sound only when game and hud are non-null, then tears down and tells the platform the
     * MIDlet has ended.
     */
    public final void quit() {
        if (this.game != null && this.game.hud != null) {
            this.game.hud.stopSound();
        }
        destroyApp(false);
        notifyDestroyed();
    }

    protected void pauseApp() {
        this.game.hideNotify();
    }

    public final void showLoader(int action) {
        Display display = Display.getDisplay(this);
        // Kept so finishLoading() can return to this screen.
        this.previousDisplayable = display.getCurrent();
        this.launchMode = action;
        this.loader.setState((byte) 0);
        this.loader.start();
        display.setCurrent(this.loader);
    }

    /**
     * Runs at launch and on every resume; only the first call starts the game, and later calls
     * call showNotify(). A resume while the loader is shown keeps it up, and the game waits until
     * finishLoading() shows it again.
     */
    protected void startApp() {
        if (!this.firstStart && Display.getDisplay(this).getCurrent() == this.loader) {
            return;
        }
        Display.getDisplay(this).setCurrent(this.game);
        this.paused = false;
        if (this.firstStart) {
            this.game.start();
            this.firstStart = false;
            return;
        }
        this.game.showNotify();
    }
}
