package com.imasson.commandrouter;

import com.imasson.commandrouter.annotation.HandlerAlias;
import com.imasson.commandrouter.driver.AbstractDriver;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the command router library (no registry serves it): collects the driver and the
 * handlers (keyed by their @HandlerAlias) of a CommandRouter.
 */
public class CommandRouterBuilder {
    private AbstractDriver mDriver;
    private final Map<String, CommandHandler> mHandlers = new HashMap<>();
    private boolean mGeneralValueConverters;

    public CommandRouterBuilder setDriver(AbstractDriver driver) {
        mDriver = driver;
        return this;
    }

    public CommandRouterBuilder addCommandHandler(CommandHandler handler) {
        mHandlers.put(handler.getClass().getAnnotation(HandlerAlias.class).value(), handler);
        return this;
    }

    /**
     * Lets parameter values be converted to int, long, float and boolean parameters (and their
     * boxes) besides String.
     */
    public CommandRouterBuilder addGeneralValueConverters() {
        mGeneralValueConverters = true;
        return this;
    }

    public CommandRouter build() {
        return new CommandRouter(mDriver, mHandlers, mGeneralValueConverters);
    }
}
