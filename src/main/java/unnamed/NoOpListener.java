package unnamed;

import com.facebook.imagepipeline.producers.ProducerContextCallbacks;

/**
 * Ignores every callback, for use where a ProducerContextCallbacks is required but no reaction is wanted.
 */
public class NoOpListener implements ProducerContextCallbacks {
  @Override
  public void onCancellationRequested() {}

  @Override
  public void onIsPrefetchChanged() {}

  @Override
  public void onIsIntermediateResultExpectedChanged() {}

  @Override
  public void onPriorityChanged() {}
}
