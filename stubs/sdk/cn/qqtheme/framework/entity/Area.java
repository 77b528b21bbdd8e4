// Stand-in for AndroidPicker's Area: a name.
package cn.qqtheme.framework.entity;

public class Area {
    private String areaName;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
