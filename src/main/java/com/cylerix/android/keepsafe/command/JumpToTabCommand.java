/*
 * Carries one tab index; the constructor's argument always replaces the field's initial 1.
 */
package com.cylerix.android.keepsafe.command;

public class JumpToTabCommand {

    private int tabIndex = 1;

    public JumpToTabCommand(int ind) {
        tabIndex = ind;
    }

    /**
     * 获取要跳转到的具体的tab
     */
    public int getTabIndex() {
        return tabIndex;
    }
}
