/*
 * Wraps one MIDI track loaded from the resource "/<name>.mid". The constructor realizes and
 * prefetches it, and play starts it only while the static musicEnabled flag is set. release or
 * reset tear it down and null the field, after which play does nothing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer {
    private VolumeControl volumeControl;
    private Player player;
    private MidiPlayer[] players;
    public static boolean musicEnabled = true;

    public MidiPlayer(String trackName) {
        player = createPlayer(trackName);
    }

    public void play() {
        startPlayer(player);
    }

    public Player createPlayer(String trackName) {
        Player player = null;
        try {
            // For example, "theme" loads "/theme.mid" from the application's resources.
            player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + trackName + ".mid"), "audio/midi");
            player.realize();
            // Prefetching at load time moves resource acquisition out of start, so playback begins
            // with less delay.
            player.prefetch();
            return player;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (player != null) {
                player.close();
            }
            return null;
        }
    }

    public void release() {
        if (player != null) {
            try {
                // Each step has its own catch, so a failing stop still lets deallocate and close
                // run.
                player.stop();
            } catch (Exception ex) {
            }
            try {
                player.deallocate();
            } catch (Exception ex) {
            }
            try {
                player.close();
            } catch (Exception ex) {
            }
            player = null;
        }
    }

    public void startPlayer(Player player) {
        // The flag is read on each start, and clearing it does not stop a track that is already
        // playing.
        if (player != null && musicEnabled) {
            try {
                player.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void reset() {
        if (player != null) {
            try {
                // The checks step down the state ladder: stop leaves PREFETCHED, deallocate leaves
                // REALIZED, then close. If any step throws, the field keeps its reference.
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
                if (player.getState() == Player.PREFETCHED) {
                    player.deallocate();
                }
                if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
                    player.close();
                }
                player = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
