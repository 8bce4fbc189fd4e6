/*
 * Calls a method by name through reflection, including private and inherited methods. Any failure
 * is reported as a null result.
 */
package app.privacy

import java.lang.reflect.Method

object Reflector {

    // Looks the method up in the class and then in its superclasses
    private fun findMethod(cls: Class<*>, methodName: String, parameterTypes: Array<Class<*>>): Method? {
        return try {
            cls.getDeclaredMethod(methodName, *parameterTypes)
        } catch (e: NoSuchMethodException) {
            // The recursion stops when superclass is null, above Object, so a method that is never
            // found returns null.
            cls.superclass?.let { findMethod(it, methodName, parameterTypes) }
        }
    }

    fun <T> invokeMethod(obj: Any, methodName: String?, parameterTypes: Array<Class<*>>, args: Array<Any?>): T? {
        return try {
            val cls: Class<*> = obj.javaClass
            // A null methodName throws here, and the catch turns that into null.
            val method = findMethod(cls, methodName!!, parameterTypes)
            // Because T is erased, as? T does not check the type here; a mismatch surfaces at the
            // caller. A void method and any exception thrown by the invoked method also yield
            // null.
            method?.also { it.isAccessible = true }?.invoke(obj, *args) as? T
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }
}
