// Stand-in for AndroidPicker's County.
package cn.qqtheme.framework.entity;

public class County extends Area {
}
