/*
 * Turns a JSON array response into a list of outside report categories, building each category,
 * its extra fields and each field's option lists in three nested loops. The whole parse sits in
 * one try block. Any missing key, wrong JSON type or malformed text anywhere therefore ends as a
 * single UnexpectedResponseError, and no partial list is ever returned.
 */
package uk.gov.pelvalin.hfa.service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.gov.pelvalin.hfa.vo.OutsideReportCategory;
import uk.gov.pelvalin.hfa.vo.OutsideReportExtraField;
import uk.gov.pelvalin.hfa.vo.OutsideReportOptionList;
import uk.gov.pelvalin.lib.http.Parser;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;

public final class OutsideReportCategoriesParser implements Parser<List<OutsideReportCategory>> {
    @Override
    public List<OutsideReportCategory> parseResponse(String responseString) throws Exception {
        // Convert response to JSON
        try {
            // The response must be a top-level JSON array; an object or plain text fails here and
            // lands in the catch below.
            JSONArray categoriesJSON = new JSONArray(responseString);
            // Create empty list of categories
            List<OutsideReportCategory> reportTypes = new ArrayList<OutsideReportCategory>();
            // Parse JSON into OutsideReportCategory Objects
            for (int i = 0; i < categoriesJSON.length(); i++) {
                JSONObject categoryJSON = categoriesJSON.getJSONObject(i);
                OutsideReportCategory category = new OutsideReportCategory();
                category.setName(categoryJSON.getString("title"));
                category.setAlert(categoryJSON.getString("alertText"));
                // Only the exact string "true" sets the flag; "TRUE", "yes" or any other string
                // leaves it false.
                category.setFiltered(categoryJSON.getString("filtered").equals("true"));
                category.setImageName(categoryJSON.getString("imageName"));
                category.setImagePrefix(categoryJSON.getString("imagePrefix"));
                List<OutsideReportExtraField> extraFields = new ArrayList<OutsideReportExtraField>();
                // Every category must carry an extraFields array, even an empty one; a missing key
                // fails the whole response, not just this category.
                JSONArray extraFieldsJSON = categoryJSON.getJSONArray("extraFields");
                for (int efNum = 0; efNum < extraFieldsJSON.length(); efNum++) {
                    JSONObject efJSON = extraFieldsJSON.getJSONObject(efNum);
                    OutsideReportExtraField extraField = new OutsideReportExtraField();
                    extraField.setName(efJSON.getString("headerName"));
                    extraField.setLabel(efJSON.getString("labelName"));
                    extraField.setMandatory(efJSON.getString("mandatory").equals("true"));
                    extraField.setType(efJSON.getString("type"));

                    List<OutsideReportOptionList> options = new ArrayList<OutsideReportOptionList>();
                    // Options is an array of arrays: each inner array of strings becomes one
                    // OutsideReportOptionList, so [["a","b"],["c"]] gives two lists of sizes 2 and
                    // 1.
                    JSONArray optionsJSON = efJSON.getJSONArray("options");
                    for (int oLNum = 0; oLNum < optionsJSON.length(); oLNum++) {
                        JSONArray optionListJSON = optionsJSON.getJSONArray(oLNum);
                        List<String> optionList = new ArrayList<String>();
                        for (int oNum = 0; oNum < optionListJSON.length(); oNum++) {
                            optionList.add(optionListJSON.getString(oNum));
                        }
                        options.add(new OutsideReportOptionList(optionList));
                    }
                    extraField.setOptions(options);
                    extraFields.add(extraField);
                }
                category.setExtraFields(extraFields);
                reportTypes.add(category);
            }
            return reportTypes;
        } catch (Exception e) {
            throw new UnexpectedResponseError();
        }
    }
}
