/*
 * Carries a house listing as a custom chat message with six string fields. It converts in two
 * ways. To and from UTF-8 JSON bytes for sending and storage, it uses encode and the byte-array
 * constructor. To and from a Parcel for passing between Android components, it uses writeToParcel
 * and CREATOR with the Parcel constructor. obtain builds an outgoing instance through the private
 * no-argument constructor, and the getters give read-only access for display. The JSON keys match
 * the field names, and the Parcel read order must match the write order.
 */
package com.cydalin.hugeroad.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>描述：自定义Message</p>
 * 1. 父类必须是 MessageContent
 * 2.提供一个无参的构造函数
 * 3. 必须包含CREATOR
 * 4. 必须重写 2 个构造函数
 * 5. 必须实现 encode 和 describeContents 方法
 */
@MessageTag(value = "JL:HousingData", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class HouseMessage extends MessageContent {

    private String houseTitle;//房源标题
    private String houseContent;//房源介绍
    private String houseMoney;//房源金额加单位
    private String houseImageUrl;//房源图片
    private String houseId;//房源id
    private String houseOriginType;//房源类型

    /**
     * Used by obtain and the Parcel constructor, so all fields start null and are filled in
     * afterwards.
     */
    private HouseMessage() {
    }

    //构造函数，接收一个JSON串
    public HouseMessage(byte[] data) {

        String jsonStr = null;

        // If the bytes are not a JSON object, the exception is only logged and every field stays
        // null. Keys missing from valid JSON become empty strings, because optString returns ""
        // for them.
        try {
            jsonStr = new String(data, StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(jsonStr);
            houseTitle = jsonObject.optString("houseTitle");
            houseContent = jsonObject.optString("houseContent");
            houseMoney = jsonObject.optString("houseMoney");
            houseImageUrl = jsonObject.optString("houseImageUrl");
            houseId = jsonObject.optString("houseId");
            houseOriginType = jsonObject.optString("houseOriginType");
        } catch (Exception e) {
            RLog.e("融云", "HouseMessage parse error:" + e.toString());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null field is not written, because JSONObject.put removes the key for a null
            // value. Decoding then reads that key as "", so a message made with obtain(null, ...)
            // comes back with an empty title.
            jsonObject.put("houseTitle", houseTitle);
            jsonObject.put("houseContent", houseContent);
            jsonObject.put("houseMoney", houseMoney);
            jsonObject.put("houseImageUrl", houseImageUrl);
            jsonObject.put("houseId", houseId);
            jsonObject.put("houseOriginType", houseOriginType);

        } catch (JSONException e) {
            e.printStackTrace();
            RLog.e("融云", "HouseMessage parse error:" + e.toString());
            // A caller gets null here instead of bytes for this message.
            return null;
        }
        return jsonObject.toString().getBytes(StandardCharsets.UTF_8);

    }

    @Override
    public int describeContents() {
        // Zero because the Parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must equal the read order in the Parcel constructor. Swapping two lines here
        // without the matching swap there puts values into the wrong fields.
        ParcelUtils.writeToParcel(dest, houseTitle);//该类为工具类，消息属性
        ParcelUtils.writeToParcel(dest, houseContent);//该类为工具类，消息属性
        ParcelUtils.writeToParcel(dest, houseMoney);//该类为工具类，消息属性
        ParcelUtils.writeToParcel(dest, houseImageUrl);//该类为工具类，消息属性
        ParcelUtils.writeToParcel(dest, houseId);//该类为工具类，消息属性
        ParcelUtils.writeToParcel(dest, houseOriginType);//该类为工具类，消息属性
    }

    /**
     * 读取接口，目的是要从Parcel中构造一个实现了Parcelable的类的实例处理。
     */
    public static final Parcelable.Creator<HouseMessage> CREATOR = new Parcelable.Creator<HouseMessage>() {

        @Override
        public HouseMessage createFromParcel(Parcel source) {
            return new HouseMessage(source);
        }

        @Override
        public HouseMessage[] newArray(int size) {
            return new HouseMessage[size];
        }
    };


    /**
     * Reads the six strings in exactly the order writeToParcel wrote them.
     */
    public HouseMessage(Parcel in) {
        this();
        houseTitle = ParcelUtils.readFromParcel(in);
        houseContent = ParcelUtils.readFromParcel(in);
        houseMoney = ParcelUtils.readFromParcel(in);
        houseImageUrl = ParcelUtils.readFromParcel(in);
        houseId = ParcelUtils.readFromParcel(in);
        houseOriginType = ParcelUtils.readFromParcel(in);
    }


    /**
     * Factory for outgoing messages; values are stored as given, null included, with no checks.
     */
    public static HouseMessage obtain(String houseTitle, String houseContent, String houseMoney, String houseImageUrl, String houseId, String houseOriginType) {
        HouseMessage model = new HouseMessage();
        model.houseTitle = houseTitle;
        model.houseContent = houseContent;
        model.houseMoney = houseMoney;
        model.houseImageUrl = houseImageUrl;
        model.houseId = houseId;
        model.houseOriginType = houseOriginType;
        return model;
    }

    //----- GET ----- //

    public String getHouseTitle() {
        return houseTitle;
    }

    public String getHouseContent() {
        return houseContent;
    }

    public String getHouseMoney() {
        return houseMoney;
    }

    public String getHouseImageUrl() {
        return houseImageUrl;
    }

    public String getHouseId() {
        return houseId;
    }

    public String getHouseOriginType() {
        return houseOriginType;
    }
}
