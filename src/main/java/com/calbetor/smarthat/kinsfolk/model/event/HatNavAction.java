/*
 * Holds one navigation command: the constructor copies the destination bean and the walk-or-bus
 * type into the nested private Vars, whose two fields become the keys of the vars object.
 */
package com.calbetor.smarthat.kinsfolk.model.event;

import com.calbetor.smarthat.kinsfolk.model.bean.LocationSearchResultBean;

/**
 * 导航指令，序列化为 {"command":..., "vars":{"destination":{...}, "type":0 步行 / 1 公交}}
 */
public class HatNavAction {
    private String command;
    private Vars vars = new Vars();

    public HatNavAction(String command, LocationSearchResultBean destination, int navigateType) {
        this.command = command;
        vars.destination = destination;
        vars.type = navigateType;
    }

    private static class Vars {
        LocationSearchResultBean destination;
        int type;
    }
}
