// Stand-in for the com.myths sign-in and payment SDK's config; the SDK is not rebuilt here.
package com.myths;

public class MythsSDKConfig {
    public boolean isShowFloat;
}
