/*
 * Drives the home-screen expressive icons: six icon views, a highlight and a center bullet, whose
 * drawables and alpha values follow an AlarmState and whose fade animations are linked into rings
 * through listener adaptors. updateStartStop is the entry point; on a GEP40 device it turns two
 * measured mode values into icon and radio-indicator modes, otherwise it passes the caller's
 * alarm, running and direction values to updateAnimationStatus. Restarts happen only when the
 * stored active state changes, and startGeneration cancels delayed starts that a later stop has
 * overtaken. init or initForGep40 must run first, since every view and animation is looked up
 * there.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kAndroid16;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;

/**
 * Is responsible for the expressive icons on the home screen
 *
 */
public class ExpressiveIconContainer {

    /**
     * Indices 0–2 form the three-icon pattern used by OK, WARNING_PATTERN_2 and ALARM, while
     * WARNING uses all six. Filled by initializeView, so the entries are null until init runs.
     */
    private ImageView[] expressiveIcons = new ImageView[6];
    private ImageView expressiveIconHighlight, expressiveIconBullet;
    /**
     * One Animation instance per ring position, because each instance carries its own listener
     * naming the next position; the three double fades serve the three-icon states and the six
     * single fades serve WARNING.
     */
    private Animation[] dashboardExpInfoAnimDoubleFades = new Animation[3];
    private Animation[] dashboardExpInfoAnimSingleFades = new Animation[6];
    /**
     * Eight links of the pump-list wink ring on the bullet, each set to 115 ms by
     * setupPumpListWinkAnimation.
     */
    private Animation expInfoAnimPumpListWinkFadeIn1;
    private Animation expInfoAnimPumpListWinkFadeIn2;
    private Animation expInfoAnimPumpListWinkFadeIn3;
    private Animation expInfoAnimPumpListWinkFadeIn4;
    private Animation expInfoAnimPumpListWinkFadeOut1;
    private Animation expInfoAnimPumpListWinkFadeOut2;
    private Animation expInfoAnimPumpListWinkFadeOut3;
    private Animation expInfoAnimPumpListWinkFadeOut4;
    /**
     * Four-link wink ring played on icon 1, started by setStoppedGraphics for a stopped ALARM
     * state.
     */
    private Animation dashboardExpInfoAnimWinkFadeIn1;
    private Animation dashboardExpInfoAnimWinkFadeOut1;
    private Animation dashboardExpInfoAnimWinkFadeIn2;
    private Animation dashboardExpInfoAnimWinkFadeOut2;
    /**
     * Separate four-link wink ring for the center bullet, so it does not share listeners with the
     * icon-1 wink.
     */
    private Animation dashboardExpInfoAnimBulletWinkFadeIn1;
    private Animation dashboardExpInfoAnimBulletWinkFadeOut1;
    private Animation dashboardExpInfoAnimBulletWinkFadeIn2;
    private Animation dashboardExpInfoAnimBulletWinkFadeOut2;
    /**
     * Blink pattern started on the bullet for RADIO_INDICATOR_MODE_PUSH_ME.
     */
    private Animation dashboardExpInfoBlinkAnim;
    /**
     * Adaptors are kept in arrays so the stop methods can kill and drop them; each index matches
     * the fade animation it listens to.
     */
    private AnimationListenerWaitAdaptor[] dashboardExpInfoAnimSingleFadeAdapters = new AnimationListenerWaitAdaptor[6];
    private AnimationListenerWaitAdaptor[] dashboardExpInfoAnimDoubleFadeAdapters = new AnimationListenerWaitAdaptor[3];
    private AnimationListenerFadeAdaptor[] dashboardExpInfoAnimWinkFadeAdaptors = new AnimationListenerFadeAdaptor[4];
    private AnimationListenerFadeAdaptor[] bulletWinkAdaptors = new AnimationListenerFadeAdaptor[4];
    /**
     * Last state applied by updateAnimationStatus; a call matching all three restarts nothing.
     * activeAlarmState starts null and stopCircleAnimations sets it back to null, so the next
     * update always counts as a change.
     */
    private boolean activeRunningState;
    private boolean activeDirectionCW;
    private AlarmState activeAlarmState;
    /**
     * Set at the end of initializeView; onLoosingFocus does nothing until then.
     */
    private boolean isInit = false;
    /**
     * Set only by initForGep40; while null, updateStartStop and startCenterWinkAnimation take
     * their non-GEP40 branch.
     */
    private GuiContext guiContext;
    /**
     * Guards the GEP40 bullet wink and the push-me blink together, so while either is marked
     * running neither starts again; cleared by RADIO_INDICATOR_MODE_TURN_ON and onLoosingFocus.
     */
    private boolean isAnimationRunning;
    /**
     * Bumped by every stopCircleAnimations call. updateAnimationStatus captures it before posting
     * its delayed start, and the posted code gives up if it has moved: a start posted at
     * generation 4 is dropped when another state change within the 100 ms raises it to 5.
     */
    private int startGeneration;

    /**
     * Alpha values on the 0–255 scale passed to setImageAlpha; MIN_ALPHA shows an icon dimmed and
     * 0 hides it.
     */
    private static final int FULL_ALPHA = 255;
    private static final int MIN_ALPHA = 50;

    /**
     * WARNING uses six yellow circles; the other states use a three-icon pattern in green, yellow
     * or red.
     */
    public enum AlarmState {
        OK,
        WARNING,
        ALARM,
        WARNING_PATTERN_2
    }

