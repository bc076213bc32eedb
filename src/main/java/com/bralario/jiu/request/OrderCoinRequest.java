package com.bralario.jiu.request;

import com.bralario.jiu.base.BaseRequest;

public class OrderCoinRequest extends BaseRequest {
    private String username;
    private int pageNum;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
