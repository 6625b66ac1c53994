/*
 * Holds one operator of a utility service list as seven strings (name, operator and service ids,
 * operator code, plan link, remarks and service type), each starting empty so a getter returns ""
 * until its setter runs.
 */
package com.norvalia.model;

/** An operator row of a utility service list. */
public class UtilityItem {

    /**
     * No parsing or checks happen here: setters store exactly what they are given, null included,
     * so the code that builds the item decides every value.
     */
    private String serviceName = "", operatorId = "", serviceId = "", operatorCode = "", planLink = "", remarks = "", serviceType = "";

    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }
    public String getOperatorId() { return operatorId; }
    public void setOperatorId(String operatorId) { this.operatorId = operatorId; }
    public String getServiceId() { return serviceId; }
    public void setServiceId(String serviceId) { this.serviceId = serviceId; }
    public String getOperatorCode() { return operatorCode; }
    public void setOperatorCode(String operatorCode) { this.operatorCode = operatorCode; }
    public String getPlanLink() { return planLink; }
    public void setPlanLink(String planLink) { this.planLink = planLink; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public String getServiceType() { return serviceType; }
    public void setServiceType(String serviceType) { this.serviceType = serviceType; }
}
