/*
 * Implements the chain's dispatch: handle asks isHandler and either forwards to the successor or
 * renders the object itself, by default as (name=values), with subclasses filling in the name,
 * separator and values hooks.
 */
package uk.gov.pelvalin.lib.utils;

/**
 * Chain of converters: each converter renders the objects it handles and passes all others on
 * to its successor.
 */
abstract class ToStringConverter {

    private final ToStringConverter successor;

    protected ToStringConverter(ToStringConverter successor) {
        this.successor = successor;
    }

	protected final StringBuffer handle(Object object, StringBuffer sb) {
        if (!isHandler(object)) {
            // The last link has no successor to forward to, so its isHandler must accept whatever
            // reaches it.
            return successor.handle(object, sb);
        }
        return toString(object, sb);
    }

    protected StringBuffer toString(Object object, StringBuffer sb) {
        sb.append('(');
        appendName(object, sb);
        sb.append(getSeparator());
        appendValues(object, sb);
        sb.append(')');
        return sb;
    }

    protected void appendName(Object object, StringBuffer sb) {
    }

    protected void appendValues(Object object, StringBuffer sb) {
    }

    protected char getSeparator() {
        return '=';
    }

    protected abstract boolean isHandler(Object object);
}
