/*
 * Declares an empty class with no fields or methods.
 */
package com.dalveto.xiaoquan.im_data;

public class IMMsgDataService {
}
