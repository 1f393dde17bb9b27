package cn.fenvatec.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.base.SP;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BasePagerAdapter;
import unnamed.PageNavigator;
import unnamed.ApiManager;
import unnamed.BaseFragmentPresenter;

public class GuideActivity extends BaseActivity<BaseFragmentPresenter> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarType(ToolbarType.HIDE);
        setContentView(R.layout.activity_guide);

        // Declared final so the anonymous page listener below can read getCount() from it.
        final GuidePagerAdapter adapter = new GuidePagerAdapter(getPackageName());
        ViewPager viewPager = findViewById(R.id.view_pager);
        if (viewPager != null) {
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    TextView tvNext = findViewById(R.id.next);
                    if (tvNext != null) {
                        // With three URLs getCount() is 3, so only position 2 shows the button.
                        // Positions 0 and 1 use INVISIBLE rather than GONE, so the button keeps
                        // its layout space.
                        tvNext.setVisibility(position == adapter.getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        // The page listener only updates the button on page changes, so it starts hidden here for
        // the first page.
        TextView tvNext = findViewById(R.id.next);
        if (tvNext != null) {
            tvNext.setVisibility(View.INVISIBLE);
            tvNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateNext();
                }
            });
        }

        GuideHomeKeyReceiver receiver = new GuideHomeKeyReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The assignment inside the call stores the receiver in the field, which onDestroy needs
        // in order to unregister it.
        registerReceiver(homeKeyReceiver = receiver, filter);
    }

    @Override
    public void onResume(Bundle bundle) {
        super.onResume(bundle);
        // Cleared on every resume, so the flag only reflects presses made after the activity last
        // came to the foreground.
        homeKeyPressed = false;
    }

    @Override
    public void onPause(Bundle bundle) {
        super.onPause(bundle);
    }

    @Override
    public void onDestroy() {
        // Only unregisters when onCreate got as far as registering, so the receiver is never
        // unregistered twice or unregistered when it was never registered.
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
        super.onDestroy();
    }

    /**
     * Chooses the destination from SP's login state: the login page when not logged in, otherwise
     * the main page.
     */
    public final void navigateNext() {
        SP ap = SP.getInstance2();
        if (!ap.isLogin()) {
            PageNavigator.openLoginPage(this);
        } else {
            PageNavigator.openMainPage(this);
        }
    }

    @Override
    public int giveStatusBarColor() {
        return super.giveStatusBarColor();
    }

    @Override
    public void fullWindow() {
        super.fullWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key only sets the shared flag here; the event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            markHomeKeyPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pager whose pages are views inflated per position. Each page shows one image URL, and the
     * page count equals the list size.
     */
    public static class GuidePagerAdapter extends BasePagerAdapter {

        public List<String> imageUrls;

        public GuidePagerAdapter(String pkgNmae) {
            this.imageUrls = new ArrayList<>();
            this.imageUrls.add("res://" + pkgNmae + "/2131230942");
            this.imageUrls.add("res://" + pkgNmae + "/2131230943");
            this.imageUrls.add("res://" + pkgNmae + "/2131230944");
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a view matches a key
            // only when they are the same object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated with attachToRoot false and then added explicitly, so the same
            // view can be returned as the page key.
            View guideView = LayoutInflater.from(container.getContext()).inflate(R.layout.view_guide_item, container, false);
            SimpleDraweeView imgGuide = guideView.findViewById(R.id.guide_item_pic);
            ApiManager.getInstance().loadImage(imgGuide, imageUrls.get(position));
            container.addView(guideView);
            return guideView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added and returned for this position.
            container.removeView((View) object);
        }
    }

    /**
     * Left empty, so Activity's default back handling, which finishes the screen, does not run
     * from here.
     */
    @Override
    public void onBackPressed() {
    }

    public GuideHomeKeyReceiver homeKeyReceiver;
    /**
     * Static, so every instance of this activity reads and writes the same flag.
     */
    public static boolean homeKeyPressed;

    /**
     * Returns the value it assigned, so callers can use it inline.
     */
    public static boolean setHomeKeyPressed(boolean pressed) {
        return homeKeyPressed = pressed;
    }

    public static void markHomeKeyPressed() {
        setHomeKeyPressed(true);
    }

    public static void onNextClicked(GuideActivity host) {
        host.navigateNext();
    }

    public static class GuideHomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                // Close-system-dialogs broadcasts carry a "reason" extra, and only the "homekey"
                // reason sets the flag.
                if ("homekey".equals(reason)) {
                    setHomeKeyPressed(true);
                }
            }
        }
    }
}
