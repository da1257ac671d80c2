// Stand-in for the Facebook SDK's HttpMethod enum (only the value the app uses).
package com.facebook;

public enum HttpMethod {
    POST
}
