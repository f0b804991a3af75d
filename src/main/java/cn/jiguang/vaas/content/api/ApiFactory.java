/*
 * Declares what a factory supplies: an HTTP client, the endpoint path set and the data service.
 */
package cn.jiguang.vaas.content.api;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.http.HttpClient;

public interface ApiFactory {

    HttpClient getClient();

    Endpoints getEndpoints();

    DataService getService();

}
