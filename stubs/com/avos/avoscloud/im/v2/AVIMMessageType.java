/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): marks a typed message class with
 * its type code (-1 text, -2 image, -3 audio, -4 video, as MessageHelp reads them). Inherited, so
 * a subclass such as the app's AVIMCustomImageMessage carries its parent's code.
 */
package com.avos.avoscloud.im.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AVIMMessageType {
    int type();
}
