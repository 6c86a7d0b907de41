/*
 * Formats char sequences and collections for ToStringUtils. A CharSequence is written in double
 * quotes and nothing else. A collection gets its class name without the package, then its size and
 * its elements, each element formatted through ToStringUtils.
 */
package uk.gov.pelvalin.lib.utils;

import java.util.Collection;

/**
 * Converter to handle strings and collections.
 */
class KnownObjectConverter extends ToStringConverter {

    protected KnownObjectConverter( ToStringConverter parent ) {
        super( parent );
    }

    @Override
    protected boolean isHandler( Object obj ) {
        return obj instanceof CharSequence ||
                obj instanceof Collection;
    }

    @Override
    protected StringBuffer toString( Object obj, StringBuffer buf ) {
        if ( obj instanceof CharSequence ) {
            buf.append( "\"" + obj.toString() + "\"" );
            return buf;
        }
        // Anything other than a CharSequence takes the inherited path.
        return super.toString( obj, buf );
    }

    @Override
    protected void appendName( Object obj, StringBuffer buf ) {
        buf.append( ToStringUtils.stripPackageName( obj.getClass() ) );
    }

    @Override
    protected void appendValues( Object obj, StringBuffer buf ) {
        if ( obj instanceof Collection ) {
            Collection c = (Collection) obj;
            // Two elements give size:2 {x, y}, and an empty collection gives size:0 {}. The
            // separator is left out after the element whose index equals the size minus one.
            buf.append( "size:" + c.size() + " {" );
            int i = 0;
            for ( Object e : c ) {
                ToStringUtils.toString( e, buf );
                if ( i != c.size() - 1 ) {
                    buf.append( ", " );
                }
                ++i;
            }
            buf.append( "}" );
        }
        super.appendValues( obj, buf );
    }

}
