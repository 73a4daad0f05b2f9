// Stand-in for the one-key login SDK's OneKeyLoginListener: the login answer (1000 with {"token":...}, 1011 cancelled).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void onLogin(int code, String result);
}
