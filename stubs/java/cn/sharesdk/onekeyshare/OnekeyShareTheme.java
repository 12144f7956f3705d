// Stand-in for ShareSDK's OnekeyShareTheme (share service, not rebuilt).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme { CLASSIC }
