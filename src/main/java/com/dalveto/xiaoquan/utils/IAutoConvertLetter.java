/*
 * Extends ILetter with setters for the title flag and first letter.
 */
package com.dalveto.xiaoquan.utils;

public interface IAutoConvertLetter extends ILetter {

    void setTitleType(boolean isTitleType);

    void setFirstLetter(String firstLetter);
}
