/*
 * Response bean holding two Groups objects, Studentgroup and Teachergroup, together with the
 * inherited Result and Message.
 */
package com.telnovik.teacher.bean;

public class GroupMain extends BaseEntity {

	private static final long serialVersionUID = 1L;
	/**
	 * Both Groups fields start null and are set only through their setters.
	 */
	private Groups Studentgroup;
	private Groups Teachergroup;

	public Groups getStudentgroup() {
		return Studentgroup;
	}

	public void setStudentgroup(Groups studentgroup) {
		Studentgroup = studentgroup;
	}

	public Groups getTeachergroup() {
		return Teachergroup;
	}

	public void setTeachergroup(Groups teachergroup) {
		Teachergroup = teachergroup;
	}

	

}
