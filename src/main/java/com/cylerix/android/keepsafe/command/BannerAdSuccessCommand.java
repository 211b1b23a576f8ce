/*
 * An empty class whose only content is its type; its instances carry no data.
 */
package com.cylerix.android.keepsafe.command;

public class BannerAdSuccessCommand {

    public BannerAdSuccessCommand() {
    }
}
