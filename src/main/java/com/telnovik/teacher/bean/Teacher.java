/*
 * Serializable teacher record with eight public string fields, set directly or through the
 * eight-argument constructor. It also has a private selection flag with its own accessors.
 */
package com.telnovik.teacher.bean;

import java.io.Serializable;

/**
 * 实体类（Teacher） Teacher
 */
public class Teacher implements Serializable {


    /**
     * A fixed value lets serialized teachers stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    /*老师ID*/
    public String Tid;
    /*名字*/
    public String Tname;
    /*电话*/
    public String Telephone;
    /*班主任*/
    public String Classteacher;
    /*性别*/
    public String Sex;
    /*职位ID*/
    public String PositionId;
    /*职位名称*/
    public String Positionname;
    /*激活情况*/
    public String IsActivate;

    /**
     * The argument order differs from the field order: positionId and positionname come third and
     * fourth, ahead of sex, classteacher and telephone. Swapping arguments compiles silently
     * because all eight are strings.
     */
    public Teacher(String tid, String tname, String positionId,
                   String positionname, String sex, String classteacher,
                   String telephone, String isActivate) {
        super();
        Tid = tid;
        Tname = tname;
        PositionId = positionId;
        Positionname = positionname;
        Sex = sex;
        Classteacher = classteacher;
        Telephone = telephone;
        IsActivate = isActivate;
    }

    public Teacher() {
        super();
    }
    /*是否选中*/
    private boolean isCheck;

    /**
     * The flag defaults to false and changes only through setCheck. It is not transient, so it is
     * serialized along with the other fields.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

}
