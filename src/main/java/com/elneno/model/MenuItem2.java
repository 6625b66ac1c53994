package com.elneno.model;

/**
 * A menu row or grid tile: its title and its icon, given as a drawable id or by drawable name.
 */
public class MenuItem2 {

    public String title;
    public int iconRes;
    private String iconName = "";
    private String code = "";

    public MenuItem2(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIconName() { return iconName; }
    public void setIcon(String iconName) { this.iconName = iconName; }
    public void setCode(String code) { this.code = code; }
}
