/*
 * Stand-in for com.just.agentweb.DefaultWebClient (AgentWeb, not served here): only the choice of how a
 * link to another app (tel:, weixin:, ...) is opened, which the WebViewClient below acts on.
 */
package com.just.agentweb;

public class DefaultWebClient {

    public enum OpenOtherPageWays {
        /** open the other app at once */
        DERECT,
        /** ask the user first */
        ASK,
        /** never open it */
        DISALLOW
    }
}
