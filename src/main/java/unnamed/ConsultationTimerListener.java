package unnamed;

/**
 * Hears the consultation tick of ConsultationTimer, once a second, on the main thread.
 */
public interface ConsultationTimerListener {
    void onConsultationTimerChanged();
}
