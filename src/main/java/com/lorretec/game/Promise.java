/*
 * Implements a promise that runs an executor with resolve and reject callbacks, while Then and
 * Catch queue handlers and return chained promises. Only the first settlement counts. Handlers
 * never run synchronously: _End posts one pass to the main looper, and _OnResult runs every queued
 * handler in that pass. All and Race settle a new promise through detached handlers attached to
 * each input.
 */
package com.lorretec.game;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/*
    类似js中的Promise
    用法 new Promise((resolve, reject) -> {}).Then().Catch()
 */
public class Promise {

    private static final String TAG = "Promise";
    private enum State {
        Pending,
        Resolved,
        Rejected
    }
    private State _state = State.Pending;
    /**
     * Turns false on the first resolve or reject, so later calls to either callback are ignored.
     */
    private boolean _accept = true;
    private Object _result;
    private List<NextItem> _thenList;
    /**
     * Set while a pass is posted, so several _End calls before it runs post only one pass.
     */
    private boolean _waitingOnResult = false;

    /**
     * Handlers always run on the main thread, whichever thread settles the promise.
     */
    private static Handler s_handler = new Handler(Looper.getMainLooper());

    /**
     * Used for chained, combined and Resolve-made promises, which are settled from outside rather
     * than by an executor.
     */
    private Promise() {

    }

    public Promise(IRun run) {
        try {
            run.run(_OnResolved, _OnRejected);
        } catch (Exception e) {
            e.printStackTrace();
            _OnRejected.accept(e);
        }
    }

    private void _End() {
        if (!_waitingOnResult) {
            _waitingOnResult = true;
            s_handler.post(new Runnable() {
                @Override
                public void run() {
                    // Cleared before the pass, so a Then added by a handler during the pass can
                    // post a new one.
                    _waitingOnResult = false;
                    _OnResult();
                }
            });
        }
    }

    private void _OnResult() {
        // With no queued handlers, a rejection is logged as uncaught, and a resolved value is
        // simply dropped.
        if (_thenList == null) {
            if (_state == State.Rejected) {
                Log.e(TAG, "Uncaught rejected state in promise");
                if (_result instanceof Exception) {
                    ((Exception)_result).printStackTrace();
                } else {
                    Log.e(TAG, _result != null ? _result.toString() : "null");
                }
            }
            return;
        }
        // The list is detached before handlers run, so a Then called inside a handler starts a
        // fresh list instead of changing this loop.
        List<NextItem> nextList = _thenList;
        _thenList = null;

        for (NextItem item : nextList) {
            Promise nextPromise = item.promise;
            // A handler's return value resolves the chained promise; a thrown exception rejects
            // it.
            INext nextFunc = (_state == State.Resolved ? item.resolve : item.reject);
            if (nextFunc != null) {
                try {
                    Object result = nextFunc.accept(_result);
                    if (nextPromise != null) {
                        nextPromise._OnResolved.accept(result);
                    }
                } catch (Exception e) {
                    if (nextPromise != null) {
                        nextPromise._OnRejected.accept(e);
                    }
                }
            } else {
                // With no handler for this state, the result passes through unchanged: p.Then(f)
                // on a rejected p rejects the chained promise with the same value, so a later
                // Catch still sees it.
                if (nextPromise != null) {
                    if (_state == State.Resolved) {
                        nextPromise._OnResolved.accept(_result);
                    } else {
                        nextPromise._OnRejected.accept(_result);
                    }
                }
            }
        }

        // 检查是否在循环中加入了新的Then，没有则复用列表
        if (_thenList == null) {
            _thenList = nextList;
            nextList.clear();
        }
    }

    private IResFunc _OnResolved = new IResFunc() {
        @Override
        public void accept(Object arg) {
            if (_accept) {
                _accept = false;
                // Resolving with another promise adopts its outcome: this promise stays pending
                // until that one settles, then settles the same way. Rejecting with a promise does
                // not adopt it.
                if (arg instanceof Promise) {
                    ((Promise) arg)._Then(new INext() {
                        @Override
                        public Object accept(Object arg) {
                            _result = arg;
                            _state = State.Resolved;
                            _End();
                            return null;
                        }
                    }, new INext() {
                        @Override
                        public Object accept(Object arg) {
                            _result = arg;
                            _state = State.Rejected;
                            _End();
                            return null;
                        }
                    }, true);
                } else {
                    _result = arg;
                    _state = State.Resolved;
                    _End();
                }
            }
        }
    };

