/*
 * Generic wrapper for the backend's code/desc/data reply, where only code 0 counts as success and
 * hasData treats an empty collection as no data.
 */
package com.calbetor.smarthat.kinsfolk.model.bean.base;

import java.util.Collection;

/**
 * 后台统一返回 {"code":0,"desc":"...","data":...}；code 0 成功，1 登录过期，其他为失败
 */
public class BaseRespBean<T> {
    /**
     * Default -1, so a reply without a code never counts as success.
     */
    private int code = -1;
    private String desc;
    private T data;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * 空集合也算没有数据
     */
    public boolean hasData() {
        if (data instanceof Collection) {
            // E.g. data [] gives false, a non-empty list gives true, and data null gives false.
            return !((Collection) data).isEmpty();
        }
        return data != null;
    }

    @Override
    public String toString() {
        return "BaseRespBean{code=" + code + ", desc=" + desc + ", data=" + data + "}";
    }
}
