/*
 * Binds comment entities to rows inflated from the comment item layout and routes each tap to the
 * listener set through setListener. onBindViewHolder stores the entity on the holder so the click
 * handler knows which comment was tapped, and the adapter position is read at click time, not at
 * bind time. Taps on the like area, the reply text and the delete text each have their own
 * callback; any other tap on the row counts as an item click.
 */
package cn.jiguang.vaas.content.ui.comment.detail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.common.util.NumberFormatUtil;
import cn.jiguang.vaas.content.data.entity.comment.VideoCommentEntity;
import cn.jiguang.vaas.content.image.ImageLoader;
import cn.jiguang.vaas.content.listener.CommentItemListener;
import cn.jiguang.vaas.content.uibase.ui.adapter.ItemViewDelegate;

/**
 * One comment row: avatar, nickname, text, time, reply count, like state and count, delete. Taps
 * go to the listener with the row's adapter position.
 */
public class CommentItemDelegate extends ItemViewDelegate<VideoCommentEntity, CommentItemDelegate.Holder> {

    /**
     * May stay null, in which case every tap is dropped.
     */
    private CommentItemListener listener;

    public void setListener(CommentItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected Holder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.jg_item_comment, parent, false));
    }

    @Override
    protected void onBindViewHolder(Holder holder, VideoCommentEntity item) {
        // Kept on the holder for onClick; a recycled holder always points at the item of its
        // latest bind.
        holder.item = item;
        ImageLoader.loadAvatar(holder.avatar, item.getAvatar());
        holder.nickname.setText(item.getNickname());
        holder.content.setText(item.getContent());
        holder.time.setText(item.getCreate_time());
        // With 3 replies the row shows the formatted count string; with 0 or fewer it shows the
        // plain reply label.
        holder.reply.setText(item.getReply_num() > 0
                ? holder.itemView.getContext().getString(R.string.jg_comment_reply_num, item.getReply_num())
                : holder.itemView.getContext().getString(R.string.jg_comment_reply));
        // Only is_like equal to 1 shows the filled icon; any other value shows the empty one.
        holder.likeIcon.setImageResource(item.getIs_like() == 1 ? R.drawable.jg_ui_ic_video_praised : R.drawable.jg_ui_ic_video_praise);
        holder.likeCount.setText(NumberFormatUtil.format(item.getLike_num()));
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Null until the first bind, which is why onClick checks it.
         */
        VideoCommentEntity item;
        final ImageView avatar = itemView.findViewById(R.id.iv_comment_avatar);
        final TextView nickname = itemView.findViewById(R.id.tv_comment_nickname);
        final TextView content = itemView.findViewById(R.id.tv_comment_content);
        final TextView time = itemView.findViewById(R.id.tv_comment_time);
        final TextView reply = itemView.findViewById(R.id.tv_comment_reply);
        final ImageView likeIcon = itemView.findViewById(R.id.iv_comment_like);
        final TextView likeCount = itemView.findViewById(R.id.tv_comment_like);

        /**
         * The row and three of its children share this one listener; a clickable child takes its
         * own tap, so the like, reply and delete branches are reached instead of the item branch.
         */
        Holder(View view) {
            super(view);
            view.setOnClickListener(this);
            reply.setOnClickListener(this);
            view.findViewById(R.id.ll_comment_like).setOnClickListener(this);
            view.findViewById(R.id.tv_comment_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Read at tap time so the position stays current after inserts or removals.
            // NO_POSITION means the row is being removed or is not laid out yet, and the tap is
            // ignored.
            int position = getAdapterPosition();
            if (listener == null || item == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            if (v.getId() == R.id.ll_comment_like) {
                listener.onLikeClick(item, position);
            } else if (v.getId() == R.id.tv_comment_reply) {
                listener.onReplyClick(item, position);
            } else if (v.getId() == R.id.tv_comment_delete) {
                listener.onDeleteClick(item, position);
            } else {
                // Reached for the row itself or any view whose id matches none of the checks
                // above.
                listener.onItemClick(item, position);
            }
        }
    }
}
