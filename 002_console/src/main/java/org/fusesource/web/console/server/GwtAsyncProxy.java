/*
 * Lets a synchronous service object serve through a GWT async interface. newAsyncProxy creates a
 * dynamic proxy for the async interface. Each call whose last argument is an AsyncCallback is
 * mapped to the same-named method on the delegate without that argument, run on the calling
 * thread, and its result or failure is delivered to the callback. Any other call is forwarded to
 * the delegate unchanged.
 */
package org.fusesource.web.console.server;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A Proxy which allows a synchronous implementation of a GWT service to be used
 * as an asynchronous implementation
 */
public class GwtAsyncProxy implements InvocationHandler {
    private final Object delegate;


    /**
     * The proxy implements only asyncInterface and uses the implementation's class loader. The
     * cast to T is unchecked, so a wrong target type fails only where the result is used.
     */
    public static <T> T newAsyncProxy(Class asyncInterface, Object syncImplementation) {
        InvocationHandler handler = new GwtAsyncProxy(syncImplementation);
        ClassLoader classLoader = syncImplementation.getClass().getClassLoader();
        return (T) Proxy.newProxyInstance(classLoader, new Class[]{asyncInterface}, handler);
    }


    public GwtAsyncProxy(Object delegate) {
        this.delegate = delegate;
    }

    /**
     * A call with an AsyncCallback as its last argument returns null at once, and the result
     * arrives through the callback. Any other call runs the same Method on the delegate, which
     * throws IllegalArgumentException unless the delegate's class implements that method's
     * interface.
     */
    public Object invoke(Object object, Method method, Object[] args) throws Throwable {
        int size = args == null ? 0 : args.length;
        if (size > 0) {
            Object lastParam = args[size - 1];
            if (lastParam instanceof AsyncCallback) {
                AsyncCallback asyncCallback = (AsyncCallback) lastParam;
                invokeSyncMethod(method, args, asyncCallback);
                return null;
            }
        }
        return method.invoke(delegate, args);
    }

    /**
     * For example, getLogs(String, String, int, boolean, AsyncCallback) is resolved to the
     * delegate's public getLogs(String, String, int, boolean). The lookup is by name and exact
     * parameter types, so a delegate method with different parameter types is not found. The
     * callback is always called before this method returns.
     */
    protected void invokeSyncMethod(Method method, Object[] args, AsyncCallback asyncCallback) throws Throwable {
        try {
            int sizeLessOne = args.length - 1;
            Object[] arguments = new Object[sizeLessOne];
            System.arraycopy(args, 0, arguments, 0, sizeLessOne);
            Class[] paramTypes = new Class[sizeLessOne];
            System.arraycopy(method.getParameterTypes(), 0, paramTypes, 0, sizeLessOne);

            Method delegateMethod = delegate.getClass().getMethod(method.getName(), paramTypes);

            System.out.println("About to invoke method: " + delegateMethod + " on " + delegate);

            Object value = delegateMethod.invoke(delegate, arguments);
            System.out.println("Found value: " + value);
            asyncCallback.onSuccess(value);
        }
        catch (InvocationTargetException e) {
            // Unwrapping hands the callback the delegate's own exception. Other failures, such as
            // a missing method, are passed on as they are.
            asyncCallback.onFailure(e.getCause());
        }
        catch (Throwable e) {
            asyncCallback.onFailure(e);
        }
    }
}
