// Stand-in for the com.myths SDK's login callback; the SDK is not rebuilt here.
package com.myths.interfaces;

import com.myths.localbeans.UserInfo;

public interface LoginCallBack {
    void loginSuccess(String sessionId, UserInfo userInfo);

    void loginFail(String error);
}
