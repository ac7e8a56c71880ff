/*
 * Common base for the app's activities. It adds nothing to the Fragmentation library's
 * SupportActivity.
 */
package com.tordarex.muyi.base;

import me.yokeyword.fragmentation.SupportActivity;

public class BaseActivity extends SupportActivity {
}
