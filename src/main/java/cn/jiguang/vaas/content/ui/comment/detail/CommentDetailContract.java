/*
 * Declares what a comment-detail presenter and its view must provide to each other.
 */
package cn.jiguang.vaas.content.ui.comment.detail;

import cn.jiguang.vaas.content.data.entity.comment.VideoCommentEntity;
import cn.jiguang.vaas.content.mvp.BasePresenter;
import cn.jiguang.vaas.content.uibase.ui.widget.LoadingView;

public interface CommentDetailContract {

    interface Presenter extends BasePresenter {
    }

    interface CommentDetailView {

        void onDataLoaded();

        void onItemChanged(int position);

        /**
         * The removed entity is passed along with its former position.
         */
        void onItemRemoved(int position, VideoCommentEntity entity);

        // 显示加载状态（无网络、空数据等）
        void showError(LoadingView.Type type);
    }
}
