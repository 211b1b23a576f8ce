package com.cylerix.android.keepsafe.service;

import java.io.Serializable;

/**
 * A risky file or app found by a scan: type 0 = a file (path), type 1 = an installed app (path holds
 * its package name). Posted on RxBus by the risky-file list to ask for an app's uninstall.
 */
public class RiskFile implements Serializable {
    public static final int TYPE_FILE = 0;
    public static final int TYPE_APP = 1;

    private final boolean risk;
    private final String path;
    private final String name;
    private final String riskName;
    private final int type;

    public RiskFile(boolean risk, String path, String name, String riskName) {
        this(risk, path, name, riskName, TYPE_FILE);
    }

    public RiskFile(boolean risk, String path, String name, String riskName, int type) {
        this.risk = risk;
        this.path = path;
        this.name = name;
        this.riskName = riskName;
        this.type = type;
    }

    public boolean isRisk() {
        return risk;
    }

    public String getPath() {
        return path;
    }

    /** For an app entry the package name; for a file its path. */
    public String getPackageName() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getRiskName() {
        return riskName;
    }

    public int getType() {
        return type;
    }
}
