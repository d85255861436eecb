package com.obnefen.dialog;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kDialog;

/**
 * Singleton that builds the app's R10kDialog variants. Most methods return the dialog unshown, so
 * callers can add listeners and show it.
 */
public class DialogUtils {


    /**
     * Common method for setting Title and Message.
     *
     * @param gc      GuiContext it can be activity object.
     * @param strId   StringId to set message
     * @param titleId TitleId to set title
     */
    private R10kDialog get(final GuiContext gc,
                           int titleId,
                           int strId) {
        // Every builder except notSupportedDialog starts from this title and text pair.
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(titleId);
        dialog.setText(strId);
        return dialog;
    }

    /**
     * Created on the first getInstance call and reused afterwards; the null check has no lock.
     */
    private static DialogUtils dInstance = null;

    private DialogUtils() {

    }

    public static DialogUtils getInstance() {
        if (dInstance == null) {
            dInstance = new DialogUtils();
        }
        return dInstance;
    }

    /**
     * Shows a Yes/No dialog that finishes the widget on Yes.
     *
     * @param gc      GuiContext it can be activity object.
     * @param strId   StringId to set message
     * @param titleId TitleId to set title
     */

    public void showDialogSystemSetupWidget(GuiContext gc, int titleId, int strId) {
        // This dialog shows itself. Yes finishes the widget through gc, and No only hides the
        // dialog.
        R10kDialog dialog = get(gc, titleId, strId);
        dialog.setYesButtonText(R.string.Yes);
        dialog.setNoButtonText(R.string.No);
        dialog.setYesListener(gc::widgetFinished);
        dialog.setNoListener(dialog::hide);
        dialog.showDarkBg(R.color.go_merge_dark_transparent);
    }

    /**
     * Cancel confirmation dialog for CIO.
     *
     * @param gc      GuiContext it can be activity object.
     * @param strId   StringId to set message
     * @param titleId TitleId to set title
     */
    public R10kDialog showCIOCancelDialog(GuiContext gc, int titleId, int strId) {
        // Only No gets a listener here, so the caller sets the Yes action before showing.
        R10kDialog dialog = get(gc, titleId, strId);
        dialog.setYesButtonText(R.string.Yes);
        dialog.setNoButtonText(R.string.No);
        dialog.setNoListener(dialog::hide);
        return dialog;
    }

    /**
     * Cancel confirmation dialog for the AppWizard.
     *
     * @param gc      GuiContext it can be activity object.
     * @param strId   StringId to set message
     * @param titleId TitleId to set title
     */
    public R10kDialog showAppWizardCancelDialog(GuiContext gc, int titleId, int strId) {
        // Same setup as the CIO dialog; the caller supplies the Yes action.
        R10kDialog dialog = get(gc, titleId, strId);
        dialog.setYesButtonText(R.string.Yes);
        dialog.setNoButtonText(R.string.No);
        dialog.setNoListener(dialog::hide);
        return dialog;
    }

    /**
     * Cancel confirmation dialog for Bus.
     *
     * @param gc      GuiContext it can be activity object.
     * @param strId   StringId to set message
     * @param titleId TitleId to set title
     */
    public R10kDialog showBusCancelDialog(GuiContext gc, int titleId, int strId) {
        // Same setup as the CIO dialog; the caller supplies the Yes action.
        R10kDialog dialog = get(gc, titleId, strId);
        dialog.setYesButtonText(R.string.Yes);
        dialog.setNoButtonText(R.string.No);
        dialog.setNoListener(dialog::hide);
        return dialog;
    }

    /**
     * Showing an alert box telling that the product is not supported.
     *
     * @param gc GuiContext it can be activity object.
     */
    public R10kDialog oldPumpPopup(GuiContext gc) {
        // A single OK button with no listener, on a dark background.
        R10kDialog dialog = get(gc, R.string.unsupported_product, R.string.check_old_magna3_description);
        dialog.setYesButtonText(R.string.general_ok);
        dialog.showDarkBg(R.color.go_merge_dark_transparent);
        return dialog;
    }

