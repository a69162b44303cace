/*
 * Holds one list entry's name and description, read through getStringField, so missing fields are
 * null and <br> tags become newlines.
 */
package app.request;

import app.api.strings.EncodedStrings;

import org.json.JSONObject;

public class ResultItem {

	private String name;
	private String description;

	public ResultItem(ItemListRequest request, JSONObject jsonObject) {
		name = request.getStringField(jsonObject, EncodedStrings.nameKey);
		description = request.getStringField(jsonObject, EncodedStrings.descriptionKey);
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	} 

}
