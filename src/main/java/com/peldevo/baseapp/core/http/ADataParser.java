/*
 * Abstract parser base: subclasses turn raw response text into a list, and the type records JSON
 * or XML.
 */
package com.peldevo.baseapp.core.http;

import java.util.List;

public abstract class ADataParser {
	public enum PARSER_TYPE {
		JSON, XML
	}

	protected PARSER_TYPE parserType = null;

	public ADataParser(PARSER_TYPE type) {
		parserType = type;
	}

	public abstract List<?> parseDataFromRawType(String rawTypeData);
}
