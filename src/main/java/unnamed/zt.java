package unnamed;

import android.graphics.PointF;

import java.util.List;

public class zt extends hu<PointF, PointF> {
  public zt(List<ww<PointF>> keyframes) {
    super(keyframes);
  }

  /**
   * Builds a new dt from the inherited field a.
   */
  @Override
  public us<PointF, PointF> a() {
    return new dt(a);
  }
}
