package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.dalritec.core.base.BaseActivity;

import cn.fenvatec.app.main.LoginActivity;
import cn.fenvatec.app.main.MainActivity;
import cn.yl.beijing.xijingid.R;

/**
 * Moves from the start pages to login or main, closing the page it leaves.
 */
public final class PageNavigator {
    private PageNavigator() {
    }

    public static void openLoginPage(Activity from) {
        from.startActivity(new Intent(from, LoginActivity.class));
        from.finish();
    }

    public static void openMainPage(Activity from) {
        Intent main = new Intent(from, MainActivity.class);
        // A push link that had to sign in first (BrowserRouteActivity → login) goes on to its target.
        Intent link = from.getIntent();
        for (String key : new String[]{"PushType", "PushTargetId", "PushData"}) {
            if (link != null && link.hasExtra(key)) main.putExtra(key, link.getStringExtra(key));
        }
        from.startActivity(main);
        from.finish();
    }

    /** Tells the user the doctor application was rejected, with the server's reason. */
    public static void showRejectedDialog(BaseActivity<?> from, String reason) {
        from.showConfirmDialog(reason, from.getString(R.string.dialog_text_m3), null, null);
    }
}
