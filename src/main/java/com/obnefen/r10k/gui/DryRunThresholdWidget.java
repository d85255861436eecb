/*
 * Lets the user set the pump's dry-run detection threshold as a percentage of the latest kW usage
 * with a seek bar. Progress p maps to (p / 2) + 50 percent using integer division, so the default
 * progress 80 gives 90 percent, and getPercentValue applies that percentage to the parsed display
 * text of the latest kW measure. updateMarker moves a tooltip over the thumb showing the percent
 * and the resulting value; it runs on each progress change and on value notifications while the
 * user is not dragging. The OK button sends the computed value to the threshold URI in a request
 * set and finishes the widget.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Track;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10Value;
import com.obnefen.r10k.ldm.impl.UnitConversion;

public class DryRunThresholdWidget extends GuiWidget
{

    /**
     * Initial slider position; 80 maps to 90 percent.
     */
    private static final int DEFAULT_PROGRESS = 80;
    private SeekBar sb;
    private RelativeLayout rlMarker;

    protected TextView tvKWUsage;
    /**
     * True while the user drags the thumb; value notifications skip their refresh while it is set.
     */
    protected boolean isProgressChanged;

    public DryRunThresholdWidget(GuiContext gc, String name, int id)
    {
        // The name argument is not used; the title always comes from the string resource.
        super(gc, gc.getContext().getString(R.string.wn_Dry_run_detection_threshold), id);

    }

    @Override
    public void showAsRootWidget(ViewGroup guiLayout)
    {
        ViewGroup attentionScreen = inflateViewGroup(R.layout.dryrun_detection_threshold_layout, guiLayout);
        super.showAsRootWidget(attentionScreen);

        sb = (SeekBar) attentionScreen.findViewById(R.id.sb);
        rlMarker = (RelativeLayout) attentionScreen.findViewById(R.id.rlMarker);
        rlMarker.setVisibility(View.VISIBLE);

        tvKWUsage = (TextView) attentionScreen.findViewById(R.id.tvKwValue);

        View okBtn = attentionScreen.findViewById(R.id.general_ok_button);
        okBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                handleOkClicked();
            }

        });

        // tvKWUsage must be assigned before this call, since updateLatestKwValue writes to it
        // without a null check.
        updateUI();

        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                updateMarker(sb, rlMarker, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                isProgressChanged = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                isProgressChanged = false;
            }
        });

        TrackerUtils.getTrackerInstance().trackPage("dryRunDetectionThresholdShown");

        // The default progress is applied 100 ms later on the main looper; when that changes the
        // progress, onProgressChanged repositions the marker. The direct call below fills the
        // marker at once, with the label showing the default percent while the position and kW
        // value follow the seek bar's current progress.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                sb.setProgress(DEFAULT_PROGRESS);
            }
        }, 100);
        updateMarker(sb, rlMarker, DEFAULT_PROGRESS);
    }

    private void updateUI()
    {
        updateLatestKwValue();

        if (sb != null)
        {
            updateMarker(sb, rlMarker, sb.getProgress());
        }
    }

    protected void handleOkClicked()
    {
        TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "dryRunThresholdWidgetName", Utils.toCamelCase(this.name));

        trackEvent();

        LdmUri uri = LdmUris.PUMP_THRESHOLD;

        LdmRequestSet requestSet = new LdmRequestSet();

        LdmValues vals = gc.getCurrentMeasurements();

        // If the threshold measure is unknown or the slider is missing, the request set stays
        // empty but is still sent and the widget still finishes.
        if (vals.getMeasure(uri) != null && sb != null)
        {
            double scaledValue = 0d;
            // Slider range maps to 50..100 percent of the latest kW usage
            scaledValue = getPercentValue((sb.getProgress() / 2) + 50);
            // -1 means no usable kW reading, so 0 is written instead.
            if (scaledValue == -1)
            {
                scaledValue = 0d;
            }

            final double sValue = scaledValue;

            // For a GeniClass10Value the value is also passed as a float to setClass10Value 100 ms
            // later on the main looper, in addition to the scaled request set below.
            if(vals.getValue(uri) instanceof GeniClass10Value){
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      setClass10Value(uri, (float) sValue);
                    }
                }, 100);
            }

                requestSet.setScaled(uri, scaledValue);


        }

        gc.sendRequestSetThenFinish(requestSet);
    }

    private void trackEvent()
    {
        // The tracked text is the English name for this widget's key followed by " Set"; it is
        // sent as event id 4 and as prop 4 and eVar 4.
        String evValue = mapStringToTrackingStringInEnglish(gc.getContext(), widgetName2Key()) + " " + "Set";

        final Integer contextData4 = 4;
        Track track = new Track();
        track.setEventId(contextData4);
        track.setProp(contextData4, evValue);
        track.setEvar(contextData4, evValue);

        gc.track(track);
    }

    private void updateMarker(final SeekBar sb, View markerView, int progress)
    {

        // Nothing can be positioned until both the seek bar and the marker view exist.
        if (sb == null || markerView == null)
        {
            return;
        }

        final TextView percentTV = (TextView) markerView.findViewById(R.id.tvProgressPercent);
        final TextView valueTV = (TextView) markerView.findViewById(R.id.tvProgressValue);
        final LinearLayout toolTipView = (LinearLayout) markerView.findViewById(R.id.toolTipView);
        final View arrowView = markerView.findViewById(R.id.vArrow);

        int val = sb.getProgress();
        int max = sb.getMax();
        int width = sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight();
        final int thumbOffset = sb.getThumbOffset();
        // Thumb x position is the left padding plus the track width scaled by progress over max,
        // plus 10 dp. Example: padding 16, track width 1000, progress 80, max 100 at 320 dpi give
        // 16 + 800 + 20 = 836 px. width * val is computed before dividing, so the integer result
        // is truncated only once.
        final int pos = sb.getPaddingLeft() + (width * val / max) + Math.round(convertDpToPixel(10, R10kHomeScreen.getInstance()));

        // The label uses the progress argument, while the position and the kW value use the seek
        // bar's current progress.
        percentTV.setText((progress / 2) + 50 + R10KApplication.getInstance().getResources().getString(R.string.unit_percentage));

        updateProgressValues(valueTV, getPercentValue((val / 2) + 50));
        // Placement is posted to the UI thread's queue, so toolTipView.getWidth() is read later
        // rather than during this call; the tooltip is centred on pos and the arrow is shifted
        // left by the thumb offset.
        toolTipView.post(new Runnable()
        {
            public void run()
            {
                android.view.Display display = ((WindowManager) R10kHomeScreen.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                arrowView.setX(pos - thumbOffset);
                toolTipView.setX(pos - toolTipView.getWidth() / 2F);
            }
        });
    }

    private void updateProgressValues(TextView text, double value)
    {

        // -1 is getPercentValue's marker for no usable reading, so it is shown as "-" just like
        // NaN.
        if (!Double.isNaN(value) && value != -1)
        {
            updateValue(text, value);
        } else
        {
            setFormattedText(text, "-");
        }
    }

    private static void updateValue(TextView text, double scaledValue)
    {
        // The value is divided by 1000, rounded to two decimals and formatted with two fraction
        // digits and the kW unit; 2250 becomes "2.25" followed by the unit.
        DisplayMeasurement dm = new DisplayMeasurement(R10KApplication.getInstance().getResources().getString(R.string.unit_kW), UnitConversion.getRoundedFractionValue(scaledValue / 1000, 2), 2);
        updateTextWidget(text, dm, true);

    }

    protected double getPercentValue(int percent)
    {
        // Stays -1 whenever the latest kW usage measure, its display measurement or a numeric
        // display text is missing.
        double retval = -1;

        LdmValues vals = gc.getCurrentMeasurements();
        LdmMeasure lmu = vals.getMeasure(LdmUris.PUMP_LATEST_KW_USAGE);
        if (lmu != null)
        {
            DisplayMeasurement dm = lmu.getDisplayMeasurement();
            if (dm != null)
            {
                try
                {
                    // The displayed text is parsed rather than the scaled value, and a comma
                    // becomes a dot so "2,50" parses. With "2.50" and percent 90, retval is 2.5 *
                    // 90 / 100 = 2.25. An empty display, as for a NaN value, throws and leaves -1.
                    double value = Double.parseDouble(dm.displayValue().trim().replace(',', '.'));
                    retval = UnitConversion.getRoundedFractionValue(value * percent / 100, 2);
                } catch (NumberFormatException e)
                {
                    // The display value is not a number, so retval stays -1.
                }
            }
        }

        return retval;

    }

    public static float convertDpToPixel(float dp, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Pixels scale with densityDpi over the 160 dpi baseline; 10 dp at 480 dpi is 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static void getDryRunThresholdWithUnit(TextView    textView,    double    scaledValue)
    {
        // Only NaN is shown as "-" here; unlike updateProgressValues, -1 is formatted as a number.
        if (!Double.isNaN(scaledValue))

            {
                updateValue(textView,    scaledValue);
            }    else

            {
                setFormattedText(textView,    "-");
            }

    }

    @Override
    public App getAppKind()
    {
        return App.REMOTE;
    }

    protected void updateLatestKwValue()
    {
        LdmValues vals = gc.getCurrentMeasurements();

        // Without a latest kW measure the text view shows "-".
        LdmMeasure lmu = vals.getMeasure(LdmUris.PUMP_LATEST_KW_USAGE);
        if (lmu != null)
        {
            updateValue(tvKWUsage, lmu.getScaledValue());
        } else
        {
            tvKWUsage.setText("-");
        }

    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues v, RefreshKind rk)
    {
        super.valueNotificationAsRootWidget(v, rk);
        // Skipping refreshes during a drag keeps the marker from being moved under the user's
        // finger.
        if (!isProgressChanged)
        {
            updateUI();
        }
    }

    @Override
    public void addUrisRequiredForDisplay(LdmValueGroup valueGroup)
    {
        // The latest kW usage feeds the value display and the percent calculation; the threshold
        // is the value handleOkClicked writes.
        super.addUrisRequiredForDisplay(valueGroup);
        valueGroup.addChild(LdmUris.PUMP_LATEST_KW_USAGE);
        valueGroup.addChild(LdmUris.PUMP_THRESHOLD);
    }

    @Override
    public boolean skipWidgetOnReturn()
    {
        return true;
    }
}
