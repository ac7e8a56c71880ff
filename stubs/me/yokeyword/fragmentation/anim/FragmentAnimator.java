/*
 * Stand-in for the Fragmentation library's FragmentAnimator: the stand-in SupportActivity plays
 * no fragment animations, so it holds none.
 */
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
}
