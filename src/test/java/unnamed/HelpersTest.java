/*
 * Checks PriorityMapping, which turns each Priority into its position and back, and
 * FlowAbortException, which a collector throws to end a flow early. An unknown int raises an
 * error, while a null Priority is only logged and mapped to 0.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
  @Test
  public void priorityMapsBothWaysAndReportsAnUnknownValueOrPriority() {
    // The array follows declaration order, so each index is the mapped int: DEFAULT 0, VERY_LOW 1,
    // HIGHEST 2.
    final Priority[] priorities = {Priority.DEFAULT, Priority.VERY_LOW, Priority.HIGHEST};
    for (int value = 0; value < 3; value++) {
      assertEquals(value, PriorityMapping.toValue(priorities[value]));
      assertSame(priorities[value], PriorityMapping.fromValue(value));
    }
    assertEquals("Unknown Priority for value 3",
        assertThrows(IllegalStateException.class, () -> PriorityMapping.fromValue(3)).getMessage());
    assertEquals(0, PriorityMapping.toValue(null));
    // Checks.report logs under the tag Checks with the value appended, so null ends the message.
    assertEquals("PriorityMapping is missing known Priority value null", ShadowLog.getLogsForTag("Checks").get(0).msg);
  }

  @Test
  public void flowAbortExceptionStopsCollectionAndCarriesItsCollector() throws Throwable {
    final List<Object> seen = new ArrayList<>();
    final FlowCollector<Object> collector = new FlowCollector<Object>() {
      @Override
      public Object emit(final Object value, final Continuation<? super Unit> continuation) {
        seen.add(value);
        if (seen.size() == 2) throw new FlowAbortException(this);
        return Unit.INSTANCE;
      }
    };
    // collect is a suspend function, so Java passes a continuation itself; emit here returns at
    // once, so collect runs to its end or throws on this thread.
    final Continuation<Unit> plain = new Continuation<Unit>() {
      public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }

      public void resumeWith(final Object result) { }
    };
    final FlowAbortException abort = assertThrows(FlowAbortException.class, () -> FlowKt.flowOf(1, 2, 3).collect(collector, plain));
    assertSame(collector, abort.collector);
    // The exception has no stack trace, and the third value is never emitted.
    assertEquals(0, abort.getStackTrace().length);
    assertEquals(List.of(1, 2), seen);
  }
}
