/*
 * Reply envelope of a numeric code, a message and a data map, filled by fastjson in
 * RequestClient.post.
 */
package com.tordarex.muyi.network;

import java.util.Map;

public class Response {
    public int code;
    public String msg;
    public Map<String, Object> data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public Map<String, Object> getData() { return data; }
}
