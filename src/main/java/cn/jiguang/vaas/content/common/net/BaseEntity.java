package cn.jiguang.vaas.content.common.net;

/** The content service's answer envelope: {"code":200,"msg":"...","data":...}; subclasses add data. */
public class BaseEntity {

    protected int code;
    protected String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isOk() {
        return code == 200;
    }
}
