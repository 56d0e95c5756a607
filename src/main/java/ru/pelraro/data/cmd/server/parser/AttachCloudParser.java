/*
 * Turns a cloud attachment JSON object into an AttachCloud tied to one message. A default
 * AttachCloudFactory builds the object, which is then linked to the message content given at
 * construction and assigned a prefetch path. isValid accepts only objects whose "type" is "cloud";
 * a missing type counts as "attach" and is rejected.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachPrefetchPaths;
import ru.pelraro.utils.JsonMerger;

public class AttachCloudParser extends BaseJsonParser {

    private final Context context;
    private final MailMessageContent messageContent;
    private final AttachCloudFactory<AttachCloud> cloudFactory;

    @Override
    public Object parseObject(JSONObject json) throws JSONException {
        return parseCloud(json);
    }

    public AttachCloudParser(Context context, @NonNull MailMessageContent messageContent) {
        this.context = context;
        this.messageContent = messageContent;
        cloudFactory = new AttachCloudFactory.DefaultAttachCloudFactory();
    }

    public AttachCloud parseCloud(JSONObject json) throws JSONException {
        AttachCloud cloud = cloudFactory.create(json);
        cloud.setMessageContent(messageContent);
        // Computed after the cloud is created and linked, because the cloud object itself is
        // passed in together with the context and message.
        String prefetchPath = AttachPrefetchPaths.getPrefetchPath(context, messageContent, cloud);
        cloud.setPrefetchPath(prefetchPath);
        return cloud;
    }

    @Override
    protected boolean isValid(JSONObject json) {
        return JsonMerger.optString(json, "type", "attach").equals("cloud");
    }
}
