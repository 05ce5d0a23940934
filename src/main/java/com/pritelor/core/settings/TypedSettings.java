/*
 * Contract for loading one setting of type T from either the app resources or the database. Each
 * call returns a Result that records the key, which source answered and whether a real value was
 * found. Callers pick the source by the method they call and check isFound() before trusting the
 * value.
 */
package com.pritelor.core.settings;

/**
 * One typed setting lookup per source. Each returns defaultV with found=false when that source has
 * no usable value.
 */
public interface TypedSettings<T> {

    Result<T> loadFromResources(String key, T defaultV);

    Result<T> loadFromDatabase(String key, T defaultV);

    /**
     * source is "resource" or "database" in the loaders shown. When isFound() is false, result is
     * the caller's default.
     */
    class Result<T> {
        private final String key;
        private final String source;
        private final T result;
        /**
         * Kept separate from result because a stored value may equal the default, and only this
         * flag tells a real hit from the fallback.
         */
        private final boolean foundResult;

        public Result(String key, String source, T result, boolean foundResult) {
            this.key = key;
            this.source = source;
            this.result = result;
            this.foundResult = foundResult;
        }

        public String getKey() {
            return key;
        }

        public String getSource() {
            return source;
        }

        public T getResult() {
            return result;
        }

        public boolean isFound() {
            return foundResult;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "key='" + key + '\'' +
                    ", source='" + source + '\'' +
                    ", result=" + result +
                    ", foundResult=" + foundResult +
                    '}';
        }
    }

}
