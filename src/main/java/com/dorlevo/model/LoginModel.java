/*
 * Links a user with a last-login time and an id; not Serializable.
 */
package com.dorlevo.model;

public class LoginModel {
	
	public UserModel ueser;
	public long lastLoginTime;
	public int id;

}
