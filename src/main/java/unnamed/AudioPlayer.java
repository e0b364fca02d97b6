/*
 * Manages one MIDP media player per entry of SoundTable and lets only one of them play at a time.
 * prepare opens a slot's asset stream, creates a player for its MIME type, prefetches it and
 * records its volume. play starts a loaded slot only when playback is enabled, not suspended and
 * no slot is active. activeIndex marks the active slot until stop, stopCurrent or the END_OF_MEDIA
 * callback clears it. pause and resume raise and lower a suspend counter, and release and
 * releaseAll close players and empty their slots.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer implements PlayerListener {

    /**
     * Picked by the SoundTable.mimeTypeIndices entry of a slot, so those entries must stay in the
     * range 0 to 3.
     */
    private static final String[] mimeTypes = {"audio/amr", "audio/mpeg", "audio/vnd.qcelp", "audio/midi"};

    private ResourceLoader loader;
    /**
     * Slot that play last started, or -1 when none; play does nothing while it is not -1.
     */
    private int activeIndex = -1;
    private int[] volumes;
    /**
     * Raised by pause and lowered by resume; play does nothing while it is above zero.
     */
    private int suspendCount = 0;
    private Player[] players;

    public boolean enabled = false;

    @Override
    public final void playerUpdate(Player player, String event, Object eventData) {
        // Clearing the active slot at the end of a sound lets the next play call start another
        // one.
        if (event.equals(END_OF_MEDIA)) {
            activeIndex = -1;
        }
    }

    public AudioPlayer(ResourceLoader loader) {
        this.loader = loader;
        // Both arrays are sized from SoundTable so that the same index selects the asset, its MIME
        // type, its volume and its player.
        int length = SoundTable.assetIds.length;
        volumes = new int[length];
        players = new Player[length];
    }

    public final boolean prepare(int index, int loop, int volume) {
        if (index < 0 || index >= players.length) {
            return true;
        }
        if (players[index] != null) {
            return true;
        }
        InputStream stream = null;
        try {
            short assetId = SoundTable.assetIds[index];
            short mimeIndex = SoundTable.mimeTypeIndices[index];
            String mime = mimeTypes[mimeIndex];
            stream = loader.openStream(assetId);
            players[index] = Manager.createPlayer(stream, mime);
            players[index].addPlayerListener(this);
            // Prefetching before storing the volume means a failure here is caught and the slot is
            // cleared.
            players[index].prefetch();
            // The level is applied through VolumeControl on each play, not here.
            volumes[index] = volume;
            System.gc();
            return true;
        } catch (Exception exception) {
            // Closes what was opened and leaves the slot empty, so that a later prepare can retry
            // the load.
            if (players[index] != null) {
                players[index].close();
            }
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException closeException) {
            }
            players[index] = null;
            return false;
        }
    }

    public final void release(int index) {
        if (index < 0 || index >= players.length) {
            return;
        }
        if (players[index] == null) {
            return;
        }
        // The player is stopped and deallocated before the listener is removed and it is closed.
        stop(index);
        players[index].deallocate();
        players[index].removePlayerListener(this);
        players[index].close();
        players[index] = null;
        System.gc();
    }

    public final void releaseAll() {
        for (int index = 0; index < players.length; index++) {
            stop(index);
            release(index);
        }
    }

    public final void play(int index) {
        if (suspendCount > 0) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (index < 0) {
            return;
        }
        if (index >= players.length) {
            return;
        }
        if (players[index] == null) {
            return;
        }
        if (activeIndex != -1) {
            return;
        }
        try {
            // Set before the state check, so a slot that is already STARTED still counts as active
            // and blocks other slots.
            activeIndex = index;
            if (players[index].getState() == Player.STARTED) {
                return;
            }
            VolumeControl control = (VolumeControl) players[index].getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volumes[index]);
            }
            players[index].start();
        } catch (Throwable throwable) {
            // A failed start clears the active slot so a later play is not blocked.
            activeIndex = -1;
        }
    }

    public final void stop(int index) {
        if (index < 0 || index >= players.length) {
            return;
        }
        if (players[index] == null) {
            return;
        }
        if (players[index].getState() == Player.STARTED) {
            try {
                players[index].stop();
            } catch (MediaException ex) {
            }
        }
        // The active slot is cleared only when it is the slot being stopped.
        if (index == activeIndex) {
            activeIndex = -1;
        }
    }

    public final void resume(int step) {
        // Only lowers a positive counter: after two pause calls, resume(1) leaves 1 and play stays
        // blocked.
        if (suspendCount > 0) {
            suspendCount -= step;
        }
    }

    public final void pause() {
        suspendCount++;
        stopCurrent();
    }

    public final void halt() {
        stopCurrent();
    }

    public final void stopCurrent() {
        // With no active slot this is stop(-1), which returns at the range check.
        stop(activeIndex);
        activeIndex = -1;
    }

    public final boolean isPlaying(int index) {
        if (index < 0 || index >= players.length) {
            return false;
        }
        if (players[index] == null) {
            return false;
        }
        if (players[index].getState() == Player.STARTED) {
            return true;
        }
        return false;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Enabling again does not restart the sound that was stopped.
        if (!enabled) {
            stopCurrent();
        }
    }

}
