/*
 * Read-only accessors for an item's first letter, full letter, title flag.
 */
package com.dalveto.xiaoquan.utils;

public interface ILetter {

    String getFirstLetter();

    String getFullLetter();

    boolean isTitleType();

}
