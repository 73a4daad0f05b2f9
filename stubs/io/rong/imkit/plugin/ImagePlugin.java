// Stand-in for the IM kit's image plugin ("+" board entry).
package io.rong.imkit.plugin;

import android.content.Context;

public class ImagePlugin implements IPluginModule {
    @Override
    public String obtainTitle(Context context) {
        return "图片";
    }
}