    /**
     * Showing a DeleteEvent dialog popup
     *
     * @param gc GuiContext it can be activity object.
     */
    public R10kDialog deleteEvent(GuiContext gc) {
        // The delete button reuses the title string and gets no listener here. Cancel and the
        // cross close only hide the dialog.
        R10kDialog dialog = get(gc, R.string.delete_event_title, R.string.delete_event_desc);
        dialog.setCenterButton1Text(R.string.delete_event_title);
        dialog.setCenterButtonText(R.string.general_cancel);
        dialog.showCrossCloseImage();
        dialog.setTextAtCenter();
        dialog.setButton1TextStyle(1);
        dialog.setButton2TextStyle(1);
        dialog.setButtonTextSize(16);
        dialog.setCenterButtonListener(dialog::hide);
        dialog.setCloseListener(dialog::hide);
        return dialog;
    }


    /**
     * LCL-CD production setup popup.
     *
     * @param gc GuiContext it can be activity object.
     */
    public R10kDialog productDataDialog(GuiContext gc) {
        // Skip and Proceed get no listeners; the caller wires both.
        R10kDialog dialog = get(gc, R.string.wn_lclcd_production_setup, R.string.lclcd_production_setup_desc);
        dialog.setNoButtonText(R.string.caps_login_skip);
        dialog.setYesButtonText(R.string.general_proceed);
        dialog.showDarkBg(R.color.go_merge_dark_transparent);
        dialog.showCrossCloseImage();
        dialog.setTextAtCenter();
        return dialog;
    }


    /**
     * OK/Cancel dialog with the given title and message.
     *
     * @param gc GuiContext it can be activity object.
     */
    public R10kDialog showPumpSetupCancelDialog(GuiContext gc, int titleId, int strId) {
        R10kDialog dialog = get(gc, titleId, strId);
        // OK gets no listener; Cancel only hides the dialog.
        dialog.setYesButtonText(R.string.general_ok);
        dialog.setNoButtonText(R.string.general_cancel);
        dialog.setNoListener(dialog::hide);
        return dialog;
    }


    /**
     * Dialog telling that a new app version is available.
     *
     * @param gc GuiContext it can be activity object.
     */
    public R10kDialog showDialogStore(final GuiContext gc) {
        R10kDialog dialog = get(gc, R.string.home_new_version_title, R.string.home_new_version_desc);
        // Auto hide is enabled and only an OK button is set.
        dialog.setAutoHide(true);
        dialog.setYesButtonText(R.string.general_ok);
        return dialog;
    }


    /*
     * XCONNECT initial setup popup.
     * @param gc GuiContext it can be activity object.
     */
    public R10kDialog initialSetUpDialog(final GuiContext gc) {
        // Skip and Begin get no listeners; the caller wires both.
        R10kDialog dialog = get(gc, R.string.wn_Initial_setup, R.string.xconnect_initial_desc);
        dialog.setNoButtonText(R.string.caps_login_skip);
        dialog.setYesButtonText(R.string.lclcd_initial_begin);
        dialog.showCrossCloseImage();
        dialog.setTextAtCenter();
        return dialog;
    }

    /*
     * Logout confirmation popup for the hardware back button.
     * @param gc GuiContext it can be activity object.
     */
    public R10kDialog ROLinkHardwareBackPress(final GuiContext gc) {
        // Neither Yes nor No gets a listener here.
        R10kDialog dialog = get(gc, R.string.ro_ro_logoutmsg_title, R.string.ro_logoutmsg);
        dialog.setYesButtonText(R.string.Yes);
        dialog.setNoButtonText(R.string.No);
        return dialog;
    }

    public R10kDialog capsDialog(final GuiContext gc) {
        // Retry and Cancel get no listeners; the caller wires both.
        R10kDialog dialog = get(gc, R.string.general_error, R.string.caps_catalog_error_body);
        dialog.setYesButtonText(R.string.conn_lost_ir_retry);
        dialog.setNoButtonText(R.string.general_cancel);
        return dialog;
    }

    public R10kDialog notSupportedDialog(final GuiContext gc) {
        // Built directly because the message is a literal string, not a resource id, which get()
        // needs.
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(R.string.general_error);
        dialog.setText("Android devices are not supported.");
        dialog.setYesButtonText(R.string.general_ok);
        return dialog;
    }

    public R10kDialog connectionLostDialog(final GuiContext gc) {
        R10kDialog dialog = get(gc, R.string.general_error, R.string.conn_lost);
        dialog.setCenterButtonText(R.string.general_ok);
        dialog.setCenterButtonListener(dialog::hide);
        dialog.showDarkBg(R.color.go_merge_dark_transparent);
        // Unlike the others, this dialog is already showing when returned; OK only hides it.
        dialog.show();
        return dialog;
    }
}
