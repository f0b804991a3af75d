package cn.jiguang.vaas.content.paging;

/**
 * 通知上层的参数
 */
public class PageParams {


}
