/*
 * Row of the role function permission sheet: app, business object and permission item, followed by
 * one tick cell per role column. The role map is final, built empty and returned live, so rows are
 * filled through the getter; being a LinkedHashMap, it keeps roles in the order they were put.
 */
package kd.hr.hrcs.common.model.perminit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 角色功能权限页签的一行：应用、业务对象、权限项及各角色列的勾选
 */
public class FunctionItemInitModel extends PermInitBaseModel {

    private String appNum;

    private String appId;

    private String entityNum;

    /**
     * 权限项名称
     */
    private String name;

    private String permItemId;

    private String permItemNum;

    /**
     * 角色编码 -> (页签列号（大于0）, 是否勾选)
     */
    private final Map<String, Pair<Integer, Boolean>> roleCheckedMap = new LinkedHashMap<>();

    public String getAppNum() {
        return appNum;
    }

    public void setAppNum(String appNum) {
        this.appNum = appNum;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEntityNum() {
        return entityNum;
    }

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPermItemId() {
        return permItemId;
    }

    public void setPermItemId(String permItemId) {
        this.permItemId = permItemId;
    }

    public String getPermItemNum() {
        return permItemNum;
    }

    public void setPermItemNum(String permItemNum) {
        this.permItemNum = permItemNum;
    }

    /**
     * Callers add entries in place, e.g. put("R01", Pair.of(3, true)) records that role R01 in
     * column 3 is ticked; putting the same role again replaces its pair.
     */
    public Map<String, Pair<Integer, Boolean>> getRoleCheckedMap() {
        return roleCheckedMap;
    }
}
