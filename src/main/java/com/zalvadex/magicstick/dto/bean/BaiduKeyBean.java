/*
 * Bean with private fields p, q and s exposed through getters and setters; getS returns the stored
 * list itself, not a copy, and nothing is checked.
 */
package com.zalvadex.magicstick.dto.bean;

import java.util.List;

public class BaiduKeyBean {

    private boolean p;
    private String q;
    private List<String> s;

    public String getQ() {
        return q;
    }

    public List<String> getS() {
        return s;
    }

    public boolean isP() {
        return p;
    }

    public void setP(boolean p) {
        this.p = p;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public void setS(List<String> s) {
        this.s = s;
    }
}
