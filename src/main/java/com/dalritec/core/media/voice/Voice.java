package com.dalritec.core.media.voice;

/**
 * Settings of the dictation engine shared by every recording.
 */
public final class Voice {
    /**
     * The engine's dynamic correction ("dwa"): each result then replaces the session's earlier
     * results instead of following them.
     */
    private static boolean useKDXFDWAParameter;

    public static boolean isUseKDXFDWAParameter() {
        return useKDXFDWAParameter;
    }

    public static void setUseKDXFDWAParameter(boolean use) {
        useKDXFDWAParameter = use;
    }
}
