/*
 * Builds the parameters for comment calls: getBaseParams gathers the common values into a new map
 * and signParams returns another new map with a sign computed over them. The order is to build the
 * base map, add the call's own entries, then sign, since entries added after signing are not
 * covered by the hash.
 */
package cn.jiguang.vaas.content.data.entity.comment;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import cn.jiguang.vaas.content.common.util.DeviceUtil;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.util.DeviceInfo;

/**
 * The comment calls' parameters: the common ones (app key, udid, user hash, time) and the
 * signature, the MD5 of all parameters sorted by key as "k=v&k=v".
 */
public class CommentRequestParams {

    private CommentRequestParams() {
    }

    public static Map<String, String> getBaseParams() {
        Map<String, String> map = new HashMap<>();
        map.put("app_key", DeviceInfo.getAppKey());
        map.put("udid", DeviceUtil.getInstance().getUdid());
        // user_hash is left out entirely when no user is signed in, so the signature then covers
        // one fewer key.
        String userHash = JGUser.getInstance().getUserHash();
        if (userHash != null) {
            map.put("user_hash", userHash);
        }
        // The ts value is the current millisecond time, so calls made at different moments produce
        // different signatures.
        map.put("ts", String.valueOf(System.currentTimeMillis()));
        return map;
    }

    /** A copy of the parameters (null values left out) with "sign" added. */
    public static Map<String, String> signParams(Map<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null values are dropped and any incoming sign entry is ignored, so signing an
            // already signed map hashes only the other values.
            if (e.getValue() != null && !"sign".equals(e.getKey())) {
                sorted.put(e.getKey(), e.getValue());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Example: {ts=5, app_key=k} becomes "app_key=k&ts=5", since TreeMap orders keys by
            // string comparison; values are not URL-encoded.
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        // A fresh map, so the caller's map is left unchanged.
        Map<String, String> signed = new HashMap<>(sorted);
        signed.put("sign", md5(sb.toString()));
        return signed;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Lower-case hex with two digits per byte, so the sign is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
