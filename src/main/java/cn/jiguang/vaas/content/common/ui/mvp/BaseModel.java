package cn.jiguang.vaas.content.common.ui.mvp;

/** Base of the screens' models: holds the presenter that BasePresenter links in. */
public class BaseModel<P> {

    protected P presenter;

    public BaseModel() {
    }

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    public void onDestroy() {
    }
}
