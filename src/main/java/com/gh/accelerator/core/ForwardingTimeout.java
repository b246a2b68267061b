/*
 * Wraps an okio Timeout and passes every overridden call straight to the wrapped instance, so
 * reading or changing timeouts and deadlines always acts on the delegate. Setters return whatever
 * the delegate returns, not this wrapper, so a chained call continues on the delegate. The
 * delegate field is public and not final, so it can be replaced after construction; null is
 * rejected only in the constructor.
 */
package com.gh.accelerator.core;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okio.Timeout;

/**
 * Forwards calls to a Timeout.
 */
public class ForwardingTimeout extends Timeout {
    public Timeout delegate;

    public ForwardingTimeout(Timeout delegate) {
        if (delegate == null) throw new IllegalArgumentException("delegate == null");
        this.delegate = delegate;
    }

    @Override
    public Timeout timeout(long timeout, TimeUnit unit) {
        return delegate.timeout(timeout, unit);
    }

    @Override
    public long timeoutNanos() {
        return delegate.timeoutNanos();
    }

    @Override
    public boolean hasDeadline() {
        return delegate.hasDeadline();
    }

    @Override
    public long deadlineNanoTime() {
        return delegate.deadlineNanoTime();
    }

    @Override
    public Timeout deadlineNanoTime(long deadlineNanoTime) {
        return delegate.deadlineNanoTime(deadlineNanoTime);
    }

    @Override
    public Timeout clearTimeout() {
        return delegate.clearTimeout();
    }

    @Override
    public Timeout clearDeadline() {
        return delegate.clearDeadline();
    }

    @Override
    public void throwIfReached() throws IOException {
        delegate.throwIfReached();
    }
}
