/*
 * Checks the Promise behaviour the bridge depends on: adopting a returned promise, routing errors
 * to Catch, settling only once, Terminate, All and Race. Callbacks run on the main looper rather
 * than inside resolve, so each assertion follows idle(). pending(i) gives a promise that stays
 * unsettled until the test calls resolvers[i] or rejecters[i].
 */
package com.lorretec.lhs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorretec.game.Promise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of Promise that the bridge rests on. */
@RunWith(RobolectricTestRunner.class)
public class PromiseTest {
    /**
     * Labelled callback outputs, in the order the callbacks ran.
     */
    private final List<Object> seen = new ArrayList<>();
    /**
     * Slot i holds the resolve function of the promise made by pending(i); rejecters holds its
     * reject function.
     */
    private final Promise.IResFunc[] resolvers = new Promise.IResFunc[3];
    private final Promise.IResFunc[] rejecters = new Promise.IResFunc[3];

    private Promise pending(int index) {
        return new Promise((resolve, reject) -> {
            resolvers[index] = resolve;
            rejecters[index] = reject;
        });
    }

    private Promise.INext record(String label) {
        // An Object[] result, such as the output of All, is printed with Arrays.toString, so it
        // reads as "[a, b, c]".
        return arg -> seen.add(label + " " + (arg instanceof Object[] ? Arrays.toString((Object[]) arg) : arg));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thenAdoptsReturnedPromiseAndCatchTakesAThrow() {
        // Because the callback returns a pending promise, the chain waits for it, and "then 2"
        // appears only after resolvers[0] is called.
        Promise.Resolve(1).Then(value -> pending(0)).Then(record("then"));
        // The throw skips the next Then and reaches Catch with the exception itself.
        Promise.Resolve(1).Then(value -> {
            throw new IllegalStateException("boom");
        }).Then(record("skipped")).Catch(error -> seen.add(((Exception) error).getMessage()));
        idle();
        assertEquals(Arrays.asList("boom"), seen);
        resolvers[0].accept(2);
        idle();
        assertEquals(Arrays.asList("boom", "then 2"), seen);
    }

    @Test
    public void settlesOnceAndTerminateNever() {
        new Promise((resolve, reject) -> {
            // The first settle wins; the later reject(2) and resolve(3) are ignored, so only
            // "resolved 1" is recorded.
            resolve.accept(1);
            reject.accept(2);
            resolve.accept(3);
        }).Then(record("resolved"), record("rejected"));
        // Terminate never settles, so neither callback of its chain runs.
        Promise.Terminate().Then(record("terminated"));
        Promise.Reject("no").Then(record("resolved")).Catch(record("caught"));
        idle();
        assertEquals(Arrays.asList("resolved 1", "caught no"), seen);
    }

    @Test
    public void allKeepsInputOrderAndFailsOnFirstRejection() {
        // The results follow the input order, not the order of resolution: b settles before a, yet
        // the output is [a, b, c].
        Promise.All(new Promise[]{pending(0), pending(1), Promise.Resolve("c")}).Then(record("all"));
        resolvers[1].accept("b");
        resolvers[0].accept("a");
        idle();
        Promise.All(new Promise[]{pending(0), pending(1)}).Then(record("all"), record("rejected"));
        // The first rejection decides the outcome, and the later rejection with "second" is never
        // seen.
        rejecters[1].accept("first");
        rejecters[0].accept("second");
        idle();
        assertEquals(Arrays.asList("all [a, b, c]", "rejected first"), seen);
    }

    @Test
    public void raceTakesTheFirstToSettle() {
        Promise.Race(new Promise[]{pending(0), pending(1)}).Then(record("won"), record("lost"));
        // b resolves before a rejects, so Race resolves with b and the rejection is ignored.
        resolvers[1].accept("b");
        rejecters[0].accept("a");
        idle();
        assertEquals(Arrays.asList("won b"), seen);
    }
}
