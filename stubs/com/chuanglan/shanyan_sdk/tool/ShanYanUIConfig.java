// Stand-in for the one-key login SDK's auth page config: the settings the Builder chain gives (sizes and offsets in dp / sp).
package com.chuanglan.shanyan_sdk.tool;

import android.view.View;

public class ShanYanUIConfig {
    public int numberSize, numFieldOffsetBottomY, sloganTextSize, sloganOffsetBottomY, logBtnHeight, logBtnOffsetBottomY;
    public boolean sloganHidden, checkBoxHidden, privacyState;
    public View customView;
    /** Before the first agreement, between the first and second, ..., after the last (5 parts). */
    public String[] privacyText = {"", "", "", "", ""};
    public String privacyOneName, privacyOneUrl, privacyTwoName, privacyTwoUrl;

    public static class Builder {
        private final ShanYanUIConfig c = new ShanYanUIConfig();

        public Builder setNumberSize(int sp) {
            c.numberSize = sp;
            return this;
        }

        public Builder setNumFieldOffsetBottomY(int dp) {
            c.numFieldOffsetBottomY = dp;
            return this;
        }

        public Builder setSloganTextSize(int sp) {
            c.sloganTextSize = sp;
            return this;
        }

        public Builder setSloganOffsetBottomY(int dp) {
            c.sloganOffsetBottomY = dp;
            return this;
        }

        public Builder setLogBtnHeight(int dp) {
            c.logBtnHeight = dp;
            return this;
        }

        public Builder setLogBtnOffsetBottomY(int dp) {
            c.logBtnOffsetBottomY = dp;
            return this;
        }

        public Builder setShanYanSloganHidden(boolean hidden) {
            c.sloganHidden = hidden;
            return this;
        }

        /** The view is shown with its own LayoutParams (RelativeLayout); the flags and click listener are not used here. */
        public Builder addCustomView(View view, boolean closeOnClick, boolean landscape, View.OnClickListener listener) {
            c.customView = view;
            return this;
        }

        public Builder setCheckBoxHidden(boolean hidden) {
            c.checkBoxHidden = hidden;
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            c.privacyState = checked;
            return this;
        }

        public Builder setPrivacyText(String before, String between, String second, String third, String after) {
            c.privacyText = new String[]{before, between, second, third, after};
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            c.privacyOneName = name;
            c.privacyOneUrl = url;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            c.privacyTwoName = name;
            c.privacyTwoUrl = url;
            return this;
        }

        public ShanYanUIConfig build() {
            return c;
        }
    }
}
