/*
 * A two-button dialog whose texts and listener come from chained setters and are applied once, in
 * onCreate, which Dialog runs on the first show; setters called after that do not reach the views.
 */
package cn.jiguang.vaas.content.uibase.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;

/** A title, an optional message, and cancel / confirm buttons. */
public class ConfirmDialog extends Dialog {

    public interface Listener {
        void onConfirm(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }

    /**
     * A null title leaves the title empty, and a null confirm or cancel text keeps the layout's
     * own button text.
     */
    private String title, message, confirmText, cancelText;
    private Listener listener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public ConfirmDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ConfirmDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jg_dialog_confirm);
        ((TextView) findViewById(R.id.jg_confirm_title)).setText(title);
        TextView messageView = findViewById(R.id.jg_confirm_message);
        messageView.setText(message);
        // A null message hides the message line, so the dialog shows only the title.
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        TextView confirm = findViewById(R.id.jg_confirm_ok);
        TextView cancel = findViewById(R.id.jg_confirm_cancel);
        if (confirmText != null) confirm.setText(confirmText);
        if (cancelText != null) cancel.setText(cancelText);
        // With a listener set, neither button closes the dialog by itself; the listener receives
        // the dialog and must dismiss it. Without a listener, both buttons only dismiss.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onConfirm(ConfirmDialog.this);
                else dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCancel(ConfirmDialog.this);
                else dismiss();
            }
        });
    }
}
