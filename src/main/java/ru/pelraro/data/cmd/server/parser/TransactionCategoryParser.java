/*
 * Maps transaction category names to MailItemTransactionCategory constants through a lookup keyed
 * by each constant's toString, built once in the constructor. Single objects use the raw
 * "transaction_category" string, while arrays lowercase each name first and skip unknown ones.
 */
package ru.pelraro.data.cmd.server.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailItemTransactionCategory;

public class TransactionCategoryParser extends BaseJsonParser {

    private final Map<String, MailItemTransactionCategory> categoriesByName = new HashMap<>();

    @Override
    public Object parseObject(JSONObject json) throws JSONException {
        return parseCategory(json);
    }

    public TransactionCategoryParser() {
        fillCategories();
    }

    private void fillCategories() {
        for (MailItemTransactionCategory category : MailItemTransactionCategory.values()) {
            // If two constants shared a toString value, the later one in values() order would
            // overwrite the earlier one.
            categoriesByName.put(category.toString(), category);
        }
    }

    public MailItemTransactionCategory parseCategory(JSONObject json) throws JSONException {
        if (json.has("transaction_category")) {
            String categoryName = json.getString("transaction_category");
            // An unknown name returns null here, not NO_CATEGORIES; only an absent key gives
            // NO_CATEGORIES.
            return categoriesByName.get(categoryName);
        }
        return MailItemTransactionCategory.NO_CATEGORIES;
    }

    @Override
    public List<MailItemTransactionCategory> parseArray(JSONArray json) throws JSONException {
        List<MailItemTransactionCategory> transactionCategories = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            // Names are lowercased with Locale.US before lookup, so "Finance" and "finance" hit
            // the same key. Unmatched names are skipped, duplicates are kept, and a non-string
            // element is converted by getString.
            String categoryName = json.getString(i).toLowerCase(Locale.US);
            MailItemTransactionCategory category = categoriesByName.get(categoryName);
            if (category != null) {
                transactionCategories.add(category);
            }
        }
        return transactionCategories;
    }
}
