// Stand-in for the com.myths SDK's signed-in user; the SDK is not rebuilt here.
package com.myths.localbeans;

public class UserInfo {
    private final String userId;

    public UserInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
