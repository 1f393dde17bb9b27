/*
 * Supplies SimplePushListFragment with its maximum-height container, inflated from the
 * doctor-title list layout; the rest of the list behaviour is inherited.
 */
package cn.fenvatec.app.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.base.SimplePushListFragment;

import com.dalritec.core.ui.UIMaximumHeightView;

/**
 * <p>Doctor titles list fragment</p>
 */
public class DoctorTitleListFragment extends SimplePushListFragment {

    @Override
    public UIMaximumHeightView createMaximumHeightView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor_title_list, container, false);
        // The layout's root must itself be a UIMaximumHeightView; otherwise this returns null to
        // the base class.
        if (view instanceof UIMaximumHeightView) {
            return (UIMaximumHeightView) view;
        }
        return null;
    }

}
