/*
 * Renders house messages in the chat list as a card with image, title, description and price.
 * newView inflates the row and stores a ViewHolder of its child views in the view's tag. bindView
 * runs each time the row shows a message and reads that tag, so it depends on newView having set
 * it up. Images load asynchronously through Picasso, and the conversation summary shows the title.
 */
package com.cydalin.hugeroad.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.hugeroad.R;
import com.cydalin.hugeroad.im.message.HouseMessage;
import com.shehuan.niv.NiceImageView;
import com.squareup.picasso.Picasso;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * <p>描述：这里只是简单的自定义Message实现，展示房源消息的标题、介绍、金额和图片。
 * 完整的说明请参考融云官方文档。
 */
@ProviderTag(
        messageContent = HouseMessage.class,
        showProgress = false,
        showReadState = true
)
public class HouseMessageItemProvider extends IContainerItemProvider.MessageProvider<HouseMessage> {

    /**
     * Keeps the looked-up child views so bindView does not repeat findViewById on every bind.
     */
    private static class ViewHolder {
        TextView housingTitle;
        TextView housingContent;
        TextView housingMoney;
        NiceImageView housingImage;
    }

    @Override
    public void bindView(View v, int position, HouseMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        String imageUrl = content.getHouseImageUrl();
        // With an empty URL the image view is cleared, so a reused row shows no earlier picture.
        if(!TextUtils.isEmpty(imageUrl)){
            // Picasso replaces any pending request for this view, so a quickly reused row does not
            // end up with the previous message's image.
            Picasso.get().load(imageUrl).into(holder.housingImage);
        }else{
            Picasso.get().cancelRequest(holder.housingImage);
            holder.housingImage.setImageDrawable(null);
        }

        holder.housingTitle.setText(content.getHouseTitle());
        holder.housingContent.setText(content.getHouseContent());
        holder.housingMoney.setText(content.getHouseMoney());
    }

    @Override
    public Spannable getContentSummary(HouseMessage data) {
        // This variant returns null; the Context variant below supplies the summary text.
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, HouseMessage content) {
        String title = content.getHouseTitle();
        // A null title gives an empty summary instead of passing null to SpannableString.
        return new SpannableString(title == null ? "" : title);
    }

    /**
     * Taps on the card do nothing.
     */
    @Override
    public void onItemClick(View view, int position, HouseMessage content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        //这里涉及到新布局，布局文件在 res/layout/message_item_poke_message.xml
        View view = LayoutInflater.from(context).inflate(R.layout.message_item_poke_message, group, false);

        ViewHolder holder = new ViewHolder();
        holder.housingTitle = view.findViewById(R.id.item_housing_title);
        holder.housingContent = view.findViewById(R.id.item_housing_content);
        holder.housingMoney = view.findViewById(R.id.item_housing_money);
        holder.housingImage = view.findViewById(R.id.item_housing_image);
        // bindView casts this tag back to ViewHolder; without it, bindView would get a null holder
        // and fail on its first field access.
        view.setTag(holder);
        return view;
    }
}
