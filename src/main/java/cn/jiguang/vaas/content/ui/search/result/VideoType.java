/*
 * Source-only int constants for the two search result types, PGC and UGC.
 */
package cn.jiguang.vaas.content.ui.search.result;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 搜索结果视频类型
 */
@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface VideoType {
    int TYPE_PGC = 1;
    int TYPE_UGC = 2;
}
