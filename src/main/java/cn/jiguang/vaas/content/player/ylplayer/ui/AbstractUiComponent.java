/*
 * Base for player UI components that can nest other components. attachPlayer, createView and the
 * state, speed, data, fullscreen and reset callbacks pass down to each child in turn, so a tree of
 * components is driven from its root. Subclasses supply onCreateView and must call super in the
 * @CallSuper overrides, or their children stop getting events. Children should be added before
 * attachPlayer and createView run, since children added later miss the player and the view until
 * those are called again. showBuffering, hideBuffering and onModeChanged do nothing here and are
 * not passed to children.
 */
package cn.jiguang.vaas.content.player.ylplayer.ui;

import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;

import cn.jiguang.vaas.content.playback.VideoPlayer;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.reprotlib.body.player.PlayData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class AbstractUiComponent implements UiComponent {
    /**
     * Weak reference, so the component does not keep the player alive; it is null until
     * attachPlayer runs, which is why subclasses check it before use.
     */
    protected WeakReference<VideoPlayer> playerRef;
    protected View rootView;
    /**
     * Created on the first addChild; null means no children, and each loop below checks for that.
     */
    protected ArrayList<UiComponent> children;

    /**
     * Defaults to true and is read by subclasses when they build their views.
     */
    protected boolean seekEnabled = true;

    @Override
    public UiComponent attachPlayer(VideoPlayer player) {
        playerRef = new WeakReference<>(player);
        if (children != null) {
            for (UiComponent child : children) {
                child.attachPlayer(player);
            }
        }
        return this;
    }

    public UiComponent addChild(UiComponent child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
        return this;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @CallSuper
    @Override
    public View createView(ViewGroup container) {
        // When there are children, the view returned by onCreateView must be a ViewGroup, because
        // it is cast below to hold the child views.
        rootView = onCreateView(container);
        if (children != null) {
            for (UiComponent child : children) {
                View childView = child.getView();
                // A child's existing view is reused; only a child with no view yet is built, with
                // this root as its parent.
                if (childView == null) {
                    childView = child.createView((ViewGroup) rootView);
                }
                // A child view that already has another parent would make addView throw, so each
                // child view should be attached only here.
                if (childView != null) {
                    ((ViewGroup) rootView).addView(childView);
                }
            }
        }
        return rootView;
    }

    protected abstract View onCreateView(ViewGroup parent);

    @CallSuper
    @Override
    public void onStateChanged(PlayData status, PlayerState oldState, PlayerState state) {
        if (children != null) {
            for (UiComponent child : children) {
                child.onStateChanged(status, oldState, state);
            }
        }
    }

    /**
     * No-op by default; this is not passed to children.
     */
    @Override
    public void showBuffering() {

    }

    @Override
    public void hideBuffering() {

    }

    @CallSuper
    @Override
    public void onSpeedChanged(float speed) {
        if (children != null) {
            for (UiComponent child : children) {
                child.onSpeedChanged(speed);
            }
        }
    }

    @CallSuper
    @Override
    public void onDataChanged(PlayData status) {
        if (children != null) {
            for (UiComponent child : children) {
                child.onDataChanged(status);
            }
        }
    }

    @CallSuper
    @Override
    public void onEnterFullscreen() {
        if (children != null) {
            for (UiComponent child : children) {
                child.onEnterFullscreen();
            }
        }
    }

    @CallSuper
    @Override
    public void onExitFullscreen() {
        if (children != null) {
            for (UiComponent child : children) {
                child.onExitFullscreen();
            }
        }
    }

    @CallSuper
    @Override
    public void onReset() {
        if (children != null) {
            for (UiComponent child : children) {
                child.onReset();
            }
        }
    }

    @Override
    public void onModeChanged(int playMode) {

    }

    @Override
    public void show() {
        // Before createView runs there is no root view, so show and hide do nothing.
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (rootView != null) {
            // GONE also drops the view from layout, not only from sight.
            rootView.setVisibility(View.GONE);
        }
    }

    public boolean isSeekEnabled() {
        return seekEnabled;
    }
}
