package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one-second tick of the consultation countdowns: the list rows and the detail screen's
 * remaining time. It runs on the main thread while at least one listener is added.
 */
public final class ConsultationTimer {
    public static final long TICK_MILLIS = 1000;

    private static final ConsultationTimer INSTANCE = new ConsultationTimer();

    public final List<ConsultationTimerListener> listeners = new CopyOnWriteArrayList<>();
    public Handler handler;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (ConsultationTimerListener listener : listeners) {
                listener.onConsultationTimerChanged();
            }
            if (!listeners.isEmpty()) {
                handler.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    public static ConsultationTimer getInstance() {
        return INSTANCE;
    }

    /** Adding the first listener starts the tick; a listener added twice hears it once. */
    public void addListener(ConsultationTimerListener listener) {
        if (listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
        if (listeners.size() == 1) {
            if (handler == null) handler = new Handler(Looper.getMainLooper());
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, TICK_MILLIS);
        }
    }

    /** Removing the last listener stops the tick. */
    public void removeListener(ConsultationTimerListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && handler != null) {
            handler.removeCallbacks(tick);
        }
    }
}
