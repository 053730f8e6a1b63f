/*
 * Parses object-valued response data into an ActivateSerialDTO after the base object hook runs,
 * and exposes the DTO through a getter and setter.
 */
package com.zalvadex.magicstick.dto.result;

import com.zalvadex.magicstick.dto.ActivateSerialDTO;

import org.json.JSONObject;

public class ActivateSerialResult extends BaseResult {
    private ActivateSerialDTO activateSerialDTO;

    @Override // com.zalvadex.magicstick.dto.result.BaseResult
    protected void fullModel(JSONObject json) {
        super.fullModel(json);
        try {
            // Each call builds a new DTO, replacing any earlier one; if parsing fails, the error
            // is only printed and the new DTO is kept as is.
            this.activateSerialDTO = new ActivateSerialDTO();
            this.activateSerialDTO.ObjectToModel(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ActivateSerialDTO getActivateSerialDTO() {
        return this.activateSerialDTO;
    }

    public void setActivateSerialDTO(ActivateSerialDTO activateSerialDTO) {
        this.activateSerialDTO = activateSerialDTO;
    }
}
