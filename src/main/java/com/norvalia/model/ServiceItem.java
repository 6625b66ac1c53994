/*
 * Holds one service or operator as six strings, which ServiceListRequest fills from the caller's
 * reply keys, plus an icon resource id; the strings start as "" so getters return null only if a
 * setter was given null.
 */
package com.norvalia.model;

/** A service or operator from GetServiceList, or a tile of the recharge grid. */
public class ServiceItem {

    private String serviceId = "";
    private String name = "";
    private String smsCode = "";
    private String serviceType = "";
    private String serviceMode = "";
    private String operatorId = "";
    /**
     * ServiceListRequest never sets this, so it stays 0 until whatever builds a recharge tile
     * assigns it.
     */
    private int iconResId;

    public String getServiceId() { return serviceId; }
    public void setServiceId(String serviceId) { this.serviceId = serviceId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSmsCode() { return smsCode; }
    public void setSmsCode(String smsCode) { this.smsCode = smsCode; }
    public String getServiceType() { return serviceType; }
    public void setServiceType(String serviceType) { this.serviceType = serviceType; }
    public String getServiceMode() { return serviceMode; }
    public void setServiceMode(String serviceMode) { this.serviceMode = serviceMode; }
    public String getOperatorId() { return operatorId; }
    public void setOperatorId(String operatorId) { this.operatorId = operatorId; }
    public int getIconResId() { return iconResId; }
    public void setIconResId(int iconResId) { this.iconResId = iconResId; }
}
