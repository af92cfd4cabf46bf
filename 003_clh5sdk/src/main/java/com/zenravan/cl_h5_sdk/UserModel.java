/*
 * A lazily created, process-wide holder of the current game token and user id. Until they are set,
 * the token is null and the user id is 0.
 */
package com.zenravan.cl_h5_sdk;

/**
 * 当前用户信息：游戏token与用户id
 */
public class UserModel {
    private static UserModel instance;
    private String token;
    private int user_id;

    private UserModel() {
    }

    public static UserModel getInstance() {
        if (instance == null) {
            instance = new UserModel();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
