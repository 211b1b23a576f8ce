// Stand-in for SoulPermission (com.qw.soul.permission), which no registry here serves: runtime permission
// checks and requests over the platform permission API.
package com.qw.soul.permission.bean;

/** Several permission names asked for together. */
public class Permissions {
    private final String[] names;

    private Permissions(String[] names) {
        this.names = names.clone();
    }

    public static Permissions build(String... names) {
        return new Permissions(names);
    }

    public String[] getPermissionsString() {
        return names.clone();
    }
}
