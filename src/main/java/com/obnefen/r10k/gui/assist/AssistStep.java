/*
 * Base for assist steps that build their screen inside an inflated skeleton layout.
 * showAsRootWidget inflates the skeleton and clears the cached description and scroll views. The
 * other methods then inflate the description ViewStub or the scroll-layout ViewStub on first use
 * and fill in titles, bodies, bullet lists or list entries. A ViewStub can be inflated only once,
 * so each inflated view is cached in a field and reused by later calls on the same skeleton. The
 * class also supplies the English tracking name, an event-tracking helper and a centered
 * wheel-view builder.
 */
package com.obnefen.r10k.gui.assist;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.appanalytics.Track;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.WheelView;

public abstract class AssistStep extends GuiWidget {

	/**
	 * Returns the title string resource; 0 means there is none, and getTrackingStringInEnglish
	 * then returns null.
	 */
	protected abstract int getAssistTitleId();

	protected AssistStep(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	/**
	 * Every stub lookup below searches this skeleton, so these methods need showAsRootWidget to
	 * have run first.
	 */
	private ViewGroup assistStepSkeleton;
	private View textBody;
	/**
	 * Null until addToScrollView first inflates its stub; hideLastScroolViewDivider does nothing
	 * while it is null.
	 */
	private View scrolllayout;

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		assistStepSkeleton = inflateViewGroup(R.layout.assist_step_skeleton, rootLayout);

		// Cleared because the new skeleton has fresh, uninflated stubs, and a reference from an
		// earlier skeleton would point to views that are not in this one.
		textBody = null;
		scrolllayout = null;

	}

	@Override
	public final String getTrackingStringInEnglish(Context ctx) {
		int assistTitleId = getAssistTitleId();
		if (assistTitleId != 0) {
			return R10KApplication.getEnglishStringResources(assistTitleId);
		}
		return null;
	}

	/**
	 * @param titleId
	 *            the resId for the title, 0 hides the title.
	 * @param bodyResId
	 *            the resId for the bodyTextView.
	 * @return The body that was text inflated (the body will not be inflated if
	 *         it already has, i.e. the same text only occurs once)
	 */
	public View setTextBody(int titleId, int bodyResId) {
		// Inflate once and reuse: an inflated ViewStub is removed from its parent, so a later
		// findViewById for it would return null.
		if (textBody == null) {
			ViewStub viewstub = (ViewStub) assistStepSkeleton.findViewById(R.id.viewstub_assist_description_body);
			textBody = viewstub.inflate();
		}

		TextView tvTitle = (TextView) textBody.findViewById(R.id.description_title);
		TextView tvBody = (TextView) textBody.findViewById(R.id.description_body);

		if (titleId != 0) {
			updateText(tvTitle, titleId);
		} else {
			tvTitle.setVisibility(View.GONE);
		}

		updateText(tvBody, bodyResId);

		return textBody;
	}

	/**
	 * @param titleId
	 *            the resId for the header subtitle.
	 * @return the ViewGroup container of the list entries widgets
	 */
	public ViewGroup setHeaderBody(int titleId) {
		if (textBody == null) {
			ViewStub viewstub = (ViewStub) assistStepSkeleton.findViewById(R.id.viewstub_assist_description_body);
			textBody = viewstub.inflate();
		}

		TextView tvTitle = (TextView) textBody.findViewById(R.id.description_header_subtitle);
		tvTitle.setVisibility(View.VISIBLE);

		updateText(tvTitle, titleId);

		return (ViewGroup) textBody.findViewById(R.id.description_container);
	}

