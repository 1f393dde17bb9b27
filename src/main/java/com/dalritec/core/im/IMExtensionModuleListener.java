package com.dalritec.core.im;

import io.rong.imkit.IExtensionModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * Names the extension modules a conversation of this type offers right now.
 */
public interface IMExtensionModuleListener {
    List<IExtensionModule> onCreateExtensionModules(Conversation.ConversationType type);
}
