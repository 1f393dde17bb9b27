package unnamed;

/**
 * Start and end of a job that gives a path or text back (onComplete gets the result).
 */
public interface ResultCallback {
    void onStart(String result);

    void onComplete(String result);
}
