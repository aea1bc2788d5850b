/*
 * Parsed redirect-stage reply; WisperClient uses only loginUrl as the next target.
 */
package com.alsario.sdk.manager.auth.wisper;

/**
 * 每一个redirect响应
 *
 */
class RedirectResponse {
    String name;
    String value;
    String loginUrl;
    String text;
    int code;
    float ratio;
    int count;
}