    /**
     * Numeric codes match the first UINT8 of the GEP40 eye-mode measurement and are looked up by
     * mode(int).
     */
    public enum ExpressiveIconMode {
        EXPRESSIVE_ICON_MODE_ALL_LEDS_OFF(0),
        EXPRESSIVE_ICON_MODE_FORWARD(1),
        EXPRESSIVE_ICON_MODE_REVERSE(2),
        EXPRESSIVE_ICON_MODE_STOP(3),
        EXPRESSIVE_ICON_MODE_FORWARD_WITH_WARNING(4),
        EXPRESSIVE_ICON_MODE_REVERSE_WITH_WARNING(5),
        EXPRESSIVE_ICON_MODE_STOP_WITH_WARNING(6),
        EXPRESSIVE_ICON_MODE_FORWARD_WITH_ALARM(7),
        EXPRESSIVE_ICON_MODE_REVERSE_WITH_ALARM(8),
        EXPRESSIVE_ICON_MODE_STOP_WITH_ALARM(9),
        EXPRESSIVE_ICON_MODE_STOP_WITH_WARNING2(10),
        EXPRESSIVE_ICON_MODE_POWER_UP(11),
        EXPRESSIVE_ICON_MODE_NOT_READY(254),
        EXPRESSIVE_ICON_MODE_NOT_AVAILABLE(255);

        private int mode;

        ExpressiveIconMode(int i) {
            this.mode = i;
        }

        public int getExpressiveIconMode() {
            return this.mode;
        }

        /**
         * Linear search over the constants; a code with no match, such as 12, falls back to
         * ALL_LEDS_OFF, which showExpressiveIconModeForGep40 renders as the stopped OK pattern.
         */
        public static ExpressiveIconMode mode(int mode) {
            for (ExpressiveIconMode status : ExpressiveIconMode.values()) {
                if (status.getExpressiveIconMode() == mode) {
                    return status;
                }
            }
            return EXPRESSIVE_ICON_MODE_ALL_LEDS_OFF;
        }
    }

    /**
     * Codes of the second UINT8 of the GEP40 eye-mode measurement, driving the center bullet.
     */
    public enum RadioIndicatorMode {
        RADIO_INDICATOR_MODE_TURN_OFF(0),
        RADIO_INDICATOR_MODE_TURN_ON(1),
        RADIO_INDICATOR_MODE_WINK(2),
        RADIO_INDICATOR_MODE_PUSH_ME(3),
        RADIO_INDICATOR_MODE_NOT_READY(4),
        RADIO_INDICATOR_MODE_NOT_AVAILABLE(5);

        private int mode;

        RadioIndicatorMode(int i) {
            this.mode = i;
        }

        public int getRadioIndicatorMode() {
            return this.mode;
        }

        /**
         * Unknown codes fall back to TURN_OFF, so a value such as 9 hides the bullet.
         */
        public static RadioIndicatorMode mode(int mode) {
            for (RadioIndicatorMode status : RadioIndicatorMode.values()) {
                if (status.getRadioIndicatorMode() == mode) {
                    return status;
                }
            }
            return RADIO_INDICATOR_MODE_TURN_OFF;
        }
    }

    /**
     * Triples for the three-icon ring, one per double fade i, read at positions 3i to 3i+2. Fade i
     * hands on to fade (i+2)%3, so the ring runs 0, 2, 1; in that order the clockwise triples are
     * (2,0,1), (0,1,2), (1,2,0), each (n+1, n−1, n) modulo 3 with n stepping 1, 2, 0, while the
     * counterclockwise triples are (n−1, n+1, n) with n stepping 2, 1, 0.
     */
    private int[] clockwiseIconsDouble = new int[]{2, 0, 1, 1, 2, 0, 0, 1, 2};
    private int[] counterClockwiseIconsDouble = new int[]{1, 0, 2, 2, 1, 0, 0, 2, 1};

    /**
     * Same layout for the six-icon WARNING ring: fade i hands on to fade (i+5)%6, so the ring runs
     * 0, 5, 4, 3, 2, 1. Clockwise triples are (n+1, n−1, n) modulo 6, e.g. fade 0 gets (1,5,0) and
     * fade 5 gets (2,0,1), so n climbs 0 to 5; counterclockwise triples are (n−1, n+1, n), e.g.
     * fade 0 gets (5,1,0) and fade 5 gets (4,0,5), so n falls 0, 5, 4 and onward.
     */
    private int[] clockwiseIcons = new int[]{1, 5, 0, 0, 4, 5, 5, 3, 4, 4, 2, 3, 3, 1, 2, 2, 0, 1};
    private int[] counterClockwiseIcons = new int[]{5, 1, 0, 0, 2, 1, 1, 3, 2, 2, 4, 3, 3, 5, 4, 4, 0, 5};
    /**
     * Last value passed to updateCenterState, so repeated calls with the same state do nothing.
     */
    private boolean bulletRunning = false;

    /**
     * Initializes the view with a GuiContext instance for use with GEP40 exprissive icons.
     * @param topPartView The view to search for.
     * @param guiContext The guiContext storing the NIMs from the pump.
     */
    public void initForGep40(View topPartView, GuiContext guiContext) {
        initializeView(topPartView);
        // Storing guiContext switches updateStartStop and startCenterWinkAnimation to their GEP40
        // branches whenever the current measurements pass isScala1.
        this.guiContext = guiContext;
    }

    /**
     * Leaves guiContext as it is, null unless initForGep40 ran earlier, so the caller's alarm,
     * running and direction values drive the icons.
     */
    public void init(View topPartView) {
        initializeView(topPartView);
    }

