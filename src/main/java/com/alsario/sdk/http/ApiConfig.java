/*
 * Holds the SDK's request endpoint in a public static, non-final field.
 */
package com.alsario.sdk.http;

public class ApiConfig {
    public static String URL = "https://sdk.vendor.example/request";
}
