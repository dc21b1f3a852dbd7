/*
 * Holds a single code string, with a getter and a setter.
 */
package com.sk.weichat.bean;

public class Code {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
