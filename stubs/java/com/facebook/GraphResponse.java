// Stand-in for the Facebook SDK's GraphResponse: the app reads nothing from it.
package com.facebook;

/**
 * Graph API の応答（スタンドイン）.
 */
public class GraphResponse {

    GraphResponse() {
    }
}
