/*
 * Shows a modal overlay dialog inside the home screen by inflating a dialog layout into a
 * full-screen FrameLayout and adding it to the home screen's flipper. Callers set text, images,
 * buttons and listeners first, then call show(). At show time the dialog decides which of yes and
 * no to display from flags that the listener and text setters raise, and it wires their clicks to
 * the matching perform*Click method. Every click path checks isShowing, may hide the dialog, then
 * runs its handler. The home screen is told of each show and hide, and back presses arrive through
 * onBackPressed.
 */
package com.obnefen.r10k.gui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kClickableSpan;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.scala.ScalaDashboardWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;

import static com.obnefen.r10k.gui.GuiWidget.setFormattedText;
import static com.obnefen.r10k.gui.GuiWidget.updateText;

/**
 * Utility class for displaying the r10k version of a modal ALERTDIALOG
 *
 * Configure the dialog through its setters.
 *
 * Show the dialog with the dialog.show() command and hide it with
 * dialog.hide()
 *
 */
public class R10kDialog {

    /**
     * Owner screen; it hosts the flipper the frame is added to, and it is notified by show() and
     * hide().
     */
    private final R10kHomeScreen r10kHomeScreen;
    private final ImageView closeButton;
    private final Button yes;
    private final LinearLayout productionDataContainer;
    private final Button no;
    private final Button centerButton;
    private final View centerButtonContainer;
    private final Button centerButton1;
    private final View centerButtonContainer1;
    private final Button centerButton2;
    private final View centerButtonContainer2;
    private final TextView text;
    private final TextView ble_text;
    private final TextView title;
    private final ViewGroup frame;
    /**
     * Full-screen flipper the frame is added to on show() and removed from on hide().
     */
    private final ViewGroup parentFrame;
    private final View buttonHolder;
    /**
     * Inner dialog box whose layout params makeLarge() changes in place.
     */
    private final ViewGroup sizing;
    private final View yesNOButtonSpacer;
    /**
     * Stays null until setWheelInputContent runs, so the wheel getters and setters need that call
     * first.
     */
    private WheelView wheelView;
    private Runnable yesListener;
    private Runnable closeListener;
    /**
     * Guards against double add and removal, and makes clicks that arrive after hiding do nothing.
     */
    private boolean isShowing = false;
    private boolean autoHide;
    /**
     * When true, back runs the button handling but does not force a hide; the name is the reverse
     * of what it does.
     */
    private boolean cancelDialogOnBack = false;
    /**
     * These flags only go from false to true, so once a button is requested it stays for every
     * later show().
     */
    private boolean isYesButtonSet = false;
    private boolean isNoButtonSet = false;
    private Runnable noListener = null;
    private boolean isCloseButtonSet = false;

