/*
 * Public class with no members, fields or behavior at all.
 */
package com.alsario.sdk.manager.auth.wisper;

public class WisperBase {
}
