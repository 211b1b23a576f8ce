package com.skyunion.android.base.common;

import android.os.Environment;

/** Sizes and paths shared by the cleaning and app-lock screens. */
public class Constants {
    /** Edge in pixels of the app icons drawn in the lists. */
    public static final int ICON_SIZE = 144;
    /** Edge in pixels of the large app icon on the app detail page. */
    public static final int APP_ICON_SIZE = 192;
    /** Root of the shared storage that the junk scan walks. */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** Root that the scan for residual folders of uninstalled apps starts from. */
    public static final String RESIDUAL_CONFIG = ROOT_PATH;
    /** Mean brightness (0..255) under which a photo counts as too dark. */
    public static final int DIM_IMAGE_THRESHOLD = 40;

    private Constants() {
    }
}
