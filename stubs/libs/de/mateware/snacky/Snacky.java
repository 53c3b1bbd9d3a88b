// Small stand-in for the Snacky library, written for this project (the library is not served here).
package de.mateware.snacky;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

/**
 * Builds a material Snackbar in one chain: Snacky.builder().setView(view).setText(text)...build().
 * The Snackbar is only built, not shown; call show() on it.
 */
public class Snacky {

    private Snacky() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private View view;
        private CharSequence text = "";
        private int duration = Snackbar.LENGTH_LONG;
        private int maxLines = Integer.MAX_VALUE;
        private boolean centerText;
        private Integer backgroundColor;

        private Builder() {
        }

        /** The view the Snackbar attaches to (Snackbar.make finds its parent from it). */
        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Snackbar.LENGTH_* or a time in milliseconds. */
        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /** The most lines the message may take. */
        public Builder setMaxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        /** Centres the message horizontally. */
        public Builder centerText() {
            this.centerText = true;
            return this;
        }

        /** A colour int for the Snackbar's background. */
        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Snackbar build() {
            if (view == null) {
                throw new IllegalStateException("Snacky needs a view to attach the Snackbar to");
            }
            Snackbar snackbar = Snackbar.make(view, text, duration);
            View snackbarView = snackbar.getView();
            if (backgroundColor != null) {
                snackbarView.setBackgroundColor(backgroundColor);
            }
            TextView message = findMessageView(snackbarView);
            if (message != null) {
                message.setMaxLines(maxLines);
                if (centerText) {
                    message.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
            }
            return snackbar;
        }

        /** The Snackbar's message: the first text view in its layout that is not the action button. */
        private static TextView findMessageView(View view) {
            if (view instanceof TextView && !(view instanceof Button)) {
                return (TextView) view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    TextView found = findMessageView(group.getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
