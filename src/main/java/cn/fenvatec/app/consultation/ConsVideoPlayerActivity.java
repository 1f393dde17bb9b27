package cn.fenvatec.app.consultation;

import android.os.Bundle;

import cn.fenvatec.app.workstation.WSVideoRecordPlayActivity;

import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

/**
 * Video player screen that reuses WSVideoRecordPlayActivity but uses ConsVideoPlayerFragment as
 * its root fragment, passing along the intent's "url" extra.
 */
public class ConsVideoPlayerActivity extends WSVideoRecordPlayActivity {
    @Override
    public HostFragment<BaseFragmentPresenter> setupRootFragment(Bundle savedInstanceState) {
        Bundle extras = new Bundle();
        // The extra is renamed from "url" to "VideoUrl" for the fragment; if it is absent, a null
        // value is stored under that key.
        extras.putString("VideoUrl", getIntent().getStringExtra("url"));

        ConsVideoPlayerFragment fragment = new ConsVideoPlayerFragment();
        fragment.setArguments(extras);
        return fragment;
    }
}
