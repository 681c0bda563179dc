/*
 * Serializable pair of a command string and its effect time, both stored and returned as given,
 * with no parsing of the time.
 */
package com.dalveto.xiaoquan.model;

import java.io.Serializable;

public class QXCommand implements Serializable {
    private String command;
    private String effectTime;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(String effectTime) {
        this.effectTime = effectTime;
    }

}
