/*
 * Streams objects out of XML with a pull parser. Tag paths registered through add map to classes,
 * and whenever the current path matches one, a new instance is filled from that tag's attributes
 * and children and emitted. The parse loop keeps mCurrentPath in step with start and end tags.
 * parseTag walks one element recursively, using a ParserContext per object that indexes the
 * object's annotated fields by tag or attribute name. A non-zero result on a response tag, or any
 * exception, ends the stream with onError instead of onCompleted.
 */
package ru.valrilix.xmla;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.valrilix.utils.Utils;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class XmlParser {
    /**
     * Static, so registrations apply to every parser. Lookups use PathElement suffix equality:
     * with "list.item" registered, a current path "response.list.item" finds that class.
     */
    private static HashMap<PathElement, Class<?>> sMap = new HashMap<>();
    private XmlPullParser mParser;
    private PathElement mCurrentPath;

    /**
     * Errors are only logged and mParser stays null; subscribing to parse then fails inside its
     * try block and reaches onError.
     */
    public XmlParser(InputStream xmlInputStream) {
        try {
            mParser = XmlPullParserFactory.newInstance().newPullParser();
            mParser.setInput(xmlInputStream, "UTF-8");
        } catch (Exception e) {
            Utils.log(e);
        }
    }

    /**
     * Nothing is read until subscription, and the reading runs on the io scheduler. The pull
     * parser and the current path are instance state consumed by that run.
     */
    public Observable<Object> parse() {
        return Observable.create(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    while (mParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                        // parseTag leaves the parser on the matched element's END_TAG, so this
                        // branch pops the name pushed for it; end tags whose name is not the last
                        // segment just fall through to next().
                        if (mParser.getEventType() == XmlPullParser.END_TAG && mCurrentPath.lastIs(mParser.getName())) {
                            mCurrentPath.removeLast();
                            mParser.next();
                        } else
                        if (mParser.getEventType() == XmlPullParser.START_TAG) {
                            if (mCurrentPath == null) {
                                mCurrentPath = new PathElement();
                            }
                            mCurrentPath.append(mParser.getName());
                            if ("response".equals(mParser.getName())) {
                                // A missing result attribute makes parseInt throw, and the catch
                                // below turns that into onError.
                                int code = Integer.parseInt(mParser.getAttributeValue(null, "result"));
                                if (code != 0) {
                                    // Returns without onCompleted, so an error is the stream's
                                    // only terminal event.
                                    subscriber.onError(new ResultException(code));
                                    return;
                                }
                            }
                            Class<?> aClass = sMap.get(mCurrentPath);
                            if (aClass != null) {
                                // Class.newInstance needs an accessible no-argument constructor,
                                // while nested list and object types go through
                                // getDeclaredConstructor with setAccessible.
                                Object object = aClass.newInstance();

                                parseTag(object);
                                subscriber.onNext(object);
                            } else {
                                mParser.next();
                            }
                        } else {
                            mParser.next();
                        }
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    Utils.log(e);
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Must be called with the parser on the element's START_TAG, because attributes are read there
     * first.
     */
    private void parseTag(Object object) throws Exception {
        ParserContext context = new ParserContext(object);
        context.fillAttributes(mParser);

        // if only attributes - skip tag
        if (context.isOnlyAttributes()) {
            mParser.next();
            return;
        }

        String currentName = mParser.getName();
        // Stops on the first END_TAG with this element's name and does not consume it; callers
        // advance past it.
        while (mParser.getEventType() != XmlPullParser.END_TAG || !currentName.equals(mParser.getName())) {
            if (mParser.getEventType() == XmlPullParser.START_TAG) {
                if (!context.checkValueAndSet(mParser)) {
                    Object listItem = context.checkListAndGetRow(mParser, object);
                    if (listItem != null) {
                        parseTag(listItem);
                        // The recursive call ends on the child's END_TAG, so this next() moves
                        // past it before the loop checks again.
                        mParser.next();
                        continue;
                    }

                    Object customObject = context.checkObjectAndGetInstance(mParser, object);
                    if (customObject != null) {
                        parseTag(customObject);
                        mParser.next();
                        continue;
                    }

                }
            }
            mParser.next();
        }
    }

    /**
     * Carries the non-zero result code, also used as the exception message.
     */
    public static class ResultException extends IOException {
        private final int mCode;

        public ResultException(int code) {
            super(String.valueOf(code));
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

    /**
     * Built once per object being filled. It maps tag and attribute names to that object's
     * annotated fields; a field carrying several annotations appears in each map. If two fields
     * share a key, the one kept depends on field iteration order.
     */
    private static class ParserContext {
        HashMap<String, Field> fieldsAttrs = new HashMap<>();
        HashMap<String, Field> fieldsValues = new HashMap<>();
        HashMap<String, Field> fieldsLists = new HashMap<>();
        HashMap<String, Field> fieldsObjects = new HashMap<>();

        private Object mObject;

        private ParserContext(Object object) throws Exception {
            this.mObject = object;
            Field[] declaredFields = ReflectionUtils.getDeclaredFieldsWithSuperclass(mObject.getClass());
            for (Field field : declaredFields) {
                XmlAttribute xmlAttribute = field.getAnnotation(XmlAttribute.class);
                if (xmlAttribute != null) {
                    String attributeKey;
                    if (xmlAttribute.value().length() == 0) {
                        attributeKey = field.getName();
                    } else {
                        attributeKey = xmlAttribute.value();
                    }
                    fieldsAttrs.put(attributeKey, field);
                }

                XmlValue xmlValue = field.getAnnotation(XmlValue.class);
                if (xmlValue != null) {
                    String xmlValueKey = xmlValue.value();
                    fieldsValues.put(xmlValueKey, field);
                }

                XmlObject xmlObjectAnnotation = field.getAnnotation(XmlObject.class);
                if (xmlObjectAnnotation != null) {
                    String xmlObjectKey = xmlObjectAnnotation.value();
                    fieldsObjects.put(xmlObjectKey, field);
                }

                XmlList xmlListAnnotation = field.getAnnotation(XmlList.class);
                if (xmlListAnnotation != null) {
                    String xmlListKey = xmlListAnnotation.value();
                    fieldsLists.put(xmlListKey, field);
                    // Only fields declared exactly as ArrayList get a fresh list here, and
                    // checkListAndGetRow relies on the field already holding an ArrayList.
                    if (field.getType() == ArrayList.class) {
                        field.setAccessible(true);
                        field.set(object, new ArrayList<>());
                    }
                }
            }
        }

        private void fillAttributes(XmlPullParser parser) throws ResultException {
            int attributeCount = parser.getAttributeCount();
            for (int i = 0; i < attributeCount; i++) {
                String attrName = parser.getAttributeName(i);

                // Throws only when result is non-zero and result-description is non-empty:
                // result="5" with a description gives ResultException(5), while result="5" alone
                // is treated as an ordinary attribute.
                if ("result".equals(attrName) && !"0".equals(parser.getAttributeValue(i)) && !TextUtils.isEmpty(parser.getAttributeValue(null, "result-description"))) {
                    throw new ResultException(Integer.parseInt(parser.getAttributeValue(i)));
                }

                Field attr = fieldsAttrs.get(attrName);
                if (attr != null) {
                    ReflectionUtils.setFieldValue(mObject, attr, parser.getAttributeValue(i));
                }
            }
        }

        private boolean checkValueAndSet(XmlPullParser parser) throws Exception {
            Field field = fieldsValues.get(parser.getName());
            // Consumes one event whenever a value field matches, so with an empty tag the parser
            // has already moved to its END_TAG when false is returned.
            boolean needNext = field != null && parser.next() == XmlPullParser.TEXT;
            if (needNext) {
                ReflectionUtils.setFieldValue(mObject, field, parser.getText());
            }
            return needNext;
        }

        private Object checkListAndGetRow(XmlPullParser parser, Object parsedObject) throws Exception {
            Object instance = null;
            Field field = fieldsLists.get(parser.getName());
            if (field != null) {
                // The field must be declared with a concrete class argument, as in
                // ArrayList<Item>; the row is then a new Item built through its possibly private
                // no-argument constructor.
                ParameterizedType aType = (ParameterizedType) field.getGenericType();
                Type[] fieldArgTypes = aType.getActualTypeArguments();
                Type type = fieldArgTypes[0];
                Constructor<?> constructor = ((Class) type).getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
                ((ArrayList) (field.get(parsedObject))).add(instance);
            }
            return instance;
        }

        private Object checkObjectAndGetInstance(XmlPullParser parser, Object parsedObject) throws Exception {
            Object instance = null;
            Field field = fieldsObjects.get(parser.getName());
            if (field != null) {
                Constructor<?> constructor = field.getType().getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
                field.setAccessible(true);
                field.set(parsedObject, instance);
            }
            return instance;
        }

        private boolean isOnlyAttributes() {
            return fieldsLists.isEmpty() && fieldsObjects.isEmpty() && fieldsValues.isEmpty();
        }

    }

    /**
     * Keys compare by shared suffix, so registering "a.b" after "b" replaces the class stored
     * under "b".
     */
    public static void add(String tagPath, Class<?> aClass) {
        sMap.put(PathElement.fromString(tagPath), aClass);
    }
}
