package com.airbnb.lottie.animation.keyframe;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * Input and output types of BaseKeyframeAnimation are both T.
 */
public abstract class zs<T> extends BaseKeyframeAnimation<T, T> {

  public zs(List<? extends Keyframe<T>> keyframes) {
    super(keyframes);
  }

}
