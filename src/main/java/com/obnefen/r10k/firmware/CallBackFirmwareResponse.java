/*
 * Callback pair: success delivers a GetRecipeResponse, failure carries no data.
 */
package com.obnefen.r10k.firmware;

import com.obnefen.r10k.firmware.response.GetRecipeResponse;

public interface CallBackFirmwareResponse {
      void onSuccess(GetRecipeResponse getRecipeResponse);
      void onFailure();
}
