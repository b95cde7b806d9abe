/*
 * A deprecated unit of work run with no arguments or result.
 */
package app.tasks;

@Deprecated
public interface Task {
    void run();
}
