/*
 * Tree node that also carries the data for opening a service entry: its URL, type, status,
 * security level, two webcodes, and a confirmation substring and message. It holds state only:
 * every member is a plain getter or setter over one field, plus two enums for status and type.
 */
package de.weltara.serviceapp.data.model;

public class Service extends StructureItem {


    private ServiceStatus serviceStatus;
    /**
     * Starts as SERVICE_TYPE_WEBVIEW, so an item whose type is never set reports the webview type.
     * The status field, by contrast, stays null until setServiceStatus is called.
     */
    private ServiceType serviceType = ServiceType.SERVICE_TYPE_WEBVIEW;

    /**
     * Zero until set.
     */
    private int securityLevel;
    private String url;
    private String websiteWebcode;
    private String serviceWebcode;
    private String confirmationSubstring;

    private String confirmationMessage;

    public String getConfirmationMessage() {
        return confirmationMessage;
    }

    public void setConfirmationMessage(String confirmationMessage) {
        this.confirmationMessage = confirmationMessage;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ServiceStatus getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(ServiceStatus serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }


    public String getWebsiteWebcode() {
        return websiteWebcode;
    }

    public void setWebsiteWebcode(String websiteWebcode) {
        this.websiteWebcode = websiteWebcode;
    }

    public String getServiceWebcode() {
        return serviceWebcode;
    }

    public void setServiceWebcode(String serviceWebcode) {
        this.serviceWebcode = serviceWebcode;
    }

    public String getConfirmationSubstring() {
        return confirmationSubstring;
    }

    public void setConfirmationSubstring(String confirmationSubstring) {
        this.confirmationSubstring = confirmationSubstring;
    }



    /**
     * Three possible states; a Service holds none of them until one is assigned.
     */
    public enum ServiceStatus {
        SERVICE_STATUS_ONLINE,
        SERVICE_STATUS_OFFLINE,
        SERVICE_STATUS_RESTRICTED
    }

    /**
     * Five kinds of service; only SERVICE_TYPE_WEBVIEW is used as a default here.
     */
    public enum ServiceType {
        SERVICE_TYPE_WEBVIEW,
        SERVICE_TYPE_EXTERN,
        SERVICE_TYPE_PHONE,
        SERVICE_TYPE_PRINT,
        SERVICE_TYPE_HELP
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }
}
