/*
 * Stores named string values in a name and value table. replaceValue writes a value by name,
 * updating the existing row or inserting a new one, and returns the value it replaced, while
 * findByName and getValue read one back.
 */
package com.quadavik.db;

import android.content.ContentValues;

public class Variable extends ModelBase {

    public String name;
    public String value;

    public Variable() {}

    public Variable(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static Variable findByName(String name) {
        Variable model = DatabaseHelper.queryObject("bellatro.db",
        		Variable.class, null, "name = ?", new String[] { name }, null,
                null, null);
        return model;
    }

    public static String replaceValue(String name, String value) {
        Variable model = DatabaseHelper.queryObject("bellatro.db",
        		Variable.class, null, "name = ?", new String[] { name }, null,
                null, null);
        // Null here means either that no row existed or that the stored value was null; the caller
        // cannot tell the two apart.
        String oldValue = (model != null) ? model.value : null;
        if (model != null) {
        	model.value = value;
        	
        	ContentValues values = model.toContentValues();
        	
        	// The WHERE clause uses model.name, which equals the name argument for a row found by
        	// name = ?.
        	DatabaseHelper.updateByClass("bellatro.db", 
        			Variable.class, 
        			values, 
        			"name = ?", new String[]{model.name});
        	
        } else {
            DatabaseHelper.insertByClass("bellatro.db", Variable.class, new Variable(name, value).toContentValues());
        }
        return oldValue;
    }

    public static void deleteAll() {
        DatabaseHelper.createTable("bellatro.db",Variable.class);
    }

    public static String getValue(String name) {
        Variable r = findByName(name);
        return (r != null) ? r.value : null;
    }

}
