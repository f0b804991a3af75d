/*
 * Connects the little-video fragment to its model. It reads the fragment arguments, starts the
 * first load and forwards refresh and load-more to the model. It turns model results into adapter
 * notifications run through doUITask. A tap opens the player with the videos from the tapped one
 * to the end. A like change updates the model item and redraws only that row.
 */
package cn.jiguang.vaas.content.ui.littlevideo;

import android.view.View;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.common.ui.mvp.BasePresenter;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.like.LikeChangeEvent;
import cn.jiguang.vaas.content.ui.cp.CpDetailActivity;
import cn.jiguang.vaas.content.ui.little.JGLittleType;
import cn.jiguang.vaas.content.ui.little.JGLittleVideoActivity;
import cn.jiguang.vaas.content.ui.little.LittlePageConfig;
import cn.jiguang.vaas.content.uibase.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class KSLittleVideoPresenter extends BasePresenter<KSLittleVideoFragment, KSLittleVideoModel> {

    boolean showSearch;

    @Override
    protected void initIntentData() {
        super.initIntentData();
        doUITask(new Runnable() {
            @Override
            public void run() {
                // With no arguments, showSearch stays false and the channel id stays empty. A
                // missing channel_id key also gives "".
                if (ui.get().getArguments() != null) {
                    showSearch = ui.get().getArguments().getBoolean("show_search");
                    model.setChannelId(ui.get().getArguments().getString("channel_id", ""));
                }
            }
        });
    }

    public void onLikeChanged(LikeChangeEvent likeChangeEvent) {
        if (likeChangeEvent == null || likeChangeEvent.getMediaInfo() == null) {
            return;
        }
        MediaInfo media = likeChangeEvent.getMediaInfo();
        int pos = model.updateLikeState(media);
        // A position of -1, meaning the video is not in the list, is ignored in notifyItemChanged.
        notifyItemChanged(pos);
    }

    @Override
    protected void initData() {
        super.initData();
        loadInitial();
    }


    /**
     * 初始加载
     */
    void loadInitial() {
        model.loadInitial();
    }


    /**
     * 去刷新
     */
    void refresh() {
        model.refresh();
    }


    /**
     * 加载更多
     */
    void loadMore() {
        model.loadMore();
    }


    public boolean onHeadClick(View v, int position, MediaInfo item) {
        // Only a tap on the head icon opens the provider's detail page; any other view returns
        // false.
        if (v.getId() == R.id.ic_head) {
            CpDetailActivity.start(v.getContext(), item.getProvider(), 2);
            return true;
        }
        return false;
    }

    public void openPlayer(View view, int position, MediaInfo item) {
        // A position outside the list opens nothing.
        if (position < 0 || position >= getMediaList().size()) {
            return;
        }
        List<MediaInfo> all = getMediaList();
        List<MediaInfo> partial = new ArrayList<>();
        // Copies the items from the tapped position to the end, so the player starts on the tapped
        // video. With 10 items and a tap at 3, items 3 to 9 are passed.
        for (int i = 0; i < all.size(); i++) {
            if (i >= position) {
                partial.add(all.get(i));
            }
        }


        LittlePageConfig pageConfig = new LittlePageConfig().setLittleType(JGLittleType.KS)
                .setMediaList(partial);

        JGLittleVideoActivity.start(view.getContext(), pageConfig);
    }

    /**
     * refresh triggers a full redraw. Otherwise itemCount and insertSize are the start and length
     * of the appended range.
     */
    public void onDataLoaded(final boolean refresh, final int itemCount, final int insertSize) {

        doUITask(new Runnable() {
            @Override
            public void run() {
                // The spinners stop before the adapter is notified, for both refresh and append.
                ui.get().stopRefresh();
                if (refresh) {
                    ui.get().adapter.notifyDataChanged();
                } else {
                    ui.get().adapter.notifyRangeInserted(itemCount, insertSize);
                }
            }
        });
    }

    private void notifyItemChanged(final int position) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (position < 0) {
                    return;
                }
                ui.get().adapter.notifyItemChangedAt(position);
            }
        });
    }

    /**
     * The model passes its detail string as the third argument, and only that value reaches the
     * fragment's toast.
     */
    public void onLoadError(final int errorCode, String error, final String message) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                //获取不到数据
                if (model.getMediaList().size() == 0) {
                    ui.get().onError(LoadingView.Type.NONET, message);
                } else {
                    ui.get().onError(LoadingView.Type.DISMISS, message);
                }
            }
        });
    }

    public List<MediaInfo> getMediaList() {
        return model.getMediaList();
    }

    public void showMessage(final String message) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                // A no-more-videos message also ends any running refresh or loading state.
                ui.get().stopRefresh();
                showToast(message);
            }
        });
    }
}
