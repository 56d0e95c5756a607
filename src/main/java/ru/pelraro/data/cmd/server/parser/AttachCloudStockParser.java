/*
 * Builds an AttachCloudStock from a JSON attachment object and binds it to the message content
 * given at construction. Descriptive fields are optional, the download link comes from a nested
 * "href" object, and a prefetch path is derived last from the context, message and finished
 * object. isValid accepts only a "type" of "cloud_stock".
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachPrefetchPaths;
import ru.pelraro.utils.JsonMerger;

public class AttachCloudStockParser extends BaseJsonParser {

    private final Context context;
    private final MailMessageContent messageContent;

    @Override
    public Object parseObject(JSONObject json) throws JSONException {
        return parseStock(json);
    }

    public AttachCloudStockParser(Context context, MailMessageContent messageContent) {
        this.context = context;
        this.messageContent = messageContent;
    }

    public AttachCloudStock parseStock(JSONObject json) throws JSONException {
        AttachCloudStock attachCloudStock = new AttachCloudStock();
        String id = JsonMerger.optString(json, "id", null);
        attachCloudStock.setFileId(id);
        String name = JsonMerger.optString(json, "name", null);
        attachCloudStock.setName(name);
        String contentType = JsonMerger.optString(json, "content_type", null);
        attachCloudStock.setContentType(contentType);
        // A missing size becomes 0, while missing id, name and content_type become null.
        long size = JsonMerger.optLong(json, "size", 0L);
        attachCloudStock.setSize(size);
        // "href" is required: getJSONObject throws JSONException when it is absent or not an
        // object, which aborts the whole parse even though the fields above are optional.
        JSONObject hrefJson = json.getJSONObject("href");
        String downloadLink = JsonMerger.optString(hrefJson, "download", null);
        attachCloudStock.setDownloadLink(downloadLink);

        attachCloudStock.setMessageContent(messageContent);
        // Runs after every field and the message link are set, because the finished object is
        // passed to getPrefetchPath.
        String prefetchPath = AttachPrefetchPaths.getPrefetchPath(context, messageContent, attachCloudStock);
        attachCloudStock.setPrefetchPath(prefetchPath);

        return attachCloudStock;
    }

    @Override
    protected boolean isValid(JSONObject json) {
        // A missing "type" is read as "attach" and so rejected.
        return JsonMerger.optString(json, "type", "attach").equals("cloud_stock");
    }

}
