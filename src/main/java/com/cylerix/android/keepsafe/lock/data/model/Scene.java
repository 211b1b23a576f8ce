package com.cylerix.android.keepsafe.lock.data.model;

/**
 * A lock scene (table SCENE): uid 1 is the default scene, 2 the visitor scene. name holds the text of a
 * string resource id; type is 0 for the default scene and 1 for the visitor scene.
 */
public class Scene {

    private Long id;
    private int uid;
    private String name;
    private int type;

    public Scene() {
    }

    public Scene(int uid, String name, Long id, int type) {
        this.uid = uid;
        this.name = name;
        this.id = id;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
