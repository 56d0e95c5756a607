/*
 * A static helper that flattens a correspondents array into one address line.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the server's correspondents ([{"name": .., "email": ..}]) as a list of addresses. */
public final class CorrespondentsParser {

    private CorrespondentsParser() {
    }

    /** "Name <email>" for each, joined with ", "; a correspondent without a name gives the bare email. */
    public static String parseAddresses(JSONArray json) throws JSONException {
        StringBuilder addresses = new StringBuilder();
        for (int i = 0; i < json.length(); i++) {
            JSONObject correspondent = json.getJSONObject(i);
            // optString gives "" for a missing name, and the entry then falls back to the bare
            // email. [{"name": "Ann", "email": "e1"}, {"email": "e2"}] gives "Ann <e1>, e2".
            String name = correspondent.optString("name");
            // The email is required, so one missing email fails the whole list.
            String email = correspondent.getString("email");
            if (addresses.length() > 0) {
                addresses.append(", ");
            }
            addresses.append(name.isEmpty() ? email : name + " <" + email + ">");
        }
        return addresses.toString();
    }
}
