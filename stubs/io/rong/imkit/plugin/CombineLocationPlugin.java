// Stand-in for the IM kit's combined location plugin (send or share location); sends the location like the plain one.
package io.rong.imkit.plugin;

import android.content.Context;

public class CombineLocationPlugin extends DefaultLocationPlugin {
    @Override
    public String obtainTitle(Context context) {
        return "位置共享";
    }
}
