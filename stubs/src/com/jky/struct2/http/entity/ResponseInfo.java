/* Stand-in for the in-house struct2 library's response holder: HTTP status and body text. */
package com.jky.struct2.http.entity;

public class ResponseInfo {

    public int statusCode;

    /** The response body as UTF-8 text. */
    public String result;
}