    /**
     * Finds the views in topPartView and loads a fresh Animation for every ring slot; the same
     * resource is loaded repeatedly because one instance holds only one listener, and each slot
     * needs its own link to the next.
     */
    private void initializeView(View topPartView) {
        Context context = topPartView.getContext();
        expressiveIconBullet = (ImageView) topPartView.findViewById(R.id.pumphomescreen_expressive_icon_bullet);
        expressiveIcons[0] = (ImageView) topPartView.findViewById(R.id.pumphomescreen_expressive_icon_1);
        expressiveIcons[1] = (ImageView) topPartView.findViewById(R.id.pumphomescreen_expressive_icon_2);
        expressiveIcons[2] = (ImageView) topPartView.findViewById(R.id.pumphomescreen_expressive_icon_3);
        expressiveIcons[3] = (ImageView) topPartView.findViewById(R.id.pumphomescreen_expressive_icon_4);
        expressiveIcons[4] = (ImageView) topPartView.findViewById(R.id.pumphomescreen_expressive_icon_5);
        expressiveIcons[5] = (ImageView) topPartView.findViewById(R.id.pumphomescreen_expressive_icon_6);
        expressiveIconHighlight = (ImageView) topPartView.findViewById(R.id.pumphomescreen_expressive_icon_highlight);

        for (int i = 0; i < dashboardExpInfoAnimDoubleFades.length; i++) {
            dashboardExpInfoAnimDoubleFades[i] = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_running_anim_fade_out);
        }

