/*
 * Static helpers that read, write or invoke fields, constructors and methods by name through
 * reflection, including private and inherited members. Each one starts at a class, either the
 * runtime class of obj or a given Class, asks for a member declared there, and on a not-found
 * exception moves to the superclass and retries. Once found, it forces accessibility, performs the
 * access and restores the earlier accessible flag. All methods are static synchronized on
 * ReflectionUtils.class, so only one runs at a time.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Raw Class and Constructor types produce unchecked warnings and the repeated catch blocks trigger
 * the identical-catch inspection; both are silenced.
 */
@SuppressWarnings({"unchecked", "TryWithIdenticalCatches"})
public class ReflectionUtils
{
	// The first class in the chain that declares fieldName wins, so a subclass field hides a
	// superclass field of the same name: if B extends A and both declare flag, B's value is
	// returned.
	public static synchronized boolean getBooleanField(Object obj, String fieldName) throws NoSuchFieldException, IllegalAccessException
	{
		Class clazz = obj.getClass();
		while (true)
		{
			try {
				Field field = clazz.getDeclaredField(fieldName);
				boolean accessible = field.isAccessible();
				field.setAccessible(true);
				// The Boolean cast and unboxing throw ClassCastException for a non-boolean field
				// and NullPointerException when the field holds a null Boolean.
				boolean value = ((Boolean)field.get(obj)).booleanValue();
				field.setAccessible(accessible);
				return value;
			} catch (NoSuchFieldException e) {
				// If no class up to Object declares the name, getSuperclass returns null and the
				// next lookup throws NullPointerException, which ends the loop.
				clazz = clazz.getSuperclass();
			}
		}
	}

	public static synchronized int getIntField(Object obj, String fieldName) throws NoSuchFieldException, IllegalAccessException
	{
		Class clazz = obj.getClass();
		while (true) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				boolean accessible = field.isAccessible();
				field.setAccessible(true);
				// getInt accepts byte, short, char and int fields by widening; a long or boolean
				// field throws IllegalArgumentException.
				int value = field.getInt(obj);
				field.setAccessible(accessible);
				return value;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
	}

	public static synchronized long getLongField(Object obj, String fieldName) throws NoSuchFieldException, IllegalAccessException
	{
		Class clazz = obj.getClass();
		while (true) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				boolean accessible = field.isAccessible();
				field.setAccessible(true);
				// getLong also widens smaller integral types and char, so an int field holding 7
				// returns 7L.
				long value = field.getLong(obj);
				field.setAccessible(accessible);
				return value;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
	}

