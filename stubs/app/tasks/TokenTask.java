/*
 * Stand-in for the push token source's task type (stubs/): a task that is already complete.
 */
package app.tasks;

public final class TokenTask<T> {
    private final T result;

    public TokenTask(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    public TokenTask<T> addOnCompleteListener(TaskCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
