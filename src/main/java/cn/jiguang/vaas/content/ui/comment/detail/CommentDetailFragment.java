/*
 * Shows the replies under one comment in a fixed-height bottom dialog, with paged loading, liking
 * and deleting. The fragment creates a CommentDetailPresenter, and the list adapter shares the
 * presenter's comment list directly, so the presenter appends or removes items and then calls back
 * onDataLoaded, onItemChanged or onItemRemoved to refresh the rows. Each of the first load, a
 * retry, a load-more request and a footer click calls presenter.setComment, which requests the
 * next page. A full-screen loading view covers the list until the first page arrives or an error
 * is reported.
 */
package cn.jiguang.vaas.content.ui.comment.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.data.entity.comment.VideoCommentEntity;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.listener.CommentItemListener;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.uibase.ui.adapter.LoadMoreAdapter;
import cn.jiguang.vaas.content.uibase.ui.adapter.LoadMoreView;
import cn.jiguang.vaas.content.uibase.ui.adapter.MultiTypeAdapter;
import cn.jiguang.vaas.content.uibase.ui.widget.ConfirmDialog;
import cn.jiguang.vaas.content.uibase.ui.widget.LoadingView;

/**
 * 评论详情
 */
public class CommentDetailFragment extends DialogFragment
        implements CommentDetailContract.CommentDetailView, CommentItemListener {


    /**
     * The parent comment is stored whole under "data" and read back in onActivityCreated.
     */
    public static CommentDetailFragment newInstance(VideoCommentEntity parent) {
        CommentDetailFragment fragment = new CommentDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", parent);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View rootView;
    private CommentDetailPresenter presenter;
    private Context context;
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    private LoadMoreAdapter loadMoreAdapter;
    private View closeButton;
    private LoadingView loadingView;
    private VideoCommentEntity videoComment;
    private LoadMoreView loadMoreView;

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // This uses the context saved in onAttach, which the fragment lifecycle calls before
        // onCreateDialog.
        Dialog dialog = new Dialog(context, R.style.BottomSheet);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width uses the smaller screen side, so in landscape the dialog is only as wide as
        // the portrait width and stays centred.
        int width = Math.min(DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
        // The height is fixed at 420dp and converted to pixels for the current density.
        lp.height = DensityUtil.dp2px(420);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.width = width;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.jg_fragment_comment_detail, null);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter must exist before initViews, which reads its comment list. start must run
        // before setComment, because start creates the reply loader that setComment uses.
        presenter = new CommentDetailPresenter(context, this);
        initViews();
        bindListeners();
        presenter.start();
        Bundle bundle = getArguments();
        if(bundle != null) {
            videoComment = (VideoCommentEntity) bundle.getSerializable("data");
        }
        presenter.setComment(videoComment);
    }

    private void initViews() {
        closeButton = rootView.findViewById(R.id.ic_close_comment);
        recyclerView = rootView.findViewById(R.id.rv_video);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadingView = rootView.findViewById(R.id.loading_view);
        // Text and image for the state shown when the first load returns no replies.
        loadingView.setEmpty("没有评论");
        loadingView.setEmptyDrawable(R.drawable.jg_ui_comment_empty);
        loadingView.hide();

        adapter = new MultiTypeAdapter();
        CommentItemDelegate commentAdapterDelegate = new CommentItemDelegate();
        commentAdapterDelegate.setListener(this);
        adapter.register(commentAdapterDelegate);
        loadMoreView = new LoadMoreView(context);
        loadMoreAdapter = new LoadMoreAdapter(adapter, loadMoreView);
        loadMoreAdapter.setMode(2);
        // The adapter gets the presenter's own list, not a copy, so a notify call alone reflects
        // the presenter's additions and removals.
        adapter.setItems(presenter.getComments());
        recyclerView.setAdapter(loadMoreAdapter);
        loadingView = rootView.findViewById(R.id.loading_view);
        // The loading state stays up until onDataLoaded or showError hides it.
        loadingView.showLoading();
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                // A retry puts the spinner back and asks for the page again with the same parent
                // comment.
                loadingView.showLoading();
                presenter.setComment(videoComment);
            }
        });
        loadMoreAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loading more reuses setComment, which requests the page after the last one
                // loaded.
                presenter.setComment(videoComment);
            }

            @Override
            public boolean hasMore() {
                return presenter.hasMore();
            }

            @Override
            public boolean isEmpty() {
                // A null list or one with no items counts as empty.
                return presenter.getComments() == null || presenter.getComments().size() <= 0;
            }

            @Override
            public void onStateChanged(int state) {
                switch (state) {
                    case 1:
                        loadMoreView.setType(LoadMoreView.Type.LOADING);
                        break;

                    case 2:
                        loadMoreView.setType(LoadMoreView.Type.NODATA);
                        break;

                    case 3:
                        loadMoreView.reset();
                        break;

                    default:
                        break;

                }
            }
        });
        loadMoreView.setClickListener(new LoadMoreView.ClickListener() {
            @Override
            public void onClick() {
                // Tapping the footer shows it as loading and requests the next page again.
                loadMoreView.setType(LoadMoreView.Type.LOADING);
                presenter.setComment(videoComment);
            }
        });
    }

    @Override
    public void onDataLoaded() {
        loadingView.hide();
        recyclerView.setVisibility(View.VISIBLE);
        // The load-more wrapper is notified, not the inner adapter, so the footer row is refreshed
        // as well.
        loadMoreAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChanged(int position) {
        loadMoreAdapter.notifyItemChanged(position);
    }

    @Override
    public void onItemRemoved(int position, VideoCommentEntity entity) {
        loadMoreAdapter.notifyItemRemoved(position);
    }

    @Override
    public void showError(LoadingView.Type type) {
        loadingView.hide();
        // Once replies are showing, an error only turns the footer to its no-data state, so the
        // loaded list stays visible; the full-screen state is used only while the list is empty.
        if (!presenter.getComments().isEmpty()) {
            loadMoreView.setType(LoadMoreView.Type.NODATA);
        } else {
            loadingView.showState(type);
        }
    }

    @Override
    public void onLikeClick(VideoCommentEntity data, int position) {
        // Logged-out users trigger the configured login callback, if there is one, and the like
        // request is not sent.
        if (!JGUser.getInstance().isLogin()) {
            if (JGUIConfig.getInstance().getLoginCallback() != null) {
                JGUIConfig.getInstance().getLoginCallback().onNeedLogin();
            }
            return;
        }
        presenter.likeComment(data, position);
    }

    @Override
    public void onItemClick(VideoCommentEntity data, int position) {
    }

    @Override
    public void onReplyClick(VideoCommentEntity entity, int position) {

    }

    @Override
    public void onDeleteClick(VideoCommentEntity entity, int position) {
        showDeleteDialog(entity, position);
    }

    private void showDeleteDialog(VideoCommentEntity entity, int position) {
        new ConfirmDialog(context).setTitle(context.getString(R.string.jg_del_comment)).setMessage(null)
                .setConfirmText(context.getString(R.string.jg_ok)).setCancelText(context.getString(R.string.jg_cancel))
                .setListener(new ConfirmDialog.Listener() {
                    @Override
                    public void onConfirm(DialogInterface dialogInterface) {
                        // The dialog is closed before the request starts; the row is removed only
                        // after the server confirms.
                        dialogInterface.cancel();
                        presenter.deleteComment(entity, position);
                    }

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (dialogInterface != null) {
                            dialogInterface.cancel();
                        }
                    }
                }).show();
    }
}
