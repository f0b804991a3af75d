/*
 * Base lifecycle for the library's screens: it builds the presenter from the class's type
 * argument, registers with EventBus when asked, and keeps one derived isShow flag. onResume,
 * onPause, setUserVisibleHint and onHiddenChanged each update one input and call updateShow.
 * updateShow fires onShow only when the combined result changes, and onShow(true) drains the
 * presenter's queued show tasks. onDestroy unregisters from EventBus and lets the presenter
 * release its model.
 */
package cn.jiguang.vaas.content.common.ui.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import cn.jiguang.vaas.content.common.event.EventBus;

/**
 * Base of the library's screens. It makes the presenter from the type argument and runs, in
 * order: presenter.initIntentData(), onCreateContentView + initView(view), presenter.initData().
 * onShow(true/false) follows whether the page is resumed, visible to the user and not hidden.
 */
public abstract class JGBaseFragment<P extends BasePresenter> extends Fragment {

    public P presenter;
    protected boolean isShow, isResume, isVisible = true, isParentVisible = true;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type argument 0 of the first parameterized superclass must be the presenter class, with
        // a public no-argument constructor. A subclass chain that never supplies a type argument
        // cannot build a presenter.
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        try {
            presenter = (P) ((Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0]).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // attach must come before anything else uses presenter, because it also creates the model
        // that initIntentData and initData rely on.
        presenter.attach(this);
        if (useEvent()) {
            EventBus.getInstance().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before the content view is built, so intent values are ready for initView.
        presenter.initIntentData();
        View view = onCreateContentView(inflater);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.initData();
    }

    public abstract View onCreateContentView(LayoutInflater inflater);

    public abstract void initView(View view);

    protected boolean useEvent() {
        return false;
    }

    public boolean isShow() {
        return isShow;
    }

    /** Called when the page becomes shown or stops being shown. */
    protected void onShow(boolean show) {
        if (show) {
            presenter.runShowTasks();
        }
    }

    /**
     * Until the first onResume, isResume is false, so show stays false, onShow is never reached
     * and the presenter is not touched early.
     */
    private void updateShow() {
        Fragment parent = getParentFragment();
        // The parent's hint and hidden state are read only here. A change in the parent is picked
        // up only when one of this fragment's hooks next calls updateShow.
        isParentVisible = parent == null || (parent.getUserVisibleHint() && !parent.isHidden());
        boolean show = isResume && isVisible && isParentVisible && getView() != null;
        // Example: resumed, visible, parent visible and view present gives true and one
        // onShow(true). A later onPause gives a single onShow(false), and repeated hooks with no
        // change call nothing.
        if (show != isShow) {
            isShow = show;
            onShow(show);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        updateShow();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
        updateShow();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both the hint and the hidden state feed isVisible. A page hidden with hide() stays not
        // shown even when its hint turns true.
        isVisible = isVisibleToUser && !isHidden();
        updateShow();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisible = !hidden && getUserVisibleHint();
        updateShow();
    }

    public boolean onBackPressed() {
        return false;
    }

    public void showToast(String message) {
        if (getContext() != null && message != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (useEvent()) {
            EventBus.getInstance().unregister(this);
        }
        presenter.onDestroy();
    }
}
