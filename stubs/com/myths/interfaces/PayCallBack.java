// Stand-in for the com.myths SDK's pay callback; the SDK is not rebuilt here.
package com.myths.interfaces;

public interface PayCallBack {
    void payFinish();

    void payFail(String error);
}
