/*
 * Stands in for the LeanCloud SDK (not the vendor's code): the error type its callbacks report.
 */
package com.avos.avoscloud;

public class AVException extends Exception {

    public AVException(String message) {
        super(message);
    }
}
