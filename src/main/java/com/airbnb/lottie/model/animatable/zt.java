/*
 * Wraps a list of PointF keyframes as an animatable value whose animation is built from them on
 * demand.
 */
package com.airbnb.lottie.model.animatable;

import android.graphics.PointF;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.PointKeyframeAnimation;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * Both type arguments are PointF, so keyframe values and animated values share one type.
 */
public class zt extends BaseAnimatableValue<PointF, PointF> {
  public zt(List<Keyframe<PointF>> keyframes) {
    super(keyframes);
  }

  /**
   * Builds a new PointKeyframeAnimation from the inherited field keyframes.
   */
  @Override
  public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
    return new PointKeyframeAnimation(keyframes);
  }
}
