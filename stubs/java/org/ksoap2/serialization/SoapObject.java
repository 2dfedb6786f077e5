/*
 * Stand-in for ksoap2-android's SoapObject: a method call in its namespace with its properties in
 * the order they were added.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;

public class SoapObject {
    final String namespace;
    final String name;
    final LinkedHashMap<String, Object> properties = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    private static String escape(Object v) {
        return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The body of the request: the method element in its namespace, one child a property. */
    public String toXml() {
        StringBuilder sb = new StringBuilder("<" + name + " xmlns=\"" + namespace + "\">");
        for (String key : properties.keySet()) {
            Object v = properties.get(key);
            sb.append('<').append(key).append('>').append(v == null ? "" : escape(v)).append("</").append(key).append('>');
        }
        return sb.append("</").append(name).append('>').toString();
    }
}
