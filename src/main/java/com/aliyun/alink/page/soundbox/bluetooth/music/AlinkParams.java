package com.aliyun.alink.page.soundbox.bluetooth.music;

/**
 * The speaker's identity for the ALink agent. ALinkManager.startALink puts each field into the
 * agent's start JSON.
 */
public class AlinkParams {
    public String devName;
    public String devCategory;
    public String devType;
    public String devModel;
    public String alinkKey;
    public String alinkSecret;
    public String devManufacture;
    public String sn;
    public String mac;
}
