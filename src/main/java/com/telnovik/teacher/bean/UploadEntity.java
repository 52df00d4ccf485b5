/*
 * Response bean that adds a single file URL string, Fileurl, to the inherited Result and Message.
 */
package com.telnovik.teacher.bean;

public class UploadEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String Fileurl;

    public String getFileurl() {
        return Fileurl;
    }

    public void setFileurl(String fileurl) {
        Fileurl = fileurl;
    }

}
