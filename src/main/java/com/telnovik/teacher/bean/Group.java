/*
 * Serializable pairing of a group name with the list of User objects in that group. It is filled
 * either through the two-argument constructor or through the setters.
 */
package com.telnovik.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class Group  implements Serializable {


	private static final long serialVersionUID = 1L;
	private String Groupname; /*分组名称*/
	private List<User> Users; /*User集合*/
	public String getGroupname() {
		return Groupname;
	}
	public void setGroupname(String groupname) {
		Groupname = groupname;
	}
	public List<User> getUsers() {
		return Users;
	}
	public void setUsers(List<User> users) {
		Users = users;
	}
	
	/**
	 * Stores the given list reference as is, so the caller and this Group share one list.
	 */
	public Group(String groupname, List<User> users) {
		super();
		Groupname = groupname;
		Users = users;
	}
	/**
	 * Leaves both fields null.
	 */
	public Group() {
		super();
	}


}
