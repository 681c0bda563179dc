/*
 * Stands in for the LeanCloud SDK (not the vendor's code): only the cache policy a conversation
 * query is given. The in-process IM stand-in always answers from its own store, so every policy
 * gives the same, current result.
 */
package com.avos.avoscloud;

public class AVQuery {

    public enum CachePolicy {
        NETWORK_ELSE_CACHE
    }
}
