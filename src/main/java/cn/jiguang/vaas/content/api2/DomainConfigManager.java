/*
 * Fetches the init configuration and copies selected fields into the static InitConfig. loadConfig
 * clears the initialized flag, then runs the request on the IO dispatcher with platform=android;
 * the callback applies the first response with non-null data and ignores later ones until
 * loadConfig runs again. applyDomainConfig turns each flag equal to 1 into true and any other
 * value into false, switches a section's display off when that section is missing, and overwrites
 * icon and landing URLs only when the response has non-empty ones.
 */
package cn.jiguang.vaas.content.api2;

import android.text.TextUtils;

import cn.jiguang.vaas.content.common.executor.Dispatcher;
import cn.jiguang.vaas.content.thread.TaskRunner.MainThreadRunner;
import cn.jiguang.vaas.content.data.entity.DomainEntity;
import cn.jiguang.vaas.content.data.entity.InitEntity;
import cn.jiguang.vaas.content.config.InitConfig;
import cn.jiguang.vaas.content.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that requests the init configuration and copies its player, game, search and topic
 * settings into InitConfig.
 */
public class DomainConfigManager {
    private volatile static DomainConfigManager instance;

    public static DomainConfigManager getInstance() {
        if(instance == null) {
            synchronized (DomainConfigManager.class) {
                if(instance == null) {
                    instance = new DomainConfigManager();
                }
            }
        }
        return instance;
    }

    private DomainConfigManager() {
    }

    // Set once the first valid init response has been applied
    private boolean initialized = false;

    public void loadConfig() {
        // Reset before the request is queued so that a fresh response can be applied even after an
        // earlier one was.
        initialized = false;
        MainThreadRunner.execute(Dispatcher.IO, new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("platform","android");
                requestConfig(params, createConfigCallback());
            }
        });
    }

    private void requestConfig(Map<String, String> params, ResponseCallback<InitEntity> callback) {
        ContentApiClient.fetchInitConfig(params, callback);
    }

    private ResponseCallback<InitEntity> createConfigCallback() {
        return new ResponseCallback<InitEntity>() {
            public void handleInitEntity(InitEntity entity) {
                if(entity == null || entity.getData() == null) {
                    return;
                }
                // Stops a second response from being applied once one has already been taken.
                if(DomainConfigManager.this.initialized) {
                    return;
                }
                DomainEntity domainEntity = entity.getData();
                applyDomainConfig(domainEntity);
                DomainConfigManager.this.initialized = true;
            }

            // Errors are dropped. InitConfig keeps whatever values it already had.
            @Override
            public void onError(int code, String message, String detail) {
            }

            @Override
            public void onSuccess(InitEntity data) {
                handleInitEntity(data);
            }
        };
    }

    private void applyDomainConfig(DomainEntity domainEntity) {
        // The loop count is copied without range checks.
        InitConfig.setLoopNum(domainEntity.getLoopNum());

        DomainEntity.PlayConfig playConfig = domainEntity.getPlayConfig();
        // A missing play section leaves the watermark setting unchanged, whereas missing game,
        // search and topic sections switch their display off.
        if (null != playConfig) {
            // Only 1 enables; 0, 2 or any other value disables.
            InitConfig.setWatermarkEnabled(playConfig.getWatermark() == 1);
        }

        DomainEntity.GameConfig gameConfig = domainEntity.getGameConfig();
        if (null != gameConfig) {
            InitConfig.setGameDisplay(gameConfig.getDisplay() == 1);
            String iconUrl = gameConfig.getIcon_url();
            // An empty URL keeps the previous value rather than clearing it.
            if (!TextUtils.isEmpty(iconUrl)) {
                InitConfig.setGameIconUrl(iconUrl);
            }
            String navUrl = gameConfig.getLanding_url();
            if (!TextUtils.isEmpty(navUrl)) {
                InitConfig.setGameLandingUrl(navUrl);
            }
        } else {
            InitConfig.setGameDisplay(false);
        }

        DomainEntity.SearchConfig searchConfig = domainEntity.getSearchConfig();
        if (searchConfig != null) {
            InitConfig.setSearchDisplay(searchConfig.getDisplay() == 1);

            String iconUrl = searchConfig.getIcon_url();
            if (!TextUtils.isEmpty(iconUrl)) {
                InitConfig.setSearchIconUrl(iconUrl);
            }
        } else {
            InitConfig.setSearchDisplay(false);
        }

        DomainEntity.TopicConfig topicConfig = domainEntity.getTopicConfig();
        if (topicConfig != null) {
            InitConfig.setTopicDisplay(topicConfig.getDisplay() == 1);
            // The interval is copied as given.
            InitConfig.setTopicInterval(topicConfig.getInterval());
        } else {
            InitConfig.setTopicDisplay(false);
        }
    }
}
