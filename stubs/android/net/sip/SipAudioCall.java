// Empty stand-in for android.net.sip.SipAudioCall, which the SDK 35 classes no longer hold.
package android.net.sip;

public class SipAudioCall {
}
