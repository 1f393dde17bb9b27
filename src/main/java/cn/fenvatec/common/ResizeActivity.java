package cn.fenvatec.common;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.dalritec.core.base.BaseActivity;

import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

/**
 * Host activity of a page: shows the page class named in its extras, with the page's arguments.
 * The window resizes for the soft keyboard. The page brings its own toolbar.
 */
public class ResizeActivity extends BaseActivity<BaseFragmentPresenter> {
    public Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarType(ToolbarType.HIDE);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(container.getId());
            return;
        }
        String name = getIntent().getStringExtra(HostFragment.EXTRA_FRAGMENT);
        if (name == null) {
            finish();
            return;
        }
        fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
        fragment.setArguments(getIntent().getBundleExtra(HostFragment.EXTRA_ARGUMENTS));
        getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
    }
}
