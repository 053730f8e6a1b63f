/*
 * Reads one template from JSON: id, click_type, two resolution values and pointnum PointDTO
 * entries from the point object. After the points are read, upperpoint_num is chosen from the
 * third point's first dot.
 */
package com.zalvadex.magicstick.dto;

import android.os.Parcel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TemplateDTO extends BaseDTO implements Serializable {
    public int click_type;
    public String id;
    public int resolution_length;
    public int resolution_width;
    public List<PointDTO> pointDTOs;

    /**
     * Number of points read; the list always ends with exactly this many entries.
     */
    public int pointnum = 7;
    public int upperpoint_num = 2;

    @Override
    public void ObjectToModel(JSONObject json) {
        super.ObjectToModel(json);
        pointDTOs = new ArrayList<PointDTO>();
        id = json.optString("id", "");
        click_type = json.optInt("click_type");
        resolution_length = json.optInt("resolution_length");
        resolution_width = json.optInt("resolution_width");
        JSONObject js = json.optJSONObject("point");
        for (int i = 0; i < pointnum; i++) {
            PointDTO dot = new PointDTO();
            try {
                // Keys are one-based strings: i = 0 reads "1" and i = 6 reads "7"; a missing key
                // yields a PointDTO whose dots are all zero.
                dot.ObjectToModel(js.optJSONObject(i + 1 + ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            pointDTOs.add(dot);
        }
        // Index 2 holds key "3"; a zero width, including a missing entry, gives 2, and any other
        // width gives 4.
        if (pointDTOs.get(2).dotA.w == 0) {
            upperpoint_num = 2;
        } else {
            upperpoint_num = 4;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
