// Stand-in for the one-key login SDK's ActionListener: auth page actions (type 2: privacy box, code 1 ticked / 0 not).
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    void onAction(int type, int code, String message);
}
