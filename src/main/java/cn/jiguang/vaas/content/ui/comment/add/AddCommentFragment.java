/*
 * Shows a bottom-anchored input dialog that posts either a top-level comment on a video or a reply
 * to an existing comment. The factory method used decides the mode: it stores either a video id or
 * a parent comment in the arguments. onActivityCreated reads those arguments into videoId,
 * commentId and replyType after the views are bound. A send click checks the text and the login,
 * signs the request and calls the data service. On success it posts a CommentAddEvent and
 * dismisses itself, and onDismiss then hands the mode, parent and new reply to an optional
 * listener.
 */
package cn.jiguang.vaas.content.ui.comment.add;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.keyboard.KeyboardUtil;
import cn.jiguang.vaas.content.common.event.EventBus;
import cn.jiguang.vaas.content.common.util.AppContext;
import cn.jiguang.vaas.content.common.util.ToastUtil;
import cn.jiguang.vaas.content.data.entity.comment.AddCommentEntity;
import cn.jiguang.vaas.content.data.entity.comment.CommentRequestParams;
import cn.jiguang.vaas.content.data.entity.comment.VideoCommentEntity;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.ui.configs.FeedConfig;
import cn.jiguang.vaas.content.ui.configs.LittleVideoConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加评论
 */
public class AddCommentFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Target video, taken from the "id" argument or from the parent comment; sent as video_id.
     */
    private String videoId;
    /**
     * Set only in reply mode; passed on to the dismiss listener.
     */
    private VideoCommentEntity parentComment;
    /**
     * The comment the server returns after a successful post; stays null if nothing was posted
     * before dismissal.
     */
    private VideoCommentEntity replyComment;
    /**
     * 1 for a comment on the video, 2 for a reply to parentComment; sent as the "type" parameter.
     */
    private int replyType;

    /**
     * "0" for a top-level comment, otherwise the parent's comment id.
     */
    private String commentId;
    private View rootView;
    private EditText inputView;
    private View sendButton;
    /**
     * Posted from initViews and removed in onDestroyView, so it never runs against a destroyed
     * view.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            KeyboardUtil.showKeyboard(inputView, true);
            KeyboardUtil.requestFocus(inputView);
        }
    };

    public interface DismissListener {
        void onCommentDismissed(int type, VideoCommentEntity parentComment,
                                VideoCommentEntity replyComment);
    }

    private DismissListener dismissListener;

    /**
     * The id is stored with putSerializable but read back with getString, which works because the
     * value is a String.
     */
    public static AddCommentFragment newInstanceById(String videoId) {
        AddCommentFragment fragment = new AddCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("id", videoId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The entity is stored whole under "data", and reply mode reads its video id, comment id and
     * nickname from it.
     */
    public static AddCommentFragment newInstance(VideoCommentEntity videoCommentEntity) {
        AddCommentFragment fragment = new AddCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", videoCommentEntity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.jg_fragment_add_comment, null);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The keyboard is hidden before the dialog is cancelled, for example by a back press or an
        // outside tap, so it does not stay on screen after the dialog is gone.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void cancel() {
                if (getActivity() != null && getView() != null) {
                    InputMethodManager imm =
                            (InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
                super.cancel();
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A transparent window background lets the layout's own background and shape show through.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().getAttributes().windowAnimations =
                R.style.JGFragmentDialogAnimation;
        // initViews must run before bindListeners, because bindListeners uses the sendButton and
        // inputView fields that initViews assigns.
        initViews();
        bindListeners();

        Bundle bundle = getArguments();
        // The field is cleared first, so videoId stays null when there are no arguments.
        videoId = null;
        if (bundle != null) {
            String id = bundle.getString("id", "");
            Serializable data = bundle.getSerializable("data");

            // Comment mode: replying to the video itself, with "0" as the parent id.
            if (!TextUtils.isEmpty(id)) {
                videoId = id;
                replyType = 1;
                commentId = "0";
            }

            // This runs after the id check, so if both arguments were present, reply mode and the
            // parent's video id would win.
            if (data != null) {
                parentComment = (VideoCommentEntity) data;
                replyType = 2;
                videoId = parentComment.getVideoId();
                commentId = parentComment.getComment_id();
                inputView.setHint("回复@" + parentComment.getNickname());
                inputView.requestFocus();
            }
        }

    }

    private void initViews() {
        sendButton = rootView.findViewById(R.id.tv_send);
        inputView = rootView.findViewById(R.id.et_content);
        // Posting defers the keyboard and focus request until the view is attached and laid out.
        inputView.post(focusRunnable);
    }

    @Override
    public void onDestroyView() {
        // Drops a focus request that is still pending, so it cannot run after the view is torn
        // down.
        inputView.removeCallbacks(focusRunnable);
        super.onDestroyView();
    }

    private void bindListeners() {
        sendButton.setOnClickListener(this);
        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard, so it is not left open over other views.
                if (!hasFocus) {
                    KeyboardUtil.hideKeyboard(inputView);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // TextUtils.isEmpty checks only the length, so text made only of spaces still gets sent.
        if(TextUtils.isEmpty(inputView.getText().toString())) {
            ToastUtil.showToast(v.getContext(), R.string.jg_input_empty_comment);
            return;
        }
        // A user who is not logged in gets no feedback here and no request is sent.
        if (!JGUser.getInstance().isLogin()) {
            return;
        }

        // A feed-level callback takes precedence, and the little-video callback is told only when
        // the feed one is absent.
        if (FeedConfig.getInstance().getCommentCallback() != null) {
            FeedConfig.getInstance().getCommentCallback().onCommentSend(videoId);
        } else if (LittleVideoConfig.getInstance().getCommentCallback() != null) {
            LittleVideoConfig.getInstance().getCommentCallback().onCommentSend(videoId);
        }

        Map<String, String> params = new HashMap<>();
        params.put("video_id", videoId);
        params.put("content",inputView.getText().toString());
        params.put("content_type", "1");
        params.put("comment_id", commentId);
        params.put("type", String.valueOf(replyType));
        Map<String, String> base = CommentRequestParams.getBaseParams();
        // putAll lets these request values overwrite any base parameter that has the same key.
        base.putAll(params);
        Map<String, String> sign = CommentRequestParams.signParams(base);

        DataService.instance.addComment(sign, new ResponseCallback() {
            public void handleResponse(AddCommentEntity data) {
                // Only a retcode of 200 counts as success; any other code shows the failure text
                // with the code appended.
                if (data != null && data.getRetcode() == 200) {
                    ToastUtil.showToast(AppContext.getContext(), R.string.jg_comment_success);
                    // The result is kept for onDismiss and stamped with the video id, so listeners
                    // know which video it belongs to.
                    replyComment = data.getData();
                    replyComment.setVideoId(videoId);
                    KeyboardUtil.hideKeyboard(inputView);
                    CommentAddEvent commentAddEvent = new CommentAddEvent();
                    commentAddEvent.setAdd(true);
                    commentAddEvent.setVideoId(videoId);
                    EventBus.getInstance().post(commentAddEvent);
                    // This allows dismissal even if the response arrives after the fragment's
                    // state has been saved.
                    dismissAllowingStateLoss();

                } else if(data != null){
                    ToastUtil.showToast(AppContext.getContext(),
                            AppContext.getContext().getString(R.string.jg_comment_fail) + data.getRetcode());
                }
            }

            @Override
            public void onError(int code, String message, String detail) {
                ToastUtil.showToast(AppContext.getContext(), R.string.jg_comment_fail);
            }

            @Override
            public void onSuccess(Object data) {
                // The response is cast to AddCommentEntity before handling, so a different payload
                // type would throw here.
                handleResponse((AddCommentEntity) data);
            }
        });
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener fires on every dismissal, including a cancel with nothing sent, in which
        // case replyComment is null.
        if (dismissListener != null) {
            dismissListener.onCommentDismissed(replyType, parentComment, replyComment);
        }
    }
}
