/*
 * Video detail page: a player container sized 16:9 on top and a list below it. The list adapter
 * reads presenter.hasAlbum, getMediaInfo and getRelatedVideos on every call, so the refresh
 * methods here only notify the adapter or rebind the header. A loading view covers the list from
 * initMediaInfo until showRelatedList hides it, and a retry on it reloads the details. The player
 * engine is paused and resumed with the page's visibility and released in onDestroyView.
 */
package cn.jiguang.vaas.content.ui.video;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.common.event.JGSubscribe;
import cn.jiguang.vaas.content.common.event.ThreadMode;
import cn.jiguang.vaas.content.common.ui.mvp.JGBaseFragment;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.holder.AlbumHolder;
import cn.jiguang.vaas.content.holder.MediaItemHolder;
import cn.jiguang.vaas.content.holder.OnItemClickListener;
import cn.jiguang.vaas.content.holder.VideoHeaderHolder;
import cn.jiguang.vaas.content.image.ImageLoader;
import cn.jiguang.vaas.content.playback.PlayerEngine;
import cn.jiguang.vaas.content.playback.PlayerManager;
import cn.jiguang.vaas.content.player.ylplayer.ui.PlayerControllerUi;
import cn.jiguang.vaas.content.player.ylplayer.ui.TouchPlayerUi;
import cn.jiguang.vaas.content.ui.comment.add.CommentAddEvent;
import cn.jiguang.vaas.content.uibase.ui.widget.LoadingView;

/**
 * The video detail page: the video plays on top, below it the header (title, CP, counts, like,
 * comment, share, follow), the album row when the video has one, and the related videos.
 */
public class JGVideoFragment extends JGBaseFragment<VideoPresenter> {

    /**
     * Row kinds: header at position 0, then an album row only when the video has an album, then
     * the related videos.
     */
    private static final int TYPE_HEADER = 0, TYPE_ALBUM = 1, TYPE_MEDIA = 2;

    private PlayerEngine playerEngine;
    private ViewGroup playerContainer;
    private LoadingView loadingView;
    private VideoHeaderHolder headerHolder;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        // The number of rows before the related videos: 1 for the header alone, or 2 with the
        // album row.
        private int offset() {
            return presenter.hasAlbum() ? 2 : 1;
        }

        @Override
        public int getItemCount() {
            // For example, a video with an album and 5 related videos gives 2 + 5 = 7 rows.
            return offset() + presenter.getRelatedVideos().size();
        }

        @Override
        public int getItemViewType(int position) {
            // With an album, position 1 is the album row; without one, offset() is 1, so position
            // 1 is already a media row.
            return position == 0 ? TYPE_HEADER : position < offset() ? TYPE_ALBUM : TYPE_MEDIA;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each header or album holder gets its own listener, which hands the clicked view and
            // position to the presenter.
            OnItemClickListener listener = new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    presenter.onClick(view, position);
                }
            };
            if (viewType == TYPE_HEADER) {
                // The latest header holder is kept, so refreshProvider can rebind the follow state
                // without notifying the adapter.
                headerHolder = new VideoHeaderHolder(parent.getContext(), parent);
                headerHolder.setListener(listener);
                return headerHolder;
            }
            if (viewType == TYPE_ALBUM) {
                AlbumHolder holder = new AlbumHolder(parent.getContext(), parent);
                holder.setListener(listener);
                return holder;
            }
            final MediaItemHolder holder = new MediaItemHolder(parent.getContext(), parent);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A related row opens a new video page for its media. The click is ignored if
                    // the holder has no data or the fragment is detached.
                    if (holder.getData() != null && getActivity() != null) {
                        VideoActivity.start(getActivity(), holder.getData());
                    }
                }
            });
            return holder;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The album row is not bound here, and the header always reads the presenter's current
            // media.
            if (holder instanceof VideoHeaderHolder) {
                ((VideoHeaderHolder) holder).bindMedia(presenter.getMediaInfo());
            } else if (holder instanceof MediaItemHolder) {
                List<MediaInfo> list = presenter.getRelatedVideos();
                // Maps the adapter position to a list index: with an album, position 2 is related
                // video 0; without one, position 1 is.
                MediaInfo media = list.get(position - offset());
                ((MediaItemHolder) holder).bindData(media);
                ((MediaItemHolder) holder).bindData(media, list);
            }
        }
    };

    @Override
    public View onCreateContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.jg_fragment_video, null);
    }

    @Override
    public void initView(View view) {
        playerContainer = view.findViewById(R.id.video_player_container);
        // Integer math: a 1080px-wide screen gives 1080 * 9 / 16 = 607px.
        playerContainer.getLayoutParams().height = DensityUtil.getScreenWidth() * 9 / 16;
        // The detail player does not loop, and its controller UI has a touch UI added as a child.
        playerEngine = PlayerManager.create(view.getContext()).setPage("PAGE_VIDEO").setLoop(false)
                .setController(new PlayerControllerUi().addChild(new TouchPlayerUi()));
        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                presenter.loadVideoDetails();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.rv_video);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);
        // The header is rebound in place when its counts change, without a cross-fade.
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /** Shows what the opener knew of the video, and starts playing it. */
    void initMediaInfo(MediaInfo media) {
        // The full rebind draws the header from what the presenter holds now. The loading view
        // stays up until showRelatedList or showLoadingType replaces it.
        adapter.notifyDataSetChanged();
        loadingView.showLoading();
        ImageLoader.load((ImageView) playerContainer.findViewById(R.id.video_cover), media.getImage(), R.drawable.jg_ui_bg_video_place_holder);
        // The cover image is loaded into the container's video_cover before playback starts, and
        // the same id is passed to playMedia.
        playerEngine.playMedia(media, playerContainer, R.id.video_cover);
    }

    void refreshMediaInfo(MediaInfo media) {
        // Only position 0, the header, is rebound; it reads its data from the presenter, not from
        // the argument.
        adapter.notifyItemChanged(0);
    }

    void refreshProvider(Provider provider) {
        // Null until the header row has been created, in which case the call does nothing.
        if (headerHolder != null) {
            headerHolder.bindProvider(provider);
        }
    }

    void showRelatedList() {
        loadingView.hide();
        // A full rebind, since the related list and possibly the album row appear at the same
        // time.
        adapter.notifyDataSetChanged();
    }

    void showLoadingType(LoadingView.Type type) {
        loadingView.showState(type);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onFragmentResume();
    }

    /** The video pauses while the page is not shown and goes on when it is shown again. */
    @Override
    protected void onShow(boolean show) {
        super.onShow(show);
        if (!show) {
            playerEngine.pause();
        } else {
            playerEngine.resume();
        }
    }

    @Override
    protected boolean useEvent() {
        // Returning true opts the fragment into the event delivery that onCommentAdded relies on.
        return true;
    }

    /**
     * Delivered on the main thread, since the presenter's handling can end up in view updates.
     */
    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onCommentAdded(CommentAddEvent event) {
        presenter.onCommentChanged(event);
    }

    /** Back first leaves full screen. */
    @Override
    public boolean onBackPressed() {
        // Back is consumed only when exitFullscreen returns true; otherwise the host handles it as
        // usual.
        return playerEngine.exitFullscreen();
    }

    @Override
    public void onDestroyView() {
        // The player is released before the base class tears down the views, while its container
        // still exists.
        playerEngine.release();
        super.onDestroyView();
    }
}
