// Stand-in for the host runtime's type, written from this project's calls: loads a message
// bundle's fields from the properties resource beside it.
package com.tibco.ep.dtm.logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public abstract class MessageBundle {
    /**
     * Sets each public static String field of the class from ClassName.properties beside it.
     */
    protected static void initializeMessages(Class<?> bundleClass) {
        String resource = bundleClass.getSimpleName() + ".properties";
        Properties messages = new Properties();
        try (InputStream in = bundleClass.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("Missing message resource " + resource);
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                messages.load(reader);
            }
            for (Field field : bundleClass.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    String message = messages.getProperty(field.getName());
                    if (message == null) {
                        throw new IllegalStateException("No message for " + field.getName() + " in " + resource);
                    }
                    field.set(null, message);
                }
            }
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot load " + resource, e);
        }
    }
}
