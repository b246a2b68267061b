/*
 * Checks the accelerator panel inside the example game under Robolectric: opening it from the
 * floating icon, the acceleration switch and scale, the guided scale from the test server, closing
 * it, switching modes and the help dialogs. The static helpers open the panel, click, tap and read
 * text, and other panel tests reuse them; each waits a short idle time so posted work runs before
 * the test goes on. reset puts the process-wide controller, player, record store and native state
 * back before every test.
 */
package com.gh.accelerator.core;

import static com.gh.accelerator.core.RecorderTest.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gh.accelerator.NativeHelper;
import com.gh.accelerator.host.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.time.Duration;

/**
 * The accelerator panel: acceleration page, mode switch, help, statistics.
 */
public class PanelTest extends ExampleHost {

    /** The controller, the player and the native library outlive a test's application. */
    @Before
    public void resetPanel() {
        reset();
    }

    /**
     * Restores the singleton state each test starts from: acceleration off, scale 1, no guided
     * scale (-1), no player, a fresh record DAO with the store marked unloaded so it loads again,
     * native off and in recommended mode.
     */
    static void reset() {
        MotionController controller = MotionController.Holder.INSTANCE;
        controller.accEnabled = false;
        controller.accScale = 1;
        controller.guidedScale = -1;
        ConfigLoader.Holder.INSTANCE.player = null;
        ItemDataSet.InstanceHolder.INSTANCE.dataStore = new MotionRecordDao();
        ItemDataSet.InstanceHolder.INSTANCE.loaded = false;
        NativeHelper.getInstance().setEnabled(false);
        NativeHelper.getInstance().setAccMode(NativeHelper.MODE_RECOMMENDED);
    }

