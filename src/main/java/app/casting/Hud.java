package app.casting;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds through MMAPI: 0 is the opening music, 3 the cursor and 4 the confirm
 * sound. Nothing plays while the profile's sound setting is off.
 */
public final class Hud {

    GameCanvas game;
    Player player;

    public Hud(GameCanvas game) {
        this.game = game;
    }

    /**
     * Plays sound id loop times; a loop of 0 plays it until stopSound(). The sound playing before
     * is stopped first.
     */
    public final void playSound(byte id, int loop) {
        if (!game.profile.soundOn) {
            return;
        }
        stopSound();
        try {
            InputStream is = this.getClass().getResourceAsStream("/res/sound/" + id + ".wav");
            player = Manager.createPlayer(is, "audio/x-wav");
            player.setLoopCount(loop == 0 ? -1 : loop);
            player.start();
        } catch (Exception exception) {
            ErrorLogger.log(exception);
            player = null;
        }
    }

    public final void stopSound() {
        if (player != null) {
            try {
                player.stop();
                player.close();
            } catch (Exception exception) {
                ErrorLogger.log(exception);
            }
            player = null;
        }
    }

    /**
     * Called when the game is hidden: the sound stops.
     */
    public final void reset() {
        stopSound();
    }
}
