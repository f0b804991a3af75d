/*
 * Links a fragment to its model and runs UI work on the main thread only while that fragment still
 * exists. JGBaseFragment.onCreate calls attach, which builds the model by reflection and hands it
 * this presenter. doUITask and the methods built on it check the weak fragment reference again at
 * run time. doUITaskOnShow parks tasks in showTasks; the fragment drains them through runShowTasks
 * when it becomes shown, and onDestroy discards them.
 */
package cn.jiguang.vaas.content.common.ui.mvp;

import android.os.Looper;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import cn.jiguang.vaas.content.common.executor.Dispatcher;
import cn.jiguang.vaas.content.thread.TaskRunner;

/**
 * Presenter between a JGBaseFragment (ui) and its model. The model is made from the second type
 * argument and linked before initIntentData runs.
 */
public class BasePresenter<UI extends JGBaseFragment, M extends BaseModel> {

    public WeakReference<UI> ui;
    public M model;
    private final List<Runnable> showTasks = new ArrayList<>();

    @SuppressWarnings("unchecked")
    void attach(UI fragment) {
        ui = new WeakReference<>(fragment);
        // Walks up from the concrete subclass to the first generic superclass. Type argument 1
        // there must be a model class with a public no-argument constructor, or creation fails
        // with IllegalStateException.
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        try {
            model = (M) ((Class<?>) ((ParameterizedType) type).getActualTypeArguments()[1]).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        model.setPresenter(this);
    }

    protected void initIntentData() {
    }

    protected void initData() {
    }

    protected void onDestroy() {
        showTasks.clear();
        if (model != null) {
            model.onDestroy();
        }
    }

    /** Runs the task on the main thread while the fragment is alive: at once when already there. */
    public void doUITask(final Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (ui != null && ui.get() != null) {
                task.run();
            }
            return;
        }
        TaskRunner.MainThreadRunner.post(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                // Checked again when the posted task runs, because the fragment may have been
                // collected in between.
                if (ui != null && ui.get() != null) {
                    task.run();
                }
            }
        });
    }

    /** Runs the task now if the page is shown, otherwise the next time it is shown. */
    public void doUITaskOnShow(final Runnable task) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (ui.get().isShow()) {
                    task.run();
                } else if (!showTasks.contains(task)) {
                    showTasks.add(task);
                }
            }
        });
    }

    void runShowTasks() {
        // Copies and clears the list before running the tasks. A task that queues itself again
        // through doUITaskOnShow then lands in the emptied list and does not change the one being
        // iterated.
        List<Runnable> tasks = new ArrayList<>(showTasks);
        showTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public void showToast(final String message) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (ui.get().getContext() != null && message != null) {
                    Toast.makeText(ui.get().getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
