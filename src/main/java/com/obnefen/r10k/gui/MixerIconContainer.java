/*
 * Animates a ring of eight mixer icons to show the running state, the direction and the warning
 * state. init must run first: it finds the icon views and loads eight single-fade and three
 * double-fade animations. updateStartStop compares the new state with the saved one. On any
 * change, it tears down the running animations. Then it either wires a chain of eight listeners
 * along the clockwise or counter-clockwise path and starts it at icon 0, or resets every icon to
 * full alpha and applies the stopped graphics. Each listener starts the next fade when its own
 * ends, so the chain keeps cycling until killed.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kAndroid16;

public class MixerIconContainer {

	public static enum AlarmState {
		OK, WARNING, ALARM,
	};

	private AlarmState activeAlarmState;
	private boolean activeDirectionCW;
	private boolean activeRunningState;

	/**
	 * Nine slots; index 8 holds the same view as index 0 (icon_1), so loops over all slots touch
	 * icon 0 twice.
	 */
	private ImageView[] mixerIcons = new ImageView[8 + 1];

	private MixerAnimationListenerWaitAdaptor[] dashboard_mixer_anim_single_fade_adapters = new MixerAnimationListenerWaitAdaptor[8];
	private Animation[] dashboard_mixer_anim_single_fades = new Animation[8];

	private AnimationListenerWaitAdaptor[] dashboard_mixer_anim_double_fade_adapters = new AnimationListenerWaitAdaptor[3];
	private Animation[] dashboard_mixer_anim_double_fades = new Animation[3];

	private final int MIN_ALPHA = 0;
	private final int FULL_ALPHA = 255;

	/**
	 * Eight triples, one per step i: path[3i] is turned on, path[3i+1] hidden, path[3i+2] faded.
	 * Step 0 turns on 0, hides 6, fades 7; step 1 turns on 7, hides 5, fades 6.
	 */
	private int[] clockwiseIcons = new int[] { 0, 6, 7, 7, 5, 6, 6, 4, 5, 5, 3, 4, 4, 2, 3, 3, 1, 2, 2, 0, 1, 1, 7, 0, };

	/** The clockwise steps mirrored: icon i stands for icon (8 - i) % 8. */
	private int[] counterClockwiseIcons = new int[] { 0, 2, 1, 1, 3, 2, 2, 4, 3, 3, 5, 4, 4, 6, 5, 5, 7, 6, 6, 0, 7, 7, 1, 0, };

	public void init(View topPart) {
		Context context = topPart.getContext();

		// internal mixer icon ids
		mixerIcons[0] = (ImageView) topPart.findViewById(R.id.cu362_mixer_icon_1);
		mixerIcons[1] = (ImageView) topPart.findViewById(R.id.cu362_mixer_icon_2);
		mixerIcons[2] = (ImageView) topPart.findViewById(R.id.cu362_mixer_icon_3);
		mixerIcons[3] = (ImageView) topPart.findViewById(R.id.cu362_mixer_icon_4);
		mixerIcons[4] = (ImageView) topPart.findViewById(R.id.cu362_mixer_icon_5);
		mixerIcons[5] = (ImageView) topPart.findViewById(R.id.cu362_mixer_icon_6);
		mixerIcons[6] = (ImageView) topPart.findViewById(R.id.cu362_mixer_icon_7);
		mixerIcons[7] = (ImageView) topPart.findViewById(R.id.cu362_mixer_icon_8);
		mixerIcons[8] = (ImageView) topPart.findViewById(R.id.cu362_mixer_icon_1);

		for (int i = 0; i < dashboard_mixer_anim_double_fades.length; i++) {
			dashboard_mixer_anim_double_fades[i] = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_mixer_running_anim_fade_out);
		}
		for (int i = 0; i < dashboard_mixer_anim_single_fades.length; i++) {
			dashboard_mixer_anim_single_fades[i] = AnimationUtils.loadAnimation(context, R.anim.pumphomescreen_mixer_running_anim_fade_out);
		}
	}

	/**
	 * Returns the same nine resource ids in icon order for every state; the ninth repeats the
	 * first drawable, matching mixerIcons[8].
	 */
	private int[] getExpressiveIconResourcesFromColor(AlarmState s) {
		int[] mixerIconResources = new int[] { R.drawable.cu362_mixer_1, R.drawable.cu362_mixer_2, R.drawable.cu362_mixer_3, R.drawable.cu362_mixer_4, R.drawable.cu362_mixer_5,
					R.drawable.cu362_mixer_6, R.drawable.cu362_mixer_7, R.drawable.cu362_mixer_8, R.drawable.cu362_mixer_1, };
		return mixerIconResources;
	}

	public void updateStartStop(AlarmState alarm, boolean isRunning, boolean isDirectionCW) {

		// can we set the icon?
		if (activeAlarmState != alarm) {
			int[] iconResourcesFromState = getExpressiveIconResourcesFromColor(alarm);
			// Only WARNING reassigns drawables, shifted by one: entries 1 to 8 go into icons 0 to
			// 7, so icon 0 gets cu362_mixer_2 and icon 7 gets cu362_mixer_1.
			if (alarm == AlarmState.WARNING) {
				for (int i = 1; i < iconResourcesFromState.length; i++) {
					mixerIcons[i - 1].setImageResource(iconResourcesFromState[i]);
				}
			}
		}

		boolean forceUpdate = false;
		// Any change in running, alarm or direction forces a rebuild; the first call with a
		// non-null alarm always rebuilds because activeAlarmState starts null.
		if(isRunning != activeRunningState || activeAlarmState != alarm || activeDirectionCW != isDirectionCW) {
			forceUpdate = true;
		}

		if (forceUpdate) {
			// This also nulls activeAlarmState and clears activeRunningState, but both are
			// overwritten by the save at the end of this method.
			this.stopCircleAnimations();
			if (isRunning) {
				if (isDirectionCW) {
					this.setupSingleRunningAnimationClockwise();
				} else {
					setupSingleRunningAnimation(counterClockwiseIcons);
				}
				startRunningAnimation();

			} else {
				resetExpressiveIconState(alarm);

				// do not start anything
				this.setStoppedGraphics(alarm);
			}
		}

		// save state
		this.activeRunningState = isRunning;
		this.activeAlarmState = alarm;
		activeDirectionCW = isDirectionCW;
	}

	private void setupSingleRunningAnimationClockwise() {
		setupSingleRunningAnimation(clockwiseIcons);
	}

	/**
	 * Listener i sits on fade i and, on end, starts fade (i - 1 + 8) % 8, so after
	 * startRunningAnimation the fades run 0, 7, 6, ..., 1, 0 and repeat.
	 */
	private void setupSingleRunningAnimation(int[] path) {
		for (int i = 0; i < 8; i++) {
			dashboard_mixer_anim_single_fade_adapters[i] = new MixerAnimationListenerWaitAdaptor(mixerIcons[path[i * 3]], mixerIcons[path[i * 3 + 1]],
					mixerIcons[path[i * 3 + 2]], dashboard_mixer_anim_single_fades[(i - 1 + 8) % 8]);
			dashboard_mixer_anim_single_fades[i].setAnimationListener(dashboard_mixer_anim_single_fade_adapters[i]);
		}
	}

	private void stopCircleAnimations() {
		// clears animation listeners
		// clears animations
		this.stopSingleAnimation();
		this.stopDoubleAnimation();
		this.activeAlarmState = null;
		this.activeRunningState = false;

	}

	/**
	 * Runs over three slots, so only icons 0 to 2 get clearAnimation here.
	 */
	private void stopDoubleAnimation() {
		// Shut down resources
		if (this.dashboard_mixer_anim_double_fades != null) {
			for (int i = 0; i < this.dashboard_mixer_anim_double_fades.length; i++) {
				this.dashboard_mixer_anim_double_fades[i].setAnimationListener(null);
				if (this.dashboard_mixer_anim_double_fade_adapters[i] != null) {
					this.dashboard_mixer_anim_double_fade_adapters[i].kill();
					this.dashboard_mixer_anim_double_fade_adapters[i] = null;
				}
				this.mixerIcons[i].clearAnimation();
			}
		}
	}

	private void stopSingleAnimation() {
		// Shut down resources
		if (this.dashboard_mixer_anim_single_fades != null) {
			for (int i = 0; i < this.dashboard_mixer_anim_single_fades.length; i++) {
				// Removing the listener and killing the adapter makes any pending end callback or
				// delayed post from the old chain do nothing, so it cannot restart animations
				// after a rebuild.
				this.dashboard_mixer_anim_single_fades[i].setAnimationListener(null);
				if (this.dashboard_mixer_anim_single_fade_adapters[i] != null) {
					this.dashboard_mixer_anim_single_fade_adapters[i].kill();
					this.dashboard_mixer_anim_single_fade_adapters[i] = null;
				}
				// be sure to stop animation
				this.mixerIcons[i].clearAnimation();
			}
		}
	}


	private void resetExpressiveIconState(AlarmState alarm) {
		// stopping all icons
		for (int i = 0; i < mixerIcons.length; i++) {
			// Covers all nine slots; slot 8 sets icon 0 a second time.
			R10kAndroid16.setImageAlpha(mixerIcons[i], FULL_ALPHA);
		}
	}

	public void setStoppedGraphics(AlarmState alarm) {
		switch (alarm) {		
			case ALARM:
			case OK:
				break;
			case WARNING:
				// A stopped WARNING hides icon 2; ALARM and OK keep the full alpha set by
				// resetExpressiveIconState.
				R10kAndroid16.setImageAlpha(mixerIcons[2], MIN_ALPHA);
				break;
			default:
				throw new IllegalStateException();
		}

	}

	private void startRunningAnimation() {
		// Only the first fade is started here; the listeners carry the cycle on from there.
		mixerIcons[0].startAnimation(this.dashboard_mixer_anim_single_fades[0]);
	}

	public void onLoosingFocus() {
		// Because the saved state is reset, the next updateStartStop call with a non-null alarm
		// rebuilds the animations.
		stopCircleAnimations();
	}
}