    /**
     * Starts the example game and opens the panel from its floating icon (a game started while the
     * panel was the last dialog shown gets the panel at once).
     */
    static AcceleratorDialog openPanel() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // Two idle seconds let the game's start show either the floating icon or the panel.
        idle(Duration.ofSeconds(2));
        if (shown() instanceof FloatingIconDialog) {
            click(((FloatingIconDialog) shown()).icon);
        }
        return (AcceleratorDialog) shown();
    }

    /** A click as the user's, which the per-view debounce (on the wall clock) lets through. */
    static void click(View view) {
        // Clearing the tag the debounce reads lets back-to-back clicks pass, since idling does not
        // move the wall clock.
        view.setTag(2130706431, null);
        view.performClick();
        // The idle runs work the click posted, such as dialog changes.
        idle(Duration.ofMillis(100));
    }

    /** The word a layout lays over a button that has none. */
    static TextView wordOf(View button) {
        return (TextView) ((ViewGroup) button.getParent()).getChildAt(1);
    }

    /** A finger's tap on the middle of a shown view, sent to its window's root as the screen would. */
    static void tap(View view) {
        // The tap lands only on a visible, laid-out view, and a zero width means it has not been
        // laid out.
        assertTrue(view.isShown() && view.getWidth() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre is taken in window coordinates because the events go to the window's root
        // view.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        view.getRootView().dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
        idle(Duration.ofMillis(100));
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void panelOpensOnTheAccPageAndTheSwitchAndScaleDriveNativeHelper() {
        AcceleratorDialog panel = openPanel();
        NativeHelper nativeHelper = NativeHelper.getInstance();
        assertEquals(0, panel.instrumentPager.getCurrentItem());
        assertTrue(panel.leftTabButton.isSelected());
        // After reset the scale reads X1.
        assertEquals("X1", text(panel.accScaleText));

        click(panel.accStateSwitch);
        assertTrue(nativeHelper.isEnabled());
        assertEquals(View.VISIBLE, panel.accGreenDot.getVisibility());
        // Enabling also marks event 1 as recorded by the event factory.
        assertFalse(EventFactory.getInstance().isNotRecorded(1));

        click(panel.accPlusButton);
        click(panel.accPlusButton);
        // Two steps up from 1 give 3, and one step down gives 2.
        assertEquals("X3", text(panel.accScaleText));
        assertEquals(3, nativeHelper.getScale());
        click(panel.accMinusButton);
        assertEquals(2, nativeHelper.getScale());

        // A long press repeats the step every 100 ms while the button is held.
        panel.accPlusButton.setPressed(true);
        panel.accPlusButton.performLongClick();
        idle(Duration.ofMillis(350));
        panel.accPlusButton.setPressed(false);
        idle(Duration.ofSeconds(1));
        // From 2 the 350 ms hold ends at 6, four steps, and nothing is added after release.
        assertEquals(6, nativeHelper.getScale());
        assertEquals("X6", text(panel.accScaleText));

        click(panel.accStateSwitch);
        assertFalse(nativeHelper.isEnabled());
        assertEquals(View.GONE, panel.accGreenDot.getVisibility());
        // While off the scale is shown and kept, not applied.
        click(panel.accMinusButton);
        // Stepping down while off changes the shown scale to X5 but leaves the native scale at 6.
        assertEquals("X5", text(panel.accScaleText));
        assertEquals(6, nativeHelper.getScale());
    }

    @Test
    public void guidedScaleIsAppliedByATapAndTheScaleAndTabAreKept() throws Exception {
        // The test server answers the speed request for this package with an average of 5, which
        // the panel offers as its guided scale.
        server.put("/speed", RuntimeEnvironment.getApplication().getPackageName(), "{\"code\":0,\"avg_speed\":5}");
        AcceleratorDialog panel = openPanel();
        waitFor(() -> panel.guidedAccScale.getVisibility() == View.VISIBLE);
        click(panel.accStateSwitch);
        // Tapping the info area applies the guided 5 in place of the current scale.
        click(panel.accInfoLayout);
        assertEquals("X5", text(panel.accScaleText));
        assertEquals(5, NativeHelper.getInstance().getScale());
        click(panel.rightTabButton);
        panel.dismiss();

        // A freshly built panel still opens on the motion tab at X5, and the scale is stored in
        // preferences.
        AcceleratorDialog next = openPanel();
        assertTrue(next != panel);
        assertEquals(1, next.instrumentPager.getCurrentItem());
        assertEquals("X5", text(next.accScaleText));
        assertEquals(5, Prefs.get("UaccSettingPrefs").getInt("accScale", 0));
    }

    @Test
    public void tapOutsideClosesThePanelShowsTheIconAndSendsThePanelStatistics() throws Exception {
        AcceleratorDialog panel = openPanel();
        click(panel.accStateSwitch);
        // A down on the mask outside the panel is enough to close it.
        panel.outsideMask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(Duration.ZERO);
        assertFalse(panel.isShowing());
        assertTrue(shown() instanceof FloatingIconDialog);
        // The statistics go out later, so the test waits until the server's log shows the panel's
        // dismiss event.
        waitFor(() -> server.logGroups().stream().anyMatch(group -> group.contains("dismiss_main_dialog")));
    }

    @Test
    public void modePromptRestartSwitchesTheModeAndItsCancelBringsThePanelBack() {
        AcceleratorDialog panel = openPanel();
        assertEquals("推荐", text(panel.accModeTab));
        assertEquals("备用加速", text(panel.accModeSwitcherText));

        // Switching mode asks first, and the prompt takes the panel's place.
        click(panel.accModeSwitcher);
        PromptDialog prompt = (PromptDialog) shown();
        assertFalse(panel.isShowing());
        click(prompt.negativeButton);
        assertFalse(prompt.isShowing());
        assertTrue(panel.isShowing());

        click(panel.accModeSwitcher);
        View restartButton = ((PromptDialog) shown()).positiveButton;
        // Restarting ends the process; this manager turns that exit into an exception so the test
        // survives, and allows every other permission check.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) {
                throw new SecurityException("the game's process ends");
            }
        });
        try {
            assertThrows(SecurityException.class, () -> click(restartButton));
        } finally {
            System.setSecurityManager(null);
        }
        // The new mode and the restart intent are in place before the exit is reached.
        assertEquals(NativeHelper.MODE_BACKUP, NativeHelper.getInstance().getAccMode());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), restart.getComponent().getClassName());

        // The restarted game's process starts the plug-in again and shows the new mode.
        forgetPlugin();
        PluginEntry.start(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(GameActivity.class, restart).setup();
        idle(Duration.ofSeconds(2));
        click(((FloatingIconDialog) shown()).icon);
        panel = (AcceleratorDialog) shown();
        assertEquals("备用", text(panel.accModeTab));
        assertEquals("推荐加速", text(panel.accModeSwitcherText));
    }

    @Test
    public void helpOpensInBothModesAndCloses() {
        AcceleratorDialog panel = openPanel();
        // On the acceleration page the help button leads to the motion page first.
        click(panel.introductionLayout);
        assertEquals(1, panel.instrumentPager.getCurrentItem());
        click(panel.introductionLayout);
        IntroDialog intro = (IntroDialog) shown();
        assertEquals("功能介绍", text(intro.titleView));
        click(intro.closeLayout);
        assertFalse(intro.isShowing());

        click(panel.introVideoLink);
        intro = (IntroDialog) shown();
        assertEquals("教学QA", text(intro.titleView));
        click(intro.closeLayout);
        assertFalse(intro.isShowing());
        assertTrue(panel.isShowing());
    }
}
