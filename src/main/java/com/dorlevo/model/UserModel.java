/*
 * Serializable user profile with account, body data and login times; its nested RunningModel is
 * also Serializable, so the whole object graph serializes together.
 */
package com.dorlevo.model;

import java.io.Serializable;

public class UserModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String account;
    public int uid;
    public int age;
    public int gender;
    public double height;
    public double weight;
    public String nickname;
    public String avatar;
    public String password;
    public String regtime;
    public String lastloginTime;
    public RunningModel rModel;

}
