/*
 * One step's outcome; detailMessage holds data on success, error text otherwise.
 */
package com.alsario.sdk.manager.auth.wisper;

class StepResult {
    public int messageCode;
    public int result;
    public String detailMessage;
    final WisperClient owner;

    StepResult(WisperClient owner) {
        this.owner = owner;
    }

}
