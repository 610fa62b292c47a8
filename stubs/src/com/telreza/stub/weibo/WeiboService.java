/* Stand-in for the Sina and Tencent weibo open platforms (OAuth sign-in, account name, token revoke, posting a status) that the app's ShareManager reaches through their SDKs: the services can't be reached, so this keeps accounts, tokens and posts in memory. Sign-in is refused (not authorised) unless the caller's own bind(...) call has marked an account of that platform signed in. */
package com.telreza.stub.weibo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WeiboService {

    /** Platform ids as the app uses them. */
    public static final int SINA = 1;
    public static final int TENCENT = 2;

    public static final int OK = 200;
    public static final int UNAUTHORIZED = 401;
    public static final int BAD_REQUEST = 400;

    /** platform -> screen name of the account signed in at the service */
    private static final Map<Integer, String> accounts = new HashMap<Integer, String>();
    /** access token -> platform */
    private static final Map<String, Integer> tokens = new HashMap<String, Integer>();
    /** platform -> statuses posted */
    private static final Map<Integer, List<String>> posts = new HashMap<Integer, List<String>>();
    private static int nextToken = 1;

    private WeiboService() {
    }

    /** Marks an account of the platform signed in, so the next OAuth sign-in grants a token. */
    public static synchronized void bind(int platform, String screenName) {
        accounts.put(platform, screenName);
    }

    /** Forgets all accounts, tokens and posts. */
    public static synchronized void reset() {
        accounts.clear();
        tokens.clear();
        posts.clear();
    }

    /** OAuth sign-in: a new access token when an account is signed in, else null (not authorised). */
    public static synchronized String authorize(int platform) {
        if (!accounts.containsKey(platform)) {
            return null;
        }
        String token = (platform == SINA ? "sina-" : "tencent-") + (nextToken++);
        tokens.put(token, platform);
        return token;
    }

    /** The screen name of the token's account, or null for an unknown token. */
    public static synchronized String screenName(String token) {
        Integer platform = tokens.get(token);
        return platform == null ? null : accounts.get(platform);
    }

    /** Revokes the token; revoking an unknown token changes nothing and also answers OK. */
    public static synchronized int revoke(String token) {
        tokens.remove(token);
        return OK;
    }

    /** Posts a status with the token's account. */
    public static synchronized int update(String token, String status) {
        Integer platform = tokens.get(token);
        if (platform == null || !accounts.containsKey(platform)) {
            return UNAUTHORIZED;
        }
        if (status == null || status.trim().length() == 0) {
            return BAD_REQUEST;
        }
        List<String> list = posts.get(platform);
        if (list == null) {
            list = new ArrayList<String>();
            posts.put(platform, list);
        }
        list.add(status);
        return OK;
    }

    /** The statuses posted to the platform, oldest first. */
    public static synchronized List<String> posts(int platform) {
        List<String> list = posts.get(platform);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }
}
