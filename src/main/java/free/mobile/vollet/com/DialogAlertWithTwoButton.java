/*
 * Builds a title-less dialog from dialog_two_button, fills in the message and wires both buttons
 * through bind, so both get the same close-then-notify behaviour.
 */
package free.mobile.vollet.com;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pocketmoney.freerecharge.R;

/**
 * A message with a positive and a negative button; each closes the dialog and runs its listener.
 */
public class DialogAlertWithTwoButton extends Dialog {

    public DialogAlertWithTwoButton(Activity activity, String message,
                                    String positiveText, View.OnClickListener positive,
                                    String negativeText, View.OnClickListener negative) {
        super(activity);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_two_button);
        ((TextView) findViewById(R.id.tvDialogMessage)).setText(message);
        bind(R.id.btnPositive, positiveText, positive);
        bind(R.id.btnNegative, negativeText, negative);
    }

    private void bind(int id, String text, final View.OnClickListener listener) {
        Button button = (Button) findViewById(id);
        // A null text keeps whatever label the layout gives the button.
        if (text != null) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on every tap, even when the listener is null; the listener, if
                // any, runs only after the dismiss.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