    private IResFunc _OnRejected = new IResFunc() {
        @Override
        public void accept(Object arg) {
            if (_accept) {
                _accept = false;
                _result = arg;
                _state = State.Rejected;
                _End();
            }
        }
    };

    private Promise _Then(INext resolve, INext reject, boolean detached) {
        // Detached items have no chained promise, so handler results and exceptions are dropped;
        // adoption, All and Race use this.
        Promise newPromise = detached ? null : new Promise();
        if (_thenList == null) {
            _thenList = new ArrayList<>();
        }
        NextItem item = new NextItem();
        item.resolve = resolve;
        item.reject = reject;
        item.promise = newPromise;
        _thenList.add(item);
        // Adding a handler to an already settled promise posts a pass, so late handlers still run,
        // asynchronously.
        if (_state != State.Pending) {
            _End();
        }
        return newPromise;
    }

    public Promise Then(INext resolve, INext reject) {
        return _Then(resolve, reject, false);
    }

    public Promise Then(INext resolve) {
        return _Then(resolve, null, false);
    }

    public Promise Catch(INext reject) {
        // Only a reject handler is given, so a resolved value passes through to the returned
        // promise.
        return Then(null, reject);
    }

    public static Promise Resolve(Object resolveResult) {
        // A promise argument is returned as it is, not wrapped.
        if (resolveResult instanceof Promise) {
            return (Promise)resolveResult;
        }
        Promise promise = new Promise();
        // Settled directly without _End, so no pass is posted until a handler is added.
        promise._accept = false;
        promise._result = resolveResult;
        promise._state = State.Resolved;
        return promise;
    }

    public static Promise Reject(Object rejectResult) {
        Promise promise = new Promise();
        // Goes through _OnRejected, which posts a pass at once; if no handler is added before it
        // runs, the rejection is logged as uncaught.
        promise._OnRejected.accept(rejectResult);
        return promise;
    }

    public static Promise Terminate() {
        // Never settles, so returning it from a handler leaves the chained promise pending and
        // stops the chain there.
        return new Promise();
    }

    public static Promise All(Promise[] promises) {
        // counter[0] counts the inputs not yet resolved; arrays let the handlers share values they
        // can change. Results keep input order: with two inputs where the second resolves first,
        // result[1] is filled first, and the group resolves only when the count reaches 0.
        final int[] counter = new int[]{promises.length};
        final Object[] result = new Object[promises.length];
        final Promise promise = new Promise();
        for (int i = 0; i < promises.length; i++) {
            final int index = i;
            promises[i]._Then(new INext() {
                @Override
                public Object accept(Object arg) {
                    result[index] = arg;
                    counter[0]--;
                    if (counter[0] == 0) {
                        promise._OnResolved.accept(result);
                    }
                    return null;
                }
            }, new INext() {
                @Override
                public Object accept(Object arg) {
                    // The first rejection rejects the group; _accept makes every later outcome a
                    // no-op.
                    promise._OnRejected.accept(arg);
                    return null;
                }
            }, true);
        }
        // With no promises to wait for, the group resolves at once with an empty array.
        if (promises.length == 0) {
            promise._OnResolved.accept(result);
        }
        return promise;
    }

    /**
     * The first input to settle, either way, settles the result, and _accept drops the later ones.
     * With an empty array the result stays pending.
     */
    public static Promise Race(Promise[] promises) {
        final Promise promise = new Promise();
        for (int i = 0; i < promises.length; i++) {
            promises[i]._Then(new INext() {
                @Override
                public Object accept(Object arg) {
                    promise._OnResolved.accept(arg);
                    return null;
                }
            }, new INext() {
                @Override
                public Object accept(Object arg) {
                    promise._OnRejected.accept(arg);
                    return null;
                }
            }, true);
        }
        return promise;
    }

    /**
     * One queued Then: a handler for each state, plus the chained promise, or null when detached.
     */
    private static class NextItem {
        public INext resolve;
        public INext reject;
        public Promise promise;
    }

    /**
     * A handler; its return value, or a promise to adopt, resolves the chained promise.
     */
    public interface INext {
        Object accept(Object arg);
    }

    /**
     * Executor that the constructor runs with this promise's resolve and reject callbacks.
     */
    public interface IRun {
        void run(IResFunc resFunc, IResFunc rejFunc);
    }

    /**
     * Settles the promise; only the first call to either callback counts.
     */
    public interface IResFunc {
        void accept(Object arg);
    }
}
