package cn.jiguang.vaas.content.data.entity;

/** The comment service's answer envelope: {"retcode":200,"data":...}; subclasses add data. */
public class BaseEntityOld {

    protected int retcode;

    public int getRetcode() {
        return retcode;
    }

    public boolean isOk() {
        return retcode == 200;
    }
}
