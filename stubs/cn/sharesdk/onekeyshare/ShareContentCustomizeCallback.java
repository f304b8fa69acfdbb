/*
 * Stand-in for the sharing SDK's ShareContentCustomizeCallback (cn.sharesdk.onekeyshare), an outside
 * service that can't be had here. The app only passes it along to its share dialogs, which tell the
 * user sharing is unavailable, so nothing is ever shared and the type needs no members.
 */
package cn.sharesdk.onekeyshare;

/**
 * Declares no method, unlike the SDK's interface, which declares onShare per platform.
 */
public interface ShareContentCustomizeCallback {
}
