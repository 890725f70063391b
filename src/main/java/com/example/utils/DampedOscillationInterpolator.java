/*
 * Eases an animation with 1 − e^(−t/damping)·cos(frequency·t). For example, t=0 gives 0, while t=1
 * with damping 1 and frequency 10 gives about 1.31, an overshoot that decays toward 1.
 */
package com.example.utils;

import android.view.animation.Interpolator;

public class DampedOscillationInterpolator implements Interpolator {

    private double damping = 1.0;
    private double frequency = 10.0;

    public DampedOscillationInterpolator(double damping, double frequency) {
        this.damping = damping;
        this.frequency = frequency;
    }

    public float getInterpolation(float input) {
        double power = Math.pow(Math.E, -input / damping);
        double inner = -1 * power * Math.cos(frequency * input);
        return (float) (inner + 1);
    }
}
