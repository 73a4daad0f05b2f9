// Stand-in for the IM kit's location plugin: sends the device's last known location.
package io.rong.imkit.plugin;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.Toast;

import io.rong.imkit.fragment.ConversationFragment;

public class DefaultLocationPlugin implements IPluginModule {
    @Override
    public String obtainTitle(Context context) {
        return "位置";
    }

    @Override
    public void onClick(ConversationFragment fragment) {
        Context c = fragment.requireContext();
        Location l = null;
        try {
            // Unlike the IM kit, which opens a map screen to pick a place, this stub sends the
            // cached GPS fix at once.
            l = ((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException ignored) {
        }
        if (l == null) {
            Toast.makeText(c, "无法获取位置", Toast.LENGTH_SHORT).show();
            return;
        }
        fragment.onLocationResult(l.getLatitude(), l.getLongitude(), null, Uri.parse("geo:" + l.getLatitude() + "," + l.getLongitude()));
    }
}
