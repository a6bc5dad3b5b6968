/*
 * Base for table-mapped models: toContentValues copies the object's public, non-static, non-final
 * fields into a ContentValues row that can be passed to the insert and update methods, storing
 * every supported type as text.
 */
package com.quadavik.db;

import android.content.ContentValues;

import com.bellatro.android.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 表映射基类
 */
public abstract class ModelBase {
	
	/**
	 * 将本对象封装为ContentValues对象，用于数据库插入etc.
	 * @return
	 */
	public ContentValues toContentValues(){
		ContentValues result = new ContentValues();
		try {
			// getFields includes public fields inherited from superclasses, whereas fillFromCursor
			// reads only declared fields, so inherited values are written but not read back.
			Field[] fields = getClass().getFields();
			for(Field field : fields){
				int modifier = field.getModifiers();
				if(Modifier.isFinal(modifier) || Modifier.isStatic(modifier)){
					continue;
				}
				
				if(!Modifier.isPublic(modifier)){
					continue;
				}
				
				Class<?> fieldClass = field.getType();
				Object value = field.get(this);
				
				// Every supported type is stored as its String.valueOf text, matching the TEXT
				// columns; e.g. int size 5 becomes "5", a null value becomes "", and fields of
				// other types are left out.
				if(fieldClass == String.class){
					result.put(field.getName(), value!=null?String.valueOf(value):"");
				}else if(fieldClass == Integer.TYPE || fieldClass == Integer.class){
					result.put(field.getName(), value!=null?String.valueOf(value):"");
				}else if(fieldClass == Float.TYPE || fieldClass == Float.class){
					result.put(field.getName(), value!=null?String.valueOf(value):"");
				}else if(fieldClass == Long.TYPE || fieldClass == Long.class){
					result.put(field.getName(), value!=null?String.valueOf(value):"");
				}else if(fieldClass == Double.TYPE || fieldClass == Double.class){
					result.put(field.getName(), value!=null?String.valueOf(value):"");
				}else if(fieldClass == Short.TYPE || fieldClass == Short.class){
					result.put(field.getName(), value!=null?String.valueOf(value):"");
				}else if(fieldClass == new byte[0].getClass()){
					result.put(field.getName(), value!=null?String.valueOf(value):"");
				}else if(fieldClass == Boolean.TYPE || fieldClass == Boolean.class){
					result.put(field.getName(), value!=null?String.valueOf(value):"");
				}
			}
		} catch (Exception e) {
			// An exception ends the loop, so the returned values hold only the fields handled
			// before it.
			LogUtils.printStackTrace(e);
		}
		return result;
	}
}
