/*
 * Stand-in for RongCloud's IM kit (imkit), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.imkit.plugin;

import android.content.Context;

import androidx.fragment.app.Fragment;

/** One entry of the conversation screen's "+" panel. */
public interface IPluginModule {
    String obtainTitle(Context context);

    /** currentFragment is the ConversationFragment showing the conversation. */
    void onClick(Fragment currentFragment);
}
