/*
 * Stand-in for RongCloud's IM kit (imkit), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/** The module the kit registers on init. It adds no entry here (no picture or file sending). */
public class DefaultExtensionModule implements IExtensionModule {
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        return new ArrayList<>();
    }
}
