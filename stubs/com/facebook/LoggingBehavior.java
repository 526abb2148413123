// Stand-in for the Facebook SDK's LoggingBehavior: what the SDK logs.
package com.facebook;

public enum LoggingBehavior {
    /**
     * Lacks the SDK's INCLUDE_ACCESS_TOKENS and INCLUDE_RAW_RESPONSES values.
     */
    APP_EVENTS, CACHE, DEVELOPER_ERRORS, GRAPH_API_DEBUG_INFO, GRAPH_API_DEBUG_WARNING, REQUESTS
}
