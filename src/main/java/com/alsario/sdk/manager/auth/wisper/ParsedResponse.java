/*
 * Pairs a stage with its payload, which WisperClient casts per stage.
 */
package com.alsario.sdk.manager.auth.wisper;

/**
 * 每个阶段服务器返回结果（包括Redirect，Auth，logoff）
 *
 */
class ParsedResponse {
    WisperStage stage;
    Object payload;
}
