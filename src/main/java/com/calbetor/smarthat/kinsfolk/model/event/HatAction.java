/*
 * Holds one hat command: the constructor stores the command and puts the integer under the
 * "action" key of vars.
 */
package com.calbetor.smarthat.kinsfolk.model.event;

import java.util.HashMap;
import java.util.Map;

/**
 * 发给帽子的指令，序列化为 {"command":..., "vars":{"action":...}}
 */
public class HatAction {
    private String command;
    private Map<String, Object> vars = new HashMap<>();

    public HatAction(String command, int action) {
        this.command = command;
        vars.put("action", action);
    }
}
