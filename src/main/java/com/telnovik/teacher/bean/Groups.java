/*
 * Holds a list of ClassInfo and a list of Group next to the inherited Result and Message.
 */
package com.telnovik.teacher.bean;

import java.util.List;

public class Groups extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private List<ClassInfo> Classes;
    /**
     * This field has the same name as the class. In an expression, the bare name Groups refers to
     * the field, not the type.
     */
    private List<Group> Groups;

    public List<ClassInfo> getClasses() {
        return Classes;
    }

    public void setClasses(List<ClassInfo> classes) {
        Classes = classes;
    }

    public List<Group> getGroups() {
        return Groups;
    }

    public void setGroups(List<Group> groups) {
        Groups = groups;
    }

    /**
     * Sets only Groups. Classes stays null until setClasses is called.
     */
    public Groups(List<Group> groups) {
        super();
        Groups = groups;
    }

    public Groups() {
        super();
    }


}
