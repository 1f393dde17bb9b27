package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import cn.yl.beijing.xijingid.R;

import com.dalritec.core.base.BaseActivity;

import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

/**
 * A video player screen: no toolbar, the whole window for the player page that
 * setupRootFragment gives. The manifest keeps it across screen turns, so the page hears them.
 */
public abstract class WSVideoRecordPlayActivity extends BaseActivity<BaseFragmentPresenter> {
    public Fragment rootFragment;

    /** The player page, with its arguments set. */
    public abstract HostFragment<BaseFragmentPresenter> setupRootFragment(Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarType(ToolbarType.HIDE);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState != null) {
            rootFragment = getSupportFragmentManager().findFragmentById(container.getId());
            return;
        }
        rootFragment = setupRootFragment(savedInstanceState);
        getSupportFragmentManager().beginTransaction().add(container.getId(), rootFragment).commitNow();
    }

    @Override
    public int giveWindowColor() {
        return 0xFF000000;
    }
}
