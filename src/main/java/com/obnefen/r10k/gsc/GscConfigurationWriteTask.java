/*
 * Writes a parsed GSC configuration to a connected device over GENI telegrams as an Android
 * background task, and reports progress to an optional transfer widget. doInBackground picks an
 * ordered list of step objects based on demo mode, the GSC download product name and the stop
 * checkbox, links each step to the next and starts the first one. It then polls every 3 s until a
 * step reports termination or all steps are completed. Each step sends its prebuilt telegrams and
 * advances to the next step from its reply handler, possibly after retries. Any unrecoverable
 * reply or timeout shows an error dialog on the UI thread and sets the shared cancelled flag,
 * which stops every polling loop.
 */
package com.obnefen.r10k.gsc;

import android.content.Context;
import android.os.AsyncTask;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gsc.parser.GscClassEndType;
import com.obnefen.r10k.gsc.parser.GscDeviceState;
import com.obnefen.r10k.gsc.parser.GscFileClassEndInfo;
import com.obnefen.r10k.gsc.parser.GscFileStructureFactory;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.gsc.GscTransferProgressWidget;
import com.obnefen.r10k.gui.product_data.ProductionSetupDetailsWrapper;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandlerImpl;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Progress values are whole percentages from 0 to 100, and the Boolean result returned by
 * doInBackground is always true, even when the write failed.
 */
public class GscConfigurationWriteTask extends AsyncTask<Void, Integer, Boolean> {

	/**
	 * Compile-time switch for debugLog; while it is true every debugLog call reaches Log.d.
	 */
	private static final boolean LOG_REQUIRED = true;

	private static final String LOG = "GscConfigurationWriteTask";

	private final Context context;

	private final GuiContext gc;
	private final GscDeviceState gscDeviceState;

	private final byte dstHandle;

	private final GscTransferProgressWidget gscTransferProgressWidget;

	/**
	 * Shared stop flag, read by every wait loop and step. It is set by cancelTask or by the first
	 * error dialog, and it is never cleared again.
	 */
	private boolean cancelled = false;

	/**
	 * Source address given to every GeniBuilder in this task; it is fixed at 1 by the constructor.
	 */
	private final byte src;

	/**
	 * Ordered top-level step chain built in doInBackground. It stays null until then, so the
	 * counting and status helpers treat a null list as "no steps".
	 */
	private List<GscWriteTelegramStep> gscWriteTelegramSteps = null;

	/**
	 * Timeout retry counter shared by every front-end and back-end data-segment handler across all
	 * internal steps. It is reset only by an acknowledged front-end reply, so back-end timeouts
	 * add up across telegrams.
	 */
	private int cntNoOfTimeOutTry = 0;
	private static final int TOTAL_NO_OF_TIME_OUT_TRY = 2;
	/**
	 * Back-end routing retry counter; it is reset to 0 each time an internal step takes a new
	 * telegram from its queue.
	 */
	private int beCntNoOfTry = 0;
	/**
	 * When true, the remote stop step and the wait-for-stop step are placed first in the front-end
	 * and default chains.
	 */
	private final boolean stopCheckBox;
	/**
	 * Passed unchanged to GscTelegramBuilder when each internal data-segment step builds or checks
	 * its telegrams.
	 */
	Map<Integer, List<Integer>> segmentRestrictedIDs;

	public GscConfigurationWriteTask(Context context, GuiContext gc, GscDeviceState gscDeviceState, byte dstHandle, GscTransferProgressWidget gscTransferProgressWidget, String gscFileName, boolean stopCheckBox, Map<Integer, List<Integer>> segmentRestrictedIDs, String filePath) {
		this.context = context;
		this.gc = gc;
		this.gscDeviceState = gscDeviceState;
		this.dstHandle = dstHandle;

		this.gscTransferProgressWidget = gscTransferProgressWidget;

		src = 1;

		this.stopCheckBox = stopCheckBox;
		this.segmentRestrictedIDs = segmentRestrictedIDs;

	}

	/**
	 * Class-ID counts passed to GscTelegramBuilder: 6 for a front-end class info and 1 for a
	 * back-end one.
	 */
	private static final int NOOFCLASSIDSFRONTEND = 6;
	private static final int NOOFCLASSIDSBACKEND = 1;

	/**
	 * Error texts shown by showRejectTelegramDialog; the acknowledge-code handlers pick them by
	 * code 1, 2, 3 or any other non-zero code.
	 */
	private static final String DATA_CLASS_UNKNOWN = "Data Class unknown";

	private static final String FIRST_UNKNOWN_FIELD = "First unknown field";

	private static final String ILLEGAL_OPERATION = "Operation illegal or Data Class write buffer is full";

	private static final String REPLY_MISMATCH = "Request and reply does not have same number of APDUs. Mismatched reply?";

	private static final String NONZERO_ACK = "Reply had a nonzero ACK";

	private static final String TERMINATED = "Terminated by ";

	public void debugLog(String strLog) {
		if (LOG_REQUIRED) {
			Log.d(LOG, strLog);
		}
	}

