/*
 * Image crop screen with a back button, a title and a single "completed" menu item. Selecting that
 * item shows a loading dialog and starts the crop inherited from UCropActivity.
 */
package cn.fenvatec.app.media;

import android.os.Bundle;

import cn.yl.beijing.xijingid.R;

import com.dalritec.core.media.image.ucrop.UCropActivity;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import unnamed.BaseFragmentPresenter;

public class ImageCropActivity extends UCropActivity<BaseFragmentPresenter>
{
    /**
     * Static, so it is shared by every instance in the process. The soft references may be cleared
     * under memory pressure.
     */
    public static final Map<String, SoftReference<Object>> cache = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarBackEnabled(true);
        setToolbarTitle(R.string.image_crop_title);
        setToolbarMenu(R.menu.menu_completed_label);
    }

    @Override
    public void onMenuItemClick(int itemId, int menuId) {
        super.onMenuItemClick(itemId, menuId);
        // super handles every menu click first. Only the completed item triggers the crop.
        if (menuId == R.id.menu_id_completed) {
            showSimpleLoadDialog();
            cropImage();
        }
    }
}
