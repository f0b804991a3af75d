/*
 * Wraps a ConfirmDialog titled from a string resource. Confirm closes it and then calls the
 * listener; cancel only closes it.
 */
package cn.jiguang.vaas.content.relate;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.uibase.ui.widget.ConfirmDialog;

/** Asked at the end of a related-videos page: leave the page? */
public class ExitConfirmDialog {

    public interface OnConfirmListener {
        void onConfirm(View view);
    }

    private final ConfirmDialog dialog;
    private OnConfirmListener confirmListener;

    public ExitConfirmDialog(Context context) {
        dialog = new ConfirmDialog(context).setTitle(context.getString(R.string.jg_little_exit_relate));
        dialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm(DialogInterface d) {
                d.dismiss();
                if (confirmListener != null) {
                    // The listener gets the dialog's decor view, or null when the dialog has no
                    // window.
                    confirmListener.onConfirm(dialog.getWindow() == null ? null : dialog.getWindow().getDecorView());
                }
            }

            @Override
            public void onCancel(DialogInterface d) {
                d.dismiss();
            }
        });
    }

    /**
     * May be set after construction, since the confirm handler reads it only at tap time.
     */
    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void show() {
        dialog.show();
    }
}