    /**
     * Resolves every child view once, so all setters work before show() and the views are reused
     * across repeated shows.
     */
    public R10kDialog(R10kHomeScreen r10kHomeScreen) {
        this.r10kHomeScreen = r10kHomeScreen;
        // The flipper is kept only as a ViewGroup, because addView and removeView are all that is
        // used.
        parentFrame = (ViewFlipper) r10kHomeScreen.findViewById(R.id.homescreen_fullscreen_flipper);

        // Match-parent size makes the dim background pane cover the whole flipper, which is what
        // lets it block touches.
        frame = new FrameLayout(r10kHomeScreen);
        frame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        GuiWidget.inflateViewGroup(R.layout.r10k_dialog, frame);

        closeButton = (ImageView) frame.findViewById(R.id.close_cross_button_dialog);
        yes = (Button) frame.findViewById(R.id.r10k_dialog_yes_button);
        no = (Button) frame.findViewById(R.id.r10k_dialog_no_button);
        productionDataContainer= (LinearLayout) frame.findViewById(R.id.r10k_dialog_production_setup_container);
        centerButton = (Button) frame.findViewById(R.id.r10k_dialog_center_button);
        centerButtonContainer = frame.findViewById(R.id.r10k_dialog_center_button_container);
        centerButton1 = (Button) frame.findViewById(R.id.r10k_dialog_center_button1);
        centerButtonContainer1 = frame.findViewById(R.id.r10k_dialog_center_button_container1);
        centerButton2 = (Button) frame.findViewById(R.id.r10k_dialog_center_button2);
        centerButtonContainer2 = frame.findViewById(R.id.r10k_dialog_center_button_container2);
        text = (TextView) frame.findViewById(R.id.r10k_dialog_text);
        ble_text = (TextView) frame.findViewById(R.id.r10k_dialog_ble_text);
        title = (TextView) frame.findViewById(R.id.r10k_dialog_title);
        sizing = (ViewGroup) frame.findViewById(R.id.r10k_dialog_frame);
        yesNOButtonSpacer = frame.findViewById(R.id.r10k_dialog_two_button_spacer);
        buttonHolder = frame.findViewById(R.id.r10k_dialog_buttons_holder);

        // Yes and no stay hidden until show() finds a flag set; the text below is only shown in
        // the BLE pump view.
        no.setVisibility(View.GONE);
        yes.setVisibility(View.GONE);
        ble_text.setVisibility(View.GONE);

        // Default labels let setYesListener or setNoListener alone produce a Cancel or OK button
        // without a text call.
        no.setText(R.string.general_cancel);
        yes.setText(R.string.general_ok);

        // dont let clicks through dim background to dialogue below
        frame.findViewById(R.id.r10k_dialog_background_pane).setOnTouchListener( (view,event) -> true);

        // Button clicks hide the dialog by default; setAutoHide(false) hands hiding to the
        // handler.
        autoHide = true;
    }

