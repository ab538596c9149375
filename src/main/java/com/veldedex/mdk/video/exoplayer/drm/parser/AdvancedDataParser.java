/*
 * Builds an AdvancedData from a JSON object, copying each of five optional keys into its matching
 * field only when the key is present, so absent keys keep the Java defaults of 0, null or false.
 */
package com.veldedex.mdk.video.exoplayer.drm.parser;

import com.veldedex.mdk.video.exoplayer.drm.valueObject.AdvancedData;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedDataParser {

    public static AdvancedData parse(JSONObject json) throws JSONException {
        AdvancedData data = new AdvancedData();
        // A single try covers every read, so a value that can't be read as the expected type stops
        // parsing there: fields read earlier keep their values and the later ones stay default.
        try {
            if (json.has(AdvancedData.FIELD_MAX_BITRATE))
                data.maxBitrate = json.getInt(AdvancedData.FIELD_MAX_BITRATE);

            if (json.has(AdvancedData.FIELD_LA_URL))
                data.laUrl = json.getString(AdvancedData.FIELD_LA_URL);

            if (json.has(AdvancedData.FIELD_USE_L3))
                data.useL3 = json.getBoolean(AdvancedData.FIELD_USE_L3);

            if (json.has(AdvancedData.FIELD_CUSTOM_DATA))
                data.customData = json.getString(AdvancedData.FIELD_CUSTOM_DATA);

            if (json.has(AdvancedData.FIELD_CUSTOM_DATA_FOR_AUDIO))
                data.customDataForAudio = json.getString(AdvancedData.FIELD_CUSTOM_DATA_FOR_AUDIO);

        } catch (JSONException e) {
            // Nothing to do, the default values are already set
        }

        return data;
    }
}
