package unnamed;

/**
 * Called once a second by TickManager while registered.
 */
public interface TickListener {
    void onTick();
}
