package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.dalritec.core.base.BaseActivity;

import cn.yl.beijing.xijingid.R;

import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

/**
 * Host activity of a video player page, full screen without a toolbar. The page is the one
 * setupRootFragment gives: by default the page named in the extras (BaseActivity
 * .buildFragmentIntent), else WSVideoRecordPlayerFragment with the extras as arguments.
 */
public class WSVideoRecordPlayerActivity extends BaseActivity<BaseFragmentPresenter> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarType(ToolbarType.HIDE);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), setupRootFragment(null)).commitNow();
        }
    }

    @SuppressWarnings("unchecked")
    public HostFragment<BaseFragmentPresenter> setupRootFragment(Bundle savedInstanceState) {
        String name = getIntent().getStringExtra(HostFragment.EXTRA_FRAGMENT);
        HostFragment<BaseFragmentPresenter> fragment = name == null ? new WSVideoRecordPlayerFragment()
                : (HostFragment<BaseFragmentPresenter>) getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), name);
        Bundle args = name == null ? getIntent().getExtras() : getIntent().getBundleExtra(HostFragment.EXTRA_ARGUMENTS);
        fragment.setArguments(args);
        return fragment;
    }
}
