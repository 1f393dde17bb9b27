/*
 * Shows a bottom dialog with a cancel button and a container for the title list. onViewCreated
 * fills that container once with a list child that gets the doctor_titles string array as its
 * "Items" argument. onPushItemClick passes the picked string to the listener, if one is set, and
 * then dismisses. With no listener, a pick only closes the dialog.
 */
package cn.fenvatec.app.main;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;

import cn.fenvatec.app.base.SimplePushListFragment;
import cn.yl.beijing.xijingid.R;
import unnamed.BaseDialogFragment;

/**
 * 职称选择：从底部弹出的职称列表（DoctorTitleListFragment），选一项交给监听并关闭。
 */
public class DoctorTitleSelector extends BaseDialogFragment implements SimplePushListFragment.OnPushItemClickListener {

    /**
     * May stay null. onPushItemClick checks it before calling, so a pick without a listener just
     * dismisses.
     */
    public OnDoctorTitleSelectListener onDoctorTitleSelectListener;

    public void setOnDoctorTitleSelectListener(OnDoctorTitleSelectListener listener) {
        onDoctorTitleSelectListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_doctor_title_selector, container, false);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        // Full width, only as tall as the content, pinned to the bottom edge.
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the list itself, so adding it again
        // here would put a second list in the same container.
        if (getChildFragmentManager().findFragmentById(R.id.doctor_title_list) == null) {
            DoctorTitleListFragment list = new DoctorTitleListFragment();
            Bundle args = new Bundle();
            // putStringArrayList needs an ArrayList, so the resource array is copied into one.
            args.putStringArrayList("Items", new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.doctor_titles))));
            list.setArguments(args);
            // commitNow runs the add at once rather than queuing it, so the list is attached
            // before this method returns.
            getChildFragmentManager().beginTransaction().add(R.id.doctor_title_list, list).commitNow();
        }
    }

    @Override
    public void onPushItemClick(int position, String item) {
        if (onDoctorTitleSelectListener != null) {
            onDoctorTitleSelectListener.onSelect(item);
        }
        // dismissAllowingStateLoss does not throw if the pick comes after the state has been
        // saved.
        dismissAllowingStateLoss();
    }

    public interface OnDoctorTitleSelectListener {
        void onSelect(String title);
    }
}
