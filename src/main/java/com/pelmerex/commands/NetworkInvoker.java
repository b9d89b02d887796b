package com.pelmerex.commands;

/**
 * The invoker executes the job described in a command on the calling thread.
 */
public class NetworkInvoker {

    Command command;

    /**
     * Creates a new invoker.
     * @param command a reference to the command to execute
     */
    public NetworkInvoker(Command command) {
        // The command may be null here; invoke then fails until a command is set.
        this.command = command;
    }

    /**
     * This method executes the command.
     * @return the result of the command
     */
    public Object invoke() {
        // Runs on the caller's thread, so a blocking command blocks the caller.
        return command.execute();
    }

    /**
     * You can change the command this invoker will execute dynamically.
     * @param command the new command to configure
     */
    public void setCommand(Command command) {
        this.command = command;
    }
}
