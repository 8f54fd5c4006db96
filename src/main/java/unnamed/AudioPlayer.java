/*
 * Wraps one MMAPI player for the MIDI music. The constructor creates and realizes it and sets its
 * volume, play rewinds and restarts it, and applySound plays or stops it according to
 * GameScreen.sfxEnabled. Each call catches its own exceptions and logs them through ErrorLog
 * instead of throwing.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music, a MIDI resource played through MMAPI.
 */
public class AudioPlayer {
    public GameScreen game;
    public Player player;

    public AudioPlayer(GameScreen game) {
        this.game = game;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/muzyka.mid"), "audio/midi");
            // The player is realized first because MMAPI refuses getControl on an unrealized
            // player, so setVolume would fail.
            player.realize();
            setVolume(GameScreen.musicVolume * 20);
        } catch (Exception e) {
            ErrorLog.log(e, "Muzyka");
        }
    }

    /** Starts sound n from its start; the music is the only one. */
    public void play(int n) {
        try {
            // Stopping and rewinding to zero make each call start the piece from its beginning,
            // even while it is already playing.
            player.stop();
            player.setMediaTime(0);
            player.start();
        } catch (Exception e) {
            ErrorLog.log(e, "play " + n);
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
            ErrorLog.log(e, "stop");
        }
    }

    public void close() {
        try {
            player.close();
        } catch (Exception e) {
            ErrorLog.log(e, "close");
        }
    }

    /** Plays or stops after GameScreen.sfxEnabled changed. */
    public void applySound() {
        if (GameScreen.sfxEnabled == 1) {
            play(0);
        } else {
            stop();
        }
    }

    public void setVolume(int level) {
        try {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
        } catch (Exception e) {
            ErrorLog.log(e, "volume");
        }
    }
}
