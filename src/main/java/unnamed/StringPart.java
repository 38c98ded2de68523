/*
 * Immutable wrapper of one text value for a multipart body.
 */
package unnamed;

/**
 * A text part of a multipart POST; RequestUtil.executeRequest sends it as a StringBody.
 */
final class StringPart {
	final String value;

	StringPart(String value) {
		this.value = value;
	}
}
