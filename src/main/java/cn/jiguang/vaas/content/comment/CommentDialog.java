/*
 * Shows one video's comments as a bottom sheet and pages through them with
 * DataService.getComments, sending the next page number and the id of the last comment received.
 * onCreate wires the list and calls reload, which resets the paging state and calls loadPage;
 * loadPage's callback appends rows, moves page and lastCommentId forward and sets hasMore. The
 * dialog listens on EventBus only between onStart and onStop, so add and delete events reload it
 * only while it is showing. Like and delete send parameters built by signed, and a successful
 * delete posts the CommentAddEvent that triggers the reload.
 */
package cn.jiguang.vaas.content.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.common.event.EventBus;
import cn.jiguang.vaas.content.common.event.JGSubscribe;
import cn.jiguang.vaas.content.common.event.ThreadMode;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.common.util.ToastUtil;
import cn.jiguang.vaas.content.data.entity.BaseEntityOld;
import cn.jiguang.vaas.content.data.entity.comment.CommentListEntity;
import cn.jiguang.vaas.content.data.entity.comment.CommentRequestParams;
import cn.jiguang.vaas.content.data.entity.comment.VideoCommentEntity;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.listener.CommentItemListener;
import cn.jiguang.vaas.content.ui.comment.add.CommentAddEvent;
import cn.jiguang.vaas.content.ui.comment.add.AddCommentFragment;
import cn.jiguang.vaas.content.ui.comment.detail.CommentDetailFragment;
import cn.jiguang.vaas.content.ui.comment.detail.CommentItemDelegate;
import cn.jiguang.vaas.content.ui.configs.CommentConfig;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.uibase.ui.adapter.LoadMoreAdapter;
import cn.jiguang.vaas.content.uibase.ui.adapter.LoadMoreView;
import cn.jiguang.vaas.content.uibase.ui.adapter.MultiTypeAdapter;
import cn.jiguang.vaas.content.uibase.ui.widget.ConfirmDialog;
import cn.jiguang.vaas.content.uibase.ui.widget.LoadingView;

/**
 * The bottom comment list of one video, paged 10 at a time. The input bar writes a comment, a row
 * tap replies to it, its reply count opens its replies. A comment type below SHOW_COMMENT_LIST
 * opens the input only. The list reloads when a comment of this video is added or deleted.
 */
public class CommentDialog extends Dialog implements CommentItemListener {

    /**
     * When null, neither the input nor the reply fragments open; the list still loads.
     */
    protected final FragmentManager fragmentManager;
    protected final String videoId;
    protected final CommentConfig.CommentType commentType;

    /**
     * Rows shown by the list. They are cleared only when a page 1 answer arrives, so during a
     * reload the old rows stay visible until they are replaced.
     */
    private final List<VideoCommentEntity> comments = new ArrayList<>();
    /**
     * loading blocks a second page request while one is in flight; hasMore turns false after a
     * page with fewer than 10 rows.
     */
    private boolean openInput, hasMore = true, loading;
    /**
     * Number of the last page loaded successfully; 0 before any, and the next request asks for
     * page + 1.
     */
    private int page;
    /**
     * comment_id of the last row received, sent as the cursor with the next page request; empty
     * before the first page.
     */
    private String lastCommentId = "";
    private DialogInterface.OnDismissListener dismissListener;
    private TextView titleView;
    private LoadingView loadingView;
    private LoadMoreView loadMoreView;
    private LoadMoreAdapter loadMoreAdapter;

    public CommentDialog(Activity activity, FragmentManager fragmentManager, String videoId, CommentConfig.CommentType commentType, int count) {
        super(activity, R.style.BottomSheet);
        this.fragmentManager = fragmentManager;
        this.videoId = videoId;
        this.commentType = commentType;
    }

