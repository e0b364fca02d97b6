package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped sounds prepared and played in the emulator.
 */
public class AudioPlayerTest {

    @BeforeClass
    public static void startDevice() {
        org.microemu.app.Headless.main(new String[0]);
    }

    @Test
    public void playsOnlyWhileEnabledAndNotPaused() throws InterruptedException {
        AudioPlayer audio = new AudioPlayer(new ResourceLoader());
        // battle.mid; the emulator has no AMR decoder for back.amr
        assertTrue(audio.prepare(1, 1, 100));
        assertFalse(audio.prepare(0, 1, 100));

        audio.play(1);
        assertFalse(audio.isPlaying(1));
        audio.setEnabled(true);
        audio.play(1);
        assertTrue(audio.isPlaying(1));

        audio.pause();
        assertFalse(audio.isPlaying(1));
        audio.play(1);
        assertFalse(audio.isPlaying(1));
        audio.resume(1);
        audio.play(1);
        assertTrue(audio.isPlaying(1));

        // battle.mid lasts a second, and its end lets the next sound play
        assertTrue(audio.prepare(7, 1, 100));
        for (int i = 0; i < 30 && audio.isPlaying(1); i++) {
            Thread.sleep(100L);
        }
        audio.play(7);
        assertTrue(audio.isPlaying(7));
        audio.releaseAll();
    }

}
