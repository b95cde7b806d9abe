/*
 * Stand-in for the push token source's completion listener (stubs/).
 */
package app.tasks;

public interface TaskCompleteListener<T> {
    void onComplete(TokenTask<T> task);
}
