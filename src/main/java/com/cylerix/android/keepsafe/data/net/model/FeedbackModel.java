package com.cylerix.android.keepsafe.data.net.model;

import java.util.List;

/** Body of "/feedback/submit": the text, device facts, ticked topics, contact and image URLs. */
public class FeedbackModel {
    public String content;
    public String cpuModel;
    public String screen;
    public String dpi;
    public String ram;
    public List<String> questions;
    public String contact_info;
    public List<String> images;
}
