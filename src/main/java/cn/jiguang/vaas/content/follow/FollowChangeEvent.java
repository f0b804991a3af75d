package cn.jiguang.vaas.content.follow;

import cn.jiguang.vaas.content.data.entity.Provider;

/** Posted when a provider's follow state changes, with the provider as it now is. */
public class FollowChangeEvent {

    private final Provider provider;

    public FollowChangeEvent(Provider provider) {
        this.provider = provider;
    }

    public Provider getProvider() {
        return provider;
    }
}
