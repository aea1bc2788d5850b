/*
 * Carries one ThirdPlatformAuth request's outcome: result code, error code, message and optional
 * extras.
 */
package com.alsario.sdk.manager.auth;

import java.util.Map;

class AuthResult {


    int resultCode;
    int errorCode;
    String message;
    Map extras;

    final ThirdPlatformAuth owner;

    AuthResult(ThirdPlatformAuth owner) {
        this.owner = owner;
    }


}
