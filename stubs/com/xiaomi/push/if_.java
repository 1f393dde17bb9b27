// Stand-in for the Xiaomi push SDK (not served by any registry here): the SDK's message container
// class, which the callers name if_. a_4() and a_5() are two of its accessors, which differ only
// in return type.
package com.xiaomi.push;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class if_ {

    /** The container's meta info: the message id and its extra key/value pairs. */
    public static class Meta {
        public final String id;
        public final Map<String, String> extra = new LinkedHashMap<>();

        public Meta(String id) {
            this.id = id;
        }

        /** Puts one extra pair. */
        public void a(String key, String value) {
            extra.put(key, value);
        }
    }

    public final String action;
    public final String packageName;
    public final Meta meta;

    public if_(String action, String packageName, String id) {
        this.action = action;
        this.packageName = packageName;
        this.meta = new Meta(id);
    }

    /** The meta info. */
    public Meta a_4() {
        return meta;
    }

    /** The container as it goes over the wire: action, package, id, then the extra pairs. */
    public byte[] a_5() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF(action);
            out.writeUTF(packageName);
            out.writeUTF(meta.id);
            out.writeInt(meta.extra.size());
            for (Map.Entry<String, String> e : meta.extra.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeUTF(e.getValue());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The package the container is addressed to. */
    public String b() {
        return packageName;
    }
}
