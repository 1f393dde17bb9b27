package unnamed;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter over views that the subclass creates and removes itself.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
}
