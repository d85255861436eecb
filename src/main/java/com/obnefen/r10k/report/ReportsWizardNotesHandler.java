/*
 * Handles the notes step of the report wizard. It copies the typed notes into the report JSON and
 * lets the camera button slide a picture area in and out. The toggle reads only the picture
 * layout's visibility as its state, while the slide animation runs on the surrounding camera
 * layout.
 */
package com.obnefen.r10k.report;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsWizardNotesHandler extends ReportsWizardHandler {

    private EditText text;
    private View layout;
    private View cameraOpen;
    private View pictureLayout;

    public ReportsWizardNotesHandler(GuiContext gc, ViewGroup rootLayout) {
        super(gc);
        text = (EditText) rootLayout.findViewById(R.id.reportswizard_notes);
        pictureLayout = rootLayout.findViewById(R.id.reportswizard_notes_pictures);
        cameraOpen = rootLayout.findViewById(R.id.reportswizard_notes_camera);
        layout= rootLayout.findViewById(R.id.reportswizard_notes_camera_layout);
        cameraOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                togglePictureLayout();
            }
        });
    }

    @Override
    public void addToJSON(JSONObject jsonData) throws JSONException {
        String notes = text.getText().toString();
        // Always writes the "Notes" key, as an empty string when nothing has been typed.
        jsonData.put("Notes", notes == null ? "" : notes);
    }

    private void togglePictureLayout() {
        // Showing sets VISIBLE before the slide, so the area can be seen while it moves in. Hiding
        // leaves it VISIBLE until the slide ends, so a tap during that time takes the hide branch
        // again.
        if(pictureLayout.getVisibility() == View.GONE) {
            Log.w("ReportsWizardNotesHandler", "height: " + pictureLayout.getHeight());

            cameraOpen.setSelected(true);
            pictureLayout.setVisibility(View.VISIBLE);
            playAppearAnimation(layout);

        } else {
            cameraOpen.setSelected(false);
            playDisappearAnimation(layout);
        }
    }

    private void playAppearAnimation(View view) {
        // Starts 280 pixels below its resting place and moves up to it over 500 milliseconds; the
        // disappear animation runs the same path in reverse.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 280, 0);
        translateAnimation.setDuration(500);
        view.startAnimation(translateAnimation);
    }

    private void playDisappearAnimation(View view) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 280);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the area from the layout waits until the slide-out has finished
                // playing.
                pictureLayout.setVisibility(View.GONE);
            }
        });

        view.startAnimation(translateAnimation);
    }
}
