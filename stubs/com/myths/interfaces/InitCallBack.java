// Stand-in for the com.myths SDK's init callback; the SDK is not rebuilt here.
package com.myths.interfaces;

public interface InitCallBack {
    void initSuccess(boolean b);

    void initFail(String error);

    void doSwitch();
}
