/*
 * Stand-in for the Fragmentation library's SupportActivity, which is not served here: just what
 * this app calls, on support-v4's FragmentActivity. It loads a root fragment, finds fragments by
 * class, and lets back close the activity; it does not animate.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.FragmentActivity;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends FragmentActivity {
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName())
                .commit();
    }

    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        return fragmentClass.cast(getSupportFragmentManager().findFragmentByTag(fragmentClass.getName()));
    }

    @Override
    public final void onBackPressed() {
        onBackPressedSupport();
    }

    // Only the root fragment is ever loaded, so back closes the activity.
    public void onBackPressedSupport() {
        finish();
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }
}
