/*
 * Lets callers choose how a cloud attachment's JSON becomes an object. The default builds an
 * AttachCloud, handing JsonMerger null and 0 as the fallbacks for absent fields.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.utils.JsonMerger;

/** Makes a cloud attachment of its JSON. */
public interface AttachCloudFactory<T> {

    T create(JSONObject json) throws JSONException;

    /** Reads {"id", "name", "content_type", "size", "href": {"download"}}. */
    class DefaultAttachCloudFactory implements AttachCloudFactory<AttachCloud> {
        @Override
        public AttachCloud create(JSONObject json) throws JSONException {
            AttachCloud cloud = new AttachCloud();
            cloud.setFileId(JsonMerger.optString(json, "id", null));
            cloud.setName(JsonMerger.optString(json, "name", null));
            cloud.setContentType(JsonMerger.optString(json, "content_type", null));
            cloud.setSize(JsonMerger.optLong(json, "size", 0L));
            // The "href" object is required, so getJSONObject throws without it; its "download"
            // key is read through the fallback.
            cloud.setDownloadLink(JsonMerger.optString(json.getJSONObject("href"), "download", null));
            return cloud;
        }
    }
}
