package cn.jiguang.vaas.content.common.ui.mvp;

/** Base of the screens' models: holds the presenter that BasePresenter2 links in. */
public class BasePresenter<P> {

    protected P presenter;

    public BasePresenter() {
    }

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    public void onDestroy() {
    }
}
