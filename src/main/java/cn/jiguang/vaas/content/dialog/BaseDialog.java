/*
 * Base dialog that asks its subclass for the content view during onCreate, sets it on the dialog,
 * then calls onContentViewCreated with the same view.
 */
package cn.jiguang.vaas.content.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A dialog whose content view its subclass makes, told once the view is set. */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent passed to the subclass is null, so a root inflated from XML gets no layout
        // params from a parent.
        View view = createContentView(LayoutInflater.from(getContext()), null);
        setContentView(view);
        // Runs only after setContentView, so overrides can find and wire child views here.
        onContentViewCreated(view);
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup group);

    protected void onContentViewCreated(@NonNull View view) {
    }
}
