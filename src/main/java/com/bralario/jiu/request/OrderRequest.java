package com.bralario.jiu.request;

import com.bralario.jiu.base.BaseRequest;

public class OrderRequest extends BaseRequest {
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
