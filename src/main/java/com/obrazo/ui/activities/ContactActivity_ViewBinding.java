/*
 * Connects a ContactActivity to its layout. The constructor looks up five views by id into the
 * activity's public fields and makes the send button call publish, and unbind undoes all of it.
 * The one-argument constructor searches the window's decor view, so the layout must already be
 * set.
 */
package com.obrazo.ui.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrazo.R;
import com.google.android.material.textfield.TextInputLayout;

public class ContactActivity_ViewBinding implements Unbinder {
  public ContactActivity target;

  public View sendButtonView;

  @UiThread
  public ContactActivity_ViewBinding(ContactActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactActivity_ViewBinding(final ContactActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, and it names the field
    // in the message.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.nameInputLayout = Utils.findRequiredViewAsType(source, R.id.name_input_layout, "field 'nameInputLayout'", TextInputLayout.class);
    target.emailInputLayout = Utils.findRequiredViewAsType(source, R.id.email_input_layout, "field 'emailInputLayout'", TextInputLayout.class);
    target.messageInputLayout = Utils.findRequiredViewAsType(source, R.id.message_input_layout, "field 'messageInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.send_button, "method 'publish'");
    sendButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap does not send the
    // form twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.publish();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactActivity target = this.target;
    // Setting target to null first means a second unbind is caught here. Clearing the click
    // listener leaves the button with no reference to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.scrollView = null;
    target.nameInputLayout = null;
    target.emailInputLayout = null;
    target.messageInputLayout = null;

    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
  }
}
