/*
 * Exercises AudioController's play, pause and stop against Robolectric's ShadowMediaPlayer, which
 * must be told the episode's duration before it accepts the URL. Pause toggles: a second pause in
 * a row resumes playback.
 */
package com.quasatra.thewoodwhisperer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {
    private static final String EPISODE = "http://blog.example/uploads/woodtalk42.mp3";

    @Test
    public void playsPausesResumesAndStops() throws Exception {
        // Gives tww a context before the AudioController is created.
        tww.context = RuntimeEnvironment.getApplication();
        // Registers a 60000 ms episode for the URL; without this media info the shadow rejects the
        // data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EPISODE), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioController ac = new AudioController();
        shadowOf(ac.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // throw as a device does
        ac.play(); // no url yet: nothing happens
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(ac.mp).getState());

        ac.url = EPISODE;
        ac.play();
        assertTrue(ac.isPlaying());
        ac.pause();
        assertTrue(ac.isPaused());
        assertFalse(ac.isPlaying());
        ac.play(); // a paused player starts the url again
        assertTrue(ac.isPlaying());
        ac.pause();
        // A second pause while paused resumes playback instead of staying paused.
        ac.pause();
        assertFalse(ac.isPaused());
        assertTrue(ac.isPlaying());
        // stop releases the player, leaving it in the END state.
        ac.stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ac.mp).getState());
    }
}
