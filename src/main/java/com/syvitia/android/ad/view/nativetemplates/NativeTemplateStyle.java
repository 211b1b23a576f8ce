package com.syvitia.android.ad.view.nativetemplates;

/** Colours a host app gives a self-served native ad: background and text colours (0 = keep the default). */
public class NativeTemplateStyle {
    public int backgroundColor;
    public int primaryTextColor;
    public int callToActionBackgroundColor;
}
