/*
 * Category list of answers whose overridden getAnswerType gives "2". Setup runs the parent first,
 * then sets this list's own toolbar title and the back arrow.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.view.View;

import cn.yl.beijing.xijingid.R;

/**
 * 我的科普：按审核状态分类的科普回答列表（type "2"）。
 */
public class UCKnowledgeListFragment extends UCCategoryListFragment {

    @Override
    public String getAnswerType() {
        return "2";
    }

    @Override
    public void onContentViewCreated(View root, Bundle savedInstanceState) {
        super.onContentViewCreated(root, savedInstanceState);
        setToolbarTitle(R.string.uc_knowledge_list_title);
        setToolbarBackEnabled(true);
    }
}
