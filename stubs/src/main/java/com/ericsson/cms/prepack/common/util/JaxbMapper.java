/*
 * Stand-in for the prepack library's JAXB helper. toXml needs an @XmlRootElement class; fromXml
 * unmarshals into the given class whatever the root element is named.
 */
package com.ericsson.cms.prepack.common.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

public class JaxbMapper {
    private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

    private JaxbMapper() {
    }

    public static String toXml(Object object) throws JAXBException {
        StringWriter writer = new StringWriter();
        context(object.getClass()).createMarshaller().marshal(object, writer);
        return writer.toString();
    }

    public static <T> T fromXml(String xml, Class<T> type) throws JAXBException {
        return context(type).createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), type).getValue();
    }

    private static JAXBContext context(Class<?> type) throws JAXBException {
        JAXBContext context = CONTEXTS.get(type);
        if (context == null) {
            context = JAXBContext.newInstance(type);
            CONTEXTS.put(type, context);
        }
        return context;
    }
}
