/*
 * Marks a field filled from the text of the child tag of this name, converted by field type.
 */
package ru.valrilix.xmla;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE, ElementType.FIELD})
public @interface XmlValue {
    String value();
}
