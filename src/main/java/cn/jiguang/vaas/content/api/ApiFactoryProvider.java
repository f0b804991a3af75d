package cn.jiguang.vaas.content.api;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.http.HttpClient;

/**
 * Process-wide facade. All three getters go to the delegate fixed in the constructor.
 */
public class ApiFactoryProvider implements ApiFactory {

    private static volatile ApiFactoryProvider instance = null;

    private ApiFactoryProvider() {
        // Field initializers run before the constructor body, so delegate is always null here. It
        // always becomes a DefaultApiFactory, and nothing reassigns it.
        if (delegate == null) {
            delegate = new DefaultApiFactory();
        }
    }

    public static ApiFactoryProvider getInstance() {
        if (instance == null) {
            // Double-checked locking. The volatile field keeps another thread from seeing a partly
            // built instance.
            synchronized (ApiFactoryProvider.class) {
                if (instance == null) {
                    instance = new ApiFactoryProvider();
                }
            }
        }
        return instance;
    }

    private ApiFactory delegate = null;


    @Override
    public HttpClient getClient() {
        return delegate.getClient();
    }

    @Override
    public Endpoints getEndpoints() {
        return delegate.getEndpoints();
    }

    @Override
    public DataService getService() {
        return delegate.getService();
    }
}
