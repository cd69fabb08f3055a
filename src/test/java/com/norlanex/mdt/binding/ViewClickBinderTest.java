/*
 * Checks that a bound view's clicks count only between start and stop: each such click opens the
 * template address with ACTION_VIEW and hands the view to the listener, and clicks before start or
 * after stop do neither.
 */
package com.norlanex.mdt.binding;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.norlanex.mdt.adt.BinderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewClickBinderTest {

    @Test
    public void aClickBetweenStartAndStopOpensTheTemplateAndTellsTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        final List<View> clicked = new ArrayList<View>();
        ViewClickBinder binder = new ViewClickBinder(app, "https://ads.example.com/click?id=7");
        binder.setListener(new BinderListener() {
            @Override
            public void onClick(View view) {
                clicked.add(view);
            }
        });
        View view = new View(app);
        binder.bindView(view);

        view.performClick();
        assertEquals(0, clicked.size());
        // getNextStartedActivity takes the intent off the shadow's list, so each later check sees
        // only activities started since.
        assertNull(shadowOf(app).getNextStartedActivity());

        // After start, one click gives exactly one listener call with the bound view and one
        // started intent.
        binder.start();
        view.performClick();
        assertEquals(1, clicked.size());
        assertEquals(view, clicked.get(0));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://ads.example.com/click?id=7", opened.getDataString());

        // After stop, clicks are ignored again: the count stays at 1 and nothing starts.
        binder.stop();
        view.performClick();
        assertEquals(1, clicked.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
