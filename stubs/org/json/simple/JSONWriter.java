/* Stand-in for a JSONWriter that json-simple 1.1.1 does not have: writes an object's JSON text
 * to a writer through json-simple's own JSONValue. */
package org.json.simple;

import java.io.IOException;
import java.io.Writer;

public class JSONWriter {

	private Writer writer;

	public JSONWriter(Writer writer) {
		this.writer = writer;
	}

	public void writeObject(Object object) throws IOException {
		JSONValue.writeJSONString(object, writer);
	}
}
