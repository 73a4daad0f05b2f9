// Stand-in for the one-key login SDK's GetPhoneInfoListener: the answer to getPhoneInfo.
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
