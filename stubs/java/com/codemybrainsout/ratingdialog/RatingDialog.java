// Stand-in for the codemybrainsout rating dialog, with the library's builder and listener names in the shape the app calls; built in code, no layout XML.
package com.codemybrainsout.ratingdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RatingDialog extends Dialog {
    private final Builder builder;
    private LinearLayout ratingPart;
    private LinearLayout formPart;

    private RatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context ctx = getContext();
        LinearLayout root = column(ctx);
        int pad = dp(16);
        root.setPadding(pad, pad, pad, pad);

        ratingPart = column(ctx);
        if (builder.icon != null) {
            ImageView icon = new ImageView(ctx);
            icon.setImageDrawable(builder.icon);
            ratingPart.addView(icon, new LinearLayout.LayoutParams(dp(64), dp(64)));
        }
        TextView title = text(ctx, builder.title, builder.titleTextColor);
        ratingPart.addView(title);
        final RatingBar ratingBar = new RatingBar(ctx);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        if (builder.ratingBarColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(color(builder.ratingBarColor)));
        }
        ratingPart.addView(ratingBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout ratingButtons = row(ctx);
        // Never only dismisses here; the library's Never button also stores a preference so that
        // the dialog stops showing.
        ratingButtons.addView(button(ctx, builder.negativeText, builder.negativeColor, dismissing()));
        ratingButtons.addView(button(ctx, builder.positiveText, builder.positiveColor, dismissing()));
        ratingPart.addView(ratingButtons);
        root.addView(ratingPart);

        formPart = column(ctx);
        formPart.setVisibility(View.GONE);
        formPart.addView(text(ctx, builder.formTitle, builder.titleTextColor));
        final EditText feedback = new EditText(ctx);
        feedback.setHint(builder.formHint);
        formPart.addView(feedback, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout formButtons = row(ctx);
        formButtons.addView(button(ctx, builder.formCancelText, builder.negativeColor, dismissing()));
        formButtons.addView(button(ctx, builder.formSubmitText, builder.positiveColor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = feedback.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    feedback.setError(builder.formHint);
                    return;
                }
                if (builder.formListener != null) {
                    builder.formListener.onFormSubmitted(text);
                }
                dismiss();
            }
        }));
        formPart.addView(formButtons);
        root.addView(formPart);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                onRated(rating);
            }
        });
        setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void onRated(float rating) {
        // At or above the threshold (default 3, so 3 of 5 stars clears it), this always opens the
        // store URL, even when a listener is set; the library hands a cleared rating to the
        // listener in place of opening the store when one is set.
        boolean cleared = rating >= builder.threshold;
        if (cleared) {
            openPlayStore();
            if (builder.ratingListener == null) {
                dismiss();
                return;
            }
        } else {
            ratingPart.setVisibility(View.GONE);
            // Below the threshold, the form is shown and the cleared listener still gets the
            // rating with false; the library sends this case to a separate threshold-failed
            // listener, whose default shows the form.
            formPart.setVisibility(View.VISIBLE);
        }
        if (builder.ratingListener != null) {
            builder.ratingListener.onThresholdCleared(rating, cleared);
        }
    }

    private void openPlayStore() {
        if (TextUtils.isEmpty(builder.playstoreUrl)) {
            return;
        }
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playstoreUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener dismissing() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    private LinearLayout column(Context ctx) {
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        return layout;
    }

    private LinearLayout row(Context ctx) {
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.END);
        return layout;
    }

    private TextView text(Context ctx, String value, int colorRes) {
        TextView view = new TextView(ctx);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, dp(8), 0, dp(8));
        if (colorRes != 0) {
            view.setTextColor(color(colorRes));
        }
        return view;
    }

    private Button button(Context ctx, String label, int colorRes, View.OnClickListener onClick) {
        Button view = new Button(ctx);
        view.setText(label);
        if (colorRes != 0) {
            view.setTextColor(color(colorRes));
        }
        view.setOnClickListener(onClick);
        return view;
    }

    @SuppressWarnings("deprecation")
    private int color(int colorRes) {
        return getContext().getResources().getColor(colorRes);
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        /** Form listener: called with the feedback text. */
        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        /** Rating listener: called with the rating and whether it reached the threshold. */
        public interface RatingThresholdClearedListener {
            /**
             * Takes no dialog argument, unlike the library's listener, which also receives the
             * RatingDialog.
             */
            void onThresholdCleared(float rating, boolean thresholdCleared);
        }

        private final Context context;
        private Drawable icon;
        private float threshold = 3f;
        private String title = "How was your experience with us?";
        private String positiveText = "Maybe Later";
        private String negativeText = "Never";
        private String formTitle = "Submit Feedback";
        private String formHint = "Tell us where we can improve";
        private String formSubmitText = "Submit";
        private String formCancelText = "Cancel";
        private int titleTextColor;
        private int positiveColor;
        private int negativeColor;
        private int ratingBarColor;
        private String playstoreUrl;
        private RatingThresholdClearedListener ratingListener;
        private RatingDialogFormListener formListener;

        public Builder(Context context) {
            this.context = context;
            playstoreUrl = "market://details?id=" + context.getPackageName();
        }

        public Builder icon(Drawable icon) { this.icon = icon; return this; }

        public Builder threshold(float threshold) { this.threshold = threshold; return this; }

        public Builder title(String title) { this.title = title; return this; }

        public Builder titleTextColor(int titleTextColorRes) { this.titleTextColor = titleTextColorRes; return this; }

        public Builder positiveButtonText(String positiveText) { this.positiveText = positiveText; return this; }

        public Builder negativeButtonText(String negativeText) { this.negativeText = negativeText; return this; }

        public Builder positiveButtonTextColor(int positiveColorRes) { this.positiveColor = positiveColorRes; return this; }

        public Builder negativeButtonTextColor(int negativeColorRes) { this.negativeColor = negativeColorRes; return this; }

        public Builder formTitle(String formTitle) { this.formTitle = formTitle; return this; }

        public Builder formHint(String formHint) { this.formHint = formHint; return this; }

        public Builder formSubmitText(String formSubmitText) { this.formSubmitText = formSubmitText; return this; }

        public Builder formCancelText(String formCancelText) { this.formCancelText = formCancelText; return this; }

        public Builder ratingBarColor(int ratingBarColorRes) { this.ratingBarColor = ratingBarColorRes; return this; }

        public Builder playstoreUrl(String playstoreUrl) { this.playstoreUrl = playstoreUrl; return this; }

        public Builder onThresholdCleared(RatingThresholdClearedListener ratingListener) { this.ratingListener = ratingListener; return this; }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener formListener) { this.formListener = formListener; return this; }

        public RatingDialog build() { return new RatingDialog(this); }
    }
}
