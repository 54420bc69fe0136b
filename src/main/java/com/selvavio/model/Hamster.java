/*
 * Holds the whack-a-mole game's passed-level progress as a single string.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 打地鼠进度（已通过的关卡）
 */
public class Hamster extends BaseModel {

    private String pass;

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
