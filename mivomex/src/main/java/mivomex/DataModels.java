/*
 * Holds the row data for two JavaFX tables: Items holds an item and a number, and
 * SearchFileExtensions holds a search file and a matlabVariable. Each class wraps its two strings
 * in SimpleStringProperty objects. Plain getters and setters read and write those properties. The
 * property accessors hand out the same objects, so anything bound to them sees values changed
 * through the setters.
 */
package mivomex;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * DataModels for output tables.
 *
 */
public class DataModels {

    /**
     * Data model for output table.
     *
     */
    @SuppressWarnings("ClassWithoutLogger")
    public static class Items {

        /**
         * Final, so each row keeps one property object for its whole life; setters change its
         * value rather than replacing it.
         */
        private final StringProperty item;
        private final StringProperty number;

        public Items() {
            // Delegates with nulls, giving a row whose getters return null until the setters are
            // called.
            this(null, null);
        }

        public Items(String item, String number) {
            this.item = new SimpleStringProperty(item);
            this.number = new SimpleStringProperty(number);
        }

        public String getItem() {
            return item.get();
        }

        public void setItem(String item) {
            this.item.set(item);
        }

        public String getNumber() {
            return number.get();
        }

        public void setNumber(String number) {
            this.number.set(number);
        }

        /**
         * Returns the live property itself, not a copy of its value, so a binding follows later
         * setItem calls.
         */
        public StringProperty ItemProperty() {
            return item;
        }

        public StringProperty numberProperty() {
            return number;
        }
    }

    /**
     * Data model for search file table.
     *
     */
    @SuppressWarnings("ClassWithoutLogger")
    public static class SearchFileExtensions {

        private final StringProperty searchFile;
        private final StringProperty matlabVariable;

        /**
         * Delegates with nulls, so both getters return null until set.
         */
        public SearchFileExtensions() {
            this(null, null);
        }

        public SearchFileExtensions(String searchFile, String matlabVariable) {
            this.searchFile = new SimpleStringProperty(searchFile);
            this.matlabVariable = new SimpleStringProperty(matlabVariable);

        }

        public String getSearchFile() {
            return searchFile.get();
        }

        public void setSearchFile(String searchfile) {
            this.searchFile.set(searchfile);
        }

        public String getMatlabVariable() {
            return matlabVariable.get();
        }

        /**
         * The argument, whatever its name, becomes the matlabVariable value.
         */
        public void setMatlabVariable(String number) {
            this.matlabVariable.set(number);
        }

        public StringProperty SearchFileProperty() {
            return searchFile;
        }

        public StringProperty MatlabVariableProperty() {
            return matlabVariable;
        }
    }

}
