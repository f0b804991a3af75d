package cn.jiguang.vaas.content.common.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a one-argument method of a registered object as a receiver of that event type. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JGSubscribe {
    ThreadMode threadMode() default ThreadMode.POSTING;
}