    /** Opens the input as soon as the dialog shows. */
    public void setOpenInput(boolean openInput) {
        this.openInput = openInput;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void show() {
        // When the type skips the list, super.show() never runs, so onCreate and the first load
        // never happen either. A null type shows the list.
        if (commentType != null && commentType.getValue() < CommentConfig.CommentType.SHOW_COMMENT_LIST.getValue()) {
            openInput();
            return;
        }
        super.show();
        // The input still opens only if the user is logged in.
        if (openInput) {
            openInput();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jg_dialog_comment);
        Window window = getWindow();
        // Full width and a fixed height of 420 dp, converted to pixels.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(420));
        window.setGravity(Gravity.BOTTOM);
        window.getAttributes().windowAnimations = R.style.JGFragmentDialogAnimation;
        setCanceledOnTouchOutside(true);
        titleView = findViewById(R.id.tv_comment_title);
        findViewById(R.id.ic_close_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_comment_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInput();
            }
        });
        loadingView = findViewById(R.id.loading_view);
        // Shown when the first page comes back with no rows.
        loadingView.setEmpty(getContext().getString(R.string.jg_comment_empty));
        loadingView.setEmptyDrawable(R.drawable.jg_ui_comment_empty);
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry starts again from page 1.
                reload();
            }
        });
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        CommentItemDelegate delegate = new CommentItemDelegate();
        delegate.setListener(this);
        adapter.register(delegate);
        adapter.setItems(comments);
        loadMoreView = new LoadMoreView(getContext());
        loadMoreView.setClickListener(new LoadMoreView.ClickListener() {
            @Override
            public void onClick() {
                // Tapping the footer asks for the next page; loadPage ignores it while a request
                // is in flight or once hasMore is false.
                loadPage();
            }
        });
        loadMoreAdapter = new LoadMoreAdapter(adapter, loadMoreView);
        loadMoreAdapter.setMode(2);
        loadMoreAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage();
            }

            @Override
            public boolean hasMore() {
                return hasMore;
            }

            @Override
            public boolean isEmpty() {
                return comments.isEmpty();
            }

            @Override
            public void onStateChanged(int state) {
                loadMoreView.setType(state == 1 ? LoadMoreView.Type.LOADING : LoadMoreView.Type.NODATA);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rv_comment);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(loadMoreAdapter);
        // The first load happens when the dialog is first created, which is on its first show.
        reload();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started; onStop unregisters, so events posted while the dialog is
        // hidden are not received.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getInstance().unregister(this);
        // The listener is called from onStop, every time the dialog stops, rather than through
        // Dialog's own dismiss listener.
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onCommentChanged(CommentAddEvent event) {
        // Both added comments and deletions (setAdd(false)) arrive here. An event with a null
        // video id never matches.
        if (videoId != null && videoId.equals(event.getVideoId())) {
            reload();
        }
    }

    private void reload() {
        // Clearing loading lets the reload's request go out even while an older one is unanswered.
        // The rows are not cleared here.
        page = 0;
        lastCommentId = "";
        hasMore = true;
        loading = false;
        loadingView.showLoading();
        loadPage();
    }

    private void loadPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // pg is captured so the callback knows which page it answers. page only advances on
        // success, so after an error the same page is requested again.
        final int pg = page + 1;
        DataService.instance.getComments(videoId, lastCommentId, pg, new ResponseCallback<CommentListEntity>() {
            @Override
            public void onSuccess(CommentListEntity data) {
                loading = false;
                // A missing body or list counts as an empty page: hasMore becomes false and, with
                // no rows, the empty state shows.
                List<VideoCommentEntity> list = data == null || data.getData() == null || data.getData().getComments() == null
                        ? new ArrayList<VideoCommentEntity>() : data.getData().getComments();
                if (pg == 1) {
                    comments.clear();
                }
                for (VideoCommentEntity entity : list) {
                    // signed() later sends this video id as video_id when the row is liked or
                    // deleted.
                    entity.setVideoId(videoId);
                }
                comments.addAll(list);
                page = pg;
                // Example: 10 rows set hasMore to true and the next request asks for page 2 after
                // the tenth row's id; 7 rows stop paging. A final page of exactly 10 leads to one
                // more request that comes back empty.
                hasMore = list.size() >= 10;
                if (!list.isEmpty()) {
                    lastCommentId = list.get(list.size() - 1).getComment_id();
                }
                if (data != null && data.getData() != null) {
                    // The title shows the server's comment_num, not the number of rows loaded.
                    titleView.setText(getContext().getString(R.string.jg_comment_title, data.getData().getComment_num()));
                }
                loadMoreAdapter.notifyDataSetChanged();
                if (comments.isEmpty()) {
                    loadingView.showState(LoadingView.Type.EMPTY);
                } else {
                    loadingView.hide();
                }
            }

            @Override
            public void onError(int code, String message, String detail) {
                loading = false;
                // With no rows, the no-network state offers a retry. Otherwise only the footer is
                // reset and the rows stay.
                if (comments.isEmpty()) {
                    loadingView.showState(LoadingView.Type.NONET);
                } else {
                    loadMoreView.reset();
                }
            }
        });
    }

    /**
     * When the user is logged out, this asks the host's login callback, if one is set, and returns
     * false; the action is dropped and does not resume after login.
     */
    private boolean checkLogin() {
        if (!JGUser.getInstance().isLogin()) {
            if (JGUIConfig.getInstance().getLoginCallback() != null) {
                JGUIConfig.getInstance().getLoginCallback().onNeedLogin();
            }
            return false;
        }
        return true;
    }

    private void openInput() {
        if (checkLogin() && fragmentManager != null) {
            AddCommentFragment.newInstanceById(videoId).show(fragmentManager, "jg_add_comment");
        }
    }

    @Override
    public void onItemClick(VideoCommentEntity entity, int position) {
        if (checkLogin() && fragmentManager != null) {
            AddCommentFragment.newInstance(entity).show(fragmentManager, "jg_add_comment");
        }
    }

    @Override
    public void onReplyClick(VideoCommentEntity entity, int position) {
        // Unlike writing, replying or liking, viewing replies needs no login.
        if (fragmentManager != null) {
            CommentDetailFragment.newInstance(entity).show(fragmentManager, "jg_comment_detail");
        }
    }

    @Override
    public void onLikeClick(final VideoCommentEntity entity, final int position) {
        if (!checkLogin()) {
            return;
        }
        // On success the row is updated in place, with like_num going from 4 to 5 for example, and
        // only that position rebinds, without a reload.
        DataService.instance.likeComment(signed(entity), new ResponseCallback<BaseEntityOld>() {
            @Override
            public void onSuccess(BaseEntityOld data) {
                if (data != null && data.isOk()) {
                    ToastUtil.showToast(getContext(), R.string.jg_like_comment_success);
                    entity.setIs_like(1);
                    entity.setLike_num(entity.getLike_num() + 1);
                    loadMoreAdapter.notifyItemChanged(position);
                } else if (data != null) {
                    ToastUtil.showToast(getContext(), getContext().getString(R.string.jg_like_comment_fail) + data.getRetcode());
                }
            }

            @Override
            public void onError(int code, String message, String detail) {
                ToastUtil.showToast(getContext(), R.string.jg_like_comment_fail);
            }
        });
    }

    @Override
    public void onDeleteClick(final VideoCommentEntity entity, int position) {
        new ConfirmDialog(getContext()).setTitle(getContext().getString(R.string.jg_del_comment)).setMessage(null)
                .setConfirmText(getContext().getString(R.string.jg_ok)).setCancelText(getContext().getString(R.string.jg_cancel))
                .setListener(new ConfirmDialog.Listener() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        dialog.cancel();
                        delete(entity);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                }).show();
    }

    private void delete(final VideoCommentEntity entity) {
        DataService.instance.deleteComment(signed(entity), new ResponseCallback<BaseEntityOld>() {
            @Override
            public void onSuccess(BaseEntityOld data) {
                if (data != null && data.isOk()) {
                    ToastUtil.showToast(getContext(), R.string.jg_comment_del_success);
                    CommentAddEvent event = new CommentAddEvent();
                    event.setAdd(false);
                    // The count removed is the comment itself plus its replies; for example, 3
                    // replies give 4.
                    event.setReplyNum(1 + entity.getReply_num());
                    event.setVideoId(videoId);
                    EventBus.getInstance().post(event);
                } else if (data != null) {
                    ToastUtil.showToast(getContext(), getContext().getString(R.string.jg_comment_del_fail) + data.getRetcode());
                }
            }

            @Override
            public void onError(int code, String message, String detail) {
                ToastUtil.showToast(getContext(), R.string.jg_comment_del_fail);
            }
        });
    }

    /**
     * Base parameters are merged with video_id and comment_id, which replace any base keys of the
     * same name, and the map returned by signParams is sent.
     */
    private static Map<String, String> signed(VideoCommentEntity entity) {
        Map<String, String> params = new HashMap<>();
        params.put("video_id", entity.getVideoId());
        params.put("comment_id", entity.getComment_id());
        Map<String, String> base = CommentRequestParams.getBaseParams();
        base.putAll(params);
        return CommentRequestParams.signParams(base);
    }
}
