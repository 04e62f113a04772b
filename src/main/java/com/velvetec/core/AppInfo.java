package com.velvetec.core;

/**
 * An installed package as the package query reports it.
 */
public class AppInfo {
    private String packageName = "";
    private String type = "";
    private String permissions = "";
    private String installer = "";
    private String signatureAlgorithm = "";
    private String signature = "";

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
