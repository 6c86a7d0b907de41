/*
 * Stand-in for Google Analytics' hit builders: each builds the hit as a map of named values.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> values = new HashMap<>();

        @SuppressWarnings("unchecked")
        protected T set(String name, String value) {
            values.put(name, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            // Keys here are plain names, whereas the library's builders use measurement-protocol
            // keys such as &cd1.
            return set("dimension" + index, dimension);
        }

        public Map<String, String> build() {
            return new HashMap<>(values);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("type", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("type", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("category", category);
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setLabel(String label) {
            return set("label", label);
        }

        public EventBuilder setValue(long value) {
            return set("value", Long.toString(value));
        }
    }
}
