// Stand-in for the phone's own ViewAnimator in place of Robolectric's shadow of it (see README).
package com.gartetor.standin;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the phone's own ViewAnimator (ViewFlipper): Robolectric's ShadowViewAnimator keeps
 * a displayed index of its own that addView(child, 0) into an empty flipper moves past the only
 * child, hiding it. This shadow implements nothing, so the framework's code runs as on a phone.
 * Tests name it in {@code @Config(shadows = StandInViewAnimator.class)}.
 */
@Implements(ViewAnimator.class)
public class StandInViewAnimator extends ShadowViewGroup {
}
