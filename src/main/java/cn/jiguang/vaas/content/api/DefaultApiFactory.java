/*
 * Supplies the default implementations. Each client or endpoint call builds a new object, while
 * the service comes from the shared ContentApiClient.getInstance().
 */
package cn.jiguang.vaas.content.api;

import cn.jiguang.vaas.content.api2.ContentApiClient;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.http.HttpClient;
import cn.jiguang.vaas.content.http.HttpClientImpl;

public class DefaultApiFactory implements ApiFactory {

    @Override
    public HttpClient getClient() {
        return new HttpClientImpl();
    }

    @Override
    public Endpoints getEndpoints() {
        return new DefaultEndpoints();
    }

    @Override
    public DataService getService() {
        return ContentApiClient.getInstance();
    }

}