	/**
	 * Runs on the AsyncTask worker thread. Any exception thrown while building or starting steps
	 * is turned into an error dialog, and the method still reports 100 % and returns true.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		try {

			debugLog("WriteToPump Started");

			// Every step is constructed here, even the ones that are not added later. Each
			// constructor builds its telegram list right away, so the whole GSC content is turned
			// into telegrams before anything is sent.
			GscFrontEndTestModeRemoteStopStep gscFrontEndTestModeRemoteStopStep = new GscFrontEndTestModeRemoteStopStep("Step1");
			GscFrontEndWaitingForStopStep gscFrontEndWaitingForStopStep = new GscFrontEndWaitingForStopStep("Step2");
			PumpUnlockStep pumpUnlockStep = new PumpUnlockStep("Step2_1");
			GscFrontEndCommandTestStep gscFrontEndCommandTestStep = new GscFrontEndCommandTestStep("Step3");
			GscFrontEndWaitingForTestMode gscFrontEndWaitForTestModeStep = new GscFrontEndWaitingForTestMode("Step4");
			GscKeepTestModeAliveStep gscKeepTestModeAliveStep = new GscKeepTestModeAliveStep("Step4_0");
			// Holds one internal step per front-end class info of the GSC file. Its telegram count
			// is the sum of those internal steps' counts.
			GscDataSegmentSendingStep gscFrontEndDataSegmentSendingStep = new GscDataSegmentSendingStep("Step5", GscClassEndType.Front);
			GscWriteClass10TelegramStep gscWriteClass10TelegramStep = new GscWriteClass10TelegramStep("Step5_1");

			GscFrontEndSaveE2promStep gscFrontEndSaveE2promStep = new GscFrontEndSaveE2promStep("Step6");
			GscFrontEndCheckSaveToEPROMStep gscFrontEndCheckSaveToEPROMStep = new GscFrontEndCheckSaveToEPROMStep("Step7");
			PumpLockStep pumpLockStep = new PumpLockStep("Step7_1");

			GscBackEndTestModeStep gscBackEndTestModeStep = new GscBackEndTestModeStep("Step8_1");

			GscCheckBackEndTestModeStep gscCheckBackEndTestModeStep = new GscCheckBackEndTestModeStep("Step8_3");

			GscDataSegmentSendingStep gscDataSegmentSendingStep = new GscDataSegmentSendingStep("Step8", GscClassEndType.Back);

			GscBackEndSaveToEpromStep gscBackEndSaveToEpromStep = new GscBackEndSaveToEpromStep("Step8_5");
			GscBackEndTestModeTerminateStep gscBackEndTestModeTerminateStep = new GscBackEndTestModeTerminateStep("Step8_7");

			GscPDM_1_CTRL_TEST_Step gscPDM_1_CTRL_TEST_Step = new GscPDM_1_CTRL_TEST_Step("Step9_1");
			GscPDM_4_PDM_CHECK_RESET_Step gscPDM_4_PDM_CHECK_RESET_Step = new GscPDM_4_PDM_CHECK_RESET_Step("Step9_4");
			GscRestFEModeStep gscRestFEModeStep = new GscRestFEModeStep("Step10_0");
			GscRestRedWolfStep gscRestRedWolfStep = new GscRestRedWolfStep("Step10_0_1");

			GscWriteTelegramCompletedStep gscWriteTelegramCompletedStep = new GscWriteTelegramCompletedStep("Step11");

			gscWriteTelegramSteps = new ArrayList<GscWriteTelegramStep>();

			// Demo mode sends only the front-end data segments and then the completion step, with
			// no test-mode or save steps around them.
			if (gc.isInDemoMode()) {
				gscWriteTelegramSteps.add(gscFrontEndDataSegmentSendingStep);
				gscWriteTelegramSteps.add(gscWriteTelegramCompletedStep);
			} else {

				// This name decides which of the three chains below is used. Each comparison
				// ignores case.
				String StrGSCDownloadProductName = GscFileStructureFactory.getGSCDownloadProductName(gc);

				// First product group. It gets the full front-end sequence (test mode, data, class
				// 10, save and check), then optionally the back-end sequence and the PDM/reset
				// steps.
				if (StrGSCDownloadProductName.equalsIgnoreCase("")
						|| StrGSCDownloadProductName.equalsIgnoreCase("")
						|| StrGSCDownloadProductName.equalsIgnoreCase("")
						|| StrGSCDownloadProductName.equalsIgnoreCase("RedWolf")
						|| StrGSCDownloadProductName.equalsIgnoreCase("Magna1")) {

					// The stop steps go ahead of the test command only when the user ticked the
					// stop checkbox.
					if (this.stopCheckBox) {
						gscWriteTelegramSteps.add(gscFrontEndTestModeRemoteStopStep);
						gscWriteTelegramSteps.add(gscFrontEndWaitingForStopStep);
					}

					gscWriteTelegramSteps.add(gscFrontEndCommandTestStep);
					gscWriteTelegramSteps.add(gscFrontEndWaitForTestModeStep);
					gscWriteTelegramSteps.add(gscKeepTestModeAliveStep);
					gscWriteTelegramSteps.add(gscFrontEndDataSegmentSendingStep);
					gscWriteTelegramSteps.add(gscWriteClass10TelegramStep);

					gscWriteTelegramSteps.add(gscFrontEndSaveE2promStep);
					gscWriteTelegramSteps.add(gscFrontEndCheckSaveToEPROMStep);

					// Back-end steps are only added when the GSC file has back-end telegrams
					if ((!StrGSCDownloadProductName.equalsIgnoreCase("RedWolf") && !StrGSCDownloadProductName.equalsIgnoreCase("Magna1")) ||
							isRedwolf_H_Product()) {
						if (gscDataSegmentSendingStep.isBackendPresent()) {
							Log.d(LOG, "<< step 8" +
							" hasBackend:" + gscDataSegmentSendingStep.isBackendPresent() +
							" >>");
							gscWriteTelegramSteps.add(gscBackEndTestModeStep);
							gscWriteTelegramSteps.add(gscCheckBackEndTestModeStep);
							gscWriteTelegramSteps.add(gscDataSegmentSendingStep);
							gscWriteTelegramSteps.add(gscBackEndSaveToEpromStep);
							gscWriteTelegramSteps.add(gscBackEndTestModeTerminateStep);
						}

						gscWriteTelegramSteps.add(gscPDM_1_CTRL_TEST_Step);
						gscWriteTelegramSteps.add(gscPDM_4_PDM_CHECK_RESET_Step);
						gscWriteTelegramSteps.add(gscRestFEModeStep);
					} else {
						// The last two names of the first group take this reset step instead,
						// unless isRedwolf_H_Product() returns true.
						gscWriteTelegramSteps.add(gscRestRedWolfStep);
					}

					// The completion step must stay last. Its executeNextStep marks it completed,
					// which lets isCompeltedAllSteps return true.
					gscWriteTelegramSteps.add(gscWriteTelegramCompletedStep);

				} else if (StrGSCDownloadProductName.equalsIgnoreCase("LCLCD Walmount")
						|| StrGSCDownloadProductName.equalsIgnoreCase("")
						|| StrGSCDownloadProductName.equalsIgnoreCase("SP Controller")) {
					// Second product group. The data and class-10 writes are bracketed by the
					// unlock and lock steps, and this chain has no completion step.
					gscWriteTelegramSteps.add(pumpUnlockStep);
					gscWriteTelegramSteps.add(gscFrontEndDataSegmentSendingStep);
					gscWriteTelegramSteps.add(gscWriteClass10TelegramStep);
					gscWriteTelegramSteps.add(pumpLockStep);
					// Only this product also runs the back-end sequence. It is added without
					// checking isBackendPresent.
					if (StrGSCDownloadProductName.equalsIgnoreCase("LCLCD Walmount")) {
						gscWriteTelegramSteps.add(gscBackEndTestModeStep);
						gscWriteTelegramSteps.add(gscCheckBackEndTestModeStep);
						gscWriteTelegramSteps.add(gscDataSegmentSendingStep);
						gscWriteTelegramSteps.add(gscBackEndSaveToEpromStep);
						gscWriteTelegramSteps.add(gscBackEndTestModeTerminateStep);
					}

					// The reset step is skipped when the write was started from production setup.
					if (ProductionSetupDetailsWrapper.isFromProductionsetup() == false) {
						gscWriteTelegramSteps.add(gscRestRedWolfStep);
					}
				} else {
					// Any other product name gets this chain. It has no front-end test command,
					// and it runs the back-end data, save and terminate steps without checking
					// isBackendPresent.
					if (this.stopCheckBox) {
						gscWriteTelegramSteps.add(gscFrontEndTestModeRemoteStopStep);
						gscWriteTelegramSteps.add(gscFrontEndWaitingForStopStep);
					}

					gscWriteTelegramSteps.add(gscKeepTestModeAliveStep);
					gscWriteTelegramSteps.add(gscFrontEndDataSegmentSendingStep);
					gscWriteTelegramSteps.add(gscWriteClass10TelegramStep);
					gscWriteTelegramSteps.add(gscDataSegmentSendingStep);
					gscWriteTelegramSteps.add(gscBackEndSaveToEpromStep);
					gscWriteTelegramSteps.add(gscBackEndTestModeTerminateStep);
					gscWriteTelegramSteps.add(gscRestRedWolfStep);
					gscWriteTelegramSteps.add(gscWriteTelegramCompletedStep);
				}
			}

			// Counts the telegrams of the chosen steps only; this total becomes the 100 % mark for
			// updateProgressValue.
			int totalNoOfTelegram = getNoOfTelegramForAllSteps();

			if (gscTransferProgressWidget != null) {
				gscTransferProgressWidget.setTotalTelegram(totalNoOfTelegram);
				gscTransferProgressWidget.setTotalTelegramSend(0);
			}

			// Counts one telegram at once, so the bar moves before the first reply arrives.
			updateProgressValue(1);
			// Starts only the first step; every later step is started from its predecessor's reply
			// or execute path. Some steps block this thread while they send.
			executeSteps();

			// Polling loop that ends when a step is terminated, all steps are completed or
			// cancelled is set. With 3 s sleeps, the task can finish up to 3 s after the last
			// step.
			while (!cancelled) {
				String strTerminated = getTerminatedStepName();
				if (isAnyStepTerminated() || isCompeltedAllSteps()) {
					debugLog(TERMINATED + strTerminated);
					break;
				} else {
					sleepThread(3000);
				}
			}

			debugLog("All Writing Process is Completed");

		} catch (Exception e) {
			// Exceptions from step construction or from the synchronous part of step execution end
			// up here and are shown in the same error dialog as rejected telegrams.
			debugLog(e.toString());
			showRejectTelegramDialog(null, null, e.toString());
		} finally {
			debugLog("Writing Telegram From Pump Completed");
		}

		// Runs after success, error or cancel. updateProgressValue ignores it when cancelled is
		// set or in production setup.
		updateProgressValue(100);

		return true;

	}

	/**
	 * Blocks the calling thread for waitTime ms. An interruption, such as the one from
	 * cancel(true), is logged and the thread's interrupt flag is set again.
	 */
	private void sleepThread(int waitTime) {
		try {
			Thread.sleep(waitTime);
		} catch (Exception ie) {
			debugLog(TERMINATED + ie.getMessage());
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Sums getGeniTelegramsCount over the chain. Sending removes telegrams from some steps' lists,
	 * so the result falls as the transfer proceeds; it is only meaningful before executeSteps.
	 */
	public int getNoOfTelegramForAllSteps() {
		int total = 0;
		if (gscWriteTelegramSteps != null) {
			for (int i = 0; i < gscWriteTelegramSteps.size(); i++) {
				total = total + gscWriteTelegramSteps.get(i).getGeniTelegramsCount();
			}
		}
		return total;
	}

	/**
	 * publishProgress hands the value to onProgressUpdate on the UI thread.
	 */
	public void updateProgress(int percentDone) {
		publishProgress(percentDone);
	}

	/**
	 * Runs on the UI thread. It only updates the bar image, and it is skipped when there is no
	 * widget or in production setup.
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		if (gscTransferProgressWidget != null && ProductionSetupDetailsWrapper.isFromProductionsetup() == false) {
			gscTransferProgressWidget.updateProgressBarImage(progress[0]);
		}
	}

	/**
	 * AsyncTask calls this only when the task was not cancelled through cancel(); an error dialog
	 * leaves the task uncancelled but sets the flag checked below.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Clears the static transfer-enable flag on every normal finish, whether the write
		// succeeded or not.
		GscTransferProgressWidget.setGSCTransferEnable(false);
		// After an error dialog, neither branch runs, so the device is not left and production
		// setup gets no completion call.
		if (!cancelled) {
			/** Do not leave pump mode for production setup **/
			if (gscTransferProgressWidget != null && ProductionSetupDetailsWrapper.isFromProductionsetup() == false) {
				gc.leavePump();
			} else {
				// Reached when there is no widget or when the write came from production setup.
				// Production setup is told the write completed instead of leaving the pump.
				new ProductionSetupDetailsWrapper(gc, "writetask", 1).onWriteComplete(true);
			}

		}
	}

	/**
	 * Links each step to its successor, so the last step has no next step, then starts step 0 on
	 * the calling thread. An empty list starts nothing.
	 */
	public void executeSteps() {
		if (gscWriteTelegramSteps != null) {
			for (int index = 0; index < gscWriteTelegramSteps.size() - 1; index++) {
				gscWriteTelegramSteps.get(index).setNextStep(gscWriteTelegramSteps.get(index + 1));
			}

			if (gscWriteTelegramSteps.isEmpty() == false) {
				// This call can block for the whole duration of steps that wait for their own
				// sends, such as the class-10 and data-segment steps.
				gscWriteTelegramSteps.get(0).executeStep();
			}
		}
	}

