/*
 * Wraps a Class, loaded by name or given directly, and looks up its methods and fields by name. A
 * found method comes back in an inner stMethod holder, whose invoke calls it on a receiver. Both
 * method arrays are captured once in the constructor, so every lookup searches those snapshots.
 * getMethod tries the public methods, inherited ones included, before the methods of any access
 * that the class itself declares. getField likewise tries public fields before declared ones.
 * Members found only among the declared ones are made accessible before they are returned, so
 * private ones can be called or read.
 */
package com.evnerix.common_util.reflect_tool;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectClass {
    @SuppressWarnings("unused")
    private static final String TAG = "ReflectClass";

    // ==========================================
    // 获取Class 相关方法
    // ==========================================
    private Class<?> CM_Class;
    /**
     * Result of getMethods: the public methods of the class plus those it inherits from
     * superclasses and interfaces.
     */
    private Method[] allPublicMethod;
    /**
     * Result of getDeclaredMethods: methods of any access declared by the class itself, without
     * inherited ones.
     */
    private Method[] allPrivateMethod;

    /**
     * Takes a fully qualified class name. Class.forName throws ClassNotFoundException when the
     * class cannot be loaded, and loading it this way also initializes the class.
     */
    public ReflectClass(String packageName) throws ClassNotFoundException {
        CM_Class = Class.forName(packageName);
        allPublicMethod = CM_Class.getMethods();
        allPrivateMethod = CM_Class.getDeclaredMethods();
    }

    /**
     * A null class leaves both method arrays null.
     */
    public ReflectClass(Class<?> cl) {
        CM_Class = cl;
        if (null != cl) {
            allPublicMethod = cl.getMethods();
            allPrivateMethod = cl.getDeclaredMethods();
        }
    }

    /**
     * Matches on the name only and does not compare parameter types. With overloads, the first
     * match in array order wins, and the reflection API does not fix that order. Returns null when
     * neither array has a method of that name.
     */
    public stMethod getMethod(String methodName) {
        stMethod ret = null;

        for (int i = 0; i < allPublicMethod.length; i++) {
            if (methodName.equals(allPublicMethod[i].getName())) {
                ret = new stMethod();

                ret.setMethod(allPublicMethod[i]);
                // Modifier.toString turns the modifier bits into text, for example "public
                // static".
                ret.setPermission(Modifier.toString(allPublicMethod[i].getModifiers()));
                ret.setMethodName(methodName);
                ret.setRetTyep(allPublicMethod[i].getReturnType());
                ret.setParameters(allPublicMethod[i].getParameterTypes());
                ret.setExceptions(allPublicMethod[i].getExceptionTypes());

                break;
            }
        }

        // Declared methods are searched only when no public method matched, so a public method
        // found above is returned without setAccessible being called.
        if (null == ret) {
            for (int i = 0; i < allPrivateMethod.length; i++) {
                if (methodName.equals(allPrivateMethod[i].getName())) {
                    ret = new stMethod();

                    ret.setMethod(allPrivateMethod[i]);
                    ret.setPermission(Modifier.toString(allPrivateMethod[i]
                            .getModifiers()));
                    ret.setMethodName(methodName);
                    ret.setRetTyep(allPrivateMethod[i].getReturnType());
                    ret.setParameters(allPrivateMethod[i].getParameterTypes());
                    ret.setExceptions(allPrivateMethod[i].getExceptionTypes());

                    // Lets invoke reach private or protected methods, for which Method.invoke from
                    // outside the class would otherwise throw IllegalAccessException.
                    allPrivateMethod[i].setAccessible(true);

                    return ret;
                }
            }
        }

        return ret;
    }

    public Field[] getAllField() {
        return CM_Class.getFields();
    }

    /**
     * A public field, inherited ones included, is returned as is. Otherwise getDeclaredField
     * searches only the fields this class declares, and its NoSuchFieldException reaches the
     * caller when neither search finds the name.
     */
    public Field getField(String fieldName) throws NoSuchFieldException {
        Field field = null;

        try {
            // Here the exception only means no public field has this name, so it is swallowed and
            // the declared fields are tried next.
            field = CM_Class.getField(fieldName);
        } catch (NoSuchFieldException e) {
            // do nothing
        }

        if (null == field) {
            field = CM_Class.getDeclaredField(fieldName);
        } else {
            return field;
        }

        // Made accessible so that private fields of the class can be read and written.
        if (null != field)
            field.setAccessible(true);

        return field;
    }

    /**
     * Inner, non-static holder, so each instance is tied to a ReflectClass. getMethod fills all of
     * its fields through the setters below.
     */
    class stMethod {
        /**
         * The method.
         */
        private Method mMethod;

        /**
         * 权限
         */
        private String mPermission;

        /**
         * The method name.
         */
        private String mMethodName;

        /**
         * The ret tyep.
         */
        private Class<?> retTyep;

        /**
         * The parameters.
         */
        private Class<?>[] parameters;

        /**
         * The exceptions.
         */
        private Class<?>[] exceptions;

        /**
         * 执行函数
         *
         * @param receiver 对象
         * @return 函数返回值
         * @throws IllegalArgumentException   参数错误
         * @throws IllegalAccessException     访问错误
         * @throws InvocationTargetException  InvocationTargetException
         */
        public Object invoke(Object receiver) throws IllegalArgumentException,
                IllegalAccessException, InvocationTargetException {
            // Passes no arguments, so it suits only methods without parameters. For a static
            // method, Method.invoke ignores receiver.
            return mMethod.invoke(receiver);
        }

        /**
         * 执行函数
         *
         * @param receiver       对象
         * @param annotherArgs 参数
         * @return 函数返回值
         * @throws IllegalArgumentException   参数错误
         * @throws IllegalAccessException     访问错误
         * @throws InvocationTargetException  InvocationTargetException
         */
        public Object invoke(Object receiver, Object... annotherArgs)
                throws IllegalArgumentException, IllegalAccessException,
                InvocationTargetException {
            // The arguments must match the parameter types in number and, after unboxing, in type,
            // or Method.invoke throws IllegalArgumentException.
            return mMethod.invoke(receiver, annotherArgs);
        }

        public void setMethod(Method m) {
            this.mMethod = m;
        }

        public void setPermission(String p) {
            this.mPermission = p;
        }

        public void setMethodName(String mn) {
            this.mMethodName = mn;
        }

        public void setRetTyep(Class<?> rt) {
            this.retTyep = rt;
        }

        public void setParameters(Class<?>[] para) {
            this.parameters = para;
        }

        public void setExceptions(Class<?>[] exc) {
            this.exceptions = exc;
        }

        public Class<?>[] getParameters() {
            return parameters;
        }

        public void dump() {
            String para = "";
            for(int i=0; i<parameters.length; i++) {
                para += parameters[i];
                para += ", ";
            }
        }
    }

}
