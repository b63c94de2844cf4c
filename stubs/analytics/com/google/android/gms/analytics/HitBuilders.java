/*
 * Local stand-in for the analytics library (com.google.android.gms.analytics), which is not
 * served here. The builders only collect their fields into the map that Tracker.send logs.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> mHit = new HashMap<String, String>();

        public EventBuilder() {
            // The keys here are plain names such as "type" and "category"; the public library
            // builds hits with protocol parameter keys such as "&t" and "&ec", so code that reads
            // these maps sees different keys.
            mHit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mHit.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class ExceptionBuilder {
        private final Map<String, String> mHit = new HashMap<String, String>();

        public ExceptionBuilder() {
            mHit.put("type", "exception");
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            mHit.put("fatal", String.valueOf(fatal));
            return this;
        }

        public ExceptionBuilder setDescription(String description) {
            mHit.put("description", description);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }
}
