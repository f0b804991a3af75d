/*
 * Lets an object expose a request path string through one getter.
 */
package cn.jiguang.vaas.content.api;

public interface ApiPath {
    String getPath();
}
