/*
 * Wraps a list of ClassInfo objects together with the inherited Result and Message.
 */
package com.telnovik.teacher.bean;

import java.util.List;

/**
 *
 * 班级集合
 *
 */
public class ClassInfos extends BaseEntity {

    private static final long serialVersionUID = -8057506538814967820L;
    private List<ClassInfo> Classes;

    /**
     * Keeps the passed list reference rather than a copy, so later changes to that list show
     * through getClasses.
     */
    public ClassInfos(List<ClassInfo> classes) {
        super();
        Classes = classes;
    }

    /**
     * Leaves Classes null until setClasses is called.
     */
    public ClassInfos() {
        super();
    }

    public List<ClassInfo> getClasses() {
        return Classes;
    }

    public void setClasses(List<ClassInfo> classes) {
        Classes = classes;
    }

}
