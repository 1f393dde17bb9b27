package unnamed;

import java.util.List;

/**
 * Input and output types of us are both T.
 */
public abstract class zs<T> extends us<T, T> {

  public zs(List<? extends ww<T>> keyframes) {
    super(keyframes);
  }

}
