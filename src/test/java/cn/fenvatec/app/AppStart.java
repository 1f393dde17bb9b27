/*
 * Launches the app in Robolectric as the launcher would, resolving the start activity through the
 * package manager, then prints the texts on screen and paints every window into one PNG. The
 * backend is started once for the class before any activity exists, and guardPid runs at the start
 * of the test to reset the IM server, the pid and external storage.
 */
package cn.fenvatec.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import cn.fenvatec.app.main.WelcomeActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the backend stand-in on this machine, then the manifest's Application and
 * launcher activity as Android starts them; prints what the screen shows and draws it to
 * target/start.png. Run with `mvn -B test -Dtest=AppStart` (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @BeforeClass
    public static void standIns() {
        System.out.println("Backend stand-in: " + AppTests.startStandIns());
    }

    @Test
    public void start() throws Exception {
        AppTests.guardPid();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class is read from the manifest at run time; asSubclass fails the test if
        // it is not a WelcomeActivity.
        Class<?> activity = Class.forName(launcher.getComponent().getClassName());
        Robolectric.buildActivity(activity.asSubclass(WelcomeActivity.class), launcher).setup();
        // Idling runs the tasks that the start posted, so the screen has settled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen of " + activity.getSimpleName() + ":");
        for (String text : AppTests.texts()) System.out.println("  " + text);

        View base = AppTests.rootViews().get(0);
        // The bitmap takes the size of the bottom window, so dialogs drawn over it are clipped to
        // that area.
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : AppTests.rootViews()) root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
