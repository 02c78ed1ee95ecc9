/*
 * Builds a title-less dialog from dialog_message with one button that dismisses it and then calls
 * the optional listener.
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
 * A message with one button; the button closes the dialog and then runs its listener.
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Activity activity, String message, boolean cancelable,
                         final View.OnClickListener onButton, String buttonText) {
        super(activity);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        // With false, the back key and outside taps do nothing, so the button is the only way to
        // close the dialog.
        setCancelable(cancelable);
        ((TextView) findViewById(R.id.tvDialogMessage)).setText(message);
        Button button = (Button) findViewById(R.id.btnDialogOk);
        // A null text keeps the layout's own label.
        if (buttonText != null) {
            button.setText(buttonText);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onButton != null) {
                    onButton.onClick(v);
                }
            }
        });
    }
}
