package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the view of one banner picture (UIBannerLayout2). The banner puts the picture into the
 * first SimpleDraweeView of the view it gets.
 */
public interface OnBannerCreateItemViewListener<T> {
    View onCreateItemView(ViewGroup parent, int viewType, T model);
}
