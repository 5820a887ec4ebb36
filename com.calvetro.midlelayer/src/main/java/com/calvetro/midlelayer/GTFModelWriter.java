/*
 * Builds the GTF attribute column: each non-basic attribute with a non-null value becomes key
 * "value", written without encoding, as in gene_id "g1". Entries are joined by attSep, except
 * after the entry for the last key in the list.
 */
package com.calvetro.midlelayer;

import java.io.File;
import java.util.List;

public class GTFModelWriter extends AnnotationModelWriter {

	public GTFModelWriter(File saveToFile, IAnnotationModel model) {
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
					attValues += attKey + " \"" + valueObj.toString() + "\"";
					if (i < keys.size() - 1)
						attValues += attSep;
				}
			}
		}
		return attValues;
	}

}
