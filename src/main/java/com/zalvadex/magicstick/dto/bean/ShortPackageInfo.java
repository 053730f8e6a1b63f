package com.zalvadex.magicstick.dto.bean;

/**
 * A row of the ShortPackageInfo table in mo.db: the package (or shortcut key) and class bound to
 * a gesture slot. invoke_type is the gesture type, 0 unless a caller sets another.
 */
public class ShortPackageInfo {

    private int id;
    private String packageName;
    private String className;
    private int position;
    private int state;
    private int invoke_type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getInvoke_type() {
        return invoke_type;
    }

    public void setInvoke_type(int invoke_type) {
        this.invoke_type = invoke_type;
    }
}
