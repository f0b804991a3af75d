/*
 * Base for a 36dp bar pinned to the bottom of a RelativeLayout parent, with subclasses supplying
 * the content through createView. The constructor builds that view, adds it to the parent and
 * routes its clicks to a listener that can be set later. Once attached to a RecyclerView, the
 * vertical offset and alpha of this view follow the list's scrolling, and animateAlpha can fade it
 * explicitly.
 */
package cn.jiguang.vaas.content.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.jiguang.vaas.content.common.util.DensityUtil;

public abstract class BottomBarView extends FrameLayout {
    protected View childView;
    protected RecyclerView recyclerView;



    public void setListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Read at click time, so setListener works whether it is called before or after construction.
     */
    protected OnClickListener clickListener;

    public BottomBarView(@NonNull Context context, ViewGroup parentView) {
        super(context);
        initView(context, parentView);
    }

    private void initView(Context context, ViewGroup parentView) {
        childView = createView(context, parentView);
        //添加到父布局中
        if (parentView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(36));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parentView.addView(childView, layoutParams);
        }

        childView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    protected abstract View createView(Context context, ViewGroup parentView);


    /**
     * 绑定recyclerView
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Each scroll shifts this view by the opposite of dy, so the offset
                    // accumulates. Alpha is (screenHeight + offset) / screenHeight; for example, a
                    // 2000 px screen with an offset of -500 gives 0.75.
                    setTranslationY(getTranslationY() - dy);
                    int totalHeight = DensityUtil.getScreenHeight();
                    setAlpha((totalHeight + getTranslationY()) / (totalHeight));
                }
            });

        }
    }


    public void animateAlpha(float startAlpha, float endAlpha, long duration) {
        // The animator resolves "Alpha" to setAlpha on this view.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "Alpha", startAlpha, endAlpha);
        animator.setDuration(duration);
        animator.start();
    }
}
