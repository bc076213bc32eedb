package com.bralario.jiu.request;

import com.bralario.jiu.base.BaseRequest;

public class AuditRequest extends BaseRequest {
    private String username;
    private String price;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
