/*
 * Tracks, in one immutable state swapped atomically, whether this subscription is unsubscribed and
 * how many children are still live, and releases the wrapped subscription only when both hold.
 * Each change is a compare-and-set retry loop whose new state goes to a.
 */
package rx.subscriptions;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;

public final class RefCountSubscription implements Subscription {
	/**
	 * Starting state: not unsubscribed, zero children.
	 */
	static final a_2 a = new a_2(false, 0);
	AtomicReference<a_2> b;
	private Subscription c;

	// Unsubscribes the wrapped subscription once this one is unsubscribed and no children remain
	final void a(RefCountSubscription.a_2 s) {
	  if(s.a && s.b == 0) {
	    this.c.unsubscribe();
	  }

	}

	@Override
	public final boolean isUnsubscribed() {
	  return ((RefCountSubscription.a_2)this.b.get()).a;
	}

	@Override
	public final void unsubscribe() {
	  AtomicReference state = this.b;

	  while(true) {
	    RefCountSubscription.a_2 oldState = (RefCountSubscription.a_2)state.get();
	    // Already unsubscribed: repeat calls do nothing, so this path releases c at most once.
	    if(oldState.a) {
	      return;
	    }

	    // Keeps the child count; e.g. (false, 1) becomes (true, 1), so c stays subscribed until
	    // that child leaves.
	    RefCountSubscription.a_2 newState = new RefCountSubscription.a_2(true, oldState.b);
	    if(state.compareAndSet(oldState, newState)) {
	      this.a(newState);
	      return;
	    }
	  }
	}

	private static final class InnerSubscription extends AtomicInteger implements Subscription {
	  private static final long serialVersionUID = 7005765588239987643L;
	  final RefCountSubscription parent;

	  public InnerSubscription(RefCountSubscription parent) {
	    this.parent = parent;
	  }

	  @Override
	  public final boolean isUnsubscribed() {
	    return this.get() != 0;
	  }

	  @Override
	  public final void unsubscribe() {
	    // The 0-to-1 flip lets each child decrement the parent count only once, however often it
	    // is unsubscribed.
	    if(this.compareAndSet(0, 1)) {
	      RefCountSubscription parent = this.parent;
	      AtomicReference state = parent.b;

	      while(true) {
	        RefCountSubscription.a_2 oldState = (RefCountSubscription.a_2)state.get();
	        // E.g. (true, 1) becomes (true, 0), which then makes a unsubscribe c.
	        RefCountSubscription.a_2 newState = new RefCountSubscription.a_2(oldState.a, oldState.b - 1);
	        if(state.compareAndSet(oldState, newState)) {
	          parent.a(newState);
	          break;
	        }
	      }
	    }

	  }
	}

	private static final class a_2 {
	  final boolean a;
	  final int b;

	  a_2(boolean u, int c) {
	    this.a = u;
	    this.b = c;
	  }
	}
}
