// Empty stand-in for android.net.sip.SipProfile, which the SDK 35 classes no longer hold.
package android.net.sip;

public class SipProfile {
}
