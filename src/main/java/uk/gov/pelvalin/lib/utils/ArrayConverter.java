/*
 * isHandler selects this converter for any array. appendName writes the innermost element type
 * with one bracket pair per dimension, and appendValues writes the elements inside braces,
 * recursing into nested arrays.
 */
package uk.gov.pelvalin.lib.utils;

import java.lang.reflect.Array;

/**
 * Formats arrays in a similar way to collections: the component type name with
 * its array brackets, then the elements. Nested arrays are expanded, strings are
 * quoted and other objects are converted through ToStringUtils.
 */
class ArrayConverter extends ToStringConverter {

    public ArrayConverter( ToStringConverter parent ) {
        super( parent );
    }

    @Override
    protected boolean isHandler( Object obj ) {
        return obj.getClass().isArray();
    }

    @Override
    protected void appendName( Object obj, StringBuffer buf ) {
        // The loop walks down through nested component types. For an int[][] it adds a second pair
        // of brackets and stops at int, giving the int name followed by [][].
        Class<?> type = obj.getClass().getComponentType();

        String indices = "[]";
        while ( type.isArray() ) {
            indices += "[]";
            type = type.getComponentType();
        }
        buf.append( ToStringUtils.stripPackageName( type ) );
        buf.append( indices );
    }

    @Override
    protected void appendValues( Object obj, StringBuffer buf ) {
        buf.append( '{' );

        int length = Array.getLength( obj );

        for ( int i = 0; i < length; ++i ) {
            Object elementObj = Array.get( obj, i );
            // Nested arrays go through appendValues alone, so inner arrays print braces without
            // their own type name, as in {{1,2},{3}}. An empty array prints {}.
            if ( elementObj == null || !elementObj.getClass().isArray() ) {
                // Primitive elements arrive boxed from Array.get and are appended as they are.
                if ( obj.getClass().getComponentType().isPrimitive() ) {
                    buf.append( elementObj );
                } else if ( elementObj instanceof String ) {
                    buf.append( '"' );
                    buf.append( elementObj );
                    buf.append( '"' );
                } else {
                    ToStringUtils.toString( elementObj, buf );
                }
            } else {
                appendValues( elementObj, buf );
            }
            if ( i < length - 1 ) {
                buf.append( ',' );
            }
        }

        buf.append( '}' );
    }

}
