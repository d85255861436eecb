/*
 * A link span whose tap opens its action string with ACTION_VIEW, adding an http scheme when none
 * is present. After the first tap, it draws the link in its second colour from then on.
 */
package com.obnefen.r10k;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.URLUtil;

/**
 * Link span that opens its URL in a browser and changes link color once it has been clicked.
 */
public class R10kClickableSpan extends ClickableSpan {
  private int fg;
  private int bg;

  private boolean selected = false;
  private String action;

  public R10kClickableSpan(String action, int fg, int bg) {
    this.action = action;
    this.fg = fg;
    this.bg = bg;

  }

  @Override
  public void onClick(View widget) {
    String completeurl = action;
    if (!URLUtil.isHttpsUrl(action) && !URLUtil.isHttpUrl(action)) {
      completeurl = "http://" + action;
    }
    Intent browserintent = new Intent(Intent.ACTION_VIEW);
    browserintent.setData(Uri.parse(completeurl));
    widget.getContext().startActivity(browserintent);
    // Set after starting the activity and never cleared, so the span keeps the clicked colour for
    // its whole life.
    selected = true;
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    // The link colour is set before the superclass call, which then applies it and the underline
    // to the paint.
    ds.linkColor = selected ? bg : fg;
    super.updateDrawState(ds);
  }
}
