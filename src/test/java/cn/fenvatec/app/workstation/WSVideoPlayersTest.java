/*
 * Tests the video task players with ShadowMediaPlayer, where every source is reported to last 300
 * ms. The help page gets its video address from the backend, plays it to its end and offers to
 * play it again, and the backend then no longer asks for the help to be shown. The record player
 * gets a video URL and a title, plays and pauses the video, and sizes its seek bar to the
 * duration. The Before method sets the media info for each test.
 */
package cn.fenvatec.app.workstation;

import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import java.time.Duration;

import cn.fenvatec.app.AppTests;
import cn.yl.beijing.xijingid.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The video tasks' videos: the recording help, played to its end, and a recorded answer's player (the demo
 * player with a title; nothing in the code opens the demo player on its own).
 */
@RunWith(RobolectricTestRunner.class)
public class WSVideoPlayersTest extends WSTests {
    @Before
    public void videos() {
        // MediaInfo(300, 0) gives each source a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @Test
    public void theHelpPlaysToItsEndAndARecordingPlaysAndPauses() {
        signedIn();
        Bundle b = new Bundle();
        b.putString("Id", "300");
        b.putString("Title", "怎样正确测量血压");
        WSVideoRecordHelperFragment helper = AppTests.openPage(WSVideoRecordHelperFragment.class, WSVideoRecordHelperActivity.class, b);
        View play = helper.getView().findViewById(R.id.play);
        // The play button shows only after the help video's address has arrived.
        waitUntil(play::isShown);  // the help video's address came
        play.performClick();
        // 400 ms is past the 300 ms duration, so playback completes and the button turns into
        // replay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("重新播放", text(helper.getView(), R.id.play));
        assertTrue(helper.getView().findViewById(R.id.start).isShown());
        // Playing the help to its end is recorded on the backend, which then reports is_show as
        // false.
        waitUntil(() -> Boolean.FALSE.equals(((java.util.Map<?, ?>) call("checkVideoRecordHelperDialog").get("data")).get("is_show")));

        // The same bundle is reused, so Id and Title stay in place and VideoUrl is added for the
        // player.
        b.putString("VideoUrl", "http://127.0.0.1/files/video_305.mp4");
        WSVideoRecordPlayerFragment player = AppTests.openPage(WSVideoRecordPlayerFragment.class, WSVideoRecordPlayerActivity.class, b);
        assertEquals("怎样正确测量血压", text(player.getView(), R.id.navigation_title));
        player.getView().findViewById(R.id.record_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.player.isPlaying());
        // The seek bar maximum follows the media duration, 300.
        assertEquals(300, ((SeekBar) player.getView().findViewById(R.id.record_play_seekbar)).getMax());
        player.getView().findViewById(R.id.record_play).performClick();
        // A second tap on the same button pauses instead of restarting.
        assertEquals(WSVideoRecordPlayerFragment.STATE_PAUSED, player.player.getState());
    }

    @Test
    public void theHelpPlaysAgainFromItsReplayButton() {
        signedIn();
        Bundle b = new Bundle();
        b.putString("Id", "300");
        WSVideoRecordHelperFragment helper = AppTests.openPage(WSVideoRecordHelperFragment.class, WSVideoRecordHelperActivity.class, b);
        View play = helper.getView().findViewById(R.id.play);
        waitUntil(play::isShown);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("重新播放", text(helper.getView(), R.id.play));
        // The button now shows replay, and tapping it starts the help video from its start.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.player.isPlaying());
    }
}
