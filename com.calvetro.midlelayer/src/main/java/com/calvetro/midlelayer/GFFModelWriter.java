/*
 * Builds the GFF attribute column for a feature: each attribute whose key is outside gffBasics and
 * whose value is non-null becomes key=value. Each value is URL-encoded through encode.
 */
package com.calvetro.midlelayer;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class GFFModelWriter extends AnnotationModelWriter {
	public GFFModelWriter(File saveToFile, IAnnotationModel model) {
		super(saveToFile, model);
	}

	@Override
	protected String getAttStr(IAnnotatedFeature feature) {
		List<String> keys = feature.getAttributeKeys();
		String attValues = "";
		for (int i = 0; i < keys.size(); i++) {
			String attKey = keys.get(i);
			if (!gffBasics.contains(attKey)) {
				Object valueObj = feature.getAttribute(attKey);
				if (valueObj != null) {
					// A collection becomes one comma-joined value. encode turns commas inside
					// items into %2C, so a bare comma only separates items; for example, items [a
					// b, c] give a%20b,c.
					if (valueObj instanceof Collection) {
						String listValue = "";
						for (Object listObj : (Collection) valueObj) {
							listValue += "," + encode(listObj.toString());
						}
						if (!listValue.isEmpty())
							listValue = listValue.substring(1);
						attValues += attKey + "=" + listValue;
					} else {
						attValues += attKey + "=" + encode(valueObj.toString());
					}

					// A separator follows an entry unless that entry came from the last key in the
					// list.
					if (i < keys.size() - 1)
						attValues += attSep;
				}
			}
		}
		return attValues;
	}
}
