/*
 * Shows one followed provider in the header strip. initViews finds the avatar and name views once,
 * and bindData fills them from the Provider, loads the avatar through ImageLoader, tags the row
 * with the provider under jg_cp and sets a fixed grey name colour on each bind.
 */
package cn.jiguang.vaas.content.ui.follow;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.image.ImageLoader;
import cn.jiguang.vaas.content.data.entity.Provider;

import java.util.List;

public class FollowHeadHolder extends BaseViewHolder<Provider> {

    private ImageView avatarView;
    private TextView nameView;

    public FollowHeadHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.jg_follow_head_holder);
    }

    @Override
    protected void initViews() {
        avatarView = itemView.findViewById(R.id.image_avatar);
        nameView = itemView.findViewById(R.id.nick_name);
    }

    @Override
    public void bindData(Provider data, List<Provider> items) {
        // data is used without a null check, so this holder relies on receiving a non-null
        // provider.
        nameView.setText(data.getName());
        ImageLoader.load(avatarView, data.getAvatar());
        itemView.setTag(R.id.jg_cp, data);
        nameView.setTextColor(ContextCompat.getColor(nameView.getContext(), R.color.jg_9F9F9F));
    }
}