	/**
	 * @param ctx
	 * @param title
	 *            the title text, an empty string hides the title.
	 * @param bodyResId
	 *            the resId for the body text, 0 hides the body.
	 * @return the ViewGroup container of the list entries widgets
	 */
	public ViewGroup setTextBody(Context ctx, String title, int bodyResId) {
		if (textBody == null) {
			ViewStub viewstub = (ViewStub) assistStepSkeleton.findViewById(R.id.viewstub_assist_description_body);
			textBody = viewstub.inflate();
		}

		TextView tvTitle = (TextView) textBody.findViewById(R.id.description_title);
		TextView tvBody = (TextView) textBody.findViewById(R.id.description_body);
		ViewGroup elementContainer = (ViewGroup) textBody.findViewById(R.id.description_container);
		
		// Unlike the int overload, a 0 body id hides the body here and an empty title string hides
		// the title; a null title is not equal to "" and is passed to setFormattedText.
		if (bodyResId == 0) {
			tvBody.setVisibility(View.GONE);
		} else {
			setFormattedText(tvBody, (String) ctx.getResources().getString(bodyResId));
		}

		if ("".equals(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			setFormattedText(tvTitle, title);
		}

		return elementContainer;
	}

	/**
	 * Shows a top text, a bulleted middle text (items separated by "##") and a
	 * bottom text.
	 * 
	 * @param ctx
	 * @param headerTitle
	 * @param top
	 * @param middle
	 * @param bottom
	 * @return the ViewGroup container of the list entries widgets
	 */
	public ViewGroup setWashncleanAndBoilerFeedTextBody(Context ctx,
			String headerTitle, int top, int middle, int bottom) {

		if (textBody == null) {
			ViewStub viewstub = (ViewStub) assistStepSkeleton
					.findViewById(R.id.viewstub_assist_description_body);
			textBody = viewstub.inflate();
		}

		TextView tvTitle = (TextView) textBody
				.findViewById(R.id.description_title);
		TextView tvBody = (TextView) textBody
				.findViewById(R.id.description_body);
		ViewGroup elementContainer = (ViewGroup) textBody
				.findViewById(R.id.description_container);

		ViewGroup washnCleanDescLayout = (ViewGroup) textBody
				.findViewById(R.id.washnCleanDescLayout);
		TextView topBody = (TextView) textBody
				.findViewById(R.id.description_body_top);
		TextView middleBody = (TextView) textBody
				.findViewById(R.id.description_body_midd1);
		TextView bottomBody = (TextView) textBody
				.findViewById(R.id.description_body_bottom);

		washnCleanDescLayout.setVisibility(View.VISIBLE);

		// A middle id of 0 hides only the plain body, and the top, middle and bottom views are
		// left as the layout has them.
		if (middle == 0) {
			tvBody.setVisibility(View.GONE);
		} else {
			String description_top_string = ctx.getResources().getString(top);
			String description_midd_string = ctx.getResources().getString(
					middle);
			String description_bottom_string = ctx.getResources().getString(
					bottom);

			if (description_top_string != null) {
				setFormattedText(topBody, description_top_string);
			} else {
				topBody.setVisibility(View.GONE);
			}

			if (description_bottom_string != null) {
				setFormattedText(bottomBody, description_bottom_string);
			} else {
				bottomBody.setVisibility(View.GONE);
			}

			if (description_midd_string != null) {
				SpannableStringBuilder builder = new SpannableStringBuilder();
				// Newlines are removed before splitting, so items are separated only by "##" and
				// the line breaks between bullets come from the loop.
				description_midd_string = description_midd_string.replace("\n",
						"");
				String[] content = description_midd_string.split("##");
				// Bullet gap in pixels is 20 dp times the display density, e.g. 40 at density 2.0.
				float margin = dp(ctx);
				// Starting at 1 drops whatever comes before the first "##". Example:
				// "Intro##Pump##Valve" splits into three parts, and only "Pump" and "Valve" become
				// bullets, joined by one newline with none after the last.
				for (int i = 1; i < content.length; i++) {
					String line = content[i];
					SpannableString spannableString = new SpannableString(line);
					spannableString.setSpan(new BulletSpan((int) margin), 0,
							line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.append(spannableString);
					if (i < content.length - 1) {
						builder.append("\n");
					}

				}
				middleBody.setText(builder);
			}
			else{
				middleBody.setVisibility(View.GONE);
			}
		}

		// An empty header title hides both the title and the plain body, even when the middle id
		// was nonzero.
		if ("".equals(headerTitle)) {
			tvTitle.setVisibility(View.GONE);
			tvBody.setVisibility(View.GONE);
		} else {
			setFormattedText(tvTitle, headerTitle);
		}

		return elementContainer;
	}

	private float dp(Context ctx) {
		return 20 * ctx.getResources().getDisplayMetrics().density;
	}

	/**
	 * Hides the title and body of the description.
	 */
	public void hideTextBody() {
		if (textBody == null) {
			ViewStub viewstub = (ViewStub) assistStepSkeleton.findViewById(R.id.viewstub_assist_description_body);
			textBody = viewstub.inflate();
		}

		textBody.findViewById(R.id.description_title).setVisibility(View.GONE);
		textBody.findViewById(R.id.description_body).setVisibility(View.GONE);

	}

	/**
	 * @param iconResourceId
	 *            -1 means no icon
	 * @param textResourceId
	 *            -1 means empty text
	 * @param buttonResourceId
	 *            -1 means a caret is shown and the whole entry is clickable
	 */
	public View createListEntry(Context ctx, int iconResourceId, 
			int textResourceId, int buttonResourceId, View.OnClickListener buttonOrDrilldownHandler) {

		// Maps the -1 markers onto the string overload: -1 text becomes an empty string, and -1
		// button becomes null, which selects the caret layout. Example: (icon, R.string.x, -1,
		// handler) gives an entry that is clickable across the whole row.
		return createListEntry(ctx, iconResourceId, 
				textResourceId == -1 ? "" : ctx.getString(textResourceId), 
				buttonResourceId == -1 ? null : ctx.getString(buttonResourceId),
				buttonOrDrilldownHandler);
	}

	/**
	 * @param ctx
	 * @param iconResourceId
	 *            -1 means no icon
	 * @param text
	 * @param buttonText
	 *            null means a caret is shown and the whole entry is clickable
	 * @param buttonOrDrilldownHandler
	 * @return the list entry view
	 */
	public View createListEntry(Context ctx, int iconResourceId, String text, String buttonText, View.OnClickListener buttonOrDrilldownHandler) {
		// Inflated without a parent; the caller places it, for example with addToScrollView or in
		// the container returned by the text-body methods.
		View listItemLayout = inflateOrphanView(com.soldarel.go.R.layout.assist_list_item, ctx);
		ImageView iconView = (ImageView) listItemLayout.findViewById(R.id.assist_list_item_icon);
		if (iconResourceId != -1) {

			iconView.setImageResource(iconResourceId);
		} else {
			iconView.setVisibility(View.GONE);
		}

		TextView tvText = (TextView) listItemLayout.findViewById(R.id.assist_list_item_text);
		setFormattedText(tvText, text);

		ImageView caretView = (ImageView) listItemLayout.findViewById(R.id.assist_list_item_caret);

		Button buttonView = (Button) listItemLayout.findViewById(R.id.assist_list_item_button);
		// With no button text the handler goes to the whole row, otherwise only to the button.
		if (buttonText == null) {
			buttonView.setVisibility(View.GONE);
			caretView.setVisibility(View.VISIBLE);

			listItemLayout.setOnClickListener(buttonOrDrilldownHandler);
		} else {
			buttonView.setText(buttonText);
			buttonView.setVisibility(View.VISIBLE);
			caretView.setVisibility(View.GONE);

			buttonView.setOnClickListener(buttonOrDrilldownHandler);
		}
		return listItemLayout;
	}

	public void addToScrollView(View listItemLayout) {
		// Inflated on first use like the description body; every call appends to the same
		// scrollable layout in call order.
		if (scrolllayout == null) {
			ViewStub viewstub = (ViewStub) assistStepSkeleton.findViewById(R.id.viewstub_assist_scolllayout);
			scrolllayout = viewstub.inflate();
		}

		((ViewGroup) scrolllayout.findViewById(R.id.homescreen_scrollablelayout)).addView(listItemLayout);

	}

	/**
	 * Call this after the last entry has been added; the divider is looked up in the grandparent
	 * of the list layout.
	 */
	public void hideLastScroolViewDivider() {
		if (scrolllayout != null) {
			ViewGroup parent = (ViewGroup) scrolllayout.findViewById(R.id.homescreen_scrollablelayout);
			ViewParent grandParentView = parent.getParent();
			if (grandParentView != null) {
				ViewGroup grandParent = (ViewGroup) grandParentView;
				grandParent.findViewById(R.id.homescreen_scrollablelayout_last_divider).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends one tracking event through the GuiContext, with the value set both as prop and as eVar
	 * at index 4.
	 */
	protected void trackEvent(String eventValue) {
		Track event = new Track();
		event.setEventId(5);
		event.setProp(4, eventValue);
		event.setEvar(4, eventValue);
		gc.track(event);
	}

	/**
	 * Nests a wrap-content LinearLayout inside a full-size centered one so the wheel is centered
	 * in rootLayout, then returns the wheel so the caller can read its selection.
	 */
	protected WheelView inflateCenteredWheelView(ViewGroup rootLayout, WheelView.WheelViewAdapter<?> adapter) {
		Context ctx = rootLayout.getContext();

		LinearLayout outerContainer = new LinearLayout(ctx);
		outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		outerContainer.setGravity(Gravity.CENTER);
		rootLayout.addView(outerContainer);

		LinearLayout wheelViewChild = new LinearLayout(ctx);
		wheelViewChild.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		wheelViewChild.setGravity(Gravity.CENTER);
		outerContainer.addView(wheelViewChild);

		WheelView wheelView = new WheelView();
		wheelView.setAdapter(adapter);
		wheelView.inflateInto(wheelViewChild, 240);
		return wheelView;
	}
}
