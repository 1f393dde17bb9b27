package unnamed;

/**
 * Ignores every callback, for use where a ProducerCallbacks is required but no reaction is wanted.
 */
public class NoOpListener implements ProducerCallbacks {
  @Override
  public void onPrefetchChanged() {}

  @Override
  public void onIntermediateResultExpectedChanged() {}

  @Override
  public void onPriorityChanged() {}
}
