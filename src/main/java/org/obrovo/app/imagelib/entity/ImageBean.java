package org.obrovo.app.imagelib.entity;

import java.io.Serializable;

/**
 * One picked image: the file path of a device image. PicSelectActivity returns a list of these under
 * the "images" extra.
 */
public class ImageBean implements Serializable {

    public String path;

    public ImageBean(String path) {
        this.path = path;
    }
}