        for (int i = 0; i < dashboardExpInfoAnimSingleFades.length; i++) {
            dashboardExpInfoAnimSingleFades[i] = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_running_anim_fade_out);
        }


        dashboardExpInfoAnimWinkFadeIn1 = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_wink_anim_fade_in);
        dashboardExpInfoAnimWinkFadeOut1 = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_wink_anim_fade_out);
        dashboardExpInfoAnimWinkFadeIn2 = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_wink_anim_fade_in);
        dashboardExpInfoAnimWinkFadeOut2 = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_wink_anim_fade_out);

        dashboardExpInfoAnimBulletWinkFadeIn1 = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_wink_anim_fade_in);
        dashboardExpInfoAnimBulletWinkFadeOut1 = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_wink_anim_fade_out);
        dashboardExpInfoAnimBulletWinkFadeIn2 = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_wink_anim_fade_in);
        dashboardExpInfoAnimBulletWinkFadeOut2 = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_wink_anim_fade_out);

        expInfoAnimPumpListWinkFadeIn1 = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_wink_anim_fade_in);
        expInfoAnimPumpListWinkFadeOut1 = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_wink_anim_fade_out);
        expInfoAnimPumpListWinkFadeIn2 = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_wink_anim_fade_in);
        expInfoAnimPumpListWinkFadeOut2 = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_wink_anim_fade_out);
        expInfoAnimPumpListWinkFadeIn3 = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_wink_anim_fade_in);
        expInfoAnimPumpListWinkFadeOut3 = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_wink_anim_fade_out);
        expInfoAnimPumpListWinkFadeIn4 = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_wink_anim_fade_in);
        expInfoAnimPumpListWinkFadeOut4 = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_expressive_wink_anim_fade_out);

        dashboardExpInfoBlinkAnim = AnimationUtils.loadAnimation(context, R.anim.soldarel_eye_connect_pattern_anim);

        // Starts with the green highlight, but activeAlarmState stays null, so the first
        // updateAnimationStatus still reloads drawables for whatever state it gets.
        int[] ids = getExpressiveIconResourcesFromColor(AlarmState.OK);

        expressiveIconHighlight.setImageResource(ids[0]);
        expressiveIconBullet.setVisibility(View.VISIBLE);

        isInit = true;
    }

    /**
     * @param alarmState Color for the used icons.
     * @return ResourceIds for bitmaps for the expressive icons based on a the chosen color.
     */
    private int[] getExpressiveIconResourcesFromColor(AlarmState alarmState) {
        // Slot 0 is the highlight and the rest are icon drawables: seven slots for WARNING's six
        // circles, four for the three-icon states.
        int[] ids = alarmState == AlarmState.WARNING ? new int[7] : new int[4];
        // The yellow highlight is the default kept by WARNING and WARNING_PATTERN_2; OK and ALARM
        // replace it.
        int highlight = R.drawable.dashboard_exp_info_icon_yellow_highlight;
        switch (alarmState) {
            case OK:
                highlight = R.drawable.dashboard_exp_info_icon_green_highlight;
                ids[1] = R.drawable.dashboard_exp_info_icon_green_stage_1;
                ids[2] = R.drawable.dashboard_exp_info_icon_green_stage_2;
                ids[3] = R.drawable.dashboard_exp_info_icon_green_stage_3;
                break;
            case WARNING:
                ids[1] = R.drawable.expressive_yellow_1;
                ids[2] = R.drawable.expressive_yellow_2;
                ids[3] = R.drawable.expressive_yellow_3;
                ids[4] = R.drawable.expressive_yellow_4;
                ids[5] = R.drawable.expressive_yellow_5;
                ids[6] = R.drawable.expressive_yellow_6;
                break;
            case WARNING_PATTERN_2:
                ids[1] = R.drawable.dashboard_exp_info_icon_yellow_stage_1;
                ids[2] = R.drawable.dashboard_exp_info_icon_yellow_stage_2;
                ids[3] = R.drawable.dashboard_exp_info_icon_yellow_stage_3;
                break;
            case ALARM:
                highlight = R.drawable.dashboard_exp_info_icon_red_highlight;
                ids[1] = R.drawable.dashboard_exp_info_icon_red_stage_1;
                ids[2] = R.drawable.dashboard_exp_info_icon_red_stage_2;
                ids[3] = R.drawable.dashboard_exp_info_icon_red_stage_3;
                break;
            // Not reached for the four current constants; a null alarmState fails earlier, since a
            // switch on a null enum throws NullPointerException.
            default:
                throw new IllegalStateException();
        }
        ids[0] = highlight;
        return ids;
    }

    /**
     * Sets base alpha: WARNING makes all six icons opaque and then hides 0–2, any other state
     * hides all six and then shows 0–2 fully. setImageExpression then sets each icon it loads to
     * MIN_ALPHA, leaving WARNING with six dimmed circles and the others with icons 0–2 dimmed and
     * 3–5 hidden.
     */
    private void showExpressiveIconsViewsWithState(AlarmState alarmState) {
        int exprAlpha = alarmState == AlarmState.WARNING ? FULL_ALPHA : 0;
        int wrnAlpha = alarmState == AlarmState.WARNING ? 0 : FULL_ALPHA;
        for (ImageView view : expressiveIcons) {
            R10kAndroid16.setImageAlpha(view, exprAlpha);
        }
        R10kAndroid16.setImageAlpha(expressiveIcons[0], wrnAlpha);
        R10kAndroid16.setImageAlpha(expressiveIcons[1], wrnAlpha);
        R10kAndroid16.setImageAlpha(expressiveIcons[2], wrnAlpha);
    }

    /**
     * Starts or stops the expressive icons animation based on start stop booleans.
     *
     * @param alarmState    Current AlarmState
     * @param running       Running state of the product.
     * @param directionCW   Direction of the product.
     */
    public void updateStartStop(final AlarmState alarmState, boolean running, final boolean directionCW) {
        // The GEP40 branch ignores all three parameters and reads the state from the current
        // measurements; both values come from the same eye-mode entry, the first as the icon mode
        // and the second as the radio-indicator mode.
        if (guiContext != null && LdmUtils.isScala1(guiContext.getCurrentMeasurements())) {
            int eyeMode = LCLCDClass10Data.getUINT8(guiContext.getCurrentMeasurements(), LdmUris.GEP40_SOLDAREL_EYE_MODE, 0, 0);
            int radioMode = LCLCDClass10Data.getUINT8(guiContext.getCurrentMeasurements(), LdmUris.GEP40_SOLDAREL_EYE_MODE, 1, 0);
            showExpressiveIconModeForGep40(ExpressiveIconMode.mode(eyeMode));
            showRadioIndicatorModeForGep40(RadioIndicatorMode.mode(radioMode));
        } else {
            setImageExpression(alarmState);
            updateAnimationStatus(alarmState, running, directionCW);
        }
    }

    /**
     * Reloads drawables and base alpha only when the state differs from activeAlarmState, which
     * this method reads but never writes; updateAnimationStatus stores the new state afterwards.
     */
    private void setImageExpression(final AlarmState alarmState) {
        // Set image handles
        if (activeAlarmState != alarmState) {
            int[] ids = getExpressiveIconResourcesFromColor(alarmState);
            expressiveIconHighlight.setImageResource(ids[0]);

            showExpressiveIconsViewsWithState(alarmState);

            if (alarmState == AlarmState.WARNING) {
                // 6 expressive circles
                for (int i = 1; i < ids.length; i++) {
                    // ids[i] goes to icon i−1, so slots 1–6 land on icons 0–5.
                    expressiveIcons[i - 1].setImageResource(ids[i]);
                    R10kAndroid16.setImageAlpha(expressiveIcons[i - 1], MIN_ALPHA);
                }
            } else {
                // 3 expressive icons
                expressiveIcons[0].setImageResource(ids[1]);
                R10kAndroid16.setImageAlpha(expressiveIcons[0], MIN_ALPHA);
                expressiveIcons[1].setImageResource(ids[2]);
                R10kAndroid16.setImageAlpha(expressiveIcons[1], MIN_ALPHA);
                expressiveIcons[2].setImageResource(ids[3]);
                R10kAndroid16.setImageAlpha(expressiveIcons[2], MIN_ALPHA);
            }
        }
    }

    /**
     * Starts or stops the expressive icons animation based on start stop booleans.
     *
     * @param alarmState    Current AlarmState
     * @param running       Running state of the product.
     * @param directionCW   Direction of the product.
     */
    public void updateAnimationStatus(final AlarmState alarmState, boolean running, final boolean directionCW) {
        // Start or stop animation
        setImageExpression(alarmState);
        // Restart only when the state has changed
        if (running != activeRunningState
                || activeAlarmState != alarmState
                || activeDirectionCW != directionCW) {
            // Everything is torn down before anything restarts: stopCircleAnimations also bumps
            // startGeneration, which cancels a start still pending from an earlier call, and
            // resetExpressiveIconState sets the base alpha for the new state.
            stopCircleAnimations();
            stopWinkAnimation();
            resetExpressiveIconState(alarmState);
            if (running) {
                final int generation = startGeneration;
                // The delayed start runs on the calling thread's Looper and touches views, so this
                // method must be called from a thread that has a Looper, normally the UI thread.
                Handler initHandler = new Handler(Looper.myLooper());
                initHandler.postDelayed(new Runnable() {
                    public void run() {
                        // A stop or restart since posting has bumped startGeneration, so this
                        // start is stale.
                        if (generation != startGeneration) {
                            return;
                        }
                        // Both rings are wired for the chosen direction, but startRunningAnimation
                        // starts only one: the six-icon ring for WARNING, the three-icon ring
                        // otherwise.
                        if (directionCW) {
                            setupSingleRunningAnimationClockwise();
                            setupAnimationsClockwise();
                        } else {
                            setupSingleRunningAnimationCounterClockwise();
                            setupAnimationsCounterClockwise();
                        }
                        startRunningAnimation(alarmState);
                    }
                }, 100);
            } else {
                // Stopped states get a fixed pattern, or for ALARM the icon-1 wink.
                setStoppedGraphics(alarmState);
            }
        }
        // Stored whether or not anything restarted, replacing the null that stopCircleAnimations
        // left.
        activeRunningState = running;
        activeAlarmState = alarmState;
        activeDirectionCW = directionCW;
    }

    /**
     * Wires the eight-link ring on the bullet, then enters it at the first fade-in.
     */
    public void startPumpListWinkAnimation() {
        setupPumpListWinkAnimation();
        expressiveIconBullet.startAnimation(expInfoAnimPumpListWinkFadeIn1);
    }

    /**
     * Listeners are removed before clearAnimation so that no end callback fired while clearing
     * reaches an adaptor of the ring.
     */
    public void stopPumpListWinkAnimation() {
        expInfoAnimPumpListWinkFadeIn1.setAnimationListener(null);
        expInfoAnimPumpListWinkFadeOut1.setAnimationListener(null);
        expInfoAnimPumpListWinkFadeIn2.setAnimationListener(null);
        expInfoAnimPumpListWinkFadeOut2.setAnimationListener(null);
        expInfoAnimPumpListWinkFadeIn3.setAnimationListener(null);
        expInfoAnimPumpListWinkFadeOut3.setAnimationListener(null);
        expInfoAnimPumpListWinkFadeIn4.setAnimationListener(null);
        expInfoAnimPumpListWinkFadeOut4.setAnimationListener(null);
        expressiveIconBullet.clearAnimation();
    }

    /**
     * Links In1→Out1→In2→Out2→In3→Out3→In4→Out4 and back to In1, each fade lasting 115 ms; the
     * adaptor closing the ring also receives 6 × 115 = 690 ms. New adaptors are created on each
     * call and are not kept in a field.
     */
    private void setupPumpListWinkAnimation() {
        expInfoAnimPumpListWinkFadeIn1.setAnimationListener(new AnimationListenerFadeAdaptor(expressiveIconBullet, expInfoAnimPumpListWinkFadeOut1));
        expInfoAnimPumpListWinkFadeIn1.setDuration(115);
        expInfoAnimPumpListWinkFadeOut1.setAnimationListener(new AnimationListenerFadeAdaptor(expressiveIconBullet, expInfoAnimPumpListWinkFadeIn2));
        expInfoAnimPumpListWinkFadeOut1.setDuration(115);
        expInfoAnimPumpListWinkFadeIn2.setAnimationListener(new AnimationListenerFadeAdaptor(expressiveIconBullet, expInfoAnimPumpListWinkFadeOut2));
        expInfoAnimPumpListWinkFadeIn2.setDuration(115);
        expInfoAnimPumpListWinkFadeOut2.setAnimationListener(new AnimationListenerFadeAdaptor(expressiveIconBullet, expInfoAnimPumpListWinkFadeIn3));
        expInfoAnimPumpListWinkFadeOut2.setDuration(115);
        expInfoAnimPumpListWinkFadeIn3.setAnimationListener(new AnimationListenerFadeAdaptor(expressiveIconBullet, expInfoAnimPumpListWinkFadeOut3));
        expInfoAnimPumpListWinkFadeIn3.setDuration(115);
        expInfoAnimPumpListWinkFadeOut3.setAnimationListener(new AnimationListenerFadeAdaptor(expressiveIconBullet, expInfoAnimPumpListWinkFadeIn4));
        expInfoAnimPumpListWinkFadeOut3.setDuration(115);
        expInfoAnimPumpListWinkFadeIn4.setAnimationListener(new AnimationListenerFadeAdaptor(expressiveIconBullet, expInfoAnimPumpListWinkFadeOut4));
        expInfoAnimPumpListWinkFadeIn4.setDuration(115);
        expInfoAnimPumpListWinkFadeOut4.setAnimationListener(new AnimationListenerFadeAdaptor(expressiveIconBullet, expInfoAnimPumpListWinkFadeIn1, 6L * 115));
        expInfoAnimPumpListWinkFadeOut4.setDuration(115);
    }

    /**
     * For each fade i, the adaptor gets the icons named by triple i of iconIds and the fade
     * (i+2)%3 that follows; clockwise, fade 0 gets icons 2, 0, 1 and fade 2 next. Adaptors are
     * stored so stopDoubleAnimation can kill them.
     */
    private void setupDoubleRunningAnimation(int[] iconIds) {
        for (int i = 0; i < 3; i++) {
            dashboardExpInfoAnimDoubleFadeAdapters[i] = new AnimationListenerWaitAdaptor(expressiveIcons[iconIds[i * 3]], expressiveIcons[iconIds[(i * 3) + 1]], expressiveIcons[iconIds[(i * 3) + 2]], dashboardExpInfoAnimDoubleFades[(i + 2) % 3]);
            dashboardExpInfoAnimDoubleFades[i].setAnimationListener(dashboardExpInfoAnimDoubleFadeAdapters[i]);
        }
        setupWinkAnimation();
    }

    private void setupAnimationsCounterClockwise() {
        setupDoubleRunningAnimation(counterClockwiseIconsDouble);
        setupWinkAnimation();
    }

    private void setupAnimationsClockwise() {
        setupDoubleRunningAnimation(clockwiseIconsDouble);
        setupWinkAnimation();
    }

    /**
     * Four-link ring on icon 1: In1→Out1→In2→Out2, closed by a FadeOut adaptor back to In1 that
     * also receives 700 ms and 0.2f. Each adaptor is kept for stopWinkAnimation; any exception
     * while wiring is logged under the tag eic rather than thrown.
     */
    private void setupWinkAnimation() {
        try {
            dashboardExpInfoAnimWinkFadeAdaptors[0] = new AnimationListenerFadeAdaptor(expressiveIcons[1], dashboardExpInfoAnimWinkFadeOut1);
            dashboardExpInfoAnimWinkFadeIn1.setAnimationListener(dashboardExpInfoAnimWinkFadeAdaptors[0]);
            dashboardExpInfoAnimWinkFadeAdaptors[1] = new AnimationListenerFadeAdaptor(expressiveIcons[1], dashboardExpInfoAnimWinkFadeIn2);
            dashboardExpInfoAnimWinkFadeOut1.setAnimationListener(dashboardExpInfoAnimWinkFadeAdaptors[1]);
            dashboardExpInfoAnimWinkFadeAdaptors[2] = new AnimationListenerFadeAdaptor(expressiveIcons[1], dashboardExpInfoAnimWinkFadeOut2);
            dashboardExpInfoAnimWinkFadeIn2.setAnimationListener(dashboardExpInfoAnimWinkFadeAdaptors[2]);
            dashboardExpInfoAnimWinkFadeAdaptors[3] = new AnimationListenerFadeOutAdaptor(expressiveIcons[1], dashboardExpInfoAnimWinkFadeIn1, 700L, 0.2f);
            dashboardExpInfoAnimWinkFadeOut2.setAnimationListener(dashboardExpInfoAnimWinkFadeAdaptors[3]);
        } catch (Exception e) {
            Log.e("eic", "Exception :" + e.getMessage());
        }
    }

    /**
     * Same ring shape on the bullet, closed by a FadeOut adaptor with 600 ms and 0.2f;
     * startCenterWinkAnimation enters it at FadeOut1, so the first step runs Out1→In2.
     */
    private void setupBulletWinkAnimation() {
        try {

            bulletWinkAdaptors[0] = new AnimationListenerFadeAdaptor(expressiveIconBullet, dashboardExpInfoAnimBulletWinkFadeOut1);
            bulletWinkAdaptors[1] = new AnimationListenerFadeAdaptor(expressiveIconBullet, dashboardExpInfoAnimBulletWinkFadeIn2);
            bulletWinkAdaptors[2] = new AnimationListenerFadeAdaptor(expressiveIconBullet, dashboardExpInfoAnimBulletWinkFadeOut2);
            bulletWinkAdaptors[3] = new AnimationListenerFadeOutAdaptor(expressiveIconBullet, dashboardExpInfoAnimBulletWinkFadeIn1, 600L, 0.2f);

            if (dashboardExpInfoAnimBulletWinkFadeIn1 != null) {
                dashboardExpInfoAnimBulletWinkFadeIn1.setAnimationListener(bulletWinkAdaptors[0]);
            }
            if (dashboardExpInfoAnimBulletWinkFadeOut1 != null) {
                dashboardExpInfoAnimBulletWinkFadeOut1.setAnimationListener(bulletWinkAdaptors[1]);
            }
            if (dashboardExpInfoAnimBulletWinkFadeIn2 != null) {
                dashboardExpInfoAnimBulletWinkFadeIn2.setAnimationListener(bulletWinkAdaptors[2]);
            }
            if (dashboardExpInfoAnimBulletWinkFadeOut2 != null) {
                dashboardExpInfoAnimBulletWinkFadeOut2.setAnimationListener(bulletWinkAdaptors[3]);
            }
        } catch (Exception e) {
            Log.e("eic", "Exception :" + e.getMessage());
        }
    }

    private void setupSingleRunningAnimationCounterClockwise() {
        setupSingleRunningAnimation(counterClockwiseIcons);
    }

    private void setupSingleRunningAnimationClockwise() {
        setupSingleRunningAnimation(clockwiseIcons);
    }

    /**
     * Six-link version for WARNING: fade i is followed by fade (i+5)%6, the previous index, and
     * gets icons from triple i; clockwise, fade 0 gets icons 1, 5, 0 and hands on to fade 5.
     * iconIds needs at least 18 entries.
     */
    private void setupSingleRunningAnimation(int[] iconIds) {
        for (int i = 0; i < 6; i++) {
            dashboardExpInfoAnimSingleFadeAdapters[i] = new AnimationListenerWaitAdaptor(expressiveIcons[iconIds[i * 3]], expressiveIcons[iconIds[(i * 3) + 1]], expressiveIcons[iconIds[(i * 3) + 2]], dashboardExpInfoAnimSingleFades[(i + 5) % 6]);
            dashboardExpInfoAnimSingleFades[i].setAnimationListener(dashboardExpInfoAnimSingleFadeAdapters[i]);
        }
    }

    /**
     * Stops animation.
     */
    private void stopCircleAnimations() {
        // Bumped first so a delayed start already posted sees the change and does nothing.
        startGeneration++;
        stopSingleAnimation();
        stopDoubleAnimation();
        // Clearing the stored state makes the next updateAnimationStatus treat any input as a
        // change and lets setImageExpression reload drawables.
        activeAlarmState = null;
        activeRunningState = false;
    }

    /**
     * Per slot: detach the listener, kill and drop the adaptor, then clear the animation on the
     * icon with the same index, which covers icons 0–2.
     */
    private void stopDoubleAnimation() {
        // Stop associated animation

        for (int i = 0; i < dashboardExpInfoAnimDoubleFades.length; i++) {
            dashboardExpInfoAnimDoubleFades[i].setAnimationListener(null);
            if (dashboardExpInfoAnimDoubleFadeAdapters[i] != null) {
                dashboardExpInfoAnimDoubleFadeAdapters[i].kill();
                dashboardExpInfoAnimDoubleFadeAdapters[i] = null;
            }
            expressiveIcons[i].clearAnimation();
        }
    }

    /**
     * Same steps over all six fades, clearing icons 0–5.
     */
    private void stopSingleAnimation() {
        for (int i = 0; i < dashboardExpInfoAnimSingleFades.length; i++) {
            dashboardExpInfoAnimSingleFades[i].setAnimationListener(null);
            if (dashboardExpInfoAnimSingleFadeAdapters[i] != null) {
                dashboardExpInfoAnimSingleFadeAdapters[i].kill();
                dashboardExpInfoAnimSingleFadeAdapters[i] = null;
            }
            expressiveIcons[i].clearAnimation();
        }
    }

    /**
     * Kills the icon-1 wink adaptors and detaches all four listeners, then clears the animations
     * on icons 1 and 2.
     */
    private void stopWinkAnimation() {
        for (int i = 0; i < dashboardExpInfoAnimWinkFadeAdaptors.length; i++) {
            if (dashboardExpInfoAnimWinkFadeAdaptors[i] != null) {
                dashboardExpInfoAnimWinkFadeAdaptors[i].kill();
                dashboardExpInfoAnimWinkFadeAdaptors[i] = null;
            }
        }
        dashboardExpInfoAnimWinkFadeIn1.setAnimationListener(null);
        dashboardExpInfoAnimWinkFadeOut1.setAnimationListener(null);
        dashboardExpInfoAnimWinkFadeIn2.setAnimationListener(null);
        dashboardExpInfoAnimWinkFadeOut2.setAnimationListener(null);
        expressiveIcons[1].clearAnimation();
        expressiveIcons[2].clearAnimation();
    }

    /**
     * Kills the bullet ring adaptors and detaches their listeners; any exception is logged with
     * the tag Error.
     */
    private void stopBulletWinkAnimation() {
        try {
            for (int i = 0; i < bulletWinkAdaptors.length; i++) {
                if (bulletWinkAdaptors[i] != null) {
                    bulletWinkAdaptors[i].kill();
                    bulletWinkAdaptors[i] = null;
                }
            }
            dashboardExpInfoAnimBulletWinkFadeIn1.setAnimationListener(null);
            dashboardExpInfoAnimBulletWinkFadeOut1.setAnimationListener(null);
            dashboardExpInfoAnimBulletWinkFadeIn2.setAnimationListener(null);
            dashboardExpInfoAnimBulletWinkFadeOut2.setAnimationListener(null);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * WARNING dims all six circles; any other state hides all six, leaving setStoppedGraphics or
     * startRunningAnimation to show the ones it needs.
     */
    private void resetExpressiveIconState(final AlarmState alarmState) {
        int wrnAlpha = alarmState == AlarmState.WARNING ? MIN_ALPHA : 0;
        for (ImageView view : expressiveIcons) {
            R10kAndroid16.setImageAlpha(view, wrnAlpha);
        }
    }

    /**
     * Fixed stopped patterns on top of resetExpressiveIconState: OK shows icons 0 and 2 dimmed and
     * icon 1 full; WARNING keeps all six dimmed with icon 2 full; WARNING_PATTERN_2 shows only
     * icon 1, fully; ALARM matches OK and adds the icon-1 wink.
     */
    private void setStoppedGraphics(AlarmState alarmState) {
        switch (alarmState) {
            case OK: {
                R10kAndroid16.setImageAlpha(expressiveIcons[0], MIN_ALPHA);
                R10kAndroid16.setImageAlpha(expressiveIcons[2], MIN_ALPHA);
                R10kAndroid16.setImageAlpha(expressiveIcons[1], FULL_ALPHA);
                break;
            }
            case WARNING: {
                R10kAndroid16.setImageAlpha(expressiveIcons[2], FULL_ALPHA);
                break;
            }
            case WARNING_PATTERN_2: {
                R10kAndroid16.setImageAlpha(expressiveIcons[1], FULL_ALPHA);
                break;
            }
            case ALARM: {
                // Rewires the ring because stopWinkAnimation has just removed its listeners and
                // adaptors.
                setupWinkAnimation();

                // Start wink
                R10kAndroid16.setImageAlpha(expressiveIcons[0], MIN_ALPHA);
                R10kAndroid16.setImageAlpha(expressiveIcons[2], MIN_ALPHA);
                R10kAndroid16.setImageAlpha(expressiveIcons[1], FULL_ALPHA);
                expressiveIcons[1].startAnimation(dashboardExpInfoAnimWinkFadeIn1);
                break;
            }
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Enters the chosen ring at fade 0 on icon 0; the three-icon ring also dims icon 1, the
     * six-icon WARNING ring dims icon 2.
     */
    private void startRunningAnimation(AlarmState alarmState) {
        if (alarmState != AlarmState.WARNING) {
            R10kAndroid16.setImageAlpha(expressiveIcons[1], MIN_ALPHA);
            expressiveIcons[0].startAnimation(dashboardExpInfoAnimDoubleFades[0]);
        } else {
            R10kAndroid16.setImageAlpha(expressiveIcons[2], MIN_ALPHA);
            expressiveIcons[0].startAnimation(dashboardExpInfoAnimSingleFades[0]);
        }
    }

    /**
     * IR hides the bullet and the four radio and BLE connections show it; values not listed leave
     * visibility unchanged. Only visibility changes here, and running bullet animations keep
     * going.
     */
    public void setCenterState(GuiContext.CONNECT connect) {
        switch (connect) {
            case IR: {
                expressiveIconBullet.setVisibility(View.INVISIBLE);
                break;
            }
            case RADIO_DIRECT:
            case RADIO_LIST:
            case BLE_LIST:
            case BLE_DIRECT:
                expressiveIconBullet.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Acts only on a change: true starts the bullet wink and false stops it, so the sequence true,
     * true, false starts once and stops once.
     */
    public void updateCenterState(boolean runningState) {
        boolean changed = bulletRunning != runningState;
        if (changed) {
            if (runningState) {
                startCenterWinkAnimation();
            } else {
                stopBulletWinkAnimation();
            }
            bulletRunning = runningState;
        }
    }

    /**
     * Before init the animations are still null, so this does nothing. Afterwards it stops the
     * circle rings and both wink rings and clears the flags; the pump-list wink and push-me blink
     * are left as they are. activeAlarmState is now null, so the next update restarts from
     * scratch.
     */
    public void onLoosingFocus()  {
        if (isInit) {
            stopCircleAnimations();
            stopBulletWinkAnimation();
            bulletRunning = false;
            isAnimationRunning = false;
            stopWinkAnimation();
        }
    }

    /**
     * Maps each GEP40 mode to the direction and alarm state it names; ALL_LEDS_OFF is handled like
     * STOP and shows the stopped OK pattern, while POWER_UP, NOT_READY and NOT_AVAILABLE leave the
     * display as it was.
     */
    private void showExpressiveIconModeForGep40(ExpressiveIconMode mode) {
        switch (mode) {
            case EXPRESSIVE_ICON_MODE_ALL_LEDS_OFF:
                stopAnimatingExprIcon(AlarmState.OK);
                break;
            case EXPRESSIVE_ICON_MODE_FORWARD:
                startAnimatingExprIconCW(AlarmState.OK);
                break;
            case EXPRESSIVE_ICON_MODE_REVERSE:
                startAnimatingExprIconCCW(AlarmState.OK);
                break;
            case EXPRESSIVE_ICON_MODE_STOP:
                stopAnimatingExprIcon(AlarmState.OK);
                break;
            case EXPRESSIVE_ICON_MODE_FORWARD_WITH_WARNING:
                startAnimatingExprIconCW(AlarmState.WARNING);
                break;
            case EXPRESSIVE_ICON_MODE_REVERSE_WITH_WARNING:
                startAnimatingExprIconCCW(AlarmState.WARNING);
                break;
            case EXPRESSIVE_ICON_MODE_STOP_WITH_WARNING:
                stopAnimatingExprIcon(AlarmState.WARNING);
                break;
            case EXPRESSIVE_ICON_MODE_FORWARD_WITH_ALARM:
                startAnimatingExprIconCW(AlarmState.ALARM);
                break;
            case EXPRESSIVE_ICON_MODE_REVERSE_WITH_ALARM:
                startAnimatingExprIconCCW(AlarmState.ALARM);
                break;
            case EXPRESSIVE_ICON_MODE_STOP_WITH_ALARM:
                stopAnimatingExprIcon(AlarmState.ALARM);
                break;
            case EXPRESSIVE_ICON_MODE_STOP_WITH_WARNING2:
                stopAnimatingExprIcon(AlarmState.WARNING_PATTERN_2);
                break;
            case EXPRESSIVE_ICON_MODE_POWER_UP:
                break;
            case EXPRESSIVE_ICON_MODE_NOT_READY:
                break;
            case EXPRESSIVE_ICON_MODE_NOT_AVAILABLE:
                break;
        }
    }

    private void startAnimatingExprIconCW(AlarmState alarmState) {
        updateAnimationStatus(alarmState, true, true);
    }

    private void startAnimatingExprIconCCW(AlarmState alarmState) {
        updateAnimationStatus(alarmState, true, false);
    }

    /**
     * Direction is passed as false; it is stored in activeDirectionCW but has no effect on the
     * stopped graphics.
     */
    private void stopAnimatingExprIcon(AlarmState alarmState) {
        updateAnimationStatus(alarmState, false, false);
    }

    /**
     * On GEP40 the ring starts only once until isAnimationRunning is cleared, since
     * updateStartStop maps the same WINK mode again on every update; otherwise the ring is rewired
     * and restarted on every call, and updateCenterState calls it only on a change. A
     * NullPointerException inside is logged and swallowed.
     */
    private void startCenterWinkAnimation() {
        try {
            if (guiContext != null && LdmUtils.isScala1(guiContext.getCurrentMeasurements())) {
                if (!isAnimationRunning) {
                    setupBulletWinkAnimation();
                    isAnimationRunning = true;
                    expressiveIconBullet.startAnimation(dashboardExpInfoAnimBulletWinkFadeOut1);
                }
            } else {
                setupBulletWinkAnimation();
                expressiveIconBullet.startAnimation(dashboardExpInfoAnimBulletWinkFadeOut1);
            }
        } catch (NullPointerException e) {
            Log.e("eic", "NullPointerException :" + e.getMessage());
        }
    }

    /**
     * Starts the blink once; it shares isAnimationRunning with the GEP40 wink, so it does not
     * start while the wink is marked running.
     */
    private void startCenterPushButtonAnimation() {
        if (!isAnimationRunning) {
            isAnimationRunning = true;
            expressiveIconBullet.startAnimation(dashboardExpInfoBlinkAnim);
        }
    }

    /**
     * Called with the current radio mode on every GEP40 update; TURN_OFF only hides the bullet
     * without stopping its animation.
     */
    private void showRadioIndicatorModeForGep40(RadioIndicatorMode mode) {
        switch (mode) {
            case RADIO_INDICATOR_MODE_TURN_OFF:
                setCenterState(GuiContext.CONNECT.IR);
                break;
            case RADIO_INDICATOR_MODE_TURN_ON:
                // TURN_ON stops the bullet ring and also the icon-1 wink ring, then clears
                // isAnimationRunning so a later WINK or PUSH_ME can start again.
                stopBulletWinkAnimation();
                stopWinkAnimation();
                setCenterState(GuiContext.CONNECT.BLE_LIST);
                isAnimationRunning = false;
                break;
            case RADIO_INDICATOR_MODE_WINK:
                setCenterState(GuiContext.CONNECT.BLE_LIST);
                startCenterWinkAnimation();
                break;
            case RADIO_INDICATOR_MODE_PUSH_ME:
                setCenterState(GuiContext.CONNECT.BLE_LIST);
                startCenterPushButtonAnimation();
                break;
            case RADIO_INDICATOR_MODE_NOT_READY:
                break;
            case RADIO_INDICATOR_MODE_NOT_AVAILABLE:
                break;
        }
    }
}