	/**
	 * Returns true for a null or empty list. Otherwise every step must have passed through
	 * setCompleted(true), which happens in executeNextStep.
	 */
	public boolean isCompeltedAllSteps() {
		if (gscWriteTelegramSteps != null) {
			for (int i = 0; i < gscWriteTelegramSteps.size(); i++) {
				if (gscWriteTelegramSteps.get(i).getCompleted() == false) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Stops at the first step whose terminated flag is set; a null list counts as none terminated.
	 */
	public boolean isAnyStepTerminated() {
		if (gscWriteTelegramSteps != null) {
			for (int i = 0; i < gscWriteTelegramSteps.size(); i++) {
				if (gscWriteTelegramSteps.get(i).getTerminated() == true) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uses the same scan order as isAnyStepTerminated and returns that step's name, or null when
	 * none is terminated.
	 */
	public String getTerminatedStepName() {
		if (gscWriteTelegramSteps != null) {
			for (int i = 0; i < gscWriteTelegramSteps.size(); i++) {
				if (gscWriteTelegramSteps.get(i).getTerminated() == true) {
					return gscWriteTelegramSteps.get(i).stepName;
				}
			}
		}
		return null;
	}

	/**
	 * Base of every step. It sends its telegram list with itself as the reply handler, advances on
	 * an accepted reply and retries on timeouts or negative acknowledges. Subclasses change what
	 * telegrams are built, how a reply is verified, or replace executeStep entirely.
	 */
	private abstract class GscWriteTelegramStep implements LdmRequestSetStatusHandler {
		/**
		 * Set by executeNextStep just before the successor starts, so a step counts as completed
		 * once it has handed over.
		 */
		protected boolean completed = false;
		/**
		 * Read by the polling loops to stop the chain early; nothing in this class sets it except
		 * setTerminated.
		 */
		protected boolean terminated = false;

		/**
		 * Filled by each subclass constructor from requiredTelegramsForStep; the base class leaves
		 * it null, which getGeniTelegramsCount treats as 0.
		 */
		protected List<GeniTelegram> geniTelegrams;
		protected GscWriteTelegramStep gscWriteTelegramNextStep;

		protected String stepName;

		/**
		 * One retry budget per step, shared by timeouts, negative acknowledges, routing status 4
		 * and verifyFailed. It is never reset, so for example two timeouts leave verifyFailed 13
		 * of its 15 retries.
		 */
		private int cNoOfTimeOut = 0;
		private static final int C_TOTAL_NO_OF_TIME_OUT_TRY = 2;

		public GscWriteTelegramStep(String stepName) {
			this.stepName = stepName;
		}

		/**
		 * Reports how many telegrams remain in the list. Steps that remove telegrams while sending
		 * report fewer afterwards.
		 */
		public int getGeniTelegramsCount() {
			if (geniTelegrams != null) {
				return geniTelegrams.size();
			}
			return 0;
		}

		/**
		 * Logs nextStep.stepName, so nextStep must not be null; executeSteps never passes null.
		 */
		public void setNextStep(GscWriteTelegramStep nextStep) {
			debugLog(stepName + ": Assigning Next Step is " + nextStep.stepName);
			this.gscWriteTelegramNextStep = nextStep;
		}

		/**
		 * Marks this step completed before starting the successor on the same thread. The last
		 * step simply stops here.
		 */
		public void executeNextStep() {
			setCompleted(true);
			if (gscWriteTelegramNextStep != null) {
				debugLog(gscWriteTelegramNextStep.stepName + ": Calling");
				gscWriteTelegramNextStep.executeStep();
			}
		}

		public void setCompleted(boolean status) {
			completed = status;
			debugLog(stepName + ": Calling " + getMethodName());
		}

		public boolean getCompleted() {
			return completed;
		}

		public void setTerminated(boolean terminate) {
			terminated = terminate;
		}

		public boolean getTerminated() {
			return terminated;
		}

		public abstract List<GeniTelegram> requiredTelegramsForStep();

		/**
		 * Takes the method name at index 3 of the current thread's stack, which names a caller a
		 * few frames up. The result depends on how many runtime frames sit on top. It returns an
		 * empty string when the stack has 4 or fewer frames.
		 */
		public String getMethodName() {
			final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
			String methodname = "";
			if (ste.length > 4) {
				methodname = ste[3].getMethodName();
			}
			return methodname;
		}

		/**
		 * Sends the whole list in one call with a 1000 ms wait, then adds the list size to
		 * progress. A retry repeats both, and progress is clamped at the total.
		 */
		public void executeStep() {

			debugLog(stepName + ": Calling " + getMethodName());
			sendDirectTelegrams(geniTelegrams, this, 1000);
			updateProgressValue(getGeniTelegramsCount());
		}

		/**
		 * These status callbacks only log; the default step reacts only through telegramTimedOut
		 * and geniReply.
		 */
		@Override
		public void requestCompleted() {
			Log.d(LOG, stepName + ": Calling " + getMethodName());
		}

		@Override
		public void requestTimedOut() {
			Log.d(LOG, stepName + ": Calling " + getMethodName());
		}

		@Override
		public void telegramRejected(final GeniTelegram request, final GeniTelegram reply) {
			Log.d(LOG, stepName + ": Calling " + getMethodName());
		}

		/**
		 * The first two timeouts resend the whole step through executeStep; the third shows the
		 * timeout dialog, which sets cancelled.
		 */
		@Override
		public boolean telegramTimedOut(final GeniTelegram request) {
			if (cNoOfTimeOut < C_TOTAL_NO_OF_TIME_OUT_TRY) {
				cNoOfTimeOut++;
				executeStep();
			} else {
				showRejectTelegramDialog(request, null, context.getString(R.string.gsc_tle_timeout));
			}
			return false;
		}

		/**
		 * Pairs each request APDU with the reply APDU at the same position and decides, per pair,
		 * whether to advance, resend or fail. Because one reply can hold several APDUs, verifyStep
		 * and the retry paths may run more than once per reply.
		 */
		@Override
		public GeniTelegram geniReply(final GeniTelegram request, final GeniTelegram reply, LdmValues measures, boolean retrycommand) {

			List<GeniAPDU> reqAPDUs = request.parseAsApduList();
			List<GeniAPDU> repAPDUs = reply.parseAsApduList();
			// A reply with a different APDU count is rejected by throwing, and no dialog is shown
			// from here.
			if (reqAPDUs.size() != repAPDUs.size()) {
				throw new IllegalStateException(REPLY_MISMATCH);
			}

			Iterator<GeniAPDU> reader = repAPDUs.iterator();
			// The routing status is always taken from the first reply APDU, even while later APDUs
			// of the same reply are being handled.
			final GeniAPDU repAPDU0 = reply.parseAsApduList().get(0);

			for (GeniAPDU reqAPDU : reqAPDUs) {

				// Get reply.
				GeniAPDU repAPDU = reader.next();
				int ack = repAPDU.getAcknowledgeCode();

				// Acknowledge 0 means the request was accepted. Only then is the data class of the
				// request checked.
				if (ack == 0) {

					int dataClass = reqAPDU.getDataClass();

					// Routing data class
					if (dataClass == 9) {
						// getDataByte returns a signed byte, so values 128 to 255 compare as
						// negative numbers here.
						byte routingStatus = repAPDU0.getDataByte(0);

						// Statuses 1 and 2 send an empty routing telegram with this step as
						// handler, so its reply comes back to this method. This repeats until
						// another status arrives.
						if (routingStatus == 1 || routingStatus == 2) {
							sendEmptyRouteTelegram();
						} else if (routingStatus == 4) {
							// Status 4 counts as success only for the step named Step8_5, the
							// back-end save step. Renaming that step would change this behaviour.
							if (stepName.equalsIgnoreCase("Step8_5")) {
								verifyStep(repAPDU);
							} else {
								// For every other step, status 4 resends the whole step up to
								// twice, then fails with the routing message.
								if (cNoOfTimeOut < C_TOTAL_NO_OF_TIME_OUT_TRY) {
									cNoOfTimeOut++;
									executeStep();
								} else {
									showRejectTelegramDialog(request, reply, "Routing Telegram Failed");
								}
							}
						} else {
							// Any other routing status is accepted and the step is verified with
							// this APDU.
							debugLog(stepName + ": Routing Status " + routingStatus);
							verifyStep(repAPDU);
						}
					} else {
						verifyStep(repAPDU);
					}
				} else {

					// The two reset steps, named Step10_0 and Step10_0_1 in doInBackground,
					// advance on any acknowledge code. All other steps retry twice and then fail.
					if (!stepName.equalsIgnoreCase("Step10_0") && !stepName.equalsIgnoreCase("Step10_0_1")) {

						if (cNoOfTimeOut < C_TOTAL_NO_OF_TIME_OUT_TRY) {
							cNoOfTimeOut++;
							executeStep();
						} else {

							// The message depends on the acknowledge code: 1 unknown data class, 2
							// first unknown field, 3 illegal operation or full buffer, anything
							// else a generic non-zero ACK.
							if (ack == 1) {
								showRejectTelegramDialog(request, reply, DATA_CLASS_UNKNOWN);
							} else if (ack == 2) {
								// Masking with 0xFF reports the field index unsigned, so a byte of
								// -3 is shown as 253.
								int idx = (repAPDU.getDataByte(0) & 0xFF);
								showRejectTelegramDialog(request, reply, FIRST_UNKNOWN_FIELD + ":" + idx);
							} else if (ack == 3) {
								showRejectTelegramDialog(request, reply, ILLEGAL_OPERATION);
							} else {
								showRejectTelegramDialog(request, reply, NONZERO_ACK);
							}
						}
					} else {
						// Nothing is checked for the reset steps; they continue to the next step
						// whatever the reply says.
						verifyStep(repAPDU);
					}
				}
			}
			// Returns null for every reply.
			return null;
		}

		/**
		 * Builds a one-APDU class-9 telegram with no data and sends it with this step as handler.
		 * Its reply is handled by geniReply like any other, and it does not change progress.
		 */
		public void sendEmptyRouteTelegram() {
			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			byte[] Data = new byte[] {};
			builder.addAPDU(9, 0, Data, 0, 0);
			GeniTelegram telegram = builder.close().asTelegram();
			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			geniTelegrams.add(telegram);

			sendDirectTelegrams(geniTelegrams, this, 1000);
		}

		/**
		 * By default any accepted reply moves the chain on; subclasses override this to test reply
		 * data bytes or to continue on a new thread.
		 */
		public void verifyStep(GeniAPDU repAPDU) {
			executeNextStep();
		}

		/**
		 * Resends the whole step until the shared counter reaches 15, then shows the verification
		 * dialog, which also sets cancelled. Each resend also adds progress again.
		 */
		public void verifyFailed() {
			if (cNoOfTimeOut < 15) {
				cNoOfTimeOut++;
				executeStep();
			} else {
				showRejectTelegramDialog(null, null, "Verification Failed");
			}
		}
	}

	/**
	 * All sends in this task go through here. The handler receives the replies and timeouts, and
	 * geniMilliSecondsToWait is passed on unchanged.
	 */
	public void sendDirectTelegrams(List<GeniTelegram> geniTelegrams, LdmRequestSetStatusHandler ldmRequestSetStatusHandler, int geniMilliSecondsToWait) {
		gc.sendDirectTelegrams(geniTelegrams, ldmRequestSetStatusHandler, geniMilliSecondsToWait);
	}

	/**
	 * Adds count to the widget's sent total, caps it at the total and publishes the percentage. It
	 * does nothing without a widget, in production setup or after cancellation.
	 */
	public void updateProgressValue(int count) {
		if (gscTransferProgressWidget != null && ProductionSetupDetailsWrapper.isFromProductionsetup() == false) {
			if (!cancelled) {
				int totalProgressCount = gscTransferProgressWidget.getTotalTelegramSend() + count;
				// The cap keeps retries and resent steps from pushing the bar past 100 %.
				if (totalProgressCount > gscTransferProgressWidget.getTotalTelegram()) {
					totalProgressCount = gscTransferProgressWidget.getTotalTelegram();
				}
				// For example, a total of 40 with 10 sent and count 1 gives 11 × 100 / 40 = 27.5,
				// shown as 27. With a total of 0 the count is capped to 0, and 0/0 is NaN, which
				// casts to 0.
				double percentage = ((double)totalProgressCount * 100) / ((double)gscTransferProgressWidget.getTotalTelegram());
				int progress = (int)percentage;
				updateProgress(progress);
				gscTransferProgressWidget.setTotalTelegramSend(totalProgressCount);
			}
		}
	}

	/**
	 * Sends the class-10 telegrams one at a time, starting the next one only after the previous
	 * reply, and blocks the calling thread until the queue is empty.
	 */
	private class GscWriteClass10TelegramStep extends GscWriteTelegramStep {

		public GscWriteClass10TelegramStep(String stepName) {
			super(stepName);
			// The telegrams are built once, here. Sending removes them, so this step can only run
			// through its list once.
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {
			return GscTelegramBuilder.getGscWriteClass10Telegrams(gscDeviceState, dstHandle);
		}

		/**
		 * Set only by sendNextTelegram when the queue is empty or the task is cancelled; the wait
		 * loop below watches it.
		 */
		private boolean isCompletedAllTelegram = false;

		public void executeStep() {
			actualExecute();
		}

		/**
		 * Sends the first telegram, then sleeps in 3 s steps until the reply chain has emptied the
		 * queue. Only then does it move on, and it stops without moving on when cancelled.
		 */
		public void actualExecute() {
			isCompletedAllTelegram = false;
			sendNextTelegram();

			// The flag turns true only after the reply to the last telegram calls sendNextTelegram
			// on an empty queue, so the wait ends within 3 s of that reply.
			while (!cancelled && !getTerminated() && isCompletedAllTelegram == false) {
				sleepThread(3000);
			}
			// After cancellation the chain stops here, and no later step is started.
			if (!cancelled) {
				executeNextStep();
			}
		}

		/**
		 * Takes the head of the queue and sends it alone with a fresh handler, so each telegram
		 * starts with its own timeout budget. Exceptions are only logged, which leaves the wait
		 * loop waiting.
		 */
		private void sendNextTelegram() {
			try {
				if (geniTelegrams.isEmpty() || cancelled) {
					isCompletedAllTelegram = true;
					return;
				}

				debugLog(stepName + ": GeniTelegrams Size   " + geniTelegrams.size());

				// remove(0) acts on the step's field; the local list declared on the next line
				// hides that field for the rest of this method.
				GeniTelegram telegram = geniTelegrams.remove(0);
				List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
				geniTelegrams.add(telegram);
				// Replies to this telegram go to the new handler, not to the step's own geniReply,
				// so the base class retry and verify logic does not apply here.
				sendDirectTelegrams(geniTelegrams, new GscWriteClass10LdmRequestSetStatusHandler(), 1000);

				// Progress counts each telegram when it is sent, not when its reply is accepted.
				updateProgressValue(1);

			} catch (Exception ex) {
				// After an exception no further telegram is sent, so completion then depends on
				// cancellation.
				Log.d(LOG, stepName + ": Calling " + getMethodName() + " Exception -> " + ex.getMessage());
			}

		}

		/**
		 * Per-telegram reply handler. Re-sending the same request keeps this instance, so its
		 * timeout counter carries over across those resends.
		 */
		private class GscWriteClass10LdmRequestSetStatusHandler extends LdmRequestSetStatusHandlerImpl {
			private static final int C_TOTAL_NO_OF_TIMEOUT_TRY = 2;
			/**
			 * This counter is local to this handler, so it is separate from the step's own counter
			 * and from the shared data-segment counters.
			 */
			private int cNoOfTimeOut = 0;

			@Override
			public void requestTimedOut() {
				debugLog(stepName + ": Calling requestTimedOut ");
			}

			/**
			 * Resends only the timed-out request, up to twice per handler, and then shows the
			 * timeout dialog.
			 */
			@Override
			public boolean telegramTimedOut(final GeniTelegram request) {
				debugLog(stepName + ": Calling telegramTimedOut" + request.toString());
				if (cNoOfTimeOut < C_TOTAL_NO_OF_TIMEOUT_TRY) {
					cNoOfTimeOut++;
					sendDirectTelegrams(Collections.singletonList(request), this, 1000);
				} else {
					showRejectTelegramDialog(request, null, context.getString(R.string.gsc_tle_timeout));
				}
				return false;
			}

			/**
			 * Walks the request APDUs by index and reads the reply APDU at the same index; there
			 * is no count check first, so a shorter reply throws on get.
			 */
			@Override
			public GeniTelegram geniReply(final GeniTelegram request, final GeniTelegram reply, LdmValues measures, boolean retrycommand) {
				Log.d("", stepName + " Request : " + request.toString() + " Replay : " + reply.toString());

				List<GeniAPDU> reqAPDUs = request.parseAsApduList();
				List<GeniAPDU> repAPDUs = reply.parseAsApduList();

				// Each accepted APDU decides what to send next, so a multi-APDU request could
				// trigger several sends from one reply.
				for (int index = 0; index < reqAPDUs.size(); index++) {
					GeniAPDU repAPDU = repAPDUs.get(index);
					int ack = repAPDU.getAcknowledgeCode();
					if (ack == 0) {

						byte dataByte = repAPDU.getDataByte(0);
						// Data bytes 1 and 2 resend the same request with this handler, so the
						// same telegram is sent again until a different byte comes back.
						if (dataByte == 1 || dataByte == 2) {
							sendDirectTelegrams(Collections.singletonList(request), this, 1000);
						} else if (dataByte == 4) {
							// Data byte 4 ends the transfer with the class 10 failure dialog.
							showRejectTelegramDialog(request, reply, "Sending Class 10 Failed");
						} else {
							// Any other accepted data byte moves on; once the queue is empty, this
							// call sets the completion flag that releases actualExecute.
							sendNextTelegram();// Send Next Data Chunk
						}

					} else if (ack == 1) {
						showRejectTelegramDialog(request, reply, DATA_CLASS_UNKNOWN);
					} else if (ack == 2) {
						int idx = (repAPDU.getDataByte(0) & 0xFF);
						showRejectTelegramDialog(request, reply, FIRST_UNKNOWN_FIELD + ":" + idx);
					} else if (ack == 3) {
						showRejectTelegramDialog(request, reply, ILLEGAL_OPERATION);
					} else {
						showRejectTelegramDialog(request, reply, NONZERO_ACK);
					}
				}

				return null;
			}
		}
	}

	/**
	 * Groups the GSC class infos of one end type into internal steps. They run one after another
	 * inside this step, and the outer chain continues only after all of them have finished.
	 */
	private class GscDataSegmentSendingStep extends GscWriteTelegramStep {
		private final List<GscDataSegmentSendingInternalStep> gscWriteTelegramInternalSteps;
		/**
		 * Becomes true as soon as any internal step reports back-end telegrams, and it then stays
		 * true.
		 */
		private boolean isBackendPresent = false;

		private final GscClassEndType gscClassEndType;

		/**
		 * Each internal step builds its telegrams in its own constructor, so all segment telegrams
		 * of this end type exist once this constructor returns.
		 */
		public GscDataSegmentSendingStep(String stepName, GscClassEndType gscClassEndType) {
			super(stepName);
			this.gscClassEndType = gscClassEndType;
			gscWriteTelegramInternalSteps = new ArrayList<GscDataSegmentSendingInternalStep>();

			int count = 1;

			for (GscFileClassEndInfo gscFileClassEndInfo : gscDeviceState.getGscFileClassEndInfos()) {

				// Only class infos of this end type
				if (gscFileClassEndInfo.getClassEndType() == gscClassEndType) {
					// Internal step names are numbered from 1 in file order and include the class
					// ID and end type, for example "Step8: InternalStep1: (id:Back)".
					String internalStepName = stepName + ": InternalStep" + count + ": (" + gscFileClassEndInfo.getClassId() + ":" + gscFileClassEndInfo.getClassEndType().toString() + ")";

					Log.d(LOG, internalStepName);
					GscDataSegmentSendingInternalStep gscWriteTelegramInternalStep = new GscDataSegmentSendingInternalStep(internalStepName, gscFileClassEndInfo);
					// Remember whether any internal step has back-end telegrams
					if (isBackendPresent() == false) setBackendPresent(gscWriteTelegramInternalStep.hasBackEndTelegrams());
					// Order is kept as in getGscFileClassEndInfos, which is the order in which the
					// segments are sent.
					gscWriteTelegramInternalSteps.add(gscWriteTelegramInternalStep);
					count++;
				}
			}
		}

		private void setBackendPresent(boolean isPresent) {
			isBackendPresent = isPresent;
		}

		public boolean isBackendPresent() {
			return isBackendPresent;
		}

		/**
		 * Progress counts the internal steps' telegrams; this step has no list of its own.
		 */
		public int getGeniTelegramsCount() {
			return getNoOfTelegramForAllInternalSteps();
		}

		/**
		 * Returns an empty list because this step sends only through its internal steps.
		 */
		public List<GeniTelegram> requiredTelegramsForStep() {
			return Collections.emptyList();
		}

		/**
		 * This step is never passed as a handler by the shown code; its callbacks only log or
		 * ignore input.
		 */
		@Override
		public void requestCompleted() {
			Log.d(LOG, "requestCompleted");
		}

		@Override
		public void requestTimedOut() {
			if (gscClassEndType == GscClassEndType.Back) {
				Log.d(LOG, "requestTimedOut");
			} else {
				Log.d(LOG, "requestTimedOut else");
			}
		}

		@Override
		public boolean telegramTimedOut(final GeniTelegram request) {
			return false;
		}

		/**
		 * The reply byte is read and discarded, and null is returned.
		 */
		@Override
		public GeniTelegram geniReply(final GeniTelegram request, final GeniTelegram reply, LdmValues measures, boolean retrycommand) {

			reply.getByteAt(2);

			return null;
		}

		@Override
		public void executeStep() {
			actualExecute();
		}

		/**
		 * Runs every internal step, which all block on this thread, then waits until they are
		 * done, terminated or cancelled. The successor is then started on a new thread, so this
		 * thread returns.
		 */
		public void actualExecute() {
			executeInternalSteps();

			// Usually finds every internal step completed already, because executeInternalSteps
			// returns only after the nested chain has run through; an empty list also counts as
			// complete.
			while (!cancelled) {
				String strTerminated = getTerminatedInternalStepName();
				if (isAnyInternalStepTerminated() || isCompeltedAllInternalSteps()) {
					debugLog(strTerminated + ": Terminated InternalStep Writing");
					break;
				} else {
					sleepThread(3000);
				}
			}

			debugLog("InternalStep Process Completed");
			// Continue with the next step on a separate thread, unless the transfer was cancelled
			if (!cancelled) {
				// Once started on the new thread, this also marks this step completed.
				new Thread(this::executeNextStep).start();
			}
		}

		public String getTerminatedInternalStepName() {
			if (gscWriteTelegramInternalSteps != null) {
				for (int i = 0; i < gscWriteTelegramInternalSteps.size(); i++) {

					if (gscWriteTelegramInternalSteps.get(i).getTerminated() == true) {
						return gscWriteTelegramInternalSteps.get(i).stepName;
					}

				}
			}
			return null;
		}

		/**
		 * Sums the remaining telegrams of all internal steps; the sum drops as their queues are
		 * sent.
		 */
		public int getNoOfTelegramForAllInternalSteps() {
			int totalProgressCount = 0;
			if (gscWriteTelegramInternalSteps != null) {
				for (int index = 0; index < gscWriteTelegramInternalSteps.size(); index++) {
					totalProgressCount = totalProgressCount + gscWriteTelegramInternalSteps.get(index).getGeniTelegramsCount();
				}
			}
			return totalProgressCount;
		}

		/**
		 * Returns true for an empty list, which lets a step with no class infos of its end type
		 * pass straight through.
		 */
		public boolean isCompeltedAllInternalSteps() {
			if (gscWriteTelegramInternalSteps != null) {
				for (int i = 0; i < gscWriteTelegramInternalSteps.size(); i++) {
					if (gscWriteTelegramInternalSteps.get(i).getCompleted() == false) {
						return false;
					}
				}
			}
			return true;
		}

		public boolean isAnyInternalStepTerminated() {
			if (gscWriteTelegramInternalSteps != null) {
				for (int i = 0; i < gscWriteTelegramInternalSteps.size(); i++) {
					if (gscWriteTelegramInternalSteps.get(i).getTerminated() == true) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Links the internal steps in order and runs the first. Each one calls the next from its
		 * own actualExecute, so the whole chain runs nested inside this call.
		 */
		public void executeInternalSteps() {
			Log.d(LOG, stepName + ": Calling  " + getMethodName() + " ");

			if (gscWriteTelegramInternalSteps != null) {
				for (int index = 0; index < gscWriteTelegramInternalSteps.size() - 1; index++) {

					gscWriteTelegramInternalSteps.get(index).setNextStep(gscWriteTelegramInternalSteps.get(index + 1));
				}

				if (gscWriteTelegramInternalSteps.isEmpty() == false) {
					gscWriteTelegramInternalSteps.get(0).executeStep();
				}
			}
		}

		/**
		 * Sends the telegrams of one class info one at a time. Replies go to a front-end or
		 * back-end handler chosen by the class info's end type, and the thread blocks until its
		 * queue is empty.
		 */
		private class GscDataSegmentSendingInternalStep extends GscWriteTelegramStep {

			private final GscFileClassEndInfo gscFileClassEndInfo;

			public GscDataSegmentSendingInternalStep(String InternalStepName, GscFileClassEndInfo gscFileClassEndInfo) {
				super(InternalStepName);
				this.gscFileClassEndInfo = gscFileClassEndInfo;
				geniTelegrams = requiredTelegramsForStep();
			}

			/**
			 * Builds the telegrams through GscTelegramBuilder with the class-ID count of this
			 * info's end type and the restricted segment IDs.
			 */
			public List<GeniTelegram> requiredTelegramsForStep() {

				int totalNoOfClasssIds;

				if (gscFileClassEndInfo.getClassEndType() == GscClassEndType.Front) {
					totalNoOfClasssIds = NOOFCLASSIDSFRONTEND;
				} else {
					totalNoOfClasssIds = NOOFCLASSIDSBACKEND;
				}

				return GscTelegramBuilder.getGscWriteTelegrams(gscDeviceState, dstHandle, totalNoOfClasssIds, gscFileClassEndInfo, segmentRestrictedIDs);
			}

			/**
			 * Asks GscTelegramBuilder with the same arguments as requiredTelegramsForStep; the
			 * outer step uses the answer to set isBackendPresent.
			 */
			public boolean hasBackEndTelegrams() {

				int totalNoOfClasssIds;

				if (gscFileClassEndInfo.getClassEndType() == GscClassEndType.Front) {
					totalNoOfClasssIds = NOOFCLASSIDSFRONTEND;
				} else {
					totalNoOfClasssIds = NOOFCLASSIDSBACKEND;
				}

				return GscTelegramBuilder.hasBackEndTelegrams(gscDeviceState, dstHandle, totalNoOfClasssIds, gscFileClassEndInfo, segmentRestrictedIDs);
			}

			private boolean isCompletedAllTelegram = false;

			public void executeStep() {
				actualExecute();
			}

			/**
			 * Waits in 3 s sleeps for the reply chain to empty the queue, then always hands over
			 * to the next internal step. When cancelled, each later internal step marks itself
			 * done without sending, so the chain unwinds quickly.
			 */
			public void actualExecute() {

				Log.d(LOG, "Method -> " + getMethodName() + " " + stepName);
				isCompletedAllTelegram = false;
				sendNextTelegram();

				while (!cancelled && !getTerminated() && isCompletedAllTelegram == false) {
					sleepThread(3000);
				}
				// Unlike the top-level steps, this hand-over happens even after cancellation; that
				// is what lets the nested chain unwind.
				executeNextStep();
			}

			/**
			 * Takes and sends the head telegram, or marks the queue finished when it is empty or
			 * cancelled. Each telegram gets a new handler, while the timeout counter stays shared
			 * in the outer task.
			 */
			private void sendNextTelegram() {
				try {
					// Every new telegram gets a fresh back-end routing retry budget.
					beCntNoOfTry = 0;
					if (geniTelegrams.isEmpty() || cancelled) {
						isCompletedAllTelegram = true;
						return;
					}

					debugLog(stepName + ": sendNextTelegram GeniTelegrams Size   " + geniTelegrams.size());

					// The field's queue shrinks here; the local list declared next hides that
					// field for the rest of this method.
					GeniTelegram telegram = geniTelegrams.remove(0);
					List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
					geniTelegrams.add(telegram);
					// The end type of the class info, not the outer step, chooses the handler.
					if (gscFileClassEndInfo.getClassEndType() == GscClassEndType.Front) {
						sendDirectTelegrams(geniTelegrams, new GscWriteFrontEndLdmRequestSetStatusHandler(), 1000);
					} else {
						sendDirectTelegrams(geniTelegrams, new GscWriteBackEndLdmRequestSetStatusHandler(), 1000);
					}
					debugLog(stepName + ": Calling Sending   " + telegram.toString());

					updateProgressValue(1);

				} catch (Exception ex) {
					Log.d(LOG, stepName + ": Calling " + getMethodName() + " Exception -> " + ex.getMessage());
				}
			}

			/**
			 * Resends a given request through the same handler choice as sendNextTelegram. It is
			 * also used for back-end routing retries, and each retry counts one more telegram of
			 * progress.
			 */
			private void sendRetryTelegrms(GeniTelegram retryTelegrm) {
				try {
					if (cancelled) {
						isCompletedAllTelegram = true;
						return;
					}

					// Putting the request at the head and removing it right away leaves the queue
					// as it was and makes the retried request the one that is sent.
					geniTelegrams.add(0, retryTelegrm);
					GeniTelegram telegram = geniTelegrams.remove(0);
					debugLog(stepName + ": Backend retry " + telegram);

					List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
					geniTelegrams.add(telegram);
					if (gscFileClassEndInfo.getClassEndType() == GscClassEndType.Front) {
						sendDirectTelegrams(geniTelegrams, new GscWriteFrontEndLdmRequestSetStatusHandler(), 1000);
					} else {
						sendDirectTelegrams(geniTelegrams, new GscWriteBackEndLdmRequestSetStatusHandler(), 1000);
					}
					debugLog(stepName + ": Calling Sending   " + telegram.toString());

					// Progress is capped at the total, so retries cannot push the bar past 100 %.
					updateProgressValue(1);

				} catch (Exception ex) {
					Log.d(LOG, stepName + ": Calling " + getMethodName() + " Exception -> " + ex.getMessage());
				}
			}

			/**
			 * Front-end handler: an accepted reply sends the next telegram, a negative one fails
			 * at once and a timeout retries.
			 */
			private class GscWriteFrontEndLdmRequestSetStatusHandler extends LdmRequestSetStatusHandlerImpl {

				@Override
				public boolean telegramTimedOut(final GeniTelegram request) {
					debugLog(stepName + ": Calling telegramTimedOut" + request.toString());
					// Uses the task-wide counter, so two timeouts anywhere without an accepted
					// front-end reply in between exhaust it for all later telegrams.
					if (cntNoOfTimeOutTry < TOTAL_NO_OF_TIME_OUT_TRY) {
						cntNoOfTimeOutTry++;
						sendRetryTelegrms(request);
					} else {
						showRejectTelegramDialog(request, null, context.getString(R.string.gsc_tle_timeout));
					}
					return false;
				}

				@Override
				public GeniTelegram geniReply(final GeniTelegram request, final GeniTelegram reply, LdmValues measures, boolean retrycommand) {

					List<GeniAPDU> reqAPDUs = request.parseAsApduList();
					List<GeniAPDU> repAPDUs = reply.parseAsApduList();
					if (reqAPDUs.size() != repAPDUs.size()) {
						throw new IllegalStateException(REPLY_MISMATCH);
					}

					Iterator<GeniAPDU> reader = repAPDUs.iterator();
					for (GeniAPDU reqAPDU : reqAPDUs) {

						// Get reply.
						GeniAPDU repAPDU = reader.next();
						int ack = repAPDU.getAcknowledgeCode();
						if (ack == 0) {
							cntNoOfTimeOutTry = 0; // Reset the counter

							// Each accepted reply APDU sends one more telegram, so a request with
							// several APDUs would advance the queue several times.
							sendNextTelegram(); // Send Next Data Chunk
						} else if (ack == 1) {
							showRejectTelegramDialog(request, reply, DATA_CLASS_UNKNOWN);
						} else if (ack == 2) {
							int idx = (repAPDU.getDataByte(0) & 0xFF);
							showRejectTelegramDialog(request, reply, FIRST_UNKNOWN_FIELD + ":" + idx);
						} else if (ack == 3) {
							showRejectTelegramDialog(request, reply, ILLEGAL_OPERATION);
						} else {
							showRejectTelegramDialog(request, reply, NONZERO_ACK);
						}

					}

					return reply;
				}
			}

			/**
			 * Back-end handler: for an accepted routing reply it reads the sequence or status
			 * bytes to decide between the next telegram, a retry and an empty routing poll.
			 */
			private class GscWriteBackEndLdmRequestSetStatusHandler extends LdmRequestSetStatusHandlerImpl {
				/**
				 * The check is <=, so counts 0 to 3 allow four routing retries per telegram before
				 * the failure dialog.
				 */
				private static final int BE_TOTAL_NO_OF_TRY = 3;

				@Override
				public boolean telegramTimedOut(final GeniTelegram request) {
					if (cntNoOfTimeOutTry < TOTAL_NO_OF_TIME_OUT_TRY) {
						cntNoOfTimeOutTry++;
						sendRetryTelegrms(request);
					} else {
						showRejectTelegramDialog(request, null, context.getString(R.string.gsc_tle_timeout));
					}
					return false;
				}

				@Override
				public GeniTelegram geniReply(final GeniTelegram request, final GeniTelegram reply, LdmValues measures, boolean retrycommand) {

					Log.d("", stepName + " Request : " + request.toString() + " Replay : " + reply.toString());

					List<GeniAPDU> reqAPDUs = request.parseAsApduList();
					List<GeniAPDU> repAPDUs = reply.parseAsApduList();
					if (reqAPDUs.size() != repAPDUs.size()) {
						throw new IllegalStateException(REPLY_MISMATCH);
					}

					Iterator<GeniAPDU> reader = repAPDUs.iterator();
					for (GeniAPDU reqAPDU : reqAPDUs) {

						// Get reply.
						GeniAPDU repAPDU = reader.next();
						int ack = repAPDU.getAcknowledgeCode();
						// The operation specifier and data class are taken from the request APDU,
						// not from the reply.
						int op = reqAPDU.getOperationSpecifier();
						int data_class = reqAPDU.getDataClass();
						if (ack == 0) {
							// An accepted reply whose request has a non-zero operation specifier
							// sends nothing further from here.
							if (op == 0) {
								if (data_class == 9) {
									// Reads the first reply APDU, not the APDU paired with the
									// current request.
									GeniAPDU repRouting = reply.parseAsApduList().get(0);
									// for class 0x09(Routing)
									if (repRouting.getDataLength() >= 4) {
										// With at least 4 data bytes, byte 3 decides: 0 sends the
										// next telegram, and any other value resends the current
										// request, with no limit on the count.
										int seqNum = repRouting.getDataByte(3);
										if (seqNum == 0) {
											Log.d(LOG, "send the next telegram");
											sendNextTelegram(); // Send Next Data Chunk
										} else {
											Log.d(LOG, "send the retry telegram " + seqNum);
											sendRetryTelegrms(request);
										}
									} else {
										// Shorter routing replies carry a status in byte 0.
										// Statuses 1 and 2 send an empty routing poll through this
										// handler, and other statuses use up the routing retry
										// budget.
										int routingStatus = repRouting.getDataByte(0);
										debugLog(stepName + ": Routing Status " + routingStatus);
										if (routingStatus == 1 || routingStatus == 2) {
											sendEmptyTelegram(this);
										} else {
											Log.d(LOG, " Retry due to Routing Status " + routingStatus);
											if (beCntNoOfTry <= BE_TOTAL_NO_OF_TRY) {
												beCntNoOfTry++;
												sendRetryTelegrms(request);
											} else {
												showRejectTelegramDialog(request, reply, "Backend writing failed");
											}
										}
									}
								} else {
									// Accepted replies to other data classes move straight to the
									// next telegram.
									sendNextTelegram(); // Send Next Data Chunk
								}

							}

						} else if (ack == 1) {
							showRejectTelegramDialog(request, reply, DATA_CLASS_UNKNOWN);
						} else if (ack == 2) {
							int idx = (repAPDU.getDataByte(0) & 0xFF);
							showRejectTelegramDialog(request, reply, FIRST_UNKNOWN_FIELD + ":" + idx);
						} else if (ack == 3) {
							showRejectTelegramDialog(request, reply, ILLEGAL_OPERATION);
						} else {
							showRejectTelegramDialog(request, reply, NONZERO_ACK);
						}

					}

					// Returns the reply object to the caller.
					return reply;
				}

				/**
				 * Builds a one-APDU class-9 telegram with no data and sends it with the given
				 * handler, so the poll's reply is handled by this class's geniReply again.
				 */
				private void sendEmptyTelegram(GscWriteBackEndLdmRequestSetStatusHandler gscWriteBackEndLdmRequestSetStatusHandler) {
					GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
					byte[] Data = new byte[] {};
					builder.addAPDU(9, 0, Data, 0, 0);
					GeniTelegram telegram = builder.close().asTelegram();
					List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
					geniTelegrams.add(telegram);
					debugLog(stepName + ": Sending Empty " + telegram.toString());
					sendDirectTelegrams(geniTelegrams, gscWriteBackEndLdmRequestSetStatusHandler, 1000);
				}

			}

		}
	}

	/**
	 * Last step of most chains. It sends nothing and only hands over, which marks it completed and
	 * lets the main loop end.
	 */
	private class GscWriteTelegramCompletedStep extends GscWriteTelegramStep {

		public GscWriteTelegramCompletedStep(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {
			return new ArrayList<GeniTelegram>();
		}

		@Override
		public GeniTelegram geniReply(final GeniTelegram request, final GeniTelegram reply, LdmValues measures, boolean retrycommand) {

			Log.d(LOG, "geniReply->:" + stepName + ": Calling " + request + "reply =" + reply);

			return null;
		}

		@Override
		public void executeStep() {
			actualExecute();
		}

		/**
		 * Adds 0 to progress, because the list is empty, then marks itself completed; it has no
		 * successor, so the chain ends here.
		 */
		public void actualExecute() {
			updateProgressValue(getGeniTelegramsCount());
			executeNextStep();
		}

		/**
		 * Never sends a telegram, so a timeout is only acknowledged.
		 */
		@Override
		public boolean telegramTimedOut(final GeniTelegram request) {
			return false;
		}
	}

	/**
	 * Sends one class-6 telegram and, once it is accepted, starts the next step on a new thread.
	 * That keeps the reply callback from waiting for the data-segment step, which blocks.
	 */
	private class GscKeepTestModeAliveStep extends GscWriteTelegramStep {
		public GscKeepTestModeAliveStep(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {
			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			byte[] data = new byte[] {};
			builder.addAPDU(6, 2, data);
			GeniTelegram telegram = builder.close().asTelegram();
			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			geniTelegrams.add(telegram);
			return geniTelegrams;
		}

		/**
		 * Hands over on any accepted reply without checking its data.
		 */
		@Override
		public void verifyStep(GeniAPDU repAPDU) {
			new Thread(this::executeNextStep).start();
		}
	}

	/**
	 * Sends a one-byte class-6 request and repeats the step until data byte 0 of the reply is 0.
	 */
	private class GscFrontEndCheckSaveToEPROMStep extends GscWriteTelegramStep {
		public GscFrontEndCheckSaveToEPROMStep(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {
			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			byte[] data = new byte[] { (byte) 1 };
			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			builder.addAPDU(6, 0, data);
			GeniTelegram telegram = builder.close().asTelegram();
			geniTelegrams.add(telegram);

			// sendEmptyTelegramForSkyCon may add a second telegram to this list, so the step can
			// send two telegrams.
			return sendEmptyTelegramForSkyCon(geniTelegrams);
		}

		/**
		 * A non-zero data byte 0 resends the step through verifyFailed, with up to 15 attempts in
		 * total shared with the step's other retries.
		 */
		@Override
		public void verifyStep(GeniAPDU repAPDU) {
			if (repAPDU.getDataByte(0) == 0) {
				super.verifyStep(repAPDU);
			} else {
				verifyFailed();
			}
		}
	}

	/**
	 * Sends one class-6 telegram, plus the optional empty routing telegram, and advances on any
	 * accepted reply.
	 */
	private class GscFrontEndSaveE2promStep extends GscWriteTelegramStep {
		public GscFrontEndSaveE2promStep(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {
			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			byte[] data = new byte[] {};
			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			builder.addAPDU(6, 2, data);
			GeniTelegram telegram = builder.close().asTelegram();
			geniTelegrams.add(telegram);

			return sendEmptyTelegramForSkyCon(geniTelegrams);

		}

	}

	/**
	 * Sends a single class-9 telegram and advances on any accepted reply, including routing
	 * statuses other than 1, 2 and 4.
	 */
	private class GscBackEndTestModeStep extends GscWriteTelegramStep {
		public GscBackEndTestModeStep(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {
			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			byte[] Data = new byte[] {};
			builder.addAPDU(9, 0, Data);
			GeniTelegram telegram = builder.close().asTelegram();
			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			geniTelegrams.add(telegram);
			return geniTelegrams;
		}
	}

	/**
	 * Returns true only when the front-end version measurement exists and its display value passes
	 * both contains checks, and the support measurement exists. On top of that, either its display
	 * value passes the startsWith check or LdmUtils.isMagna1 holds. Any missing measurement gives
	 * false.
	 */
	public boolean isRedwolf_H_Product() {
		final LdmMeasure RFE_VER_Measurement = gc.getCurrentMeasurements().getMeasure(LdmUris.REDWOLF_FE_SOFTVER1);
		if(RFE_VER_Measurement != null) {
			final String rfeVer = RFE_VER_Measurement.getDisplayMeasurement().displayValue();
			if(rfeVer != null && !rfeVer.contains("") && !rfeVer.contains("")) {
				final LdmMeasure SUPPORT_Vmsr = gc.getCurrentMeasurements().getMeasure(LdmUris.GSC2_VER_SUPPORT);
				if(SUPPORT_Vmsr != null) {
					final String supportVer = SUPPORT_Vmsr.getDisplayMeasurement().displayValue();
					// && binds tighter than ||, so the LdmUtils check alone is enough, though it
					// is only reached when both measurements exist.
					if((supportVer != null ) && (supportVer.startsWith(""))
							|| (LdmUtils.isMagna1(gc.getCurrentMeasurements()))){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Sends one class-9 telegram, with data chosen by the LCLCD check, and advances only when data
	 * byte 4 of the reply is 0.
	 */
	private class GscBackEndTestModeTerminateStep extends GscWriteTelegramStep {
		public GscBackEndTestModeTerminateStep(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {
			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			byte[] Data;

			if (LdmUtils.isLCLCD(gc.getCurrentMeasurements())) {
				Data = new byte[] {};
			} else {
				Data = new byte[] {};
			}

			builder.addAPDU(9, 0, Data);
			GeniTelegram telegram = builder.close().asTelegram();
			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			geniTelegrams.add(telegram);
			return geniTelegrams;
		}

		/**
		 * A non-zero byte 4 resends the step through verifyFailed until the shared counter reaches
		 * 15.
		 */
		@Override
		public void verifyStep(GeniAPDU repAPDU) {

			if (repAPDU.getDataByte(4) == 0) {
				super.verifyStep(repAPDU);
			} else {
				verifyFailed();
			}
		}
	}

	/**
	 * Named Step8_5, which lets the base geniReply accept routing status 4 for this step instead
	 * of retrying it.
	 */
	private class GscBackEndSaveToEpromStep extends GscWriteTelegramStep {
		public GscBackEndSaveToEpromStep(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {
			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			byte[] Data = new byte[] {};
			builder.addAPDU(9, 0, Data);
			GeniTelegram telegram = builder.close().asTelegram();
			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			geniTelegrams.add(telegram);
			return geniTelegrams;
		}
	}

	/**
	 * Sends one class-6 telegram, plus the optional empty routing telegram, and advances on any
	 * accepted reply.
	 */
	private class GscPDM_1_CTRL_TEST_Step extends GscWriteTelegramStep {
		public GscPDM_1_CTRL_TEST_Step(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {
			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			byte[] Data = new byte[] {};
			builder.addAPDU(6, 2, Data);
			GeniTelegram telegram = builder.close().asTelegram();
			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			geniTelegrams.add(telegram);

			return sendEmptyTelegramForSkyCon(geniTelegrams);
		}
	}

	/**
	 * Sends a one-byte class-6 request and advances only when reply data byte 0 is 0; otherwise it
	 * resends through verifyFailed.
	 */
	private class GscPDM_4_PDM_CHECK_RESET_Step extends GscWriteTelegramStep {
		public GscPDM_4_PDM_CHECK_RESET_Step(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {
			byte[] data = new byte[] { (byte) 1 };
			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			builder.addAPDU(6, 0, data);
			GeniTelegram telegram = builder.close().asTelegram();
			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			geniTelegrams.add(telegram);

			return sendEmptyTelegramForSkyCon(geniTelegrams);
		}

		@Override
		public void verifyStep(GeniAPDU repAPDU) {
			if (repAPDU.getDataByte(0) == 0) {
				super.verifyStep(repAPDU);
			} else {
				verifyFailed();
			}
		}
	}

	/**
	 * Check BE goes to test mode. Verify that data byte 4 is 127.
	 */
	private class GscCheckBackEndTestModeStep extends GscWriteTelegramStep {
		public GscCheckBackEndTestModeStep(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {

			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			byte[] data;

			if (LdmUtils.isLCLCD(gc.getCurrentMeasurements())) {
				data = new byte[] {};
			} else {
				data = new byte[] {};
			}

			builder.addAPDU(9, 0, data);
			GeniTelegram telegram = builder.close().asTelegram();
			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			geniTelegrams.add(telegram);

			return geniTelegrams;
		}

		/**
		 * On a match it blocks this reply thread for 3 s, then starts the next step on a new
		 * thread; otherwise it resends through verifyFailed.
		 */
		@Override
		public void verifyStep(GeniAPDU repAPDU) {
			if (repAPDU.getDataByte(4) == 127) {
				sleepThread(3000);
				new Thread(this::executeNextStep).start();
			} else {
				verifyFailed();
			}
		}
	}

	/**
	 * Named Step10_0. The base geniReply accepts any acknowledge code for it, and its timeout
	 * override also advances, so this step never fails the transfer.
	 */
	private class GscRestFEModeStep extends GscWriteTelegramStep {
		public GscRestFEModeStep(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {

			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);

			byte[] data = new byte[] {};
			builder.addAPDU(6, 2, data);
			GeniTelegram telegram = builder.close().asTelegram();
			geniTelegrams.add(telegram);

			return geniTelegrams;

		}

		/**
		 * A timeout is treated as done: the chain moves on and no retry or dialog follows.
		 */
		@Override
		public boolean telegramTimedOut(final GeniTelegram request) {
			executeNextStep();
			return false;
		}
	}

	/**
	 * Named Step10_0_1. Like the front-end reset step, it advances on any acknowledge code and on
	 * a timeout.
	 */
	private class GscRestRedWolfStep extends GscWriteTelegramStep {
		public GscRestRedWolfStep(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {

			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);

			byte[] data = new byte[] { (byte) 1 };
			builder.addAPDU(3, 2, data);
			GeniTelegram telegram = builder.close().asTelegram();
			geniTelegrams.add(telegram);

			return geniTelegrams;

		}

		/**
		 * Advances on timeout in the same way as GscRestFEModeStep, so a missing reply still
		 * reaches the completion step.
		 */
		@Override
		public boolean telegramTimedOut(final GeniTelegram request) {
			executeNextStep();
			return false;
		}
	}

	/**
	 * Sends one class-3 command and advances on any accepted reply; the wait-for-stop step that
	 * follows checks the outcome.
	 */
	private class GscFrontEndTestModeRemoteStopStep extends GscWriteTelegramStep {
		public GscFrontEndTestModeRemoteStopStep(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {
			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			byte[] data = new byte[] {};
			builder.addAPDU(3, 2, data);
			GeniTelegram telegram = builder.close().asTelegram();
			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			geniTelegrams.add(telegram);
			return geniTelegrams;
		}
	}

	/**
	 * Sends a one-byte class-3 command and starts the next step on a new thread once it is
	 * accepted, without checking reply data.
	 */
	private class PumpLockStep extends GscWriteTelegramStep {
		public PumpLockStep(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {
			byte[] Data = { (byte) 130 }; // 0x82

			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			builder.addAPDU(3, 2, Data);
			GeniTelegram telegram = builder.close().asTelegram();
			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			geniTelegrams.add(telegram);

			return geniTelegrams;
		}

		/**
		 * The new thread lets the reply callback return instead of running the next step's sends
		 * and waits.
		 */
		@Override
		public void verifyStep(GeniAPDU repAPDU) {
			new Thread(this::executeNextStep).start();
		}
	}

	/**
	 * Sends a one-byte class-3 command and hands over on a new thread once it is accepted. The
	 * data-segment step that follows then blocks that thread rather than the reply callback.
	 */
	private class PumpUnlockStep extends GscWriteTelegramStep {
		public PumpUnlockStep(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {
			byte[] Data = { (byte) 129 };

			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			builder.addAPDU(3, 2, Data);
			GeniTelegram telegram = builder.close().asTelegram();
			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			geniTelegrams.add(telegram);

			return geniTelegrams;
		}

		@Override
		public void verifyStep(GeniAPDU repAPDU) {
			new Thread(this::executeNextStep).start();
		}
	}

	/**
	 * Polls with a one-byte class-2 request and resends until bit 0 or bit 1 of reply byte 0 is
	 * set.
	 */
	private class GscFrontEndWaitingForStopStep extends GscWriteTelegramStep {
		public GscFrontEndWaitingForStopStep(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {
			byte[] data = new byte[] { (byte) 0x51 };
			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			builder.addAPDU(2, 0, data);
			GeniTelegram telegram = builder.close().asTelegram();
			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			geniTelegrams.add(telegram);
			return geniTelegrams;
		}

		/**
		 * For example, byte 0x02 gives 1 and the step advances, while 0x04 gives 0 and the step
		 * resends through verifyFailed.
		 */
		@Override
		public void verifyStep(GeniAPDU repAPDU) {
			if (getBitValue(repAPDU.getDataByte(0), 0, 2) == 1) {
				super.verifyStep(repAPDU);
			} else {
				verifyFailed();
			}
		}
	}

	/**
	 * Sends a one-byte class-3 command and advances on any accepted reply; the next step confirms
	 * the result.
	 */
	private class GscFrontEndCommandTestStep extends GscWriteTelegramStep {
		public GscFrontEndCommandTestStep(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {
			byte[] data = new byte[] { (byte) 0x14 };

			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			builder.addAPDU(3, 2, data);
			GeniTelegram telegram = builder.close().asTelegram();
			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			geniTelegrams.add(telegram);
			return geniTelegrams;
		}
	}

	/**
	 * Polls with a one-byte class-2 request and resends until bit 7 of reply byte 0 is set.
	 */
	private class GscFrontEndWaitingForTestMode extends GscWriteTelegramStep {
		public GscFrontEndWaitingForTestMode(String stepName) {
			super(stepName);
			geniTelegrams = requiredTelegramsForStep();
		}

		public List<GeniTelegram> requiredTelegramsForStep() {
			byte[] data = new byte[] { (byte) 0x51 };
			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			builder.addAPDU(2, 0, data);

			GeniTelegram telegram = builder.close().asTelegram();
			List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
			geniTelegrams.add(telegram);
			return geniTelegrams;
		}

		/**
		 * The signed byte is sign-extended, so bit 7 still reads correctly: 0x80 arrives as -128,
		 * shifts to -1, and & 1 gives 1.
		 */
		@Override
		public void verifyStep(GeniAPDU repAPDU) {
			if (getBitValue(repAPDU.getDataByte(0), 7, 1) == 1) {
				super.verifyStep(repAPDU);
			} else {
				verifyFailed();
			}
		}
	}

	/**
	 * ORs bits si to si+zi-1 of n into one result, so it returns 1 if any of them is set and 0
	 * otherwise. For example, n=5, si=0, zi=2 checks bits 0 and 1 and returns 1; zi=0 returns 0.
	 */
	public int getBitValue(int n, int si, int zi) {
		int value = 0;

		for (int i = si; i < si + zi; i++) {
			value = value | ((n >> i) & 1);
		}
		return value;
	}

	/**
	 * Does nothing once the task has finished. The flag is set before cancel(true), so the wait
	 * loops see it when the interrupt wakes their sleep.
	 */
	public void cancelTask() {
		if (getStatus().equals(Status.FINISHED) == false) {
			cancelled = true;

			// cancel(true) interrupts the worker thread, and AsyncTask then skips onPostExecute.
			this.cancel(true);

			debugLog("GscConfigurationWriteTask is Cancelled");
		}
	}

	/**
	 * Runs on the UI thread, and only the first call shows a dialog: it sets cancelled, so later
	 * calls and all wait loops stop. The task still finishes normally afterwards, but
	 * onPostExecute skips its finishing actions.
	 */
	private void showRejectTelegramDialog(final GeniTelegram request, final GeniTelegram reply, final String message) {
		gc.runOnUiThread(() -> {
			if (!cancelled) {
				gc.showGSCErrorDialog(message, request, reply);
				// Setting the flag here, after the dialog, means that at most one error dialog
				// appears per transfer.
				cancelled = true;
			}
		});
	}

	/**
	 * When the product check and the BLE connection check both hold, appends a one-APDU class-9
	 * telegram with no data to the given list, which then also feeds the progress total. Otherwise
	 * it returns the list unchanged.
	 */
	private List<GeniTelegram> sendEmptyTelegramForSkyCon(List<GeniTelegram> geniTelegrams) {
		if (LdmUtils.isRedWolfBLEProduct(gc.getCurrentMeasurements()) && gc.isConnectedUsingBLE()) {
			GeniBuilder builder = new GeniBuilder((byte) 39, src, dstHandle);
			byte[] Data = new byte[] {};
			builder.addAPDU(9, 0, Data, 0, 0);
			GeniTelegram telegram = builder.close().asTelegram();
			geniTelegrams.add(telegram);
		}

		return geniTelegrams;
	}

}
