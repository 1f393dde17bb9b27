/*
 * Sends the intent an activity was created with, and any later intent delivered to an existing
 * instance, through the same handleIntent method.
 */
package cn.fenvatec.common;

import android.content.Intent;
import android.os.Bundle;

import com.dalritec.core.base.BaseActivity;

import unnamed.BaseFragmentPresenter;

public abstract class SingleTaskActivity extends BaseActivity<BaseFragmentPresenter> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the launching
        // one.
        setIntent(intent);
        handleIntent(intent);
    }

    public final void handleIntent(Intent intent) {
    }
}
