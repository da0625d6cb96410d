package com.imasson.commandrouter;

/**
 * Stand-in for the command router library (no registry serves it): base of the handlers given to
 * CommandRouterBuilder. A handler carries @HandlerAlias and its commands are public methods
 * carrying @CommandAlias.
 */
public abstract class CommandHandler {
}
