/*
 * Stand-in for the Fragmentation library's SupportFragment: a support-v4 Fragment that
 * SupportActivity can load.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;

public class SupportFragment extends Fragment {
}
