/*
 * Holds one row of the local operator table. Most fields match a column of OPERATOR_TABLE:
 * ServiceName, SMSCode, OperatorID, ServiceID, ServiceMode, PLANS_LINK, Remarks and ServiceType,
 * which are text, and UBServices, which is an integer. OperatorSpinnerAdapter shows the service
 * name.
 */
package com.norvalia.beans;

/** An operator or service row of the local operator table. */
public class OperatorItem {

    /**
     * This has no column in OPERATOR_TABLE, so it stays 0 until set.
     */
    private int image;
    private String serviceName = "";
    private String smsCode = "";
    private String operatorId = "";
    private String serviceId = "";
    private String serviceMode = "";
    /**
     * Matches the PLANS_LINK column.
     */
    private String planLink = "";
    private String remarks = "";
    /**
     * The value that getOperatorsByType matches against the comma-separated types.
     */
    private String serviceType = "";
    /**
     * Matches the UBServices INTEGER column and is 0 until set.
     */
    private int ubServices;

    public int getImage() { return image; }
    public void setImage(int image) { this.image = image; }
    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }
    public String getSmsCode() { return smsCode; }
    public void setSmsCode(String smsCode) { this.smsCode = smsCode; }
    public String getOperatorId() { return operatorId; }
    public void setOperatorId(String operatorId) { this.operatorId = operatorId; }
    public String getServiceId() { return serviceId; }
    public void setServiceId(String serviceId) { this.serviceId = serviceId; }
    public String getServiceMode() { return serviceMode; }
    public void setServiceMode(String serviceMode) { this.serviceMode = serviceMode; }
    public String getPlanLink() { return planLink; }
    public void setPlanLink(String planLink) { this.planLink = planLink; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public String getServiceType() { return serviceType; }
    public void setServiceType(String serviceType) { this.serviceType = serviceType; }
    public int getUbServices() { return ubServices; }
    public void setUbServices(int ubServices) { this.ubServices = ubServices; }
}
