/*
 * Empty Serializable root that the model classes extend, adding nothing else.
 */
package com.dalveto.xiaoquan.model;

import java.io.Serializable;

public class QXModel implements Serializable
{
}
