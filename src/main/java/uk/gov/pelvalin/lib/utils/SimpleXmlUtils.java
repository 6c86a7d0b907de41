/*
 * Converts objects to and from XML strings with the Simple XML library, building a fresh Persister
 * with an AnnotationStrategy on every call so that converters named by annotations are applied.
 * Any failure is printed and rethrown as an unchecked RuntimeException, so callers never handle a
 * checked exception.
 */
package uk.gov.pelvalin.lib.utils;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;

public class SimpleXmlUtils {
	public static <T> String toXML(T xmlObject) {
		Writer writer = new StringWriter();
		try {
			Strategy strategy = new AnnotationStrategy();
			Serializer serializer = new Persister(strategy);
			serializer.write(xmlObject, writer);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return writer.toString();
	}

	public static <T> T fromXML(Class<T> xmlClass, String xml) {
		try {
			Strategy strategy = new AnnotationStrategy();
			Serializer serializer = new Persister(strategy);
			return serializer.read(xmlClass, new StringReader(xml));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fills the given existing object from the XML instead of creating a new instance from a
	 * class.
	 */
	public static <T> T fromXML(T xmlObject, String xml) {
		try {
			Strategy strategy = new AnnotationStrategy();
			Serializer serializer = new Persister(strategy);
			return serializer.read(xmlObject, new StringReader(xml));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
