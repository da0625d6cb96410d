package com.imasson.commandrouter.driver;

import java.util.Map;

/**
 * Stand-in for the command router library (no registry serves it): reads a command string into
 * its handler alias, command alias and named parameter values.
 */
public abstract class AbstractDriver {

    /**
     * The parts of the command, or null when the string is not one this driver can read.
     */
    public abstract Command parse(String commandString);

    public static class Command {
        public final String handler;
        public final String command;
        public final Map<String, String> params;

        public Command(String handler, String command, Map<String, String> params) {
            this.handler = handler;
            this.command = command;
            this.params = params;
        }
    }
}
