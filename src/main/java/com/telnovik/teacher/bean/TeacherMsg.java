/*
 * Response bean carrying a list of Message objects and a Curtime string next to the inherited
 * Result and Message.
 */
package com.telnovik.teacher.bean;

import java.util.List;

public class TeacherMsg extends BaseEntity{

    private static final long serialVersionUID = 1L;
    private List<Message> Messages;
    private String Curtime;

    public List<Message> getMessages() {
        return Messages;
    }

    public void setMessages(List<Message> messages) {
        Messages = messages;
    }

    public String getCurtime() {
        return Curtime;
    }

    public void setCurtime(String curtime) {
        Curtime = curtime;
    }

    /**
     * There is no no-arg constructor, so every instance needs a message list. This form leaves
     * Curtime null until setCurtime is called.
     */
    public TeacherMsg(List<Message> messages) {
        super();
        Messages = messages;
    }




    /**
     * Sets both fields at once. Both references are stored unchanged.
     */
    public TeacherMsg(List<Message> messages, String curtime) {
        super();
        Messages = messages;
        Curtime = curtime;
    }


}
