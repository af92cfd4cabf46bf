/*
 * Gathers the six fields of an order status query through setters. In initMap it puts each one
 * through encode into the inherited map, keyed by the field's own name.
 */
package com.zenravan.cl_h5_sdk.entity;

/**
 * 订单状态查询请求数据类
 */
public class OrderStatusEntity extends BaseEntity {

    private String token;
    private int pid;
    private int user_id;
    private String order_id;
    private int time;
    private String sign;

    public void setToken(String token) {
        this.token = token;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * The keys match the field names letter for letter. An int that was never set is written as 0,
     * and a String that was never set reaches encode as null.
     */
    @Override
    protected void initMap() {
        map.put("token", encode(token));
        map.put("pid", encode(pid));
        map.put("user_id", encode(user_id));
        map.put("order_id", encode(order_id));
        map.put("time", encode(time));
        map.put("sign", encode(sign));
    }
}
