/*
 * Holds a play count as a string, so callers must parse it before doing any arithmetic.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 播放次数
 */
public class Plays extends BaseModel {

    private String play;

    public String getPlay() {
        return play;
    }

    public void setPlay(String play) {
        this.play = play;
    }
}
