package com.zalvadex.magicstick.dto.result;

import com.zalvadex.magicstick.dto.RecommendDTO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The /api/recappgroup reply: "data" is an array of recommended apps, each read by
 * RecommendDTO.ObjectToModel. The list stays null when "data" is not an array.
 */
public class RecommendResult extends BaseResult {
    private List<RecommendDTO> recommendDTOs;

    @Override // com.zalvadex.magicstick.dto.result.BaseResult
    protected void fullModel(JSONArray array) {
        super.fullModel(array);
        try {
            this.recommendDTOs = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    RecommendDTO dto = new RecommendDTO();
                    dto.ObjectToModel(json);
                    this.recommendDTOs.add(dto);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<RecommendDTO> getRecommendDTOs() {
        return this.recommendDTOs;
    }

}
