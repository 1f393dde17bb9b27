package cn.fenvatec.app.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvatec.app.AppTests;
import cn.yl.beijing.xijingid.R;
import com.dalritec.core.im.VideoThumbMessage;
import com.dalritec.core.media.video.BaseVideoPlayerFragment;
import io.rong.imlib.model.Conversation;
import io.rong.server.RongCloudServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The consultation video player, opened from a video in a chat (play, progress, pause and resume, the end, controls). */
@RunWith(RobolectricTestRunner.class)
public class ConsVideoPlayerTest extends ConsTests {
    /** Opens the player from a video card that the patient sends into the chat; the video takes 100 ms to load. */
    private ConsVideoPlayerActivity openVideo() {
        String url = "http://127.0.0.1/files/consultation.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(65_000, 100));
        openList();
        showTab(2);
        ConsDetailActivity chat = openChat(tapRow(2, "周女士"));
        RongCloudServer.sendMessage("patient803", "doctor_1001", Conversation.ConversationType.PRIVATE, new VideoThumbMessage(url, 65));
        idle(100);
        ((View) AppTests.find(R.id.im_message_title).getParent()).performClick();
        return start(shadowOf(chat).getNextStartedActivity(), ConsVideoPlayerActivity.class);
    }

    @Test
    public void aChatsVideoPlaysWithItsControls() {
        ConsVideoPlayerActivity activity = openVideo();
        ConsVideoPlayerFragment player = (ConsVideoPlayerFragment) activity.rootFragment;
        View actions = activity.findViewById(R.id.play_actions_container);
        SeekBar bar = activity.findViewById(R.id.record_play_seekbar);
        View play = activity.findViewById(R.id.record_play);
        TextView time = activity.findViewById(R.id.record_play_time);
        idle(0);
        assertEquals(View.INVISIBLE, actions.getVisibility());
        assertFalse(bar.isEnabled());

        play.performClick();
        idle(100);
        assertTrue(player.player.isPlaying());
        assertTrue(bar.isEnabled());
        assertEquals(65_000, bar.getMax());
        idle(1000);
        assertEquals("00:01/01:05", time.getText().toString());

        // A tap on the picture shows the controls, a second hides them.
        View touch = activity.findViewById(R.id.play_touch_range);
        touch.performClick();
        idle(0);
        assertEquals(View.VISIBLE, actions.getVisibility());
        touch.performClick();
        idle(0);
        assertEquals(View.INVISIBLE, actions.getVisibility());

        play.performClick();
        idle(0);
        assertEquals(BaseVideoPlayerFragment.STATE_PAUSED, player.player.getState());
        assertEquals(View.VISIBLE, actions.getVisibility());
        idle(5000);
        assertEquals("00:01/01:05", time.getText().toString());
        play.performClick();
        idle(0);
        assertTrue(player.player.isPlaying());

        // At the end the bar goes back to the start and waits for the next play.
        idle(65_000);
        assertEquals(BaseVideoPlayerFragment.STATE_COMPLETED, player.player.getState());
        assertFalse(bar.isEnabled());
        assertEquals(0, bar.getProgress());
        play.performClick();
        idle(100);
        assertTrue(player.player.isPlaying());
    }

    /** A video that is ready only after the page was left waits paused, and plays again from its button. */
    @Test
    public void aVideoReadyAfterThePageIsLeftWaitsPaused() {
        ConsVideoPlayerActivity activity = openVideo();
        ConsVideoPlayerFragment player = (ConsVideoPlayerFragment) activity.rootFragment;
        View play = activity.findViewById(R.id.record_play);
        play.performClick();
        ActivityController<?> page = opened.get(opened.size() - 1);
        page.pause();
        idle(100);
        assertEquals(BaseVideoPlayerFragment.STATE_PAUSED, player.player.getState());
        assertFalse(player.player.mediaPlayer.isPlaying());
        page.resume();
        play.performClick();
        idle(0);
        assertTrue(player.player.mediaPlayer.isPlaying());
    }
}
