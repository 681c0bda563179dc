/*
 * Empty subclass of QXModel that adds no fields or methods of its own.
 */
package com.dalveto.xiaoquan.model;

public class QXAddOn extends QXModel {
}
