/*
 * Builds one AdsStatistic from a JSON object. Both "url" and "type" are required, since getString
 * throws JSONException when either is missing, and the type string is mapped through
 * AdsStatistic.ActionType.from.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AdsStatistic;

public class AdsStatisticParser extends BaseJsonParser {

    @Override
    public Object parseObject(JSONObject json) throws JSONException {
        return parseStatistic(json);
    }

    public AdsStatistic parseStatistic(JSONObject json) throws JSONException {
        AdsStatistic adsStatistic = new AdsStatistic();
        String url = json.getString("url");
        adsStatistic.setActionType(AdsStatistic.ActionType.from(json.getString("type")));
        adsStatistic.setUrl(url);
        return adsStatistic;
    }
}
