package com.imasson.commandrouter;

import com.imasson.commandrouter.annotation.CommandAlias;
import com.imasson.commandrouter.annotation.ParamAlias;
import com.imasson.commandrouter.driver.AbstractDriver;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Stand-in for the command router library (no registry serves it): runs a command string on the
 * handler method its driver names. The method gets the context first, then each @ParamAlias value
 * (null when the command has none).
 */
public class CommandRouter {
    private final AbstractDriver mDriver;
    private final Map<String, CommandHandler> mHandlers;
    private final boolean mGeneralValueConverters;

    CommandRouter(AbstractDriver driver, Map<String, CommandHandler> handlers, boolean generalValueConverters) {
        mDriver = driver;
        mHandlers = handlers;
        mGeneralValueConverters = generalValueConverters;
    }

    /**
     * Returns true when a command ran; false, without throwing, when the string is not a command,
     * or names no known handler or command, or its values do not fit the parameters.
     */
    public boolean executeCommand(Object context, String commandString) {
        AbstractDriver.Command command = mDriver.parse(commandString);
        CommandHandler handler = command == null ? null : mHandlers.get(command.handler);
        if (handler == null) {
            return false;
        }
        for (Method method : handler.getClass().getMethods()) {
            CommandAlias alias = method.getAnnotation(CommandAlias.class);
            if (alias == null || !alias.value().equals(command.command)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Annotation[][] annotations = method.getParameterAnnotations();
            Object[] args = new Object[types.length];
            try {
                for (int i = 1; i < types.length; i++) {
                    for (Annotation a : annotations[i]) {
                        if (a instanceof ParamAlias) {
                            args[i] = convert(command.params.get(((ParamAlias) a).value()), types[i]);
                        }
                    }
                }
                if (types.length > 0) {
                    args[0] = context;
                }
                method.invoke(handler, args);
                return true;
            } catch (IllegalArgumentException | IllegalAccessException e) {
                return false;
            } catch (InvocationTargetException e) {
                // The command itself failed: that is the app's error, not a URI the router can't run.
                throw new RuntimeException(e.getCause());
            }
        }
        return false;
    }

    private Object convert(String value, Class<?> type) {
        if (value == null || type == String.class || type == Object.class) {
            return value;
        }
        if (!mGeneralValueConverters) {
            throw new IllegalArgumentException("no converter for " + type);
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(value);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value);
        }
        throw new IllegalArgumentException("no converter for " + type);
    }
}
