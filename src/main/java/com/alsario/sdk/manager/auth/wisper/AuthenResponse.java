/*
 * Parsed authentication-stage reply; WisperClient reads only responseCode and logoffUrl.
 */
package com.alsario.sdk.manager.auth.wisper;

/**
 * 每一个authentication阶段的服务器返回
 *
 *
 */
class AuthenResponse {
    String ticket;
    String token;
    String logoffUrl;
    int type;
    int responseCode;
    int flags;
}
