// Stand-in for the one-key login SDK's OpenLoginAuthListener: the answer to openLoginAuth (1000: page open).
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void onOpen(int code, String result);
}
