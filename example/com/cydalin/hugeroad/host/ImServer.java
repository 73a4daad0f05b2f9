/*
 * Handles "im" lines by reading the subcommand from words[1]. receive hands a text message to
 * RongIMClient.deliver. type, list and tap reach views of the current activity by tag through
 * chat, and location gives Robolectric's LocationManager shadow a GPS fix. texts flattens one
 * message row into its TextView texts for printing.
 */
package com.cydalin.hugeroad.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

/**
 * The IM server's part and the chat screen's user: "im receive <fromUserId> <text>" pushes a text to the
 * connected user; "im type <text>" types into the open chat; "im list" prints its messages; "im tap <n>"
 * taps the n-th (from 1); "im location <lat> <lng>" sets the device's last known GPS location.
 */
class ImServer {
    static void command(String[] words) {
        // The text is every word from the fourth on: "im receive u1 hello there" gives "hello
        // there", and fewer words give "".
        String text = String.join(" ", java.util.Arrays.copyOfRange(words, Math.min(3, words.length), words.length));
        switch (words.length > 1 ? words[1] : "") {
            case "receive":
                // deliver's result decides which of the two lines is printed.
                Host.out(RongIMClient.deliver(words[2], TextMessage.obtain(text)) ? "im: delivered" : "im: not delivered (nobody connected)");
                break;
            case "type":
                ((TextView) chat("input")).setText(String.join(" ", java.util.Arrays.copyOfRange(words, 2, words.length)));
                break;
            case "list":
                ViewGroup list = (ViewGroup) chat("messages");
                for (int i = 0; i < list.getChildCount(); i++) {
                    Host.out("im " + (i + 1) + ": " + texts(list.getChildAt(i)));
                }
                break;
            case "tap":
                ((ViewGroup) chat("messages")).getChildAt(Integer.parseInt(words[2]) - 1).performClick();
                break;
            case "location":
                Location l = new Location(LocationManager.GPS_PROVIDER);
                l.setLatitude(Double.parseDouble(words[2]));
                l.setLongitude(Double.parseDouble(words[3]));
                // The time is set to now so the fix counts as fresh.
                l.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
                break;
            default:
                Host.out("im commands: receive <from> <text> | type <text> | list | tap <n> | location <lat> <lng>");
        }
    }

    private static View chat(String tag) {
        // Searches the current activity's window by tag; a missing tag means the chat screen is
        // not on top.
        View v = Host.current().getWindow().getDecorView().findViewWithTag(tag);
        if (v == null) throw new IllegalStateException("no chat screen open");
        return v;
    }

    private static String texts(View v) {
        // A TextView gives its text; a group joins its children's non-empty texts depth-first with
        // " | ", so a name and a body give "name | body".
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) s.append(s.length() > 0 ? " | " : "").append(t);
        }
        return s.toString();
    }
}
