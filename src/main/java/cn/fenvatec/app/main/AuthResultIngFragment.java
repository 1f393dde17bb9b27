/*
 * Shows a static "verification in progress" screen with a toolbar. Pressing back sends the user to
 * login, with a bundle saying where they came from.
 */
package cn.fenvatec.app.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.YLApplication;

import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

/**
 * 身份认证中 fragment
 */
public class AuthResultIngFragment extends HostFragment<BaseFragmentPresenter> {
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_result_ing, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();

        setToolbarTitle(R.string.auth_result_title);
        setToolbarBottomLineVisible(true);
    }

    @Override
    public boolean onBackPressed() {
        // Before the base back handling runs, this calls goToLoginWithBundle with "From" set to
        // "Auth.Result" and "Msg" set to "Back", so the login flow can tell how it was reached.
        Bundle bundle = new Bundle();
        bundle.putString("From", "Auth.Result");
        bundle.putString("Msg", "Back");
        YLApplication.goToLoginWithBundle(bundle);
        return super.onBackPressed();
    }

}
