/*
 * Invokes a public method, inherited ones included, by name through reflection and returns its
 * result; a null target or name, or any thrown exception, yields null.
 */
package com.net.tsz.afinal.reflect;

import java.lang.reflect.Method;

public class ReflectUtils {
    public static Object invokeMethod(Object targetObject, String methodName, Class<?>[] parameterTypes,  
            Object... args) {  
        Object ret = null;  
        if (targetObject == null || methodName == null  )  
            return ret;  
        try {  
            // Null parameter types mean a no-argument method is looked up.
            if(parameterTypes == null)  
                parameterTypes = new Class<?>[0];  
            Method method = targetObject.getClass().getMethod(methodName, parameterTypes);  
            ret = method.invoke(targetObject, args);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return ret;  
    }  
}
