/*
 * Holds the views of the main page layout and inflates that layout through DataBindingUtil. The
 * constructor finds each view once by id, and the fields stay fixed after that.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalritec.core.ui.UINoScrollViewPager;
import com.google.android.material.tabs.TabLayout;

import cn.yl.beijing.xijingid.R;

/**
 * Binding of activity_main_ta2, the main page: pages over a tab bar, and a loading bar.
 */
public abstract class MainActivityBinding extends ViewDataBinding {
    public final View contentLayout;
    public final ProgressBar loadingBar;
    public final TabLayout tabLayout;
    public final UINoScrollViewPager viewPager;

    public MainActivityBinding(Object component, View root) {
        // The 0 means this binding watches no observable fields.
        super(component, root, 0);
        // findViewById returns null when the inflated layout lacks an id, and that null then stays
        // in the final field.
        this.contentLayout = root.findViewById(R.id.content_layout);
        this.loadingBar = root.findViewById(R.id.loading_bar);
        this.tabLayout = root.findViewById(R.id.tab_layout);
        this.viewPager = root.findViewById(R.id.view_pager);
    }

    public static MainActivityBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent and is not attached, so the caller must add
        // getRoot() to a parent itself.
        return DataBindingUtil.inflate(inflater, R.layout.activity_main_ta2, null, false);
    }
}
