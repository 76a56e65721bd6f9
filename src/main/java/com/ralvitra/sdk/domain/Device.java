/*
 * Mutable record of one device as the SDK sees it: identity, model and product data, cloud and LAN
 * online flags, sort order and parent id. isSubDevice derives the parent/child relation from the
 * parent id, and toString prints a short form for logs.
 */
package com.ralvitra.sdk.domain;

public class Device {

    private static final String TAG = Device.class.getSimpleName();

    private String bindTime; // The time when the device has been bound

    private String firm; // Manufacturer of the device

    private String id;

    /**
     * Kept apart from online, so a device can be reachable on the LAN while marked offline on the
     * server, or the reverse. Both default to false.
     */
    private boolean lanOnline;

    private String model; // Device model

    private String name; // Device name

    private boolean online; // true online, false offline

    /**
     * Defaults to 0 until setOrderNo is called.
     */
    private int orderNo; // Sorting serial number

    /**
     * Defaults to "0", which isSubDevice treats as having no parent.
     */
    private String pid = "0"; // Parent device id

    private String product; // Product type of device

    private String resourceVersion;

    private String symbol;

    private String type; // Device Type

    private String version; // Device version

    public String getBindTime() {
        return bindTime;
    }

    public String getFirm() {
        return firm;
    }

    public String getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public String getPid() {
        return pid;
    }

    public String getProduct() {
        return product;
    }

    public String getResourceVersion() {
        return resourceVersion;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public boolean isLanOnline() {
        return lanOnline;
    }

    public boolean isOnline() {
        return online;
    }


    /**
     * Only a non-null parent id other than "0" and "1" counts as a sub-device. The default "0"
     * gives false, "1" gives false, null gives false, and "12" gives true.
     */
    public boolean isSubDevice() {
        return pid != null && !pid.equals("0") && !pid.equals("1");
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanOnline(boolean lanOnline) {
        this.lanOnline = lanOnline;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setResourceVersion(String resourceVersion) {
        this.resourceVersion = resourceVersion;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Prints only id, name and type. The other fields are left out.
     */
    @Override
    public String toString() {
        return "Device [id=" + id + ", name=" + name + ", type=" + type + "]";
    }
}
