package com.garlator.dyrz.bean.ui;

/**
 * 认证服务菜单项：服务 id、名称与图标。
 */
public class ServiceItemBean {

    private final int id;
    private final String name;
    private final int iconResId;

    public ServiceItemBean(int id, String name, int iconResId) {
        this.id = id;
        this.name = name;
        this.iconResId = iconResId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }
}
