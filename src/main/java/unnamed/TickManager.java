package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared one-second clock for countdowns. It runs on the main thread only while at least one
 * listener is registered.
 */
public final class TickManager {
    private static final TickManager INSTANCE = new TickManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TickListener> listeners = new ArrayList<>();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (TickListener listener : new ArrayList<>(listeners)) {
                listener.onTick();
            }
            if (!listeners.isEmpty()) {
                handler.postDelayed(this, 1000L);
            }
        }
    };

    public static TickManager getInstance() {
        return INSTANCE;
    }

    public void register(TickListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            handler.postDelayed(tick, 1000L);
        }
    }

    public void unregister(TickListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            handler.removeCallbacks(tick);
        }
    }
}
