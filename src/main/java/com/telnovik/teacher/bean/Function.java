/*
 * Serializable record for one entry in a function list: an ID, a service key, an icon ID, two
 * function names and two group names. Every field is a string that its setter stores unchanged,
 * with no checks, so null and empty values pass through. Functions keeps these records in a
 * LinkedList. The class does not extend BaseEntity, so it carries no Result or Message.
 */
package com.telnovik.teacher.bean;

import java.io.Serializable;

/**
 * Function 功能列表
 */
public class Function implements Serializable {


    /**
     * Keeping this fixed lets instances serialized earlier still deserialize after fields are
     * added. Changing it makes those instances fail.
     */
    private static final long serialVersionUID = 1L;
    private String Functionid;    /*功能ID*/
    private String ServiceKey;    /*服务关键词*/
    private String Iconid;    /*图标ID*/
    /**
     * Tfunctionname and Ffunctionname are separate fields, and no code here keeps them in step.
     */
    private String Tfunctionname;
    private String Ffunctionname;
    /**
     * Groupname and TGroupname are independent, so setting one leaves the other unchanged.
     */
    private String Groupname;
    private String TGroupname;


    public String getTGroupname() {
        return TGroupname;
    }

    public void setTGroupname(String tGroupname) {
        TGroupname = tGroupname;
    }

    public String getGroupname() {
        return Groupname;
    }

    public void setGroupname(String groupname) {
        Groupname = groupname;
    }

    public String getFunctionid() {
        return Functionid;
    }

    public void setFunctionid(String functionid) {
        Functionid = functionid;
    }

    public String getServiceKey() {
        return ServiceKey;
    }

    public void setServiceKey(String serviceKey) {
        ServiceKey = serviceKey;
    }

    public String getIconid() {
        return Iconid;
    }

    public void setIconid(String iconid) {
        Iconid = iconid;
    }

    public String getTfunctionname() {
        return Tfunctionname;
    }

    public void setTfunctionname(String tfunctionname) {
        Tfunctionname = tfunctionname;
    }

    public String getFfunctionname() {
        return Ffunctionname;
    }

    public void setFfunctionname(String ffunctionname) {
        Ffunctionname = ffunctionname;
    }


}
