/*
 * Category list of answers whose overridden getAnswerType gives "1". Setup runs the parent first,
 * then sets this list's toolbar title and enables the back arrow.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.view.View;

import cn.yl.beijing.xijingid.R;

/**
 * 我的回答：按审核状态分类的问答回答列表（type "1"；参数 AnswerMethod 选语音或文字）。
 */
public class UCAnswerListFragment extends UCCategoryListFragment {

    @Override
    public String getAnswerType() {
        return "1";
    }

    @Override
    public void onContentViewCreated(View root, Bundle savedInstanceState) {
        super.onContentViewCreated(root, savedInstanceState);
        setToolbarTitle(R.string.uc_answer_list_title);
        setToolbarBackEnabled(true);
    }
}
