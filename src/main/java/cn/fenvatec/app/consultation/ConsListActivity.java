/*
 * Screen that extends BaseConversationListActivity and, after the base setup, shows a back button,
 * the consultation list title and a bottom line on the toolbar.
 */
package cn.fenvatec.app.consultation;

import android.os.Bundle;

import cn.yl.beijing.xijingid.R;

import com.dalritec.core.im.BaseConversationListActivity;

import unnamed.BaseFragmentPresenter;

public class ConsListActivity extends BaseConversationListActivity<BaseFragmentPresenter> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarBackEnabled(true);
        setToolbarTitle(R.string.consultation_list_title);
        setToolbarBottomLineVisible(true);
    }
}
