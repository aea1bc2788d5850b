/*
 * Parsing stages; WisperClient maps steps 1, 2 and 5 to the last three.
 */
package com.alsario.sdk.manager.auth.wisper;

/**
 *  不同的认证阶段
 *
 *
 */
public enum WisperStage {
    STAGE_NONE, STAGE_REDIRECT, STAGE_AUTHEN, STAGE_LOG_OFF
}
