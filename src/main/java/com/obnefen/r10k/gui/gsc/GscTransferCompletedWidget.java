/*
 * Shows the screen that follows a configuration file transfer and, after a confirmed reset, sends
 * reset telegrams to the product from a background task. The reset button opens a yes/no dialog.
 * Yes clears isGSCTransferComplete and hands task to gc.longRunningTask, whose doInBackground
 * picks, by product name, either a chain of telegram steps or one reset telegram. The steps are
 * inner classes that share the outer src, dstHandle and gscWriteTelegramSteps. executeSteps links
 * each step to the next, and each reply callback starts the following step, so the sequence moves
 * one telegram exchange at a time. The done button and the back key both return to the standard
 * configuration widget.
 */
package com.obnefen.r10k.gui.gsc;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gsc.GscConfigurationUpdateTask;
import com.obnefen.r10k.gsc.parser.GscFileStructureFactory;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.ProductUtil;
import com.obnefen.r10k.gui.R10kAsyncTask;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GscTransferCompletedWidget extends GuiWidget {
	private String gscFileName;
	private GuiContext gc;
	private TextView sentsuccesfully;
	private Button resetProduct, donewithResetProduct;
	private static final String LOG = "GscTransferCompletedWidget";
	private ViewGroup layout;
	/**
	 * Source byte passed to every GeniBuilder in this class, both in buildResetTelegram and in
	 * each step's constructor.
	 */
	private byte src;
	/**
	 * Destination handle used next to src in every telegram built here. It is set in the
	 * constructor, before task can build any step.
	 */
	private byte dstHandle;
	/**
	 * Static, so it is shared by all instances. It is set true when the screen is shown and set
	 * false on reset confirmation, on done (when the standard configuration widget exists) and on
	 * back.
	 */
	public static boolean isGSCTransferComplete = false;

	/**
	 * The title argument is not stored. The widget id passed to super is always "GSCTransfer", and
	 * the file name is kept only for the success text.
	 */
	public GscTransferCompletedWidget(GuiContext gc, String title,
			int hiddenMount, String gscFileName, byte src, byte dstHandle) {
		super(gc, "GSCTransfer", hiddenMount);
		this.gscFileName = gscFileName;
		this.gc = gc;
		this.src = src;
		this.dstHandle = dstHandle;
		
	}
	
	

	@Override
	public R10kActionBar getActionBar(R10kActionBar bar) {
		// Lets the base class fill the bar first, then has GscConfigurationUpdateTask adjust its
		// download icon for this context.
		bar = super.getActionBar(bar);
		GscConfigurationUpdateTask.UpdateDownloadIconInActionBar(bar, gc);
		return bar;

	}

	/** {@inheritDoc} */
	@Override
	public GuiWidget.App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context context) {
		// The two buttons are assigned in showAsRootWidget, so this map holds real views only once
		// that method has run.
		HelpOverlayContents hc = new HelpOverlayContents();

		hc.put(resetProduct,
				R.string.helptitle_gsc_tranfer_completed_resetproduct_button,
				R.string.help_gsc_tranfer_completed_resetproduct_button);
		hc.put(donewithResetProduct,
				R.string.helptitle_gsc_tranfer_completed_donewithoutresetproduct_button,
				R.string.help_gsc_tranfer_completed_donewithoutresetproduct_button);

		return hc;
	}

	@Override
	public void showAsRootWidget(ViewGroup transferCompletedLayout) {
		super.showAsRootWidget(transferCompletedLayout);
		// The layout must be inflated before the findViewById calls below, because they look up
		// views in it.
		layout = inflateViewGroup(R.layout.gsc_transfer_completed,
				transferCompletedLayout);
		sentsuccesfully = (TextView) layout
				.findViewById(R.id.gsc_sent_succesfully);
		sentsuccesfully
				.setText(" " + gscFileName + "\n Configuration file \n sent successfully");
		resetProduct = (Button) layout.findViewById(R.id.reset_product);
		// Marks the transfer as complete as soon as the success screen is built, before the user
		// picks either button.
		isGSCTransferComplete = true;
		resetProduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Ask for confirmation before resetting the product
				final R10kDialog downloadAlertdialog = gc.createDialog();
				downloadAlertdialog.setText(R.string.gsc_transfer_reset_caution_dialog_message);
				downloadAlertdialog.setTitle(R.string.gsc_transfer_reset_caution_dialog_title);
				downloadAlertdialog.setYesButtonText(R.string.gsc_transfer_reset_caution_continue);
				downloadAlertdialog.setNoButtonText(R.string.gsc_transfer_reset_caution_cancel);
				downloadAlertdialog.setYesListener(new Runnable() {

					@Override
					public void run() {
						// The flag is cleared before the task is queued, so it is already false
						// while the reset telegrams are being sent.
						isGSCTransferComplete = false;
						gc.longRunningTask(task);
					}
				});
				downloadAlertdialog.setNoListener(new Runnable() {

					@Override
					public void run() {
						downloadAlertdialog.hide();
					}
				});
				downloadAlertdialog.show();
			}
		});

		donewithResetProduct = (Button) layout
				.findViewById(R.id.done_without_reset);
		donewithResetProduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GuiWidget gw;
				// Navigates only when the standard configuration widget is found. Otherwise the
				// click does nothing and isGSCTransferComplete stays true.
				gw = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.STANDARD_CONFIGURATION);
				if (gw != null) {
					gc.gotoStandardConfigurationWidget();
					isGSCTransferComplete = false;
					gc.enterGuiWidget(gw);
				}
				

			}
		});
	}
	
	
	// bck_btn_pressed
		@Override
		public boolean onBackPressed() {
			GuiWidget gw;
			// Same navigation as the done button. If the widget lookup returns null, the screen
			// stays as it is.
			gw = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.STANDARD_CONFIGURATION);
			if (gw != null) {
				gc.gotoStandardConfigurationWidget();
				isGSCTransferComplete = false;
				gc.enterGuiWidget(gw);
			}
			// Returns true in every case, so the back press counts as handled even when no
			// navigation took place.
			return true;
		}
	

	/**
	 * Runs the reset. doInBackground chooses and starts the telegrams, and onPostExecute then
	 * leaves the pump. The value returned by doInBackground is never read by onPostExecute.
	 */
	R10kAsyncTask<Object> task = new R10kAsyncTask<Object>() {
		@Override
		public Object doInBackground() {
		// productname and productName come from the same call. The first decides the branch, and
		// the second is passed to GetListOfStepsForProduct.
		String productname = GscFileStructureFactory.getGSCDownloadProductName(gc);
			
			GscWriteTelegramStepController gscWriteTelegramStepController = new GscWriteTelegramStepController();

				 // A new list must be in place before GetListOfStepsForProduct runs, because the
				 // controller's helpers append straight to this field rather than to a list of
				 // their own.
				 gscWriteTelegramSteps = new ArrayList<GscWriteTelegramStep>();
				 String productName = GscFileStructureFactory.getGSCDownloadProductName(gc);
				 
				// The first branch starts the step chain at once. For "RedWolf" the front end
				// software version decides. Any other name sends only the single reset telegram.
				if (productname.equalsIgnoreCase("")) {
					 gscWriteTelegramSteps =
					gscWriteTelegramStepController.GetListOfStepsForProduct(productName, false);
					executeSteps();
				} else if (productname.equalsIgnoreCase("RedWolf")) {
					// If the RedWolf software version measurement is missing, neither the steps
					// nor the reset telegram are sent.
					LdmMeasure measure = gc.getCurrentMeasurements()
							.getMeasure(LdmUris.REDWOLF_FE_SOFTVER);
					if (measure != null) {
						String productVersion = measure.getDisplayMeasurement()
								.displayValue();
						// When isProductVersionGreater reports true for the displayed version, the
						// seven-step chain runs. Otherwise the plain reset telegram is sent
						// instead.
						if (new ProductUtil()
								.isProductVersionGreater(productVersion)) {
							gscWriteTelegramSteps =
							gscWriteTelegramStepController.GetListOfStepsForProduct(productName, false);
							executeSteps();
						} else {
							buildResetTelegram();
						}
					}
				} else {
					buildResetTelegram();
				}
			
			return productname;
		}

		
		@Override
		public void onPostExecute(Object result) {
			try {
				// Waits 2000 ms and then leaves the pump. The wait does not follow the replies,
				// because the steps and the reset handler report through their own callbacks.
				Thread.sleep(2000);
			} catch (InterruptedException ex) {
			}
			gc.leavePump();
		}
	};

	/**
	 * Holds the steps in the order they will run. It is filled by the controller and linked by
	 * executeSteps.
	 */
	private List<GscWriteTelegramStep> gscWriteTelegramSteps = null;

	/**
	 * Turns the list into a linked chain and then starts only the first step. Each later step is
	 * started by the reply to the one before it.
	 */
	public void executeSteps() {
		if (gscWriteTelegramSteps != null) {
			// The loop stops one short of the end, so the last step gets no successor. With 7
			// steps, i runs from 0 to 5 and makes 6 links.
			for (int i = 0; i < gscWriteTelegramSteps.size() - 1; i++) {
				GscWriteTelegramStep gscWriteTelegramStep = gscWriteTelegramSteps
						.get(i);
				gscWriteTelegramStep.setNextStep(gscWriteTelegramSteps
						.get(i + 1));
			}

			// An empty list starts nothing, and a list with one step runs that step alone.
			if (gscWriteTelegramSteps.size() > 0) {
				gscWriteTelegramSteps.get(0).executeStep();
			}
		}
	}

	/**
	 * The steps are built as field initialisers, so creating a controller already builds every
	 * step telegram from the current src and dstHandle.
	 */
	public class GscWriteTelegramStepController {

		GscWriteTelegramStep gscWriteTelegramStep3 = new GscFrontEndCommandTestStep(
				"Step3");
		GscWriteTelegramStep gscWriteTelegramStep4 = new GscFrontEndWaitingForTestMode(
				"Step4");

		GscWriteTelegramStep gscWriteTelegramStep9_1 = new GscPDM_1_CTRL_TEST_Step(
				"Step9_1");
		GscWriteTelegramStep gscWriteTelegramStep9_2 = new GscPDM_2_PDM_CTRL_TEST_CMD(
				"Step9_2");
		GscWriteTelegramStep gscWriteTelegramStep9_3 = new GscPDM_3_PDM_RESET_CMD_Step(
				"Step9_3");
		GscWriteTelegramStep gscWriteTelegramStep9_4 = new GscPDM_4_PDM_CHECK_RESET_Step(
				"Step9_4");

		GscWriteTelegramStep gscWriteTelegramStep10_0 = new GscRestFEModeStep(
				"Step10_0");

		public List<GscWriteTelegramStep> GetListOfStepsForProduct(
				String productName, boolean startByte) {

			// Both branches call GetListOfStepsForSaver with the same argument, so the list
			// returned does not depend on productName.
			if (productName.equals("") || productName.equals("")
					|| productName.equals("")
					|| productName.equals("RedWolf"))

			{
				gscWriteTelegramSteps = 
				GetListOfStepsForSaver(startByte);

			} else {
				gscWriteTelegramSteps = GetListOfStepsForSaver(startByte);
			}

			return gscWriteTelegramSteps;
		}

		/**
		 * Appends seven steps in this order: front end test command and wait for test mode (3, 4),
		 * the four PDM steps (9_1 to 9_4), then the front end mode step (10_0). startByte is not
		 * used.
		 */
		private List<GscWriteTelegramStep> GetListOfStepsForSaver(
				boolean startByte) {

			getListOfTestModeSteps_2();

			getPDMResetStep_9();

			getFERestStep_10();

			return gscWriteTelegramSteps;
		}

		private void getListOfTestModeSteps_2() {

			gscWriteTelegramSteps.add(gscWriteTelegramStep3);
			gscWriteTelegramSteps.add(gscWriteTelegramStep4);

		}

		private void getPDMResetStep_9() {

			gscWriteTelegramSteps.add(gscWriteTelegramStep9_1);
			gscWriteTelegramSteps.add(gscWriteTelegramStep9_2);
			gscWriteTelegramSteps.add(gscWriteTelegramStep9_3);
			gscWriteTelegramSteps.add(gscWriteTelegramStep9_4);
		}

		private void getFERestStep_10() {
			gscWriteTelegramSteps.add(gscWriteTelegramStep10_0);
		}

	}

	/**
	 * Builds one telegram with an APDU of class 3, operation 2 and data 0x01, and sends it with a
	 * 1000 ms timeout to a handler that only logs. Any exception while building or sending is
	 * logged and ignored.
	 */
	private void buildResetTelegram() {
		
		byte[] dataField = {(byte)0x01};

		try {
			GeniBuilder geniBuilder = new GeniBuilder(
					(byte) 0x27, src, dstHandle);
			geniBuilder.addAPDU(3, 2, dataField);

			GeniTelegram geniReadSoftwareVersionTelegram1 = geniBuilder
					.close().asTelegram();

			List<GeniTelegram> geniReadSoftwareVersionTelegramList1 = new ArrayList<GeniTelegram>();
			geniReadSoftwareVersionTelegramList1
					.add(geniReadSoftwareVersionTelegram1);
			// This handler returns null from geniReply and false from telegramTimedOut, and does
			// nothing else with the reply.
			resetLdmRequestSetStatusHandler ldmResetRequestSetStatusHandler = new resetLdmRequestSetStatusHandler();
			gc.sendDirectTelegrams(geniReadSoftwareVersionTelegramList1,
					ldmResetRequestSetStatusHandler, 1000);
		} catch (Exception ex) {
			Log.e("Error", ex.getMessage());
		}

	}
	

	private class resetLdmRequestSetStatusHandler implements
			LdmRequestSetStatusHandler {

		@Override
		public void requestCompleted() {
			Log.d("Rest", "requestCompleted");
		}

		@Override
		public void requestTimedOut() {
			Log.d("Rest", "requestTimedOut");
		}

		@Override
		public void telegramRejected(GeniTelegram pTelegram, GeniTelegram pReply) {
			Log.d("Rest", "telegramRejected");
		}

		@Override
		public boolean telegramTimedOut(GeniTelegram pTelegram) {
			Log.d("Rest", "telegramTimedOut");
			return false;
		}

		@Override
		public GeniTelegram geniReply(GeniTelegram pReq, GeniTelegram pRsp,
				LdmValues pValues, boolean pSuccess) {
			Log.d("Rest", "geniReply");
			return null;
		}
	}

	/**
	 * Lets the inner step classes send through the widget's GuiContext, with the reply handler and
	 * timeout passed through unchanged.
	 */
	public void sendDirectTelegrams(List<GeniTelegram> geniTelegram,
			LdmRequestSetStatusHandler ldmRequestSetStatusHandler,
			int timeoutMillis) {
		gc.sendDirectTelegrams(geniTelegram, ldmRequestSetStatusHandler,
				timeoutMillis);
	}

	/**
	 * Base for one step in the chain. A subclass builds its telegrams in the constructor, sends
	 * them in executeStep, and calls executeNextStep from geniReply to mark itself completed and
	 * start the successor.
	 */
	private abstract class GscWriteTelegramStep implements
			LdmRequestSetStatusHandler {

		protected List<GeniTelegram> geniTelegrams;
		protected GscWriteTelegramStep gscWriteTelegramNextStep;
		private boolean cancelled = false;
		protected boolean completed = false;
		protected boolean terminated = false;
		protected String stepName;

		public GscWriteTelegramStep(String stepName) {
			this.stepName = stepName;
		}

		/**
		 * Called from each subclass constructor. Its result is stored in geniTelegrams and sent on
		 * every execute.
		 */
		public abstract List<GeniTelegram> RequiredTelegramsForStep();

		public int getGeniTelegramsCount() {
			if (geniTelegrams != null) {
				return geniTelegrams.size();
			} else {
				return 0;
			}
		}

		/**
		 * Does nothing here. Every subclass shown overrides it to call super and then
		 * actualExecute.
		 */
		public void executeStep() {
		}

		public void setNextStep(GscWriteTelegramStep nextStep) {
			gscWriteTelegramNextStep = nextStep;
		}

		/**
		 * completed is set before the successor starts. The last step in the chain has no
		 * successor, so the call only marks it completed.
		 */
		public void executeNextStep() {

			setCompleted(true);
			if (gscWriteTelegramNextStep != null) {
				gscWriteTelegramNextStep.executeStep();
			}
		}

		public void setCompleted(boolean signalCompleted) {
			completed = signalCompleted;
		}

		public boolean getCompleted() {
			return completed;
		}

		public void setTerminated(boolean signalTerminated) {
			terminated = signalTerminated;
		}

		public boolean getTerminated() {
			return terminated;
		}

		/**
		 * Default reply handling does nothing and does not advance. Subclasses that call super
		 * still have to call executeNextStep themselves.
		 */
		@Override
		public GeniTelegram geniReply(GeniTelegram geniTelegramRequest,
				GeniTelegram geniTelegramReply, LdmValues values,
				boolean pSuccess) {
			return null;
		}

		/** Returns the calling method's name. That is, if method 'a' calls 'b' method b will return "a". */
		public String getMethodName() {

			StackTraceElement[] ste = Thread.currentThread().getStackTrace();

			// [0] is getStackTrace, [1] this method, [2] its caller, [3] the caller's caller.
			return (ste.length > 4) ? ste[3].getMethodName() : "";
		}

		/**
		 * Skips sending and moves straight on to the next step.
		 */
		public void mockExceute() {
			Log.d(LOG, stepName + ": Calling " + this.getMethodName());
			executeNextStep();
		}

		/**
		 * The default status callbacks below only log. A timeout or rejection therefore leaves the
		 * chain stopped at this step.
		 */
		@Override
		public void requestCompleted() {

			Log.d(LOG, stepName + ": Calling " + this.getMethodName());
		}

		@Override
		public void requestTimedOut() {
			Log.d(LOG, stepName + ": Calling " + this.getMethodName());
		}

		@Override
		public void telegramRejected(GeniTelegram request, GeniTelegram reply) {

			Log.d(LOG, stepName + ": Calling " + this.getMethodName());
		}

		@Override
		public boolean telegramTimedOut(GeniTelegram request) {

			Log.d(LOG, stepName + ": Calling " + this.getMethodName());
			return false;
		}
	};

	/**
	 * Writes the front end test command (0x14) and moves on to the next step
	 * when a reply arrives.
	 *
	 */
	private class GscFrontEndCommandTestStep extends GscWriteTelegramStep {
		private int totalNoOfTry = 3;
		private int cntNoOfTry = 0;

		public GscFrontEndCommandTestStep(String stepName) {
			super(stepName);
			// Builds the telegram once, so every send and resend of this step uses the same bytes.
			geniTelegrams = RequiredTelegramsForStep();
		}

		@Override
		public List<GeniTelegram> RequiredTelegramsForStep() {
			Log.d(LOG, stepName + ": Calling " + this.getMethodName());
			byte[] dataField = { (byte) 0x14 };

			GeniBuilder geniBuilder = new GeniBuilder((byte) 0x27, src,
					dstHandle);
			geniBuilder.addAPDU(3, 2, dataField);

			GeniTelegram geniTelegram = geniBuilder.close().asTelegram();

			List<GeniTelegram> geniTelegramList = new ArrayList<GeniTelegram>();
			geniTelegramList.add(geniTelegram);
			return geniTelegramList;
		}

		@Override
		public GeniTelegram geniReply(GeniTelegram geniTelegramRequest,
				GeniTelegram geniTelegramReply, LdmValues values,
				boolean pSuccess) {
			Log.d(LOG, stepName + ": Calling " + this.getMethodName() + " "
					+ pSuccess + " " + "\n Request " + " "
					+ geniTelegramRequest.toString() + " \n Reply " + " "
					+ geniTelegramReply.toString() + " \n ");
			// Advances on any reply, whatever pSuccess is. The reply contents are only logged.
			executeNextStep();

			return null;
		}

		@Override
		public void executeStep() {
			super.executeStep();
			actualExecute();
		}

		public void actualExecute() {
			Log.d(LOG, "executeStep: ->" + stepName);
			try {

				// If sending throws, the exception is logged and no reply callback follows, so the
				// chain stops here.
				sendDirectTelegrams(geniTelegrams, this, 1500);

			} catch (Exception e) {
				Log.d(LOG, e.toString());
			} finally {

				Log.d(LOG, "Finally" + stepName);
			}

		}

	}

	/**
	 * Reads the front end status and moves on to the next step once bit 7 of
	 * the reply (test mode) is set; while it is clear, reads it again 3 s later,
	 * up to totalNoOfTry times.
	 *
	 */
	private class GscFrontEndWaitingForTestMode extends GscWriteTelegramStep {
		private int totalNoOfTry = 3;
		private int cntNoOfTry = 0;

		public GscFrontEndWaitingForTestMode(String stepName) {
			super(stepName);
			geniTelegrams = RequiredTelegramsForStep();
		}

		@Override
		public List<GeniTelegram> RequiredTelegramsForStep() {

			Log.d(LOG, stepName + ": Calling " + this.getMethodName() + " ");

			// This step reads (APDU class 2, operation 0) instead of writing as the steps before
			// it do.
			byte[] dataField = { (byte) 0x51 };

			GeniBuilder geniBuilder = new GeniBuilder((byte) 0x27, src,
					dstHandle);
			geniBuilder.addAPDU(2, 0, dataField);

			GeniTelegram geniTelegram = geniBuilder.close().asTelegram();

			List<GeniTelegram> geniTelegramList = new ArrayList<GeniTelegram>();
			geniTelegramList.add(geniTelegram);
			return geniTelegramList;
		}

		@Override
		public GeniTelegram geniReply(GeniTelegram geniTelegramRequest,
				GeniTelegram geniTelegramReply, LdmValues values,
				boolean pSuccess) {

			Log.d(LOG, stepName + ": Calling " + this.getMethodName() + " "
					+ pSuccess + " " + "\n Request " + " "
					+ geniTelegramRequest.toString() + " \n Reply " + " "
					+ geniTelegramReply.toString() + " \n ");

			// Only a successful reply is checked. Otherwise the method returns without advancing
			// or retrying, and the chain stops.
			if (pSuccess) {
				List<GeniAPDU> requestAPduList = geniTelegramRequest
						.parseAsApduList();
				List<GeniAPDU> replyAPduList = geniTelegramReply
						.parseAsApduList();
				// Request and reply APDUs are paired by index, so the reply is expected to hold at
				// least as many APDUs as the request.
				for (int i = 0; i < requestAPduList.size(); i++) {
					GeniAPDU replyAPdu = replyAPduList.get(i);
					byte PDM_Mask = replyAPdu.getDataByte(0);
					// getBit on a sign-extended byte still reads bit 7 correctly. For example,
					// byte 0x80 is -128 as an int, and (-128 >> 7) & 1 gives 1, so the step
					// advances.
					int testEnabled = getBit(PDM_Mask, 7);

					if (testEnabled == 1) {
						Log.d(LOG, "7 bit value is 1 - TEST set");
						executeNextStep();
					} else {
						try {
							Log.d(LOG, "7 bit value is not 1 - TES not set");
							// The 3000 ms wait happens inside the reply callback, before the
							// status is read again.
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							Log.d(LOG, e.getMessage());
						}
						// The test is done before the increment, so with totalNoOfTry 3, resends
						// happen at counts 0, 1 and 2. That gives four reads in all, and after the
						// last failed one the chain stops without advancing.
						if (cntNoOfTry++ < totalNoOfTry) {
							actualExecute();
						}
					}
				}
			}
			return null;
		}

		@Override
		public void executeStep() {
			super.executeStep();
			actualExecute();
		}

		public void actualExecute() {

			Log.d(LOG, stepName + ": Calling " + this.getMethodName());
			try {

				sendDirectTelegrams(geniTelegrams, this, 1500);

			} catch (Exception e) {
				Log.d(LOG, e.toString());
			}

		}

	}

	private class GscPDM_1_CTRL_TEST_Step extends GscWriteTelegramStep {

		public GscPDM_1_CTRL_TEST_Step(String stepName) {
			super(stepName);
			geniTelegrams = RequiredTelegramsForStep();
		}

		@Override
		public List<GeniTelegram> RequiredTelegramsForStep() {
			Log.d(LOG, stepName + ": Calling " + this.getMethodName());
			byte[] dataField = { (byte) 0x01, (byte) 0x1E };

			GeniBuilder geniBuilder = new GeniBuilder((byte) 0x27, src,
					dstHandle);
			// APDU class 6, operation 2, with data 0x01 0x1E, built once in the constructor.
			geniBuilder.addAPDU(6, 2, dataField);

			GeniTelegram geniTelegram = geniBuilder.close().asTelegram();

			List<GeniTelegram> geniTelegramList = new ArrayList<GeniTelegram>();
			geniTelegramList.add(geniTelegram);
			return geniTelegramList;
		}

		@Override
		public GeniTelegram geniReply(GeniTelegram geniTelegramRequest,
				GeniTelegram geniTelegramReply, LdmValues values,
				boolean pSuccess) {
			super.geniReply(geniTelegramRequest, geniTelegramReply, values,
					pSuccess);
			Log.d(LOG, stepName + ": Calling " + this.getMethodName() + " "
					+ pSuccess + " " + "\n Request " + " "
					+ geniTelegramRequest.toString() + " \n Reply " + " "
					+ geniTelegramReply.toString() + " \n ");
			// As in the other PDM steps, any reply advances the chain. The super call does
			// nothing, and pSuccess is only logged.
			executeNextStep();

			return null;
		}

		@Override
		public void executeStep() {
			super.executeStep();
			actualExecute();
		}

		public void actualExecute() {

			Log.d(LOG, stepName + ": Calling " + this.getMethodName());
			try {

				sendDirectTelegrams(geniTelegrams, this, 1500);

			} catch (Exception e) {
				Log.d(LOG, e.toString());
			} finally {

			}

		}

	}

	private class GscPDM_2_PDM_CTRL_TEST_CMD extends GscWriteTelegramStep {

		public GscPDM_2_PDM_CTRL_TEST_CMD(String stepName) {
			super(stepName);
			geniTelegrams = RequiredTelegramsForStep();
		}

		@Override
		public List<GeniTelegram> RequiredTelegramsForStep() {
			Log.d(LOG, stepName + ": Calling " + this.getMethodName());

			// This step sends a class 6, operation 2 APDU with an empty data field.
			byte[] dataField = new byte[]{};
			GeniBuilder geniBuilder = new GeniBuilder((byte) 0x27, src,dstHandle);
			geniBuilder.addAPDU(6, 2, dataField);

			GeniTelegram geniTelegram = geniBuilder.close().asTelegram();

			List<GeniTelegram> geniTelegramList = new ArrayList<GeniTelegram>();
			geniTelegramList.add(geniTelegram);
			return geniTelegramList;
		}

		@Override
		public GeniTelegram geniReply(GeniTelegram geniTelegramRequest,
				GeniTelegram geniTelegramReply, LdmValues values,
				boolean pSuccess) {
			super.geniReply(geniTelegramRequest, geniTelegramReply, values,
					pSuccess);
			Log.d(LOG, stepName + ": Calling " + this.getMethodName() + " "
					+ pSuccess + " " + "\n Request " + " "
					+ geniTelegramRequest.toString() + " \n Reply " + " "
					+ geniTelegramReply.toString() + " \n ");
			executeNextStep();

			return null;
		}

		@Override
		public void executeStep() {
			super.executeStep();
			actualExecute();
		}

		public void actualExecute() {

			Log.d(LOG, stepName + ": Calling " + this.getMethodName());
			try {

				sendDirectTelegrams(geniTelegrams, this, 1500);

			} catch (Exception e) {
				Log.d(LOG, e.toString());
			} finally {

			}

		}

	}

	private class GscPDM_3_PDM_RESET_CMD_Step extends GscWriteTelegramStep {

		public GscPDM_3_PDM_RESET_CMD_Step(String stepName) {
			super(stepName);
			geniTelegrams = RequiredTelegramsForStep();
		}

		@Override
		public List<GeniTelegram> RequiredTelegramsForStep() {
			Log.d(LOG, stepName + ": Calling " + this.getMethodName());

			// Same empty class 6, operation 2 APDU as step 9_2. Only the stepName logged differs.
			byte[] dataField = new byte[] {};
			GeniBuilder geniBuilder = new GeniBuilder((byte) 0x27, src,
					dstHandle);
			geniBuilder.addAPDU(6, 2, dataField);

			GeniTelegram geniTelegram = geniBuilder.close().asTelegram();

			List<GeniTelegram> geniTelegramList = new ArrayList<GeniTelegram>();
			geniTelegramList.add(geniTelegram);
			return geniTelegramList;
		}

		@Override
		public GeniTelegram geniReply(GeniTelegram geniTelegramRequest,
				GeniTelegram geniTelegramReply, LdmValues values,
				boolean pSuccess) {

			super.geniReply(geniTelegramRequest, geniTelegramReply, values,
					pSuccess);
			Log.d(LOG, stepName + ": Calling " + this.getMethodName() + " "
					+ pSuccess + " " + "\n Request " + " "
					+ geniTelegramRequest.toString() + " \n Reply " + " "
					+ geniTelegramReply.toString() + " \n ");
			executeNextStep();

			
			return null;
			
		}

		@Override
		public void executeStep() {
			super.executeStep();
			actualExecute();
		}

		public void actualExecute() {

			Log.d(LOG, stepName + ": Calling " + this.getMethodName());
			try {

				sendDirectTelegrams(geniTelegrams, this, 1500);

			} catch (Exception e) {
				Log.d(LOG, e.toString());
			} finally {

			}

		}

	}

	private class GscPDM_4_PDM_CHECK_RESET_Step extends GscWriteTelegramStep {

		public GscPDM_4_PDM_CHECK_RESET_Step(String stepName) {
			super(stepName);
			geniTelegrams = RequiredTelegramsForStep();
		}

		@Override
		public List<GeniTelegram> RequiredTelegramsForStep() {
			Log.d(LOG, stepName + ": Calling " + this.getMethodName());

			byte[] dataField = new byte[] { 0x01 };
			GeniBuilder geniBuilder = new GeniBuilder((byte) 0x27, src,
					dstHandle);
			// The check step uses operation 0 with data 0x01 on class 6, where the steps before it
			// used operation 2.
			geniBuilder.addAPDU(6, 0, dataField);

			GeniTelegram geniTelegram = geniBuilder.close().asTelegram();

			List<GeniTelegram> geniTelegramList = new ArrayList<GeniTelegram>();
			geniTelegramList.add(geniTelegram);
			return geniTelegramList;
		}

		@Override
		public GeniTelegram geniReply(GeniTelegram geniTelegramRequest,
				GeniTelegram geniTelegramReply, LdmValues values,
				boolean pSuccess) {
			super.geniReply(geniTelegramRequest, geniTelegramReply, values,
					pSuccess);
			Log.d(LOG, stepName + ": Calling " + this.getMethodName() + " "
					+ pSuccess + " " + "\n Request " + " "
					+ geniTelegramRequest.toString() + " \n Reply " + " "
					+ geniTelegramReply.toString() + " \n ");
			// The check result is not examined, so any reply moves on to the final front end step.
			executeNextStep();

			return null;
		}

		@Override
		public void executeStep() {
			super.executeStep();
			actualExecute();
		}

		public void actualExecute() {

			Log.d(LOG, stepName + ": Calling " + this.getMethodName());
			try {

				sendDirectTelegrams(geniTelegrams, this, 1500);

			} catch (Exception e) {
				Log.d(LOG, e.toString());
			} finally {

			}

		}

	}

	/**
	 * Last step of the reset sequence: writes 0x01 0x09 to bring the front end
	 * back out of test mode.
	 *
	 */
	private class GscRestFEModeStep extends GscWriteTelegramStep {
		public GscRestFEModeStep(String stepName) {
			super(stepName);
			geniTelegrams = RequiredTelegramsForStep();
		}

		@Override
		public List<GeniTelegram> RequiredTelegramsForStep() {
			Log.d(LOG, stepName + ": Calling " + this.getMethodName());
			byte[] dataField = { (byte) 0x01, (byte) 0x09 };

			GeniBuilder geniBuilder = new GeniBuilder((byte) 0x27, src,
					dstHandle);
			geniBuilder.addAPDU(6, 2, dataField);

			GeniTelegram geniTelegram = geniBuilder.close().asTelegram();

			List<GeniTelegram> geniTelegramList = new ArrayList<GeniTelegram>();
			geniTelegramList.add(geniTelegram);
			return geniTelegramList;
		}

		@Override
		public GeniTelegram geniReply(GeniTelegram geniTelegramRequest,
				GeniTelegram geniTelegramReply, LdmValues values,
				boolean pSuccess) {
			super.geniReply(geniTelegramRequest, geniTelegramReply, values,
					pSuccess);
			Log.d(LOG, stepName + ": Calling " + this.getMethodName() + " "
					+ pSuccess + " " + "\n Request " + " "
					+ geniTelegramRequest.toString() + " \n Reply " + " "
					+ geniTelegramReply.toString() + " \n ");
			// This is the last step in the controller's list, so executeNextStep here only marks
			// it completed.
			executeNextStep();

			return null;
		}

		@Override
		public void executeStep() {
			super.executeStep();
			actualExecute();
		}

		public void actualExecute() {

			Log.d(LOG, stepName + ": Calling " + this.getMethodName());
			try {

				sendDirectTelegrams(geniTelegrams, this, 1500);

			} catch (Exception e) {
				Log.d(LOG, e.toString());
			} finally {

			}

		}

	}

	/**
	 * Sends the test mode control command 0x01 0x28 to keep the front end in
	 * test mode.
	 *
	 */
	private class GscKeepTestModeAliveStep extends GscWriteTelegramStep {

		public GscKeepTestModeAliveStep(String stepName) {
			super(stepName);
			geniTelegrams = RequiredTelegramsForStep();
		}

		@Override
		public List<GeniTelegram> RequiredTelegramsForStep() {
			Log.d(LOG, stepName + ": Calling " + this.getMethodName());
			byte[] dataField = { (byte) 0x01, (byte) 0x28 };

			GeniBuilder geniBuilder = new GeniBuilder((byte) 0x27, src,
					dstHandle);
			// Same class 6, operation 2 APDU form as the final step, but with data 0x01 0x28.
			geniBuilder.addAPDU(6, 2, dataField);

			GeniTelegram geniTelegram = geniBuilder.close().asTelegram();

			List<GeniTelegram> geniTelegramList = new ArrayList<GeniTelegram>();
			geniTelegramList.add(geniTelegram);
			return geniTelegramList;
		}

		@Override
		public GeniTelegram geniReply(GeniTelegram geniTelegramRequest,
				GeniTelegram geniTelegramReply, LdmValues values,
				boolean pSuccess) {
			super.geniReply(geniTelegramRequest, geniTelegramReply, values,
					pSuccess);
			Log.d(LOG, stepName + ": Calling " + this.getMethodName() + " "
					+ pSuccess + " " + "\n Request " + " "
					+ geniTelegramRequest.toString() + " \n Reply " + " "
					+ geniTelegramReply.toString() + " \n ");
			List<GeniAPDU> requestAPduList = geniTelegramRequest
					.parseAsApduList();
			List<GeniAPDU> replyAPduList = geniTelegramReply.parseAsApduList();

			// Pairing by position needs equal counts. A mismatch throws out of the reply callback
			// instead of advancing.
			if (requestAPduList.size() != replyAPduList.size()) {
				throw new IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?");
			}

			Iterator<GeniAPDU> iterator = replyAPduList.iterator();

			for (GeniAPDU requestAPdu : requestAPduList) {
				GeniAPDU replyAPdu = iterator.next();

				int ack = replyAPdu.getAcknowledgeCode();

				int operationspecifier = requestAPdu
						.getOperationSpecifier();
				int dataClass = requestAPdu.getDataClass();

				// The chain advances once for each APDU acknowledged with 0. With the single APDU
				// built here, that means at most once, and every nonzero code only logs.
				if (ack == 0) {
					// No error.
					executeNextStep();
				} else if (ack == 1) {
					Log.e(LOG, "Reply had a ACK of 1: Data Class unknown, reply APDU data field will be empty. req:"
							+ geniTelegramRequest.toString() + ". Reply: "
							+ geniTelegramReply.toString());
				} else if (ack == 2) {
					byte fieldByte = replyAPdu.getDataByte(0);
					// The byte is masked to print it unsigned, so a byte of -1 is logged as 255.
					Log.e(LOG, "Reply had a ACK of 2: First unknown field " + (fieldByte & 0xFF)
							+ ". req:" + geniTelegramRequest.toString()
							+ ". Reply: " + geniTelegramReply.toString());
				} else if (ack == 3) {
					Log.e(LOG, "Reply had a ACK of 3: Operation illegal or Data Class write buffer is full, APDU data field will be empty. req:"
							+ geniTelegramRequest.toString() + ". Reply: "
							+ geniTelegramReply.toString());
				} else {
					Log.e(LOG, "Reply had a nonzero ACK. Skipping apdu. req:"
									+ geniTelegramRequest.toString()
									+ ". Reply: "
									+ geniTelegramReply.toString());
				}
			}

			return null;
		}

		@Override
		public void executeStep() {
			super.executeStep();
			actualExecute();
		}

		public void actualExecute() {

			Log.d(LOG, stepName + ": Calling " + this.getMethodName());
			try {
				// An exception from sending is logged by the inner catch. The outer try with an
				// empty finally adds nothing.
				try {
					sendDirectTelegrams(geniTelegrams, this, 1500);
				} catch (Exception e) {
					Log.d(LOG, e.toString());
				}
			} finally {
			}

		}

	}
	
	/**
	 * Shifts right by index and keeps the lowest bit, so the result is always 0 or 1. For example,
	 * getBit(0x85, 7) gives (0x85 >> 7) & 1 = 1.
	 */
	public int getBit(int source, int index) {
		return (source >> index) & 1;
	}

}
