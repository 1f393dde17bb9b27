package cn.fenvatec.app.workstation;

import android.os.Bundle;

import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

/**
 * Host activity of a recorded answer's video: the page named in the extras
 * (BaseActivity.buildFragmentIntent), else WSVideoRecordPlayerFragment with the extras as
 * arguments.
 */
public class WSVideoRecordPlayerActivity extends WSVideoRecordPlayActivity {

    @Override
    @SuppressWarnings("unchecked")
    public HostFragment<BaseFragmentPresenter> setupRootFragment(Bundle savedInstanceState) {
        String name = getIntent().getStringExtra(HostFragment.EXTRA_FRAGMENT);
        HostFragment<BaseFragmentPresenter> fragment = name == null ? new WSVideoRecordPlayerFragment()
                : (HostFragment<BaseFragmentPresenter>) getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), name);
        fragment.setArguments(name == null ? getIntent().getExtras() : getIntent().getBundleExtra(HostFragment.EXTRA_ARGUMENTS));
        return fragment;
    }
}
