/*
 * Video clip that can be built by copying a QXMediaClip's fields.
 */
package com.dalveto.xiaoquan.model;

public class QXVideo extends QXMediaClip {
    public QXVideo(QXMediaClip mediaClip){
        this.uri = mediaClip.getUri();
        this.width = mediaClip.getWidth();
        this.height = mediaClip.getHeight();
        this.path = mediaClip.getPath();
        this.extension = mediaClip.getExtension();
        this.isCopy = mediaClip.isCopy();
    }
    public QXVideo(){

    }

    /**
     * Swaps "."+extension for "_c.jpg" at every match, e.g. uri v/a.mp4 with extension mp4 gives
     * v/a_c.jpg.
     */
    public String getCoverUri(){
        return getUri().replace("."+getExtension(),"_c.jpg");
    }
}
