/*
 * Stand-in for the Fragmentation library's horizontal animator; see FragmentAnimator.
 */
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
}
