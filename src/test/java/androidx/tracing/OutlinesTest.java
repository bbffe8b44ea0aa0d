/*
 * Robolectric tests that pass real platform and library objects to the m overloads of two helper
 * classes and check the outcome through those objects' own getters. The first test covers a job
 * trigger, a class loader, a future, window layout params, view attribute data and a foreground
 * service notification. The second covers joining text and a ClassValue lookup. Robolectric
 * supplies the application, the theme and the service shadow that the checks read.
 */
package androidx.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.job.JobInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.impl.foreground.SystemForegroundService;

import java.util.concurrent.CompletableFuture;

import kotlin.streams.jdk8.StreamsKt$$ExternalSyntheticApiModelOutline3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OutlinesTest {
    @Test
    public void eachOutlineMakesItsPlatformCall() {
        // The trigger handed back is expected to keep exactly the Uri and the flag value 1 it was
        // given.
        JobInfo.TriggerContentUri trigger = Trace$$ExternalSyntheticApiModelOutline0.m(Uri.parse("content://media"), 1);
        assertEquals(Uri.parse("content://media"), trigger.getUri());
        assertEquals(1, trigger.getFlags());

        ClassLoader parent = getClass().getClassLoader();
        // The returned class loader is expected to sit under the test's own loader, compared by
        // identity.
        assertSame(parent, Trace$$ExternalSyntheticApiModelOutline0.m("", parent).getParent());
        // A future with nothing to complete it must report that it is not done.
        CompletableFuture<String> future = Trace$$ExternalSyntheticApiModelOutline0.m();
        assertFalse(future.isDone());

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Trace$$ExternalSyntheticApiModelOutline0.m(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);

        // a view keeps where its attributes came from only while view attributes are debugged
        ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", true);
        // One attribute is enough, because each view's map is checked for that attribute's id as a
        // key.
        int[] styleable = {android.R.attr.colorBackground};
        TypedArray attributes = RuntimeEnvironment.getApplication().obtainStyledAttributes(styleable);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        // Passes the view, a context, the styleable, a null attribute set, the typed array and
        // zeros for the default style attribute and resource. The same call is repeated for the
        // pager to cover a second view type.
        Trace$$ExternalSyntheticApiModelOutline0.m(list, RuntimeEnvironment.getApplication(), styleable, null, attributes, 0, 0);
        assertTrue(list.getAttributeSourceResourceMap().containsKey(android.R.attr.colorBackground));
        ViewPager2 pager = new ViewPager2(RuntimeEnvironment.getApplication());
        Trace$$ExternalSyntheticApiModelOutline0.m(pager, RuntimeEnvironment.getApplication(), styleable, null, attributes, 0, 0);
        assertTrue(pager.getAttributeSourceResourceMap().containsKey(android.R.attr.colorBackground));
        ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", false);

        // get() without create() gives the service object without running its lifecycle, which is
        // enough for its shadow to record a foreground notification.
        SystemForegroundService service = Robolectric.buildService(SystemForegroundService.class).get();
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "work").build();
        // The assertion compares identity, so the very notification built above must be the one
        // the shadow recorded.
        Trace$$ExternalSyntheticApiModelOutline0.m(service, 3, notification, 0);
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void kotlinOutlinesJoinAndLookUp() {
        // The arguments are separator, prefix and suffix, in that order: two elements joined by a
        // comma and a space inside brackets give [a, b].
        assertEquals("[a, b]", StreamsKt$$ExternalSyntheticApiModelOutline3.m(", ", "[", "]").add("a").add("b").toString());
        // computeValue runs on the first lookup for a class and answers its simple name, so
        // String.class maps to String.
        ClassValue<String> names = new ClassValue<String>() {
            @Override
            protected String computeValue(Class<?> type) {
                return type.getSimpleName();
            }
        };
        assertEquals("String", StreamsKt$$ExternalSyntheticApiModelOutline3.m(names, String.class));
    }
}
