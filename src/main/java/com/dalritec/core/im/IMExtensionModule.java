/*
 * Merges the plus-panel plugins of several extension modules into one list: the listener picks the
 * modules for the conversation type, and each module's plugins are appended in the order the
 * modules come.
 */
package com.dalritec.core.im;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展菜单: the "+" panel entries of the modules its listener names, asked afresh each time the
 * panel opens (see IM.updateExtensionModule).
 */
public class IMExtensionModule implements IExtensionModule {
    private final IMExtensionModuleListener mListener;

    public IMExtensionModule(IMExtensionModuleListener listener) {
        mListener = listener;
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        // A null listener, a null module list or a null plugin list from a module adds nothing, so
        // the caller gets a list back rather than null.
        List<IExtensionModule> modules = mListener == null ? null : mListener.onCreateExtensionModules(conversationType);
        if (modules != null) {
            for (IExtensionModule module : modules) {
                List<IPluginModule> list = module.getPluginModules(conversationType);
                if (list != null) plugins.addAll(list);
            }
        }
        return plugins;
    }
}