	public static synchronized Object getObjectField(Object obj, String fieldName) throws NoSuchFieldException, IllegalAccessException
	{
		Class clazz = obj.getClass();
		while (true)
		{
			try {
				Field field = clazz.getDeclaredField(fieldName);
				boolean accessible = field.isAccessible();
				field.setAccessible(true);
				// Primitive fields come back boxed, for example an int field as an Integer.
				Object value = field.get(obj);
				field.setAccessible(accessible);
				return value;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
	}

	// obj only selects the starting class; the field is read with a null receiver, so it must be
	// static or the read throws NullPointerException.
	public static synchronized boolean getStaticBooleanField(Object obj, String fieldName) throws NoSuchFieldException, IllegalAccessException
	{
		Class clazz = obj.getClass();
		while (true) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				boolean accessible = field.isAccessible();
				field.setAccessible(true);
				boolean value = field.getBoolean(null);
				field.setAccessible(accessible);
				return value;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
	}

	public static synchronized int getStaticIntField(Object obj, String fieldName) throws NoSuchFieldException, IllegalAccessException
	{
		Class clazz = obj.getClass();
		while (true) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				boolean accessible = field.isAccessible();
				field.setAccessible(true);
				int value = field.getInt(null);
				field.setAccessible(accessible);
				return value;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
	}

    public static synchronized Object getStaticObjectField(Object obj, String fieldName) throws NoSuchFieldException, IllegalAccessException {
		Class clazz = obj.getClass();
		while (true) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				boolean accessible = field.isAccessible();
				field.setAccessible(true);
				Object value = field.get(null);
				field.setAccessible(accessible);
				return value;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
	}

	// The superclass walk also applies to constructors: if clazz lacks a constructor with exactly
	// these parameter types but an ancestor has one, an instance of that ancestor is returned, not
	// of clazz. Exceptions thrown by the constructor itself arrive wrapped in
	// InvocationTargetException.
	public static synchronized Object newInstance(Class<?> clazz, Class<?>[] parameterTypes, Object[] args) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
		while (true) {
			try {
				Constructor constructor = clazz.getDeclaredConstructor(parameterTypes);
				boolean accessible = constructor.isAccessible();
				constructor.setAccessible(true);
				Object instance = constructor.newInstance(args);
				constructor.setAccessible(accessible);
				return instance;
			} catch (NoSuchMethodException e) {
				clazz = clazz.getSuperclass();
			}
		}
	}

    // Lookup needs exact parameter types, so a method taking int is found with int.class, not
    // Integer.class, and invoke then unboxes args. The method must be static because invoke
    // receives null.
    public static synchronized Object invokeStaticMethod(Class clazz, String methodName, Class<?>[] parameterTypes, Object[] args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		while (true) {
			try {
				Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
				boolean accessible = method.isAccessible();
				method.setAccessible(true);
				Object result = method.invoke(null, args);
				method.setAccessible(accessible);
				return result;
			} catch (NoSuchMethodException e) {
				clazz = clazz.getSuperclass();
			}
		}
	}

	// Invokes on obj the first declaration found up the chain, including a private superclass
	// method; an overridden non-private method still dispatches on obj's runtime class.
	public static synchronized Object invokeMethod(Object obj, String methodName, Class<?>[] parameterTypes, Object[] args) throws IllegalAccessException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException {
		Class clazz = obj.getClass();
		while(true) {
			try {
				Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
				boolean accessible = method.isAccessible();
				method.setAccessible(true);
				Object result = method.invoke(obj, args);
				method.setAccessible(accessible);
				return result;
			} catch (NoSuchMethodException e) {
				clazz = clazz.getSuperclass();
			}
		}
	}

	// Field setters mirror the getters with the same lookup order, and value is widened where the
	// Field setter allows, such as setInt into a long field.
	public static synchronized void setBooleanField(Object obj, String fieldName, boolean value) throws NoSuchFieldException, IllegalAccessException {
		Class clazz = obj.getClass();
		while (true) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				boolean accessible = field.isAccessible();
				field.setAccessible(true);
				field.setBoolean(obj, value);
				field.setAccessible(accessible);
				return;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
	}

	public static synchronized void setIntField(Object obj, String fieldName, int value) throws NoSuchFieldException, IllegalAccessException {
		Class clazz = obj.getClass();
		while (true) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				boolean accessible = field.isAccessible();
				field.setAccessible(true);
				field.setInt(obj, value);
				field.setAccessible(accessible);
				return;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
	}

	public static synchronized void setLongField(Object obj, String fieldName, long value) throws NoSuchFieldException, IllegalAccessException {
		Class clazz = obj.getClass();
		while (true) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				boolean accessible = field.isAccessible();
				field.setAccessible(true);
				field.setLong(obj, value);
				field.setAccessible(accessible);
				return;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
	}

	// set unboxes value for a primitive field and throws IllegalArgumentException on a mismatched
	// type or on null for a primitive.
	public static synchronized void setObjectField(Object obj, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException {
		Class clazz = obj.getClass();
		while (true) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				boolean accessible = field.isAccessible();
				field.setAccessible(true);
				field.set(obj, value);
				field.setAccessible(accessible);
				return;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
	}

	// Static setters write with a null receiver, so obj only picks where the search starts and an
	// instance field with that name throws NullPointerException.
	public static synchronized void setStaticBooleanField(Object obj, String fieldName, boolean value) throws NoSuchFieldException, IllegalAccessException {
		Class clazz = obj.getClass();
		while(true) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				boolean accessible = field.isAccessible();
				field.setAccessible(true);
				field.setBoolean(null, value);
				field.setAccessible(accessible);
				return;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
	}

	public static synchronized void setStaticIntField(Object obj, String fieldName, int value) throws NoSuchFieldException, IllegalAccessException {
		Class clazz = obj.getClass();
		while(true) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				boolean accessible = field.isAccessible();
				field.setAccessible(true);
				field.setInt(null, value);
				field.setAccessible(accessible);
				return;
			} catch(NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
	}

	public static synchronized void setStaticObjectField(Object obj, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException {
		Class clazz = obj.getClass();
		while(true) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				boolean accessible = field.isAccessible();
				field.setAccessible(true);
				field.set(null, value);
				field.setAccessible(accessible);
				return;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
	}
}