    /**
     * Changes the params object in place without asking for a relayout, so call it before show()
     * so the size is used when the frame is added.
     */
    public void makeLarge() {
        sizing.getLayoutParams().height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        sizing.getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Call this function before show() for
     * not dismissing the dialog using back button
     */
    public void cancelDialogOnBack(boolean isDialogCloseOnBack) {
        // With false, onBackPressed hides the dialog even if the no or yes handler left it open.
        this.cancelDialogOnBack = isDialogCloseOnBack;
    }

    public boolean getCancelDialogOnBack() {
        return cancelDialogOnBack;
    }


    /**
     * @return Whether this dialogue is already showing
     */
    public boolean isShowing() {
        return isShowing;
    }

    public void showLogoImage() {
        ((ImageView) frame.findViewById(R.id.r10k_dialog_login_image)).setVisibility(View.VISIBLE);
    }

    public void showImage() {
        ((ImageView) frame.findViewById(R.id.r10k_dialog_image)).setVisibility(View.VISIBLE);
    }

    /**
     * The guidance image takes the place of the message text, which is hidden here.
     */
    public void showGuidanceImage(Drawable wizard_completed_magnaquik){
        ImageView img = (ImageView) frame.findViewById(R.id.r10k_guidance_dialog_image);
        img.setImageDrawable(wizard_completed_magnaquik);
        img.setVisibility(View.VISIBLE);
        text.setVisibility(View.GONE);
    }

    public void showImageInitialDialog() {
        ((ImageView) frame.findViewById(R.id.r10k_dialog_initial_setup)).setVisibility(View.VISIBLE);
    }

    public void setImageDialog(int imageId) {
        ImageView imageView = (ImageView) frame.findViewById(R.id.r10k_dialog_image);
        imageView.setImageResource(imageId);
        imageView.setVisibility(View.VISIBLE);
    }

    public void showMgeMultistageCoreImage() {
        ImageView imageView = (ImageView) frame.findViewById(R.id.r10k_dialog_initial_setup);
        imageView.setImageResource(R.drawable.pump_2_7_11_initial_dialog);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the twin or single pump picture from the ScalaDashboardWidget state at call time.
     */
    public void showScalaImageInitialDialog(){
        ImageView imageView = (ImageView) frame.findViewById(R.id.r10k_dialog_initial_setup);
        if(ScalaDashboardWidget.isScalaTwinPump()){
            imageView.setImageResource(R.drawable.pump_57_1_0_scala1_twin);
        }else{
            imageView.setImageResource(R.drawable.pump_57_1_0_scala1_single);
        }
        imageView.setVisibility(View.VISIBLE);
    }

    public void showWaningImage(){
        ImageView imageView = (ImageView) frame.findViewById(R.id.r10k_dialog_image);
        imageView.setImageResource(R.drawable.warning_firmware);
        imageView.setVisibility(View.VISIBLE);
    }

    public void showCrossCloseImage(){
        ((ImageView) frame.findViewById(R.id.close_cross_button_dialog)).setVisibility(View.VISIBLE);
    }

    /**
     * Show production data read from the pump
     */
    public void showConfirmationDialogContent(GuiContext gc,boolean includegsc) {
        ((ImageView) frame.findViewById(R.id.r10k_dialog_production_setup_image)).setVisibility(View.VISIBLE);
        // Rows are appended and nothing here removes them, so a second call adds four more rows.
        productionDataContainer.setVisibility(View.VISIBLE);
        showProductionData("productinfo.product_number", getValue(gc, LdmUris.PRODUCT_NUMBER));
        showProductionData("productinfo.product_code", getValue(gc, LdmUris.PRODUCT_CODE));
        showProductionData("productinfo.serial_no", getValue(gc, LdmUris.LCLCD_SERIAL_NO));
        // The fourth row is always added; without includegsc it shows "-" instead of a reading.
        if(includegsc) {
            showProductionData("helptitle.gsc.number_search.gsc_cell", getValue(gc, LdmUris.GSC_FILE_NUMBER));
        }
        else{
            showProductionData("helptitle.gsc.number_search.gsc_cell","-");
        }
    }

    // get the actual value if null will return "-"
    private String getValue(GuiContext gc, LdmUri uri){
        // Reads from the context's current measurement set, not from the pump directly.
        LdmMeasure value = gc.getCurrentMeasurements().getMeasure(uri);
        // A missing measure, a null string and an empty string all become "-"; a string of spaces
        // is returned as it is.
        if(value != null && value.getStringValue()!= null && !value.getStringValue().equalsIgnoreCase("")) {
            return value.getStringValue();
        }else
        return "-";
    }

    // show data with label text as per the bindingKey and value
    private void showProductionData(String bindingKey, String value) {
        // Each row is inflated from its own layout with no parent, then attached, so its root
        // layout params come from the container.
        LayoutInflater inflater = LayoutInflater.from(productionDataContainer.getContext());
        ViewGroup lineView= (ViewGroup) inflater.inflate(R.layout.productinformation_textline_white, null);
        productionDataContainer.addView(lineView);
        lineView.setVisibility(View.VISIBLE);
        TextView labelText = (TextView) lineView.findViewById(R.id.productinformation_label);
        TextView valueText = (TextView) lineView.findViewById(R.id.productinformation_value);
        // The binding key is turned into a localized label; the value is set as given.
        GuiWidget.setFormattedText(labelText,GuiWidget.mapStringKeyToString(productionDataContainer.getContext(),bindingKey));
        GuiWidget.setFormattedText(valueText,value);
    }


    /**
     * Fills three firmware-warning lines from HTML string resources; the second resource goes to
     * the power line, the third to the paired line and the first to the proximity line.
     */
    public void showImageText(boolean redWolfProduct) {
        final String part1 = frame.getContext().getResources().getString(R.string.firmware_alertmessage2);
        final String part2 = frame.getContext().getResources().getString(R.string.firmware_alertmessage3);
        final String part3 = frame.getContext().getResources().getString(R.string.firmware_alertmessage1);

        // The firmware panel replaces the normal scrolling message area, which is hidden at the
        // end; the paired line shows only for a redWolfProduct.
        frame.findViewById(R.id.firmware_update).setVisibility(View.VISIBLE);
        ((LinearLayout)frame.findViewById(R.id.firmware_update_paired_layout)).setVisibility(redWolfProduct?View.VISIBLE:View.GONE);
        ((TextView) frame.findViewById(R.id.tv_firmware_update_power)).setText(Html.fromHtml(part1,
                Html.FROM_HTML_MODE_COMPACT),TextView.BufferType.SPANNABLE);
        ((TextView) frame.findViewById(R.id.tv_firmware_update_paired)).setText(Html.fromHtml(part2,
                Html.FROM_HTML_MODE_COMPACT),TextView.BufferType.SPANNABLE);
        ((TextView) frame.findViewById(R.id.tv_firmware_update_proximity)).setText( Html.fromHtml(part3,
                Html.FROM_HTML_MODE_COMPACT),TextView.BufferType.SPANNABLE);

        ((R10kScrollView)frame.findViewById(R.id.dialog_scrollview)).setVisibility(View.GONE);

    }

    public void setTextAtCenter(){
        text.setGravity(Gravity.CENTER);
    }

    /**
     * Passing null keeps the current font family and applies only the style constant, for example
     * Typeface.BOLD.
     */
    public void setTitleTypeface(int typeface){
        title.setTypeface(null,typeface);
    }

    public void setButtonBackground(int color) {
        centerButton.setBackgroundColor(color);
    }

    public void setButtonTextColor(int color) {
        centerButton.setTextColor(color);
    }

    public void setButtonTextStyle(int typeface) {
        centerButton.setTypeface(null,typeface);
    }

    public void setButton1TextStyle(int typeface) {
        centerButton1.setTypeface(null,typeface);
    }

    public void setButton2TextStyle(int typeface) {
        centerButton2.setTypeface(null,typeface);
    }


    /**
     * TextView.setTextSize(float) reads the value as scaled pixels, so the same size goes to all
     * five buttons.
     */
    public void setButtonTextSize(int size){
        centerButton2.setTextSize(size);
        centerButton1.setTextSize(size);
        centerButton.setTextSize(size);
        no.setTextSize(size);
        yes.setTextSize(size);
    }

    public void setTextSize(int size){
        text.setTextSize(size);
    }

    /**
     * Hide the dialogue
     */
    public void hide() {
        // The isShowing check makes repeat calls harmless, which lets click paths and
        // onBackPressed both call hide().
        if (isShowing) {
            isShowing = false;
            // The home screen is told before the frame leaves the flipper.
            r10kHomeScreen.dialogBeingHidden(this);
            parentFrame.removeView(frame);
        }
    }

    /**
     * Changes the dim pane's background, then shows at once, so any other setup must be done
     * before this call.
     */
    public void showDarkBg(int background) {
        frame.findViewById(R.id.r10k_dialog_background_pane).setBackgroundResource(background);
        show();
    }

    /**
     * Show the dialogue
     */
    public void show() {
        // Removing the frame first stops addView from being given a view that already has a
        // parent.
        if (isShowing) hide();



        // With neither flag set, no branch runs, and yes and no keep the visibility from the
        // constructor or an earlier show.
        if(isNoButtonSet && isYesButtonSet)
           showTwoButtons();
        else if(isNoButtonSet || isYesButtonSet)
            showOneButton();

        // Listeners are attached here and not in the setters, so a handler changed after show()
        // still runs, since perform*Click reads the field at click time.
        if (isNoButtonSet) {
            no.setOnClickListener(view-> performNoClick());
        }

        if(isYesButtonSet){
            yes.setOnClickListener(view-> performYesClick());
        }

        if(isCloseButtonSet) {
            closeButton.setOnClickListener(view-> performCloseClick());
        }

        // The frame is added last, so it sits above the flipper's other children.
        parentFrame.addView(frame);
        isShowing = true;

        // The home screen is notified only after the frame is attached and isShowing is true.
        r10kHomeScreen.dialogBeingShown(this);

    }

    /**
     * Also makes the holder visible again, undoing the hide done by setCenterButton1Listener or
     * setCenterButton2Listener.
     */
    private void showTwoButtons() {
        yesNOButtonSpacer.setVisibility(View.VISIBLE);
        no.setVisibility(View.VISIBLE);
        yes.setVisibility(View.VISIBLE);
        buttonHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the holder's visibility alone, unlike the two-button layout.
     */
    private void showOneButton(){
        yesNOButtonSpacer.setVisibility(View.GONE);

        if(isNoButtonSet)
            no.setVisibility(View.VISIBLE);
        else
            no.setVisibility(View.GONE);

        if(isYesButtonSet)
            yes.setVisibility(View.VISIBLE);
        else
            yes.setVisibility(View.GONE);
    }

    /**
     * Hides before running the handler, so the handler can show this or another dialog; this
     * variant ignores autoHide and leaves the yes and no holder visible.
     */
    public void setCenterButtonListener(final Runnable centerButtonHandler){
        centerButtonContainer.setVisibility(View.VISIBLE);
        centerButton.setOnClickListener( view-> {
                    if(isShowing)
                    {
                        hide();
                        centerButtonHandler.run();
                    }
                });
    }

    /**
     * The handler runs with the dialog still on screen and must call hide() itself.
     */
    public void setCenterButtonListenerNoAutoHide(final Runnable centerButtonHandler){
        centerButtonContainer.setVisibility(View.VISIBLE);
        centerButton.setOnClickListener( view-> {
                    if(isShowing)
                    {
                        centerButtonHandler.run();
                    }
                });
    }
    /**
     * Hides the yes and no holder, but show() makes it visible again when both yes and no are
     * flagged.
     */
    public void setCenterButton1Listener(final Runnable centerButtonHandler){
        centerButtonContainer1.setVisibility(View.VISIBLE);
        buttonHolder.setVisibility(View.GONE);
        centerButton1.setOnClickListener( view-> {
                    if(isShowing)
                    {
                        hide();
                        centerButtonHandler.run();
                    }
                });

    }

    /**
     * Unlike the other button 1 and 2 setters, this one leaves the yes and no holder visible.
     */
    public void setCenterButton1ListenerNoAutoHide(final Runnable centerButtonHandler){
        centerButtonContainer1.setVisibility(View.VISIBLE);
        centerButton1.setOnClickListener( view-> {
                    if(isShowing)
                         centerButtonHandler.run();
               });

    }

    /**
     * Same pattern as button 1: hide the holder, then on click hide the dialog and run the
     * handler.
     */
    public void setCenterButton2Listener(final Runnable centerButtonHandler){
        centerButtonContainer2.setVisibility(View.VISIBLE);
        buttonHolder.setVisibility(View.GONE);
        centerButton2.setOnClickListener( view-> {
                    if(isShowing)
                    {
                        hide();
                        centerButtonHandler.run();
                    }
                });
    }

    /**
     * Hides the holder like its auto-hide twin, but the click never hides the dialog.
     */
    public void setCenterButton2ListenerNoAutoHide(final Runnable centerButtonHandler){
        centerButtonContainer2.setVisibility(View.VISIBLE);
        buttonHolder.setVisibility(View.GONE);
        centerButton2.setOnClickListener( view-> {
                    if(isShowing)
                         centerButtonHandler.run();
               });
    }
    /**
     * Sets or clears the yes listener for this dialog.
     *
     * A non-null handler makes the yes button visible.
     */
    public void setYesListener(Runnable yesHandler) {
        // A null handler keeps an earlier true flag, so the button stays shown and a click only
        // does the auto-hide.
        isYesButtonSet = isYesButtonSet ||  (yesHandler!=null);
        yesListener = yesHandler;
    }

    /**
     * Sets the no listener for this dialog - removes it if handler is null
     *
     * A non-null handler makes the no button visible.
     */
    public void setNoListener(Runnable noHandler){
        // The same sticky rule as yes: null clears the handler but not the button.
        isNoButtonSet = isNoButtonSet || (noHandler != null );
        noListener = noHandler;
    }

    /**
     * Sets the close listener for the dialog
     */
    public void setCloseListener(Runnable closeHandler) {
        // The close cross becomes clickable only if this was set before show(); its visibility is
        // set by showCrossCloseImage.
        isCloseButtonSet = isCloseButtonSet || (closeHandler!=null);
        closeListener = closeHandler;
    }
    /**
     * Visualise the pump showing bluetooth symbol instead of radio
     */
    public void showBlePump() {

        // A ViewStub can be inflated only once, since it leaves the view tree, so call only one of
        // showBlePump and showPump, and only once per dialog.
        View lo = ((ViewStub) frame.findViewById(R.id.connectscreen_radio_dialog_pump_stub)).inflate();
        ImageView radio= (ImageView) lo.findViewById(R.id.r10k_dialog_radio_image);
        ImageView ble= (ImageView) lo.findViewById(R.id.r10k_dialog_ble_image);

         /* Bluetooth icon */
        radio.setVisibility(View.GONE);
        ble.setVisibility(View.VISIBLE);
        ble_text.setVisibility(View.VISIBLE);
    }

    /**
     * Visualise the pump
     */
    public void showPump() {
        ((ViewStub) frame.findViewById(R.id.connectscreen_radio_dialog_pump_stub)).inflate();
    }

    /**
     * A resource id of 0 means no resource, so the field is cleared rather than loaded.
     */
    public void showInputText(int initialContentsResId) {
        EditText input = (EditText) frame.findViewById(R.id.r10k_dialog_input);
        input.setVisibility(View.VISIBLE);

        if (initialContentsResId != 0)
            input.setText(initialContentsResId);
        else
            input.setText("");

        // With select-all on focus, the first keystroke replaces the starting text.
        input.setSelectAllOnFocus(true);
    }

    /**
     * Reads the field at call time, so call it from a yes handler before anything resets the
     * field.
     */
    public String getInputTextValue() {
        final EditText editText = (EditText) frame.findViewById(R.id.r10k_dialog_input);
        return editText.getText().toString();
    }

    public TextView getTextInputView(){
        return (TextView) frame.findViewById(R.id.r10k_dialog_input);
    }

    public Button getYesButton(){
        return (Button) frame.findViewById(R.id.r10k_dialog_yes_button);
    }

    public void setText(String mutableString) {
        setFormattedText(text, mutableString);
    }

    /**
     * Compact mode puts a single line break between block elements instead of a blank line.
     */
    public void setHTMLText(String htmlText){
        text.setText(Html.fromHtml(htmlText,
                Html.FROM_HTML_MODE_COMPACT));
    }

    // linkURL should appear in string variable
    public void setLinkableText(final String string, final String linkURL){
        // Without LinkLinkMovementMethod the span would draw but clicks on it would not reach it.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        Spannable spannable = new SpannableString(string);
        int defaultColor = text.getLinkTextColors().getDefaultColor();

        R10kClickableSpan clickableSpan = new R10kClickableSpan(linkURL,defaultColor,Color.parseColor("#551A8B"));

        // Only the first match of linkURL is linked; if it is missing the start becomes -1, which
        // is out of range for setSpan.
        spannable.setSpan(clickableSpan, string.indexOf(linkURL), string.indexOf(linkURL)+linkURL.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.setText(spannable);
    }

    public  void setText(int resources) {
        // A resource is treated as HTML only if it holds a closing tag: "<b>Hi</b>" is parsed,
        // while "a < b" goes through updateText.
        if(text.getResources().getString(resources).trim().contains("</")){
            text.setText(Html.fromHtml(text.getResources().getString(resources).trim(),
                    Html.FROM_HTML_MODE_COMPACT));
        }else
            updateText(text, resources);

    }

    public  void setBleText(int resources) {
        GuiWidget.updateText(ble_text, resources);
    }



    /**
     * Setting a label also raises the flag, so the button shows even without a listener, and a
     * click then only hides.
     */
    public  void setYesButtonText(int resources) {
        updateText(yes, resources);
        isYesButtonSet = true;
    }

    public  void setYesButtonText(String mutableString) {
        setFormattedText(yes, mutableString);
        isYesButtonSet = true;
    }

    public  void setNoButtonText(int resources) {
        isNoButtonSet = true;
        updateText(no, resources);
    }

    public  void setNoButtonText(String mutableString) {
        setFormattedText(no, mutableString);
        isNoButtonSet = true;
    }

    /**
     * Shows the no button with the constructor's Cancel label and no handler.
     */
    public void setNoButtonDefault() {
        isNoButtonSet = true;
    }

    public void setTitle(String mutableString) {
        setFormattedText(title, mutableString);
    }

    public  void setTitle(int resources) {
        updateText(title, resources);
    }

    public  void setCenterButtonText(int resources) {
        updateText(centerButton, resources);
    }

    public  void setCenterButtonText(String string) {
        setFormattedText(centerButton, string);
    }

    public  void setCenterButton1Text(int resources) {
        updateText(centerButton1, resources);
    }

    public  void setCenterButton1Text(String string) {
        setFormattedText(centerButton1, string);
    }

    public  void setCenterButton2Text(int resources) {
        updateText(centerButton2, resources);
    }

    public  void setCenterButton2Text(String string) {
        setFormattedText(centerButton2, string);
    }


    /**
     * Hides before the handler runs, so the handler sees isShowing false and can show the dialog
     * again.
     */
    public void performNoClick(){
        if(isShowing) {
            // With autoHide false, the handler runs while the dialog stays up.
            if (autoHide)
                hide();
            if (noListener != null)
                noListener.run();
        }
    }

    /**
     * Same order as the no click: check isShowing, optional hide, then the listener if it is not
     * null.
     */
    public void performYesClick(){
        if (isShowing) {
            if (autoHide)
                hide();
            if (yesListener != null)
                yesListener.run();
        }
    }

    /**
     * Reached only through the listener that show() attaches when a close listener was set.
     */
    public void performCloseClick(){
        if(isShowing) {
            if (autoHide)
                hide();
            if (closeListener != null)
                closeListener.run();
        }
    }

    /**
     * Back counts as no if a no button is flagged, else as yes, else as nothing but the hide
     * below.
     */
    public void onBackPressed() {

        if(isShowing) {
            // With autoHide true this already hides, and the later hide() call then does nothing.
            if (isNoButtonSet)
                performNoClick();
            else if (isYesButtonSet)
                performYesClick();

            // Example: autoHide false with cancelDialogOnBack false runs the no handler, then
            // hides; with both false and true the dialog stays.
            if (!cancelDialogOnBack) {
                hide();
            }
        }
    }

    /**
     * Sets the flag that tells whether to automatically hide the dialog when the button on it is clicked
     *
     * Default is true
     */
    public void setAutoHide(boolean autoHide) {
        // Affects only yes, no and close; the center button setters choose hiding through their
        // own variants.
        this.autoHide = autoHide;
    }

    public void setWheelInputContent(WheelView.WheelViewAdapter<?>wheelAdapter) {
        // The wheel stub inflates once, so this can be called only once per dialog.
        ViewStub stub = frame.findViewById(R.id.dialog_wheelview_stub);
        stub.inflate();
        ViewGroup wheel_in_dialog_container = frame.findViewById(R.id.wheel_in_dialog_container);
        wheelView = new WheelView();
        wheelView.setAdapter(wheelAdapter);
        wheelView.inflateInto(wheel_in_dialog_container, 240);
    }

    /**
     * Needs setWheelInputContent first, because wheelView is null before it.
     */
    public int getWheelSelectItemIndex() {
        return wheelView.getSelectedItemIndex();
    }

    public void setWheelSelectItemIndex(int index){
        wheelView.setSelectedItem(index);
    }

    /**
     * Swaps the plain title for the firmware title row; key must be non-null, and anything other
     * than "connection" gets the update-failed title.
     */
    public void showImageFirmwareDialog(String key) {
        title.setVisibility(View.GONE);
        LinearLayout title_layout = (LinearLayout) frame.findViewById(R.id.firmware_title_layout);
        title_layout.setVisibility(View.VISIBLE);
        TextView firmwareTitle = (TextView)frame.findViewById(R.id.firmware_r10k_dialog_title);
        if (key.equals("connection"))
            firmwareTitle.setText(R.string.support_connection_problem_title);
        else
            firmwareTitle.setText(R.string.firmware_update_failed_title);
    }

    /**
     * The picture id comes from PumpUtil using the given measurements and the context's
     * switch-device preference.
     */
    public void showImageNewPumpFirmwareUpdate(GuiContext gc, LdmValues measurements) {
        ImageView imageView = (ImageView) frame.findViewById(R.id.r10k_dialog_firmware_image);
        FrameLayout layout = (FrameLayout) frame.findViewById(R.id.r10k_dialog_firmware_layout);
        imageView.setImageResource(PumpUtil.getPictureId(measurements,gc.getSwitchDevicePreference()));
        layout.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
    }
}
