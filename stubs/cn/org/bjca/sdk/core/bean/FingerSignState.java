// Stand-in for the BJCA signing SDK (not served by any registry here): whether signing may be
// confirmed by fingerprint instead of the signing PIN.
package cn.org.bjca.sdk.core.bean;

public enum FingerSignState {
    on, off
}
