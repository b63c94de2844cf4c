/*
 * Marks a field filled from the tag attribute of that name; an empty value uses the field's name.
 */
package ru.valrilix.xmla;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE, ElementType.FIELD})
public @interface XmlAttribute {
    String value() default "";
}
