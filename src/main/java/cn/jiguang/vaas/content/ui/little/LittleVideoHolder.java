/*
 * Shows one full-screen page of the short-video feed: a cover image plus an overlay with the CP
 * name and avatar, title, like, comment, follow and album entries. initViews finds the views once,
 * registers the entry clicks and routes page taps through a GestureDetector. The setters for album
 * state and page type must be called before bindData, because bindData reads them to decide
 * whether the album entry shows. Partial updates use payload ids to redraw only the like, follow
 * or comment parts.
 */
package cn.jiguang.vaas.content.ui.little;

import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.common.util.AnimUtil;
import cn.jiguang.vaas.content.common.util.NumberFormatUtil;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.image.ImageLoader;
import cn.jiguang.vaas.content.ui.album.view.AlbumViewBottom;

/**
 * One full-screen page of the short-video feed: the cover the player lies over, and the overlay
 * with CP, title, like, comment, share, follow, album and related entries. A tap and a double tap
 * on the page go to the ItemCallback; clicks on the entries go to the ItemClickListener.
 */
public class LittleVideoHolder extends BaseViewHolder<MediaInfo> {

    private ImageView coverView, avatarView, likeIcon;
    private TextView cpNameView, titleView, likeCountView, commentCountView, followView;
    private AlbumViewBottom albumView;
    /**
     * Only a value of 0 lets the album entry show; any other value hides it.
     */
    private int albumViewState;
    private JGLittleType littleType;

    public LittleVideoHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.jg_little_video_item);
    }

    @Override
    protected void initViews() {
        coverView = itemView.findViewById(R.id.little_video_cover);
        avatarView = itemView.findViewById(R.id.ic_head);
        cpNameView = itemView.findViewById(R.id.cpname);
        titleView = itemView.findViewById(R.id.tv_title);
        likeIcon = itemView.findViewById(R.id.iv_like);
        likeCountView = itemView.findViewById(R.id.tv_like);
        commentCountView = itemView.findViewById(R.id.tv_comment);
        followView = itemView.findViewById(R.id.iv_follow);
        albumView = itemView.findViewById(R.id.album_view);
        // Each of these views gets its click through registerClick, separate from the tap and
        // double tap on the page itself.
        int[] clickIds = {R.id.ic_head, R.id.cpname, R.id.ll_like, R.id.ll_comment, R.id.tv_comment_edit,
                R.id.ll_share, R.id.iv_follow, R.id.album_view, R.id.ll_relate};
        for (int id : clickIds) {
            registerClick(itemView.findViewById(id));
        }
        final GestureDetector detector = new GestureDetector(itemView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    // Returning true on the down event lets the detector keep receiving the rest
                    // of the gesture, which it needs to tell a tap from a double tap.
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (itemCallback != null) {
                            itemCallback.onItemClick(itemView, position, currentItem);
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (itemCallback != null) {
                            itemCallback.onItemDoubleClick(itemView, position, currentItem);
                        }
                        return true;
                    }
                });
        // The page's touches all pass to the detector, and its result decides whether the touch is
        // consumed.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    public void setAlbumViewState(int albumViewState) {
        this.albumViewState = albumViewState;
    }

    public void setLittleType(JGLittleType littleType) {
        this.littleType = littleType;
    }

    @Override
    public void bindData(MediaInfo data, List<MediaInfo> items) {
        // A full bind always resets the cover to visible, so a reused holder starts from the
        // cover.
        coverView.setVisibility(View.VISIBLE);
        ImageLoader.load(coverView, data.getImage(), R.drawable.jg_ui_bg_video_place_holder);
        titleView.setText(data.getTitle());
        // The name is prefixed with "@"; the avatar is loaded only when a non-empty name exists,
        // and otherwise the name is cleared.
        if (data.getProvider() != null && !TextUtils.isEmpty(data.getProvider().getName())) {
            cpNameView.setText("@" + data.getProvider().getName());
            ImageLoader.loadAvatar(avatarView, data.getProvider().getAvatar());
        } else {
            cpNameView.setText("");
        }
        // The album entry shows only when the video has album info, the page is not itself an
        // album page, and albumViewState is 0.
        boolean album = data.getAlbumInfo() != null && littleType != JGLittleType.ALBUM && albumViewState == 0;
        albumView.setVisibility(album ? View.VISIBLE : View.GONE);
        if (album) {
            albumView.setAlbumTitle(data.getAlbumInfo().getDisplay());
            albumView.setAlbumIcon(data.getAlbumInfo().getIcon());
        }
        bindLike(data);
        bindComment(data);
        bindFollow(data);
    }

    @Override
    public void bindData(MediaInfo data, List<MediaInfo> items, List<Object> payloads) {
        // Each payload id redraws only its own part, and unknown payloads are skipped; several
        // payloads in one update are applied in order.
        for (Object payload : payloads) {
            // The animated like payload also scales the like icon from 0.6 back to 1 with a
            // duration argument of 200, while the plain like payload only redraws.
            if (Integer.valueOf(R.id.jg_payload_like_an).equals(payload)) {
                bindLike(data);
                AnimUtil.scale(likeIcon, 0.6f, 1f, 200);
            } else if (Integer.valueOf(R.id.jg_payload_like).equals(payload)) {
                bindLike(data);
            } else if (Integer.valueOf(R.id.jg_payload_follow).equals(payload)) {
                bindFollow(data);
            } else if (Integer.valueOf(R.id.jg_payload_comment).equals(payload)) {
                bindComment(data);
            }
        }
    }

    private void bindLike(MediaInfo data) {
        likeIcon.setImageResource(data.isLike() ? R.drawable.jg_ui_ic_video_praised : R.drawable.jg_ui_ic_video_praise);
        likeCountView.setText(NumberFormatUtil.format(data.getLike_num()));
    }

    private void bindComment(MediaInfo data) {
        // A count of zero or less shows the comment label text instead of a number, so a video
        // without comments shows no "0".
        commentCountView.setText(data.getComment_num() <= 0 ? itemView.getContext().getString(R.string.jg_little_comment)
                : NumberFormatUtil.format(data.getComment_num()));
    }

    private void bindFollow(MediaInfo data) {
        // A video without a provider counts as not followed, and the selected state and text both
        // follow this flag.
        boolean followed = data.getProvider() != null && data.getProvider().isFollowd();
        followView.setSelected(followed);
        followView.setText(followed ? R.string.jg_little_followed : R.string.jg_little_follow);
    }
}
