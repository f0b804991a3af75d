package cn.jiguang.vaas.content.follow;

/** Posted when the list of followed providers changes, so followed-content lists reload. */
public class FollowListChangeEvent {
}
