/*
 * Parsed logoff-stage reply; WisperClient treats responseCode 150 as success.
 */
package com.alsario.sdk.manager.auth.wisper;

class LogoffResponse {
    int status;
    int responseCode;
}
