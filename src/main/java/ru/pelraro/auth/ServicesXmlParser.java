/*
 * parse walks the XML resource's pull events once and turns the name attribute of each service
 * start tag into an enum constant, keeping document order and duplicates; other tags are skipped.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.annotation.XmlRes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list of mail services from an XML resource: {@code <service name="GOOGLE"/>} elements,
 * each naming one of {@link EmailServiceResources.MailServiceResources}, in order.
 */
public class ServicesXmlParser {

    private final Context context;

    public ServicesXmlParser(Context context) {
        this.context = context;
    }

    public List<EmailServiceResources.MailServiceResources> parse(@XmlRes int xml) {
        List<EmailServiceResources.MailServiceResources> services = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(xml);
        try {
            // Starts from the current event so a tag at the parser's first position is not missed;
            // the loop ends at END_DOCUMENT.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "service".equals(parser.getName())) {
                    // valueOf needs the exact constant name: a lowercase or unknown name throws
                    // IllegalArgumentException and a missing attribute gives null, which throws
                    // NullPointerException; neither is caught here.
                    services.add(EmailServiceResources.MailServiceResources.valueOf(parser.getAttributeValue(null, "name")));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Read or parse failures become an unchecked exception, so callers never get a partial
            // list.
            throw new IllegalStateException("Cannot read the mail services", e);
        } finally {
            // Closed also when parsing throws.
            parser.close();
        }
        return services;
    }
}
