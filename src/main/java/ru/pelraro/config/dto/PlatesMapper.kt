/*
 * Turns each object of the plates array into a ConfiguredPlate, then attaches the rules that
 * decide its display through setItems. Custom plates also get a CustomPlateInfo read from texts,
 * buttons, close_button, image and avatar. Their button payloads can carry a URL, a known action
 * and an Android intent description. Optional keys use opt reads with defaults, while a required
 * id or an array element of the wrong kind throws JSONException and fails the whole list.
 */
package ru.pelraro.config.dto

import org.json.JSONArray
import org.json.JSONObject
import ru.pelraro.data.cmd.server.parser.AdsStatisticParser
import ru.pelraro.data.entities.AdsStatistic
import ru.pelraro.logic.plates.CustomPlateButtonAction
import ru.pelraro.logic.plates.CustomPlateInfo
import ru.pelraro.logic.plates.LinkTextRule
import ru.pelraro.logic.plates.MarkdownExpressionPlate
import ru.pelraro.logic.plates.PlateType
import ru.pelraro.ui.presentation.ConfiguredPlate
import ru.pelraro.ui.presentation.Plate
import java.util.Locale

/**
 * The plates of the configuration's "plates" list, each with the rules that show it: its type's
 * rules, not dismissed, and its "condition" expression when it has one. A plate of an unknown type
 * is left out.
 */
internal class PlatesMapper {

    /**
     * Keeps array order and skips entries for which mapPlate gives null; an element that is not an
     * object throws.
     */
    fun mapPlates(json: JSONArray): List<Plate> = (0 until json.length()).mapNotNull { mapPlate(json.getJSONObject(it)) }

    private fun mapPlate(json: JSONObject): Plate? {
        // Type names are uppercased with Locale.ENGLISH so matching does not depend on the device
        // locale; for example "custom" matches CUSTOM.
        val type = PlateType.values().firstOrNull { it.name == json.optString("type").uppercase(Locale.ENGLISH) } ?: return null
        // The id is required: a plate without one throws JSONException and fails the whole
        // mapPlates call. The id also keys the link-text rule.
        val key = json.getString("id")
        // Location "popup" puts the plate in the message-list popup, and any other value or none
        // puts it in the header. Label and action are null when absent, while the texts default to
        // an empty string.
        val plate = ConfiguredPlate(key, type,
                if (json.optString("location") == "popup") Plate.Location.MESSAGE_LIST_POPUP else Plate.Location.MESSAGE_LIST_HEADER,
                json.optString("title"), json.optString("subtitle"), json.optString("action_text"),
                json.optString("label", null), json.optString("action", null),
                strings(json.optJSONArray("emails")), json.optBoolean("dismissible"), json.optBoolean("newsletter"),
                if (type == PlateType.CUSTOM) customInfo(json) else null, statistics(json.optJSONArray("statistics")))
        // The rules form one list: the type's own rules, then the link-text rule for this id, then
        // the condition expression when the plate has one.
        plate.setItems(type.ruleProvider.getRules(plate) + LinkTextRule(key)
                + listOfNotNull(json.optString("condition", null)?.let(::MarkdownExpressionPlate)))
        return plate
    }

    private fun customInfo(json: JSONObject) = CustomPlateInfo().apply {
        // Here type is the raw string from the document, not the PlateType matched earlier.
        type = json.optString("type")
        texts = objects(json.optJSONArray("texts")).map { text ->
            CustomPlateInfo.TextInfo().apply {
                // Only "title" gives TITLE; any other or missing type gives CONTENT, and size and
                // alignment default to 0.
                setType(if (text.optString("type") == "title") CustomPlateInfo.TextInfo.Type.TITLE else CustomPlateInfo.TextInfo.Type.CONTENT)
                setText(text.optString("text"))
                textColor = text.optString("color", null)
                size = text.optInt("size")
                alignment = text.optInt("alignment")
            }
        }
        // Buttons with an unknown action are dropped before mapping, and the rest keep the
        // document's order.
        buttons = objects(json.optJSONArray("buttons")).filter { knownAction(it) }.map { button ->
            CustomPlateInfo.StyledButton().apply {
                title = button.optString("title")
                fillColor = button.optString("fill_color", null)
                strokeColor = button.optString("stroke_color", null)
                textColor = button.optString("text_color", null)
                payload = payload(button)
            }
        }
        // A close button exists only when close_button is an object, and the visibility flag
        // follows from that.
        closeButton = json.optJSONObject("close_button")?.let { CustomPlateInfo.Button().apply { payload = payload(it) } }
        isVisibleCloseButton = closeButton != null
        imageUrl = json.optString("image", null)
        rawAvatarEmail = json.optString("avatar", null)
        // Custom info always uses the header location, whatever the plate's own location was.
        location = Plate.Location.MESSAGE_LIST_HEADER
    }

    /** A button whose action this app does not know is left out, as tapping it could do nothing. */
    private fun knownAction(json: JSONObject) = json.optString("action", null) == null || buttonAction(json) != null

    /**
     * Action names are uppercased with Locale.ENGLISH and matched to CustomPlateButtonAction; no
     * action or an unknown one gives null.
     */
    private fun buttonAction(json: JSONObject) = json.optString("action", null)
            ?.let { name -> CustomPlateButtonAction.values().firstOrNull { it.name == name.uppercase(Locale.ENGLISH) } }

    private fun payload(json: JSONObject) = CustomPlateInfo.ButtonPayload().apply {
        url = json.optString("url", null)
        action = buttonAction(json)
        // An intent is described only when the button has an intent object, and each of its fields
        // is null when its key is missing.
        intentInfo = json.optJSONObject("intent")?.let { intent ->
            CustomPlateInfo.ButtonPayload.IntentInfo().apply {
                action = intent.optString("action", null)
                uri = intent.optString("uri", null)
                type = intent.optString("type", null)
                category = intent.optString("category", null)
                componentPackage = intent.optString("package", null)
                componentClassName = intent.optString("class", null)
                // Extras keep every key, read with getString; absent extras give an empty map
                // rather than null.
                extras = intent.optJSONObject("extras")?.let { extras -> extras.keys().asSequence().associateWith { extras.getString(it) } }
                        ?: emptyMap()
            }
        }
    }

    /**
     * Each statistics object is parsed, and entries whose action type is UNKNOWN are dropped.
     */
    private fun statistics(json: JSONArray?): List<AdsStatistic> =
            objects(json).map { AdsStatisticParser().parseStatistic(it) }.filter { it.actionType != AdsStatistic.ActionType.UNKNOWN }

    /**
     * A missing array gives an empty list; an element of the wrong type throws.
     */
    private fun objects(json: JSONArray?) = if (json == null) emptyList() else (0 until json.length()).map { json.getJSONObject(it) }

    private fun strings(json: JSONArray?) = if (json == null) emptyList() else (0 until json.length()).map { json.getString(it) }
}
