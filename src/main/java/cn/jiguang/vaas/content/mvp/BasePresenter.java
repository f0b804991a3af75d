package cn.jiguang.vaas.content.mvp;

/** A presenter that is started once its view is set up. */
public interface BasePresenter {

    void start();
}
