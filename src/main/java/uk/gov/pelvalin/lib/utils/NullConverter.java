/*
 * Link in the ToStringConverter chain that accepts only null and renders it as the literal text
 * (null).
 */
package uk.gov.pelvalin.lib.utils;

class NullConverter extends ToStringConverter {

	public NullConverter(ToStringConverter successor) {
		super(successor);
	}

	@Override
	protected StringBuffer toString(Object object, StringBuffer sb) {
		sb.append("(null)");
		return sb;
	}

	@Override
	protected boolean isHandler(Object object) {
		return object == null;
	}
}
