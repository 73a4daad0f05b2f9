/*
 * Tests the RongCloud chat integration through AndroidModule. Each test initialises the SDK and
 * connects as u1 first. It then sends house or text messages, delivers incoming ones with
 * RongIMClient.deliver, opens RongChatActivity and reads its rows by view tag. Checks cover the JS
 * events and the conversation-list JSON.
 */
package com.cydalin.hugeroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.hugeroad.activity.MainActivity;
import com.cydalin.hugeroad.im.activity.RongChatActivity;
import com.cydalin.hugeroad.im.message.HouseMessage;
import com.cydalin.hugeroad.im.provider.HouseMessageItemProvider;
import com.cydalin.hugeroad.natives.AndroidModule;
import com.facebook.react.bridge.Callback;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImTest {
    /**
     * Event emitted each time a message is sent or the chat screen closes.
     */
    private static final String SENT = "dzEvent {\"type\":\"7\"}";
    private AndroidModule module;
    private final List<Object> answers = new ArrayList<>();
    private final Callback callback = args -> answers.add(args[0]);

    @Before
    public void start() {
        TestApp.start();
        module = TestApp.module();
        module.initSdk();
        TestApp.idle();
        // The token before the colon, u1, becomes the connected user id and is the answer connect
        // gives.
        module.RCIMConnect("u1:secret", callback);
        // Cleared so the connect answer does not show up in the tests' own checks.
        answers.clear();
    }

    private Activity chat(String target, String title) {
        module.startRCIM(target, title, "http://127.0.0.1/a.png");
        return TestApp.next();
    }

    private static List<String> texts(Activity a, String tag) {
        ViewGroup group = a.getWindow().getDecorView().findViewWithTag(tag);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // A row is either a plain TextView or a house card, whose text is read from its title
            // view.
            texts.add(v instanceof TextView ? ((TextView) v).getText().toString()
                    : ((TextView) v.findViewById(R.id.item_housing_title)).getText().toString());
        }
        return texts;
    }

    private void house(String target, String type, String content) {
        // Arguments in order: target, summary text, empty image URL, origin type, title, price,
        // then a house id built from the target.
        module.sendMessage(target, content, "", type, "标题", "100万", "h-" + target);
    }

    private List<String> list() {
        answers.clear();
        module.getConversationList(callback);
        // Null when no callback arrived at all, which is the case after disconnecting.
        return answers.isEmpty() ? null : answers.stream().map(String::valueOf).toList();
    }

    @Test
    public void connectWithTokenEmptyTokenAndDisconnect() {
        module.RCIMConnect("u9:t", callback);
        // An empty token gives no answer, so only u9 is recorded.
        module.RCIMConnect("", callback);
        assertEquals(List.of("u9"), answers);
        module.RCIMDisconnect();
        house("u2", "rent", "两室");
        // After disconnecting, sending fires no event and listing conversations gives no answer.
        assertEquals(List.of(), TestApp.events);
        assertNull(list());
    }

    @Test
    public void chatScreenSendsTextShowsPhrasesAndNamesAndCloses() {
        module.currentUserInfo("u1", "小明", "http://127.0.0.1/me.png");
        module.addPhraseList("x");
        Activity a = chat("u2", "张三");
        assertTrue(a instanceof RongChatActivity);
        assertEquals("张三", ((TextView) a.findViewById(R.id.center_title)).getText().toString());
        View root = a.getWindow().getDecorView();
        // Only the default phrase is shown, even after addPhraseList("x").
        assertEquals(List.of("您好"), texts(a, "phrases"));
        ((ViewGroup) root.findViewWithTag("phrases")).getChildAt(0).performClick();
        // Tapping the phrase fills the input and send sends it as the user's message.
        root.findViewWithTag("send").performClick();
        // Refreshing the cache makes the incoming row show 老张 instead of the id.
        module.refreshUserInfoCache("u2", "老张", "http://127.0.0.1/b.png");
        RongIMClient.deliver("u2", TextMessage.obtain("在吗"));
        TestApp.idle();
        // Rows read as "display name: text", the user's own name coming from currentUserInfo.
        assertEquals(List.of("小明: 您好", "老张: 在吗"), texts(a, "messages"));
        // Sending gives type 7 and receiving gives type 6.
        assertEquals(List.of(SENT, "dzEvent {\"type\":\"6\"}"), TestApp.events);
        a.findViewById(R.id.left_image).performClick();
        assertTrue(TestApp.next() instanceof MainActivity);
        // Closing the chat returns to MainActivity and emits a third event, type 7 again.
        assertEquals(SENT, TestApp.events.get(2));
    }

    @Test
    public void plusBoardHasPlainLocationOnlyAndSendsLocation() {
        module.initSdk();
        TestApp.idle();
        Activity a = chat("u2", "张三");
        View root = a.getWindow().getDecorView();
        root.findViewWithTag("plus").performClick();
        // The plus board offers exactly two plugins, image and location, in that order.
        assertEquals(List.of("图片", "位置"), texts(a, "plugins"));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(31.2);
        l.setLongitude(121.5);
        // The simulated GPS fix is what the location plugin sends when tapped.
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        ((ViewGroup) root.findViewWithTag("plugins")).getChildAt(1).performClick();
        TestApp.idle();
        // With no cached name the row shows the sender id, and the location summary text.
        assertEquals(List.of("u1: [IM:Location]"), texts(a, "messages"));
    }

    @Test
    public void houseCardIsStoredAndTapReportsItsHouse() {
        // The house card is stored in the u2 conversation before any chat screen is open.
        module.sendMessage("u2", "两室一厅 89㎡", "http://127.0.0.1/h.png", "rent", "阳光花园", "3200元/月", "h1001");
        assertEquals(List.of(SENT), TestApp.events);
        Activity a = chat("u2", "张三");
        View card = ((ViewGroup) a.getWindow().getDecorView().findViewWithTag("messages")).getChildAt(0);
        assertEquals("阳光花园", ((TextView) card.findViewById(R.id.item_housing_title)).getText().toString());
        assertEquals("3200元/月", ((TextView) card.findViewById(R.id.item_housing_money)).getText().toString());
        card.performClick();
        // Tapping the card emits type 8 carrying the house id and origin type, and returns to
        // MainActivity.
        assertEquals("dzEvent {\"type\":\"8\",\"houseId\":\"h1001\",\"houseOriginType\":\"rent\"}", TestApp.events.get(1));
        assertTrue(TestApp.next() instanceof MainActivity);
    }

    @Test
    public void incomingMessageSendsType6() {
        RongIMClient.deliver("u3", TextMessage.obtain("你好"));
        TestApp.idle();
        assertEquals(List.of("dzEvent {\"type\":\"6\"}"), TestApp.events);
    }

    @Test
    public void conversationListSummariesNewestFirstAndRemove() throws Exception {
        // With no conversations the list answer is a single empty string.
        assertEquals(List.of(""), list());
        house("u2", "rent", "两室");
        house("u3", "shand", "三室");
        house("u4", "area", "花园");
        house("u5", "new", "新城");
        house("u6", "shop", "铺面");
        List<MessageContent> in = Arrays.asList(TextMessage.obtain("在吗"), new ImageMessage(), new GIFMessage(),
                new VoiceMessage(), new HQVoiceMessage(), LocationMessage.obtain(1, 2, "x"), new FileMessage(),
                new ReferenceMessage("好的"));
        for (int i = 0; i < in.size(); i++) {
            RongIMClient.deliver("v" + i, in.get(i));
        }
        TestApp.idle();
        // All summaries come back as one JSON array string.
        JSONArray array = new JSONArray(list().get(0));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            rows.add(o.getString("targetId") + " " + o.getString("content") + " " + o.getInt("unreadMessageCount")
                    + " " + o.getString("senderUserId"));
        }
        // Newest first. Rent and shand get [房源], area gets [小区], new gets [新房] and shop gets no
        // prefix. GIF shows as [图片] and HQ voice as [语音]. Received rows have 1 unread and their
        // own sender; sent rows have 0 unread and sender u1.
        assertEquals(List.of("v7 [引用]好的 1 v7", "v6 [文件] 1 v6", "v5 [位置] 1 v5", "v4 [语音] 1 v4", "v3 [语音] 1 v3",
                "v2 [图片] 1 v2", "v1 [图片] 1 v1", "v0 在吗 1 v0", "u6 铺面 0 u1", "u5 [新房]新城 0 u1",
                "u4 [小区]花园 0 u1", "u3 [房源]三室 0 u1", "u2 [房源]两室 0 u1"), rows);
        module.removeConversation("u2", callback);
        // Index 0 holds the list answer, so index 1 is removeConversation's answer, an empty
        // string.
        assertEquals("", answers.get(1));
        // Removing u2 leaves 12 of the 13 conversations.
        assertEquals(12, new JSONArray(list().get(0)).length());
    }

    @Test
    public void houseRowWithoutTitleOrImageShowsNeitherStaleNorCrashes() {
        HouseMessageItemProvider provider = new HouseMessageItemProvider();
        // Whatever activity starts next is used only as a context for the provider.
        Activity a = TestApp.next();
        HouseMessage bare = HouseMessage.obtain(null, "两室", "1元", null, "h2", "rent");
        // A null title gives an empty summary.
        assertEquals("", provider.getContentSummary(a, bare).toString());
        View row = provider.newView(a, null);
        ImageView image = row.findViewById(R.id.item_housing_image);
        image.setImageDrawable(new ColorDrawable(Color.RED)); // the picture of the row's earlier message
        provider.bindView(row, 0, bare, null);
        // Binding a message with no image URL clears the image left over from the row's earlier
        // message.
        assertNull(image.getDrawable());
    }

    @Test
    public void houseMessageRoundTrips() {
        HouseMessage m = HouseMessage.obtain("阳光花园", "两室", null, "i.png", "h1", "rent");
        // Encoding round-trips every field but turns the null price into "", while the parcel
        // keeps it null; bytes that are not valid content give all nulls.
        HouseMessage decoded = new HouseMessage(m.encode());
        Parcel p = Parcel.obtain();
        m.writeToParcel(p, 0);
        p.setDataPosition(0);
        HouseMessage parcelled = HouseMessage.CREATOR.createFromParcel(p);
        assertEquals(List.of("阳光花园", "两室", "", "i.png", "h1", "rent"), fields(decoded));
        assertEquals(Arrays.asList("阳光花园", "两室", null, "i.png", "h1", "rent"), fields(parcelled));
        assertEquals(Arrays.asList(null, null, null, null, null, null),
                fields(new HouseMessage("bad".getBytes(StandardCharsets.UTF_8))));
    }

    private static List<String> fields(HouseMessage m) {
        return Arrays.asList(m.getHouseTitle(), m.getHouseContent(), m.getHouseMoney(), m.getHouseImageUrl(),
                m.getHouseId(), m.getHouseOriginType());
    }
}
