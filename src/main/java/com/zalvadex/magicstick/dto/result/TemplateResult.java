/*
 * Parses object-valued response data into a TemplateDTO after running the base object hook.
 */
package com.zalvadex.magicstick.dto.result;

import com.zalvadex.magicstick.dto.TemplateDTO;

import org.json.JSONObject;

public class TemplateResult extends BaseResult {
    private TemplateDTO templateDTO;

    @Override // com.zalvadex.magicstick.dto.result.BaseResult
    protected void fullModel(JSONObject json) {
        super.fullModel(json);
        try {
            // Each call builds a new DTO; if parsing fails, the error is only printed.
            this.templateDTO = new TemplateDTO();
            this.templateDTO.ObjectToModel(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
