/*
 * A CancellationException signalling that a flow needs no more elements, holding the FlowCollector
 * it concerns.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.flow.FlowCollector;

public final class FlowAbortException extends CancellationException {
   public final transient FlowCollector collector;

   public FlowAbortException(FlowCollector collector) {
      super("Flow was aborted, no more elements needed");
      this.collector = collector;
   }

   // skip capturing a stack trace
   @Override
   public final Throwable fillInStackTrace() {
      // An empty trace replaces the usual capture, so each instance is cheap to create and throw.
      this.setStackTrace(new StackTraceElement[0]);
      return this;
   }
}
