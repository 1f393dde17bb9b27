package cn.fenvatec.app.base;

import com.dalritec.core.base.result.BaseResult;
import com.dalritec.core.ui.BaseSimpleFragment;

import unnamed.AudioPlayerManager;
import unnamed.BaseFragmentPresenter;
import unnamed.PlayerListener;

/**
 * A list page that plays recorded answers with the app's audio player. Playback events go to the
 * PlayerListener set by setPlayerListener; playback stops when the page is destroyed.
 */
public abstract class SimpleAudioRecorderFragment<REFRESH extends BaseResult, LOADMORE extends BaseResult>
        extends BaseSimpleFragment<BaseFragmentPresenter, REFRESH, LOADMORE> {

    public PlayerListener playerListener;

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
        AudioPlayerManager.getInstance().setPlayerListener(listener);
    }

    public void startPlay(String url) {
        AudioPlayerManager.getInstance().setPlayerListener(playerListener);
        AudioPlayerManager.getInstance().play(url, 0);
    }

    public void pausePlay() {
        AudioPlayerManager.getInstance().pause();
    }

    public void resumePlay() {
        AudioPlayerManager.getInstance().resume();
    }

    public void stopPlay() {
        AudioPlayerManager.getInstance().stop();
    }

    /** Moves the answer to positionMs and leaves it paused there. */
    public void seekPlay(String url, int positionMs) {
        AudioPlayerManager.getInstance().setPlayerListener(playerListener);
        AudioPlayerManager.getInstance().seek(url, positionMs);
    }

    @Override
    public void onDestroy() {
        if (playerListener != null && AudioPlayerManager.getInstance().listener == playerListener) {
            AudioPlayerManager.getInstance().stop();
            AudioPlayerManager.getInstance().setPlayerListener(null);
        }
        super.onDestroy();
    }
}
