/*
 * Marks a shell command that can return a service definition for its help.
 */
package app.core;

public interface HelpableCommand extends Command2 {

    ServiceDefinition getHelpDefinition();
}
