// Stand-in for the IM SDK's location message.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("IM:Location")
public class LocationMessage extends MessageContent {
    private double lat;
    private double lng;
    private String poi;

    /**
     * The SDK's obtain also takes a map thumbnail Uri.
     */
    public static LocationMessage obtain(double lat, double lng, String poi) {
        LocationMessage m = new LocationMessage();
        m.lat = lat;
        m.lng = lng;
        m.poi = poi;
        return m;
    }
}
