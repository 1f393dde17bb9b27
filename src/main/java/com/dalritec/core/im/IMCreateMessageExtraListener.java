package com.dalritec.core.im;

import io.rong.imlib.model.Message;

/**
 * Gives the extra (JSON) that IM puts on each outgoing message; empty for none.
 */
public interface IMCreateMessageExtraListener {
    String onCreateIMMessageExtra(Message message);
}
